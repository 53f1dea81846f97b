/*
 * Shows a 3D surface of a 16 by 14 table with a live marker, in a FrameLayout under a title and a
 * rotation toggle button. When OpenGL ES 2.0 is missing it shows only an error text.
 * refreshTableData turns a raw value list into mTable through TableConverter3D and hands the
 * display points to table3d. update then reads "rpm" and "map", interpolates the cell value at
 * that spot and moves the marker, but does nothing until a refresh has produced a table. Most
 * GaugeBase and MultipleSymbolViewer methods are empty or return fixed values.
 */
package hu.brarivan.display.android.widgets;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.brarivan.display.GaugeBase;
import hu.brarivan.display.MultipleSymbolViewer;
import hu.brarivan.display.ThemeBase;
import hu.brarivan.utils.GLES20Helper;
import hu.brarivan.utils.Point2D;
import hu.brarivan.utils.Point3D;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.NoSuchElementException;
import java.util.Random;
import java.util.Vector;

public class VemsTableView3DOverlay extends FrameLayout implements GaugeBase, MultipleSymbolViewer {

	private static final String TAG = "VemsTableView3DOverlay";
	
	private int m_shownOnScreen;
	/**
	 * Null when OpenGL ES 2.0 is missing; callers guard with a null check or isSupported before
	 * touching it.
	 */
	private VemsTableView3D table3d = null;
	/**
	 * Mirrors the toggle button's state; the click handler reads it before flipping it, so the
	 * label and table3d stay in step.
	 */
	private boolean isRotationEnabled = false;
	private boolean isSupported = false;
	
	private Vector<String> m_symbols = new Vector<String>();
	
	private TableDesc mTableDesc;
	/**
	 * Last converted table: null until refreshTableData succeeds, and set back to null when a
	 * conversion fails, which makes update() ignore incoming data.
	 */
	private VemsTable mTable;
	
	public VemsTableView3DOverlay(Context context) {
		super(context);
		// Checked first because the GL view is only made on supported devices; the early return
		// leaves the error text as the only child.
		isSupported = GLES20Helper.checkGL20Support(context);	
		if (!isSupported) {
			TextView errMsg = new TextView(context);
			errMsg.setTextSize(20);
			errMsg.setText("TableView3D is not supported on this device.");
			addView(errMsg, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			return;
		}
	
		mTableDesc = createTableDesc();
		m_symbols.add("rpm");
		m_symbols.add("map");
		
		table3d = new VemsTableView3D(context, mTableDesc.cols, mTableDesc.rows);
		addView(table3d);

		TextView txtMsg = new TextView(context);
		txtMsg.setTextSize(20);
		txtMsg.setText("3D TABLE DEMO");
		LayoutParams txtMsgLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		txtMsgLP.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		addView(txtMsg, txtMsgLP);

		LinearLayout llButtons = new LinearLayout(context);
		llButtons.setOrientation(LinearLayout.VERTICAL);
		
		Button enableRotationBtn = new Button(context);
		enableRotationBtn.setText("Enable Rotation");
		llButtons.addView(enableRotationBtn);
		
		LayoutParams llButtonsLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		llButtonsLp.gravity = Gravity.TOP | Gravity.RIGHT;
		llButtonsLp.setMargins(2, 2, 2, 2);
		addView(llButtons, llButtonsLp);
		
		enableRotationBtn.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				if (isRotationEnabled) {	
					((Button)v).setText("Enable Rotation");
					table3d.setEnableRotation(false);
				} else {
					((Button)v).setText("Disable Rotation");
					table3d.setEnableRotation(true);
				}
				isRotationEnabled = !isRotationEnabled;
			}
		});		
	
		
	}

	/**
	 * Describes the 16 by 14 table: cells span 0–255 at scale 1, column headers 100–25500 at scale
	 * 100, row headers 0–255 at scale 2; TableConverter3D reads it when converting raw data.
	 */
	private TableDesc createTableDesc() {
		TableDesc td = new TableDesc();
		td.cols = 16;
		td.rows = 14;

		td.cellMin = 0.0f;
		td.cellMax = 255.0f;
		td.cellScale = 1.0f;
		
		td.colMin = 100.0f;
		td.colMax = 25500.0f;
		td.colScale = 100.0f;
		
		td.rowMin = 0.0f;
		td.rowMax = 255.0f;
		td.rowScale = 2.0f;

		return td;
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);	
	}

	@Override
	public boolean canSymbolChanged() {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	@Override
	public void refresh(int width, int height, ThemeBase theme) {
	}


	@Override
	public boolean canSizeChanged() {
		return false;
	}

	@Override
	public GaugeType getType() {
		return null;
	}

	@Override
	public boolean canFontSizeChanged() {
		return false;
	}

	@Override
	public boolean isThemeable() {
		return false;
	}

	@Override
	public void update(double val) {
	}

	@Override
	public void setTheme(ThemeBase theme) {
	}

	@Override
	public void setSymbol(String aSymbol) {
	}

	@Override
	public String getSymbolName() {
		return null;
	}

	@Override
	public boolean isMovable() {
		return false;
	}

	@Override
	public void setMovable(boolean isMove) {
	}

	@Override
	public void setGaugeDescr(String gaugeDescr) {
	}

	@Override
	public String getGaugeDescr() {
		return null;
	}

	@Override
	public void onClean() {
	}

	@Override
	public void setShownOnScreen(int b) {
		m_shownOnScreen = b;
	}

	@Override
	public int getShownOnScreen() {
		return m_shownOnScreen;
	}

	@Override
	public void setSymbols(Collection<String> aSymbols) {
	}

	@Override
	public Vector<String> getSymbols() {
		return m_symbols;
	}

	/**
	 * The host must forward its lifecycle calls here; both do nothing on unsupported devices.
	 */
	public void onPause() {
		if (table3d != null) table3d.onPause();
	}

	public void onResume() {
		if (table3d != null) table3d.onResume();
	}
	
	/**
	 * Shows a random surface first, then converts rawData with the fixed descriptor and, if that
	 * gives a table, transforms it to display points that replace the surface. If conversion
	 * returns null, the random surface stays and update() stops moving the marker.
	 */
	public void refreshTableData(ArrayList<Integer> rawData) {
		if (!isSupported) {
			return;
		}
		refreshTableWithRandomValues();
		mTable = TableConverter3D.createTableFromRawData(rawData, mTableDesc); 
		if (mTable == null) {
			return;
		}
		
		TableConverter3D.calculateTransformation(mTable, mTableDesc);
		Vector<Point3D> padData = TableConverter3D.applyTransformation(mTable);
		if (!padData.isEmpty())
			table3d.refreshTablePoints(padData);
	}
	
	/**
	 * Fills the grid with random heights in [0, 1) on a unit square: x = col/(cols−1) and z =
	 * (rows−1−row)/(rows−1), so row 0 sits at z = 1 and, with 16 columns, column 15 gives x = 1.0.
	 * It needs at least two columns and two rows.
	 */
	private void refreshTableWithRandomValues() {
		int hCount = mTableDesc.cols;
		int vCount = mTableDesc.rows; 
		Vector<Point3D> padData = new Vector<Point3D>();
		Random random = new Random();
		
		for (int y = 0; y < vCount; ++y) {
			for (int x = 0; x < hCount; ++x) {
				float z = random.nextFloat();
				padData.add(new Point3D(
						1.0f / (hCount - 1) * x,
						z,
						1.0f / (vCount - 1) * (vCount - y - 1))
				);
			}	
		}	

		table3d.refreshTablePoints(padData);

	}

	@Override
	public void update(HashMap<String, Double> data) {
		if (mTable == null) {
			return;
		}
		Double yPos = data.get("map");
		Double xPos = data.get("rpm");
		
		if (yPos == null || xPos == null) {
			return;
		}
	
		// clamp the position into the header range
		if (xPos < mTable.trans.colHeaderMin) {
			// Example: with colHeaderMax 6000, an rpm of 7000 is pulled down to 6000, so the
			// marker stays on the table edge.
			xPos = new Double(mTable.trans.colHeaderMin);
		} else if (xPos > mTable.trans.colHeaderMax) {
			xPos = new Double(mTable.trans.colHeaderMax);
		}
		if (yPos < mTable.trans.rowHeaderMin) {
			yPos = new Double(mTable.trans.rowHeaderMin);
		} else if (yPos > mTable.trans.rowHeaderMax) {
			yPos = new Double(mTable.trans.rowHeaderMax);
		}
	
		Point3D marker = new Point3D(xPos.floatValue(), 0.0f, yPos.floatValue());
		
		try {
			// Interpolation works in header units, so it runs before x and z are normalised below.
			marker.y = interpolateMarker(marker.x, marker.z);
			
			marker.x = (marker.x - mTable.trans.colHeaderMin) * mTable.trans.colHeaderScale; 
			marker.y = marker.y * mTable.trans.cellScale;
			
			// Inverted, so larger map values give smaller z.
			marker.z = 1.0f - (marker.z - mTable.trans.rowHeaderMin) * mTable.trans.rowHeaderScale;
			table3d.updateMarker(marker);
		
		} catch (IllegalArgumentException e) {
			Log.i(TAG, e.toString());	
		} catch (NoSuchElementException e) {
			Log.i(TAG, e.toString());
		}
	}
	
	/**
	 * Checks the header order, then picks column xPos0 with its left neighbour xPos1 and row yPos0
	 * with the next row yPos1. It passes those four corners (header coordinates plus cell value)
	 * and the query point to Math.interpolate.
	 */
	private float interpolateMarker(float xPos, float yPos) throws IllegalArgumentException, NoSuchElementException {
		if (!hu.brarivan.utils.Math.isMonotonInc(mTable.colHeader)) {
			throw new IllegalArgumentException("mTable.colHeader is not monoton increasing");
		}
		if (!hu.brarivan.utils.Math.isMonotonDec(mTable.rowHeader)) {
			throw new IllegalArgumentException("mTable.rowHeader is not monoton decreasing"); 
		}
		int xPos0 = hu.brarivan.utils.Math.findFirstGreater(xPos, mTable.colHeader, false);
		int yPos0 = hu.brarivan.utils.Math.findFirstGreater(yPos, mTable.rowHeader, true);
		
		// At the first column or the last row the neighbour collapses onto the same index, so both
		// corners on that side share one cell; for example xPos0 = 0 gives xPos1 = 0.
		int xPos1 = (xPos0 > 0) ? xPos0 - 1 : 0;
		int yPos1 = (yPos0 < mTable.rowHeader.size() - 1) ? yPos0 + 1 : yPos0;
	
		// NW  NE
		// SW  SE
	
		Point3D pNW = new Point3D();
		Point3D pNE = new Point3D();
		Point3D pSW = new Point3D();
		Point3D pSE = new Point3D();
	
		pNW.x = mTable.colHeader.get(xPos1);
		pNW.y = mTable.rowHeader.get(yPos0);
		// cells is indexed row first, then column; each corner's z is its cell value.
		pNW.z = mTable.cells.get(yPos0).get(xPos1);
		
		pNE.x = mTable.colHeader.get(xPos0);
		pNE.y = mTable.rowHeader.get(yPos0);
		pNE.z = mTable.cells.get(yPos0).get(xPos0);
		
		pSW.x = mTable.colHeader.get(xPos1);
		pSW.y = mTable.rowHeader.get(yPos1);
		pSW.z = mTable.cells.get(yPos1).get(xPos1);

		pSE.x = mTable.colHeader.get(xPos0);
		pSE.y = mTable.rowHeader.get(yPos1);
		pSE.z = mTable.cells.get(yPos1).get(xPos0);
		
		Point2D px = new Point2D(xPos, yPos);
		String s = "p0" + pNW.toString() + ",";
		s += "p1" + pNE.toString() + ",";
		s += "p2" + pSW.toString() + ",";
		s += "p3" + pSE.toString() + ",";
		s += "px" + px.toString();
	
		return hu.brarivan.utils.Math.interpolate(pNW, pNE, pSW, pSE, px);
	}
	
	
}
