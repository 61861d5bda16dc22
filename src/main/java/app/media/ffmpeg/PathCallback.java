/*
 * FfmpegCallback.onComplete calls onPath with its configured output path.
 */
package app.media.ffmpeg;

/**
 * Receives the path of a file that ffmpeg has written.
 */
public interface PathCallback {
    void onPath(String path);
}
