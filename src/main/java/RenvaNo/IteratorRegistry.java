package RenvaNo;

import java.util.ArrayList;
import java.util.BitSet;

// The iterators open on one connection: each gets the lowest free number.
public class IteratorRegistry {
    private final BitSet used = new BitSet();

    public synchronized int acquire() {
        int id = used.nextClearBit(0);
        used.set(id);
        return id;
    }

    public synchronized void release(int id) {
        used.clear(id);
    }

    public synchronized ArrayList<String> getIds() {
        ArrayList<String> ids = new ArrayList<String>();
        for (int i = used.nextSetBit(0); i >= 0; i = used.nextSetBit(i + 1))
            ids.add(String.valueOf(i));
        return ids;
    }

    public synchronized void reset() {
        used.clear();
    }

    public void close() {
        reset();
    }
}
