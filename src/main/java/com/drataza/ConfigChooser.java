/*
 * Asks eglChooseConfig for at most one config matching CONFIG_SPEC and returns that first match;
 * if the call fails or finds no match, it throws rather than returning null.
 */
package com.drataza;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

// Picks an RGBA 8888 OpenGL ES 2.0 config; the alpha channel serves the translucent surface
final class ConfigChooser implements GLSurfaceView.EGLConfigChooser {

	/**
	 * Bit value for OpenGL ES 2.0 in EGL_RENDERABLE_TYPE, which EGL10 does not define.
	 */
	private static final int EGL_OPENGL_ES2_BIT = 4;

	private static final int[] CONFIG_SPEC = {
		EGL10.EGL_RED_SIZE, 8,
		EGL10.EGL_GREEN_SIZE, 8,
		EGL10.EGL_BLUE_SIZE, 8,
		EGL10.EGL_ALPHA_SIZE, 8,
		EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
		EGL10.EGL_NONE
	};

	@Override
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		int[] count = new int[1];
		EGLConfig[] configs = new EGLConfig[1];
		// count receives the number of matches, limited here to one by the array size.
		if (!egl.eglChooseConfig(display, CONFIG_SPEC, configs, 1, count) || count[0] <= 0) {
			throw new IllegalArgumentException("no RGBA 8888 OpenGL ES 2.0 config");
		}
		return configs[0];
	}
}
