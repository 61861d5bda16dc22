/*
 * On failure, success is false and the enum names one of three kinds of failure.
 */
package app.media.api;

/**
 * Receives the outcome of ElrirenApi.login; reason is null on success.
 */
public interface LoginCallback {
    enum LoginError { AccessDenied, Cooldown, RequestError }

    void onLoginResult(boolean success, LoginError reason);
}
