package com.drataza;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

// Creates the OpenGL ES 2.0 context of LVSurfaceViewDefault and tracks whether it still exists
final class ContextFactory implements GLSurfaceView.EGLContextFactory {

	private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

	// written on the GL thread, read on the UI thread
	private volatile boolean contextAlive = false;

	@Override
	public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
		int[] attribList = { EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };
		EGLContext context = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attribList);
		contextAlive = (context != null && context != EGL10.EGL_NO_CONTEXT);
		return context;
	}

	@Override
	public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
		contextAlive = false;
		egl.eglDestroyContext(display, context);
	}

	/**
	 * True while the context made here has not been destroyed, so a lost surface does not take the
	 * renderer's GL objects with it.
	 */
	boolean preserveEglContext() {
		return contextAlive;
	}
}
