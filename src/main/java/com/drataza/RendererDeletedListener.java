package com.drataza;

/**
 * Told by LVSurfaceViewDefault when its surface is destroyed without the EGL context being kept,
 * just before the renderer is finished and dropped.
 */
public interface RendererDeletedListener {
	void onRendererDeleted();
}
