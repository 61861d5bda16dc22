/*
 * Starts a command, adding optional environment variables on top of the inherited environment.
 */
package app.process;

import java.util.Arrays;
import java.util.Map;

public class ProcessRunner {

    public Process run(String[] command, Map<String, String> env) {

        Process process = null;
        try {
            ProcessBuilder processBuilder = new ProcessBuilder(command);
            if (env != null)
                processBuilder.environment().putAll(env);

            process = processBuilder.start();

        } catch (Throwable t) {
            // Any failure to start is logged and null is returned, so callers must check for null.
            Logger.error(new StringBuilder("Exception while trying to run: ").append(Arrays.toString(command)).toString(), t);
        }
        return process;
    }
}
