/*
 * Turns a flat list of raw integers into a 3D table, either straight into normalized points
 * (convert) or through a VemsTable. The list holds rows*cols cell values in row-major order, then
 * cols column headers, then rows row headers. With the VemsTable path, call createTableFromRawData
 * first, then calculateTransformation to store the scaling in table.trans, and then
 * applyTransformation to produce the points. Each path maps column headers to x, cells to y and
 * row headers to z, with rows inverted so z = 1 - scaled row.
 */
package hu.brarivan.display.android.widgets;

import hu.brarivan.utils.Point3D;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;

public abstract class TableConverter3D {
	public final static int MAX_COLS = 16;
	public final static int MAX_ROWS = 14;

	
	public static Vector<Point3D> convert(ArrayList<Integer> raw,
			TableDesc desc) {
		
		Vector<Point3D> table_points = new Vector<Point3D>();
		Vector<Float> table_cols = new Vector<Float>();
		Vector<Float> table_rows = new Vector<Float>();
		
		if (desc.cols<0 || desc.cols>MAX_COLS){
			return table_points;
		}
		
		// rows are limited by the column limit, not MAX_ROWS
		if (desc.rows<0 || desc.rows>16){
			return table_points;
		}
		
		
		// Needed list length: for rows=2 and cols=3 this is 6+3+2=11, and pos=6 is where the
		// column headers start, with the row headers at 9..10.
		int size = desc.rows*desc.cols + desc.cols + desc.rows;
		int pos = desc.rows*desc.cols;

		if (raw.size() < size) {
			return table_points;
		}
		
		

		// ----------------------------------------------------------------------
		// First calculate the table cell values...
		Vector<Float> table_points_z = new Vector<Float>();
		float front_offset = desc.cellMin;

		float front_div = desc.cellMax;

		front_offset = Math.min(front_offset, front_div);
		front_div = Math.max(front_offset, front_div);

		// The +1 keeps the divisor above zero when min equals max. For cellMin=0 and cellMax=255
		// the divisor is 256, so a raw 128 becomes 0.5.
		front_div = (front_div - front_offset + 1.0f);

		if (front_div > 0.f) {
			front_div = 1.0f / front_div;
		} else {
			 front_div = 1.0f;
		}

		for (int i=0; i<desc.rows*desc.cols; ++i) {
			float z = raw.get(i).intValue();
			float scaled_z = (z - front_offset)*front_div;
			
			table_points_z.add(scaled_z);
		}
		
		// ----------------------------------------------------------------------
		// First calculate the table Col head values...
		front_offset = desc.colMax;
		// The search starts with desc.colMax as the low bound and desc.colMin as the high bound,
		// and the header values then lower or raise them. A header set narrower than the
		// descriptor range therefore still sets the scale.
		front_div = desc.colMin;

		for (int i=pos; i<pos+desc.cols; ++i) {
			int value = raw.get(i).intValue();
			if (value < front_offset) {
				front_offset = value;
			} else if (value > front_div) {
				front_div = value;
			}
		}

		// pos now points past the column headers, at the first row header. The scaling loop below
		// walks back over the column headers by starting at pos-desc.cols.
		pos +=desc.cols;
		
		front_offset = Math.min(front_offset, front_div);
		front_div = Math.max(front_offset, front_div);

		front_div = (front_div - front_offset + 1);

		if (front_div > 0) {
			front_div = 1.0f / front_div;
		} else {
			front_div = 1.0f;
		}

		for (int i=pos-desc.cols; i<pos; ++i) {
			float value = raw.get(i).intValue();
			
			float scaled_value = (value - front_offset)*front_div;
			table_cols.add(scaled_value);
		}

		// ----------------------------------------------------------------------
		// Setup clamping for the table Row head values
		front_offset = desc.rowMax;
		front_div = desc.rowMin;

		for (int i=pos; i<pos+desc.rows; ++i) {
			int value = raw.get(i).intValue();
			if (value < front_offset) {
				front_offset = value;
			} else if (value > front_div) {
				front_div = value;
			}
		}

		front_offset = Math.min(front_offset, front_div);
		front_div = Math.max(front_offset, front_div);

		front_div = (front_div - front_offset + 1);
		if (front_div > 0) {
			front_div = 1.0f / front_div;
		} else {
			front_div = 1.0f;
		}

		for (int i=pos; i<pos+desc.rows; ++i) {
			// Inverted, so the smallest row header maps near 1 and the largest near 0.
			float value = 1.0f-((raw.get(i).intValue() - front_offset) * front_div);
			table_rows.add(value);
		}
		
		// ----------------------------------------------------------------------
		for (int i=desc.rows-1; i>=0; --i) {
			for (int j=0; j<desc.cols; ++j) {
				Point3D p = new Point3D(	table_cols.get(j), 
											table_points_z.get(i*desc.cols+j),
											table_rows.get(i));
				table_points.add( p );
			}
		}
		
		return table_points;
	}

	/**
	 * Builds a VemsTable whose cells and headers are the raw values times the descriptor's scale
	 * factors. Returns null when the dimensions are out of range or the list is too short.
	 */
	public static VemsTable createTableFromRawData(ArrayList<Integer> raw, TableDesc desc){

		Vector<Point3D> table_points = new Vector<Point3D>();

		if (desc.cols<0 || desc.cols>MAX_COLS){
			return null;
		}

		// rows are limited by the column limit, not MAX_ROWS
		if (desc.rows<0 || desc.rows>16){
			return null;
		}
		
		int size = desc.rows*desc.cols + desc.cols + desc.rows;
		int pos = desc.rows*desc.cols;

		if (raw.size() < size) {
			return null;
		}

		VemsTable table = new VemsTable();
		table.cols = desc.cols;
		table.rows = desc.rows;
		
		// ----------------------------------------------------------------------
		// First calculate the table cell values...
		table.cells = new Vector<Vector<Float>>();

		for (int y=0; y<desc.rows; y+=1) {
			table.cells.add( new Vector<Float>());
			for (int x=0; x<desc.cols; x+=1) {
				// Output row y reads raw row rows-y-1, so cells are stored bottom row first. The
				// row header is reversed below to stay aligned with them.
				float value= raw.get((desc.rows-y-1)*desc.cols+x)*desc.cellScale;
				table.cells.get(y).add(Float.valueOf(value));
			}
		}
		
		// ----------------------------------------------------------------------
		// First calculate the table Col head values...

		table.colHeader = new Vector<Float>();
		
		for (int i=pos; i<pos+desc.cols; ++i) {
			float value = raw.get(i)*desc.colScale;
			table.colHeader.add(Float.valueOf(value));
		}

		pos +=desc.cols;
		

		// ----------------------------------------------------------------------
		// Setup clamping for the table Row head values

		table.rowHeader = new Vector<Float>();
		for (int i=pos; i<pos+desc.rows; ++i) {
			float value= raw.get(i)*desc.rowScale;
			table.rowHeader.add(Float.valueOf(value));
		}
		Collections.reverse(table.rowHeader);
		
		return table;
	}
	
	/**
	 * Fills table.trans with the ranges and reciprocal scales that applyTransformation uses. It
	 * reads table.colHeader and table.rowHeader, so it needs a table from createTableFromRawData.
	 */
	public static void calculateTransformation(VemsTable table,TableDesc desc){
		
		// Calculate transformation parameters
		float cellMin = Math.min(desc.cellMin, desc.cellMax);
		float cellMax = Math.max(desc.cellMin, desc.cellMax);
		float cellDnom = (cellMax - cellMin + 1.0f);
		float cellScale = cellDnom > 0.f ? 1.0f / cellDnom : 1.0f ;
		
		table.trans.cellScale = cellScale;
		
		float tmpMin = desc.colMax;
		float tmpMax = desc.colMin;

		for (int i=0; i<table.cols; i+=1) {
			// Header values are truncated to int before the range search, for example 12.7 counts
			// as 12.
			int value = table.colHeader.get(i).intValue();
			if (value < tmpMin) {
				tmpMin = value;
			} else if (value > tmpMax) {
				tmpMax = value;
			}
		}
		
		float colMin = Math.min(tmpMin, tmpMax);
		float colMax = Math.max(colMin, tmpMax);
		float colDnom = (colMax-colMin + 1.0f);
		float colScale = colDnom > 0.f ? 1.0f / colDnom : 1.0f ;

		table.trans.colHeaderMin = colMin;
		table.trans.colHeaderMax = colMax;
		table.trans.colHeaderScale = colScale;
			
		tmpMin = desc.rowMax;
		tmpMax = desc.rowMin;

		for (int i=0; i<desc.rows; i+=1) {
			float value = table.rowHeader.get(i).intValue();
			if (value < tmpMin) {
				tmpMin = value;
			}
			if (value > tmpMax) {
				tmpMax = value;
			}
		}

		float rowMin = Math.min(tmpMin, tmpMax);
		float rowMax = Math.max(rowMin, tmpMax);
		float rowDnom = (rowMax-rowMin + 1.0f);

		float rowScale = rowDnom > 0.f ? 1.0f / rowDnom : 1.0f ;

		table.trans.rowHeaderMin = rowMin;
		table.trans.rowHeaderMax = rowMax;
		table.trans.rowHeaderScale = rowScale;
		
	}
	
	public static Vector<Point3D> applyTransformation(VemsTable table){
		Vector<Point3D> out = new Vector<Point3D>();
		
		for (int y=0; y<table.rows; y+=1) {
			for (int x=0; x<table.cols; x+=1) {
				
				float px = (table.colHeader.get(x)-table.trans.colHeaderMin)*table.trans.colHeaderScale;
				// The cell value is multiplied by cellScale alone, with no minimum subtracted,
				// unlike the two header axes.
				float py = table.cells.get(y).get(x)*table.trans.cellScale;
				float pz = 1.0f-(table.rowHeader.get(y)-table.trans.rowHeaderMin)*table.trans.rowHeaderScale;
				
				Point3D p = new Point3D(px,py,pz);
				
				out.add(p);
			}
		}
		
		return out;
	}
	
}
