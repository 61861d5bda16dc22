/*
 * Checks that a QR code shown in bob's wallet, fed to the scanner as a camera frame, fills alice's
 * send address. openWallet from WalletActivityTest opens each wallet, and bob's QR button yields
 * the bitmap. frameShowing paints that bitmap into a grey-scale NV21 frame. A back camera with
 * sensor orientation 90 is registered, then the frame is pushed into CameraView through its
 * private callbacks by reflection. The scanner's result is handed back to alice's activity by
 * hand, and her wallet fragment must show bob's address.
 */
package net.elriren.elriRen.activities;

import static org.junit.Assert.assertEquals;
import static net.elriren.elriRen.activities.WalletActivityTest.openWallet;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.engine.offset.Angles;
import com.otaliastudios.cameraview.frame.ByteBufferFrameManager;
import com.otaliastudios.cameraview.frame.Frame;
import com.otaliastudios.cameraview.size.Size;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

import app.media.WalletFragment;
import app.media.model.Wallet;
import net.elriren.elriRen.R;
import net.elriren.elriRen.ServerTestBase;

@RunWith(RobolectricTestRunner.class)
public class QRScanActivityTest extends ServerTestBase {

    /**
     * An NV21 preview frame (640x480) showing the QR image in its middle, handed out by the frame
     * manager CameraView's engines use for byte[] frames.
     */
    private static Frame frameShowing(Bitmap qr) {
        int w = 640, h = 480;
        // NV21 is a full-size luma plane followed by interleaved chroma at a quarter of the size:
        // 640*480 = 307200 luma bytes plus 153600 chroma, 460800 in all.
        byte[] nv21 = new byte[w * h * 3 / 2];
        Arrays.fill(nv21, (byte) 0xff);
        // Luma 0xff makes the background white and 128 is neutral chroma, so the frame holds no
        // colour.
        Arrays.fill(nv21, w * h, nv21.length, (byte) 128);
        // The bitmap is centred, e.g. a 200x200 code starts at x 220 and y 140; a bitmap larger
        // than the frame would give negative offsets.
        int left = (w - qr.getWidth()) / 2, top = (h - qr.getHeight()) / 2;
        for (int y = 0; y < qr.getHeight(); y++) {
            for (int x = 0; x < qr.getWidth(); x++) {
                int c = qr.getPixel(x, y);
                // BT.601 weights in thousandths, so black gives 0 and white gives 255.
                int luma = (299 * Color.red(c) + 587 * Color.green(c) + 114 * Color.blue(c)) / 1000;
                nv21[(top + y) * w + left + x] = (byte) luma;
            }
        }
        Angles angles = new Angles();
        // The offset of 90 matches the SENSOR_ORIENTATION given to the registered back camera.
        angles.setSensorOffset(Facing.BACK, 90);
        ByteBufferFrameManager frames = new ByteBufferFrameManager(1, null);
        frames.setUp(ImageFormat.NV21, new Size(w, h), angles);
        return frames.getFrame(nv21, System.nanoTime());
    }

    @Test
    public void scannedQrFillsTheAddress() throws Exception {
        WalletActivity bobs = openWallet("bob");
        String bob = Wallet.getWallet().getAddress();
        bobs.findViewById(R.id.ib_qr).performClick();
        // qrBitmap was produced by the ib_qr click above.
        Bitmap qr = ((WalletFragment) bobs.fragments.get(0)).qrBitmap;

        WalletActivity activity = openWallet("alice");
        activity.findViewById(R.id.btn_read_qr).performClick();
        Intent scan = shadowOf(activity).getNextStartedActivity();
        assertEquals(QRScanActivity.class.getName(), scan.getComponent().getClassName());

        // The device's back camera, which the scanner reads the orientation of.
        CameraManager cameras = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(back).set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        shadowOf(cameras).addCamera("0", back);

        // CameraView can't open a camera here: its engine's frame callback is called with one frame,
        // and CameraView hands it to the scanner's frame processor on its processing executor.
        QRScanActivity scanner = Robolectric.buildActivity(QRScanActivity.class, scan).setup().get();
        CameraView camera = scanner.findViewById(R.id.camera);
        // mCameraCallbacks and its dispatchFrame are reached by reflection, so a change in the
        // library's internals fails here with NoSuchFieldException or NoSuchMethodException.
        Field callbacks = CameraView.class.getDeclaredField("mCameraCallbacks");
        callbacks.setAccessible(true);
        Method dispatchFrame = callbacks.getType().getMethod("dispatchFrame", Frame.class);
        dispatchFrame.setAccessible(true);
        dispatchFrame.invoke(callbacks.get(camera), frameShowing(qr));
        // The scanner finishes once it has decoded the frame, so finishing is the signal to check
        // its result.
        await(() -> scanner.isFinishing() ? true : null);

        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        // The scanner's result code and intent are passed back to alice's wallet by hand, since no
        // activity result is delivered between the two on its own.
        shadowOf(activity).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals(bob, ((WalletFragment) activity.fragments.get(0)).addressInput.getText().toString());
    }
}
