package RenvaNo;

import java.security.Key;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.ECKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.EdECKey;
import java.security.interfaces.XECKey;
import java.security.spec.NamedParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

// Key material of the crypto components: a private and/or public key of one key type (curve), loaded from DER.
public class KeyInfo
{
	// key types: 0 P-256, 1 P-384, 2 P-521, 3 Ed25519, 4 Ed448, 5 X25519, 6 X448; their key sizes in bytes
	static final String[] CURVES = { "secp256r1", "secp384r1", "secp521r1", "Ed25519", "Ed448", "X25519", "X448" };
	private static final int[] SIZES = { 32, 48, 66, 32, 57, 32, 56 };

	public int keyType = -1;
	public byte[] encoded;
	PrivateKey privateKey;
	PublicKey publicKey;
	boolean strict;

	public static int keySizeOf(int type)
	{
		return type >= 0 && type < SIZES.length ? SIZES[type] : 0;
	}

	public static String curveNameOf(int type)
	{
		return type >= 0 && type < CURVES.length ? CURVES[type] : "";
	}

	// loads DER keys, one after the other: PKCS#8 private keys and X.509 SubjectPublicKeyInfo public keys
	public void load(byte[] der)
	{
		encoded = der;
		for (int pos = 0; pos < der.length;)
		{
			int len = pos + 1 < der.length ? der[pos + 1] & 0xff : 0;
			if (len > 0x80)
			{
				int n = len & 0x7f;
				len = 0;
				for (int i = 0; i < n && pos + 2 + i < der.length; i++)
					len = len << 8 | der[pos + 2 + i] & 0xff;
				len += n;
			}
			len += 2;
			if (der[pos] != 0x30 || pos + len > der.length)
				throw new CryptoException(121, "Invalid key data.");
			Key key = parse(Arrays.copyOfRange(der, pos, pos + len));
			if (key instanceof PrivateKey)
				privateKey = (PrivateKey) key;
			else
				publicKey = (PublicKey) key;
			keyType = typeOf(key);
			pos += len;
		}
	}

	private static Key parse(byte[] der)
	{
		for (String algorithm : new String[] { "EC", "EdDSA", "XDH" })
		{
			try
			{
				KeyFactory kf = KeyFactory.getInstance(algorithm);
				try
				{
					return kf.generatePrivate(new PKCS8EncodedKeySpec(der));
				}
				catch (Exception x)
				{
					return kf.generatePublic(new X509EncodedKeySpec(der));
				}
			}
			catch (Exception x)
			{
			}
		}
		throw new CryptoException(121, "Unsupported key data.");
	}

	private static int typeOf(Key key)
	{
		if (key instanceof ECKey)
			return Arrays.asList(256, 384, 521).indexOf(((ECKey) key).getParams().getOrder().bitLength());
		String name = key instanceof EdECKey ? ((EdECKey) key).getParams().getName() : ((NamedParameterSpec) ((XECKey) key).getParams()).getName();
		return Arrays.asList(CURVES).indexOf(name);
	}

	void copyFrom(KeyInfo source, boolean withPrivate)
	{
		keyType = source.keyType;
		encoded = source.encoded;
		publicKey = source.publicKey;
		privateKey = withPrivate ? source.privateKey : null;
		strict = source.strict;
	}

	public void setStrict(boolean strict)
	{
		this.strict = strict;
	}

	public boolean hasPrivateKey()
	{
		return privateKey != null;
	}

	// an X25519/X448 key: its agreement gives a secret only, no point
	public boolean isSecretOnly()
	{
		return keyType == 5 || keyType == 6;
	}

	// an Ed25519/Ed448 key: public signature verification only, no key agreement
	public boolean isPublicOnly()
	{
		return keyType == 3 || keyType == 4;
	}

	// the EC public key as a CNG key blob (magic ECS1/ECK1..., key length, X, Y), or as a compressed SEC 1 point
	public byte[] getCngPublicKey(boolean compressed, boolean isCipher)
	{
		if (!(publicKey instanceof ECPublicKey))
			throw new CryptoException(121, "No EC public key.");
		EcPointData point = new EcPointData();
		point.setCurve(curveNameOf(keyType));
		int n = point.getFieldLength();
		point.x = EcPointData.fitLength(((ECPublicKey) publicKey).getW().getAffineX().toByteArray(), n);
		point.y = EcPointData.fitLength(((ECPublicKey) publicKey).getW().getAffineY().toByteArray(), n);
		if (compressed)
			return point.encode(true);
		byte[] head = ByteCodec.concat(ByteCodec.toBytes((isCipher ? "ECK" : "ECS") + (2 * keyType + 1)), new byte[] { (byte) n, 0, 0, 0 });
		return ByteCodec.concat(head, ByteCodec.concat(point.x, point.y));
	}
}
