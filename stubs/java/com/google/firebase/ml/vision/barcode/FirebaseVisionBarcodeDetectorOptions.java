package com.google.firebase.ml.vision.barcode;

/**
 * Stand-in for Firebase ML Vision's FirebaseVisionBarcodeDetectorOptions (firebase-ml-vision
 * 24.x, not served): the barcode formats (FirebaseVisionBarcode.FORMAT_* bits) to look for;
 * none set means all.
 */
public class FirebaseVisionBarcodeDetectorOptions {

    final int barcodeFormats;

    private FirebaseVisionBarcodeDetectorOptions(int barcodeFormats) {
        this.barcodeFormats = barcodeFormats;
    }

    public static class Builder {
        private int barcodeFormats;

        public Builder setBarcodeFormats(int format, int... moreFormats) {
            barcodeFormats = format;
            for (int more : moreFormats) barcodeFormats |= more;
            return this;
        }

        public FirebaseVisionBarcodeDetectorOptions build() {
            return new FirebaseVisionBarcodeDetectorOptions(barcodeFormats);
        }
    }
}
