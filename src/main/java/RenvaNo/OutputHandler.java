package RenvaNo;

/**
 * Interface that finalizes output of any parsed data
 */
public interface OutputHandler {
  /**
   * Writes rows from low to high that should be referenced by idx
   * 
   * @param idx Index where rows should be referenced
   * @param low Low boundary of indexes
   * @param high High boundary of indexes
   * @param post Flags passed along with the rows
   */
  public void writeRows(long idx, int low, int high, boolean[] post);

  /**
   * Appends text to output
   * 
   * @param textToAppend the text to append
   */
  public void writeText(String textToAppend);

  /**
   * Logs a message in the output
   * 
   * @param msg Message to log
   * @param pr Debug level
   */
  public void logMessage(final int pr, final String msg);
}
