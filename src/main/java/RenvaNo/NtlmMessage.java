package RenvaNo;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import org.bouncycastle.crypto.digests.MD4Digest;

// The NTLM messages of AuthScheme=NTLM (MS-NLMP): the negotiate message, and the authenticate message with the NTLMv2 response
// to the server's challenge over the user ("DOMAIN\\user" or "user") and password.
public class NtlmMessage {
	static final byte[] SIGNATURE = "NTLMSSP\0".getBytes(StandardCharsets.US_ASCII);

	// the Authorization for the server's "NTLM [challenge]": the negotiate message when nothing was sent yet, the authenticate
	// message when the negotiate message was answered by a challenge; null otherwise
	public static String answer(String challenge, String sent, String user, String password) throws Exception {
		if (challenge.length() == 0 && sent == null)
			return "NTLM " + Base64.getEncoder().encodeToString(ByteBuffer.allocate(32).order(ByteOrder.LITTLE_ENDIAN).put(SIGNATURE).putInt(1).putInt(0x00088205).array());
		if (challenge.length() == 0 || sent == null || !sent.startsWith("NTLM "))
			return null;
		ByteBuffer in = ByteBuffer.wrap(Base64.getDecoder().decode(challenge)).order(ByteOrder.LITTLE_ENDIAN);
		byte[] serverChallenge = Arrays.copyOfRange(in.array(), 24, 32);
		byte[] targetInfo = in.limit() >= 48 ? Arrays.copyOfRange(in.array(), in.getInt(44), in.getInt(44) + in.getShort(40)) : new byte[0];
		String domain = user.contains("\\") ? user.substring(0, user.indexOf('\\')) : "";
		String name = user.substring(user.indexOf('\\') + 1);
		byte[] key = ntowfv2(name, domain, password == null ? "" : password), clientChallenge = new byte[8];
		new SecureRandom().nextBytes(clientChallenge);
		byte[] blob = ByteBuffer.allocate(32 + targetInfo.length).order(ByteOrder.LITTLE_ENDIAN).putInt(0x0101).putInt(0)
				.putLong((System.currentTimeMillis() + 11644473600000L) * 10000L).put(clientChallenge).putInt(0).put(targetInfo).putInt(0).array();
		byte[][] fields = { ByteCodec.concat(hmac(key, ByteCodec.concat(serverChallenge, clientChallenge)), clientChallenge), ByteCodec.concat(hmac(key, ByteCodec.concat(serverChallenge, blob)), blob),
				domain.getBytes(StandardCharsets.UTF_16LE), name.getBytes(StandardCharsets.UTF_16LE), new byte[0], new byte[0] };
		ByteBuffer out = ByteBuffer.allocate(64 + Arrays.stream(fields).mapToInt(f -> f.length).sum()).order(ByteOrder.LITTLE_ENDIAN).put(SIGNATURE).putInt(3);
		int offset = 64;
		for (byte[] f : fields) {
			out.putShort((short) f.length).putShort((short) f.length).putInt(offset);
			offset += f.length;
		}
		out.putInt(0x00088205);
		for (byte[] f : fields)
			out.put(f);
		return "NTLM " + Base64.getEncoder().encodeToString(out.array());
	}

	// NTOWFv2: HMAC-MD5 keyed by MD4 of the UTF-16LE password over the upper-case user and the domain
	static byte[] ntowfv2(String user, String domain, String password) throws Exception {
		byte[] pw = password.getBytes(StandardCharsets.UTF_16LE), md4 = new byte[16];
		MD4Digest digest = new MD4Digest();
		digest.update(pw, 0, pw.length);
		digest.doFinal(md4, 0);
		return hmac(md4, (user.toUpperCase() + domain).getBytes(StandardCharsets.UTF_16LE));
	}

	static byte[] hmac(byte[] key, byte[] data) throws Exception {
		Mac mac = Mac.getInstance("HmacMD5");
		mac.init(new SecretKeySpec(key, "HmacMD5"));
		return mac.doFinal(data);
	}
}
