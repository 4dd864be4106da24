/*
 * Holds a group of byte buffers plus a base offset, two counters and start and end times. reset
 * returns all of them to empty and zero. The constructor calls reset, so a new instance starts in
 * that state. clone is the shallow Object.clone, so a copy shares the buffer objects with the
 * original, and resetting either one clears buffers both can see.
 */
package RenvaNo;

public class SessionState4
  implements Cloneable
{
  private ByteBuffer names = new ByteBuffer();
  private ByteBuffer values = new ByteBuffer();
  private ByteBuffer keys = new ByteBuffer();
  private ByteBuffer tags = new ByteBuffer();
  private ByteBuffer refs = new ByteBuffer();
  private long baseOffset;
  private ByteBuffer buffers = new ByteBuffer();
  private ByteBuffer ids = new ByteBuffer();
  private ByteBuffer extras = new ByteBuffer();
  private int count;
  private int depth;
  private ByteBuffer marks = new ByteBuffer();
  private long startTime;
  private long endTime;
  
  public SessionState4()
  {
    reset();
  }
  
  public void reset()
  {
    this.baseOffset = 0L;
    this.count = 0;
    this.depth = 0;
    this.startTime = 0L;
    this.endTime = 0L;
    this.names.clear();
    this.values.clear();
    this.keys.clear();
    this.tags.clear();
    this.refs.clear();
    this.buffers.clear();
    this.ids.clear();
    this.extras.clear();
    this.marks.clear();
  }
  
  public long getBaseOffset()
  {
    return this.baseOffset;
  }
  
  @Override
  public Object clone()
    throws CloneNotSupportedException
  {
    return super.clone();
  }
}
