/*
 * An AWT event that also implements ActiveEvent, built with a fresh Object as its source and id 0,
 * whose dispatch does nothing.
 */
package RenvaNo;

import java.awt.AWTEvent;
import java.awt.ActiveEvent;

class ActiveEventRunner extends AWTEvent implements ActiveEvent {
   ActiveEventRunner() {
      super (new Object(), 0);
   }
   @Override
   public void dispatch() {
      // empty body intentionally
   }
}
