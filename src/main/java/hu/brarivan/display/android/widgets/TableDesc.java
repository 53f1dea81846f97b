package hu.brarivan.display.android.widgets;

// this is used for 3D table converter method!

public class TableDesc {
	public int rows;
	public int cols;

	public float cellMin;
	public float cellMax;

	public float colMin;
	public float colMax;

	public float rowMin;
	public float rowMax;

	/**
	 * Multipliers applied to raw values by createTableFromRawData before any normalization.
	 */
	public float cellScale;
	public float rowScale;
	public float colScale;


}
