/*
 * Adds empty start and finish hooks that subclasses may override.
 */
package app.process;

public abstract class NoOpCallback implements LineCallback {

    public void onStart() {

    }

    public void onFinish() {

    }
}
