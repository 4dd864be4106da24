package RenvaNo;

// Component base of the crypto components: shared byte constants, the global FIPS/3DES/MD5 switches and the
// configuration properties common to all components (UseFIPSCompliantAPI, Enable3DES, DisableMD5), set by config.
public abstract class BaseCrypto
{
	public static final byte[] EMPTY_BYTES = new byte[0];
	public static final byte[] DEFAULT_BYTES = EMPTY_BYTES;
	public static boolean fipsMode = false;
	public static boolean tripleDesEnabled = true;
	public static boolean md5Disabled = false;

	// Input of the last (empty) block given to a hash
	protected static final byte[] finalBytes = EMPTY_BYTES;

	// true while the component uses its internal (not the platform's CNG) security API
	protected boolean internalSecurityApi;

	protected BaseCrypto( Object envinfo )
	{
	}

	protected boolean isCngActive()
	{
		return internalSecurityApi;
	}

	protected void setCngActive( boolean active )
	{
		internalSecurityApi = active;
	}

	// Receives the messages of the component; components pass them on to their listener.
	public void onMessage( int code, String message )
	{
	}

	// "Name=Value" sets a configuration setting, "Name" reads it
	public String config( String setting ) throws CryptoException
	{
		int p = setting.indexOf( '=' );
		return getProperty( p < 0 ? new PropertyRequest( setting, null ) : new PropertyRequest( setting.substring( 0, p ), setting.substring( p + 1 ) ) );
	}

	// Gets or sets a configuration property common to all components; setters return an empty string.
	protected String getProperty( final PropertyRequest request ) throws CryptoException
	{
		if ( request.nameIs( "UseFIPSCompliantAPI" ) )
		{
			if ( request.isGetter() )
				return "" + fipsMode;
			fipsMode = request.getBoolean();
		}
		else if ( request.nameIs( "Enable3DES" ) )
		{
			if ( request.isGetter() )
				return "" + tripleDesEnabled;
			tripleDesEnabled = request.getBoolean();
		}
		else if ( request.nameIs( "DisableMD5" ) )
		{
			if ( request.isGetter() )
				return "" + md5Disabled;
			md5Disabled = request.getBoolean();
		}
		else
			throw new CryptoException( 101, "Unknown configuration setting: " + request.getName() );
		return "";
	}
}
