package RenvaNo;

import java.math.BigInteger;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.EdECPrivateKey;
import java.security.spec.ECFieldFp;
import java.security.spec.EdDSAParameterSpec;
import java.security.spec.EllipticCurve;
import java.util.Arrays;

import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.math.ec.rfc8032.Ed25519;
import org.bouncycastle.math.ec.rfc8032.Ed448;

// Hash, signature and key agreement engine of the crypto components, over the algorithms of the current provider
// (FIPS or the Java platform's). Ed25519ph/Ed448ph over a given prehash and the raw shared point come from Bouncy Castle.
public class CryptoEngine
{
	private BufferedTransform hash;
	private byte[] digest;
	private KeyInfo params = new KeyInfo();

	static CryptoProvider provider()
	{
		return BaseCrypto.fipsMode ? new FipsCryptoProvider() : new JavaCryptoProvider();
	}

	public static boolean tripleDesAllowed()
	{
		return !BaseCrypto.fipsMode || BaseCrypto.tripleDesEnabled;
	}

	// ---- hashing ----
	public void setAlgorithm(String name) throws AlgorithmException
	{
		hash = provider().createHashAlgorithm(name);
		hash.reset();
		digest = null;
	}

	public void init(String name) throws AlgorithmException
	{
		setAlgorithm(name);
	}

	public boolean isInactive()
	{
		return hash == null;
	}

	// hashes the bytes; the last update computes the digest
	public void update(byte[] data, int offset, int length, boolean last) throws AlgorithmException
	{
		hash.processBlock(data, offset, length, null, 0);
		if (last)
		{
			hash.doFinal(data, offset, 0);
			digest = hash.getOutput();
		}
	}

	public void updateRange(byte[] data, int offset, int length, boolean last) throws AlgorithmException
	{
		update(data, offset, length, last);
	}

	public void update(byte[] data, boolean last) throws AlgorithmException
	{
		update(data, 0, data.length, last);
	}

	public byte[] getDigest()
	{
		return digest;
	}

	public byte[] digest()
	{
		return digest;
	}

	public void reset()
	{
		hash = null;
		digest = null;
		params = new KeyInfo();
	}

	// ---- keys ----
	public KeyInfo getParams()
	{
		return params;
	}

	// takes the key; strict validation requires an EC public point to lie on its curve
	public void setKeyInfo(KeyInfo key) throws AlgorithmException
	{
		if (key.strict && key.publicKey instanceof ECPublicKey)
		{
			ECPublicKey k = (ECPublicKey) key.publicKey;
			EllipticCurve c = k.getParams().getCurve();
			BigInteger x = k.getW().getAffineX(), y = k.getW().getAffineY();
			if (y.pow(2).subtract(x.pow(3)).subtract(c.getA().multiply(x)).subtract(c.getB()).mod(((ECFieldFp) c.getField()).getP()).signum() != 0)
				throw new AlgorithmException("The public key is not a point of its curve.");
		}
		params = key;
	}

	private AsymmetricAlgorithm asymmetric(String name) throws AlgorithmException
	{
		return provider().createAsymmetricAlgorithm(name);
	}

	// ---- signatures ----
	// ECDSA over a hash: DER (format 0) or r||s
	public byte[] signHashed(byte[] hash, int format) throws AlgorithmException
	{
		AsymmetricAlgorithm a = asymmetric("ecdsa");
		a.setP1363(format != 0);
		return a.sign(params.privateKey, hash, null);
	}

	// ECDSA over a hash; the signature is DER or r||s
	public boolean verifyHashed(byte[] hash, byte[] signature) throws AlgorithmException
	{
		AsymmetricAlgorithm a = asymmetric("ecdsa");
		a.setP1363(signature.length == 2 * KeyInfo.keySizeOf(params.keyType));
		return a.verify(params.publicKey, hash, signature, null);
	}

	// EdDSA over the data (with the context, if any), or over the given prehash (Ed25519ph, Ed448ph)
	public byte[] signData(byte[] data, boolean prehashed, byte[] context) throws AlgorithmException
	{
		if (!prehashed)
			return asymmetric("eddsa").sign(params.privateKey, data, eddsaSpec(context));
		if (!(params.privateKey instanceof EdECPrivateKey))
			throw new AlgorithmException("No EdDSA private key.");
		byte[] sk = ((EdECPrivateKey) params.privateKey).getBytes().get();
		try
		{
			byte[] sig = new byte[params.keyType == 3 ? Ed25519.SIGNATURE_SIZE : Ed448.SIGNATURE_SIZE];
			if (params.keyType == 3)
				Ed25519.signPrehash(sk, 0, context, data, 0, sig, 0);
			else
				Ed448.signPrehash(sk, 0, context, data, 0, sig, 0);
			return sig;
		}
		catch (RuntimeException x)
		{
			throw new AlgorithmException("Signing failed: " + CryptoException.messageOf(x));
		}
	}

	public boolean verifyData(byte[] data, byte[] signature, boolean prehashed, byte[] context) throws AlgorithmException
	{
		if (!prehashed)
			return asymmetric("eddsa").verify(params.publicKey, data, signature, eddsaSpec(context));
		if (params.publicKey == null)
			throw new AlgorithmException("No public key.");
		byte[] spki = params.publicKey.getEncoded();
		byte[] pk = Arrays.copyOfRange(spki, spki.length - KeyInfo.keySizeOf(params.keyType), spki.length);
		try
		{
			return params.keyType == 3 ? Ed25519.verifyPrehash(signature, 0, pk, 0, context, data, 0)
				: Ed448.verifyPrehash(signature, 0, pk, 0, context, data, 0);
		}
		catch (RuntimeException x)
		{
			return false;
		}
	}

	private static EdDSAParameterSpec eddsaSpec(byte[] context)
	{
		return context == null || context.length == 0 ? null : new EdDSAParameterSpec(false, context);
	}

	// ---- key agreement ----
	private byte[] agree(KeyInfo peer) throws AlgorithmException
	{
		return asymmetric(params.privateKey instanceof ECPrivateKey ? "ecdh" : "xdh").agree(params.privateKey, peer.publicKey);
	}

	private byte[] hash(String name, byte[]... parts) throws AlgorithmException
	{
		ByteList data = new ByteList();
		for (byte[] part : parts)
			data.append(part);
		return provider().createHashAlgorithm(name).processAll(data.getBytes());
	}

	private byte[] hmac(byte[] key, byte[]... parts) throws AlgorithmException
	{
		ByteList data = new ByteList();
		for (byte[] part : parts)
			data.append(part);
		KeyedHash mac = provider().createKeyedHashAlgorithm("hmacsha256");
		mac.setKey(key);
		return mac.processAll(data.getBytes());
	}

	// Concat KDF (NIST SP 800-56A) over the shared secret: one block, hash(counter 1 || Z || other info); SHA-256 by default
	public byte[] deriveKey(KeyInfo peer, String hashName, byte[] algorithmId, byte[] partyU, byte[] partyV, byte[] suppPub, byte[] suppPriv)
		throws AlgorithmException
	{
		return hash(hashName == null || hashName.isEmpty() ? "sha256" : hashName, new byte[] { 0, 0, 0, 1 }, agree(peer),
			algorithmId, partyU, partyV, suppPub, suppPriv);
	}

	// the shared secret Z by algorithm: 0 raw, 1 SHA-256(prefix||Z||suffix), 2 HMAC-SHA256 of the same with the HMAC key,
	// 12 TLS 1.2 PRF (P_SHA256, 48 bytes) with prefix as label and suffix as seed
	public byte[] encrypt(KeyInfo peer, int algorithm, byte[] prefix, byte[] suffix, byte[] hmacKey) throws AlgorithmException
	{
		byte[] z = agree(peer);
		switch (algorithm)
		{
		case 0:
			return z;
		case 1:
			return hash("sha256", prefix, z, suffix);
		case 2:
			return hmac(hmacKey, prefix, z, suffix);
		case 12:
			byte[] seed = ByteCodec.concat(prefix, suffix);
			ByteList out = new ByteList();
			for (byte[] a = hmac(z, seed); out.size() < 48; a = hmac(z, a))
				out.append(hmac(z, a, seed));
			return Arrays.copyOf(out.getBytes(), 48);
		default:
			throw new AlgorithmException("Unknown algorithm id: " + algorithm + ".");
		}
	}

	// the shared EC point of the private key and the peer's public key: its X and Y
	public byte[][] encryptWithIv(KeyInfo peer) throws AlgorithmException
	{
		if (!(params.privateKey instanceof ECPrivateKey) || !(peer.publicKey instanceof ECPublicKey))
			throw new AlgorithmException("The shared point needs an EC private key and the peer's EC public key.");
		java.security.spec.ECPoint w = ((ECPublicKey) peer.publicKey).getW();
		ECPoint p = ECNamedCurveTable.getParameterSpec(KeyInfo.curveNameOf(params.keyType)).getCurve()
			.createPoint(w.getAffineX(), w.getAffineY()).multiply(((ECPrivateKey) params.privateKey).getS()).normalize();
		return new byte[][] { p.getAffineXCoord().getEncoded(), p.getAffineYCoord().getEncoded() };
	}
}
