/*
 * Draws a rows-by-columns grid of points as a color-shaded OpenGL ES 2.0 surface with cell
 * outlines, plus three axis lines and one marker point. Callers hand over new points or a marker
 * position through synchronized methods that copy the data and, for points, raise a flag.
 * drawTable picks the flag up at the start of the next frame and rewrites the interleaved vertex
 * buffer. Index buffers depend only on the grid size and are built once in onSurfaceCreated, along
 * with both shader programs. Each frame draws the table, then the marker, then the axes, and the
 * marker reuses the matrix left by the table step.
 */
package hu.brarivan.display.android.widgets;

import android.content.Context;
import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import hu.brarivan.display.R;
import hu.brarivan.utils.GLES20Helper;
import hu.brarivan.utils.Helper3D;
import hu.brarivan.utils.Point3D;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * As a GLSurfaceView.Renderer, its three callbacks run on the GL rendering thread, so every GL
 * call here happens there.
 */
public class VemsTableRenderer3D implements GLSurfaceView.Renderer {
	    private static final String TAG = "TableRenderer";
	    
	    /**
	     * With at most 16 by 14 vertices the largest index is 223, so vertex numbers always fit
	     * the short indices used below.
	     */
	    private static final int MAX_ROWS = 14;
	    private static final int MAX_COLS = 16;
	    
		private FloatBuffer vertexBuffer;
		private ShortBuffer outlinesIndexBuffer;
	    private ShortBuffer trianglesIndexBuffer;
	    
	    private int trianglesIndexCount;
	    private int outlineIndexCount;
	    
	    /**
	     * Seven floats per vertex, xyz then rgba, so one vertex spans 28 bytes (mStrideBytes) and
	     * its color starts three floats in (mColorOffset).
	     */
	    private final int VERTEX_STRIDE = 7;
	    
	    private int mProgramHandle;
	    private int maPositionHandle;
	    private int mColorHandle;
	    private int muMVPMatrixHandle;
	    
	    private float mScreenRatio;
	    
	    private FloatBuffer axesVertexBuffer;
	    
	    /**
	     * Written by the view from touch drags and read on every frame to build the rotation.
	     */
	    public float mAngleX = 0.0f;
	    public float mAngleY = 0.0f;
	    /**
	     * Divides the frustum extents in setProjectionMatrix, so a larger value narrows the view
	     * and enlarges the table.
	     */
	    private float mScaleFactor = 3.0f;
	    
	    
	    private final int mBytesPerFloat = 4;
	    private final int mStrideBytes = VERTEX_STRIDE * mBytesPerFloat;
	    private final int mPositionOffset = 0;
	    private final int mPositionDataSize = 3;
	    private final int mColorOffset = 3;
	    private final int mColorDataSize = 4;
	    
	    private float[] mMVPMatrix = new float[16];
	    private float[] mMMatrix = new float[16];
	    
	    private float[] modelTranslateMatrix = new float[16];
	    private float[] modelRotationMatrix = new float[16];
	    
	    
	    private float[] mVMatrix = new float[16];
	    private float[] mProjMatrix = new float[16];
	    
	    /**
	     * Set under the lock by refreshTableData and refreshTablePoints, cleared in drawTable
	     * after the vertex buffer is rewritten.
	     */
	    private boolean mNeedRefreshVB = false;
	    private Vector<Float> mTableData = new Vector<Float>();
	    
	    private Vector<Integer> mGradientColors = new Vector<Integer>();
	    
	    private Vector<Point3D> mTablePoints = new Vector<Point3D>();
	    
	    /**
	     * Stays false until a full grid of points has been written, and drawTable draws nothing of
	     * the table while it is false.
	     */
	    private boolean mIsTableVBValid = false; 
	    
	    private final int mCols;
	    private final int mRows;
	    
	    
	    private final String table3DVertexShaderCode;
	    
	    private final String table3DFragmentShaderCode;
	    
	    private FloatBuffer markerVertexBuffer;
	    
	    private int mPointProgramHandle;
	    private final String markerVertexShader;
	    private final String markerFragmentShader;

	    public VemsTableRenderer3D(Context context, int cols, int rows) { 
	        // Sizes are clamped to 0..16 columns and 0..14 rows; a zero size gives empty buffers
	        // and nothing to draw.
	        mCols = Math.min(Math.max(0, cols), MAX_COLS);
	        mRows = Math.min(Math.max(0, rows), MAX_ROWS);
	        
	        table3DVertexShaderCode = GLES20Helper.readTextFileFromRawResource(context, R.raw.table3d_vertex_shader);
	        table3DFragmentShaderCode = GLES20Helper.readTextFileFromRawResource(context, R.raw.table3d_fragment_shader);
	        markerVertexShader = GLES20Helper.readTextFileFromRawResource(context, R.raw.marker_vertex_shader);
	        markerFragmentShader = GLES20Helper.readTextFileFromRawResource(context, R.raw.marker_fragment_shaders);
	    }

	    @Override
	    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	        initGradientColors();
	    	
	    	// The vertex buffer must exist before refreshVertexBuffer writes into it with absolute
	    	// puts; this callback runs before the first onDrawFrame.
	    	initTableVertexBuffer(); 
	        initTableIndexBuffer();
	        initTableOutlineIndexBuffer();
	        
	        initAxes();
	        initMarker();
	        
	        // Set the clear color to black
	        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1);

	        // Enable depth testing
	        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
	         
	        // The shader sources must declare attributes vPosition and a_Color and the uniform
	        // uMVPMatrix, since those names are looked up after linking.
	        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, table3DVertexShaderCode);
	        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, table3DFragmentShaderCode);

	        // Create empty OpenGL  Program
	        mProgramHandle = GLES20.glCreateProgram();

	        // Add the vertex shader to program
	        GLES20.glAttachShader(mProgramHandle, vertexShader);

	        // Add the fragment shader to program
	        GLES20.glAttachShader(mProgramHandle, fragmentShader);

	        // creates OpenGL  program executables
	        GLES20.glLinkProgram(mProgramHandle);
	        
	        // get handles of the position and color attributes
	        maPositionHandle = GLES20.glGetAttribLocation(mProgramHandle, "vPosition");
	        mColorHandle = GLES20.glGetAttribLocation(mProgramHandle, "a_Color");
	        
	    }

	    @Override
	    public void onSurfaceChanged(GL10 gl, int width, int height) {
	        mScreenRatio = (float) width / height;
	        GLES20.glViewport(0, 0, width, height);
	        
	        // The uniform location can be fetched here because the program was linked in
	        // onSurfaceCreated, which runs first.
	        muMVPMatrixHandle = GLES20.glGetUniformLocation(mProgramHandle, "uMVPMatrix");
	        
	        // Set the camera position (View matrix)
	        Matrix.setLookAtM(mVMatrix, 0, 0.0f, 0.0f, 2.0f, 0f, 0f, 0f, 0f, 1.0f, 0.0f);
	    }

	    @Override
	    public void onDrawFrame(GL10 gl) {
	        // Clear screen and depth buffer
	        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
	        
	        // Order matters: drawMarker uploads mMVPMatrix as drawTable left it, and drawAxes then
	        // overwrites that matrix.
	        drawTable();
	        drawMarker();
	        drawAxes();
	    }
	       
	    private void refreshVertexBuffer() {
	    	// Fewer points than grid cells leaves the buffer untouched and the table hidden;
	    	// points are taken in row-major order, one per vertex, and those past the grid are left out.
	    	if (mTablePoints.size() < (mCols * mRows)) return;
	    	
	        int bufferIndex = 0;
	        for(int i = 0; i < mCols * mRows; i++) {
	        	Point3D p = mTablePoints.get(i);
	        	
	        	// Clamping writes back into the Point3D objects held in mTablePoints, which are
	        	// the same objects handed to refreshTablePoints.
	        	if (p.x < 0.0) p.x = 0.0f;
	        	if (p.x > 1.0) p.x = 1.0f;
	        	
	        	if (p.y < 0.0) p.y = 0.0f;
	        	if (p.y > 1.0) p.y = 1.0f;
	        	
	        	if (p.z < 0.0) p.z = 0.0f;
	        	if (p.z > 1.0) p.z = 1.0f;
	        	
	        	// Color is picked from the clamped height y, so it always stays within the
	        	// gradient.
	        	int color = getColorByHeight(p.y);
	        	
	        	final float r = Color.red(color) / 255f;
	        	final float g = Color.green(color) / 255f;
	        	final float b = Color.blue(color) / 255f;
	        	
	        	// Absolute puts leave the buffer position untouched, so no rewind is needed before
	        	// drawing.
	        	vertexBuffer.put(bufferIndex, p.x);
	        	vertexBuffer.put(bufferIndex + 1, p.y);
	        	vertexBuffer.put(bufferIndex + 2, p.z);
	        	vertexBuffer.put(bufferIndex + 3, r);
	        	vertexBuffer.put(bufferIndex + 4, g);
	        	vertexBuffer.put(bufferIndex + 5, b);
	        	vertexBuffer.put(bufferIndex + 6, 1.0f); // a
	        	
	        	bufferIndex += VERTEX_STRIDE;
	        }
	        
	       	mIsTableVBValid = true;	       
	    }

	    private int loadShader(int type, String shaderCode){

	        // create a vertex shader type (GLES20.GL_VERTEX_SHADER)
	        // or a fragment shader type (GLES20.GL_FRAGMENT_SHADER)
	        int shader = GLES20.glCreateShader(type);

	        // add the source code to the shader and compile it
	        GLES20.glShaderSource(shader, shaderCode);
	        GLES20.glCompileShader(shader);

	        return shader;
	    }

	    
	    private void initTableVertexBuffer() {    
	    	mIsTableVBValid = false;
	    	
	    	// Default vertices are all at the origin with black opaque color; they are never drawn
	    	// until refreshVertexBuffer sets mIsTableVBValid.
	    	float[] vertexData = new float[mRows * mCols * VERTEX_STRIDE];
	        
	        // Init table data with default value
	        for (int i = 0; i < mRows; i++) {
	        	for (int j = 0; j < mCols; j++) {
	        		int offset = (i * mCols + j) * VERTEX_STRIDE;
	        		
	        		vertexData[offset] = 0.0f;  // x
	        		vertexData[offset + 1] = 0.0f;  // y
	        		vertexData[offset + 2] = 0.0f;  // z
	        		
	        		vertexData[offset + 3] = 0.0f;  // r
	        		vertexData[offset + 4] = 0.0f;  // g
	        		vertexData[offset + 5] = 0.0f;  // b	 
	        		
	        		vertexData[offset + 6] = 1.0f;         		
	        	}
	        }
	        
	        // OpenGL reads client-side arrays from direct buffers in native byte order, so both
	        // properties are needed.
	        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vertexData.length * mBytesPerFloat);
	        byteBuffer.order(ByteOrder.nativeOrder());
	        
	        vertexBuffer = byteBuffer.asFloatBuffer();
	        vertexBuffer.put(vertexData);
	        ((Buffer) vertexBuffer).position(0);							
	    }
	    
	    private void initTableIndexBuffer() {    	
	    	Vector<Short> triangles  = new Vector<Short>();
	    	
	        int nbElems = mCols * mRows;
	        int nbVertical = mRows;
	    	
	        
	        // traiangles
	        for(int y = 1; y < mRows;y++) {
	    		// Each step covers one cell with its lower-left corner at row y-1, column x-1;
	    		// with 16 columns, y = 1 and x = 1 give corners 0, 1, 16, 17 and triangles 0-16-1
	    		// and 16-17-1, both wound the same way. A 16 by 14 grid yields 15 * 13 * 6 = 1170
	    		// indices.
	    		for(int x = 1; x < mCols; x++) {
	    			// 3            4		 
	    			// 1            2
	    		   
	    			short vert1 = (short) ((y-1) * mCols + x - 1);
	    			short vert2 = (short) ((y-1) * mCols + x);
	    			short vert3 = (short) (y * mCols + x - 1);
	    			short vert4 = (short) (y * mCols + x);
	    		   
	    			// első háromszög
	    			triangles.add(vert1);
	    			triangles.add(vert3);
	    			triangles.add(vert2);
	    		   
	    			// második háromszög
	    			triangles.add(vert3);
	    			triangles.add(vert4);
	    			triangles.add(vert2);   		   
	    		}   		   
	    	}
	    	
	    	
	    	short[] trianglesIndexesData = new short[triangles.size()];
	    	
	    	for(int i = 0; i < triangles.size(); i++) { trianglesIndexesData[i] = triangles.get(i); }
	    	
	    

	    	// Kept for glDrawElements, which needs the index count rather than the buffer length
	    	// in bytes.
	    	trianglesIndexCount = trianglesIndexesData.length;
	    	
	    	// Two bytes per short index.
	    	ByteBuffer trianglesBb = ByteBuffer.allocateDirect(trianglesIndexesData.length * 2);
	    	trianglesBb.order(ByteOrder.nativeOrder());
	    	trianglesIndexBuffer = trianglesBb.asShortBuffer();
	    	trianglesIndexBuffer.put(trianglesIndexesData);
	    	((Buffer) trianglesIndexBuffer).position(0);
	    }
	    
	    private void initTableOutlineIndexBuffer() {
	    	Vector<Short> lines  = new Vector<Short>();
	        
	        //outlines
	    	for(int y = 1; y < mRows;y++) {
	    		// Each cell adds its four edges, eight indices, so edges shared by neighbouring
	    		// cells appear twice; a 16 by 14 grid gives 15 * 13 * 8 = 1560 indices.
	    		for(int x = 1; x < mCols; x++) {
	   		
	    			// 3            4		 
	    			// 1            2
	    		   
	    			short vert1 = (short) ((y-1) * mCols + x - 1);
	    			short vert2 = (short) ((y-1) * mCols + x);
	    			short vert3 = (short) (y * mCols + x - 1);
	    			short vert4 = (short) (y * mCols + x);
	    		   
	    			// left line
	    			lines.add(vert1);
	    			lines.add(vert3);
	    			
	    			// bottom line
	    			lines.add(vert1);
	    			lines.add(vert2);
	    			
	    			// right line
	    			lines.add(vert2);
	    			lines.add(vert4);
	    			
	    			// top line
	    			lines.add(vert3);
	    			lines.add(vert4);		   
	    		}
	    	}
	    	
	    	short[] outlinesIndexesData = new short[lines.size()];
	    	
	    	for(int i = 0;i < lines.size();i++) { outlinesIndexesData[i] = lines.get(i); } 
	    	
	    	outlineIndexCount = outlinesIndexesData.length;
	    	
	    	ByteBuffer outlinesBb = ByteBuffer.allocateDirect(outlinesIndexesData.length * 2);
	    	outlinesBb.order(ByteOrder.nativeOrder());
	    	outlinesIndexBuffer = outlinesBb.asShortBuffer();
	    	outlinesIndexBuffer.put(outlinesIndexesData);
	    	((Buffer) outlinesIndexBuffer).position(0);              
	    }
	    
	    private void initAxes() {
	    	// The axes lie along three edges of the cube from -0.5 to 0.5 that the translated
	    	// table fills, meeting at the corner where table x and y are 0 and z is 1.
	    	float[] axesData = {
	    		-0.5f, -0.5f,  0.5f, // x axis start
	    		 0.5f, -0.5f,  0.5f, // x axis end
	    		-0.5f, -0.5f,  0.5f, // y axis start
	    		-0.5f,  0.5f,  0.5f, // y axis end
	    		-0.5f, -0.5f,  0.5f, // z axis start
	    		-0.5f, -0.5f, -0.5f  // z axis end
	    	};
	    	
	    	ByteBuffer axesBb = ByteBuffer.allocateDirect(axesData.length * mBytesPerFloat);
	    	axesBb.order(ByteOrder.nativeOrder());
	    	
	    	axesVertexBuffer = axesBb.asFloatBuffer();
	    	axesVertexBuffer.put(axesData);
	    	((Buffer) axesVertexBuffer).position(0);
	    }
	    
	    private void initMarker() {
	    	 
	    	// The marker starts at (0, 0, 1) in table coordinates until refreshMarker writes a
	    	// position.
	    	float[] markerData = { 0.0f, 0.0f, 1 };
	    	
	    	ByteBuffer markerBb = ByteBuffer.allocateDirect(markerData.length * mBytesPerFloat);
	    	markerBb.order(ByteOrder.nativeOrder());
	    	
	    	markerVertexBuffer = markerBb.asFloatBuffer();
	    	markerVertexBuffer.put(markerData);
	    	((Buffer) markerVertexBuffer).position(0);
	    	
	    	int vertexShader = GLES20Helper.compileShader(GLES20.GL_VERTEX_SHADER, markerVertexShader);
	    	int fragmentShader = GLES20Helper.compileShader(GLES20.GL_FRAGMENT_SHADER, markerFragmentShader);
	    	
	    	// a_Position is bound by name at link time and looked up again in drawMarker.
	    	mPointProgramHandle = GLES20Helper.createAndLinkProgram(vertexShader, fragmentShader, new String[] { "a_Position" });
	    }
	    
	    
	    private void drawTable() {
	    	// The lock keeps refreshTablePoints from replacing the list while the buffer is being
	    	// rewritten from it.
	    	if (mNeedRefreshVB) {
	    		synchronized (this) {
	    			refreshVertexBuffer();
	    			mNeedRefreshVB = false;
				}
	    	}
	    	
	    	if (!mIsTableVBValid) return;	    	
	    	
	    	GLES20.glUseProgram(mProgramHandle);
	    	
	    	((Buffer) vertexBuffer).position(mPositionOffset);	    	
	    	// With client-side arrays the buffer's current position marks where the attribute
	    	// starts, so the position is set to 0 for xyz and to 3 for rgba before each pointer
	    	// call.
	    	GLES20.glVertexAttribPointer(maPositionHandle, mPositionDataSize, GLES20.GL_FLOAT, false, mStrideBytes, vertexBuffer);
	        GLES20.glEnableVertexAttribArray(maPositionHandle);
	        
	        ((Buffer) vertexBuffer).position(mColorOffset);
	        
	        GLES20.glVertexAttribPointer(mColorHandle, mColorDataSize, GLES20.GL_FLOAT, false, mStrideBytes, vertexBuffer);
	        GLES20.glEnableVertexAttribArray(mColorHandle);
	    	
	        // Calculate projection matrix
	    	setProjectionMatrix();

	    	// Translate center of model on the zero point
	    	Matrix.setIdentityM(modelTranslateMatrix, 0);     	
	    	// Moves the table's 0..1 cube so its center sits on the origin; since the model matrix
	    	// is rotation times translation, points are translated first and then rotated about
	    	// that center.
	    	Matrix.translateM(modelTranslateMatrix, 0, -0.5f, -0.5f, -0.5f);
	    	
	    	// Rotation
	    	Matrix.setIdentityM(modelRotationMatrix, 0);
	    	Helper3D.setRotateEulerM(modelRotationMatrix, 0, mAngleX, mAngleY, 0.0f);
	    	
	    	// Calculate model matrix
	    	Matrix.setIdentityM(mMMatrix, 0); 
	    	Matrix.multiplyMM(mMMatrix, 0, modelRotationMatrix, 0, modelTranslateMatrix, 0);
	    	
	    	// Calculate view * model matrix
	    	Matrix.multiplyMM(mMVPMatrix, 0, mVMatrix, 0, mMMatrix, 0);
	    	
	    	// Calculate MVP matrix
	    	Matrix.multiplyMM(mMVPMatrix, 0, mProjMatrix, 0, mMVPMatrix, 0);
	    	
	    	// Set MVP matrix for shader
	    	GLES20.glUniformMatrix4fv(muMVPMatrixHandle, 1, false, mMVPMatrix, 0);
	    	
	    	
	    	// Pushes filled triangles slightly back in depth so the outline lines drawn on the
	    	// same edges win the depth test.
	    	GLES20.glEnable(GLES20.GL_POLYGON_OFFSET_FILL);
	        GLES20.glPolygonOffset(1.0f, 1.0f);
	        
	        // draw triangles
	        GLES20.glDrawElements(GLES20.GL_TRIANGLES, trianglesIndexCount, GLES20.GL_UNSIGNED_SHORT, trianglesIndexBuffer);
	        // With the color array disabled, the constant white set next applies to every outline
	        // vertex.
	        GLES20.glDisableVertexAttribArray(mColorHandle);
	        GLES20.glVertexAttrib4f(mColorHandle, 1.0f, 1.0f, 1.0f, 1.0f);
	        
	        GLES20.glDisable(GLES20.GL_POLYGON_OFFSET_FILL);
	        GLES20.glPolygonOffset(0f, 0f);

	        // draw lines
	        GLES20.glLineWidth(1.0f);
	        // Lines reuse the position pointer and the MVP matrix still bound from the triangle
	        // pass.
	        GLES20.glDrawElements(GLES20.GL_LINES, outlineIndexCount, GLES20.GL_UNSIGNED_SHORT, outlinesIndexBuffer);    
	    }
	    
	    private void drawAxes() {
	    	GLES20.glUseProgram(mProgramHandle);
	    	
	    	// Calculate model matrix
	    	Matrix.setIdentityM(mMMatrix, 0); 
	    	// No translation here because the axis data is already centered on the origin, unlike
	    	// the table data.
	    	Helper3D.setRotateEulerM(mMMatrix, 0, mAngleX, mAngleY, 0.0f);
	    	
	    	// Calculate view * model matrix
	    	Matrix.multiplyMM(mMVPMatrix, 0, mVMatrix, 0, mMMatrix, 0);
	    	
	    	// Calculate MVP matrix
	    	Matrix.multiplyMM(mMVPMatrix, 0, mProjMatrix, 0, mMVPMatrix, 0);
	    	
	    	// Set MVP matrix for shader
	    	GLES20.glUniformMatrix4fv(muMVPMatrixHandle, 1, false, mMVPMatrix, 0);
	    	
			// Axis data is tightly packed xyz, so its stride is 12 bytes rather than the table's
			// 28.
			GLES20.glVertexAttribPointer(maPositionHandle, 3, GLES20.GL_FLOAT, false, 3 * mBytesPerFloat, axesVertexBuffer);
	        GLES20.glEnableVertexAttribArray(maPositionHandle);
	        // Same program and attribute name as mColorHandle, so this yields the same location;
	        // the color array was left disabled by drawTable.
	        final int aColor = GLES20.glGetAttribLocation(mProgramHandle, "a_Color");	       
	        
	        GLES20.glVertexAttrib4f(aColor, 1.0f, 1.0f, 1.0f, 1.0f);
	        
	        GLES20.glDrawArrays(GLES20.GL_LINES, 0, 6);
	    }
	    
	    private void drawMarker() {
	    	// Holding the lock keeps refreshMarker from changing the three floats while GL reads
	    	// them.
	    	synchronized(this) {
		    	GLES20.glUseProgram (mPointProgramHandle);
				
				// mMVPMatrix holds the table matrix from this frame's drawTable, so the marker is
				// placed in table coordinates; if drawTable returned early, it holds whatever the
				// last computation left.
				final int u_MVPMatrixLocation = GLES20.glGetUniformLocation (mPointProgramHandle,       "u_MVPMatrix");
				final int a_PositionLocation = 	GLES20.glGetAttribLocation  (mPointProgramHandle,       "a_Position");
			 		
				
		
				GLES20.glVertexAttribPointer (a_PositionLocation, 3,GLES20. GL_FLOAT, false, 3 * mBytesPerFloat, 	markerVertexBuffer);
				GLES20.glEnableVertexAttribArray (a_PositionLocation);
				
				// Pass in the combined matrix.
				GLES20.glUniformMatrix4fv (u_MVPMatrixLocation, 1, false, mMVPMatrix, 0);
				
				GLES20.glDrawArrays(GLES20.GL_POINTS, 0, 1);
	    	}
	    }
	    
	    
	    /**
	     * With ratio 1.5 and the default scale 3, left and right are -0.5 and 0.5 and top and
	     * bottom are 0.333 and -0.333 at the near plane 1.
	     */
	    private void setProjectionMatrix() {

	    	float left = -mScreenRatio / mScaleFactor;
	    	float right = mScreenRatio / mScaleFactor;
	    	float top = 1f / mScaleFactor;	    	
	    	float bottom = -1f / mScaleFactor;
	    	float near = 1f;
	    	float far = 10f;
	    	
		    Matrix.frustumM(mProjMatrix, 0, left, right, bottom, top, near, far);
	    }
	    
	    
	    /**
	     * Set the factor of camera.
	     */
		public void setScaleFactor(float scaleFactor) {
			// Clamped to 0.1..5.0, the same range the view applies before calling.
			mScaleFactor = Math.max(0.1f, Math.min(scaleFactor, 5.0f));
		}

		/**
		 * Copies the values under the lock and flags a rebuild for the next frame.
		 */
		public void refreshTableData(Vector<Float> data) {
			
			synchronized (this) {
				mTableData.clear();
				mTableData.addAll(data);
				mNeedRefreshVB = true;
			}
			
		}
		
		/**
		 * Copies the references, not the points, and flags a rebuild that drawTable performs on
		 * the next frame.
		 */
		public void refreshTablePoints(Vector<Point3D> points) {
			synchronized (this) {
				mTablePoints.clear();
				mTablePoints.addAll(points);
				mNeedRefreshVB = true;
			}
		}
		
		
		/**
		 * Five colors give four equal height sections, running from the lowest heights to the
		 * highest.
		 */
		private void initGradientColors() {
			mGradientColors.clear();
			mGradientColors.add(Color.rgb(32, 64, 255));  // kék
			mGradientColors.add(Color.rgb(32, 128, 32));  // zöld
			mGradientColors.add(Color.rgb(224, 224, 32)); // sárga
			mGradientColors.add(Color.rgb(128, 64, 0)); // barna
			mGradientColors.add(Color.rgb(224, 128, 64)); // narancs
		}
		
		
		
		private int getColorByHeight(float height) {
			// Fewer than two stops leave no section to blend, so pure red is returned.
			if (mGradientColors.size() < 2) return Color.rgb(255, 0, 0);
			
			final int nbSections = mGradientColors.size() - 1;
			
			// Height 0.6 with four sections gives 2.4, so mode is 2 and delta 0.4; between (224,
			// 224, 32) and (128, 64, 0) the result is 224 - 38, 224 - 64, 32 - 12, that is (186,
			// 160, 20).
			int mode = (int) (((height - 0.0f) / (1f)) * nbSections);
			
			int nextMode = mode + 1;
			
			// Height 1.0 gives mode 4 and nextMode 5, clamped to 4 with delta 0, so the last stop
			// is returned without reading past the list.
			if (nextMode >= nbSections) {
				nextMode = nbSections;
			}
			
			float delta = ((height - 0f) / 1) * nbSections - mode;
			
			int color1 = mGradientColors.get(mode);
			int color2 = mGradientColors.get(nextMode);
			
			return Color.rgb(Color.red(color1) - (int)((Color.red(color1) - Color.red(color2)) * delta),
							Color.green(color1) - (int)((Color.green(color1) - Color.green(color2)) * delta), 
							Color.blue(color1) - (int)((Color.blue(color1) - Color.blue(color2)) * delta));
		}


		public void refreshMarker(Point3D point) {
			synchronized (this) 
			{
				// Before onSurfaceCreated the buffer does not exist and the update is dropped.
				if (markerVertexBuffer == null)
					return;
								
				markerVertexBuffer.put(0, point.x);
				markerVertexBuffer.put(1, point.y);
				markerVertexBuffer.put(2, point.z);			
			}
		}

}
