package net.ossrs.yasea;

import com.github.faucamp.simplertmp.RtmpHandler;

/**
 * Stand-in for yasea's SrsPublisher (not served; getmCameraView is a fork's name): drives the
 * camera view and stands for the RTMP client. It encodes and sends nothing: startPublish keeps
 * the URL and reports connecting and connected, stopPublish reports stopped.
 */
public class SrsPublisher {

    private final SrsCameraView cameraView;
    private SrsEncodeHandler encodeHandler;
    private SrsRecordHandler recordHandler;
    private RtmpHandler rtmpHandler;
    private int outputWidth;
    private int outputHeight;
    private boolean hdMode;
    private String publishUrl;

    public SrsPublisher(SrsCameraView view) {
        cameraView = view;
    }

    public SrsCameraView getmCameraView() {
        return cameraView;
    }

    public void setEncodeHandler(SrsEncodeHandler handler) {
        encodeHandler = handler;
    }

    public void setRtmpHandler(RtmpHandler handler) {
        rtmpHandler = handler;
    }

    public void setRecordHandler(SrsRecordHandler handler) {
        recordHandler = handler;
    }

    public void setPreviewResolution(int width, int height) {
        cameraView.setPreviewResolution(width, height);
    }

    public void setOutputResolution(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    public void setVideoHDMode() {
        hdMode = true;
    }

    public int getCameraId() {
        return cameraView.getCameraId();
    }

    public void switchCameraFace(int id) {
        cameraView.stopCamera();
        cameraView.setCameraId(id);
        cameraView.startCamera();
    }

    public void startCamera() {
        cameraView.startCamera();
    }

    /** The URL being published to, or null when not publishing. */
    public String getPublishUrl() {
        return publishUrl;
    }

    public void startPublish(String rtmpUrl) {
        publishUrl = rtmpUrl;
        if (rtmpHandler == null) return;
        // Both callbacks run at once on the caller's thread and no connection is tried; yasea
        // connects on its muxer's worker thread and reports connected only after the RTMP
        // handshake.
        rtmpHandler.notifyRtmpConnecting("Connecting to " + rtmpUrl);
        rtmpHandler.notifyRtmpConnected("Connected to " + rtmpUrl);
    }

    /** Ends the publish and closes the camera, as the app restarts it afterwards. */
    public void stopPublish() {
        cameraView.stopCamera();
        if (publishUrl == null) return;
        publishUrl = null;
        if (rtmpHandler != null) rtmpHandler.notifyRtmpStopped();
    }
}
