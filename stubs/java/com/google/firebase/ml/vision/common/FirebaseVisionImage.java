package com.google.firebase.ml.vision.common;

import com.google.zxing.PlanarYUVLuminanceSource;

/**
 * Stand-in for Firebase ML Vision's FirebaseVisionImage (firebase-ml-vision 24.x, not served):
 * a camera frame's bytes with their metadata.
 */
public class FirebaseVisionImage {

    private final byte[] data;
    private final FirebaseVisionImageMetadata metadata;

    private FirebaseVisionImage(byte[] data, FirebaseVisionImageMetadata metadata) {
        this.data = data;
        this.metadata = metadata;
    }

    public static FirebaseVisionImage fromByteArray(byte[] data, FirebaseVisionImageMetadata metadata) {
        return new FirebaseVisionImage(data, metadata);
    }

    /**
     * Stand-in's own, for the barcode detector: NV21 and YV12 both begin with the full-size Y
     * (luminance) plane, which is all ZXing reads. Rotation is left as is; the QR and Aztec
     * readers find codes in any orientation.
     */
    public PlanarYUVLuminanceSource toLuminanceSource() {
        int w = metadata.width;
        int h = metadata.height;
        if (data.length < w * h) throw new IllegalArgumentException("Image buffer is smaller than " + w + "x" + h);
        return new PlanarYUVLuminanceSource(data, w, h, 0, 0, w, h, false);
    }
}
