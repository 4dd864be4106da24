package RenvaNo;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyAgreement;

// JCA asymmetric algorithm by name: ecdsa, rsa, dsa (over a given hash), eddsa (over the data), ecdh and xdh (key agreement).
public class EcAlgorithm extends AsymmetricAlgorithm
{
	private final String name;
	private final String provider;

	public EcAlgorithm(String name)
	{
		this(name, null);
	}

	public EcAlgorithm(String name, String provider)
	{
		this.name = name.toLowerCase();
		this.provider = provider;
	}

	private Signature signature(AlgorithmParameterSpec params) throws AlgorithmException, GeneralSecurityException
	{
		String jca = name.equals("eddsa") ? "EdDSA" : "NONEwith" + name.toUpperCase() + (p1363 ? "inP1363Format" : "");
		Signature s = CryptoProvider.instance(jca, provider, Signature::getInstance);
		if (params != null)
			s.setParameter(params);
		return s;
	}

	@Override
	public byte[] sign(PrivateKey key, byte[] data, AlgorithmParameterSpec params) throws AlgorithmException
	{
		if (key == null)
			throw new AlgorithmException("No private key.");
		try
		{
			Signature s = signature(params);
			s.initSign(key);
			s.update(data);
			return s.sign();
		}
		catch (GeneralSecurityException x)
		{
			throw new AlgorithmException("Signing failed: " + CryptoException.messageOf(x));
		}
	}

	@Override
	public boolean verify(PublicKey key, byte[] data, byte[] signature, AlgorithmParameterSpec params) throws AlgorithmException
	{
		if (key == null)
			throw new AlgorithmException("No public key.");
		try
		{
			Signature s = signature(params);
			s.initVerify(key);
			s.update(data);
			return s.verify(signature);
		}
		catch (SignatureException x)
		{
			return false;
		}
		catch (GeneralSecurityException x)
		{
			throw new AlgorithmException("Verifying failed: " + CryptoException.messageOf(x));
		}
	}

	@Override
	public byte[] agree(PrivateKey key, PublicKey peer) throws AlgorithmException
	{
		if (key == null || peer == null)
			throw new AlgorithmException("Key agreement needs a private key and the peer's public key.");
		try
		{
			KeyAgreement a = CryptoProvider.instance(name.toUpperCase(), provider, KeyAgreement::getInstance);
			a.init(key);
			a.doPhase(peer, true);
			return a.generateSecret();
		}
		catch (GeneralSecurityException | IllegalStateException x)
		{
			throw new AlgorithmException("Key agreement failed: " + CryptoException.messageOf(x));
		}
	}
}
