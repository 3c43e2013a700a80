package com.obbevia.astroweather;

/**
 * Base click handler. onClick does nothing unless a subclass overrides it.
 */
class OnButtonClickListener {
    /**
     * The button has been clicked
     */
    public void onClick() {
        // Stub for button click event handler
    }
}
