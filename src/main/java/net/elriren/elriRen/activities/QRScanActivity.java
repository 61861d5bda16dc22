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

import b.b.k.l;
import b.o.h_2;
import b.t.v;

import c.h.a.c.m.d0;
import c.h.a.c.m.d_2;
import c.h.a.c.m.e_2;
import c.h.a.c.m.j_2;
import c.h.b.j.b.c.c_2;
import c.h.b.j.b.c.d.f_2;
import c.h.b.j.b.c.d.g_2;

import com.google.firebase.FirebaseApp;
import com.otaliastudios.cameraview.CameraView;

import java.util.List;

import net.elriren.elriRen.R;

/**
 * Scans each camera frame for barcodes and returns the first result to the caller.
 */
public class QRScanActivity extends l implements h_2 {

    // Surface orientation in degrees for each display rotation
    public static final SparseIntArray rotationByDisplay = new SparseIntArray();

    static {
        rotationByDisplay.append(0, 90);
        rotationByDisplay.append(1, 0);
        rotationByDisplay.append(2, 270);
        rotationByDisplay.append(3, 180);
    }

    /**
     * Handles the first barcode and then finishes. The result is RESULT_OK with QR_BLOCKCHAIN_ADDR
     * only for the value type checked below; otherwise it is RESULT_CANCELED. An empty list leaves
     * the activity open.
     */
    public final void handleBarcodes(List<c.h.b.j.b.c.a_2> barcodes) {
        for (c.h.b.j.b.c.a_2 b : barcodes) {
            Log.d("Lumivo", "El contenido es " + ((g_2) b.a).a.f);
            Intent returnIntent = new Intent();
            setResult(RESULT_CANCELED, returnIntent);
            f_2 value = b.a;
            if (((g_2) value).a.g == 7) {
                returnIntent.putExtra("QR_BLOCKCHAIN_ADDR", ((g_2) value).a.f);
                setResult(RESULT_OK, returnIntent);
            }
            finish();
        }
    }

    public final void scanFrame(c.j.a.t.a_2 frame) {
        // Combine the requested barcode format flags
        int[] moreFormats = {4096};
        int formats = 256;
        for (int format : moreFormats) {
            formats |= format;
        }
        c_2 options = new c_2(formats, null);

        FirebaseApp firebaseApp = c.h.b.j.b.a_2.a().a;
        v.a((Object) options, (Object) "Please provide a valid FirebaseVisionBarcodeDetectorOptions");
        // A new detector is built for every frame.
        c.h.b.j.b.c.b_2 detector = c.h.b.j.b.c.b_2.a(firebaseApp, options);

        // The frame needs a positive width and height and YV12 or NV21 data.
        frame.a();
        int width = frame.e.b;
        v.b(width > 0, "Image buffer width should be positive.");
        frame.a();
        int height = frame.e.e;
        v.b(height > 0, "Image buffer height should be positive.");
        frame.a();
        int imageFormat = frame.f;
        v.b(imageFormat == ImageFormat.YV12 || imageFormat == ImageFormat.NV21);

        // Pick the back-facing camera, falling back to camera "0"
        CameraManager manager = (CameraManager) this.getSystemService(Context.CAMERA_SERVICE);
        String camera  = "0";
        try {
            String[] cameraIds = manager.getCameraIdList();
            int cameraCount = cameraIds.length;

            // Each back-facing id overwrites the previous one, so the last one listed is used.
            // With none, or if listing fails, camera "0" is kept.
            for(int index = 0;index < cameraCount;++index) {
                String cameraId = cameraIds[index];
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
                boolean backFacing = characteristics.get(CameraCharacteristics.LENS_FACING).intValue() == 1;
                if (backFacing) {
                    camera = cameraId;
                }
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        int displayRotation = this.getWindowManager().getDefaultDisplay().getRotation();
        // Display rotations 0 to 3 map through the table. SparseIntArray.get returns 0 for any
        // other key.
        int surfaceOrientation = rotationByDisplay.get(displayRotation);

        int sensorOrientation;
        try {
           sensorOrientation = manager.getCameraCharacteristics(camera).get(CameraCharacteristics.SENSOR_ORIENTATION);
        } catch (CameraAccessException e) {
            e.printStackTrace();
            // Unreadable characteristics count as a 0-degree sensor.
            sensorOrientation = 0;
        }

        // Example: display rotation 0 gives 90, and with sensor 90, (90 + 90 + 270) % 360 = 90, so
        // rotation is 1.
        int degrees = (surfaceOrientation + sensorOrientation + 270) % 360;
        //Recalculate Rotation
        int rotation;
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
            // Angles that are not a multiple of 90 fall back to rotation 0.
            default:
                rotation = 0;
        }

        v.b(rotation == 0 || rotation == 1 || rotation == 2 || rotation == 3);

        c.h.b.j.b.e.b_2 metadata = new c.h.b.j.b.e.b_2(width, height, rotation, imageFormat, null);

        frame.a();
        byte[] data = frame.b;
        c.h.a.c.m.h_2<List<c.h.b.j.b.c.a_2>> result = detector.a(new c.h.b.j.b.e.a_2(data, metadata));

        // Results arrive asynchronously. A failure is only logged, so that frame is dropped and
        // later frames are still scanned.
        result.a(new e_2() {
            @Override
            public void a(Object o) {
                deliverBarcodes(QRScanActivity.this, (List) o);
            }
        });

        ((d0) result).a(j_2.a, new d_2() {
            @Override
            public void a(Exception e) {

                Log.d("Lumivo", "Failure");
                e.printStackTrace();
            }
        });
    }

    public static void processFrame(QRScanActivity activity, c.j.a.t.a_2 frame) {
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
        // Binding to this lifecycle lets the view start and stop the camera with the activity.
        cameraView.setLifecycleOwner(this);
        cameraView.a(new c.j.a.t.c_2() {
            @Override
            public void a(c.j.a.t.a_2 frame) {
                processFrame(QRScanActivity.this, frame);
            }
        });
    }
}
