package com.lormeno.twintv.application;

import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;

/**
 * Image decoder for the image loader, without decoding logs.
 */
final class ImageLoaderPlugin extends BaseImageDecoder {

    ImageLoaderPlugin(final byte unused) {
        super(false);
    }

}
