/*
 * Computes the mode of numeric cells: it counts each value in a Hashtable, keeps the values tied
 * at the highest count, converts them to BigDecimal, sorts them, and returns the k-th smallest,
 * with k taken from the first argument.
 */
package RenvaNo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * mode(cell) - Returns value in cell that occurs most frequently in given cells
 */
public class ModeFunction implements Function {

    @Override
    public String evaluate(String[] cells, String[] arguments) throws ServiceException {
        ArrayList all = new ArrayList();
        int k = 1;
        if (arguments != null && arguments.length > 0) {
            k = StringUtils.toInt(arguments[0], 1);
            if (k < 1) {
                k = 1;
            }
        }

        Hashtable map = new Hashtable();
        int maxCount = 0;
        // Example: cells 3,1,3,1,2 give counts 3:2, 1:2, 2:1 and maxCount 2; the ties sort to [1,
        // 3], so k=1 gives 1 and k=2 gives 3.
        for (int i = 0; cells != null && i < cells.length; i++) {
            String value = cells[i];
            int count = 1;
            if (map.containsKey(value)) {
                count = StringUtils.toInt(map.get(value).toString(), 0) + 1;
            }

            map.put(value, count);

            if (count > maxCount) {
                maxCount = count;
            }
        }

        Enumeration iter = map.keys();
        while (iter.hasMoreElements()) {
            String value = (String) iter.nextElement();
            if (maxCount == StringUtils.parseInt(map.get(value).toString())) {
                all.add(value);
            }
        }

        BigDecimal[] values = new BigDecimal[all.size()];
        for (int i = 0; i < all.size(); i++) {
            // Tied values that do not convert fall back to zero.
            values[i] = DecimalUtils.toDecimal(all.get(i).toString(), BigDecimal.ZERO);
        }

        Arrays.sort(values);

        // All-distinct cells (map size equal to the cell count) have no mode and return an empty
        // string, as does a k larger than the number of ties.
        if (cells != null && map.size() != cells.length && values.length >= k) {
            return DecimalUtils.format(values[k - 1]);
        }

        return "";
    }
}
