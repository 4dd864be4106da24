package RenvaNo;

/**
 * Function call in a query. Without an explicit title, its name is generated from the function
 * name and its arguments.
 */
public class FunctionCall extends QueryElement implements FunctionNode {
    private final CloneableList<Expression> arguments;
    private final RowSetHolder formatter;
    // functions whose wildcard arguments still go into the generated name
    private static String[] wildcardFunctions = {"EXPR", "FORMAT"};

    /**
     * Generated-name constructors pass false to super. Constructors given a title pass true.
     */
    public FunctionCall(String str, CloneableList<Expression> cloneableList) {
        this(str, buildName(str, cloneableList), cloneableList, false, null);
    }

    public FunctionCall(String str, CloneableList<Expression> cloneableList, RowSetHolder rowSetHolder) {
        this(str, buildName(str, cloneableList), cloneableList, false, rowSetHolder);
    }

    public FunctionCall(String str, String str2, CloneableList<Expression> cloneableList) {
        this(str, str2, cloneableList, true, null);
    }

    public FunctionCall(String str, String str2, CloneableList<Expression> cloneableList, RowSetHolder rowSetHolder) {
        this(str, str2, cloneableList, true, rowSetHolder);
    }

    public FunctionCall(String str, String str2, CloneableList<Expression> cloneableList, boolean z, RowSetHolder rowSetHolder) {
        super(str, str2, z);
        this.arguments = cloneableList;
        this.formatter = rowSetHolder;
    }

    /**
     * A null or empty name never matches. Otherwise the comparison ignores case.
     */
    @Override
    public boolean accepts(String str) {
        if (StringUtils.isNullOrEmpty(str)) {
            return false;
        }
        return str.equalsIgnoreCase(getName());
    }

    public CloneableList<Expression> getArguments() {
        return this.arguments;
    }

    // the call is written under a name of its own (its alias), which getFormat gives
    public boolean hasFormat() {
        return hasAlias();
    }

    public String getFormat() {
        return getTitle();
    }

    public RowSetHolder getFormatter() {
        return this.formatter;
    }

    @Override
    public boolean isConstant() {
        return false;
    }

    @Override
    public TypedValue getConstantValue() {
        return null;
    }

    /**
     * The clone shares the argument list with this call, and copyFrom then copies the remaining
     * state.
     */
    @Override
    public Object clone() {
        FunctionCall functionCall = new FunctionCall(getName(), getTitle(), getArguments(), isNullable(), this.formatter);
        functionCall.copyFrom(this);
        return functionCall;
    }

    /**
     * Returns the part before the last dot, so "db.sum" gives "db". A name without a dot, or an
     * empty one, gives null.
     */
    public String getPrefix() {
        String name = getName();
        if (StringUtils.isNullOrEmpty(name)) {
            return null;
        }
        int lastIndexOf = name.lastIndexOf(".");
        if (lastIndexOf > -1) {
            return name.substring(0, lastIndexOf);
        }
        return null;
    }

    /**
     * Case-sensitive, and the space after "fn" is required.
     */
    public boolean isFunction() {
        return getName().startsWith("fn ");
    }

    /**
     * Dots become underscores, then each argument's fragment is appended after '_'. Example:
     * "db.sum" over column x gives "db_sum_x". A null name gives "". Empty fragments add nothing.
     */
    private static String buildName(String str, CloneableList<Expression> cloneableList) {
        StringBuffer stringBuffer = new StringBuffer();
        if (str != null) {
            stringBuffer.append(StringUtils.replace(str, ".", "_"));
            for (Expression expression : cloneableList) {
                boolean include = false;
                // Wildcard arguments count only for EXPR and FORMAT, matched ignoring case.
                if (expression instanceof WildcardExpression) {
                    String[] strArr = wildcardFunctions;
                    for (String str2 : strArr) {
                        if (StringUtils.equalsIgnoreCase(str2, str)) {
                            include = true;
                            break;
                        }
                    }
                } else {
                    include = true;
                }
                if (include) {
                    String fragment = nameFragment(expression);
                    if (fragment != null && fragment.length() > 0) {
                        stringBuffer.append("_").append(fragment);
                    }
                }
            }
        }
        return stringBuffer.toString();
    }

    private static String nameFragment(Expression expression) {
        // FunctionCall is tested before QueryElement because it is a QueryElement and must use its
        // title.
        if (expression instanceof FunctionCall) {
            return ((FunctionCall) expression).getTitle();
        } else if (expression instanceof QueryElement) {
            String str2 = null;
            if (((QueryElement) expression).getParent() != null) {
                // A parent's full name is mangled the same way, so column a under parent t gives
                // "t_a".
                str2 = buildName(((QueryElement) expression).getParent().getFullName(), new CloneableList<Expression>());
            }
            String name = ((QueryElement) expression).getName();
            if (str2 != null && str2.length() > 0) {
                return str2 + "_" + encodeName(name);
            }
            return encodeName(name);
        } else if (expression instanceof BinaryExpression) {
            BinaryExpression binaryExpression = (BinaryExpression) expression;
            Expression left = binaryExpression.getLeft();
            Expression right = binaryExpression.getRight();
            StringBuilder sb = new StringBuilder();
            sb.append(nameFragment(left)).append("_").append(nameFragment(right));
            return sb.toString();
        } else if (expression instanceof ComparisonPredicate) {
            ComparisonPredicate comparisonPredicate = (ComparisonPredicate) expression;
            Expression left = comparisonPredicate.getLeft();
            Expression right = comparisonPredicate.getRight();
            StringBuilder sb2 = new StringBuilder();
            sb2.append(nameFragment(left)).append("_").append(comparisonPredicate.getOperator()).append("_").append(nameFragment(right));
            return sb2.toString();
        } else if (expression instanceof BetweenExpression) {
            BetweenExpression betweenExpression = (BetweenExpression) expression;
            Expression left = betweenExpression.getLeft();
            Expression right = betweenExpression.getRight();
            StringBuilder sb3 = new StringBuilder();
            sb3.append(nameFragment(left)).append("_").append(betweenExpression.getOperator()).append("_").append(nameFragment(right));
            return sb3.toString();
        } else if ((expression instanceof WildcardExpression) && expression.isConstant()) {
            return expression.getConstantValue().format((String) TypedValue.getNull().getValue());
        }
        return "";
    }

    /**
     * Non-word characters become StringUtils.charCode output unless isVerbatim holds for the text
     * built so far.
     */
    private static String encodeName(String str) {
        String str2 = "";
        for (int i = 0; i < str.length(); i++) {
            str2 = !StringUtils.isWordChar(str.charAt(i)) && !StringUtils.isVerbatim(str2) ? str2 + StringUtils.charCode((int) str.charAt(i)) : str2 + str.charAt(i);
        }
        return str2;
    }
}
