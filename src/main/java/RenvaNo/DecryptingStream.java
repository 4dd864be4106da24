/*
 * Decrypts data with AES (optionally GCM), DES or 3DES, chosen by the algorithm name given to
 * init. It works either on streamed base64 text fed through update and finish, or on a whole
 * InputStream through decrypt. In the text path the first block-size bytes are taken as the IV,
 * and the rest goes to the cipher's update as it arrives. Output goes to the DataStream when one
 * was given, otherwise to an in-memory buffer read by getResult. init must run first, since it
 * creates the cipher and sets the block size that every other method uses.
 */
package RenvaNo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class DecryptingStream extends CryptoOperation {
  private DataStream _ds;
  private DesCipher _des;
  private AesCipher _aes;
  private TripleDesCipher _3des;
  
  private int _blockSize;
  /**
   * _inBuffer holds decoded bytes not yet consumed; _blkBuffer collects IV bytes across calls
   * until it reaches _blockSize.
   */
  private ByteList _inBuffer;
  private ByteList _blkBuffer;
  /**
   * INITIAL while the IV is still being gathered, DECRYPTING once it has been applied to the
   * cipher.
   */
  private int _state;
  private TextLog _log;
  private OutputBuffer _outBuffer;
  private String _pendingText = ""; // base64 characters of a group not yet complete
  
  private static final int INITIAL = 0;
  private static final int DECRYPTING = 1;
  
  public DecryptingStream(){
    super(null, new Object());
    _ds = null;
    _des = null;
    _aes = null;
    _3des = null;
    _blockSize = 0;
    _inBuffer = new ByteList();
    _blkBuffer = new ByteList();
    _state = INITIAL;
    _log = new TextLog();
    _outBuffer = new OutputBuffer();
  }
  
  /**
   * Resets the output buffer, IV bytes, pending text and log, so one instance can be started again
   * for a new run.
   */
  public void init(DataStream ds, ByteList key, String algo){
    _ds = ds;
    _outBuffer.reset();
    
    if(_ds != null)
      setLogger(_ds.getLogger());
    
    algorithm.setValue(algo);
    _blkBuffer.clear();
    _pendingText = "";
    _log.clear();
    
    log("Starting to decrypt data.");
    log(format("Algorithm: {0}.", algo));
    
    _state = INITIAL;
    
    if(isAes()){
      _aes = new AesCipher(null, new Object());
      
      // Key size defaults to 128 and is raised by the name, e.g. "AES256" gives 256; if a name
      // held both tags, 256 wins because it is checked last.
      int mode = 128;
      if(textContains(algorithm.getValue(), "AES192"))
        mode = 192;
      if(textContains(algorithm.getValue(), "AES256"))
        mode = 256;
      
      // set aes properties
      _aes.setMode(4);
      _aes.setKeySize(mode);
      _aes.setKey(key.getBytes());
      
      _blockSize = 16;
      
      if(isGcm()){
        // In GCM mode the IV taken from the input is 12 bytes instead of the 16-byte AES block.
        _blockSize = 12;
        
        _aes.setGcm(true);
        _aes.setTagSize(128);
        _aes.setAuthMode(6);
      }
    } else if(textEquals(algorithm.getValue(), "DES")){
      if(BaseCrypto.fipsMode)
        throw new CryptoException("DES is not supported in FIPS compliant mode.");
      
      _des = new DesCipher(null, new Object());
      
      // set des properties
      _des.setMode(4);
      _des.setKey(key.getBytes());
      
      _blockSize = 8;
    } else {
      // Any name that is neither AES nor exactly DES is treated as 3DES.
      if(! CryptoEngine.tripleDesAllowed())
        throw new CryptoException("3DES is not supported in FIPS compliant mode.");
      
      _3des = new TripleDesCipher(null, new Object());
      
      // set 3des properties
      _3des.setMode(4);
      _3des.setKey(key.getBytes());
      
      _blockSize = 8;
    }
  }
  
  @Override
  public void update(String data){
    // Whitespace is stripped and characters left over from the previous call are prepended. Only
    // whole four-character groups are decoded: 10 characters decode 8 and keep 2 for the next
    // call.
    data = _pendingText + data.replaceAll("\\s", "");
    _pendingText = data.substring(data.length() - data.length() % 4);
    data = data.substring(0, data.length() - _pendingText.length());
    ChunkDecoder li = new ChunkDecoder(null, syncLock);
    li.setInput(ByteCodec.toBytes(data));
    li.setMode(1);
    li.decode();
    
    _inBuffer.append(li.getOutput());
    
    // Decrypts as much as is available now; isLast stays false until finish.
    processInput(false);
  }
  
  public void decrypt(InputStream src, OutputStream dest) throws IOException{
    // The IV is read from the start of the stream, looping because read may return fewer bytes
    // than asked; reaching the end before _blockSize bytes fails.
    byte[] iv = new byte[_blockSize];
    
    int got = 0;
    while(got < iv.length){
      int n = src.read(iv, got, iv.length - got);
      if(n < 0)
        throw new CryptoException("Cannot read IV");
      got += n;
    }
    
    if(isAes()){
      _aes.setIv(iv);
      _aes.setInputStream(src);
      _aes.setOutputStream(dest);
      _aes.process();
    } else if(textEquals(algorithm.getValue(), "DES")){
      if(BaseCrypto.fipsMode)
        throw new CryptoException("DES is not supported in FIPS compliant mode.");
      
      _des.setIv(iv);
      _des.setInputStream(src);
      _des.setOutputStream(dest);
      _des.process();
    } else {
      if(! CryptoEngine.tripleDesAllowed())
        throw new CryptoException("3DES is not supported in FIPS compliant mode.");
      
      _3des.setIv(iv);
      _3des.setInputStream(src);
      _3des.setOutputStream(dest);
      _3des.process();
    }
  }
  
  @Override
  public void finish(){
    // The final pass sets isLast for the cipher's update; if the IV never completed, nothing is
    // decrypted.
    processInput(true);
    
    log("Decrypting finished.");
    logVerbose(format("Decrypt result: {0}", _log.getText()));
  }
  
  public byte[] getResult(){
    return _outBuffer.toByteArray();
  }
  
  private void processInput(boolean isLast){
    // All buffered input is moved into a local list and removed from _inBuffer before any of it is
    // used.
    int size = _inBuffer.size();
    
    ByteList data = new ByteList();
    data.assign(_inBuffer.getBytes(), size);
    
    // remove fetched data from source
    removeBytes(_inBuffer, size);
    
    switch(_state){
      case INITIAL:
        // Takes only what the IV still needs. With a 16-byte block, 10 bytes already gathered and
        // 30 arriving, len is 6, the IV completes, and the other 24 bytes are decrypted in the
        // same call.
        int len = data.size() > (_blockSize - _blkBuffer.size()) ? (_blockSize - _blkBuffer.size()) : data.size();
        
        if(len > 0){
          _blkBuffer.appendRange(data.getBytes(), len);
          removeBytes(data, len);
        }
        
        // once the IV is complete, fall through and decrypt the rest
        if(_blkBuffer.size() == _blockSize){
          applyIv(_blkBuffer.getBytes());
          _state = DECRYPTING;
        } else
          break;
      case DECRYPTING:
        decryptData(data.getBytes(), isLast);
        break;
    }
  }
  
  private void applyIv(byte[] iv){
    if(isAes())
      _aes.setIv(iv);
    else if(textEquals(algorithm.getValue(), "DES")){
      if(BaseCrypto.fipsMode)
        throw new CryptoException("DES is not supported in FIPS compliant mode.");
      
      _des.setIv(iv);
    } else {
      if(! CryptoEngine.tripleDesAllowed())
        throw new CryptoException("3DES is not supported in FIPS compliant mode.");
      
      _3des.setIv(iv);
    }
  }
  
  /**
   * Routes to the cipher chosen in init. Non-empty output is logged when enabled and written
   * either to the DataStream with writeText(0, ...) or to _outBuffer, so getResult has data only
   * when no DataStream was given.
   */
  private void decryptData(byte[] data, boolean isLast){
    byte[] res = null;
    
    if(isAes()){
      res = _aes.update(data, isLast);
    } else if(textEquals(algorithm.getValue(), "DES")){
      if(BaseCrypto.fipsMode)
        throw new CryptoException("DES is not supported in FIPS compliant mode.");
      
      res = _des.update(data, isLast);
    } else {
      if(! CryptoEngine.tripleDesAllowed())
        throw new CryptoException("3DES is not supported in FIPS compliant mode.");
      
      res = _3des.update(data, isLast);
    }
    
    if(res.length > 0){
      logResult(res);
      
      if(_ds != null)
        _ds.writeText(0, ByteCodec.toText(res));
      else
        _outBuffer.write(res);
    }
  }
  
  /**
   * Text is kept only when the logger's level is 3; finish then writes it with logVerbose.
   */
  private void logResult(byte[] data){
    if(getLogger() != null && getLogger().getLevel() == 3)
      _log.add(ByteCodec.toText(data));
  }
}
