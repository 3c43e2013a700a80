package com.obbevia.astroweather;

/**
 * Base response handler. onResponse does nothing unless a subclass overrides it.
 */
public class OnRequestTaskResponseListener {
    /**
     * A response to the request has been received
     * @param response : the response body, or null if the request failed
     */
    public void onResponse(String response) {
        // Stub for request response handler
    }
}
