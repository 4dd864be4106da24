/*
 * Rewrites a one-argument LENGTH call, matched ignoring case, as OCTET_LENGTH with the same
 * arguments. rewrite casts without checking, so matches must be checked first. An explicit alias
 * is kept; otherwise the alias becomes LENGTH.
 */
package RenvaNo;

final class OctetLengthRewriter implements FunctionRewriter {
    @Override
    public Expression rewrite(final NamedSchemaElement elem) throws Exception {
        final FunctionCall f = (FunctionCall) elem;

        String alias = null;

        if (f.hasAlias()) {
            alias = f.getTitle();
        } else {
            alias = "LENGTH";
        }

        return new FunctionCall("OCTET_LENGTH", alias, f.getArguments());
    }

    @Override
    public boolean matches(final NamedSchemaElement call) {
        if (!(call instanceof FunctionCall)) {
            return false;
        }

        final FunctionCall f = (FunctionCall) call;

        return StringUtils.equalsIgnoreCase("LENGTH", f.getName()) && 1 == f.getArguments().size();
    }
}
