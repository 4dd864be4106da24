package RenvaNo;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;

// Reads the key of a Certificate: the public key of an X.509 certificate, or DER key data.
class KeyParser
{
	static KeyInfo parseCertificate(Certificate certificate) throws Exception
	{
		KeyInfo info = new KeyInfo();
		info.load(CertificateFactory.getInstance("X.509").generateCertificate(
			new ByteArrayInputStream(certificate.getEncoded())).getPublicKey().getEncoded());
		return info;
	}

	static KeyInfo parseKey(Certificate certificate, boolean requirePublic)
	{
		KeyInfo info = new KeyInfo();
		info.load(certificate.getEncoded());
		if (requirePublic && info.publicKey == null)
			throw new CryptoException(121, "The key data has no public key.");
		return info;
	}
}
