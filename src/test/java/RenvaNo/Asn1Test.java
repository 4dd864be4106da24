package RenvaNo;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

// X.509, OCSP, CRL and CMS data made here with openssl, decoded (and re-encoded) through the asn1 classes.
public class Asn1Test {
	private static File dir;
	private static X509Certificate ca;
	private static final byte[] DATA = "signed content".getBytes();

	private static void openssl(String... args) throws Exception {
		String[] cmd = new String[args.length + 1];
		cmd[0] = "openssl";
		System.arraycopy(args, 0, cmd, 1, args.length);
		Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(out, 0, p.waitFor());
	}

	private static byte[] file(String name) throws Exception {
		return Files.readAllBytes(new File(dir, name).toPath());
	}

	@BeforeClass
	public static void makeData() throws Exception {
		dir = Files.createTempDirectory("asn1").toFile();
		Files.write(new File(dir, "data.txt").toPath(), DATA);
		Files.write(new File(dir, "index.txt").toPath(), "R\t301231235959Z\t260101000000Z,keyCompromise\t1234\tunknown\t/CN=leaf\n".getBytes());
		Files.write(new File(dir, "ca.cnf").toPath(), "[ca]\ndefault_ca=c\n[c]\ndatabase=index.txt\ndefault_md=sha256\ndefault_crl_days=7\n".getBytes());
		openssl("req", "-x509", "-newkey", "ec", "-pkeyopt", "ec_paramgen_curve:P-256", "-nodes", "-keyout", "ca.key", "-out", "ca.pem",
				"-subj", "/CN=Test CA/O=Renva", "-days", "30", "-addext", "keyUsage=critical,keyCertSign,cRLSign");
		openssl("req", "-new", "-newkey", "ec", "-pkeyopt", "ec_paramgen_curve:P-256", "-nodes", "-keyout", "leaf.key", "-out", "leaf.csr", "-subj", "/CN=leaf");
		openssl("x509", "-req", "-in", "leaf.csr", "-CA", "ca.pem", "-CAkey", "ca.key", "-set_serial", "0x1234", "-days", "10", "-out", "leaf.pem");
		openssl("ca", "-gencrl", "-config", "ca.cnf", "-keyfile", "ca.key", "-cert", "ca.pem", "-out", "crl.pem");
		openssl("crl2pkcs7", "-in", "crl.pem", "-certfile", "ca.pem", "-outform", "DER", "-out", "crl.p7");
		openssl("ocsp", "-issuer", "ca.pem", "-cert", "leaf.pem", "-reqout", "req.der", "-no_nonce");
		openssl("ocsp", "-index", "index.txt", "-rsigner", "ca.pem", "-rkey", "ca.key", "-CA", "ca.pem", "-reqin", "req.der", "-respout", "resp.der", "-ndays", "1");
		openssl("cms", "-sign", "-in", "data.txt", "-signer", "leaf.pem", "-inkey", "leaf.key", "-certfile", "ca.pem", "-outform", "DER", "-out", "signed.der", "-nodetach");
		ca = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(file("ca.pem")));
	}

	@AfterClass
	public static void removeData() {
		for (File f : dir.listFiles())
			f.delete();
		dir.delete();
	}

	private static String attr(WrapperBase name, String oid) {
		for (RecordList rdn : name.rdns)
			for (Record r : rdn.records)
				if (r.text.equals(oid))
					return new AsnDerParser(r.data).readUtf8String();
		return null;
	}

	private static String utc(java.util.Date date) {
		SimpleDateFormat f = new SimpleDateFormat("yyMMddHHmmss'Z'");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(date);
	}

	// ContentInfo { contentType, [0] EXPLICIT content } opened up to its SignedData
	private static RowSetReader signedData(byte[] der) {
		AsnDerParser p = new AsnDerParser(der);
		p.beginSequence();
		assertEquals("1.2.840.113549.1.7.2", p.readOid());
		p.expectTag(0xA0);
		RowSetReader sd = new RowSetReader();
		sd.read(p);
		return sd;
	}

	@Test
	public void certificateDecodesWithItsFieldsAndEncodesToTheSameBytes() throws Exception {
		byte[] tbs = ca.getTBSCertificate();
		TbsCertificate c = new TbsCertificate();
		c.decode(new AsnDerParser(tbs));
		assertEquals(2, c.version);
		assertEquals(ca.getSerialNumber(), new BigInteger(c.serialNumber));
		assertEquals("1.2.840.10045.4.3.2", c.signature.oid);
		assertNull(c.signature.parameters);
		assertEquals("Test CA", attr(c.issuer, "2.5.4.3"));
		assertEquals("Renva", attr(c.subject, "2.5.4.10"));
		assertEquals(utc(ca.getNotBefore()), c.validity.name);
		assertEquals(utc(ca.getNotAfter()), c.validity.value);
		assertEquals("1.2.840.10045.2.1", c.subjectPublicKeyInfo.cipherState.oid);
		MessageWriter key = new MessageWriter();
		c.subjectPublicKeyInfo.encode(key);
		assertArrayEquals(ca.getPublicKey().getEncoded(), key.toByteArray());
		Set<String> critical = new HashSet<String>();
		for (CertificateExtension e : c.extensions) {
			MessageWriter value = new MessageWriter();
			value.writeOctetString(e.value);
			assertArrayEquals(e.oid, ca.getExtensionValue(e.oid), value.toByteArray());
			if (e.critical)
				critical.add(e.oid);
		}
		assertEquals(4, c.extensions.size());
		assertEquals(ca.getCriticalExtensionOIDs(), critical);

		MessageWriter w = new MessageWriter();
		c.encode(w);
		assertArrayEquals(tbs, w.toByteArray());
		MessageWriter oid = new MessageWriter(); // a first arc 2 with a second of 40 and more (X.690 8.19.4)
		oid.writeOid("2.999.1");
		assertEquals("2.999.1", new AsnDerParser(oid.toByteArray()).readOid());
	}

	@Test
	public void ocspResponseDecodesItsRevokedSingleResponse() throws Exception {
		AsnDerParser p = new AsnDerParser(file("resp.der"));
		p.beginSequence();
		assertEquals(0, p.readInt32());
		p.expectTag(0xA0);
		p.beginSequence();
		assertEquals("1.3.6.1.5.5.7.48.1.1", p.readOid());
		AsnDerParser basic = new AsnDerParser(p.readOctetString());
		basic.beginSequence();
		ResponseData rd = new ResponseData();
		rd.decode(basic);
		assertEquals(0, rd.version);
		assertEquals("Test CA", attr(rd.responderName, "2.5.4.3"));
		assertTrue(rd.producedAt, rd.producedAt.matches("\\d{14}Z"));
		assertEquals(1, rd.responses.size());
		OcspSingleResponse r = rd.responses.get(0);
		assertEquals("1.3.14.3.2.26", r.responseData.hashAlgorithm.oid);
		assertArrayEquals(new byte[] { 0x12, 0x34 }, r.responseData.serialNumber);
		assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(ca.getSubjectX500Principal().getEncoded()), r.responseData.issuerNameHash);
		assertEquals(1, r.status);
		assertEquals("20260101000000Z", r.revokedInfo.revocationTime);
		assertEquals(1, r.revokedInfo.reason);
		assertTrue(r.thisUpdate.compareTo(r.statusDetail) < 0);
	}

	@Test
	public void crlInsideSignedDataDecodesItsEntriesAndSignedPart() throws Exception {
		RowSetReader sd = signedData(file("crl.p7"));
		assertEquals(0, sd.columns.size());
		assertEquals(0, sd.rows.size());
		assertEquals("Test CA", attr(sd.indexes.get(0).fallback.tbsCertificate.subject, "2.5.4.3"));
		SnapshotState crl = sd.constraints.get(0).listRecord;
		HeaderSection tbs = crl.headerBlock;
		assertEquals(1, tbs.version);
		assertEquals("Test CA", attr(tbs.issuer, "2.5.4.3"));
		assertNotNull(tbs.nextUpdate);
		assertEquals(1, tbs.revoked.size());
		assertArrayEquals(new byte[] { 0x12, 0x34 }, tbs.revoked.get(0).serialNumber);
		assertEquals("260101000000Z", tbs.revoked.get(0).date);
		assertEquals("2.5.29.21", tbs.revoked.get(0).extensions.get(0).oid);
		assertEquals("1.2.840.10045.4.3.2", crl.mapBlock.oid);
		X509CRL x = (X509CRL) CertificateFactory.getInstance("X.509").generateCRL(new ByteArrayInputStream(file("crl.pem")));
		assertArrayEquals(x.getTBSCertList(), crl.tailBytes);
		assertArrayEquals(x.getSignature(), crl.keyBytes);
		assertArrayEquals(x.getEncoded(), crl.valueBytes);
	}

	@Test
	public void cmsSignedDataDecodesContentCertificatesAndSigner() throws Exception {
		RowSetReader sd = signedData(file("signed.der"));
		assertEquals(1, sd.version);
		assertEquals("2.16.840.1.101.3.4.2.1", sd.columns.get(0).oid);
		assertEquals("1.2.840.113549.1.7.1", sd.header.algorithmOid);
		assertArrayEquals(DATA, sd.header.parameters);
		Set<String> subjects = new HashSet<String>();
		for (TlvRecord cert : sd.indexes)
			subjects.add(attr(cert.fallback.tbsCertificate.subject, "2.5.4.3"));
		assertEquals(new HashSet<String>(Arrays.asList("leaf", "Test CA")), subjects);
		assertNull(sd.constraints);
		EntryRecord signer = sd.rows.get(0);
		assertEquals("Test CA", attr(signer.issuer, "2.5.4.3"));
		assertArrayEquals(new byte[] { 0x12, 0x34 }, signer.serialNumber);
		assertEquals("2.16.840.1.101.3.4.2.1", signer.digestAlgorithm.oid);
		MessageWriter digest = new MessageWriter();
		digest.writeOctetString(MessageDigest.getInstance("SHA-256").digest(DATA));
		assertArrayEquals(digest.toByteArray(), signer.signedAttributes.find("1.2.840.113549.1.9.4").values.get(0));
		assertTrue(signer.signedAttributes.contains("1.2.840.113549.1.9.3"));
	}

	@Test
	public void pbkdf2ParamsRoundTrip() throws Exception {
		// defaults (no key length, hmacWithSHA1) inside PBES2-params, followed by the encryption scheme
		Pbkdf2Params defaults = new Pbkdf2Params();
		defaults.salt = new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 };
		defaults.iterations = 2048;
		DataCodec scheme = new DataCodec();
		scheme.oid = "2.16.840.1.101.3.4.1.42";
		MessageWriter w = new MessageWriter();
		w.beginSequence();
		defaults.encode(w);
		scheme.encode(w);
		w.endSequence();
		AsnDerParser p = new AsnDerParser(w.toByteArray());
		p.beginSequence();
		Pbkdf2Params read = new Pbkdf2Params();
		read.decode(p);
		DataCodec readScheme = new DataCodec();
		readScheme.decode(p);
		p.endSequence();
		assertArrayEquals(defaults.salt, read.salt);
		assertEquals(2048, read.iterations);
		assertEquals(-1, read.keyLength);
		assertEquals("1.2.840.113549.2.7", read.prfAlgorithm.oid);
		assertEquals(scheme.oid, readScheme.oid);

		// explicit key length and prf (hmacWithSHA256 with NULL parameters)
		Pbkdf2Params full = new Pbkdf2Params();
		full.salt = new byte[16];
		full.iterations = 100000;
		full.keyLength = 32;
		full.prfAlgorithm.oid = "1.2.840.113549.2.9";
		full.prfAlgorithm.parameters = new byte[] { 5, 0 };
		w = new MessageWriter();
		full.encode(w);
		read = new Pbkdf2Params();
		read.decode(new AsnDerParser(w.toByteArray()));
		assertEquals(100000, read.iterations);
		assertEquals(32, read.keyLength);
		MessageWriter again = new MessageWriter();
		read.encode(again);
		assertArrayEquals(w.toByteArray(), again.toByteArray());
	}

	@Test
	public void truncatedOrWronglyTaggedInputRaisesCryptoException() throws Exception {
		byte[] tbs = ca.getTBSCertificate();
		try {
			new TbsCertificate().decode(new AsnDerParser(Arrays.copyOf(tbs, tbs.length - 10)));
			fail();
		} catch (CryptoException e) {
			assertEquals(447, e.getCode());
		}
		byte[] wrong = tbs.clone();
		wrong[0] = 0x31;
		try {
			new TbsCertificate().decode(new AsnDerParser(wrong));
			fail();
		} catch (CryptoException e) {
			assertEquals(446, e.getCode());
		}
	}

	@Test
	public void compositeCodecDecodesDataArrivingByteByByte() throws Exception {
		CompositeCodec c = new CompositeCodec();
		c.headerCodec.value = new byte[] { 1 };
		c.bodyCodec.value = new byte[] { 2, 3 };
		c.trailerCodec.value = new byte[] { 4 };
		ByteWriter w = new ByteWriter();
		c.encode(w);
		byte[] der = w.toBytes();
		CompositeCodec d = new CompositeCodec();
		int pos = 0;
		for (int n = 1; n <= der.length; n++) {
			assertFalse(d.complete);
			pos = d.parse(Arrays.copyOf(der, n), pos);
		}
		assertTrue(d.complete);
		assertEquals(der.length, pos);
		assertArrayEquals(new byte[] { 2, 3 }, d.bodyCodec.value);
		ByteWriter again = new ByteWriter();
		d.encode(again);
		assertArrayEquals(der, again.toBytes());
	}
}
