/*
 * Hosts the video output as a RelativeLayout that stacks child surfaces and chooses which one is
 * active. Construction adds a 2x1 transparent SurfaceView whose holder getHolder exposes.
 * createSurfacePlayer then adds an Amlogic view for codec type 6 when supported, a media codec
 * view for type 1, and a GL LVSurfaceViewDefault whenever no Amlogic view exists. Pause, resume,
 * secure mode, background and display mode go to the Amlogic view first, otherwise to the media
 * codec or GL view. Size and configuration changes push the visible area to the media codec view
 * and post message 0 to the refresh handler.
 */
package com.drataza;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public class LVSurfaceView extends RelativeLayout {

	/**
	 * Shared across instances; each initView takes the next value so that its tag carries a
	 * distinct number.
	 */
	private static int instanceCount = 0;
	
	String tag = "LVSurfaceView";
	private Context context = null;
	private AttributeSet attributes = null;
	
	private LVSurfaceViewAmlogic amlogicSurfaceView = null;
	/**
	 * Held as a View but cast to MediaCodecSurfaceView wherever display settings are pushed to it.
	 */
	View mediaCodecSurface = null;
	private LVSurfaceViewDefault glSurfaceView = null;
	/**
	 * The tiny transparent view built in initView; it is non-null once construction finishes.
	 */
	private SurfaceView surfaceView = null;
	private boolean surfaceViewAdded = false;
	/**
	 * Current texture, held as an Object; handleSurfaceTextureAvailable releases the previous one
	 * when a different one replaces it.
	 */
	Object surfaceTexture = null;
	
	/**
	 * Screen size taken from display metrics; -1 until updateScreenSize runs in initView.
	 */
	private int screenWidth = -1;
	private int screenHeight = -1;

	private float videoPixelAspectRatio = 1.0f;

	private boolean attachedToWindow = false;
	/**
	 * initView overwrites this from the SDK level. setSecure stores every later value so that
	 * createSurfacePlayer can reapply it to new children.
	 */
	private boolean secure = true;
	/**
	 * True only while the media codec view is the visible surface; changeDisplayMode skips that
	 * view when this is false.
	 */
	private boolean mediaCodecVisible = false;
	
	/**
	 * Receives message 0 after layout-affecting changes. As a field initializer it exists before
	 * initView runs.
	 */
	protected Handler handler = new SurfaceRefreshHandler(this);

	public LVSurfaceView(Context context) {
		super(context);
		initView(context, null);
	}
	
	public LVSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
		initView(context, attrs);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    // Class method to manage the activity life cycle
    ////////////////////////////////////////////////////////////////////////////////////////////////////
    
	public void onCreate() {
	
	}

	public void onDestroy() {

    }

    /**
     * The Amlogic view takes precedence: when it exists, the GL view is not resumed.
     */
    public void onResume() {
		if(amlogicSurfaceView != null) {
			LVSurfaceViewAmlogic.resumeDisplay();
		}
		else if (glSurfaceView != null) {
			glSurfaceView.onResume();
		}		
    }
       
	public void onPause() {
		if(amlogicSurfaceView != null) {
			LVSurfaceViewAmlogic.pauseDisplay();
		}
		else if (glSurfaceView != null) {
			glSurfaceView.onPause();
		}		
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    // Listener method to manage the view life cycle
    ////////////////////////////////////////////////////////////////////////////////////////////////////
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		attachedToWindow = true;
	}

	@Override
	protected void onDetachedFromWindow() {
		// Cleared before the superclass detaches, so isSurfaceValid already reports false during
		// teardown.
		attachedToWindow = false;

		super.onDetachedFromWindow();
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
		new StringBuilder("onConfigurationChanged orientation=").append(newConfig.orientation);
		super.onConfigurationChanged(newConfig);

		// Screen size must be refreshed first because refreshChildView clamps the display area to
		// it.
		updateScreenSize();
		refreshChildView();
	}

	@Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// getWidth() and getHeight() already return the new size here, and refreshChildView reads
		// them.
		refreshChildView();
    }

	////////////////////////////////////////////////////////////////////////////////////////////////////
    // Operations
    ////////////////////////////////////////////////////////////////////////////////////////////////////

	void createSurfacePlayer(int hwCodecType, Handler handler){
		Object[] params = {context, attributes};
		
		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) generateDefaultLayoutParams();

		rlp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		rlp.height = RelativeLayout.LayoutParams.MATCH_PARENT;

		// Reset on every call and set true below only when a new media codec view is created, so a
		// repeat call with type 1 leaves it false.
		mediaCodecVisible = false;
		// Index 0 puts each new child behind those already added, so a GL view added after the
		// media codec view sits beneath it.
		if (LVLibraryLoader.isAmlogicSupported() && 6 == hwCodecType) {
			if (amlogicSurfaceView == null) {
				amlogicSurfaceView = new LVSurfaceViewAmlogic(context, attributes);
				amlogicSurfaceView.setLayoutParams(rlp);
				addView(amlogicSurfaceView, 0);
			}
		} else if (1 == hwCodecType) {
			if ((mediaCodecSurface == null)){
				addMediaCodecView(handler, null);
				mediaCodecVisible = true;
			}
		}

		// Codec type 1 still gets a GL view; only an Amlogic view suppresses it.
		if(amlogicSurfaceView == null && glSurfaceView == null) {
			glSurfaceView = new LVSurfaceViewDefault(context, attributes);
			glSurfaceView.setLayoutParams(rlp);
			addView(glSurfaceView, 0);
		}

		// Reapplies the stored flag to whichever view was just created.
		setSecure(secure);
	}

    /**
     * With a null handler nothing changes. Otherwise a fresh GL view replaces the old one and is
     * sized by reconfigureSurfaceLayouts before it is added. Its holder events go to a
     * HandlerSurfaceCallback for the given handler.
     */
    final void rebuildGLRendering(Handler handler) {
        if (handler != null) {
            if (glSurfaceView != null) {
                removeView(glSurfaceView);
            }
			glSurfaceView = null;

            glSurfaceView = new LVSurfaceViewDefault(context, attributes);
			reconfigureSurfaceLayouts(mediaCodecVisible);

            glSurfaceView.getHolder().addCallback(new HandlerSurfaceCallback(this, handler));
            addView(glSurfaceView, 0);            
        }
    }

    void addMediaCodecView(Handler handler, Object tmpSurfaceTexture) {
        Object[] locArgs = {tmpSurfaceTexture};

		// At most one media codec view is kept; any earlier one is removed before the new one is
		// added.
		if(mediaCodecSurface != null) {
			removeView(mediaCodecSurface);
		}

		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) generateDefaultLayoutParams();
		// -1 is MATCH_PARENT for both dimensions.
		rlp.width = -1;
		rlp.height = -1;

		MediaCodecSurfaceView mediaCodecView = new MediaCodecSurfaceView(context);
		// If the new view already has a texture and none is stored, the texture is handed over at
		// once rather than left for the listener registered next.
		if (mediaCodecView.isAvailable() && surfaceTexture == null)
			handleSurfaceTextureAvailable(handler, mediaCodecView.getSurfaceTexture());

		mediaCodecView.setSurfaceTextureListener(new SurfaceTextureCallback(this, handler));
		mediaCodecView.setLayoutParams(rlp);
		// A texture passed in is reattached to the new view, so a rebuilt view keeps the earlier
		// texture.
		if(tmpSurfaceTexture != null)
			mediaCodecView.setSurfaceTexture((SurfaceTexture) tmpSurfaceTexture);
		mediaCodecView.setScaleX(1.00001f);
		addView(mediaCodecView, 0);
		mediaCodecSurface = mediaCodecView;
		refreshChildView();
	}

	/**
	 * Stores the new texture and releases the old one only when the old one is non-null and a
	 * different object. It then runs message 12001 through the handler on the calling thread,
	 * because dispatchMessage does not queue the message.
	 */
	final void handleSurfaceTextureAvailable(Handler handler, Object surface){
        
        SurfaceTexture oldSurfaceTexture = (SurfaceTexture) surfaceTexture;
        
        surfaceTexture = surface;
        
        if (surface != oldSurfaceTexture && oldSurfaceTexture != null) {
            oldSurfaceTexture.release();
        }
        
        Message msg = handler.obtainMessage(12001, null);
        handler.dispatchMessage(msg);
    }
    
	public boolean isAmlogicSurfaceViewSelected()
	{
		return (amlogicSurfaceView != null);
	}

	/**
	 * The Amlogic view gets the current pixel aspect ratio before the mode change. Otherwise only
	 * a visible media codec view is updated, followed by a queued refresh message; with only a GL
	 * view nothing happens.
	 */
	public void changeDisplayMode(int displayMode, int contentWidth, int contentHeight) {
		if(amlogicSurfaceView != null) {
			amlogicSurfaceView.setVideoPixelAspectRatio(videoPixelAspectRatio);
			amlogicSurfaceView.changeDisplayMode(displayMode, contentWidth, contentHeight);
		}
		else {
			if((mediaCodecSurface != null) && (mediaCodecVisible == true))
				{
				((MediaCodecSurfaceView)mediaCodecSurface).setPixelAspectRatio(videoPixelAspectRatio);
				((MediaCodecSurfaceView)mediaCodecSurface).changeDisplayMode(displayMode, contentWidth, contentHeight);
				handler.sendMessage(Message.obtain(null, 0));
				}
		}
	}

    public View getMediaCodecSurfaceView() {
		return mediaCodecSurface;
	}
	
	public LVSurfaceViewDefault getGLSurfaceView() {
		return glSurfaceView;
	}
	
	/**
	 * Returns the holder of the tiny hidden SurfaceView, not of any video surface.
	 */
	public SurfaceHolder getHolder() {
		
		SurfaceHolder holder = null;
		
		if (surfaceView != null) {

			holder = surfaceView.getHolder();
		}
		
		return holder;
	}
	
	void setVideoPixelAspectRatio(float ratio)
	{
		videoPixelAspectRatio = ratio;
	}
	
	public void setSecure(boolean secure)
	{
		// The child is updated only on API 17 and later, excluding the release string "4.2"; the
		// flag is stored in every case.
		if (android.os.Build.VERSION.SDK_INT >= 17 &&
				!android.os.Build.VERSION.RELEASE.equals("4.2")) {
			if (amlogicSurfaceView != null) {
				amlogicSurfaceView.setSecure(secure);
			} else  if (glSurfaceView != null){
				glSurfaceView.setSecure(secure);
			}
		}
		this.secure = secure;
		
	}

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    // Private methods
    ////////////////////////////////////////////////////////////////////////////////////////////////////
    private void updateScreenSize()
	{
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager mw = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);

		mw.getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	private void initView(Context context, AttributeSet attrs) {
		// Each instance takes the next counter value; the first instance gets "LVSurfaceView#0".
		tag = new String("LVSurfaceView#" + instanceCount++);

		Object[] locArgs = {context, attrs};

		//Store parameters for future use
		this.context = context;
		this.attributes = attrs;

		updateScreenSize();

		LVLibraryLoader.loadLibraries();
        
        // Check if the surface could be secured or not
		if (Build.VERSION.SDK_INT < 19)
			secure = false;
		else
			secure = true;
		
		// surfaceViewAdded is still false during construction, so the hidden view is added once,
		// at index 0.
		if(!surfaceViewAdded)
		{
			RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) generateDefaultLayoutParams();

			// At 2x1 pixels the hidden view takes almost no room in the layout.
			rlp.width = 2;
			rlp.height = 1;

			surfaceView = new SurfaceView(this.context, attributes);
			surfaceView.setLayoutParams(rlp);
			// setAlpha exists only from API 11, so older devices leave the view opaque.
			if (Build.VERSION.SDK_INT > 10)
				surfaceView.setAlpha(0.0f);
			// Events of the hidden surface go to a SurfaceHolderCallback bound to this view.
			surfaceView.getHolder().addCallback(new SurfaceHolderCallback(this));

			addView(surfaceView, surfaceViewAdded ? 1 : 0);

			surfaceViewAdded = true;

			// Works only when the Context is an Activity; any other Context raises a
			// ClassCastException, which is logged as a warning.
			try {
				Activity currentActivity = (Activity)this.context;
				currentActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
			}
			catch (ClassCastException e) {
				Log.w("LVSurfaceView", "WARNING: the flag hardwareAccelerated cannot be added programmatically, this MUST absolutely be added in manifest");
			}
		}
	}

	/**
	 * When the media codec view is shown, the GL view shrinks to 2x1 and becomes transparent. When
	 * it is hidden, the GL view fills the parent and becomes opaque. Without a media codec view
	 * the GL view fills the parent, its alpha is left as it was, and mediaCodecVisible ends false.
	 */
	void reconfigureSurfaceLayouts(boolean visible) {


		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) generateDefaultLayoutParams();
		if (mediaCodecSurface != null) {
			if (visible) {
				mediaCodecSurface.setVisibility(VISIBLE);
				if (glSurfaceView != null) {
					rlp.width = 2;
					rlp.height = 1;
					glSurfaceView.setLayoutParams(rlp);
					if (Build.VERSION.SDK_INT > 10)
						glSurfaceView.setAlpha(0.0f);
				}
				mediaCodecVisible = true;
			} else {
				mediaCodecSurface.setVisibility(INVISIBLE);
				if (glSurfaceView != null) {
					rlp.width = -1;
					rlp.height = -1;
					glSurfaceView.setLayoutParams(rlp);
					if (Build.VERSION.SDK_INT > 10)
						glSurfaceView.setAlpha(1.0f);
				}
				mediaCodecVisible = false;
			}
		} else {
			if (glSurfaceView != null) {
				rlp.width = -1;
				rlp.height = -1;
				glSurfaceView.setLayoutParams(rlp);
			}
			mediaCodecVisible = false;
		}
	}

	/**
	 * Passes the smaller of screen size and view size; for example, screen 1920x1080 and view
	 * 1920x1200 give 1920x1080. Any pending message 0 is removed first so that only one refresh
	 * stays queued.
	 */
	private void refreshChildView()
	{
		if(mediaCodecSurface != null)
		{
			((MediaCodecSurfaceView)mediaCodecSurface).setPixelAspectRatio(videoPixelAspectRatio);
			((MediaCodecSurfaceView)mediaCodecSurface).setParentDisplayArea(Math.min(screenWidth,getWidth()), Math.min(screenHeight,getHeight()));
			handler.removeMessages(0);
			handler.sendMessage(Message.obtain(null, 0));
		}
	}

	public String toString(){
		return new String(tag + " - super=" + super.toString());
	}
	
	@Override
	public void setBackground(Drawable background) {
		// Only one child receives the drawable, in the order Amlogic, media codec, GL; this
		// layout's own background is not set.
		if(amlogicSurfaceView != null) {
			amlogicSurfaceView.setBackground(background);
		} else if(mediaCodecSurface != null){
			mediaCodecSurface.setBackground(background);
		} else if(glSurfaceView != null){
			glSurfaceView.setBackgroundDrawable(background);
		}
	}

	/**
	 * With a GL view, both a live renderer and window attachment are required; otherwise window
	 * attachment alone decides.
	 */
	public boolean isSurfaceValid() {
		boolean res = false;
		if (null != glSurfaceView) {
			new StringBuilder("isSurfaceValid - mVideoViewDefault.stillValid() = ").append(glSurfaceView.stillValid());
			res = (glSurfaceView.stillValid() && attachedToWindow);
		} else {
			res = attachedToWindow;
		}

		return res;
	}
}
