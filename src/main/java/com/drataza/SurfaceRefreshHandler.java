/*
 * Handles any message by copying the four paddings last computed by the MediaCodecSurfaceView in
 * surfaceView.mediaCodecSurface onto the LVSurfaceView, so both views place the video the same
 * way. The message content is ignored, and nothing happens while mediaCodecSurface is null.
 */
package com.drataza;

import android.os.Handler;
import android.os.Message;

// Applies the padding of the MediaCodec view to the LVSurfaceView
final class SurfaceRefreshHandler extends Handler {

    /**
     * The view that owns mediaCodecSurface and receives its padding.
     */
    final LVSurfaceView surfaceView;
    
    SurfaceRefreshHandler(LVSurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }
              
    /**
     * Runs on the Looper this Handler was bound to when it was created, so the setPadding call
     * happens on that thread.
     */
    @Override public final void handleMessage(Message msg)
    {
        new StringBuilder(128)
            .append("mRefreshHandler mVideoViewMediaCodec=")
            .append(this.surfaceView.mediaCodecSurface);
            if(this.surfaceView.mediaCodecSurface != null) {
                new StringBuilder(128)
                    .append("mRefreshHandler LVSurfaceView w=")
                    .append(this.surfaceView.getWidth())
                    .append(", h=")
                    .append(this.surfaceView.getHeight());
                new StringBuilder(128)
                    .append("mRefreshHandler setPadding MarginLeft=")
                    .append(((MediaCodecSurfaceView)this.surfaceView.mediaCodecSurface).getMarginLeft())
                    .append(", MarginTop=")
                    .append(((MediaCodecSurfaceView)this.surfaceView.mediaCodecSurface).getMarginTop())
                    .append(", MarginRight=")
                    .append(((MediaCodecSurfaceView)this.surfaceView.mediaCodecSurface).getMarginRight())
                    .append(", MarginBottom=")
                    .append(((MediaCodecSurfaceView)this.surfaceView.mediaCodecSurface).getMarginBottom());

                // The cast requires mediaCodecSurface to be a MediaCodecSurfaceView.
                this.surfaceView.setPadding(((MediaCodecSurfaceView)this.surfaceView.mediaCodecSurface).getMarginLeft(), 
                    ((MediaCodecSurfaceView)this.surfaceView.mediaCodecSurface).getMarginTop(),
                    ((MediaCodecSurfaceView)this.surfaceView.mediaCodecSurface).getMarginRight(),
                    ((MediaCodecSurfaceView)this.surfaceView.mediaCodecSurface).getMarginBottom());
            } 
    }
}
