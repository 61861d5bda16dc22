package net.ossrs.yasea;

import java.io.IOException;

/**
 * Stand-in for yasea's SrsRecordHandler (not served): carries the recorder listener. Nothing is
 * recorded to a file here, so nothing is reported through it.
 */
public class SrsRecordHandler {

    private final SrsRecordListener listener;

    public SrsRecordHandler(SrsRecordListener listener) {
        this.listener = listener;
    }

    public interface SrsRecordListener {
        void onRecordPause();

        void onRecordResume();

        void onRecordStarted(String msg);

        void onRecordFinished(String msg);

        void onRecordIllegalArgumentException(IllegalArgumentException e);

        void onRecordIOException(IOException e);
    }
}
