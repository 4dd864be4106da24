/*
 * Receives per-item status reports and progress as a completed count with an upper bound.
 */
package RenvaNo;

public interface ProgressListener {
    
    public void onItem(int status, String counter);
    
    public void onRange(long completed, int upTo);
    
}
