/*
 * Holds a two-dimensional numeric table: column header values, row header values and a
 * rows-by-cols grid of cells, plus a TableTransformation with header min, max and scale values and
 * a cell scale. toString prints the grid as fixed-width text for inspection.
 */
package hu.brarivan.display.android.widgets;

import java.util.Locale;
import java.util.Vector;

public class VemsTable {
	class TableTransformation{
		float colHeaderMin,colHeaderMax,colHeaderScale;
		float rowHeaderMin,rowHeaderMax,rowHeaderScale;
		float cellScale;
		
		public String toString(){
			String ret;
			
			ret = String.format(Locale.US, "colHeaderScale = %f", colHeaderScale) + "\n";
			ret += String.format(Locale.US, "colHeaderMin = %f", colHeaderMin) + "\n";
			ret += String.format(Locale.US, "colHeaderMax = %f", colHeaderMax) + "\n";

			ret += String.format(Locale.US, "rowHeaderScale = %f", rowHeaderScale) + "\n";
			ret += String.format(Locale.US, "rowHeaderMin = %f", rowHeaderMin) + "\n";
			ret += String.format(Locale.US, "rowHeaderMax = %f", rowHeaderMax) + "\n";

			ret += String.format(Locale.US, "cellScale = %f", cellScale) + "\n";
			return ret;
		}
	}
	
	Vector<Float> colHeader;
	Vector<Float> rowHeader;
	Vector<Vector<Float>> cells;
	/**
	 * toString indexes the headers and cells up to these counts, so the vectors must be assigned
	 * and at least this large first; with 0 and 0 only the header padding is printed.
	 */
	int rows,cols;
	TableTransformation trans;
	
	public VemsTable(){
		trans = new TableTransformation();
	}
	
	/**
	 * Every number uses %5.0f, rounded to a whole number and right-aligned in five characters,
	 * e.g. 1500.4 becomes " 1500"; the leading five spaces align the column header row over the
	 * row-header column.
	 */
	public String toString(){
		String table;
		String rowstring;
		table = "     ";
		
		for (int j = 0; j < cols; j++){
			table += String.format(Locale.US, "%5.0f", colHeader.get(j));
		}
		table = table + "\n";
		
		for (int i = 0; i < rows; i++){
			rowstring = String.format(Locale.US, "%5.0f", rowHeader.get(i));
			for (int j = 0; j < cols; j++){
				rowstring += String.format(Locale.US, "%5.0f", cells.get(i).get(j));
			}
			rowstring += "\n";
			table +=rowstring;
		}
		
		return table;
	}
}
