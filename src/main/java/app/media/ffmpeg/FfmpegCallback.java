/*
 * Passed to the ffmpeg runner as its process callback. The runner's onError or onComplete decides
 * whether the user sees a message or the next step receives the written file.
 */
package app.media.ffmpeg;

import android.content.Context;
import android.widget.Toast;

import app.process.NoOpCallback;

/**
 * Hands the output path to the PathCallback when ffmpeg succeeds, and tells the user with a
 * Toast when it fails.
 */
public class FfmpegCallback extends NoOpCallback {
    /**
     * Passed as true by the story editor; nothing here reads it.
     */
    public final boolean flag;
    public final String inputPath;
    public final PathCallback pathCallback;
    public final String outputPath;
    public final Context context;

    public FfmpegCallback(boolean flag, String inputPath, PathCallback pathCallback, String outputPath, Context context) {
        this.flag = flag;
        this.inputPath = inputPath;
        this.pathCallback = pathCallback;
        this.outputPath = outputPath;
        this.context = context;
    }

    /**
     * Output from the process, line by line, is ignored.
     */
    @Override
    public void onOutput(String line) {

    }

    @Override
    public void onError(String line) {
        Toast.makeText(context, "FFmpeg failed!", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onComplete(String line) {
        // The path passed on is the outputPath given at construction, not the line that the
        // process reports.
        pathCallback.onPath(outputPath);
    }
}
