package RenvaNo;

import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.spec.ECGenParameterSpec;

// X.509 SubjectPublicKeyInfo DER of an EC public point on a named curve (name or OID).
class PublicKeyEncoding
{
	// AlgorithmIdentifier OID id-ecPublicKey (1.2.840.10045.2.1)
	private static final byte[] EC_PUBLIC_KEY = { 6, 7, 0x2a, (byte) 0x86, 0x48, (byte) 0xce, 0x3d, 2, 1 };

	String curveName;
	byte[] keyBytes;

	byte[] encode()
	{
		try
		{
			AlgorithmParameters curve = AlgorithmParameters.getInstance("EC");
			curve.init(new ECGenParameterSpec(curveName));
			return PrivateKeyInfoBuilder.tlv(0x30, PrivateKeyInfoBuilder.tlv(0x30, EC_PUBLIC_KEY, curve.getEncoded()),
				PrivateKeyInfoBuilder.tlv(3, new byte[1], keyBytes));
		}
		catch (GeneralSecurityException | java.io.IOException x)
		{
			throw new CryptoException(x, 121, "Unsupported curve: " + curveName);
		}
	}
}
