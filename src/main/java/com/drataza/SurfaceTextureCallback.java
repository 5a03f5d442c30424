/*
 * Listens to a TextureView's surface texture and passes each newly available texture, with the
 * stored Handler, to surfaceView.handleSurfaceTextureAvailable. Destruction is answered according
 * to whether surfaceView still holds a saved texture, and size changes and frame updates do
 * nothing.
 */
package com.drataza;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.view.TextureView;

// Forwards the surface texture events of the TextureView to the LVSurfaceView
final class SurfaceTextureCallback implements TextureView.SurfaceTextureListener {
    final LVSurfaceView surfaceView;
    /**
     * Handed to handleSurfaceTextureAvailable with each new texture.
     */
    final Handler handler;

    SurfaceTextureCallback(LVSurfaceView surfaceView, Handler handler) {
        this.surfaceView = surfaceView;
        this.handler = handler;
    }

    @Override public final void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height){
        new StringBuilder(128)
            .append("onSurfaceTextureAvailable - surface = ")
            .append(surface)
            .append(", savedSurface = ")
            .append(this.surfaceView.surfaceTexture);
        this.surfaceView.handleSurfaceTextureAvailable(this.handler, surface);
    }

    @Override public final boolean onSurfaceTextureDestroyed(SurfaceTexture surface){
        new StringBuilder(128)
            .append("onSurfaceTextureDestroyed - surface = ")
            .append(surface)
            .append(", savedSurface = ")
            .append(this.surfaceView.surfaceTexture);

        // Returning true lets the TextureView release the texture. It does so only when
        // surfaceView keeps no saved texture, so a saved one is not released here.
        return (this.surfaceView.surfaceTexture == null);
    }

    @Override public final void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height){
        new StringBuilder(128)
            .append("onSurfaceTextureSizeChanged - surface = ")
            .append(surface);
    }

    @Override public final void onSurfaceTextureUpdated(SurfaceTexture surface){
    }
}
