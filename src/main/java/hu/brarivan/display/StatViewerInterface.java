/*
 * Receives a symbol manager and an integer-to-integer statistics map to show.
 */
package hu.brarivan.display;

import java.util.TreeMap;

public interface StatViewerInterface {
    void setSymbolManager(SymbolManager symbolManager);

    void updateStatistics(TreeMap<Integer, Integer> map);
}
