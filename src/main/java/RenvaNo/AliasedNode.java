package RenvaNo;

/**
 * A lookup field copied from a source field that also carries an alias, which stays null until
 * setAlias is called.
 */
class AliasedNode extends LookupFieldInfo
{
    private String alias;

    // a dependent lookup field: a copy of its lookup field, named after the primary lookup (alias)
    public AliasedNode(LookupFieldInfo source)
    {
        super(source, source.getLookupFieldName(), source.isMulti());

    }

    public void setAlias(String name)
    {
        alias = name;
    }

    public String getAlias()
    {
        return alias;
    }

}
