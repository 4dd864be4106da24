package RenvaNo;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.EdECPrivateKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;

import org.junit.Test;

// Published test vectors and round trips through the crypto classes, by algorithm family.
public class CryptoTest {
	private static final HexFormat HEX = HexFormat.of();
	private static final byte[] ABC = "abc".getBytes();
	// NIST SP 800-38A key, IV and plain text blocks
	private static final byte[] KEY = hex("2b7e151628aed2a6abf7158809cf4f3c");
	private static final byte[] IV = hex("000102030405060708090a0b0c0d0e0f");
	private static final byte[] P1P2 = hex("6bc1bee22e409f96e93d7e117393172aae2d8a571e03ac9c9eb76fac45af8e51");

	private static byte[] hex(String s) {
		return HEX.parseHex(s);
	}

	private static byte[] head(byte[] data, int n) {
		return Arrays.copyOf(data, n);
	}

	private static CryptoProcessor processor(byte[]... derKeys) {
		// the key text: hex of the DER keys one after the other
		ByteList keys = new ByteList();
		for (byte[] k : derKeys)
			keys.append(k);
		CryptoProcessor p = new CryptoProcessor(null, null);
		p.setPrivateKey(HEX.formatHex(keys.getBytes()));
		return p;
	}

	@Test
	public void digests() throws Exception {
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", HEX.formatHex(new Sha256Digest().processAll(ABC)));
		assertEquals("ddaf35a193617abacc417349ae20413112e6fa4e89a97ea20a9eeee64b55d39a2192992a274fc1a836ba3c23a3feebbd454d4423643ce80e2a9ac94fa54ca49f",
			HEX.formatHex(new Sha512Digest().processAll(ABC)));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", HEX.formatHex(new Md5Digest().processAll(ABC)));
		assertEquals("8eb208f7e05d987a9b044a8e98c6b087f15a0bfc", HEX.formatHex(new RipeMd160Digest().processAll(ABC)));
	}

	@Test
	public void hmacSha256() throws Exception {
		KeyedHash mac = new JavaCryptoProvider().createKeyedHashAlgorithm("HMACSHA256");
		mac.setKey("Jefe".getBytes());
		assertEquals("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843",
			HEX.formatHex(mac.processAll("what do ya want for nothing?".getBytes())));
	}

	@Test
	public void blockCiphers() throws Exception {
		SymmetricAlgorithm aes = new JavaCryptoProvider().createSymmetricAlgorithm("AES");
		aes.setKey(KEY);
		aes.setIv(IV);
		byte[] cbc = aes.encrypt(P1P2);
		assertEquals("7649abac8119b246cee98e9b12e9197d5086cb9b507219ee95db113a917678b2", HEX.formatHex(head(cbc, 32)));
		assertArrayEquals(P1P2, aes.decrypt(cbc));
		// CFB-128: the transform gives the last cipher block (SP 800-38A F.3.13)
		assertEquals("c8a64537a0b3a93fcde3cdad9f1ce58b", HEX.formatHex(new CfbOutputStream(new CipherSpec("aes"), KEY, IV, 64, 128).processAll(P1P2)));
		// the two-argument form starts from a zero IV of the cipher's block size: DES, 8 bytes
		javax.crypto.Cipher jdkDes = javax.crypto.Cipher.getInstance("DES/CFB/NoPadding");
		jdkDes.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(hex("133457799bbcdff1"), "DES"), new javax.crypto.spec.IvParameterSpec(new byte[8]));
		assertArrayEquals(Arrays.copyOfRange(jdkDes.doFinal(P1P2), 24, 32), new CfbOutputStream(new CipherSpec("des"), hex("133457799bbcdff1")).processAll(P1P2));

		SymmetricAlgorithm des = new JavaCryptoProvider().createSymmetricAlgorithm("des");
		des.setMode(0);
		des.setKey(hex("133457799bbcdff1"));
		assertEquals("85e813540f0ab405", HEX.formatHex(head(des.encrypt(hex("0123456789abcdef")), 8)));
		SymmetricAlgorithm tdes = new JavaCryptoProvider().createSymmetricAlgorithm("3des");
		tdes.setMode(0);
		tdes.setKey(hex("0123456789abcdef23456789abcdef01456789abcdef0123"));
		assertEquals("a826fd8ce53b855fcce21c8112256fe668d5c05dd9b6b900", HEX.formatHex(head(tdes.encrypt("The qufck brown fox jump".getBytes()), 24)));

		// IDEA in CFB: the first cipher block of a zero block is E(IV) = the published 11fbed2b01986de5
		IdeaCipherStream idea = new IdeaCipherStream(hex("00010002000300040005000600070008"), hex("0000000100020003"), 0, 0, 0);
		byte[] c = idea.encrypt(new byte[8]);
		assertEquals("11fbed2b01986de5", HEX.formatHex(head(c, 8)));
		assertArrayEquals(new byte[8], idea.decrypt(c));

		Rc4Cipher rc4 = new Rc4Cipher();
		rc4.setKey("Key".getBytes());
		byte[] ks = new byte[9];
		rc4.process(ks);
		byte[] plain = "Plaintext".getBytes();
		for (int i = 0; i < 9; i++)
			ks[i] ^= plain[i];
		assertEquals("bbf316e8d940af0ad3", HEX.formatHex(ks));
	}

	@Test
	public void aesGcm() throws Exception {
		SymmetricAlgorithm gcm = new JavaCryptoProvider().createSymmetricAlgorithm("aes-gcm");
		gcm.setKey(new byte[16]);
		gcm.setIv(new byte[12]);
		byte[] c = gcm.encrypt(new byte[16]);
		assertEquals("0388dace60b6a392f328c2b971b2fe78ab6e47d42cec13bdf53a67b21257bddf", HEX.formatHex(c));
		assertArrayEquals(new byte[16], gcm.decrypt(c));
	}

	@Test
	public void elGamal() throws Exception {
		BigInteger p = BigInteger.probablePrime(512, new java.util.Random(7)), g = BigInteger.TWO, x = new BigInteger(500, new java.util.Random(8));
		ElGamalParameters key = new ElGamalParameters();
		key.prime = p.toByteArray();
		key.generator = g.toByteArray();
		key.publicKey = g.modPow(x, p).toByteArray();
		key.privateKey = x.toByteArray();
		ElGamalEngine engine = new ElGamalEngine();
		engine.init(key);
		assertArrayEquals(ABC, engine.decrypt(engine.encrypt(ABC)));
	}

	@Test
	public void keyEncodingsParseWithTheJdk() throws Exception {
		KeyPair ec = KeyPairGenerator.getInstance("EC").generateKeyPair();
		ECPublicKey pub = (ECPublicKey) ec.getPublic();
		byte[] spki = new EcPublicKeyImpl(pub.getW().getAffineX(), pub.getW().getAffineY(), pub.getParams(), "1.2.840.10045.3.1.7").getEncoded();
		assertEquals(pub.getW(), ((ECPublicKey) KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(spki))).getW());

		byte[] sk = hex("9d61b19deffd5a60ba844af492ec2cc44449c5697b326919703bac031cae7f60");
		byte[] pk = hex("d75a980182b10ab7d54bfed3c964073a0ee172f3daa62325af021a68f707511a");
		for (byte[] withPublic : new byte[][] { null, pk }) {
			byte[] pkcs8 = new EdDsaPrivateKey(sk, withPublic, "Ed25519", new EdDsaAlgorithmSpec(3)).getEncoded();
			assertArrayEquals(sk, ((EdECPrivateKey) KeyFactory.getInstance("Ed25519").generatePrivate(new PKCS8EncodedKeySpec(pkcs8))).getBytes().get());
		}
	}

	@Test
	public void processorEcdsaSignAndVerify() throws Exception {
		KeyPair kp = KeyPairGenerator.getInstance("EC").generateKeyPair();
		CryptoProcessor p = processor(kp.getPrivate().getEncoded(), kp.getPublic().getEncoded());
		p.setInputBytes("message".getBytes());
		p.sign();
		Signature jdk = Signature.getInstance("SHA256withECDSA");
		jdk.initVerify(kp.getPublic());
		jdk.update("message".getBytes());
		assertTrue(jdk.verify(p.getSignature()));
		assertTrue(p.verify());
		p.setInputBytes("messagf".getBytes());
		assertFalse(p.verify());

		// settings through config: an IEEE P1363 (r||s) signature; the label of the TLS 1.2 PRF over the ECDH secret
		p.setInputBytes("message".getBytes());
		p.config("ECDSASignatureFormat=1");
		p.sign();
		jdk = Signature.getInstance("SHA256withECDSAinP1363Format");
		jdk.initVerify(kp.getPublic());
		jdk.update("message".getBytes());
		assertTrue(jdk.verify(p.getSignature()));
		KeyPair peer = KeyPairGenerator.getInstance("EC").generateKeyPair();
		KeyRing ring = new KeyRing();
		ring.loadKey(CryptoProcessor.keyInfoOf(new Certificate(0, peer.getPublic().getEncoded())), false);
		p.setSignerKeyRing(ring);
		p.setAlgorithmId(12);
		p.config("TLSLabel=master secret");
		p.config("TLSSeed=0102");
		p.process();
		javax.crypto.KeyAgreement agreement = javax.crypto.KeyAgreement.getInstance("ECDH");
		agreement.init(kp.getPrivate());
		agreement.doPhase(peer.getPublic(), true);
		javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
		mac.init(new javax.crypto.spec.SecretKeySpec(agreement.generateSecret(), "HmacSHA256"));
		byte[] seed = ByteCodec.concat("master secret".getBytes(), hex("0102")), a1 = mac.doFinal(seed);
		mac.update(a1);
		assertArrayEquals(head(mac.doFinal(seed), 32), head(p.getOutput(), 32));
	}

	@Test
	public void processorEd25519SignsRfc8032Vectors() throws Exception {
		// TEST 1 (pure Ed25519, empty message)
		byte[] pk = hex("d75a980182b10ab7d54bfed3c964073a0ee172f3daa62325af021a68f707511a");
		CryptoProcessor p = processor(new EdDsaPrivateKey(hex("9d61b19deffd5a60ba844af492ec2cc44449c5697b326919703bac031cae7f60"), null, "Ed25519", new EdDsaAlgorithmSpec(3)).getEncoded(),
			ByteCodec.concat(hex("302a300506032b6570032100"), pk));
		p.sign();
		assertEquals("e5564300c360ac729086e2cc806e828a84877f1eb8e5d974d873e065224901555fb8821590a33bacc61e39701cf9b46bd25bf5f0595bbe24655141438e7a100b",
			HEX.formatHex(p.getSignature()));
		assertTrue(p.verify());

		// TEST abc (Ed25519ph): deterministic signing hashes the input with SHA-512 first
		pk = hex("ec172b93ad5e563bf4932c70e1245034c35467ef2efd4d64ebf819683467e2bf");
		p = processor(new EdDsaPrivateKey(hex("833fe62409237b9d62ec77587520911e9a759cec1d19755b7da901b96dca3d42"), pk, "Ed25519", new EdDsaAlgorithmSpec(3)).getEncoded(),
			ByteCodec.concat(hex("302a300506032b6570032100"), pk));
		p.setDeterministic(true);
		p.setInputBytes(ABC);
		p.sign();
		assertEquals("98a70222f0b8121aa9d30f813d683f809e462b469c7ff87639499bb94e6dae4131f85042463c2a355a2003d062adf5aaa10b8c61e636062aaad11c2a26083406",
			HEX.formatHex(p.getSignature()));
		assertTrue(p.verify());
	}

	@Test
	public void processorEcdhConcatKdfRfc7518() throws Exception {
		// RFC 7518 appendix C: Alice's ephemeral private key, Bob's public key, A128GCM / Alice / Bob / 128 bits
		Base64.Decoder b64 = Base64.getUrlDecoder();
		AlgorithmParameters curve = AlgorithmParameters.getInstance("EC");
		curve.init(new ECGenParameterSpec("secp256r1"));
		ECParameterSpec spec = curve.getParameterSpec(ECParameterSpec.class);
		byte[] alice = KeyFactory.getInstance("EC").generatePrivate(new ECPrivateKeySpec(new BigInteger(1, b64.decode("0_NxaRPUMQoAJt50Gz8YiTr8gRTwyEaCumd-MToTmIo")), spec)).getEncoded();
		byte[] bob = new EcPublicKeyImpl(new BigInteger(1, b64.decode("weNJy2HscCSM6AEDTDg04biOvhFhyyWvOHQfeF_PxMQ")),
			new BigInteger(1, b64.decode("e8lnCO-AlStT-NJVX-crhB7QRYhiix03illJOVAOyck")), spec, "1.2.840.10045.3.1.7").getEncoded();
		CryptoProcessor p = processor(alice);
		KeyRing recipient = new KeyRing();
		recipient.loadKey(CryptoProcessor.keyInfoOf(new Certificate(0, bob)), false);
		p.setSignerKeyRing(recipient);
		p.setAlgorithmId(13);
		p.setConcatAlgorithmId(hex("000000074131323847434d"));
		p.setConcatPartyU(hex("00000005416c696365"));
		p.setConcatPartyV(hex("00000003426f62"));
		p.setConcatSuppPub(hex("00000080"));
		p.process();
		assertArrayEquals(b64.decode("VqqN6vgjbSBcIijNcacQGg"), head(p.getOutput(), 16));
	}

	@Test
	public void decryptingStreamDecryptsIvAndCipherText() throws Exception {
		// algorithm, the matching cipher, its key and IV
		Object[][] cases = { { "AES128", new AesCipher(null, null), KEY, IV }, { "AES128-GCM", new AesGcmCipher("aes-gcm"), KEY, head(IV, 12) },
			{ "3DES", new TripleDesCipher(null, null), new byte[24], head(IV, 8) } };
		for (Object[] c : cases) {
			String algorithm = (String) c[0];
			SymmetricAlgorithm cipher = (SymmetricAlgorithm) c[1];
			cipher.setKey((byte[]) c[2]);
			cipher.setIv((byte[]) c[3]);
			byte[] data = ByteCodec.concat((byte[]) c[3], cipher.encrypt(P1P2));
			ByteList key = new ByteList();
			key.append((byte[]) c[2]);
			DecryptingStream ds = new DecryptingStream();
			ds.init(null, key, algorithm);
			String text = Base64.getEncoder().encodeToString(data);
			for (int i = 0; i < text.length(); i += 10) // chunks that split base64 groups and the IV
				ds.update(text.substring(i, Math.min(i + 10, text.length())));
			ds.finish();
			assertArrayEquals(algorithm, P1P2, ds.getResult());

			ds.init(null, key, algorithm);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ds.decrypt(new ByteArrayInputStream(data), out);
			assertArrayEquals(algorithm, P1P2, out.toByteArray());
			ds.init(null, key, algorithm); // a stream that gives the IV in two reads
			out.reset();
			ds.decrypt(new java.io.SequenceInputStream(new ByteArrayInputStream(data, 0, 5), new ByteArrayInputStream(data, 5, data.length)), out);
			assertArrayEquals(algorithm, P1P2, out.toByteArray());
		}
	}

	@Test
	public void errorsAreTheCodesOwn() throws Exception {
		// a wrong key fails the padding (CBC) or the tag (GCM); a tampered tag fails
		SymmetricAlgorithm aes = new BlockCipher("aes");
		aes.setKey(KEY);
		aes.setIv(IV);
		byte[] c = aes.encrypt(P1P2);
		aes.setKey(new byte[16]);
		assertThrows(CryptoException.class, () -> aes.decrypt(c));
		SymmetricAlgorithm gcm = new AesGcmCipher("aes-gcm");
		gcm.setKey(KEY);
		gcm.setIv(new byte[12]);
		byte[] sealed = gcm.encrypt(P1P2);
		sealed[sealed.length - 1] ^= 1;
		assertThrows(CryptoException.class, () -> gcm.decrypt(sealed));
		sealed[sealed.length - 1] ^= 1;
		gcm.setKey(new byte[16]);
		assertThrows(CryptoException.class, () -> gcm.decrypt(sealed));
		ByteList shortKey = new ByteList();
		shortKey.append(KEY);
		assertThrows(CryptoException.class, () -> new DecryptingStream().init(null, shortKey, "AES256"));

		// unknown algorithm names
		JavaCryptoProvider provider = new JavaCryptoProvider();
		assertThrows(AlgorithmException.class, () -> provider.createHashAlgorithm("sha3000"));
		assertThrows(AlgorithmException.class, () -> provider.createSymmetricAlgorithm("blowfish"));
		assertThrows(AlgorithmException.class, () -> provider.createKeyedHashAlgorithm("hmacfoo"));
		assertThrows(AlgorithmException.class, () -> new CryptoEngine().setAlgorithm("md9"));

		// no key to sign with
		CryptoException x = assertThrows(CryptoException.class, () -> new CryptoProcessor(null, null).sign());
		assertEquals(102, x.getCode());
	}

	// one side of an in-memory TLS connection: records to send collect in out
	private static class WireEnd implements TlsEngineListener {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		boolean ready;

		public void deliverData(byte[] data, int offset, int length) {}
		public void reportAlert(int code, String message) {}
		public void onReady() { ready = true; }
		public void sendData(byte[] data, int offset, int length) { out.write(data, offset, length); }
		public void sendMessage(String message) {}
		public void onClose() {}
		public void verifyCertificate(byte[] certificate, String subject, String issuer, String thumbprint, boolean[] status) {}
		public void checkCertificate(byte[] certificate, String subject, String issuer, String thumbprint, boolean[] status) {}
	}

	// a client TlsEngine for "localhost" against a TlsEngine server with the store's certificate for serverName
	private static boolean tlsHandshake(java.io.File store, String serverName) {
		WireEnd c = new WireEnd(), s = new WireEnd();
		TlsEngine client = new TlsEngine(c, null), server = new TlsEngine(s, null);
		server.setClientMode(false);
		server.setCertificate(2, store.getPath(), "secret", serverName);
		client.setRemoteHost("localhost", 443);
		server.beginHandshake();
		client.beginHandshake();
		try {
			while (c.out.size() + s.out.size() > 0) {
				byte[] b = c.out.toByteArray();
				c.out.reset();
				server.receive(b, 0, b.length);
				b = s.out.toByteArray();
				s.out.reset();
				client.receive(b, 0, b.length);
			}
		} catch (TlsException ex) {
			return false;
		}
		return c.ready;
	}

	@Test
	public void tlsClientRefusesACertificateForAnotherHost() throws Exception {
		// both certificates trusted (the trust store is the server's key store), only one is for localhost
		java.io.File store = java.io.File.createTempFile("tls", ".p12");
		store.delete();
		for (String name : new String[] { "localhost", "other.example" }) {
			Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", name, "-keyalg", "EC",
					"-groupname", "secp256r1", "-dname", "CN=" + name, "-ext", "SAN=dns:" + name, "-validity", "2", "-storetype", "PKCS12",
					"-keystore", store.getPath(), "-storepass", "secret").redirectErrorStream(true).start();
			p.getInputStream().readAllBytes();
			assertEquals(0, p.waitFor());
		}
		String[] keys = { "javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword" }, saved = { System.getProperty(keys[0]), System.getProperty(keys[1]) };
		System.setProperty(keys[0], store.getPath());
		System.setProperty(keys[1], "secret");
		try {
			assertTrue(tlsHandshake(store, "localhost"));
			assertFalse(tlsHandshake(store, "other.example"));
		} finally {
			for (int i = 0; i < 2; i++) {
				if (saved[i] == null)
					System.clearProperty(keys[i]);
				else
					System.setProperty(keys[i], saved[i]);
			}
			store.delete();
		}
	}
}
