/*
 * Provides an OpenGL surface view and sets up, in order, a translucent holder, a ConfigChooser, a
 * ContextFactory and a new LVRenderer before rendering starts. It also registers itself as a
 * holder callback, so it runs native init on each surface creation. On destruction it flushes
 * buffers when the EGL context is preserved; otherwise it tears the renderer down. Teardown
 * notifies the listener, queues a RendererFinisher on the GL thread, waits up to 2000 ms on the
 * renderer's monitor and drops the renderer, after which stillValid returns false.
 */
package com.drataza;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;

public class LVSurfaceViewDefault extends GLSurfaceView implements
SurfaceHolder.Callback
{
	////////////////////////////////////////////////////////////////////////////////////////////////////
	// Section of private attribute
	////////////////////////////////////////////////////////////////////////////////////////////////////
	static String tag = "LVSurfaceViewDefault";
	private static boolean nativeLibraryLoaded = false;

	private RendererDeletedListener rendererDeletedListener;

	ContextFactory contextFactory;
	LVRenderer mRenderer;

	private boolean initialized = false;

	////////////////////////////////////////////////////////////////////////////////////////////////////
	// Section of static initialization
	////////////////////////////////////////////////////////////////////////////////////////////////////
    /*
     * Force library loading
     */
	static 
	{ 	
		// Runs at class initialization, so the libraries are loaded before any instance builds its
		// renderer.
		nativeLibraryLoaded = LVLibraryLoader.loadLibraries();
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////
	// Construction
	public LVSurfaceViewDefault(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		init(context, attrs);
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////
	// Operations
	public final void setRendererDeletedListener(
			RendererDeletedListener lsnr) {
		rendererDeletedListener = lsnr;

	}

	/**
	 * Overrides GLSurfaceView.onPause without calling it, so the GL thread keeps running and draws
	 * only on request.
	 */
	public void onPause() 
	{
		// Render only on request
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}

	public void onResume() 
	{
		// Render continuously
		setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
	}

	/**
	 * False once surfaceDestroyed has dropped the renderer without a preserved EGL context.
	 */
	boolean stillValid() {
		return mRenderer != null;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		// nativeInit is called directly here, on the UI thread, bypassing the initializeOnce
		// guard, so it runs again for every new surface.
		super.surfaceCreated(holder);

		if (this.mRenderer != null){
			this.mRenderer.nativeInit();
		}
	}

	@Override 
	public void surfaceDestroyed(SurfaceHolder holder) {

		if (this.mRenderer != null) {

			//If the EGL context is preserved, only the buffers are flushed and the renderer is kept
			if (true == contextFactory.preserveEglContext()) {
				this.mRenderer.nativeFlushBuffers();
			} else {
				//Trigger callback
				if (rendererDeletedListener != null) {
					rendererDeletedListener.onRendererDeleted();
				}

				//If the renderer is still present
				if(this.mRenderer != null) {
					// RendererFinisher runs on the GL thread. The wait below returns once the
					// renderer's monitor is notified, after 2000 ms, or on interrupt.
					this.queueEvent(new RendererFinisher(this));

					synchronized (this.mRenderer) {

						try {
							this.mRenderer.wait(2000);
						} catch (InterruptedException e) {
							//do nothing
						}
					}

					//Delete the renderer
					this.mRenderer = null;
				}

			}
		}
		// The base class is told last, so the teardown above happens while the surface still
		// exists.
		super.surfaceDestroyed(holder);

	}

	////////////////////////////////////////////////////////////////////////////////////////////////////
	// Private methods
	private void init(Context context, AttributeSet attrs)
	{

		// Checking if the device supports OpenGL ES 2.0
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
		// 0x20000 encodes version 2.0, with the major number in the upper 16 bits. Lacking it only
		// logs a warning, and setup continues.
		boolean supportsGlEs20 = configurationInfo.reqGlEsVersion
				>= 0x20000;

		if (!supportsGlEs20) {
			Log.w(tag, "OpenGLES20 not supported");
		}
		//Enable transparency for overlay
		getHolder().setFormat(PixelFormat.TRANSLUCENT);

		setEGLConfigChooser(new ConfigChooser());

		contextFactory = new ContextFactory();
		setEGLContextFactory(contextFactory);

		// GLSurfaceView requires the config chooser and context factory to be set before
		// setRenderer, which also starts the GL thread.
		this.mRenderer = new LVRenderer();
		setRenderer(mRenderer);
		
		// Runs nativeInit on the constructing thread, before any GL surface exists.
		mRenderer.initializeOnce();
		this.initialized = true;
		
		this.getHolder().addCallback(this);
    }
}
