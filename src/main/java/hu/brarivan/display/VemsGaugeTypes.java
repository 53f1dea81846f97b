/*
 * Static registry of gauge types, keyed by short name, that holds a display name, a
 * GaugeBase.GaugeType and a default Size. Init() fills the maps and then _fillVectors() copies the
 * name map into two parallel vectors, so index i in both vectors refers to the same type. Init()
 * does not clear anything first, so a second call appends every name to the vectors again.
 * setAIMMode() clears all five containers before it calls Init(), and leaves out "differ" when AIM
 * mode is on.
 */
package hu.brarivan.display;

import hu.brarivan.utils.Size;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

public class VemsGaugeTypes {

    /**
     * Insertion order fixes the vector order: arcbar, differ (non-AIM only), digital, flag, graph,
     * round.
     */
    private static LinkedHashMap<String, String> m_gaugetypes = new LinkedHashMap<>(); //with order
    private static HashMap<String, GaugeBase.GaugeType> m_gaugesymboltypes = new HashMap<>();
    private static Vector<String> m_names = new Vector<>();
    private static Vector<String> m_nicenames = new Vector<>();
    private static HashMap<String, Size> m_gaugeDefSize = new HashMap<>();

    private static boolean m_AIMMode;

    public static void Init() {
        m_gaugetypes.put("arcbar", "Arcbar");
        if (!m_AIMMode) {
            m_gaugetypes.put("differ", "Differ");
        }
        m_gaugetypes.put("digital", "Digital");
        m_gaugetypes.put("flag", "Flag");
        m_gaugetypes.put("graph", "Graph");
        m_gaugetypes.put("round", "Round");

        m_gaugeDefSize.put("arcbar", new Size(500, 178));
        m_gaugeDefSize.put("digital", new Size(235, 80));
        m_gaugeDefSize.put("graph", new Size(480, 480));
        m_gaugeDefSize.put("round", new Size(240, 240));
        m_gaugeDefSize.put("flag", new Size(240, 40));
        // "compass" gets a size and a symbol type but no display name, so it never appears in the
        // name vectors and getNicename("compass") returns null.
        m_gaugeDefSize.put("compass", new Size(300, 300));
        if (!m_AIMMode) {
            m_gaugeDefSize.put("differ", new Size(250, 80));
        }

        m_gaugesymboltypes.put("arcbar", GaugeBase.GaugeType.GAUGE_REGULAR);
        if (!m_AIMMode) {
            m_gaugesymboltypes.put("differ", GaugeBase.GaugeType.GAUGE_DIFFERENTIAL);
        }
        m_gaugesymboltypes.put("digital", GaugeBase.GaugeType.GAUGE_REGULAR);
        m_gaugesymboltypes.put("flag", GaugeBase.GaugeType.GAUGE_FLAG);
        m_gaugesymboltypes.put("compass", GaugeBase.GaugeType.GAUGE_COMPASS);
        m_gaugesymboltypes.put("graph", GaugeBase.GaugeType.GAUGE_REGULAR);
        m_gaugesymboltypes.put("round", GaugeBase.GaugeType.GAUGE_REGULAR);

        _fillVectors();
    }

    public static void setAIMMode(boolean isAIMMode) {
        m_AIMMode = isAIMMode;
        m_gaugetypes.clear();
        m_gaugesymboltypes.clear();
        m_gaugeDefSize.clear();
        m_names.clear();
        m_nicenames.clear();

        Init();
    }

    /**
     * Returns null for a name that has no symbol type, for example "differ" in AIM mode.
     */
    public static GaugeBase.GaugeType getGaugeType(String name) {
        return m_gaugesymboltypes.get(name);
    }

    /**
     * Hands out the live map, not a copy, so a caller that changes it changes the registry.
     */
    static HashMap<String, String> getTypes() {
        return m_gaugetypes;
    }

    static Vector<String> getShortNames() {
        return m_names;
    }

    public static Vector<String> getNiceNames() {
        return m_nicenames;
    }

    /**
     * Relies on the parallel vectors; in AIM mode "Digital" is at index 1 and maps to "digital",
     * in non-AIM mode it is at index 2.
     */
    public static String getNameByNiceName(String nicename) {
        int i = m_nicenames.indexOf(nicename);
        if (i == -1) return null;
        return m_names.get(i);
    }

    public static String getNicename(String gt) {
        if (!m_gaugetypes.containsKey(gt)) return null;
        return m_gaugetypes.get(gt);
    }

    public static Size getGaugeDefaultSize(String gt) {
        if (!m_gaugeDefSize.containsKey(gt)) return null;
        return m_gaugeDefSize.get(gt);
    }

    /**
     * Walks the LinkedHashMap in insertion order and appends each key and value, which keeps the
     * two vectors aligned index for index.
     */
    static private void _fillVectors() {
        java.util.Iterator it = m_gaugetypes.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pairs = (Map.Entry) it.next();
            m_names.add((String) pairs.getKey());
            m_nicenames.add((String) pairs.getValue());
        }
    }
}
