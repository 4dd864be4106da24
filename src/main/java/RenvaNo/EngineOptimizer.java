package RenvaNo;

import java.util.BitSet;

// Engine optimization switches by number, all on unless disabled (ConnectionOption.DisableEngineOptimization).
public class EngineOptimizer {
    private static final BitSet disabled = new BitSet();

    public static synchronized void setEnabled(int id, boolean enabled) {
        disabled.set(id, !enabled);
    }
}
