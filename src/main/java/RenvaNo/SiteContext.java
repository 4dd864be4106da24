/*
 * A closable site handle giving its connection, title, kind, active flag, settings, owner, options
 * and configuration store.
 */
package RenvaNo;

public interface SiteContext extends ClosableResource {
   SharePointContext getConnection();
   String getTitle();
   int getKind();
   void setKind (int value);
   boolean isActive();
   void setActive (boolean value);
   ResultHolder getSettings();
   ResultSink getOwner(); 
   void setOwner (ResultSink value);
   @Override
   void close() throws Exception;
   void setOption (String name, String value);
   ConfigStore getStore();
}
