/*
 * Immutable pair of a success flag and the captured text of a finished process.
 */
package app.process;

public class ProcessResult {

    public final boolean success;
    public final String output;

    /**
     * Stands for a failed run with no output.
     */
    public static ProcessResult empty() {
        return new ProcessResult(false, "");
    }

    public static ProcessResult fromProcess(Process process) {
        // Exit code 0 reads standard output and any other code reads the error stream. exitValue
        // throws if the process has not yet exited, so callers must wait for it first.
        String output = CommandExecutor.convertInputStreamToString(process.exitValue() == 0 ? process.getInputStream() : process.getErrorStream());
        boolean success = process.exitValue() == 0;
        return new ProcessResult(success, output);
    }

    public ProcessResult(boolean success, String output) {
        this.success = success;
        this.output = output;
    }
}
