/*
 * Formats SQL with the Oracle dialect and default resolver settings; copy and clone return a
 * freshly built instance, not a field copy.
 */
package RenvaNo;

class OracleProvider extends SqlFormatter
{

	public OracleProvider()
	{
		super(new OracleDialect());
		setSettings(ColumnNameResolver.defaultResolver.getInfo());
	}

	@Override
	public String getVendorName()
	{
		return "Oracle";
	}

	@Override
	public SqlFormatter copy()
	{
		return new OracleProvider();
	}

	@Override
	public Object clone()
		throws CloneNotSupportedException
	{
		return copy();
	}
}
