package RenvaNo;

public class MultiStatement extends Command {
    private Command[] statements;
    private MultiStatementResult cursor;
    private int index = -1;

    public MultiStatement( ClientConnection cs, Command[] arr ) throws Exception {
        this.connection = cs;
        this.statements = arr;
        this.cursor = null;
        this.index = 0;
    }

    public Command current( ) {
        if ( this.statements == null ) {
            return null;
        } else {
            return ( index < this.statements.length && this.index >= 0 ) ? this.statements[this.index] : null;
        }
    }

    public boolean advance( ) {
        ++this.index;
        if ( this.index > -1 && this.index < this.statements.length ) {
            Command s = this.current( );
            super.resultInfo = s.getResultInfo( );
            super.parameterInfo = s.getParameterInfo( );
            super.statementInfo = s.getStatementInfo( );
            return true;
        } else {
            super.resultInfo = null;
            this.index = -2;
            return false;
        }
    }

    @Override
    public QueryResult getNext( ) throws Exception {
        return null;
    }

    @Override
    public QueryResult execute( ExecutionRequest request ) throws Exception {
        super.request = request;

        Command statement = this.current( );
        if ( statement == null ) {
            throw ErrorFactory.create( ErrorCode.STMT, "No statement to execute." );
        }

        QueryResult result = statement.execute( super.request );
        this.cursor = new MultiStatementResult( this, result );
        return this.cursor;
    }

    @Override
    public int getFlags( ) {
        int bitmask = 0;

        if ( this.statements != null ) {
            for ( Command st : statements ) {
                bitmask |= st.getFlags( );
            }
        }

        return bitmask;
    }

    @Override
    public void close( ) throws Exception {
        Exception fail = null;

        if ( this.statements != null ) {
            for ( Command st : statements ) {
                try {
                    st.close( );
                } catch ( Exception ex ) {
                    if ( fail == null ) {
                        fail = ex;
                    }
                }
            }

            this.index = -1;
            this.statements = null;
            super.resultInfo = null;
        }

        if ( fail != null ) {
            throw fail;
        }
    }
}
