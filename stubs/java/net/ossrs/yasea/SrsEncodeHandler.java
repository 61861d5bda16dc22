package net.ossrs.yasea;

/**
 * Stand-in for yasea's SrsEncodeHandler (not served): carries the encoder listener. There is no
 * encoder here, so nothing is reported through it.
 */
public class SrsEncodeHandler {

    private final SrsEncodeListener listener;

    public SrsEncodeHandler(SrsEncodeListener listener) {
        this.listener = listener;
    }

    public interface SrsEncodeListener {
        void onNetworkWeak();

        void onNetworkResume();

        void onEncodeIllegalArgumentException(IllegalArgumentException e);
    }
}
