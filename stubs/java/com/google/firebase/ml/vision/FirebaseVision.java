package com.google.firebase.ml.vision;

import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetector;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetectorOptions;

/**
 * Stand-in for Firebase ML Vision's FirebaseVision (firebase-ml-vision 24.x, not served): hands
 * out barcode detectors, which decode with ZXing on the device. It needs no FirebaseApp.
 */
public class FirebaseVision {

    private static final FirebaseVision INSTANCE = new FirebaseVision();

    private FirebaseVision() {
    }

    public static FirebaseVision getInstance() {
        return INSTANCE;
    }

    public FirebaseVisionBarcodeDetector getVisionBarcodeDetector(FirebaseVisionBarcodeDetectorOptions options) {
        if (options == null) {
            throw new NullPointerException("Please provide a valid FirebaseVisionBarcodeDetectorOptions");
        }
        return new FirebaseVisionBarcodeDetector(options);
    }
}
