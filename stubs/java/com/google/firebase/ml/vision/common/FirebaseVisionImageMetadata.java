package com.google.firebase.ml.vision.common;

import android.graphics.ImageFormat;

/**
 * Stand-in for Firebase ML Vision's FirebaseVisionImageMetadata (firebase-ml-vision 24.x, not
 * served): size, rotation (0-3 for 0-270 degrees) and format (NV21 or YV12) of a camera frame.
 */
public class FirebaseVisionImageMetadata {

    /**
     * The library's class also has getWidth, getHeight, getRotation and getFormat, plus ROTATION_
     * and IMAGE_FORMAT_ constants; here the values sit only in package-private fields.
     */
    final int width;
    final int height;
    final int rotation;
    final int format;

    private FirebaseVisionImageMetadata(Builder builder) {
        width = builder.width;
        height = builder.height;
        rotation = builder.rotation;
        format = builder.format;
    }

    public static class Builder {
        private int width;
        private int height;
        private int rotation;
        private int format = ImageFormat.NV21;

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setRotation(int rotation) {
            if (rotation < 0 || rotation > 3) throw new IllegalArgumentException("Invalid rotation " + rotation);
            this.rotation = rotation;
            return this;
        }

        public Builder setFormat(int format) {
            if (format != ImageFormat.NV21 && format != ImageFormat.YV12) {
                throw new IllegalArgumentException("Unsupported image format " + format);
            }
            this.format = format;
            return this;
        }

        public FirebaseVisionImageMetadata build() {
            if (width <= 0) throw new IllegalArgumentException("Image buffer width should be positive.");
            if (height <= 0) throw new IllegalArgumentException("Image buffer height should be positive.");
            return new FirebaseVisionImageMetadata(this);
        }
    }
}
