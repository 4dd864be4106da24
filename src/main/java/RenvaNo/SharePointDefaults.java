package RenvaNo;

/**
 * Value descriptor for BIGINT values.
 */
class SharePointDefaults extends ValueDescriptor {
  /**
   * Always describes BIGINT; callers cannot choose another type.
   */
  public SharePointDefaults() {
    super(BASE_TYPE, -5); // java.sql.Types.BIGINT
  }
}
