/*
 * Column type whose constructor sets the inherited type code to 22.
 */
package RenvaNo;

class StringColumnType extends ColumnType {

  public StringColumnType() {
      typeCode = 22;
  }
}
