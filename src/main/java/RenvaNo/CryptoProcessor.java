package RenvaNo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Cryptographic processor that signs, verifies, derives and encrypts with the
 * configured keys, reading input from bytes, files or streams.
 */
@SuppressWarnings("serial")
public class CryptoProcessor extends BaseCrypto
{
	/**
	 * Replaced with a new instance by setCngMode and by a change of the FIPS switch, which drops
	 * any key loaded into it, so do not keep references to it.
	 */
	private CryptoEngine engine;

	/** The signing key ring. */
	private KeyRing keyRing = new KeyRing();

	/** The signer's key ring, used to verify. */
	private KeyRing signerKeyRing = new KeyRing();

	/** The recipient's public key ring. */
	private KeyRing recipientKeyRing = new KeyRing();

	/** The signature. */
	private ByteBuffer hashSignature = new ByteBuffer();

	/** The data. */
	private ByteBuffer inputData = new ByteBuffer();

	/** The output bytes of process(). */
	private ByteBuffer outputData = new ByteBuffer();

	/** The hash index, see hashName(). */
	private int hashIndex;

	/** The algorithm id used by process(). */
	private int algorithmId;

	/** Whether to encode the input and output data as text. */
	private boolean base64;

	/** The key material. */
	private ByteBuffer keyMaterial = new ByteBuffer();

	/** Salt size. */
	private int saltLength;

	/** IV size. */
	private int ivLength;

	/** The name of the key derivation function. */
	private ByteBuffer kdfName = new ByteBuffer();

	/** Repeat count for key derivation. */
	private int kdfCounter;

	/** The encryption key size. */
	private int encryptionKeySize;

	/** The MAC key size. */
	private int hmacKeySize;

	/** The bytes written to an internal output stream. */
	private ByteBuffer tagData = new ByteBuffer();

	/** The output file path. */
	private ByteBuffer outputFile = new ByteBuffer();

	/** Overwrite file flag. */
	private boolean overwrite;

	/** A task related listener for progress. */
	private CryptoProgressListener progressListener;

	/** The input stream. */
	private InputStream inputStream;

	/** The output stream. */
	private OutputStream outputStream;

	/** If true, close the output stream when the operation completes. */
	private boolean closeOutput;

	/** If true, close the output stream when the operation completes. */
	private boolean closeOutputAfter;

	/** The input file. */
	private ByteBuffer inputFile = new ByteBuffer();

	/** The input bytes. */
	private ByteBuffer inputBytes = new ByteBuffer();

	/** The input length, if known. */
	private long inputLength;

	/** The running total of bytes processed. */
	private long bytesProcessed;

	/** The key certificate. */
	private Certificate keyCertificate = null;

	/** The signer certificate. */
	private Certificate signerCertificate = null;

	/** The recipient certificate. */
	private Certificate recipientCertificate = null;

	/** A private flag indicating if the open stream should be closed. */
	private boolean ownsInput;

	/** If true, close the input stream when the operation completes. */
	private boolean closeInputAfter;

	/** The prepended secret. */
	private ByteBuffer prependSecret = new ByteBuffer();

	/** The appended secret. */
	private ByteBuffer appendSecret = new ByteBuffer();

	/** HMAC key. */
	private ByteBuffer hmacKey = new ByteBuffer();

	/** The TLS label, used when the algorithm id is 12. */
	private ByteBuffer tlsLabel = new ByteBuffer();

	/** The TLS seed, used when the algorithm id is 12. */
	private ByteBuffer tlsSeed = new ByteBuffer();

	/** The raw Y output of algorithm 99, encoded. */
	private ByteBuffer rawY = new ByteBuffer();

	/** Buffer for the exported CNG public key. */
	private ByteBuffer cngPublicKey = new ByteBuffer();

	/**
	 * ConcatKDF inputs, passed to deriveKey only when the algorithm id is 13; empty buffers are
	 * passed as they are.
	 */
	private ByteBuffer concatAlgorithmId = new ByteBuffer();

	private ByteBuffer concatPartyU = new ByteBuffer();

	private ByteBuffer concatPartyV = new ByteBuffer();

	private ByteBuffer concatSuppPub = new ByteBuffer();

	private ByteBuffer concatSuppPriv = new ByteBuffer();

	private ByteBuffer concatHashAlgorithm = new ByteBuffer();

	private ByteBuffer kdfOptionalInfo = new ByteBuffer();

	private ByteBuffer hmacOptionalInfo = new ByteBuffer();

	/** The ECDSA signature format. */
	private int ecdsaFormat;

	/** Set to true to use the old ECIES key derivation. */
	private boolean eciesOldDerivation;

	/** Set to true to use Symmetric AES-GCM. */
	private boolean useGcm;

	/** Set to true to set the AES-GCM IV to zeros. */
	private boolean gcmZeroIv;

	/** The CNG switch. */
	private boolean cngMode;

	/** Deterministic/hedged signature switch. */
	private boolean deterministic;

	/** Set to true to strictly validate keys. */
	private boolean strictValidation;

	/** ED EdDSA context data */
	private ByteBuffer eddsaContext = new ByteBuffer();

	/**
	 * Instantiates a new crypto processor for the given task.
	 *
	 * @param task the task
	 */
	public CryptoProcessor( Object task, Object envinfo )
	{
		super( envinfo );
		
		// Only a task that implements the listener gets progress and messages; any other task
		// leaves them unreported.
		if ( task instanceof CryptoProgressListener )
			progressListener = ( CryptoProgressListener )task;
		appendSecret.clear();
		prependSecret.clear();
		hmacKey.clear();
		tlsSeed.clear();
		tlsLabel.clear();
		rawY.clear();
		concatAlgorithmId.clear();
		concatPartyU.clear();
		concatPartyV.clear();
		concatSuppPub.clear();
		concatSuppPriv.clear();
		concatHashAlgorithm.clear();
		eddsaContext.clear();
		ecdsaFormat = 0;
		encryptionKeySize = 256;
		hmacKeySize = 0;
		closeInputAfter = true;
		closeOutputAfter = true;
		eciesOldDerivation = false;
		useGcm = false;
		gcmZeroIv = false;
		engine = new CryptoEngine();
		// Runs after the engine is created, because switching modes may replace the engine.
		setCngMode( false );
		deterministic = false;
		strictValidation = false;
		// Must stay last: it overrides the defaults for hash index, IV length, KDF and algorithm
		// id, and clears all three key rings.
		reset();
	}

	/**
	 * Sets the input data.
	 *
	 * @param data the new input
	 */
	public void setInput(final byte[] data)  
	{
		// Dropping the file, bytes and stream makes prepareHashInput take this data as the
		// finished hash instead of hashing a stream.
		inputStream = null;
		inputBytes.clear();
		inputFile.clear();
		inputData.replaceBytes( data );
	}

	/**
	 * Gets the signature result.
	 *
	 * @return the signature
	 */
	public byte[] getSignature()  
	{
		return hashSignature.getBytes();
	}

	/**
	 * Sets the signature to verify.
	 *
	 * @param signature the new signature
	 */
	public void setSignature(final byte[] signature)  
	{
		this.hashSignature.replaceBytes( signature );
	}

	/**
	 * Gets the output.
	 *
	 * @return the output
	 */
	public byte[] getOutput()  
	{
		return outputData.getBytes();
	}

	/**
	 * Sets the hash index.
	 *
	 * @param index the new hash index
	 */
	public void setHashIndex(final int index)  
	{
		this.hashIndex = index;
	}

	/**
	 * Sets the salt length.
	 *
	 * @param length the new salt length
	 */
	public void setSaltLength(final int length)  
	{
		this.saltLength = length;
	}

	/**
	 * Sets the key derivation function.
	 *
	 * @param name the name
	 */
	public void setKdfName(final String name)  
	{
		this.kdfName.setText( name );
	}

	/**
	* Sets the number of times to repeat a key derivation step.
	*
	* @param counter the new counter
	*/
	public void setKdfCounter(final int counter)  
	{
		this.kdfCounter = counter;
	}

	/**
	* Sets the iv length.
	*
	* @param length the new IV length
	*/
	public void setIvLength(final int length)  
	{
		this.ivLength = length;
	}

	/**
	 * Sets the input bytes.
	 *
	 * @param inputBytes the new InputBytes
	 */
	public void setInputBytes(final byte[] inputBytes)
	{
		// Clear the decoded input
		this.inputData.clear();
		// The file path is kept, and openStreams reads a set file before these bytes.
		this.inputBytes.replaceBytes( inputBytes );
	}

	/**
	 * Sets the input files path.
	 *
	 * @param path the new InputFile
	 */
	public void setInputFile(final String path)
	{
		// Clear the decoded input
		this.inputData.clear();
		// Any input bytes stay set, but openStreams gives the file priority over them.
		this.inputFile.setText( path );
	}

	/**
	 * Sets the output files path.
	 *
	 * @param path the new OutputFile
	 */
	public void setOutputFile(final String path)  
	{
		this.outputFile.setText( path );
	}

	/**
	 * Sets the overwrite flag.
	 *
	 * @param overwrite the new overwrite
	 */
	public void setOverwrite(final boolean overwrite)  
	{
		this.overwrite = overwrite;
	}

	/**
	 * Sets the key material.
	 *
	 * @param keyMaterial the new key material
	 */
	public void setKeyMaterial(final byte[] keyMaterial)  
	{
		this.keyMaterial.replaceBytes( keyMaterial );
	}

	/**
	 * Gets the type of key.
	 *
	 * @return the type of key
	 */
	public int getKeyType()  
	{
		// Reflects the key last loaded into the engine by prepareKey, prepareSignerKey or
		// setPrivateKey, so it changes with each operation.
		return engine.getParams().keyType;
	}

	/**
	 * Sets the base64.
	 *
	 * @param encode the new base64 switch
	 */
	public void setBase64( final boolean encode)  
	{
		this.base64 = encode;
	}

	/**
	* Sets the algorithm id.
	*
	* @param algid the algorithm id
	*/
	public void setAlgorithmId(final int algid)  
	{
		this.algorithmId = algid;
	}

	/**
	 * Sets the digest used in ConcatKDF.
	 * 
	 * @param algorithm the new hash algorithm
	 */
	public void setConcatHashAlgorithm(final String algorithm)
	{
		this.concatHashAlgorithm.setText(algorithm);
	}

	/**
	 * Gets the HMAC or CMAC the key.
	 * 
	 * @return the key, encoded as text
	 */
	public String getHmacKey()
	{
		ByteBuffer encoded = new ByteBuffer();
		StreamUtils.encodeText( hmacKey.getBytes(), hmacKey.length(), encoded );
		return encoded.asString();
	}
	/**
	 * Sets the HMAC or CMAC key (hex encoded).
	 * 
	 * @param hmacKey the key
	 */
	public void setHmacKey( String hmacKey )
	{
		loadHex( hmacKey, this.hmacKey );
	}
	
	/**
	* Gets the elliptic curve size (e.g. 256).
	*
	* @return the key size in bits (e.g. 256, 384)
	*/
	public int getKeySize()
	{
		// keySizeOf gives bytes, so a size of 48 becomes 384 bits; type 2 is fixed at 521 because
		// it is not a whole number of bytes.
		int size = KeyInfo.keySizeOf( getKeyType() );
		if ( getKeyType() == 2 ) size = 521;
		else size *= 8;
		return size;
	}

	/**
	* Sets the AlgorithmId in ConcatKDF.
	*
	* @param algorithmId byte-encoded algorithm id
	*
	*/
	public void setConcatAlgorithmId(final byte[] algorithmId)
	{
		this.concatAlgorithmId.replaceBytes( algorithmId );
	}

	/**
	* Sets the AlgorithmId in ConcatKDF (hex encoded). See setConcatAlgorithmId(byte[] algorithmId ).
	* @param algorithmId hex-encoded algorithm id
	*/
	public void setConcatAlgorithmIdText( String algorithmId )
	{
		loadHex( algorithmId, this.concatAlgorithmId );
	}

	/**
	* Sets the private encryption or signing key.
	*
	* @param text the text
	*/
	public void setPrivateKey(String text)
	{
		ByteBuffer temp = new ByteBuffer();
		KeyInfo keyInfo = new KeyInfo();
		temp.setText( text );
		// Only text whose first two characters are hex digits is decoded and loaded; any other
		// text leaves the KeyInfo empty, and it is still passed on below.
		if ( temp.length() >= 2
			&& StreamUtils.isHexChar( temp.charAt( 0 ) )
			&& StreamUtils.isHexChar( temp.charAt( 1 ) ) )
		{
			temp.clear();
			StreamUtils.decodeText( text, temp );
			keyInfo.load( temp.getBytes() );
			// The engine is reset only on the decode path, before the new key is set.
			engine.reset();
		}
		try
		{
			// Load the key in the engine
			keyInfo.setStrict( strictValidation );
			this.engine.setKeyInfo( keyInfo );
			
			// Add it to the key ring if it has encoded data
			if ( keyInfo.encoded != null && keyInfo.encoded.length > 0 )
			{
				keyRing.loadKey( keyInfo, true );
			}
			
			// Add it to the signer and recipient rings
			this.signerKeyRing.loadKey( keyInfo, false );
			this.recipientKeyRing.loadKey( keyInfo, false );
		}
		catch ( AlgorithmException x )
		{
			throw new CryptoException( x );
		}
	}

	/**
	* Sets cng switch
	*
	* @param cngMode
	*/
	public void setCngMode( boolean cngMode )
	{
		// The stored flag is the inverse of cngMode; it is changed before either return or the
		// throw below.
		if ( isCngActive() == !cngMode ) return;
		setCngActive( !cngMode );
		// In FIPS mode this returns before the exception and before the engine is replaced.
		if ( fipsMode ) return;
		
		if ( cngMode ) 
			throw new CryptoException( 702, "Function not available in CNG." );
	
		this.cngMode = cngMode;
		// The new engine holds no key, so a key must be loaded again after a switch.
		engine = new CryptoEngine();
	}

	/**
	* Sets the PartyUInfo in ConcatKDF
	*
	* @param partyUInfo
	*/
	public void setConcatPartyU(final byte[] partyUInfo)
	{
		concatPartyU.replaceBytes( partyUInfo );
	}

	/**
	 * Gets key ring object
	 * 
	 * @return KeyRing object
	 */
	public KeyRing getKeyRing()
	{
		return this.keyRing;
	}

	/**
	 * Sets key ring object
	 * 
	 * @param keyRing
	 *           object
	 */
	public void setKeyRing( KeyRing keyRing )
	{
		// Kept by reference, so reset() clears the caller's ring as well.
		this.keyRing = keyRing;
	}

	/**
	* Sets the recipient's public encryption or verification key ring.
	*
	* @param keyRing
	**/
	public void setSignerKeyRing(KeyRing keyRing)
	{
		this.recipientKeyRing = keyRing;
	}
	
	/**
	* Sets the seed in TlsPrf or Label2.
	*
	* @param hex the seed
	*/
	public void setTlsSeed( String hex )
	{
		loadHex( hex, this.tlsSeed );
	}

	/**
	* Sets the PartyVInfo in ConcatKDF
	* @param partyVInfo
	*/
	public void setConcatPartyV(final byte[] partyVInfo)
	{
		concatPartyV.replaceBytes( partyVInfo );
	}
	/**
	* Sets the flag to strictly validate keys.
	*/
	public void setStrictValidation(boolean flag )
	{
		this.strictValidation = flag;
	}

	/**
	* Gets the flag indicating whether to strictly validate keys.
	*/
	public boolean isStrictValidation()
	{
		return this.strictValidation;
	}

	/**
	 * Sets the PublicInfo in ConcatKDF
	 * 
	 * @param publicInfo
	 */
	public void setConcatSuppPub(final byte[] publicInfo)
	{
		concatSuppPub.replaceBytes( publicInfo );
	}

	public void setConcatPartyUText( String text )
	{
		loadHex( text, this.concatPartyU );
	}

	/**
	* Sets the SuppPrivInfo in ConcatKDF.
	* @param suppPrivInfo
	*/
	public void setConcatSuppPriv(final byte[] suppPrivInfo)
	{
		concatSuppPriv.replaceBytes( suppPrivInfo );
	}

	public void setConcatPartyVText( String text )
	{
		loadHex( text, this.concatPartyV );
	}

	public void setConcatSuppPubText( String text )
	{
		loadHex( text, this.concatSuppPub );
	}

	public void setConcatSuppPrivText( String text )
	{
		loadHex( text, this.concatSuppPriv );
	}

	/**
	* Sets the optional data for key derivation
	*
	* @param hex the optional data
	*/
	public void setKdfOptionalInfo( String hex )
	{
		loadHex( hex, this.kdfOptionalInfo );
	}

	/**
	* Sets the optional data for HMAC and CMAC operations
	*
	* @param hex the optional data
	*/
	public void setHmacOptionalInfo( String hex )
	{
		loadHex( hex, this.hmacOptionalInfo );
	}

	/**
	* Sets the EdDSA user context
	*
	* @param eddsaContext the EdDSA user context
	*/
	public void setEddsaContext( String eddsaContext )
	{
		checkFips();
		this.eddsaContext.clear();
		loadHex( eddsaContext, this.eddsaContext );
	}

	/**
	* Sets deterministic/hedged signatures
	*
	* @param deterministic the deterministic/hedged signatures switch
	*/
	public void setDeterministic(boolean deterministic)
	{
		this.deterministic = deterministic;
	}

	/**
	* Gets deterministic/hedged signatures
	*
	* @return deterministic the deterministic/hedged signatures switch
	*/
	public boolean isDeterministic()
	{
		return this.deterministic;
	}

	/**
	* Sets the key certificate.
	*
	* @param certificate the new key certificate
	*/
	public void setKeyCertificate(Certificate certificate)
	{
		this.keyCertificate = certificate;
	}

	/**
	* Sets the key to verify with (X.509 certificate).
	*
	* @param certificate the new signer certificate
	*/
	public void setSignerCertificate(Certificate certificate)
	{
		this.signerCertificate = certificate;
	}

	/**
	 * Gets or sets a named property; setters return an empty string.
	 */
	@Override
	protected String getProperty(final PropertyRequest request) throws CryptoException
	{
		// Setters return an empty string; names not matched here go to the base class.
		String result = "";
		if ( request.nameIs( "CloseInputStreamAfterProcessing" ) )
		{
			if ( request.isGetter() )
				result = "" + this.closeInputAfter;
			else
				this.closeInputAfter = request.getBoolean();
		}
		else if ( request.nameIs( "CloseOutputStreamAfterProcessing" ) )
		{
			if ( request.isGetter() )
				result = "" + this.closeOutputAfter;
			else
				this.closeOutputAfter = request.getBoolean();
		}
		else if ( request.isGetter() && request.nameIs( "Curve" ) )
		{
			// Curve and KeySize match getters only; a set request for them falls through to the
			// base class.
			result = "" + this.curveName();
		}
		else if ( request.isGetter() && request.nameIs( "KeySize" ) )
		{
			result = "" + this.getKeySize();
		}
		else if ( request.nameIs( "PrependSecret" ) )
		{
			if ( request.isGetter() )
				result = "" + this.prependSecret.asString();
			else
				this.prependSecret.setBytes( request.getBytes() );
		}
		else if ( request.nameIs( "AppendSecret" ) )
		{
			if ( request.isGetter() )
				result = "" + this.appendSecret.asString();
			else
				this.appendSecret.setBytes( request.getBytes() );
		}
		else if ( request.nameIs( "TLSLabel" ) )
		{
			if ( request.isGetter() )
				result = "" + this.tlsLabel.asString();
			else
				this.tlsLabel.setBytes( request.getBytes() );
		}
		else if ( request.nameIs( "HMACKey" ) )
		{
			if ( request.isGetter() )
				result = "" + this.getHmacKey();
			else
				this.setHmacKey( request.getText() );
		}
		else if ( request.nameIs( "TLSSeed" ) && !request.isGetter() )
		{
			this.setTlsSeed( request.getText() );
		}
		else if ( request.nameIs( "HMACKey" ) && !request.isGetter() )
		{
			this.setHmacKey( request.getText() );
		}
		else if ( request.nameIs( "CNGECDSAKey" ) )
		{
			if ( request.isGetter() )
				result = "" + this.getCngPublicKey( false, false );
			else
				this.setPrivateKey( request.getText() );
		}
		else if ( request.nameIs( "CNGECDHKey" ) )
		{
			if ( request.isGetter() )
				result = "" + this.getCngPublicKey( false, true );
			else
				this.setPrivateKey( request.getText() );
		}
		else if ( request.nameIs( "UseFIPSCompliantAPI" ) )
		{
			// A set is forwarded only when the value changes, and then the engine is rebuilt, so
			// any loaded key has to be set again.
			if ( request.isGetter() )
				return super.getProperty( request );
			else if ( BaseCrypto.fipsMode != request.getBoolean() )
			{
				super.getProperty( request );
				engine = new CryptoEngine();
			}
		}
		else if ( request.nameIs( "ConcatAlgorithmId" ) && !request.isGetter() )
		{
			this.setConcatAlgorithmIdText( request.getText() );
		}
		else if ( request.nameIs( "ConcatPartyUInfo" ) && !request.isGetter() )
		{
			this.setConcatPartyUText( request.getText() );
		}
		else if ( request.nameIs( "ConcatPartyVInfo" ) && !request.isGetter() )
		{
			this.setConcatPartyVText( request.getText() );
		}
		else if ( request.nameIs( "ConcatSuppPubInfo" ) && !request.isGetter() )
		{
			this.setConcatSuppPubText( request.getText() );
		}
		else if ( request.nameIs( "ConcatSuppPrivInfo" ) && !request.isGetter() )
		{
			this.setConcatSuppPrivText( request.getText() );
		}
		else if ( request.nameIs( "ConcatHashAlgorithm" ) )
		{
			if ( request.isGetter() )
				result = this.concatHashAlgorithm.asString();
			else
				this.concatHashAlgorithm.setText( request.getText() );
		}
		else if ( request.nameIs( "UseInternalSecurityAPI" ) )
		{
			// The property is the inverse of CNG mode, so true turns CNG off.
			if ( request.isGetter() )
				result = "" + this.internalSecurityApi;
			else
				this.setCngMode( !request.getBoolean() );
		}
		else if ( request.nameIs( "ECDSASignatureFormat" ) )
		{
			if ( request.isGetter() )
				result = "" + this.ecdsaFormat;
			else
				this.ecdsaFormat = request.getInt();
		}
		else if ( !request.isGetter() && request.nameIs( "KDFOptionalInfo" ) )
		{
			this.setKdfOptionalInfo( request.getText() );
		}
		else if ( !request.isGetter() && request.nameIs( "HMACOptionalInfo" ) )
		{
			this.setHmacOptionalInfo( request.getText() );
		}
		else if ( request.nameIs( "StrictKeyValidation" ) )
		{
			if ( request.isGetter() )
				result = "" + this.isStrictValidation();
			else
				this.setStrictValidation( request.getBoolean() );
		}
		else if ( request.nameIs( "EncryptionKeySize" ) )
		{
			if ( request.isGetter() )
				result = "" + this.encryptionKeySize;
			else
				this.encryptionKeySize = request.getInt();
		}
		else if ( request.nameIs( "HMACKeySize" ) )
		{
			if ( request.isGetter() )
				result = "" + this.hmacKeySize;
			else
				this.hmacKeySize = request.getInt();
		}
		else if ( !request.isGetter() && request.nameIs( "EdDSAContext" ) )
		{
			this.setEddsaContext( request.getText() );
		}
		else if ( request.nameIs( "useECIESOldKeyDerivation" ) )
		{
			if ( request.isGetter() )
				result = "" + this.eciesOldDerivation;
			else
				this.eciesOldDerivation = request.getBoolean();
		}
		else if ( request.nameIs( "UseAESGCM" ) )
		{
			if ( request.isGetter() )
				result = "" + this.useGcm;
			else
				this.useGcm = request.getBoolean();
		}
		else if ( request.nameIs( "AESGCMUseAllZeroIV" ) )
		{
			if ( request.isGetter() )
				result = "" + this.gcmZeroIv;
			else
				this.gcmZeroIv = request.getBoolean();
		}
		else if ( request.nameIs( "RawY" ) && request.isGetter() )
		{
			// A set request for RawY does not match this branch and falls through to the base
			// class.
			if ( request.isGetter() )
				result = this.rawY.asString();
			// Read only
		}
		else result = super.getProperty( request );
		return result;
	}

	/**
	 * Sign the input data (HS) using the currently specified private key.
	 */
	public void sign()
	{
		// Must come first: isRandomSigning reads the key type from the engine, which holds the key
		// only after this call.
		prepareKey();

		if ( isRandomSigning() )
		{
			signStream();
			return;
		}
		prepareHashInput();
		signHash();
	}

	/**
	 * Verifies the signature of the input data using the signer key.
	 */
	public boolean verify()
	{
		// Loads the signer key before the key type is checked, for the same reason as sign().
		prepareSignerKey();

		if ( isRandomSigning() )
		{
			return verifyStream();
		}
		prepareHashInput();
		return verifyHash();
	}

	/**
	 * Derives or encrypts with the recipient key, depending on the algorithm id.
	 *
	 * @throws CryptoException
	 */
	public void process()  throws CryptoException
	{
		byte[] result;
		boolean keySpecified;
		KeyInfo key = new KeyInfo();
		byte[] [] temp = null;

		// The signing key has to hold a private key even here, because it is the engine's key for
		// the operation.
		prepareKey();

		// Use the recipient certificate or key ring
		keySpecified = recipientCertificate != null;
		// The recipient certificate is used only while the recipient ring is empty; a key in the
		// ring always wins.
		if ( !keySpecified && this.recipientKeyRing.isEmpty() )
		{
			 throw new CryptoException( 102, "No recipientKey specified." );
		}

		if ( keySpecified && this.recipientKeyRing.isEmpty() )
		{
			key = keyInfoOf( recipientCertificate );
		} 
		else 
		{
			this.recipientKeyRing.exportKey( key, false );
		}

		// Prepare specialized states
		result = null;
		try
		{
			if ( algorithmId == 13 ) // DERIVE
				result = engine.deriveKey( key, this.concatHashAlgorithm.asString(),
						this.concatAlgorithmId.getBytes(), this.concatPartyU.getBytes(),
						this.concatPartyV.getBytes(), this.concatSuppPub.getBytes(),
						this.concatSuppPriv.getBytes() );
			else if ( algorithmId == 99 && !key.isSecretOnly() && !key.isPublicOnly() )
			{
				temp = engine.encryptWithIv( key );
				result = temp[0];
				this.rawY.replaceBytes( temp[1] );
				// rawY is encoded in place, so it holds text, not the raw bytes.
				StreamUtils.encodeText( this.rawY.getBytes(), this.rawY.length(), this.rawY );
			}
			else
			{
				// Id 12 passes the TLS label and seed in place of the prepend and append secrets.
				result = engine.encrypt( key,
						algorithmId, algorithmId == 12 ? tlsLabel.getBytes() : prependSecret.getBytes(),
						algorithmId == 12 ? tlsSeed.getBytes() : appendSecret.getBytes(),
						hmacKey.getBytes() );
			}
		}
		catch ( AlgorithmException x )
		{
			throw new CryptoException( x );
		}
		outputData.replaceBytes( result );
		if ( base64 )
			StreamUtils.encodeText( outputData.getBytes(), outputData.length(),
					outputData );
	}

	/**
	 * Creates a KeyInfo for a certificate's public key.
	 */
	public static KeyInfo keyInfoOf( Certificate certificate)
	{
		return readKeyInfo( certificate, false );
	}

	/**
	 * Creates a KeyInfo object from various types of key data.
	 */
	public static KeyInfo readKeyInfo( Certificate certificate, boolean requirePublic )
	{
		try
		{
			// Type 4 is parsed as a certificate, every other type as a key.
			if ( certificate.getType() == 4 )
				return KeyParser.parseCertificate( certificate );

			return KeyParser.parseKey( certificate, requirePublic );
		}
		catch ( Exception ex )
		{
			// Any parse failure becomes error 121 and the cause is not passed on.
			throw new CryptoException( 121,
				"The specified certificate is not suitable for this operation." );
		}
	}

	/**
	 * Reset.
	 *
	 * @throws CryptoException the crypto exception
	 */
	protected void reset()  throws CryptoException
	{
		this.engine.reset();
		this.keyRing.clear();
		this.signerKeyRing.clear();
		this.recipientKeyRing.clear();
		this.inputData.clear();
		this.hashSignature.clear();
		this.outputData.clear();
		this.inputBytes.clear();
		this.inputFile.clear();
		this.outputFile.clear();
		this.keyMaterial.clear();
		this.setDeterministic( false );

		// Close any open streams and reset the stream global
		this.closeStreams();

		this.saltLength = 0;
		// hashIndex 2 selects SHA256 in hashName.
		this.ivLength = 2;
		this.kdfName.setText( "KDF2" );
		this.kdfCounter = 2;
		this.algorithmId = 1;
		this.hashIndex = 2;
		this.inputLength = 0;
		this.bytesProcessed = 0;
		this.base64 = false;
		this.overwrite = false;
	}

	/**
	 * Prepare 1. Checks key exists 2. Retrieves key to sign 3. Puts certificate
	 * content in keyData
	 */
	private void prepareKey()
	{
		boolean keyFound;
		KeyInfo key;

		keyFound = this.keyCertificate != null;

		// Checks isKeyMissing, while the signer path checks isEmpty.
		if ( !keyFound && this.keyRing.isKeyMissing() )
		{
			throw new CryptoException( 102, "No Key specified." );
		}

		key = new KeyInfo();
		// The certificate is used only when the key ring is empty.
		if ( keyFound && this.keyRing.isEmpty() )
		{
			key = keyInfoOf( this.keyCertificate );
		}
		else
		{
			this.keyRing.exportKey( key, true );
		}
		try 
		{
			// Strict mode is set before the private key check and before the key reaches the
			// engine.
			key.setStrict( strictValidation );
			if ( !key.hasPrivateKey() )
			{
				throw new CryptoException( 102, "The specified key doesn't contain a private key." );
			}
			this.engine.setKeyInfo( key );		
		}
		catch ( AlgorithmException x )
		{
			throw new CryptoException( x );
		}
	}

	/**
	 * Prepare 1. Checks key exists 2. Retrieves key to verify with 3. Puts certificate
	 * content in keyData
	 */
	private void prepareSignerKey()
	{
		boolean keyFound;
		KeyInfo key;

		keyFound = this.signerCertificate != null;

		if ( !keyFound && this.signerKeyRing.isEmpty() )
		{
			 throw new CryptoException( 102, "No SignerKey specified." );
		}

		key = new KeyInfo();
		if ( keyFound && this.signerKeyRing.isEmpty() )
		{
			key = keyInfoOf( signerCertificate );
		}
		else
		{
			this.signerKeyRing.exportKey( key, false );
		}
		
		try 
		{
			key.setStrict( strictValidation );
			this.engine.setKeyInfo( key );		
		}
		catch ( AlgorithmException x )
		{
			throw new CryptoException( x );
		}
	}

	/**
	 * Hashes the input file, bytes or stream into the input data when given;
	 * otherwise the input data must be set.
	 */
	private void prepareHashInput()
	{
		boolean hasStream;

		// Prepare HashValue or Data arrays
		hasStream = inputFile.length() > 0 || inputBytes.length() > 0 || inputStream != null;

		if ( hasStream ) // File Bytes
		{
			hashStream( inputData );
			// The text form stored here is decoded back to bytes by signHash and verifyHash.
			if ( base64 )
				StreamUtils.encodeText( inputData.getBytes(), inputData
						.length(), inputData );
		}
		else
		{
			if ( inputData.length() <= 0 )
				throw new CryptoException( 113,
						"Input data or HashValue must be specified." );
		}
	}

	/**
	 * Handle opening and closing of streams. (InputFile, InputStream,
	 * OutputFile, OutputStream)
	 */

	private void openStreams()
	{
		boolean readOnly;

		bytesProcessed = 0;
		inputLength = 0;

		// The empty branch skips the overwrite check when a caller's stream is used or no output
		// file is set.
		if ( outputStream != null || outputFile.length() <= 0 ) ;
		else if ( !overwrite && StreamUtils.fileExists( outputFile.asString() ) )
		{
		 throw new CryptoException( 111, "OutputFile already exists and Overwrite is False." );
		}

		// Clear the output stream flag and open an output stream if necessary
		closeOutput = false;

		ownsInput = false;
		readOnly = false;
		// Open an input stream if necessary
		if ( inputStream == null )
		{
			// A stream opened here is always closed by closeStreams and set back to null.
			ownsInput = true;
			// A file path wins over input bytes when both are set.
			if ( inputFile.length() > 0 )
			{
				readOnly = true;
				try
				{
					inputStream = new FileInputStream( inputFile.asString() );
				}
				catch ( FileNotFoundException x )
				{
					throw new CryptoException( 305, "An I/O exception has occurred: "
							+ CryptoException.messageOf( x ) );
				}
			}
			else
				inputStream = new ByteArrayInputStream( inputBytes.getBytes() );
		}
		else
			// Borrowed
			ownsInput = closeInputAfter;
		try
		{
			// Take the input length from the file or the stream
			if ( readOnly )
				inputLength = StreamUtils.fileSize( inputFile.asString() );
			else
				inputLength = inputStream.available();
		}
		catch ( Exception x )
		{
			// A negative length turns off the percentage, which is then reported as -1.
			inputLength = -1;
		}

		// Open an output stream, file or byte array buffer
		if ( outputStream == null )
		{
			// An output stream opened here is always closed; a caller's one only when
			// closeOutputAfter is true.
			closeOutput = true;

			if ( outputFile.length() > 0 )
			{
				try
				{
					outputStream = new FileOutputStream( outputFile.asString() );
				}
				catch ( FileNotFoundException x )
				{
					throw new CryptoException( 306,
							"An I/O exception has occurred: "
									+ CryptoException.messageOf( x ) );
				}
			}
			else
				outputStream = new ByteArrayOutputStream();
		}
		else
			closeOutput = closeOutputAfter;
	}

	/**
	 * Closes the streams this processor is to close.
	 */
	private void closeStreams()
	{
		try
		{
			// Did we open it?
			if ( ownsInput && inputStream != null )
			{
				inputStream.close();
				inputStream = null;
			}
			if ( closeOutput && outputStream != null )
			{
				// The buffered bytes are copied to tagData before close, since the stream is
				// dropped right after.
				if ( outputStream instanceof ByteArrayOutputStream )
					tagData
							.replaceBytes( ( ( ByteArrayOutputStream )outputStream )
									.toByteArray() );
				outputStream.close();
				outputStream = null;
			}
		}
		catch ( IOException x )
		{
			throw new CryptoException( 304, "Error writing data." );
		}
	}

	/**
	 * Performs a streaming digest and places the result in the buffer.
	 * 
	 * @param data
	 *           the data
	 */
	private void hashStream(ByteBuffer data)
	{
		CryptoEngine md = null;
		String algorithmName = null;
		// 64 * 4096 = 262144 bytes are read per pass.
		byte[] buffer = new byte[64 * 4096];
		int len;

		// An index outside 0 to 9 gives an empty name, which init then receives.
		algorithmName = hashName( hashIndex );
		md = new CryptoEngine();
		openStreams();
		try
		{
			md.init( algorithmName );
			do
			{
				// The loop ends on 0 or -1; updateProgress ignores both.
				len = inputStream.read( buffer );
				if ( len > 0 )
					md.update( buffer, 0, len, false );
				this.updateProgress( len );
			}
			while ( len > 0 );

			// Update the final block to null it
			md.update( finalBytes, 0, 0, true );
			data.replaceBytes( md.digest() );
		}
		catch ( IOException x )
		{
			throw new CryptoException( 104, "An I/O exception has occurred: "
					+ CryptoException.messageOf( x ) );
		}
		catch ( AlgorithmException x )
		{
			throw new CryptoException( 106, CryptoException.messageOf( x ) );
		}
		finally
		{
			// Closing runs on success and on failure, so the stream flags are always settled.
			this.closeStreams();
		}
	}

	/**
	 * Signs the hashed input data and stores the result in the signature.
	 */

	private void signHash()
	{
		ByteBuffer array = new ByteBuffer();

		// Clear the outputs
		this.hashSignature.clear();

		// With base64, inputData holds text from prepareHashInput, so it is decoded first.
		if ( base64 )
			StreamUtils.decodeText( inputData.asString(), array );
		else
			array.setBytes( this.inputData.getBytes(), this.inputData.length() );

		try
		{
			// Key types 3 and 4 sign the data itself with the EdDSA context and are refused in
			// FIPS mode; other keys sign the hash in the set ECDSA format.
			if ( this.isEcKey() )
			{
				this.checkFips();
				this.hashSignature.replaceBytes( this.engine.signData( array.getBytes(),
					this.deterministic, this.eddsaContext.getBytes() ) );
			}
			else
			{
				this.hashSignature.replaceBytes( this.engine.signHashed( array.getBytes(),
					this.ecdsaFormat ) );
			}
		}
		catch ( AlgorithmException x )
		{
			throw new CryptoException( x );
		}

		if ( base64 )
			StreamUtils.encodeText( hashSignature.getBytes(), hashSignature
					.length(), hashSignature );
	}

	/**
	 * Verifies the signature of the hashed input data.
	 * 
	 */
	private boolean verifyHash()
	{
		ByteBuffer array = new ByteBuffer();
		ByteBuffer signature = new ByteBuffer();

		// Check hashSignature
		if ( hashSignature.length() <= 0 )
		{
			throw new CryptoException( 124,
					"HashSignature must be specified." );
		}

		// Decode the inputs
		if ( base64 )
		{
			StreamUtils.decodeText( inputData.asString(), array );
			StreamUtils.decodeText( hashSignature.asString(), signature );
		}
		else
		{
			array.setBytes( this.inputData.getBytes(), this.inputData.length() );
			signature.setBytes( this.hashSignature.getBytes(), this.hashSignature.length() );
		}

		try
		{
			if ( this.isEcKey() )
			{
				this.checkFips();
				return this.engine.verifyData( array.getBytes(),
					signature.getBytes(), this.deterministic, this.eddsaContext.getBytes() );
			}
			else
			{
				return this.engine.verifyHashed( array.getBytes(),
					signature.getBytes() );
			}
		}
		catch ( AlgorithmException x )
		{
			throw new CryptoException( x );
		}
	}

	/**
	 * Performs a EdDSA signature as described in PureEdDSA.
	 */
	private void signStream()
	{
		// Not available in FIPS mode
		this.checkFips();

		// Cleared first, so a failed signing leaves no earlier signature behind.
		this.hashSignature.clear();

		// Read the stream and sign it
		ByteBuffer temp = new ByteBuffer();

		this.openStreams();
		// The whole input is read into memory and no progress is reported on this path.
		StreamUtils.readAll( inputStream, temp );

		try
		{
			// False is passed because this path runs only when deterministic mode is off.
			this.hashSignature.replaceBytes( this.engine.signData( temp.getBytes(), false,
				this.eddsaContext.getBytes() ) );
			if ( base64 )
				StreamUtils.encodeText( hashSignature.getBytes(),
						hashSignature.length(), hashSignature );
		}
		catch ( AlgorithmException x )
		{
			throw new CryptoException( x );
		}
		finally
		{
			this.closeStreams();
		}
	}

	/**
	 * Verifies a PureEdDSA signature. The signature must be specified as
	 * HashSignature.
	 * 
	 * @return TRUE if the signature is valid, FALSE if not.
	 */
	private boolean verifyStream()
	{
		// Not available in FIPS mode
		this.checkFips();

		ByteBuffer temp = new ByteBuffer();
		ByteBuffer hashBuffer = new ByteBuffer();

		prepareSignerKey();

		// Checked after the key is loaded, so a missing key is reported before a missing
		// signature.
		if ( this.hashSignature.length() <= 0 )
		{
			throw new CryptoException( 124,
					"HashSignature must be specified." );
		}

		if ( this.base64 )
		{
			StreamUtils.decodeText( this.hashSignature.asString(), hashBuffer );
		}
		else
			hashBuffer.setBytes( this.hashSignature.getBytes(),
					this.hashSignature.length() );

		try
		{
			this.openStreams();
			StreamUtils.readAll( this.inputStream, temp );
			return this.engine.verifyData( temp.getBytes(), hashBuffer.getBytes(), false,
					this.eddsaContext.getBytes() );
		}
		catch ( AlgorithmException x )
		{
			throw new CryptoException( x );
		}
		finally
		{
			this.closeStreams();
		}
	}

	/**
	 * Returns the hash name.
	 * 
	 * @param index
	 *           the index
	 * @return the string
	 */
	private String hashName(int index)
	{
		// EdDSA key types (3 and 4) in deterministic mode use their own hash
		int type = getKeyType();
		// Deterministic EdDSA key types ignore the hash index and always use their own hash.
		if ( type == 3 && isDeterministic() )
		{
			return "SHA512";
		}
		if ( type == 4 && isDeterministic() )
		{
			return "SHAKE256";
		}

		switch ( index )
		{
		case 0:
			return "SHA1";

		case 1:
			return "SHA224";

		case 2:
			return "SHA256";

		case 3:
			return "SHA384";

		case 4:
			return "SHA512";

		case 5:
			return "MD2";

		case 6:
			return "MD4";

		case 7:
			return "MD5";

		case 8:
			return "MD5SHA1";

		case 9:
			return "RIPEMD160";

		// Any other index gives an empty name.
		default:
			return "";
		}
	}

	/**
	 * Gets the elliptic curve name.
	 * 
	 * @return the curve name.
	 */
	private String curveName()
	{
		int type;

		type = getKeyType();

		// Types 3 and 5 share one curve, as do types 4 and 6; all other types come from KeyInfo.
		if ( type == 3 || type == 5 )
			return "curve25519";

		if ( type == 4 || type == 6 )
			return "curve448";

		return KeyInfo.curveNameOf( type );
	}

	/**
	 * Sets the text and decodes it into the buffer if it is hex-encoded.
	 */
	private void loadHex( String text, ByteBuffer buffer )
	{
		buffer.setText( text );
		// Any text of two or more characters that starts with two hex digits is decoded, even if
		// the rest is not hex; shorter text or text with another start is kept as raw bytes.
		if ( buffer.length() >= 2
			&& StreamUtils.isHexChar( buffer.charAt( 0 ) )
			&& StreamUtils.isHexChar( buffer.charAt( 1 ) ) )
		{
			buffer.clear();
			StreamUtils.decodeText( text, buffer );
		}
	}
	
	/**
	* Checks for the EdDSA key types.
	*/
	private boolean isEcKey()
	{
		int type = getKeyType();
		// True only for key types 3 and 4, which take the EdDSA paths; other curve types return
		// false.
		if ( type == 3 || type == 4 )
		return true;

		return false;
	}

	/**
	* Checks the key type and the deterministic flag.
	*/
	private boolean isRandomSigning()
	{
		return this.isEcKey() && !this.isDeterministic();
	}

	void checkFips()
	{
		if ( BaseCrypto.fipsMode )
		{
			throw new CryptoException( "FIPS does not support this algorithm." );
		}
	}

	/**
	 * Adds the processed bytes and reports the progress.
	 */
	public void updateProgress(final long x)  
	{
		int percent;

		// Zero and negative counts, such as the end-of-stream read, are not added.
		if ( x <= 0 )
			return;
		bytesProcessed += x;
		percent = -1;

		if ( inputLength > 0 )
		{
			// Example: 50 of 200 bytes gives 25; the cap covers a length that was estimated too
			// low.
			percent = ( int )( ( bytesProcessed * 100 ) / inputLength );
			if ( percent > 100 )
				percent = 100;
		}

		reportProgress( bytesProcessed, percent );
	}

	@Override
	public void onMessage( int code, String message )
	{
		if ( progressListener != null ) progressListener.onMessage( code, message );
	}

	/**
	 * Passes the progress on to the listener.
	 */
	public void reportProgress(final long position, final int percent)  
	{
		if ( progressListener != null )
			progressListener.reportProgress( position, percent );
	}

	/**
	* Exports the public key in CNG form, encoded as text.
	* @param compressed
	* @param isCipher
	*/
	public String getCngPublicKey( boolean compressed, boolean isCipher )
	{
		checkFips();
		// The shared buffer is overwritten on each call, and the text form is encoded in place.
		cngPublicKey.replaceBytes( engine.getParams().getCngPublicKey( compressed, isCipher ) );
		StreamUtils.encodeText( cngPublicKey.getBytes(), cngPublicKey.length(), cngPublicKey );
		return cngPublicKey.asString();
	}
}
