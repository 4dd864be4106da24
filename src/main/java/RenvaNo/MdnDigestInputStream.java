/*
 * Wraps an input stream so that every byte read also feeds a message digest. Hashing starts with a
 * header block given to the constructor. The header is made to end in a blank line, hashed, and
 * served first from a 64 KiB buffer that is later refilled from the source. When the source runs
 * out, finish closes the hash and stores the digest. If setMdnVerificationData supplied a
 * directory, finish also writes an AsyncMDNVerificationData XML file holding the content MIC. For
 * that reason setMdnVerificationData must be called before the source is exhausted.
 */
package RenvaNo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MdnDigestInputStream extends java.io.InputStream
{
    private CryptoEngine hasher;
    /**
     * Codes: 1 sha1, 2 md5, 3 sha-224, 4 sha-256, 5 sha-384, 6 sha-512. Any other value sets no
     * algorithm.
     */
    private int hashType;
    private byte[] buffer;
    private int bufferPosition;
    private int bufferLength;
    /**
     * Makes sure the digest is finalised and the file written only once, even though each read at
     * end of stream calls fillBuffer again.
     */
    private boolean finished;
    private byte[] digest;
    private String mdnDirectory;
    private String originalMdnOptions;
    private String mdnFileName;
    private String customData;
    private java.io.InputStream source;

    public MdnDigestInputStream(java.io.InputStream is, String crlf, int hashType)
    {
        this.hashType = 0;
        this.bufferLength = 0;
        finished = false;
        buffer = new byte[65536];
        digest = null;
        mdnDirectory = "";
        originalMdnOptions = "";
        mdnFileName = "";
        customData = "";
        source = null;
        hasher = new CryptoEngine();

        source = is;
        this.hashType = hashType;
        initHasher();

        // Non-empty header text is padded to end in CRLF CRLF. "A: b" becomes "A: b\r\n\r\n". "A:
        // b\r\n" gains one more CRLF. Empty text stays empty.
        String eb = crlf;
        if (eb.length() > 0 && !eb.endsWith("\r\n\r\n"))
        {

            if (eb.endsWith("\r\n"))
            {
                eb = eb + "\r\n";
            }
            else
            {
                eb = eb + "\r\n\r\n";
            }
        }
        // The header is hashed before any source bytes, so the digest covers header and body
        // together.
        byte[] hec = ByteCodec.toBytes(eb);
        updateDigest(hec);

        // The header bytes are the first ones served by read, since bufferPosition starts at 0.
        System.arraycopy(hec, 0, buffer, 0, hec.length);
        bufferLength = hec.length;

    }

    public void setMdnVerificationData(String mdnDir, String origOptions, String mdnFN, String customData)
    {
        mdnDirectory = mdnDir;
        originalMdnOptions = origOptions;
        mdnFileName = mdnFN;
        this.customData = customData;
    }

    public byte[] getDigest()
    {
        return digest;
    }

    public byte[] getDigestEncoded()
    {
        return (digest == null) ? null : ByteCodec.encode(digest, false);
    }

    public int read() throws java.io.IOException
    {
        if (bufferPosition >= bufferLength)
        {
            fillBuffer();
        }
        // After a refill at end of stream bufferLength is zero or negative, which signals EOF.
        if (bufferLength <= 0)
        {
            return -1;
        }
        // The mask maps negative Java bytes to 128..255 so that -1 stays reserved for EOF.
        int value = buffer[bufferPosition++];
        return value & 255;
    }

    public int read(byte[] buf) throws java.io.IOException
    {
        return read(buf, 0, buf.length);
    }

    public int read(byte[] buf, int offset, int length) throws java.io.IOException
    {
        // The first byte goes through read() so that -1 is returned only when nothing could be
        // read. The rest is copied in bulk, and a partial count is returned at EOF.
        if (length == 0) return 0;
        int value = read();
        if (value != -1)
        {
            buf[offset] = (byte) value;
        }
        else
        {
            return -1;
        }
        int bytesRead = 1;
        while (bytesRead < length)
        {
            if (bufferPosition >= bufferLength)
            {
                fillBuffer();
            }
            if (bufferLength <= 0)
            {
                break;
            }
            // Copies whatever is left in the buffer, up to the remaining request. Example: length
            // 10, bytesRead 1 and 4 bytes buffered gives copyLen 4.
            int copyLen = Math.min(length - bytesRead, bufferLength - bufferPosition);
            BufferTools.copy(buffer, bufferPosition, buf, offset + bytesRead, copyLen);
            bytesRead += copyLen;
            bufferPosition += copyLen;
        }
        return bytesRead;
    }

    /**
     * Reports only the source's count, not bytes still in the buffer such as the header.
     */
    public int available() throws java.io.IOException
    {
        return source.available();
    }

    public void close() throws java.io.IOException
    {
        source.close();
    }

    private void fillBuffer() throws java.io.IOException
    {
        // Each refill hashes exactly the bytes just read. A read of zero or fewer bytes triggers
        // finish instead.
        bufferLength = source.read(buffer, 0, buffer.length);
        bufferPosition = 0;

        if (bufferLength <= 0)
        {
            finish();
        }
        else
        {
            updateDigest(buffer, 0, bufferLength);
        }
    }

    private void initHasher() throws CryptoException
    {
        try
        {
            hasher = new CryptoEngine();
            // md5 is chosen only while BaseCrypto.md5Disabled is false; otherwise no algorithm is
            // set here.
            if ((hashType == 2) && (!BaseCrypto.md5Disabled))
            {
                hasher.setAlgorithm("md5");
            }
            if (hashType == 1)
            {
                hasher.setAlgorithm("sha1");
            }
            if (hashType == 4)
            {
                hasher.setAlgorithm("sha-256");
            }
            if (hashType == 5)
            {
                hasher.setAlgorithm("sha-384");
            }
            if (hashType == 6)
            {
                hasher.setAlgorithm("sha-512");
            }
            if (hashType == 3)
            {
                hasher.setAlgorithm("sha-224");
            }
        }
        catch (Exception ex)
        {
            throw new CryptoException(10220, "Unknown crypto error: " + CryptoException.describe(ex));
        }
    }

    private void updateDigest(byte[] data) throws CryptoException
    {
        // While the hasher is inactive, data passes through unhashed and digest stays null.
        if (!hasher.isInactive())
        {
            try
            {
                hasher.update(data, false);
            }
            catch (AlgorithmException ex)
            {
                throw new CryptoException(ex);
            }
        }
    }

    private void updateDigest(byte[] data, int offset, int length) throws CryptoException
    {
        if (!hasher.isInactive())
        {
            try
            {
                hasher.updateRange(data, offset, length, false);
            }
            catch (AlgorithmException ex)
            {
                throw new CryptoException(ex);
            }
        }
    }

    private void finish() throws CryptoException
    {
        if (!finished)
        {
            finished = true;
            if (!hasher.isInactive())
            {
                try
                {
                    // An empty final update with the last flag set closes the hash before the
                    // digest is read.
                    hasher.update(new byte[0], true);
                    digest = hasher.getDigest();
                }
                catch (AlgorithmException ex)
                {
                    throw new CryptoException(ex);
                }
            }

            // The verification file is written only when a directory was supplied. CustomData is
            // added only when non-empty.
            if (!mdnDirectory.equals(""))
            {
                StringBuffer sb = new StringBuffer();
                sb.append("<AsyncMDNVerificationData>\n");
                sb.append("<OriginalContentMIC>" + getContentMic() + "</OriginalContentMIC>\n");
                sb.append("<OriginalMDNOptions>" + originalMdnOptions + "</OriginalMDNOptions>\n");
                if (!ByteCodec.isNullOrEmpty(customData))
                {
                    sb.append("<CustomData>" + customData + "</CustomData>\n");
                }
                sb.append("</AsyncMDNVerificationData>\n");
                File mdnFile = new File(mdnDirectory, mdnFileName);
                byte[] sbData = ByteCodec.toBytes(sb.toString());
                java.io.FileOutputStream fos = null;
                try
                {
                    fos = new java.io.FileOutputStream(mdnFile);
                    fos.write(sbData, 0, sbData.length);
                }
                catch (java.io.IOException ex)
                {
                    // A write failure surfaces as CryptoException 10614 from whichever read
                    // reached the end of stream.
                    throw new CryptoException(ex, 10614, CryptoException.describe(ex));
                }
                finally
                {
                    // Errors on close are ignored, so a completed write is not reported as a
                    // failure.
                    try
                    {
                        if (fos != null)
                        {
                            fos.close();
                        }
                    }
                    catch (java.io.IOException ex)
                    {
                    }
                }
            }
        }
    }

    /**
     * Builds "<encoded digest>, <algorithm>\r\n", for example ending ", sha-256\r\n" for type 4.
     * It returns "" until finish has produced a digest, and gives no algorithm label for unknown
     * types.
     */
    public String getContentMic()
    {
        String mic = "";
        if (digest != null)
        {
            mic = mic + ByteCodec.toText(getDigestEncoded());
            if (hashType == 2)
            {
                mic = mic + ", md5\r\n";
            }
            else
            if (hashType == 1)
            {
                mic = mic + ", sha1\r\n";
            }
            else
            if (hashType == 4)
            {
                mic = mic + ", sha-256\r\n";
            }
            else
            if (hashType == 5)
            {
                mic = mic + ", sha-384\r\n";
            }
            else
            if (hashType == 6)
            {
                mic = mic + ", sha-512\r\n";
            }
            else
            if (hashType == 3)
            {
                mic = mic + ", sha-224\r\n";
            }
        }
        return mic;
    }
}
