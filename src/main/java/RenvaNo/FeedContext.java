/*
 * Holds a feed ElementNode, which the constructor creates and names feed, together with count
 * fields, a depth and an enabled flag that starts false.
 */
package RenvaNo;

public class FeedContext extends AbstractNodeFactory {
  private int entryCount;
  
  private int linkCount;
  
  private int categoryCount;
  
  private int depth;
  
  private ElementNode feed;

  public boolean enabled;

  public FeedContext() {
    this.entryCount = 0;
    this.linkCount = 0;
    this.categoryCount = 0;
    this.depth = 0;
    this.feed = null;
    this.enabled = false;
    this.feed = new ElementNode();
    this.feed.setName("feed");
  }
  
  public ElementNode getFeed() {
    return this.feed;
  }
  
  @Override
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }
}
