package com.drataza;

import android.view.SurfaceHolder;

// Callback of the hidden 2x1 SurfaceView. The view only exists so that applications get a
// SurfaceHolder from LVSurfaceView.getHolder(); its own surface is not used for video.
final class SurfaceHolderCallback implements SurfaceHolder.Callback {

	final LVSurfaceView surfaceView;

	SurfaceHolderCallback(LVSurfaceView surfaceView) {
		this.surfaceView = surfaceView;
	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
	}
}
