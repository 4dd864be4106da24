/*
 * Tree node with a name, parent, children, untyped attributes and a sealed flag that addChild can
 * set automatically.
 */
package RenvaNo;

import java.util.Vector;

class TreeNode2 {
   public TreeNode2() {
   }

   public String getName() {
      return name;
   }

   public void setName (String name) {
      this.name = name;
   }

   public TreeNode2 getParent() {
      return parent;
   }

   public void setParent (TreeNode2 parent) {
      this.parent = parent;
   }

   public Vector<TreeNode2> getChildren() {
     return children;
   }

   public void addChild (TreeNode2 child) {
      // Only a node that has a parent and is not yet sealed compares names, and only against the
      // last child. Example: children a, a, then adding b seals the node, and later children are
      // appended without checks. The child is appended in every case.
      if (parent != null && !sealed) {
         int index = getChildren().size();
         if (index > 0) {
            TreeNode2 prev = getChildren().get (index - 1);
            if (!prev.getName().equals (child.getName())) {
               setSealed (true); // the new child's name differs from the previous one
            }
         }
      }
      children.add (child);
   }

   public Vector getAttributes() {
      return attributes;
   }

   public void setSealed (boolean value) {
      sealed = value;
   }

   public boolean isSealed() {
      return sealed;
   }

   public void reset() {
      // Only the parent link and children are cleared; name, attributes and the sealed flag keep
      // their values.
      parent = null;
      children.clear(); // free contents
   }

   private String name = "";

   private Vector attributes = new Vector();
   private TreeNode2 parent = null;
   private Vector<TreeNode2> children = new Vector<>();
   private boolean sealed = false;
}
