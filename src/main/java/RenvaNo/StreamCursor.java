package RenvaNo;

public interface StreamCursor {
  boolean seekTo(int paramInt) throws Exception;
  
  int getPosition() throws Exception;
  
  void setMark(int paramInt) throws Exception;
  
  boolean isClosed() throws Exception;
  
  boolean isReady();
  
  int readCount() throws Exception;
  
  boolean hasMore() throws Exception;
}
