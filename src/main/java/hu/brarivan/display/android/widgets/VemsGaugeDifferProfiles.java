/*
 * Loads the differential-gauge profiles once from an XML asset, through a lazily created single
 * instance, and serves them keyed by profile name. The constructor builds the asset path, parses
 * the file into the map, then collects each profile's title for display. findProfileName maps a
 * chosen title back to its profile name. If reading or parsing fails, the map keeps only what was
 * parsed before the failure.
 */
package hu.brarivan.display.android.widgets;

import android.util.Log;

import hu.brarivan.display.DiffGaugeProfile;
import hu.brarivan.display.android.SettingsManager;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class VemsGaugeDifferProfiles {
	
	private static VemsGaugeDifferProfiles m_instance=null;
	
	private HashMap<String,DiffGaugeProfile> m_profiles = null; // all profiles
	private String m_profilesXML = null;
	/**
	 * Titles are added in HashMap iteration order, so the list has no defined order.
	 */
	private Vector<String> m_profileNiceNames = null; // array of loaded profiles NICE names
	
	public static VemsGaugeDifferProfiles getInstance() {
		if (null == m_instance) 
			m_instance = new VemsGaugeDifferProfiles();
		return m_instance;
	}
	
	private VemsGaugeDifferProfiles() {
		m_profileNiceNames = new Vector<String>();
		m_profiles = new HashMap<String, DiffGaugeProfile>();
		
		m_profilesXML = SettingsManager.getDeviceManager().getAssetsPath()+"differ_profiles.xml";
		
		// load & parse the profiles file
		parseXML();
		
		// now we can build name array out of this
		for (String k : m_profiles.keySet()) {
			m_profileNiceNames.add(m_profiles.get(k).title);
		}
		
	}
	
	public HashMap<String, DiffGaugeProfile> getProfiles() {
		return m_profiles;
	}
	
	public Vector<String> getProfileNames() {
		return m_profileNiceNames;
	}
	
	public String findProfileName(String nicename) {
		for (String k : m_profiles.keySet()) {
			// Titles are compared exactly; with duplicate titles the first match in map iteration
			// order wins, and no match returns null.
			if (m_profiles.get(k).title.contentEquals(nicename))
				return m_profiles.get(k).name;
		}
		
		return null;
	}
	
	private void parseXML() {
		try (InputStream is = SettingsManager.getContext().getAssets().open(m_profilesXML)) {
	
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		    DocumentBuilder db = dbf.newDocumentBuilder();
		    Document doc = db.parse(is);
		    doc.getDocumentElement().normalize();
		    
		    // Every Profile element anywhere in the document becomes one profile, and a repeated
		    // name replaces the earlier one.
		    NodeList nl = doc.getElementsByTagName("Profile");
		    
		    for (int i = 0; i < nl.getLength(); i++) {
		    	
		    	Element e = (Element) nl.item(i);
		    	
		    	String name = e.getAttribute("name");
		    	DiffGaugeProfile profile = new DiffGaugeProfile();
		    	profile.name = name;
		    	profile.title = e.getAttribute("title");
		    	String min = e.getAttribute("min");
		    	String max = e.getAttribute("max");
		    	
		    	// A missing attribute reads as an empty string, which fails to parse, so the range
		    	// falls back to 0 and 1.
		    	try {
		    		profile.min = Double.parseDouble(min);
		    	} catch (NumberFormatException ex) {
		    		profile.min = 0;
		    	}
		    	
		    	try {
		    		profile.max = Double.parseDouble(max);
		    	} catch (NumberFormatException ex) {
		    		profile.max = 1;
		    	}
		    	
		    	// add symbols
		    	NodeList sym = e.getElementsByTagName("Symbol");
		    	
			    // getElementsByTagName searches all descendants, so Symbol elements nested at any
			    // depth under this profile belong to it.
			    for (int j = 0; j < sym.getLength(); j++) {
		    		Element se = (Element) sym.item(j);
		    		
		    		DiffGaugeProfile.SymbolDescr s = profile.new SymbolDescr();
		    		s.name = se.getAttribute("name");
		    		s.title = se.getAttribute("title");
		    		s.format = se.getAttribute("format");
		    		// A symbol without a format shows whole numbers.
		    		if (s.format.length() == 0) s.format ="%.0f";
		    		
		    		profile.symbols.add(s);
		    	}
		    	
		    	m_profiles.put(name, profile);
		    }
		} catch (Exception ex) {
			// Any failure is only logged, so callers then see an empty or partial map.
			Log.e(VemsGaugeDifferProfiles.class.getSimpleName(), "Cannot open profiles file");
		}
	}

}
