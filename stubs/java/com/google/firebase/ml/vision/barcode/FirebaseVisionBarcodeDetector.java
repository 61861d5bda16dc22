package com.google.firebase.ml.vision.barcode;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Firebase ML Vision's FirebaseVisionBarcodeDetector (firebase-ml-vision 24.x, not
 * served): decodes the frame's luminance with ZXing and answers through a completed Task; a frame
 * without a barcode gives an empty list, a bad frame a failed Task.
 */
public class FirebaseVisionBarcodeDetector {

    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);

    /** Stand-in's own; the app gets detectors from FirebaseVision. */
    public FirebaseVisionBarcodeDetector(FirebaseVisionBarcodeDetectorOptions options) {
        List<BarcodeFormat> formats = new ArrayList<>();
        if ((options.barcodeFormats & FirebaseVisionBarcode.FORMAT_QR_CODE) != 0) formats.add(BarcodeFormat.QR_CODE);
        if ((options.barcodeFormats & FirebaseVisionBarcode.FORMAT_AZTEC) != 0) formats.add(BarcodeFormat.AZTEC);
        // No formats: ZXing tries all of them.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
    }

    public Task<List<FirebaseVisionBarcode>> detectInImage(FirebaseVisionImage image) {
        List<FirebaseVisionBarcode> barcodes = new ArrayList<>();
        try {
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(image.toLuminanceSource()));
            // decode gives a single result, so the list holds at most one barcode; the library
            // reports every barcode it finds in the frame.
            Result result = new MultiFormatReader().decode(bitmap, hints);
            barcodes.add(new FirebaseVisionBarcode(result.getText(), valueType(result)));
        } catch (ReaderException e) {
            // No readable barcode in this frame.
        } catch (RuntimeException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(barcodes);
    }

    /** ML Kit's TYPE_* value for what the content parses as. */
    private static int valueType(Result result) {
        switch (ResultParser.parseResult(result).getType()) {
            case ADDRESSBOOK: return 1;    // TYPE_CONTACT_INFO
            case EMAIL_ADDRESS: return 2;  // TYPE_EMAIL
            case ISBN: return 3;           // TYPE_ISBN
            case TEL: return 4;            // TYPE_PHONE
            case PRODUCT: return 5;        // TYPE_PRODUCT
            case SMS: return 6;            // TYPE_SMS
            case TEXT: return FirebaseVisionBarcode.TYPE_TEXT;
            case URI: return 8;            // TYPE_URL
            case WIFI: return 9;           // TYPE_WIFI
            case GEO: return 10;           // TYPE_GEO
            case CALENDAR: return 11;      // TYPE_CALENDAR_EVENT
            default: return 0;             // TYPE_UNKNOWN
        }
    }
}
