/*
 * Treats two principals as related when either is null, or when either one's source equals the
 * other's target, ignoring case.
 */
package RenvaNo;

final class RelationMatcher {

    public boolean areRelated(final Principal resourcePrincipal, final Principal scopePrincipal) {
        if (resourcePrincipal == null || scopePrincipal == null) {
            return true;
        }
        final boolean equalsIgnoreCase = StringUtils.equalsIgnoreCase(resourcePrincipal.getSource(), scopePrincipal.getTarget());
        final boolean equalsIgnoreCase2 = StringUtils.equalsIgnoreCase(scopePrincipal.getSource(), resourcePrincipal.getTarget());
        return equalsIgnoreCase || equalsIgnoreCase2;
    }

}
