package RenvaNo;

public class ForwardingListener implements ExecutionOptions {
    private ResultCallback target;

    public ForwardingListener( ResultCallback target ) {
        this.target = null;
        this.target = target;
    }

    @Override
    public void forward( RequestParameters requestParameters, AbstractAttributeStore attributeStore ) throws ServiceException {
        if ( this.target != null ) {
            CallbackEvent context = new CallbackEvent( attributeStore );
            context.setFinished( true );
            this.target.onResult( context );
        }
    }
}
