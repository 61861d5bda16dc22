package com.github.faucamp.simplertmp;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;
import java.net.SocketException;

/**
 * Stand-in for SimpleRtmp's RtmpHandler as bundled in yasea (not served): hands the publisher's
 * connection events to the listener on the main thread.
 */
public class RtmpHandler extends Handler {

    private static final int MSG_CONNECTING = 0;
    private static final int MSG_CONNECTED = 1;
    private static final int MSG_STOPPED = 2;

    private final RtmpListener listener;

    public RtmpHandler(RtmpListener listener) {
        super(Looper.getMainLooper());
        this.listener = listener;
    }

    public void notifyRtmpConnecting(String msg) {
        obtainMessage(MSG_CONNECTING, msg).sendToTarget();
    }

    public void notifyRtmpConnected(String msg) {
        obtainMessage(MSG_CONNECTED, msg).sendToTarget();
    }

    public void notifyRtmpStopped() {
        obtainMessage(MSG_STOPPED).sendToTarget();
    }

    /**
     * Only connecting, connected and stopped are ever sent here; the library's handler also passes
     * streaming, disconnect, rate and exception events to the listener.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_CONNECTING:
                listener.onRtmpConnecting((String) msg.obj);
                break;
            case MSG_CONNECTED:
                listener.onRtmpConnected((String) msg.obj);
                break;
            case MSG_STOPPED:
                listener.onRtmpStopped();
                break;
        }
    }

    public interface RtmpListener {
        void onRtmpConnecting(String msg);

        void onRtmpConnected(String msg);

        void onRtmpVideoStreaming();

        void onRtmpAudioStreaming();

        void onRtmpStopped();

        void onRtmpDisconnected();

        void onRtmpVideoFpsChanged(double fps);

        void onRtmpVideoBitrateChanged(double bitrate);

        void onRtmpAudioBitrateChanged(double bitrate);

        void onRtmpSocketException(SocketException e);

        void onRtmpIOException(IOException e);

        void onRtmpIllegalArgumentException(IllegalArgumentException e);

        void onRtmpIllegalStateException(IllegalStateException e);
    }
}
