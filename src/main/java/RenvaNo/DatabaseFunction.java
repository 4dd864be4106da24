/*
 * Registers a DATABASE function that maps a catalog name argument to the name of the catalog the
 * session finds.
 */
package RenvaNo;

class DatabaseFunction extends SqlFunction {
   public DatabaseFunction(FunctionLibrary library) {
      super(library, "DATABASE", 12, 1, 1);
   }

   @Override
   public Object evaluate(QueryExecutionContext ctx, Object[] objs) throws Exception {
      // Returns null when there are no arguments, when the first one is null or when no catalog is
      // found; the first argument must be a String or the cast throws.
      if (objs != null && objs.length > 0) {
         String catalogName = (String)objs[0];
         if (catalogName != null) {
            CatalogInfo cat = this.session.findCatalog(catalogName);
            if (cat != null) {
               return cat.getName();
            }
         }
      }

      return null;
   }
}
