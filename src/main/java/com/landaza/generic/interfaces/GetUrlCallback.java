package com.landaza.generic.interfaces;

/**
 * Receives the URL found for a key, or the error that prevented finding it
 */
public interface GetUrlCallback {
    /**
     * Called with the URL found for the key
     * @param url The URL
     */
    void onUrlFound(String url);

    /**
     * Called when no URL could be found for the key
     * @param message The user readable error message
     * @param errorCode -1 when there is no network, -2 when the DNS holds no URL for the key
     */
    void onError(String message, int errorCode);
}
