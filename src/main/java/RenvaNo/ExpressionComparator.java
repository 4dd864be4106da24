package RenvaNo;

final class ExpressionComparator
{
    private RelationMatcher matcher = new RelationMatcher();

    /**
     * Returns true if the parents of both elements are related and the name of one element
     * equals the title of the other, ignoring case.
     *
     * @param left the first element
     * @param right the second element
     * @return whether both elements refer to the same field
     */
    public boolean isEquivalent(NamedSchemaElement left, NamedSchemaElement right)
    {
        // Unrelated parents rule out a match before any names are compared.
        if (!matcher.areRelated(left.getParent(), right.getParent()))
            return false;

        // Only cross comparisons count: one element's name against the other's title. Name-to-name
        // and title-to-title are never compared.
        boolean sqlEqualsSharepoint = StringUtils.equalsIgnoreCase(left.getName(), right.getTitle());
        boolean sharepointEqualsSql = StringUtils.equalsIgnoreCase(right.getName(), left.getTitle());

        return sqlEqualsSharepoint || sharepointEqualsSql;
    }
}
