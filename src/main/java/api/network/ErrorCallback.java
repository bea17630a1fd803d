/*
 * Receives a request failure either as display text or as the thrown error.
 */
package api.network;

public interface ErrorCallback {
    void showError(String errorMessage);
    void onError(Throwable throwable);
}
