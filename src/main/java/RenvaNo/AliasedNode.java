package RenvaNo;

class AliasedNode extends BaseNode
{
    private String alias;

    public AliasedNode(BaseNode source)
    {
        super(new NodeProperties(
            source.getName(),
            source.getDescription(),
            source.getTypeName(),
            source.getOwner(),
            source.getFlags(),
            source.getPosition(),
            source.getDefaultValue(),
            source.getExpression(),
            source.getChoices()
            ), source.getChildren(), source.getSource());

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
