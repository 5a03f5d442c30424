/*
 * Bridges GLSurfaceView rendering callbacks to native code. Surface size changes go to
 * nativeChangeSurface and every frame goes to nativeDraw, both on the GL thread that GLSurfaceView
 * runs. Native setup goes through nativeInit, which initializeOnce runs only on its first call per
 * instance. LVSurfaceViewDefault also calls nativeInit directly on each new surface, and calls
 * nativeFlushBuffers from the same place.
 */
package com.drataza;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class LVRenderer implements GLSurfaceView.Renderer {

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    // Section of private attribute
    ////////////////////////////////////////////////////////////////////////////////////////////////////
	private static String tag = "LVRenderer";
	private Object surface = null;
	private int surfaceWidth = 0;
	private int surfaceHeight = 0;
        
    ////////////////////////////////////////////////////////////////////////////////////////////////////
    // Section of native method definition
    ////////////////////////////////////////////////////////////////////////////////////////////////////
	native int nativeChangeSurface(int param1, int param2);
	native int nativeDraw();
    native void nativeFinish();
    native void nativeInit();
    native void nativeFlushBuffers();

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    // Construction
	public LVRenderer() {
		// All three handle fields start at zero and initialized starts false, so the first
		// initializeOnce call runs nativeInit.
		mNativeRenderer = 0;
		mNativeHDSettings = 0;
		mNativeJniInterfaceCtx = 0;
		initialized = false;
	}

	/**
	 * Left empty; native setup is reached through initializeOnce and
	 * LVSurfaceViewDefault.surfaceCreated instead.
	 */
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	
	}

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    // Operations
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// The new size is stored before the native call, and the native return value is ignored.
		surfaceWidth = width;
		surfaceHeight = height;
		nativeChangeSurface(width, height);
	}

	public void onDrawFrame(GL10 gl) {
		// How often this runs depends on the render mode that LVSurfaceViewDefault sets in onPause
		// and onResume.
		nativeDraw();
	}

	/**
	 * The initialized flag makes every call after the first do nothing.
	 */
	final void initializeOnce() {
		if (!initialized) {
			nativeInit();
			initialized = true;
		}
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////
	// Private attributes
    private final int mNativeRenderer;
    private final int mNativeHDSettings;      
    private final int mNativeJniInterfaceCtx;
    private boolean initialized;
}
