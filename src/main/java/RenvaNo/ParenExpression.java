package RenvaNo;

public final class ParenExpression extends AbstractQueryTask {
    private final Feature inner;

    public ParenExpression ( Feature inner ) {
        this.inner = inner;
    }

    @Override
    public void execute ( QueryVisitor visitor ) throws Exception {
        visitor.visitExpression( this );
    }

    @Override
    public boolean isSingleValue ( ) {
        return false;
    }

    @Override
    public boolean handleFlag ( boolean flag ) {
        return false;
    }

    @Override
    public TypedValue getEmptyValue ( ) {
        return TypedValue.getNull( );
    }

    @Override
    public TypedValue createJob ( boolean flag ) {
        return TypedValue.getNull( );
    }

    public Feature getInner ( ) {
        return this.inner;
    }

    @Override
    public Object clone ( ) {
        Feature cloned = null;
        if ( this.inner != null ) {
            cloned = (Feature) this.inner.clone( );
        }

        return new ParenExpression( cloned );
    }
}
