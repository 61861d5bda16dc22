/*
 * Scans barcodes from the camera preview and returns the first text value found to the caller.
 * CameraView, bound to this activity's lifecycle, passes each frame through processFrame to
 * scanFrame. scanFrame builds a detector for QR and Aztec codes, works out the image rotation from
 * the display and sensor orientation, and runs detection asynchronously. A successful result
 * reaches handleBarcodes through deliverBarcodes, which sets the activity result and finishes. An
 * empty detection result leaves scanning running for the next frame.
 */
package net.elriren.elriRen.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Surface;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetector;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetectorOptions;

import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.common.FirebaseVisionImageMetadata;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.frame.Frame;
import com.otaliastudios.cameraview.frame.FrameProcessor;

import java.util.List;

import net.elriren.elriRen.R;

public class QRScanActivity extends AppCompatActivity implements LifecycleOwner {

    // Surface orientation in degrees for each display rotation
    public static final SparseIntArray rotationByDisplay = new SparseIntArray();

    static {
        // scanFrame adds each value to the sensor orientation; e.g. ROTATION_0 contributes 90
        // degrees.
        rotationByDisplay.append(Surface.ROTATION_0, 90);
        rotationByDisplay.append(Surface.ROTATION_90, 0);
        rotationByDisplay.append(Surface.ROTATION_180, 270);
        rotationByDisplay.append(Surface.ROTATION_270, 180);
    }

    public final void handleBarcodes(List<FirebaseVisionBarcode> barcodes) {
        // Only the first barcode in the list is looked at, because the loop breaks after it; an
        // empty list does nothing and scanning goes on.
        for (FirebaseVisionBarcode barcode : barcodes) {
            Log.d("Lumivo", "El contenido es " + barcode.getRawValue());
            Intent returnIntent = new Intent();
            // Cancelled is the default result and is replaced only for a text barcode, so a URL or
            // other typed code still closes the screen with RESULT_CANCELED.
            setResult(RESULT_CANCELED, returnIntent);
            if (barcode.getValueType() == FirebaseVisionBarcode.TYPE_TEXT) {
                returnIntent.putExtra("QR_BLOCKCHAIN_ADDR", barcode.getRawValue());
                setResult(RESULT_OK, returnIntent);
            }
            finish();
            break;
        }
    }

    public final void scanFrame(Frame frame) {
        // Combine the requested barcode format flags
        int[] moreFormats = {FirebaseVisionBarcode.FORMAT_AZTEC};
        int formats = FirebaseVisionBarcode.FORMAT_QR_CODE;
        for (int format : moreFormats) {
            formats |= format;
        }
        FirebaseVisionBarcodeDetectorOptions options = new FirebaseVisionBarcodeDetectorOptions.Builder().setBarcodeFormats(formats).build();

        // A detector is obtained on every frame, using the options just built.
        FirebaseVisionBarcodeDetector detector = FirebaseVision.getInstance().getVisionBarcodeDetector(options);

        int width = frame.getSize().getWidth();
        int height = frame.getSize().getHeight();
        int imageFormat = frame.getFormat();

        // Pick the back-facing camera, falling back to camera "0"
        CameraManager manager = (CameraManager) this.getSystemService(Context.CAMERA_SERVICE);
        String camera  = "0";
        try {
            String[] cameraIds = manager.getCameraIdList();
            int cameraCount = cameraIds.length;

            // Every camera is checked and the loop never breaks, so the last back-facing ID in the
            // list wins; if there is none, camera stays "0".
            for(int index = 0;index < cameraCount;++index) {
                String cameraId = cameraIds[index];
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
                boolean backFacing = characteristics.get(CameraCharacteristics.LENS_FACING).intValue() == CameraCharacteristics.LENS_FACING_BACK;
                if (backFacing) {
                    camera = cameraId;
                }
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        int displayRotation = this.getWindowManager().getDefaultDisplay().getRotation();
        int surfaceOrientation = rotationByDisplay.get(displayRotation);

        int sensorOrientation;
        try {
           sensorOrientation = manager.getCameraCharacteristics(camera).get(CameraCharacteristics.SENSOR_ORIENTATION);
        } catch (CameraAccessException e) {
            e.printStackTrace();
            // If the characteristics cannot be read, the sensor is treated as unrotated.
            sensorOrientation = 0;
        }

        // Adding 270 equals subtracting 90 modulo 360; e.g. a display at ROTATION_0 (90) and a
        // sensor at 90 give (90 + 90 + 270) % 360 = 90, which the switch turns into 1.
        int degrees = (surfaceOrientation + sensorOrientation + 270) % 360;
        //Recalculate Rotation
        int rotation;
        // Maps degrees to the FirebaseVisionImageMetadata rotation codes 0 to 3 (ROTATION_0 to
        // ROTATION_270); any value that is not a multiple of 90 falls back to 0.
        switch (degrees) {
            case 0:
                rotation = 0;
                break;
            case 90:
                rotation = 1;
                break;
            case 180:
                rotation = 2;
                break;
            case 270:
                rotation = 3;
                break;
            default:
                rotation = 0;
        }


        // Width, height and format come straight from the frame so the detector can read the raw
        // bytes correctly.
        FirebaseVisionImageMetadata metadata = new FirebaseVisionImageMetadata.Builder().setWidth(width).setHeight(height).setRotation(rotation).setFormat(imageFormat).build();

        byte[] data = frame.getData();
        Task<List<FirebaseVisionBarcode>> result = detector.detectInImage(FirebaseVisionImage.fromByteArray(data, metadata));

        // These listeners run once detection completes, which is after scanFrame has already
        // returned.
        result.addOnSuccessListener(new OnSuccessListener() {
            @Override
            public void onSuccess(Object barcodes) {
                deliverBarcodes(QRScanActivity.this, (List) barcodes);
            }
        });

        result.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {

                // Failures are only logged; the activity stays open.
                Log.d("Lumivo", "Failure");
                e.printStackTrace();
            }
        });
    }

    public static void processFrame(QRScanActivity activity, Frame frame) {
        activity.scanFrame(frame);
    }

    public static void deliverBarcodes(QRScanActivity activity, List list) {
        activity.handleBarcodes(list);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrscan);
        CameraView cameraView = findViewById(R.id.camera);
        // Binding to this lifecycle lets CameraView open and close the camera as the activity
        // starts and stops.
        cameraView.setLifecycleOwner(this);
        cameraView.addFrameProcessor(new FrameProcessor() {
            @Override
            public void process(Frame frame) {
                processFrame(QRScanActivity.this, frame);
            }
        });
    }
}
