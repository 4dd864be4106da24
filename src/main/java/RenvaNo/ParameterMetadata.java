/*
 * Holds an offset together with the input and output column definitions. The indexed getters check
 * bounds and report an index outside the array with MetadataException code 3.
 */
package RenvaNo;

class ParameterMetadata {
   public ParameterMetadata (int procedure, MySqlColumnDefinition[] results, MySqlColumnDefinition[] parameters) {
      this.outputs = results;
      this.inputs = parameters;
      // The constructor's first argument is what getOffset later returns.
      this.offset = procedure;
   }

   public int getOffset() {
      return offset;
   }
   public int getInputCount() {
      return inputs.length;
   }
   public int getOutputCount() {
      return outputs.length;
   }
   /**
    * Valid indexes run from 0 to getInputCount() - 1; with two inputs, getInput(2) or getInput(-1)
    * throws rather than indexing the array.
    */
   public MySqlColumnDefinition getInput (int index) throws MetadataException {
      int count = getInputCount();
      if (index < 0 || index >= count) {
         throw new MetadataException (3, Messages.format ("The index '{0}' is out of range.", index));
      }
      return inputs [index];
   }
   public MySqlColumnDefinition getOutput (int index) throws MetadataException {
      int count = getOutputCount();
      if (index < 0 || index >= count) {
         throw new MetadataException (3, Messages.format ("The index '{0}' is out of range.", index));
      }
      return outputs [index];
   }

   private MySqlColumnDefinition[] outputs;
   private MySqlColumnDefinition[] inputs;

   private int offset;
}
