/*
 * Callbacks for an arriving result and for a timeout.
 */
package com.obbevia.astroweather;

interface EventListener {
    void onResponse(Object in);
    void onTimeOut();
}
