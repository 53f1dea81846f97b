/*
 * Keeps the symbols the program can compute and builds from them the lookup tables a gauge picker
 * needs, translating between display titles, internal names, groups and gauge descriptors. Symbols
 * enter through add(), then reloadGuiSymbols() fills the GUI tables: for the AIM protocol it
 * copies every symbol, otherwise it reads groups, symbols and descriptors from the GaugeDescMgr
 * and keeps only symbols already added. Reloading only adds entries, so earlier ones stay until
 * clear() empties all tables. The query methods read these tables and answer with an empty result
 * or null on a miss.
 */
package hu.brarivan.display;

import hu.brarivan.display.android.FlagManager;
import hu.brarivan.display.android.GaugeDescMgr;
import hu.brarivan.display.android.SettingsManager;
import hu.brarivan.display.android.widgets.VemsGaugeDifferProfiles;
import hu.brarivan.utils.VemsProtocolType;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

public class SymbolManager {
	private static final String TAG = "SymbolManager";
    private GaugeDescMgr m_gdMgr;
    private FlagManager m_flagMgr = null;

    /**
     * Every symbol passed to add(), by name; both reload paths and the flag title filter read it,
     * so symbols must be added before reloadGuiSymbols() runs.
     */
    private Map<String, Symbol> mCalculableSymbols = new HashMap<String, Symbol>();
    /**
     * Only symbols with a channel other than -1; a later symbol on the same channel replaces the
     * earlier one.
     */
    private Map<Integer, Symbol> mAimSymbolsToChannels = new HashMap<Integer, Symbol>();
    /**
     * Symbols offered to the user, filled only by a reload.
     */
    private Map<String, Symbol> mDisplayableSymbols = new HashMap<String, Symbol>();
    
	/**
	 * Display title to internal name; when titles repeat, the last one stored wins.
	 */
	private HashMap<String, String> mSymbolTitlesToSymbolNames = 
			new HashMap<String, String>();
	/**
	 * Every title added by a reload, in insertion order; being a Vector it keeps repeats.
	 */
	private Vector<String> mSymbolTitles  = new Vector<String>();
    private HashMap<String, Integer> mSymbolGroupsByName =
            new HashMap<String, Integer>();
    private HashMap<Integer, String> mSymbolGroupsById =
            new HashMap<Integer, String>();
    /**
     * Group title to the sorted titles of its symbols, built by reloadSymbolsToGroupsMap().
     */
    private HashMap<String, Set<String>> mSymbolsToGroups = 
    		new HashMap<String, Set<String>>();
    private HashMap<String, String> mDescriptorsByName = 
    		new HashMap<String, String>();
    /**
     * Symbol type to the sorted names of the descriptors that apply to it; the inverse of
     * mDescriptorsByName.
     */
    private HashMap<String, Set<String>> mDescriptorsToSymbolTypes = 
    		new HashMap<String, Set<String>>();

    public SymbolManager(GaugeDescMgr gdMgr) {
        m_gdMgr = gdMgr;
    }

    public void setFlagManager(FlagManager flagManager) {
        m_flagMgr = flagManager;
    }

    /**
     * Add symbol to the local map by name and, if it has a channel, to the map by channel
     * @param symbol - instance of Symbol class
     */
    public void add(Symbol symbol) {
        // A symbol with an existing name replaces the old one here, but if its channel differs,
        // the old channel entry stays in mAimSymbolsToChannels.
        mCalculableSymbols.put(symbol.name, symbol);
        if(symbol.channel != -1)
            mAimSymbolsToChannels.put(symbol.channel, symbol);
    }

    public Symbol getAimSymbolByChannel(Integer channel) {
        return mAimSymbolsToChannels.get(channel);
    }

    public void clear() {
        mCalculableSymbols.clear();
        mAimSymbolsToChannels.clear();
    	clearGuiSymbols();
    }
    
    private String getFlagSymbolByNicename(String nicename) {
    	if (m_flagMgr == null) {
    		return "";
    	}
    	
    	return m_flagMgr.getSymbolName(nicename);
    }
    	
    /**
     * Flag gauges ask the flag manager, or get an empty string when none is set. Under AIM every
     * other gauge type, and otherwise regular gauges, use the title map, which returns null for an
     * unknown title. Compass maps only "Bearing" to "gpsBearing", and differential returns the
     * profile name or an empty string.
     */
    public String getNameByNiceName(GaugeBase.GaugeType gType,  String niceName) {

        if (SettingsManager.getProtocolType() == VemsProtocolType.AIM) {
            switch (gType) {
                case GAUGE_FLAG:
                    return getFlagSymbolByNicename(niceName);
                default:
                    return mSymbolTitlesToSymbolNames.get(niceName);
            }
        } else {
            switch (gType) {
                case GAUGE_FLAG:
                    return getFlagSymbolByNicename(niceName);
                case GAUGE_COMPASS:
                    if ("Bearing".equals(niceName))
                        return "gpsBearing";
                    return "";
                case GAUGE_DIFFERENTIAL:
                    String diffProfileName = VemsGaugeDifferProfiles.getInstance().findProfileName(niceName);
                    if (diffProfileName == null)
                        return "";
                    return diffProfileName;
                default:
                    return mSymbolTitlesToSymbolNames.get(niceName);
            }
        }
    }
    
    /**
     * Returns the live key set of the group map, so removing from it also removes groups from the
     * manager.
     */
    public Set<String> getSymbolGroupsTitles(GaugeBase.GaugeType gType) {
    	switch (gType) {
	    	case GAUGE_REGULAR: return mSymbolGroupsByName.keySet();
	    	default: return new TreeSet<String>();
    	}
    }
    
    public Set<String> getSymbolsTitles(GaugeBase.GaugeType gType, String groupName) {
    	switch (gType) {
	    	
	    	case GAUGE_REGULAR: {
                if (SettingsManager.getProtocolType() == VemsProtocolType.AIM) {
                    TreeSet<String> allSymbols = new TreeSet<String>(mSymbolTitles);
                    Vector<String> flagSymbols = new Vector<String>();
                    for (String st : allSymbols) {
                        String name = mSymbolTitlesToSymbolNames.get(st);
                        // m_flagMgr is not checked for null here, so regular gauges under AIM need
                        // setFlagManager() first.
                        if (m_flagMgr.getFlag(name) != null) {
                            flagSymbols.add(st);
                        }
                    }

                    // Removal happens in a second pass because removing from the TreeSet while
                    // iterating it would throw ConcurrentModificationException.
                    for (String st : flagSymbols) {
                        allSymbols.remove(st);
                    }

                    return allSymbols;
                }
                else {
                    // The stored set itself is returned, so a caller that changes it changes the
                    // manager's group data.
                    Set<String> groupSymbols = mSymbolsToGroups.get(groupName);
                    if (groupSymbols == null) {
                        groupSymbols = new TreeSet<String>();
                    }
                    return groupSymbols;
                }
	    	}
            
	    	case GAUGE_COMPASS: {
	    		return new TreeSet<String>();
	    	}
            
            case GAUGE_FLAG: {
                if (m_flagMgr == null) {
                    return new TreeSet<String>();
                }

                // Keeps only flags whose symbol name was added as a calculable symbol; the titles
                // sit in a sorted copy so they can be removed in a second pass.
                TreeSet<String> titles = new TreeSet<String>(m_flagMgr.getFlagNames());
                Vector<String> undefinedFlagTitles = new Vector<String>();

                for (String flagTitle : titles) {
                    String flagName = m_flagMgr.getSymbolName(flagTitle);
                    if (!mCalculableSymbols.containsKey(flagName)) {
                        undefinedFlagTitles.add(flagTitle);
                    }
                }

                for (String flagTitle : undefinedFlagTitles) {
                    titles.remove(flagTitle);
                }

                return titles;
            }
	    	
            case GAUGE_DIFFERENTIAL: {
                VemsGaugeDifferProfiles differProfiles = VemsGaugeDifferProfiles.getInstance();
                return new TreeSet<String>(differProfiles.getProfileNames());
            }

	    	default: return new TreeSet<String>();
    	}
    }
    
	/**
	 * Walks from title to name to displayable symbol to its symbolType, then returns the stored
	 * descriptor set for that type; a miss at any step returns a new empty set.
	 */
	public Set<String> getGaugeDescriptorsTitles(String symbolTitle) {
    	String symbolName = mSymbolTitlesToSymbolNames.get(symbolTitle);
    	if (symbolName == null) return new TreeSet<String>();

    	Symbol symbol = mDisplayableSymbols.get(symbolName);
    	if (symbol == null) return new TreeSet<String>();
    	
    	String symbolType = symbol.symbolType;

    	Set<String> descTitles = mDescriptorsToSymbolTypes.get(symbolType);
    	if (descTitles != null) return descTitles;
    	
    	return new TreeSet<String>();
	}
    
    public void reloadGuiSymbols() {
        if (SettingsManager.getDeviceManager().getProtocolType() == VemsProtocolType.AIM) {
            reloadAimGuiSymbols();
        }
        else {
            reloadTriggerFrameGuiSymbols();
        }
    }
    
    private void clearGuiSymbols() {
        mDisplayableSymbols.clear();
    	mSymbolTitlesToSymbolNames.clear();
    	mSymbolTitles.clear();
        mSymbolGroupsByName.clear();
        mSymbolGroupsById.clear();
        mSymbolsToGroups.clear();
        mDescriptorsByName.clear();
        mDescriptorsToSymbolTypes.clear();
    }

    private void reloadAimGuiSymbols() {
        for(Map.Entry<String, Symbol> entry : mCalculableSymbols.entrySet()) {
            Symbol sym = entry.getValue();
            String name = sym.name;
            String nicename = sym.nicename;

            mDisplayableSymbols.put(name, sym);
            mSymbolTitlesToSymbolNames.put(nicename, name);
            mSymbolTitles.add(nicename);
        }
    }

    /**
     * The descriptor manager is closed and reopened for the current device and protocol before
     * reading. Group ids must be inverted before symbols are grouped, and filtering must come
     * before grouping so only kept symbols land in groups. Descriptors are read last and then
     * inverted.
     */
    private void reloadTriggerFrameGuiSymbols() {

    	m_gdMgr.close();
		m_gdMgr.open( SettingsManager.getDeviceManager().getDeviceType(), SettingsManager.getDeviceManager().getProtocolType());

        m_gdMgr.getSymbolGroups(mSymbolGroupsByName);
        reloadSymbolGroupsById();
    	m_gdMgr.getSymbols(mDisplayableSymbols);
        filterDisplayableSymbols();
        reloadSymbolsToGroupsMap();
        m_gdMgr.getGaugeDescriptor(mDescriptorsByName);
        reloadDescriptorsToSymbolsTypes();
    }

    /**
     * If two group names share an id, the one the HashMap iterates last is kept.
     */
    private void reloadSymbolGroupsById() {
        for (Map.Entry<String, Integer> entry :
                mSymbolGroupsByName.entrySet()) {
            Integer id = entry.getValue();
            String name = entry.getKey();
            mSymbolGroupsById.put(id, name);
        }
    }

    private void filterDisplayableSymbols() {
        Vector<String> keysForRemove = new Vector<String>();
        // Keys to drop are gathered first because removing from a HashMap while iterating its
        // entry set throws. Removal uses sym.name as the key, so it takes effect only for entries
        // stored under their own name.
        for(Map.Entry<String, Symbol> entry : mDisplayableSymbols.entrySet()) {
            Symbol sym = entry.getValue();
            String name = sym.name;
            if (!mCalculableSymbols.containsKey(name)) {
                keysForRemove.add(name);
            }
        }

        for (String key : keysForRemove) {
            mDisplayableSymbols.remove(key);
        }

        for(Map.Entry<String, Symbol> entry : mDisplayableSymbols.entrySet()) {
            Symbol value = entry.getValue();
            String name = value.name;
            String nicename = value.nicename;

            mSymbolTitlesToSymbolNames.put(nicename, name);
            mSymbolTitles.add(nicename);
        }
    }

    /**
     * Symbols whose groupId matches no known group, such as the default -1, are left out of every
     * group.
     */
    private void reloadSymbolsToGroupsMap() {
        for (Map.Entry<String, Symbol> entry :
                mDisplayableSymbols.entrySet()) {
            Symbol sym = entry.getValue();
            Integer symGroupId = sym.groupId;
            String symGroup = mSymbolGroupsById.get(symGroupId);

            if (symGroup == null)
                continue;

            Set<String> symbols = mSymbolsToGroups.get(symGroup);
            if (symbols == null) {
                symbols = new TreeSet<String>();
                mSymbolsToGroups.put(symGroup, symbols);
            }

            symbols.add(sym.nicename);
            mSymbolTitlesToSymbolNames.put(sym.nicename, sym.name);
        }
    }

    private void reloadDescriptorsToSymbolsTypes() {
        // Inverts the descriptor map: descriptors "A" and "B" both of type "t" give "t" mapped to
        // {A, B}.
        for (Map.Entry<String, String> e : mDescriptorsByName.entrySet()) {
            String descName = e.getKey();
            String symType = e.getValue();

            Set<String> descriptors = mDescriptorsToSymbolTypes.get(symType);
            if (descriptors == null) {
                descriptors = new TreeSet<String>();
                mDescriptorsToSymbolTypes.put(symType, descriptors);
            }

            descriptors.add(descName);
        }
    }
	
    /**
     * The gauge type is not used; an unknown name gives an empty string.
     */
    public String getSymbolsTitle(GaugeBase.GaugeType gType, String symName) {		
	    Symbol symbol = mDisplayableSymbols.get(symName);
	    if (symbol == null) return "";
	
	    return symbol.nicename;
    }
    
    /**
     * A missing link anywhere from title to name, symbol or group gives an empty string.
     */
    public String getGroupTitleBySymbolTitle(String symbolTitle) {    	
	    String symName = mSymbolTitlesToSymbolNames.get(symbolTitle);  
	    if (symName == null) return "";


        Symbol displayableSymbol = mDisplayableSymbols.get(symName);
        if (displayableSymbol == null) return "";

	    Integer groupId = displayableSymbol.groupId;
	    String groupTitle = mSymbolGroupsById.get(groupId);
	    if (groupTitle == null) return "";
    	
	    return groupTitle;
    }
    
    /**
     * Adds to the name map only; symbols added this way are not found by getAimSymbolByChannel().
     */
    public void add(Map<String, Symbol> newSymbols) {
        mCalculableSymbols.putAll(newSymbols);
    }
    
    public String getSymbolGroupTitle(String symbolTitle) {
    	return "";
    }
}
