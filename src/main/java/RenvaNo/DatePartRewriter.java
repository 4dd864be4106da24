/*
 * Rewrites a two-argument EXTRACT call into DATEPART calls on the same argument expression. A
 * single part such as YEAR becomes one DATEPART call. A compound part such as HOUR_SECOND becomes
 * a number packed from its units: the running value is multiplied by 100 and the next unit added,
 * or it is multiplied by 1000000 before MICROSECOND. matches picks the calls, rewrite dispatches
 * on the part name, datePartFunction builds each call and combineUnits builds the arithmetic. Only
 * the outermost expression carries an alias: the call's format value when it has one, otherwise
 * "EXTRACT".
 */
package RenvaNo;

final class DatePartRewriter implements FunctionRewriter {
	/**
	 * The literal part names and factors are shared constants, reused in every rewritten tree.
	 */
	private static final LiteralExpression SECOND_PART = new LiteralExpression(
			new TypedValue(DataType.STRING, "SECOND"));

	private static final LiteralExpression MINUTE_PART = new LiteralExpression(
			new TypedValue(DataType.STRING, "MINUTE"));

	private static final LiteralExpression HOUR_PART = new LiteralExpression(
			new TypedValue(DataType.STRING, "HOUR"));

	private static final LiteralExpression DAY_PART = new LiteralExpression(
			new TypedValue(DataType.STRING, "DAY"));

	private static final LiteralExpression WEEK_PART = new LiteralExpression(
			new TypedValue(DataType.STRING, "WEEK"));

	private static final LiteralExpression MONTH_PART = new LiteralExpression(
			new TypedValue(DataType.STRING, "MONTH"));

	private static final LiteralExpression QUARTER_PART = new LiteralExpression(
			new TypedValue(DataType.STRING, "QUARTER"));

	private static final LiteralExpression YEAR_PART = new LiteralExpression(
			new TypedValue(DataType.STRING, "YEAR"));

	private static final LiteralExpression MICROSECOND_PART = new LiteralExpression(
			new TypedValue(DataType.STRING, "MICROSECOND"));

	private static final LiteralExpression MICRO_FACTOR = new LiteralExpression(
			new TypedValue(DataType.NUMBER, "1000000"));

	private static final LiteralExpression HUNDRED_FACTOR = new LiteralExpression(
			new TypedValue(DataType.NUMBER, "100"));

	@Override
	public Expression rewrite(NamedSchemaElement elem) throws Exception {
		FunctionCall fun = (FunctionCall) elem;
		// The first argument's literal text is the part name; the comparisons below are exact and
		// case-sensitive.
		String part = fun.getArguments().get(0).getLiteral().format("");
		Expression argExpr = fun.getArguments().get(1);

		// Fixed compound parts with more than two units are expanded by hand. For example, minute
		// 25, second 7 and microsecond 123 give (25*100+7)*1000000+123 = 2507000123.
		if (part.equals("MINUTE_MICROSECOND")) {
			FunctionCall minute = datePartCall("MINUTE", argExpr);
			FunctionCall second = datePartCall("SECOND", argExpr);
			FunctionCall micro = datePartCall("MICROSECOND", argExpr);

			if (fun.hasFormat()) {
				// The inner combinations take no alias, so only the final sum is named.
				return combineUnits(combineUnits(minute, second, HUNDRED_FACTOR),
					micro, MICRO_FACTOR, fun.getFormat());
			} else {
				return combineUnits(combineUnits(minute, second, HUNDRED_FACTOR),
					micro, MICRO_FACTOR, "EXTRACT");
			}
		}

		if (part.equals("HOUR_MICROSECOND")) {
			FunctionCall hour = datePartCall("HOUR", argExpr);
			FunctionCall minute = datePartCall("MINUTE", argExpr);
			FunctionCall second = datePartCall("SECOND", argExpr);
			FunctionCall micro = datePartCall("MICROSECOND", argExpr);

			if (fun.hasFormat()) {
				// Hour 10, minute 25, second 7 and microsecond 5 give
				// ((10*100+25)*100+7)*1000000+5 = 102507000005.
				return combineUnits(combineUnits(combineUnits(hour,
					minute, HUNDRED_FACTOR), second, HUNDRED_FACTOR), micro,
					MICRO_FACTOR, fun.getFormat());
			} else {
				return combineUnits(combineUnits(combineUnits(hour,
					minute, HUNDRED_FACTOR), second, HUNDRED_FACTOR), micro,
					MICRO_FACTOR, "EXTRACT");
			}
		}

		if (part.equals("HOUR_SECOND")) {
			FunctionCall hour = datePartCall("HOUR", argExpr);
			FunctionCall minute = datePartCall("MINUTE", argExpr);
			FunctionCall second = datePartCall("SECOND", argExpr);

			// Hour 10, minute 25 and second 7 give (10*100+25)*100+7 = 102507.
			if (fun.hasFormat()) {
				return combineUnits(combineUnits(hour,
					minute, HUNDRED_FACTOR), second, HUNDRED_FACTOR, fun.getFormat());
			} else {
				return combineUnits(combineUnits(hour,
					minute, HUNDRED_FACTOR), second, HUNDRED_FACTOR, "EXTRACT");
			}
		}

		if (part.equals("DAY_MICROSECOND")) {
			FunctionCall day = datePartCall("DAY", argExpr);
			FunctionCall hour = datePartCall("HOUR", argExpr);
			FunctionCall minute = datePartCall("MINUTE", argExpr);
			FunctionCall second = datePartCall("SECOND", argExpr);
			FunctionCall micro = datePartCall("MICROSECOND", argExpr);

			// Same as DAY_SECOND, with the microseconds appended after a 1000000 factor.
			if (fun.hasFormat()) {
				return combineUnits(combineUnits(combineUnits(combineUnits(day,
					hour, HUNDRED_FACTOR), minute, HUNDRED_FACTOR), second,
					HUNDRED_FACTOR), micro, MICRO_FACTOR, fun.getFormat());
			} else {
				return combineUnits(combineUnits(combineUnits(combineUnits(day,
					hour, HUNDRED_FACTOR), minute, HUNDRED_FACTOR), second,
					HUNDRED_FACTOR), micro, MICRO_FACTOR, "EXTRACT");
			}
		}

		if (part.equals("DAY_SECOND")) {
			FunctionCall day = datePartCall("DAY", argExpr);
			FunctionCall hour = datePartCall("HOUR", argExpr);
			FunctionCall minute = datePartCall("MINUTE", argExpr);
			FunctionCall second = datePartCall("SECOND", argExpr);

			// Day 3, hour 10, minute 25 and second 7 give ((3*100+10)*100+25)*100+7 = 3102507.
			if (fun.hasFormat()) {
				return combineUnits(combineUnits(combineUnits(day,
					hour, HUNDRED_FACTOR), minute, HUNDRED_FACTOR), second,
					HUNDRED_FACTOR, fun.getFormat());
			} else {
				return combineUnits(combineUnits(combineUnits(day,
					hour, HUNDRED_FACTOR), minute, HUNDRED_FACTOR), second,
					HUNDRED_FACTOR, "EXTRACT");
			}
		}

		if (part.equals("DAY_MINUTE")) {
			FunctionCall day = datePartCall("DAY", argExpr);
			FunctionCall hour = datePartCall("HOUR", argExpr);
			FunctionCall minute = datePartCall("MINUTE", argExpr);

			// Day 3, hour 10 and minute 25 give (3*100+10)*100+25 = 31025.
			if (fun.hasFormat()) {
				return combineUnits(combineUnits(day,
					hour, HUNDRED_FACTOR), minute, HUNDRED_FACTOR, fun.getFormat());
			} else {
				return combineUnits(combineUnits(day,
					hour, HUNDRED_FACTOR), minute, HUNDRED_FACTOR, "EXTRACT");
			}
		}

		// A part without an underscore maps to one DATEPART call; datePartFunction rejects
		// unsupported names.
		if (part.indexOf("_") == -1) {
			if (fun.hasFormat()) {
				return datePartFunction(fun.getFormat(), part, argExpr);
			}

			return datePartFunction("EXTRACT", part, argExpr);
		}

		// The remaining compound parts must split into exactly two pieces; anything else is
		// rejected with the same invalid-part error.
		String[] subParts = StringUtils.split(part, "_");
		if (subParts.length != 2) {
			throw ExceptionConverter.wrap(MessageBuilder.of(
				"The '{0}' value for parameter {1} in function '{2}' is invalid.",
				part, "part", "EXTRACT").build());
		}

		FunctionCall leftCall = datePartCall(subParts[0], argExpr);
		FunctionCall rightCall = datePartCall(subParts[1], argExpr);
		// Two-unit results use 100 unless the right unit is MICROSECOND. MINUTE_SECOND with minute
		// 5 and second 9 gives 5*100+9 = 509, and SECOND_MICROSECOND with 7 and 123 gives 7000123.
		LiteralExpression factor = "MICROSECOND".equals(subParts[1]) ?
				MICRO_FACTOR : HUNDRED_FACTOR;

		if (fun.hasFormat()) {
			return combineUnits(leftCall, rightCall, factor, fun.getFormat());
		}

		return combineUnits(leftCall, rightCall, factor, "EXTRACT");
	}

	private FunctionCall datePartCall(String part, Expression argExpr) throws Exception {
		// Builds the call without an alias, for calls nested inside arithmetic.
		return datePartFunction(null, part, argExpr);
	}

	private FunctionCall datePartFunction(String alias, String part, Expression argExpr) throws Exception {
		ExpressionList<Expression> args = new ExpressionList<Expression>();
		// Only the nine listed unit names are accepted. Each maps to its shared literal as the
		// first DATEPART argument, and any other name throws.
		if (part.equals("MICROSECOND")) {
			args.add(MICROSECOND_PART);
		} else if (part.equals("SECOND")) {
			args.add(SECOND_PART);
		} else if (part.equals("MINUTE")) {
			args.add(MINUTE_PART);
		} else if (part.equals("HOUR")) {
			args.add(HOUR_PART);
		} else if (part.equals("DAY")) {
			args.add(DAY_PART);
		} else if (part.equals("WEEK")) {
			args.add(WEEK_PART);
		} else if (part.equals("MONTH")) {
			args.add(MONTH_PART);
		} else if (part.equals("QUARTER")) {
			args.add(QUARTER_PART);
		} else if (part.equals("YEAR")) {
			args.add(YEAR_PART);
		} else {
			throw ExceptionConverter.wrap(MessageBuilder.of(
				"The '{0}' value for parameter {1} in function '{2}' is invalid.",
				part, "part", "EXTRACT").build());
		}

		args.add(argExpr);

		FunctionCall fun = null;
		// With an alias the call is built in its named form, which is used when a single-part
		// result is the whole replacement.
		if (alias != null) {
			fun = new FunctionCall("DATEPART", alias, args);
		} else {
			fun = new FunctionCall("DATEPART", args);
		}

		return fun;
	}

	private Expression combineUnits(Expression leftExpr, Expression rightExpr,
			LiteralExpression factor) {
		return combineUnits(leftExpr, rightExpr, factor, null);
	}

	private Expression combineUnits(Expression leftExpr, Expression rightExpr,
			LiteralExpression factor, String alias) {
		// Builds left * factor + right, so repeated calls shift earlier units left by two decimal
		// digits (factor 100) or six (factor 1000000).
		BinaryExpression primary = new BinaryExpression(
				ArithmeticOperator.MULTIPLY, leftExpr, factor);
		BinaryExpression second = new BinaryExpression(ArithmeticOperator.PLUS,
				primary, rightExpr);
		if (alias == null) {
			return second;
		}

		// An alias wraps the sum in a QueryElement that carries that name.
		return new QueryElement(alias, second, true);
	}

	@Override
	public boolean matches(NamedSchemaElement elem) {
		// Only function calls named EXTRACT with exactly two arguments are rewritten; rewrite
		// relies on this for its cast and for reading arguments 0 and 1.
		if (!(elem instanceof FunctionCall)) {
			return false;
		}

		FunctionCall fun = (FunctionCall) elem;
		return StringUtils.equals("EXTRACT", fun.getName())
				&& 2 == fun.getArguments().size();
	}
}
