/*
 * Holds the description of one value: its internal name and display title, address or expression,
 * raw size and sign, bit range, scale, offset, limits, channel and page, plus the symbols it
 * depends on. Symbols are ordered by evalOrder, which also decides how the sorted dependencies set
 * behaves. The copy constructor makes a second instance that shares the descriptive fields.
 */
package hu.brarivan.display;

import java.util.Locale;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

public class Symbol implements Comparable<Symbol> {
	public Symbol() {
		super();
	}
	
	/**
	 * Copies every descriptive field, but evalOrder starts at 0 and dependencies and labels start
	 * as new empty collections, so ordering and dependency data are not carried over.
	 */
	public Symbol(Symbol sym) {
		this.name       = sym.name;
		this.nicename   = sym.nicename;
		this.expression = sym.expression;
		this.symbolType = sym.symbolType;
		this.groupId    = sym.groupId;
		this.type       = sym.type;
		this.signAndSize= sym.signAndSize;
		this.signed     = sym.signed;
		this.size       = sym.size;
		this.offset     = sym.offset; 
        this.channel    = sym.channel;
        this.page       = sym.page;
        this.unit       = sym.unit;
        this.scale      = sym.scale;
        this.translate  = sym.translate;
        this.min        = sym.min;
        this.max        = sym.max;
        this.loBit      = sym.loBit;
        this.hiBit      = sym.hiBit;
        this.rows       = sym.rows;
        this.cols       = sym.cols;
	}
		
	public Symbol(String a_name, String a_nicename, int a_channel) {
		this.name = a_name; this.nicename = a_nicename; this.channel = a_channel;
	}
	public Symbol(String a_name, String a_nicename, int a_channel, double a_scale, double a_translate) {
		this.name = a_name; this.nicename = a_nicename; this.channel = a_channel; this.scale = a_scale; this.translate = a_translate;
	}

	@Override
	public String toString() {
		String str;
		str = "name = "  +name;
		str += ", nice name = " + nicename;
		str += ", type = " + type;
        // Locale.US keeps a dot as the decimal separator whatever the device locale is.
        str += String.format(Locale.US, " page = %d", page);
		str += String.format(Locale.US, " ch = %d, scale = %f, translate = %f, min = %f, max = %f  ",channel,scale,translate,min,max);
        str += String.format(Locale.US, " loBit = %d, hiBit = %d", loBit, hiBit);
        str += String.format(Locale.US, " expr = %s", expression);

        // Labels are appended one after another with no separator between them.
        for(int i=0; i<labels.size(); ++i) {
            str += labels.get(i);
        }
		return str;
	}
	
	/**
	 * Reads a sign letter plus a width: "S16" gives signed, size 2, and "U32" gives unsigned, size
	 * 4, while any other width gives size 1. Strings shorter than three characters, "S8" among
	 * them, give unsigned size 1, and null throws NullPointerException.
	 */
	public void setSize(String sizeString) {
		if (sizeString.length() < 3) {
			size=1;
			signed=false;
		} else {
			signed = (0 == sizeString.substring(0,1).compareTo("S"));
			if (0 == sizeString.substring(1).compareTo("32")) {
				size=4;
			} else if (0 == sizeString.substring(1).compareTo("16")) {
				size=2;
			} else {
				size=1;
			}
		}
	}
	
	public void setLoBit(int aLoBit) { loBit = aLoBit; }
	public void setHiBit(int aHiBit) { hiBit = aHiBit; }

    /**
     * Expression evaluation order; symbols are compared in ascending order of this value.
     */
    public int evalOrder;

    public double   scale = 0.0;
	public double   translate=0.0;
	public double   min = 0.0;
	public double   max = 0.0;
	public int      loBit = 0;
	public int      hiBit = 0;
	public int      rows = 0;
	public int      cols = 0;
	public String   name = "";
	public String   nicename = "";
	public String expression = ""; // memory address or expression in case of calculated variables
	public String symbolType = "";
	public int 		groupId = -1;
	public String   type = "";
	public String	signAndSize = "";
	public boolean  signed;
	public int      channel = -1;
	public int      page = -1;
	public int      size;
	public int      offset;
	public String   unit = "";
    /**
     * Being a TreeSet ordered by compareTo, two dependencies with the same evalOrder count as one,
     * so the second is not added.
     */
    public SortedSet<Symbol> dependencies = new TreeSet<>();
    public Vector<String> labels = new Vector<>();

    /**
     * Compares only evalOrder, so symbols with different names but equal order compare as 0.
     */
    @Override
    public int compareTo(Symbol s) {
        if (evalOrder < s.evalOrder)
            return -1;
        else if ( evalOrder > s.evalOrder)
            return 1;
        return 0;
    }
}
