package RenvaNo;

// Evaluation contexts.
public class ExpressionEvaluators {
	// evaluation in a session (a FunctionLibrary, else the built-in functions) without a row: columns are null unless a subclass resolves them
	public static class SessionEvaluator extends EvalContext {
		private final Context session;
		private final ValueConverter converter = ConverterFactory.create(null, null);

		public SessionEvaluator(Context session) {
			this.session = session;
		}

		public boolean isOpen() {
			return true;
		}

		public SharePointContext getRecordSource() {
			return null;
		}

		public ExpressionEvaluator getSchemaInfo() {
			return ExpressionCompiler.DEFAULT.create(null);
		}

		public ValueConverter getStartKey() {
			return converter;
		}

		public ValueConverter getEndKey() {
			return converter;
		}

		public QueryOutput getCondition() {
			return session;
		}
	}
}
