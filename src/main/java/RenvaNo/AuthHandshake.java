package RenvaNo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.HashMap;

final class AuthHandshake
{
    private AuthInfo authInfo = new AuthInfo();
    // MySQL需要发送随机扰码，用于对输入密码进行加密，也用来认证密码
    // 这个值需要保存，然后在连上客户端后和密码一起计算认证
    private byte[]      scramble;
    private final String host;

    private final ServerConfig  serverConfig;
    private final ServerContext serverContext;
    private       AuthState     state;
    private       AuthLogger    logger;
    private       AuthListener  authListener;
    private       boolean       waitingForClient = false;

    public AuthHandshake(String host, ServerConfig serverConfig, ServerContext serverContext)
    {
        this.host = host;
        this.serverConfig = serverConfig;
        this.serverContext = serverContext;
    }

    public void setLogger(AuthLogger logger)
    {
        this.logger = logger;
    }

    public void setAuthListener(AuthListener authListener)
    {
        this.authListener = authListener;
    }

    private static byte[] buildHandshake(byte sequenceId, int connectionId, byte[] seed1, byte[] seed2, boolean secure, boolean ssl)
    throws Exception
    {
        PacketBuffer packet = new PacketBuffer();
        packet.writeByte(10);  // 协议版本 10
        PacketWriter.writeNullTerminatedString(packet, SessionVariables.serverVersion, Charsets.DEFAULT); // String[NUL]
        // 连接线程ID
        packet.writeInt(connectionId);
        // 随机扰码第一部分
        packet.writeBytes(seed1);
        packet.writeByte(0);

        int capabilities = 565768 | 0x30000; // + CLIENT_MULTI_STATEMENTS, CLIENT_MULTI_RESULTS

        if (secure) {
            capabilities |= 0x2000;
        }

        if (ssl) {
            // + CLIENT_SSL(SSL请求标记)
            capabilities |= 0x800;
        }

        packet.writeShort(capabilities & 0xffff);  // int<2> capabilities flags 低16位
        packet.writeByte(33); // int<1> character set
        packet.writeShort(2); // int<2> status flags
        packet.writeShort(capabilities >>> 16 & 0xffff); // capabilities flags 高16位

        // int<1> 21            auth plugin data len
        packet.writeByte(21);

        // 10个字节填充0
        packet.writeBytes(new byte[10]);
        packet.writeBytes(seed2);
        packet.writeByte(0);
        PacketWriter.writeNullTerminatedString(packet, "mysql_native_password", Charsets.DEFAULT);
        return PacketWriter.wrapPacket(packet, sequenceId);
    }

    /**
     * 生成握手包信息，认证插件为 mysql_native_password
     */
    public byte[] createHandshake(int protocolVersion, int connectionId, boolean secure, boolean ssl)
    throws Exception
    {
        byte[] seed1 = PacketWriter.generateSeedShort();
        byte[] seed2 = PacketWriter.generateSeedLong();

        // 保存生成的随机道扰码，以后用来验证密码，这里真正保存的是seed1+seed2
        ByteArrayOutputStream  stream = new ByteArrayOutputStream();

        stream.write(seed1);
        stream.write(seed2);
        scramble = stream.toByteArray();


        byte[] result = buildHandshake((byte)protocolVersion, connectionId, seed1, seed2, secure, ssl);

        state = AuthState.SentScramble;
        return result;
    }

    private byte[] finishAuthentication(byte sequenceId, String password, byte[] authResponse)
    {

        if (serverConfig.connectionFactory != null) {
            DatabaseConnection[] connection = new DatabaseConnection[1];
            serverConfig.connectionFactory.connect(host, authInfo.username, null, new boolean[]{false}, new StringBuilder(), connection, new HashMap<String, String>());
            serverConfig.connection = connection[0];
            serverConfig.userStore = serverContext.findUser(host).getUserStore();
        }

        if (verifyCredentials(authInfo.username, password, authResponse, scramble)) {

            logger.log(2, host, Messages.format("User {0} connected from {1}:{2}.", authInfo.username, serverContext.getAddress((Object) host), "" + serverContext.getPort((Object) host)));

            // 客户端必须支持 CLIENT_PROTOCOL_41
            if ((authInfo.capabilityFlags & 0x200) == 0) {
                ErrorInfo info = ErrorInfo.PROTOCOL.withMessage("The protocol version must greater than 4.1.");
                return PacketWriter.createErrorPacket(PacketHeader.increment(sequenceId), info, Charsets.DEFAULT);
            } else {
                state = AuthState.Authenticated;
                return PacketWriter.createOkPacket(PacketHeader.increment(sequenceId), 0, 0, 0, "", false, Charsets.DEFAULT);
            }
        } else {
            String message = Messages.format("Access denied for user '{0}'@'{1}'. {2}", authInfo.username, serverContext.getAddress((Object) host), "Invalid username or password.");
            logger.log(0, host, message);
            serverContext.blockAddress(serverContext.getAddress((Object) host));
            AuthListener handler = authListener;
            if (handler != null) {
                handler.onFailure("MySQL", authInfo.username);
            }
            ErrorInfo info = ErrorInfo.ACCESS_DENIED.withMessage(message);
            // 直接发送错误消息给客户端，用户名或者密码错误
            return PacketWriter.createErrorPacket(PacketHeader.increment(sequenceId), info, Charsets.DEFAULT);
        }
    }

    public byte[] handleAuthSwitchResponse(byte[] data)
    {
        byte sequenceId = 0;
        int length;
        byte[] authData = null;

        PacketReader reader = new PacketReader(data);
        try {
            length = reader.readLength();
            sequenceId = (byte) reader.readByte(); // 包序号
            authData = reader.readBytes(length);
        } catch (IOException e) {
            logger.log(0, host, "Invalid authentication switch request packet");
            return PacketWriter.createErrorPacket(PacketHeader.increment(sequenceId), ErrorInfo.PROTOCOL.withMessage("Invalid authentication switch request packet"), Charsets.DEFAULT);
        }
        return finishAuthentication(sequenceId, null, authData);
    }

    /**
     * 处理客户端握手认证
     * @param data 发送的认证数据
     * @param sessionVars session变量
     * @param listener ssl请求监听
     * @return 返回处理结果，可能返回切换信息；SSL请求时返回null
     */
    public byte[] handleHandshakeResponse(byte[] data, SessionVariables sessionVars, SslRequestListener listener)
    {
        byte sequenceId = 0;
        int length;
        String clearPassword = null;
        byte[] authData = null;
        PacketReader reader = new PacketReader(data);

        try {
            length = reader.readLength();
            sequenceId = (byte) reader.readByte();
            // 客户端能力标志
            authInfo.capabilityFlags = reader.readInt(); // 4 bytes

            if (!reader.hasMore() && (authInfo.capabilityFlags & 0x800) > 0) {
                // SSL握手,在这里保持等待客户端回复握手信息
                listener.onSslRequest();
                waitingForClient = true;
                return null;
            }

            int maxAllowed = sessionVars.getInt(SessionVariables.maxAllowedPacket, PacketWriter.maxPacketSize);

            // int<4> max-packet size: 客户端最大支持数据包大小
            int clientMaxPacketSize = reader.readInt(); // 4 bytes 
            logger.log(2, host, Messages.format("The client max packet size is {0}.", clientMaxPacketSize));
            clientMaxPacketSize = Math.max(0, clientMaxPacketSize);
            clientMaxPacketSize = Math.min(clientMaxPacketSize, maxAllowed);
            // 设置服务器最大允许包
            sessionVars.set(SessionVariables.maxAllowedPacket, "" + clientMaxPacketSize);

            // 客户端设置的字符集
            int charsetIndex = reader.readByte();
            Charsets charset = Charsets.fromIndex(charsetIndex);

            if (charset == null) {
                String message = Messages.format("The Charset {0} is not supported", charsetIndex);
                logger.log(0, host, message);
                return PacketWriter.createErrorPacket(PacketHeader.increment(sequenceId), ErrorInfo.PROTOCOL.withMessage(message), Charsets.DEFAULT);
            }

            sessionVars.set(SessionVariables.characterSetClient, charset.getName());
            sessionVars.set(SessionVariables.characterSetResults, charset.getName());
            // filler: 跳过 23 字节保留字段
            reader.readBytes(23);

            if (!reader.hasMore() && (authInfo.capabilityFlags & 0x800) > 0) {
                listener.onSslRequest();
                waitingForClient = true;
                return null;
            }
            // string.NUL  username  帐户的用户名
            authInfo.username = PacketWriter.readNullTerminatedString(reader, charset.getCharset(), charset.getMaxBytes());
            length = (int) PacketWriter.readLengthEncodedInteger(reader);
            authData = reader.readBytes(length);

            if ((authInfo.capabilityFlags & 8) > 0) {
                authInfo.database = PacketWriter.readNullTerminatedString(reader, charset.getCharset(), charset.getMaxBytes());
            }

            authInfo.pluginName = PacketWriter.readNullTerminatedString(reader, charset.getCharset(), charset.getMaxBytes());

            if (PacketWriter.isCachingSha2Password(authInfo.pluginName)) {
                state = AuthState.AuthSwitch;
                authInfo.pluginName = "mysql_native_password";
                // 发送AuthSwitchRequest报文，切换到 mysql_native_password
                return PacketWriter.createAuthSwitchRequest(PacketHeader.increment(sequenceId), scramble, "mysql_native_password");
            }

            if (authData != null && authInfo.pluginName != null && StringUtils.equalsIgnoreCase("mysql_clear_password", authInfo.pluginName)) {
                clearPassword = PacketWriter.readNullTerminatedString(new PacketReader(authData), charset.getCharset(), charset.getMaxBytes());
            }
        } catch (Exception e) {
            logger.log(0, host, Messages.format("Invalid handshake authentication packet, {0}.", ErrorTranslator.translate(e)));
            return PacketWriter.createErrorPacket(PacketHeader.increment(sequenceId), ErrorInfo.PROTOCOL.withMessage(Messages.format("Invalid handshake authentication packet, {0}.", ErrorTranslator.translate(e))), Charsets.DEFAULT);
        }
        return finishAuthentication(sequenceId, clearPassword, authData);
    }

    public AuthState getState()
    {
        return state;
    }

    public boolean isWaitingForClient()
    {
        return waitingForClient;
    }

    public String getDatabase()
    {
        return authInfo.database;
    }

    public String getUsername()
    {
        return authInfo.username;
    }

    private boolean verifyCredentials(String username, String password, byte[] auth, byte[] scramble)
    {
        boolean result = false;
        UserEntry userEntry = serverConfig.userStore != null ? serverConfig.userStore.findUser(username) : null;
        if (null == userEntry) return result;
        try {
            // 检测密码正确性
            ScrambleVerifier verifier = new ScrambleVerifier(auth, scramble, userEntry.getPasswordHash(), ServerConfig.DEFAULT_OPTIONS);
            MessageDigest sha1 = MessageDigest.getInstance(ServerConfig.DEFAULT_OPTIONS);
            result = password != null ? MessageDigest.isEqual(sha1.digest(sha1.digest(password.getBytes(Charsets.DEFAULT))), userEntry.getPasswordHash()) : verifier.verify();
        } catch (Exception e) {
            logger.log(0, host, Messages.format("Access denied for user '{0}'@'{1}'. {2}", username, serverContext.getAddress((Object) host), ErrorTranslator.translate(e)));
        }
        return result;
    }

    class AuthInfo
    {
        public int    capabilityFlags;
        public String username;
        public String pluginName;
        public String database;
    }
}
