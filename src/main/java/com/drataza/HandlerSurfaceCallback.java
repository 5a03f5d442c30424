package com.drataza;

import android.os.Handler;
import android.view.SurfaceHolder;

// Tells the player's handler (message 12000) when the rebuilt GL view has a surface, so the
// player attaches it again
final class HandlerSurfaceCallback implements SurfaceHolder.Callback {

	final LVSurfaceView surfaceView;
	final Handler handler;

	HandlerSurfaceCallback(LVSurfaceView surfaceView, Handler handler) {
		this.surfaceView = surfaceView;
		this.handler = handler;
	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		handler.sendMessage(handler.obtainMessage(12000, surfaceView));
	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
	}
}
