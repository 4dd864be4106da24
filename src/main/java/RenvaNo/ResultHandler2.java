/*
 * Receives parsed results through five callbacks: column flags, a status, column definitions,
 * masked string arrays, and payloads.
 */
package RenvaNo;

public interface ResultHandler2 {
    void onColumnFlags(int index, boolean[] values);

    void onStatus(int status);

    void onColumnDefinition(String name, int region, int type, String queryName, boolean[] column);

    void onStrings(String[] values, boolean[] mask);

    void onPayload(byte[] variant, String stats, long key, int index);
}
