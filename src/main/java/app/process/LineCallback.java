/*
 * Callback for standard output lines, error lines and completion.
 */
package app.process;

public interface LineCallback {

    void onOutput(String line);

    void onError(String line);

    void onComplete(String line);
}
