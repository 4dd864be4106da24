/*
 * Static wrappers for array copying, thread lookup, monitor wait and notify, and map get and put.
 */
package RenvaNo;

import java.util.Map;

class ThreadUtil {
    public static void arrayCopy(byte[] input, int inputOffset, byte[] output, int outputOffset, int count) {
        System.arraycopy(input, inputOffset, output, outputOffset, count);
    }

    public static Thread currentThread() {
        return Thread.currentThread();
    }

    /**
     * The caller must hold the target's monitor, or Java throws IllegalMonitorStateException.
     */
    public static void notifyAllWaiters(Object target) {
        target.notifyAll();
    }

    /**
     * The caller must hold the monitor. A timeout of 0 waits until notified, and an interruption
     * is reported to ResourceScope instead of being thrown.
     */
    public static void waitFor(Object waitObj, int timeout) {
        try {
            waitObj.wait(timeout);
        } catch (InterruptedException ex) {
            ResourceScope.reportException(ex);
        }
    }

    public static Object mapGet(Map lookupMap, Object obj) {
        return lookupMap.get(obj);
    }

    public static void mapPut(Map outputMap, Object key, Object value) {
        outputMap.put(key, value);
    }
}
