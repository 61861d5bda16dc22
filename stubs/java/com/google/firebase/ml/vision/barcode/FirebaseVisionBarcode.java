package com.google.firebase.ml.vision.barcode;

/**
 * Stand-in for Firebase ML Vision's FirebaseVisionBarcode (firebase-ml-vision 24.x, not served):
 * one decoded barcode.
 */
public class FirebaseVisionBarcode {

    public static final int FORMAT_QR_CODE = 256;
    public static final int FORMAT_AZTEC = 4096;

    public static final int TYPE_TEXT = 7;

    /**
     * This holds only the raw value and type; the library's barcode also has a format and bounds.
     */
    private final String rawValue;
    private final int valueType;

    FirebaseVisionBarcode(String rawValue, int valueType) {
        this.rawValue = rawValue;
        this.valueType = valueType;
    }

    public String getRawValue() {
        return rawValue;
    }

    public int getValueType() {
        return valueType;
    }
}
