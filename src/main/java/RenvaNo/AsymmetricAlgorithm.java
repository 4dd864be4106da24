package RenvaNo;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.AlgorithmParameterSpec;

// Asymmetric algorithm: signatures over given data (or a given hash), and key agreement.
public abstract class AsymmetricAlgorithm
{
	protected boolean p1363;

	// signatures as r||s (IEEE P1363) instead of DER
	public void setP1363(boolean on)
	{
		p1363 = on;
	}

	public abstract byte[] sign(PrivateKey key, byte[] data, AlgorithmParameterSpec params) throws AlgorithmException;

	public abstract boolean verify(PublicKey key, byte[] data, byte[] signature, AlgorithmParameterSpec params) throws AlgorithmException;

	public abstract byte[] agree(PrivateKey key, PublicKey peer) throws AlgorithmException;
}
