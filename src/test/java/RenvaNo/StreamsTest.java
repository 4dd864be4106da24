package RenvaNo;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;
import javax.net.ssl.*;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.Test;
import org.w3c.dom.Document;

public class StreamsTest {
	private static final byte[] TEXT = "Streams test: the quick brown fox jumps over the lazy dog. 0123456789\n".repeat(200).getBytes(StandardCharsets.UTF_8);

	private static byte[] readAll(InputStream in) throws IOException {
		try (InputStream i = in) {
			return i.readAllBytes();
		}
	}

	// ---- compression ----

	@Test(timeout = 20000)
	public void gzipAndDeflateOutputReadBackByJavaUtilZip() throws Exception {
		ByteArrayOutputStream gz = new ByteArrayOutputStream();
		GzipOutputStream out = new GzipOutputStream(gz);
		out.setFileName("fox.txt");
		out.write(TEXT, 0, 1000);
		out.write(TEXT, 1000, TEXT.length - 1000);
		out.close();
		assertArrayEquals(TEXT, readAll(new GZIPInputStream(new ByteArrayInputStream(gz.toByteArray()))));
		assertEquals("fox.txt", new String(gz.toByteArray(), 10, 7, StandardCharsets.ISO_8859_1));

		byte[] head = "HEAD:".getBytes(StandardCharsets.UTF_8);
		byte[] expected = ByteCodec.concat(head, TEXT);
		assertArrayEquals(expected, readAll(new GZIPInputStream(new CompressingInputStream("gzip", head, new ByteArrayInputStream(TEXT)))));
		assertArrayEquals(expected, readAll(new InflaterInputStream(new CompressingInputStream("deflate", head, new ByteArrayInputStream(TEXT)))));
		byte[] whole = new CompressingInputStream("gzip", head, new ByteArrayInputStream(TEXT)).readAllBytes(); // ends at -1
		assertArrayEquals(expected, new GZIPInputStream(new ByteArrayInputStream(whole)).readAllBytes());
	}

	private static List<Integer> huffmanRoundTrip(HuffmanEncoder enc, int[] symbols) {
		BitSink bits = new BitSink();
		enc.setOutput(bits);
		for (int s : symbols)
			enc.writeSymbol(s);
		byte[] data = bits.toByteArray();
		List<Integer> decoded = new ArrayList<>();
		int code = 0, len = 0;
		for (int bit = 0; decoded.size() < symbols.length; bit++) {
			code |= ((data[bit / 8] >> (bit % 8)) & 1) << len++;
			for (int s = 0; s < enc.codeLengths.length; s++) {
				if (enc.codeLengths[s] == len && (enc.codeValues[s] & ((1 << len) - 1)) == code) {
					decoded.add(s);
					code = len = 0;
					break;
				}
			}
		}
		return decoded;
	}

	@Test
	public void huffmanCodesDecodeBackAndRespectTheLengthLimit() throws Exception {
		HuffmanEncoder enc = new HuffmanEncoder(8, 15);
		short[] counts = { 40, 20, 10, 5, 3, 1, 0, 1 };
		System.arraycopy(counts, 0, enc.symbolCounts, 0, counts.length);
		enc.encode();
		assertTrue(enc.codeLengths[0] < enc.codeLengths[5]);
		assertEquals(0, enc.codeLengths[6]);
		int[] msg = { 0, 1, 0, 7, 2, 5, 3, 0, 4, 1 };
		assertEquals(Arrays.asList(0, 1, 0, 7, 2, 5, 3, 0, 4, 1), huffmanRoundTrip(enc, msg));

		HuffmanEncoder limited = new HuffmanEncoder(8, 3); // the unlimited tree would be 6 deep
		short[] skewed = { 1000, 500, 250, 120, 60, 30, 15, 8 };
		System.arraycopy(skewed, 0, limited.symbolCounts, 0, 8);
		limited.encode();
		for (byte l : limited.codeLengths)
			assertTrue(l >= 1 && l <= 3);
		assertEquals(Arrays.asList(7, 0, 6, 3), huffmanRoundTrip(limited, new int[] { 7, 0, 6, 3 }));

		HuffmanEncoder single = new HuffmanEncoder(4, 15);
		single.symbolCounts[2] = 9;
		single.encode();
		assertArrayEquals(new byte[] { 0, 0, 1, 0 }, single.codeLengths);
	}

	@Test
	public void chunkedOutputSplitsAcrossSegmentsAndBlocksComeBackWhole() throws Exception {
		OffsetIndex index = new OffsetIndex();
		ElementList elements = new ElementList();
		long[] lengths = { 3, 0, 5, 4 };
		for (int i = 0; i < lengths.length; i++) {
			elements.items.add(new ListElement(lengths[i], 10 + i));
			index.cursor.items.add(i);
		}
		Map<Integer, ByteArrayOutputStream> opened = new TreeMap<>();
		Map<Integer, String> finished = new TreeMap<>();
		List<Long> types = new ArrayList<>();
		SegmentStore store = new SegmentStore() {
			public OutputStream open(int i, long type) {
				types.add(type);
				opened.put(i, new ByteArrayOutputStream());
				return opened.get(i);
			}

			public void write(int i, byte[] d, int off, int len) {
			}

			public void finish(int i, byte[] d) {
				finished.put(i, new String(d, StandardCharsets.ISO_8859_1));
			}
		};
		ChunkedOutputStream out = new ChunkedOutputStream(index, elements, store);
		out.write("abcdefghijkl".getBytes(StandardCharsets.ISO_8859_1), 0, 12);
		assertEquals(12, out.getTotalWritten());
		assertEquals("{0=abc, 1=, 2=defgh, 3=ijkl}", finished.toString());
		assertEquals(Arrays.asList(10L, 11L, 12L, 13L), types);
		assertEquals("defgh", opened.get(2).toString());

		List<String> blocks = new ArrayList<>();
		FixedBlockBuffer fb = new FixedBlockBuffer() {
			public void onBlock(byte[] b, int off, int size) {
				blocks.add(new String(b, off, size, StandardCharsets.ISO_8859_1));
			}
		};
		fb.setBlockSize(4);
		assertEquals(10, fb.process("0123456789".getBytes(StandardCharsets.ISO_8859_1), 0, 10));
		assertEquals(2, fb.process("..ab..".getBytes(StandardCharsets.ISO_8859_1), 2, 2));
		assertEquals(Arrays.asList("0123", "4567", "89ab"), blocks);
	}

	// ---- DNS over HTTPS: an in-process stand-in on 127.0.0.1 answering A queries from its own table ----

	private static final Map<String, String> RECORDS = Map.of("example.test", "192.0.2.7", "other.test", "198.51.100.4");

	private static byte[] query(int id, String name) {
		ByteArrayOutputStream q = new ByteArrayOutputStream();
		q.writeBytes(new byte[] { (byte) (id >> 8), (byte) id, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0 });
		for (String label : name.split("\\.")) {
			q.write(label.length());
			q.writeBytes(label.getBytes(StandardCharsets.US_ASCII));
		}
		q.writeBytes(new byte[] { 0, 0, 1, 0, 1 });
		return q.toByteArray();
	}

	private static byte[] answer(byte[] q) {
		if (q.length < 17)
			return null;
		StringBuilder name = new StringBuilder();
		int p = 12;
		while (q[p] != 0) {
			name.append(name.length() > 0 ? "." : "").append(new String(q, p + 1, q[p], StandardCharsets.US_ASCII));
			p += q[p] + 1;
		}
		String ip = RECORDS.get(name.toString());
		ByteArrayOutputStream a = new ByteArrayOutputStream();
		a.writeBytes(new byte[] { q[0], q[1], (byte) 0x81, (byte) (ip == null ? 0x83 : 0x80), 0, 1, 0, (byte) (ip == null ? 0 : 1), 0, 0, 0, 0 });
		a.write(q, 12, p + 5 - 12);
		if (ip != null) {
			a.writeBytes(new byte[] { (byte) 0xC0, 12, 0, 1, 0, 1, 0, 0, 1, 44, 0, 4 });
			for (String o : ip.split("\\."))
				a.write(Integer.parseInt(o));
		}
		return a.toByteArray();
	}

	private static HttpServer dohServer() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/dns-query", ex -> {
			String qs = ex.getRequestURI().getRawQuery();
			Map<String, String> params = new HashMap<>();
			if (qs != null)
				for (String kv : qs.split("&"))
					params.put(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
			byte[] body;
			String type = "application/dns-message";
			if (params.containsKey("name")) {
				String ip = RECORDS.get(params.get("name"));
				body = ("{\"Status\":" + (ip == null ? 3 : 0) + ",\"Answer\":[" + (ip == null ? "" : "{\"name\":\"" + params.get("name") + ".\",\"type\":1,\"TTL\":300,\"data\":\"" + ip + "\"}") + "]}").getBytes(StandardCharsets.UTF_8);
				type = "application/dns-json";
			} else {
				byte[] q = params.containsKey("dns") ? Base64.getUrlDecoder().decode(params.get("dns")) : ex.getRequestBody().readAllBytes();
				body = answer(q);
			}
			if (body == null) {
				ex.sendResponseHeaders(400, -1);
			} else {
				ex.getResponseHeaders().set("Content-Type", type);
				ex.sendResponseHeaders(200, body.length);
				ex.getResponseBody().write(body);
			}
			ex.close();
		});
		server.start();
		return server;
	}

	private static DohSettings sendQuery(String url, int method, byte[] query, String name) {
		DohSettings settings = new DohSettings(url, method);
		settings.setName(name);
		DohConnection doh = new DohConnection(null, null, settings);
		doh.setActive(true);
		doh.sendQuery(query);
		return settings;
	}

	@Test
	public void dohQueriesAreAnsweredByTheServerWithItsRecords() throws Exception {
		HttpServer server = dohServer();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/dns-query";
			byte[] post = sendQuery(url, 0, query(0x1234, "example.test"), "").getResponse();
			assertEquals(0x1234, ByteCodec.toInt(post, 0, 2));
			assertEquals(1, ByteCodec.toInt(post, 6, 2));
			assertArrayEquals(new byte[] { (byte) 192, 0, 2, 7 }, ByteCodec.subArray(post, post.length - 4, 4));

			byte[] get = sendQuery(url, 1, query(7, "other.test"), "").getResponse();
			assertArrayEquals(new byte[] { (byte) 198, 51, 100, 4 }, ByteCodec.subArray(get, get.length - 4, 4));
			byte[] missing = sendQuery(url, 1, query(8, "nowhere.test"), "").getResponse();
			assertEquals(3, missing[3] & 0x0F); // NXDOMAIN
			assertEquals(0, ByteCodec.toInt(missing, 6, 2));

			String json = new String(sendQuery(url, 2, new byte[] { 0 }, "example.test").getResponse(), StandardCharsets.UTF_8);
			assertTrue(json, json.contains("\"data\":\"192.0.2.7\""));

			try {
				sendQuery(url, 0, new byte[] { 1, 2, 3 }, "");
				fail();
			} catch (CryptoException ex) {
				assertEquals(400, ex.getCode());
			}
			DohConnection active = new DohConnection(null, null, new DohSettings(url, 0));
			active.setActive(true);
			try {
				active.setActive(true);
				fail();
			} catch (CryptoException ex) {
				assertEquals(104, ex.getCode());
			}
		} finally {
			server.stop(0);
		}
		DnsMessage m = new DnsMessage();
		m.id = 9;
		m.questionBytes = new byte[] { 5, 6 };
		assertArrayEquals(new byte[] { 0, 0, 0, 9, 0, 0, 0, 2, 5, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, m.toBytes());
	}

	// ---- HTTP/3 and QUIC frames ----

	@Test
	public void http3AndQuicFramesFollowTheRfcLayouts() {
		// PUSH_PROMISE (RFC 9114 7.2.5): type 0x05, length, push id (2-byte varint 300), field section
		byte[] wire = { 0x05, 0x05, 0x41, 0x2C, 'a', 'b', 'c' };
		PushPromiseFrame pp = new PushPromiseFrame();
		pp.decode(wire);
		assertEquals("abc", new String(pp.getEncodedFieldSection(), StandardCharsets.US_ASCII));
		assertTrue(pp.toString().contains("PushId(300)"));
		assertArrayEquals(wire, pp.encode());
		try {
			new PushPromiseFrame().decode(new byte[] { 0x05, 0x09, 0x01 });
			fail();
		} catch (CryptoException ex) {
			assertEquals(1202, ex.getCode());
		}

		// STOP_SENDING (RFC 9000 19.5): type 0x05, stream id, application error code (varints)
		FrameBuffer out = new FrameBuffer();
		new StopSendingFrame(4, 0x1234).write(out);
		assertArrayEquals(new byte[] { 0x05, 0x04, 0x52, 0x34 }, out.toByteArray());
		FrameBuffer in = new FrameBuffer(new byte[] { 0x05, (byte) 0x80, 0x01, 0x00, 0x00, 0x07 });
		assertEquals(5, in.readVarLong());
		StopSendingFrame ss = new StopSendingFrame();
		ss.read(in);
		assertEquals("STOP_SENDING: (StreamId: 65536, AppErrorCode: 7)", ss.toString());
	}

	// ---- TLS: the JDK's client against SecureChannelHandler over a socket on 127.0.0.1 ----

	@Test
	public void jdkTlsClientCompletesAHandshakeWithSecureChannelHandler() throws Exception {
		File ks = File.createTempFile("tls", ".p12");
		ks.delete();
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "server", "-keyalg", "EC",
				"-groupname", "secp256r1", "-dname", "CN=localhost", "-validity", "2", "-storetype", "PKCS12", "-keystore", ks.getPath(),
				"-storepass", "secret", "-keypass", "secret").redirectErrorStream(true).start();
		p.getInputStream().readAllBytes();
		assertEquals(0, p.waitFor());
		try (ServerSocket listener = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
			LinkedBlockingQueue<Object> serverResult = new LinkedBlockingQueue<>();
			Thread server = new Thread(() -> {
				try (Socket s = listener.accept()) {
					OutputStream net = s.getOutputStream();
					TlsServerContext ctx = new TlsServerContext() {
						public void send(String id, byte[] d, int off, int len) throws TlsException {
							try {
								net.write(d, off, len);
							} catch (IOException ex) {
								throw new TlsException(ex.getMessage());
							}
						}
					};
					ctx.setCertificate(2, ks.getPath(), "secret", "localhost");
					SecureChannelHandler handler = new SecureChannelHandler("c1", ctx);
					ByteArrayOutputStream received = new ByteArrayOutputStream();
					handler.setHandler((d, off, len) -> received.write(d, off, len));
					handler.start();
					byte[] buf = new byte[16384];
					for (int n; (n = s.getInputStream().read(buf)) > 0;) {
						handler.processHandshake(buf, 0, n);
						if (received.size() > 0) { // answer what the client sent, reversed
							byte[] reply = new StringBuilder(received.toString(StandardCharsets.UTF_8)).reverse().toString().getBytes(StandardCharsets.UTF_8);
							received.reset();
							handler.receiveData(reply, 0, reply.length);
						}
					}
				} catch (Exception ex) {
					serverResult.add(ex);
				}
			});
			server.start();
			KeyStore trust = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(ks)) {
				trust.load(in, "secret".toCharArray());
			}
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(trust);
			SSLContext client = SSLContext.getInstance("TLS");
			client.init(null, tmf.getTrustManagers(), null);
			try (SSLSocket c = (SSLSocket) client.getSocketFactory().createSocket("127.0.0.1", listener.getLocalPort())) {
				c.setSoTimeout(10000);
				c.startHandshake();
				assertEquals("CN=localhost", ((java.security.cert.X509Certificate) c.getSession().getPeerCertificates()[0]).getSubjectX500Principal().getName());
				c.getOutputStream().write("stressed".getBytes(StandardCharsets.UTF_8));
				byte[] reply = new byte[8];
				new DataInputStream(c.getInputStream()).readFully(reply);
				assertEquals("desserts", new String(reply, StandardCharsets.UTF_8));
			}
			server.join(10000);
			assertNull(serverResult.poll());
		} finally {
			ks.delete();
		}

		TlsServerContext ctx = new TlsServerContext() {
			public void send(String id, byte[] d, int off, int len) {
			}
		};
		SecureChannelHandler handler = new SecureChannelHandler("c2", ctx);
		handler.start();
		try {
			handler.processHandshake(new byte[] { 22, 3, 1, 0, 5, 9, 9, 9, 9, 9 }, 0, 10);
			fail();
		} catch (TlsException expected) {
		}
	}

	// ---- PacketSession: 2-byte length-prefixed packets both ways with a peer socket on 127.0.0.1 ----

	@Test
	public void packetSessionCarriesLengthPrefixedPacketsBothWays() throws Exception {
		try (ServerSocket listener = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
			LinkedBlockingQueue<Object> peerErrors = new LinkedBlockingQueue<>();
			Thread peer = new Thread(() -> { // answers each packet with its payload reversed, in two writes
				try (Socket s = listener.accept()) {
					DataInputStream in = new DataInputStream(s.getInputStream());
					for (int i = 0; i < 2; i++) {
						byte[] got = new byte[in.readUnsignedShort()];
						in.readFully(got);
						byte[] rev = new StringBuilder(new String(got, StandardCharsets.US_ASCII)).reverse().toString().getBytes(StandardCharsets.US_ASCII);
						ByteArrayOutputStream reply = new ByteArrayOutputStream();
						new DataOutputStream(reply).writeShort(rev.length);
						reply.write(rev);
						s.getOutputStream().write(reply.toByteArray(), 0, 3);
						s.getOutputStream().flush();
						Thread.sleep(100);
						s.getOutputStream().write(reply.toByteArray(), 3, reply.size() - 3);
					}
				} catch (Exception ex) {
					peerErrors.add(ex);
				}
			});
			peer.start();
			LinkedBlockingQueue<byte[]> received = new LinkedBlockingQueue<>();
			SessionSettings settings = new SessionSettings("127.0.0.1", listener.getLocalPort()) {
				public void deliverPacket(byte[] data, String host, int port) {
					received.add(data);
				}
			};
			PacketSession session = new PacketSession(null, null, settings);
			session.sendPacket(new byte[0]); // nothing to send: no connection yet
			assertFalse(session.isConnected());
			session.sendPacket("hello".getBytes(StandardCharsets.US_ASCII));
			session.start();
			assertEquals("olleh", new String(received.poll(10, TimeUnit.SECONDS), StandardCharsets.US_ASCII));
			String big = new String(TEXT, 0, 300, StandardCharsets.US_ASCII); // length above one byte
			session.sendPacket(big.getBytes(StandardCharsets.US_ASCII));
			assertEquals(new StringBuilder(big).reverse().toString(), new String(received.poll(10, TimeUnit.SECONDS), StandardCharsets.US_ASCII));
			session.stop();
			peer.join(10000);
			assertNull(peerErrors.poll());

			// two packets in one read, and split at every byte boundary, the length prefix too (a session of its own)
			PacketSession split = new PacketSession(null, null, settings);
			byte[] both = { 0, 2, 'a', 'b', 0, 3, 'c', 'd', 'e' };
			for (int k = 0; k <= both.length; k++) {
				split.onDataIn(Arrays.copyOfRange(both, 0, k), false);
				split.onDataIn(Arrays.copyOfRange(both, k, both.length), false);
				assertEquals("ab", new String(received.poll(), StandardCharsets.US_ASCII));
				assertEquals("cde", new String(received.poll(), StandardCharsets.US_ASCII));
				assertNull(received.poll());
			}
		}
	}

	// ---- MIME, AS2, RosettaNet ----

	@Test
	public void as2MicMatchesTheDigestComputedDirectly() throws Exception {
		String headers = "Content-Type: application/edi-x12\r\nContent-Transfer-Encoding: binary";
		File dir = new File(PathUtils.getTempDir());
		MdnDigestInputStream in = new MdnDigestInputStream(new ByteArrayInputStream(TEXT), headers, 4);
		in.setMdnVerificationData(dir.getPath(), "signed-receipt-protocol=optional, pkcs7-signature", "mdn-test.xml", "");
		byte[] read = in.readAllBytes();
		byte[] signed = ByteCodec.concat((headers + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1), TEXT);
		assertArrayEquals(signed, read);
		String mic = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(signed));
		assertEquals(mic + ", sha-256\r\n", in.getContentMic());
		File f = new File(dir, "mdn-test.xml");
		assertTrue(new String(java.nio.file.Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).contains("<OriginalContentMIC>" + mic + ", sha-256"));
		f.delete();
	}

	@Test
	public void mimeMessagesHeaderParametersAndEncodedWordsParse() {
		List<String> events = new ArrayList<>();
		MessageParser parser = new MessageParser(new DataListener() {
			public void onData(int i, String type, byte[] d) {
				events.add(i + ":" + type);
			}

			public void onEvent(int count) {
				events.add("parts:" + count);
			}
		});
		parser.appendData("MIME-Version: 1.0\r\nContent-Type: multipart/mixed;\r\n boundary=\"b1\"\r\n\r\npreamble\r\n--b1\r\n"
				+ "Content-Type: text/plain\r\nContent-Transfer-Encoding: base64\r\n\r\naGVsbG8gd29ybGQ=\r\n--b1\r\n"
				+ "Content-Type: text/html\r\nContent-Transfer-Encoding: quoted-printable\r\n\r\n<p>a=3Db =\r\nok</p>\r\n--b1\r\n"
				+ "Content-Type: text/plain; charset=iso-8859-1\r\nContent-Transfer-Encoding: quoted-printable\r\n\r\nGr=FC=DFe\r\n--b1x is text\r\n--b1--\r\n");
		assertEquals("multipart/mixed; boundary=\"b1\"", parser.getHeader("content-type"));
		assertEquals(3, parser.getPartCount());
		assertEquals("Gr\u00fc\u00dfe\r\n--b1x is text", parser.getPartDecodedString(2)); // its own charset; --b1x is no delimiter
		assertEquals("hello world", parser.getPartDecodedString(0));
		assertEquals("text/html", parser.getPartContentType(1));
		assertEquals("quoted-printable", parser.getPartTransferEncoding(1));
		assertEquals("<p>a=b ok</p>", parser.getPartDecodedString(1));
		assertEquals(Arrays.asList("0:text/plain", "1:text/html", "2:text/plain; charset=iso-8859-1", "parts:3"), events);

		parser.reset();
		parser.appendData("Content-Type: text/plain\r\nContent-Transfer-Encoding: base64\r\n\r\n!!not base64!!");
		try {
			parser.getPartDecodedString(0);
			fail();
		} catch (MimeRuntimeException ex) {
			assertEquals(311, ((CodecException) ex.getCause()).getCode());
		}
		try {
			parser.setEncoding("uuencode");
			fail();
		} catch (MimeRuntimeException expected) {
		}

		HeaderParameter hp = new HeaderParameter(" filename[2] = \"a\\tb\\\"c\"", true);
		assertEquals("filename", hp.getName());
		assertEquals("a\tb\"c", hp.getValue());
		assertEquals(31, new HeaderParameter("size=0x1F").getIntValue());
		try {
			new HeaderParameter("flag=maybe").getBooleanValue();
			fail();
		} catch (ErrorTranslator expected) {
		}

		ProtocolStreamAdapter adapter = new ProtocolStreamAdapter();
		assertEquals("Subject: caf\u00e9 d\u00e9j\u00e0", adapter.decodeString("Subject: =?ISO-8859-1?Q?caf=E9_?= =?ISO-8859-1?B?ZOlq4A==?="));
		assertEquals("=?x?B?%%?= kept", adapter.decodeString("=?x?B?%%?= kept"));
		assertEquals("Gr\u00fc\u00dfe aus K\u00f6ln", adapter.decodeString("=?utf-8?b?" + Base64.getEncoder().encodeToString("Gr\u00fc\u00dfe aus K\u00f6ln".getBytes(StandardCharsets.UTF_8)) + "?="));
	}

	@Test
	public void rosettaNetAndCertificateExchangeMessages() throws Exception {
		String header = "<DeliveryHeader><isSecureTransportRequired><AffirmationIndicator>Yes</AffirmationIndicator></isSecureTransportRequired>"
				+ "<messageDateTime><DateTimeStamp>20240101T000000.000Z</DateTimeStamp></messageDateTime>"
				+ "<messageReceiverIdentification><PartnerIdentification><GlobalBusinessIdentifier>123456789</GlobalBusinessIdentifier>"
				+ "<locationID><Value>Main</Value></locationID></PartnerIdentification></messageReceiverIdentification>"
				+ "<messageSenderIdentification><PartnerIdentification><domain><FreeFormText>%s</FreeFormText></domain>"
				+ "<GlobalBusinessIdentifier>987654321</GlobalBusinessIdentifier></PartnerIdentification></messageSenderIdentification>"
				+ "<messageTrackingID><InstanceIdentifier>T-1</InstanceIdentifier></messageTrackingID></DeliveryHeader>";
		DeliveryMessageBuilder delivery = new DeliveryMessageBuilder(null);
		delivery.load(String.format(header, "DUNS"));
		try {
			delivery.load(String.format(header, "GLN"));
			fail();
		} catch (CryptoException ex) {
			assertEquals(3008, ex.getCode());
		}
		try {
			delivery.load("<DeliveryHeader/>");
			fail();
		} catch (CryptoException ex) {
			assertEquals(3002, ex.getCode());
		}
		File domain = File.createTempFile("domain", ".txt"); // a header whose DOCTYPE names a file is refused
		domain.deleteOnExit();
		java.nio.file.Files.writeString(domain.toPath(), "DUNS");
		try {
			delivery.load("<!DOCTYPE DeliveryHeader [<!ENTITY d SYSTEM \"" + domain.toURI() + "\">]>" + String.format(header, "&d;"));
			fail();
		} catch (CryptoException ex) {
			assertEquals(3001, ex.getCode());
		}

		TimeZone zone = TimeZone.getDefault(); // a zone where it is now 15:xx: the time is written on a 24-hour clock
		int offset = (15 - java.time.OffsetDateTime.now(java.time.ZoneOffset.UTC).getHour() + 36) % 24 - 12;
		TimeZone.setDefault(TimeZone.getTimeZone(java.time.ZoneOffset.ofHours(offset)));
		CertificateExchangeMessage cem = new CertificateExchangeMessage();
		cem.setPartnerName("ACME");
		cem.getEntries().add(new CertificateEntry("CN=ACME CA", "4660", "digitalSignature", "cert-1@acme", "https://acme.test/as2"));
		Document request = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(cem.buildRequestXml().getBytes(StandardCharsets.UTF_8)));
		assertEquals(cem.getRequestId(), request.getDocumentElement().getAttribute("requestId"));
		assertEquals("ACME", request.getElementsByTagName("Name").item(0).getTextContent());
		assertEquals("https://acme.test/as2", request.getElementsByTagName("ResponseURL").item(0).getTextContent());
		String originated = request.getElementsByTagName("MessageOriginated").item(0).getTextContent().trim();
		TimeZone.setDefault(zone);
		assertTrue(originated, Math.abs(java.time.Duration.between(java.time.OffsetDateTime.parse(originated), java.time.OffsetDateTime.now()).getSeconds()) < 60);
		cem.setEnabled(false);
		assertTrue(cem.buildResponseXml().contains("<CertStatus>Rejected</CertStatus>"));
	}

	// ---- EDI nodes and OFTP codes ----

	@Test
	public void ediNodesAndOdetteCodesComeOutAsDefined() throws Exception {
		EdiNodeFactory factory = new EdiNodeFactory();
		EdiSegment isa = new EdiSegment("ISA*00*          *00*");
		for (int kind = 0; kind <= 6; kind++)
			assertEquals(kind, factory.createNode(kind, isa, "text").getKind());
		assertEquals("ISA", factory.createNode(1, isa).getTag());
		assertEquals("text", factory.createNode(2, "text").getValue());
		EdiNode tx = factory.createNode(5, isa);
		assertTrue(tx instanceof TextValueWrapper);
		assertEquals("TX", tx.getTag());
		assertEquals("ISA*00*          *00*", tx.getValue());
		assertSame(isa, tx.getLastSegment());
		try {
			factory.createNode(7);
			fail();
		} catch (CryptoException ex) {
			assertEquals(1099, ex.getCode());
		}

		assertEquals("SFID (Start File)", OdetteCodes.getCommandName(72));
		assertEquals("99", OdetteCodes.getCommandName(99));
		assertEquals("03", OdetteCodes.formatReasonCode(3));
		assertEquals("15", OdetteCodes.formatReasonCode(15));
		assertEquals("99", OdetteCodes.formatReasonCode(8));
		assertEquals("Invalid password.", OdetteCodes.abortReason(4, ""));
		assertEquals("Duplicate file.", OdetteCodes.formatCodeString("13"));
		assertEquals("Unknown reason(77)", OdetteCodes.getNotificationReason(77));
		assertEquals(1, OdetteCodes.parseCertificateOperation("ODETTE_CERTIFICATE_REPLACE"));
		assertEquals(4096, OdetteCodes.adjustBufferSize(2, false, 0));

		File dir = java.nio.file.Files.createTempDirectory("oftp").toFile();
		String temp = OdetteCodes.createTempFile(dir.getPath(), "/in/ORDERS.EDI", new Object());
		assertEquals(new File(dir, "ORDERS.EDI").getAbsolutePath(), temp);
		assertFalse(new File(temp).exists());
		dir.delete();
	}

	// ---- Atom ----

	@Test
	public void atomEntriesWrittenParseBack() throws Exception {
		AtomEntryWriter writer = new AtomEntryWriter();
		StringWriter text = new StringWriter();
		writer.setWriter(text);
		writer.elementName = "Lists";
		writer.schemaName = "SharePoint";
		AbstractAttributeStore row = new AbstractAttributeStore();
		row.set("Title", "Tasks");
		row.set("ItemCount", "3");
		writer.writeRow(null, row);
		row.set("Title", "Q&A <Issues>");
		writer.writeRow(null, row);
		writer.end(null);
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(text.toString().getBytes(StandardCharsets.UTF_8)));
		assertEquals("http://www.w3.org/2005/Atom", doc.getDocumentElement().getAttribute("xmlns"));
		assertEquals(2, doc.getElementsByTagName("element").getLength());
		assertEquals("Q&A <Issues>", doc.getElementsByTagName("Title").item(1).getTextContent());
		assertEquals("SharePoint.ListsOutput", ((org.w3c.dom.Element) doc.getElementsByTagName("element").item(0)).getAttribute("m:type"));

		AtomFeedWriter feed = new AtomFeedWriter(null, null);
		feed.config("MaxEntries=25");
		assertEquals("25", feed.config("MaxEntries"));
		feed.setLink("http://x.test/?a=1&b=2");
		assertEquals("http://x.test/?a=1&amp;b=2", feed.getLink());
		try {
			feed.config("NoSuchSetting");
			fail();
		} catch (CodecException ex) {
			assertEquals(101, ex.getCode());
		}
	}

	// ---- JSON feed ----

	@Test
	public void feedParserFillsRowFromJsonAndRejectsMalformedFeed() throws Exception {
		AbstractAttributeStore row = new AbstractAttributeStore(), nulls = new AbstractAttributeStore();
		new FeedParser().parseFeed(row, "{\"__metadata\":{\"uri\":\"u\"},\"Title\":\"Fox \\\"J\\\"\",\"Id\":7,"
				+ "\"Created\":\"\\/Date(0)\\/\",\"Empty\":null,\"Sub\":{\"a\":1}}", nulls, false);
		assertEquals("Fox \"J\"", row.getString("title"));
		assertEquals("7", row.getString("id"));
		assertEquals(new DateUtils(621355968000000000L).toString(), row.getString("created"));
		assertEquals("true", nulls.getString("null:empty"));
		assertNull(row.getString("sub"));
		assertNull(row.getString("__metadata"));
		try {
			new FeedParser().parseFeed(row, "{\"Title\": ", nulls, false);
			fail();
		} catch (ServiceException e) {
			assertEquals("rsb:feed_parser", e.getCode());
		}
	}
}
