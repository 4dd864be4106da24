package RenvaNo;

public class AbsFunction extends FunctionBase implements Function {
    @Override
    public String evaluate ( String[] params ) throws ServiceException {
        if ( params.length != 1 ) {
            throw ExceptionFactory.create( "ABS", "You must set one parameter.", new Object[0] );
        }
        double[] d = new double[1];
        if ( !NumberParser.tryParse( params[0], d ) ) {
            NumberParser.reportInvalid( "ABS", params[0] );
        }
        return "" + Math.abs( d[0] );
    }
}
