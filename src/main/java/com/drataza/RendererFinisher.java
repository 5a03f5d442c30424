package com.drataza;

// Runs on the GL thread: finishes the renderer and wakes surfaceDestroyed, which waits on it
final class RendererFinisher implements Runnable {

	final LVSurfaceViewDefault view;

	RendererFinisher(LVSurfaceViewDefault view) {
		this.view = view;
	}

	@Override
	public final void run() {
		// surfaceDestroyed drops the renderer after its wait, possibly before this runs.
		LVRenderer renderer = view.mRenderer;
		if (renderer != null) {
			synchronized (renderer) {
				renderer.nativeFinish();
				renderer.notify();
			}
		}
	}
}
