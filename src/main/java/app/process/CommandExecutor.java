/*
 * Keeps one lazily created executor that searches PATH for an executable ffmpeg when it is
 * created. execute puts that binary in front of the arguments and calls onStart on the calling
 * thread. It then runs the process on a new thread, sends each stderr line to the main thread, and
 * posts the final outcome there last. Callers must check isSupported first.
 */
package app.process;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Runs ffmpeg commands in the background with the ffmpeg binary found on the PATH, and reports to
 * the callback on the main thread: onStart, onOutput for each line, then onComplete with the
 * output on success or onError with it on failure, and onFinish.
 */
public class CommandExecutor {
    private static CommandExecutor instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private File binary;

    private CommandExecutor() {
        String path = System.getenv("PATH");
        if (path != null) {
            // Directories are tried in PATH order and the first executable ffmpeg wins. If PATH is
            // unset or nothing matches, binary stays null.
            for (String dir : path.split(File.pathSeparator)) {
                File candidate = new File(dir, "ffmpeg");
                if (candidate.canExecute()) {
                    binary = candidate;
                    break;
                }
            }
        }
    }

    /**
     * Builds the executor on the first call, so the PATH search runs once per process.
     */
    public static CommandExecutor getInstance(Context context) {
        if (instance == null) {
            instance = new CommandExecutor();
        }
        return instance;
    }

    public boolean isSupported() {
        return binary != null;
    }

    public void execute(final String[] cmd, final NoOpCallback callback) {
        final String[] command = new String[cmd.length + 1];
        // Throws NullPointerException here, before onStart, when no binary was found.
        command[0] = binary.getAbsolutePath();
        System.arraycopy(cmd, 0, command, 1, cmd.length);
        // onStart runs synchronously on the caller's thread, before the worker thread starts.
        callback.onStart();
        new Thread(() -> {
            // Stays empty if the process could not be started or if reading or waiting failed. The
            // outcome is posted either way, so onFinish runs on every path.
            ProcessResult result = ProcessResult.empty();
            Process process = new ProcessRunner().run(command, null);
            if (process != null) {
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getErrorStream()))) {
                    // ffmpeg reports its progress on stderr.
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // Copied to a final local because the posted lambda cannot capture the
                        // changing loop variable.
                        final String progress = line;
                        handler.post(() -> callback.onOutput(progress));
                    }
                    // Reached once ffmpeg closes stderr. waitFor then blocks until the exit status
                    // is available to fromProcess.
                    process.waitFor();
                    result = ProcessResult.fromProcess(process);
                } catch (IOException | InterruptedException e) {
                    Logger.error("ffmpeg failed", e);
                }
            }
            final ProcessResult done = result;
            // Posted through the same main-thread handler after every output line, so the callback
            // sees all onOutput calls before onComplete or onError, and onFinish last.
            handler.post(() -> {
                if (done.success) {
                    callback.onComplete(done.output);
                } else {
                    callback.onError(done.output);
                }
                callback.onFinish();
            });
        }).start();
    }

    /**
     * Reads all lines of the stream and joins them without separators; null when reading fails.
     */
    public static String convertInputStreamToString(InputStream inputStream) {
        // The stream is closed when done, and an empty stream gives an empty string.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } catch (IOException e) {
            return null;
        }
    }
}
