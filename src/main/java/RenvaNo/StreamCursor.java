/*
 * Declares cursor operations for seeking, marking, position, counting and state checks; all but
 * isReady may throw.
 */
package RenvaNo;

public interface StreamCursor {
  boolean seekTo(int pos) throws Exception;
  
  int getPosition() throws Exception;
  
  void setMark(int readLimit) throws Exception;
  
  boolean isClosed() throws Exception;
  
  boolean isReady();
  
  int readCount() throws Exception;
  
  boolean hasMore() throws Exception;
}
