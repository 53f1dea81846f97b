/*
 * Generates Java source text into an output file. The constructor copies a header file into it
 * line for line. Callers then fill one reusable scratch Symbol through the setters and call a
 * create method, which prints a static accessor for that symbol and stores a copy of it by name.
 * close appends a symbol-table initializer and the closing brace, so it must be called once, after
 * the last symbol.
 */
package hu.brarivan.display;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class IniFileCreator {
	
	private PrintWriter mOutput = null;
	private BufferedReader mHeader = null;
	private Symbol mSymbol = new Symbol();
	/**
	 * Keyed by symbol name, so a repeated name replaces the earlier copy even though both accessor
	 * methods were already printed.
	 */
	private Map<String,Symbol> mSymbols = new HashMap<>();
	
	public IniFileCreator(String outputFileName, String headerFileName) throws IOException {
		mOutput = new PrintWriter(new FileWriter(outputFileName));
		mHeader = new BufferedReader(new FileReader(headerFileName));
		printHeader();
	}
	
	public Set<String> symbols() {
		// Read-only view of the live key set, so it grows as more symbols are created.
		return Collections.unmodifiableSet(mSymbols.keySet());
	}
	
	private void printHeader() throws IOException {
		String line = mHeader.readLine();
		while(line!=null) {
			mOutput.println(line);
			line = mHeader.readLine();
		}
		// The header reader is closed here, so the header is copied only once.
		mHeader.close();
	}
	
	public void close() {
		createInitSymbolsMethod();
		mOutput.print("}");
		mOutput.close();
	}
	
	/**
	 * Resets all fields except expression and page, which carry over from the previous symbol
	 * unless set again.
	 */
	public void clearSymbolProperties() {
		mSymbol.name = "";
		mSymbol.type = "";
		mSymbol.signAndSize = "";
		mSymbol.offset = 0;
		mSymbol.loBit = 0;
		mSymbol.hiBit = 0;
		mSymbol.rows = 0;
		mSymbol.cols = 0;
		mSymbol.scale = 1.0;
		mSymbol.translate = 0.0;
		mSymbol.min = 0.0;
		mSymbol.max = 0.0;
	}
	
	public void setSymbolName(String name) {
		mSymbol.name = name;
	}
	
	public void setSymbolTypeName(String type) {
		mSymbol.type = type.toLowerCase();
	}
	
	public void setSymbolExpression(String expression) {
		mSymbol.expression = expression;
	}
	
	public void setSymbolSignAndSize(String signAndSize) {
		// Lowercased because it becomes the suffix of the called helper name, as in scalar_u8.
		mSymbol.signAndSize = signAndSize.toLowerCase();
	}
	
	public void setSymbolPage(int page) {
		mSymbol.page = page;
	}
	
	public void setSymbolOffset(int offset) {
		mSymbol.offset = offset;
	}
	
	public void setSymbolRows(int rows) {
		mSymbol.rows = rows;
	}
	
	public void setSymbolCols(int cols) {
		mSymbol.cols = cols;
	}
	
	public void setLowBit(int lowBit) {
		mSymbol.loBit = lowBit;
	}
	
	public void setHiBit(int hiBit) {
		mSymbol.hiBit = hiBit;
	}
	
	public void setSymbolScale(double scale) {
		mSymbol.scale = scale;
	}
	
	public void setSymbolTranslate(double translate) {
		mSymbol.translate = translate;
	}
	
	public void setSymbolMin(double min) {
		mSymbol.min = min;
	}
	
	public void setSymbolMax(double max) {
		mSymbol.max = max;
	}
	
	public void createScalarMethod() {
		// A copy is stored because mSymbol is reused for the next symbol. With signAndSize "u8",
		// page 2, offset 10, scale 1.0 and translate 0.0, the body is return
		// scalar_u8(2,10,1.0,0.0);
		mSymbols.put(mSymbol.name,new Symbol(mSymbol));
		mOutput.print("	public static double " + mSymbol.name + "() {\n");
		mOutput.print("		return scalar_" + mSymbol.signAndSize + "(" + mSymbol.page + "," + mSymbol.offset + "," +
				mSymbol.scale + "," + mSymbol.translate + ");\n");
		mOutput.print("	}\n");
	}
	
	public void createExpressionMethod() {
		mSymbols.put(mSymbol.name,new Symbol(mSymbol));
		mOutput.print("	public static double " + mSymbol.name + "() {\n");
		// The expression text is inserted verbatim as Java source.
		mOutput.print("		return " + mSymbol.expression + ";\n");
		mOutput.print("	}\n");
	}
	
	public void createBitsMethod() {
		mSymbols.put(mSymbol.name,new Symbol(mSymbol));
		mOutput.print("	public static double " + mSymbol.name +"() {\n");
		mOutput.print("		return bits_" + mSymbol.signAndSize + "(" + mSymbol.page + "," + mSymbol.offset + "," +
				mSymbol.loBit + "," + mSymbol.hiBit + ");\n");
		mOutput.print("	}\n");
	}
	
	public void createArrayMethod() {
		mSymbols.put(mSymbol.name,new Symbol(mSymbol));
		// A rows value of 0 selects a one-dimensional list of cols values; otherwise a rows by
		// cols nested list is returned.
		if(mSymbol.rows==0) {
			mOutput.print("	public static ArrayList<Double> " + mSymbol.name + "() {\n");
			mOutput.print("		return array_" + mSymbol.signAndSize + "(" + mSymbol.page + "," + mSymbol.offset + "," +
					mSymbol.scale + "," + mSymbol.translate + "," + mSymbol.cols + ");\n");
			mOutput.print("	}\n");
		} else {
			mOutput.print("	public static ArrayList<ArrayList<Double>> " + mSymbol.name + "() {\n");
			mOutput.print("		return array2d_" + mSymbol.signAndSize + "(" + mSymbol.page + "," + mSymbol.offset + "," +
					mSymbol.scale + "," + mSymbol.translate + "," + mSymbol.rows + "," + mSymbol.cols + ");\n");
			mOutput.print("	}\n");
		}
	}
	
	private void createInitSymbolsMethod() {
		mOutput.print("	public static Map<String,Symbol> symbols = initSymbolsMethod();\n");
		mOutput.print("	private static Map<String,Symbol> initSymbolsMethod() {\n");
		mOutput.print("		Map<String,Symbol> symbols = new HashMap<String,Symbol>();\n");
		for(Symbol s : mSymbols.values()) {
			// Only symbols whose page is -1 are written into the generated table.
			if(s.page==-1) {
				mOutput.print("		symbols.put(\"" + s.name + "\",new Symbol(\"" + s.name + "\",\"" + s.name +
					"\"," + String.format("%d",s.page) + "));\n");
			}
		}
		mOutput.print("		return symbols;\n");
		mOutput.print("	}\n");
	}
}
