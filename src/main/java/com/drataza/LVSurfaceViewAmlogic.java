/*
 * Positions an Amlogic video output by telling native code where on screen to place it.
 * getSurfaceCoordinates records the view's on-screen rectangle, and changeDisplayMode combines it
 * with the content size to get a virtual position for stretch, crop or fit. Surface creation and
 * size changes reset the position to the full view rectangle, and destruction sets screen mode 0
 * and black screen policy 1.
 */
package com.drataza;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class LVSurfaceViewAmlogic extends SurfaceView implements
        SurfaceHolder.Callback {
    
    private static String tag = "LVSurfaceViewAmlogic";
    
    // Attributes
    private boolean active = true;
    /**
     * Screen-space rectangle, refreshed by getSurfaceCoordinates before each native positioning
     * call.
     */
    private int top = 0;
    private int left = 0;
    private int width = 0;
    private int height = 0;
    /**
     * Kept between calls, so a negative mode passed to changeDisplayMode reuses the last one.
     */
    private int displayMode = 0;
    private float videoPixelAspectRatio = 1.0f;
    private int videoWidth = 0;
    private int videoHeight = 0;
    
    // Constructor
    public LVSurfaceViewAmlogic(Context context, AttributeSet attrs) {
        super(context, attrs);

        getHolder().addCallback(this);
    }

    
    // Native methods
    private native void _set_black_screen_policy(int policy);
    private native void _set_virtual_position(int left, int top, int width, int height);
    private native void _set_screen_mode(int mode);


    // Interface methods
    
    public static void pauseDisplay() { }
    
    public static void resumeDisplay() { }
    
    // Private methods
    
    private void setDefaultDisplayMode()
    {
        // Reads the current coordinates and places the output over the whole view with black
        // screen policy 0.
        getSurfaceCoordinates();
        _set_virtual_position(left, top, width, height);
        _set_black_screen_policy(0);
        
    }
    
    private void getSurfaceCoordinates()
    {
        Rect drawingRect = new Rect();
        getDrawingRect(drawingRect);
        int[] location = new int[2];
        getLocationOnScreen(location);
        // The drawing-rect offsets are added to the view's screen position to give absolute
        // coordinates.
        left = drawingRect.left + location[0];
        top = drawingRect.top + location[1];
        width = drawingRect.width();
        height = drawingRect.height();
        
        new StringBuilder("getSurfaceCoordinates: location[0]=").append(location[0]).append(", location[1]=").append(location[0]);
        new StringBuilder("getSurfaceCoordinates: drawingRect.left=").append(drawingRect.left).append(", drawingRect.top=").append(drawingRect.top).append(", drawingRect.width=").append(drawingRect.width()).append(", drawingRect.height=").append(drawingRect.height());
    }
    
    // Display settings
    
    protected final void setVideoPixelAspectRatio(float ratio) {
        videoPixelAspectRatio = ratio;
    }
    
    // Mode 0: fit, 1: stretch, 2: crop, any other value: default position
    public final void changeDisplayMode(int dMode, int contentWidth, int contentHeight)
    {
        // Screen mode 0 is set first on every call; when either content dimension is not positive,
        // nothing else happens.
        _set_screen_mode(0);
        getSurfaceCoordinates();
        
        if(contentWidth > 0 && contentHeight > 0)
        {
            if(dMode >= 0)
            {
                displayMode = dMode;
            }
            
            // Applies the pixel aspect ratio to the width; for example, 720 wide at a ratio of 1.5
            // gives 1080.
            videoWidth = (int) (contentWidth * videoPixelAspectRatio);
            videoHeight = contentHeight;
            
            
            switch(displayMode)
            {
                case 1:
                    _set_screen_mode(1);
                    _set_virtual_position(left, top, width, height);
                    break;
                    
                case 2:
                    _set_screen_mode(1);
                    
                    // The cross-multiplied comparison is true when the view is wider in shape than
                    // the video, and it needs no division.
                    if((width*videoHeight) > (videoWidth*height))
                    {
                        // Example: view 1280x720, video 1440x1080. (1280*1080/1440-720)/2 =
                        // (960-720)/2 = 120, so top moves up 120 and height becomes 960.
                        int newHeight = (width*videoHeight/videoWidth-height)/2;
                        _set_virtual_position(left, top-newHeight, width, height+2*newHeight);
                    }
                    else
                    {
                        // Example: view 720x720, video 1280x720. (720*1280/720-720)/2 = 280, so
                        // left moves by 280 and the width becomes 1280.
                        int newWidth = (height*videoWidth/videoHeight-width)/2;
                        _set_virtual_position(left-newWidth, top, width+2*newWidth, height);
                    }
                    break;
                    
                case 0:
                    int newWidth;
                    int newHeight;
                    
                    if((width*videoHeight) > (videoWidth*height))
                    {
                        // Example: view 1280x720, video 640x480. 720*640/480 = 960, placed at left
                        // + (1280-960)/2 = left + 160; integer division truncates.
                        newWidth = (height*videoWidth/videoHeight);
                        int newXPosition = left + (width-newWidth)/2;
                        _set_virtual_position(newXPosition, top, newWidth, height);
                    }
                    else
                    {
                        // The full width is kept, and the reduced height is centered vertically.
                        newHeight = (width*videoHeight/videoWidth);
                        int newYPosition = top + (height-newHeight)/2;
                        _set_virtual_position(left, newYPosition, width, newHeight);
                    }
                    break;
                    
                // Any mode other than 0, 1 or 2 falls back to the full view rectangle.
                default:
                    setDefaultDisplayMode();
                    break;
            }
        }
    }
    
    
    // Overriden methods from interface SurfaceHolder.Callback
    
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
        // Resets to the full rectangle, so a fit or crop must be reapplied through
        // changeDisplayMode after each surface change.
        setDefaultDisplayMode();
    }

    
    public void surfaceCreated(SurfaceHolder holder) {
        setDefaultDisplayMode();
    }

    
    public void surfaceDestroyed(SurfaceHolder holder) {
        _set_screen_mode(0);
        _set_black_screen_policy(1);
    }
}
