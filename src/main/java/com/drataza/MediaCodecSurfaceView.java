/*
 * Pads a TextureView so the video, scaled by its pixel aspect ratio, sits in the parent display
 * area. setParentDisplayArea stores the area and recomputes with the last mode and video size;
 * changeDisplayMode stores a new mode and size and recomputes. Both end in setPadding, and the
 * getMargin getters expose the same values for SurfaceRefreshHandler to copy onto LVSurfaceView.
 * Nothing is computed until a positive video size has been given.
 */
package com.drataza;

import android.content.Context;
import android.view.TextureView;

/** 
 * TextureView for MediaCodec playback that pads itself to place the video
 * in its parent display area according to the display mode.
 */
public final class MediaCodecSurfaceView extends TextureView {
    private static String TAG = "LVSurfaceViewMediaCodec";

    // Member variables
    private int displayWidth = 0;
    private int displayHeight = 0;
    private int paddingBottom = 0;
    private int paddingTop = 0;
    private int paddingLeft = 0;
    private int paddingRight = 0;
    /**
     * Stays -1 until changeDisplayMode receives a positive size, so a setParentDisplayArea call
     * before that only stores the area.
     */
    private int videoWidth = -1;
    private int videoHeight = -1;
    private float videoPixelAspectRatio = 1.0f;
    /**
     * 0 fits the video inside the area, 2 fills the area; any other value clears the padding.
     */
    private int displayMode = 0;

    public MediaCodecSurfaceView(Context context)
    {
        super(context);
    }

    protected final void setPixelAspectRatio(float r) {
        videoPixelAspectRatio = r;
    }

    protected final void setParentDisplayArea(int w, int h) {
        new StringBuilder(512)
            .append("setParentDisplayArea mMode=")
            .append(displayMode)
            .append(", w=")
            .append(w)
            .append(", h=")
            .append(h);

        displayWidth = w;
        displayHeight = h;
        changeDisplayMode(displayMode, videoWidth, videoHeight);
    }

    /**
     * A negative mode keeps the current one; a zero or negative video size returns before any
     * state changes.
     */
    protected final void changeDisplayMode(int mode, int videoWidth, int videoHeight) {
        int tempW = 0;
        int tempH = 0;
        new StringBuilder(512)
            .append("changeDisplayMode START mode=")
            .append(mode)
            .append(", videoWidth=")
            .append(videoWidth)
            .append(", videoHeight=")
            .append(videoHeight)
            .append(", mWidth=")
            .append(displayWidth)
            .append(", mHeight=")
            .append(displayHeight)
            .append(", mVideoPixelAspectRatio =")
            .append(videoPixelAspectRatio);

        if (videoWidth <= 0 || videoHeight <= 0)
            return;

        if (mode >= 0)
            displayMode = mode;

        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;

        // Video width after applying the pixel aspect ratio; e.g. 720 pixels at a ratio of 1.5
        // gives 1080.
        tempW = (int) (this.videoWidth * videoPixelAspectRatio);

        switch (displayMode) {
            case 0: // Zoom FIT screen

                // Compares aspect ratios by cross-multiplying. Trace: area 1920x1080 and video
                // 1440x1080 give 1920*1080 > 1080*1440, so the video is scaled to 1440 wide and
                // each side gets 240 pixels of padding.
                if ((displayWidth*this.videoHeight)>(displayHeight*tempW)) {
                    paddingTop = 0;
                    paddingBottom = 0;
                    tempW = (tempW*displayHeight)/this.videoHeight;
                    tempW = (displayWidth - tempW)/2;
                    paddingLeft = tempW;
                    paddingRight = tempW;
                } else {
                    paddingLeft = 0;
                    paddingRight = 0;
                    tempH = (displayWidth*this.videoHeight)/tempW;
                    tempH = (displayHeight - tempH)/2;
                    paddingTop = tempH;
                    paddingBottom = tempH;
                }
                break;
            case 2: // FULL Screen
                // Uses the opposite test to case 0, so the padding comes out negative and the
                // video overflows the area. Trace: area 1920x1080 and video 1440x1080 give a
                // height of 1920*1080/1440 = 1440, so top and bottom each get (1080-1440)/2 =
                // -180.
                if ((displayHeight*tempW)>(displayWidth*this.videoHeight)) {
                    paddingTop = 0;
                    paddingBottom = 0;
                    tempW = (int)(displayWidth - (double)tempW*displayHeight/this.videoHeight)/2;
                    paddingLeft = tempW;
                    paddingRight = tempW;
                } else {
                    paddingLeft = 0;
                    paddingRight = 0;
                    tempH = (int)(displayHeight - (double)displayWidth*this.videoHeight/tempW)/2;
                    paddingTop = tempH;
                    paddingBottom = tempH;
                }
                break;
            default:
                paddingTop = 0;
                paddingBottom = 0;
                paddingLeft = 0;
                paddingRight = 0;
                break;
        }
        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        new StringBuilder(512)
            .append("changeDisplayMode END mPaddingTop=")
            .append(paddingTop)
            .append(", mPaddingBottom=")
            .append(paddingBottom)
            .append(", mPaddingLeft=")
            .append(paddingLeft)
            .append(", mPaddingRight=")
            .append(paddingRight);
    }

    /**
     * Returns the padding last applied to this view, despite the margin names.
     */
    protected final int getMarginBottom() {
        return paddingBottom;
    }

    protected final int getMarginTop() {
        return paddingTop;
    }

    protected final int getMarginLeft() {
        return paddingLeft;
    }

    protected final int getMarginRight() {
        return paddingRight;
    }
}
