/*
 * Hosts the table renderer in a GLSurfaceView that redraws only on request, and turns touch input
 * into rotation and zoom. One-finger drags change the renderer's angles along whichever axis moved
 * more, pinches go to a ScaleGestureDetector that sets the renderer's scale, and the public
 * refresh methods pass data on and then request a frame.
 */
package hu.brarivan.display.android.widgets;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import hu.brarivan.utils.Point3D;

import java.util.Vector;

public class VemsTableView3D extends GLSurfaceView {
    private static final String TAG = "HelloOpenGLES20SurfaceView";
    
    /**
     * Angle change per pixel dragged: a 100 pixel horizontal drag lowers mAngleY by 56.25.
     */
    private final float TOUCH_SCALE_FACTOR = 9.0f / 16.0f;
    private VemsTableRenderer3D mRenderer;
    private float mPreviousX;
    private float mPreviousY;
    private boolean isRotationEnabled = false;
    private ScaleGestureDetector mScaleDetector;
    private float mScaleFactor = 1.0f;
    private boolean wasScaling = false;

    public VemsTableView3D(Context context, int cols, int rows) {
        super(context);
       	
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        
        // The ES 2.0 context version must be chosen before setRenderer.
        setEGLContextClientVersion(2);
        
        mRenderer = new VemsTableRenderer3D(context, cols, rows);
        
        setRenderer(mRenderer);
        // rajzolás csak kérésre
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY );        
    }
   	 
    @Override
    public boolean onTouchEvent(MotionEvent e) {
    	 // Returning false leaves the event unconsumed while rotation is off.
    	 if (!isRotationEnabled) return false;
    	 
    	 int fingers = e.getPointerCount();
    	 
    	 // Multi-finger events return before the previous position is stored, so that position can
    	 // be stale once the pinch ends.
    	 if (fingers > 1) {
    		 mScaleDetector.onTouchEvent(e);
    		 return true;
    	 }
    	 
        // MotionEvent reports input details from the touch screen
        // and other input controls. In this case, you are only
        // interested in events where the touch position changed.

        float x = e.getX();
        float y = e.getY();

        switch (e.getAction()) {
            case MotionEvent.ACTION_MOVE:

                // The first move after a pinch only refreshes the previous position, so the
                // distance from the stale one is not applied as a rotation.
                if (wasScaling)
                {
                	wasScaling = false;
                	break;
                }
                
                float dx = x - mPreviousX;
                float dy = y - mPreviousY;

                // Only the dominant direction rotates: horizontal drags turn about mAngleY,
                // vertical ones about mAngleX, and a tie counts as horizontal.
                if (Math.abs(dx) >= Math.abs(dy))
                {
                	mRenderer.mAngleY -= (dx * TOUCH_SCALE_FACTOR); 
                }
                else
                {
                	mRenderer.mAngleX -= (dy * TOUCH_SCALE_FACTOR); 
                }

                requestRender();
        }

        mPreviousX = x;
        mPreviousY = y;
        return true;
    }
    
    
    /**
     * For set data and request drawing view.
     */    
    public void refreshTableData(Vector<Float> data) {
    	mRenderer.refreshTableData(data);
    	requestRender();
    }
    
    public void refreshTablePoints(Vector<Point3D> points) {
    	mRenderer.refreshTablePoints(points);
    	requestRender();
    }
    
    public void setEnableRotation(boolean enable) {
    	isRotationEnabled = enable; 	
    }
    
    
    
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Scale accumulates as a product of each gesture step's factor, so successive pinches
            // build on each other.
            mScaleFactor *= detector.getScaleFactor();

            // Don't let the object get too small or too large.
            mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 5.0f));
            wasScaling = true;
            
            mRenderer.setScaleFactor(mScaleFactor);            
            requestRender();
            return true;
        }
    }
    
    public void updateMarker(float x, float y) {
    	
    }
    
    public void updateMarker(Point3D point) {
    	 mRenderer.refreshMarker(point);
    	 requestRender();
    }
}
