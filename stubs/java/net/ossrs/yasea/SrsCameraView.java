package net.ossrs.yasea;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for yasea's SrsCameraView (not served; open_camera and get_best_size are a fork's
 * names): holds the camera the publisher previews from. It draws no preview.
 */
public class SrsCameraView extends View {

    private Camera camera;
    private int cameraId;
    private int previewWidth;
    private int previewHeight;

    public SrsCameraView(Context context) {
        super(context);
    }

    public SrsCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Opens the current camera, closing any open one; stays closed if it cannot be opened. */
    public void open_camera() {
        stopCamera();
        try {
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            camera = null;
        }
    }

    /** The open camera's largest preview size, or null with no open camera. */
    public Camera.Size get_best_size() {
        if (camera == null) return null;
        Camera.Size best = null;
        for (Camera.Size size : camera.getParameters().getSupportedPreviewSizes()) {
            if (best == null || size.width * size.height > best.width * best.height) best = size;
        }
        return best;
    }

    int getCameraId() {
        return cameraId;
    }

    void setCameraId(int id) {
        cameraId = id;
    }

    void setPreviewResolution(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    /**
     * yasea's view is a GLSurfaceView whose SurfaceTexture receives the preview; none is attached
     * here, so frames are neither drawn nor encoded.
     */
    void startCamera() {
        if (camera == null) open_camera();
        if (camera == null) return;
        Camera.Parameters parameters = camera.getParameters();
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            if (size.width == previewWidth && size.height == previewHeight) {
                parameters.setPreviewSize(previewWidth, previewHeight);
                camera.setParameters(parameters);
            }
        }
        try {
            camera.startPreview();
        } catch (RuntimeException e) {
            // Some devices refuse a preview without a surface; the camera stays open.
        }
    }

    void stopCamera() {
        if (camera == null) return;
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        stopCamera();
        super.onDetachedFromWindow();
    }
}
