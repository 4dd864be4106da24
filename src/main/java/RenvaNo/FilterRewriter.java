/*
 * Visitor step that, for each accepted node, walks the Feature tree beneath it and hands every
 * leaf to an ExpressionCollector holding the configured FunctionRewriter list and a FilterContext
 * built from the connection and the visited node. Exceptions thrown for a node are added to the
 * shared exceptions list instead of propagating, so the remaining nodes are still handled.
 */
package RenvaNo;

import java.util.List;

final class FilterRewriter extends ResultVisitor {
   public FilterRewriter(Session session, SharePointContext connection, MetadataProvider sendr, List<Exception> warnings, List<FunctionRewriter> rewriters) {
      super (session, sendr, warnings);
      this.filters = rewriters;
      this.connection = connection;
   }

   @Override
   protected boolean accepts (Node node) {
      return isEligibleTableSource (node) || node instanceof Feature;
   }

   @Override
   public void handle (Node node, SessionState context) {
      try {
         FilterContext filterContext = new FilterContext (this.connection, node);
         rewriteTree ((Feature) node, filters, filterContext);
      }
      catch (Exception e) {
         exceptions.add (e);
      }
   }

   /**
    * A Block is split into its first and second features, each recursed into, and the Block itself
    * is returned; any other feature is wrapped in a QueryCommand and collected, then returned as a
    * FromTable.
    */
   private static Feature rewriteTree (Feature input, List<FunctionRewriter> rewrites, FilterContext context) throws Exception {
      if (input instanceof Block) {
         Block binary = (Block) input;
         Feature left = binary.first();
         Feature right = binary.second();

         rewriteTree (left, rewrites, context);
         rewriteTree (right, rewrites, context);
         return input;
      }
      else {
         new ExpressionCollector (rewrites, context).collect (new QueryCommand (input));
      }
      return (FromTable) input;
   }

   private List<FunctionRewriter> filters;
   private SharePointContext connection;
}
