/*
 * A base EventListener that stores the last response. With a positive timeout it starts a one-shot
 * CountDownTimer at construction, and that timer calls onTimeOut unless onResponse cancels it
 * first. Subclasses override both callbacks and call super.onResponse to stop the timer.
 */
package com.obbevia.astroweather;

import android.os.CountDownTimer;
import android.util.Log;

public class Listener implements EventListener {

    private Object obj = null;
    private long timeOut;
    public CountDownTimer countDownTimer;



    public Listener (final long timeOut) {

            Log.i("JSON", "TIMER CREADO");
            this.timeOut = timeOut;
            // A timeout of zero or less creates no timer, so onTimeOut never fires.
            if (timeOut >0) {
                // The interval equals the total time, so onFinish fires once, timeOut milliseconds
                // after creation rather than after any request is sent.
                countDownTimer = new CountDownTimer(timeOut, timeOut) {

                    public void onTick(long millisUntilFinished) {

                    }

                    public void onFinish() {
                        onTimeOut();
                    }
                }.start();
            }
    }

    @Override
    public void onResponse(Object in) {
        obj = in;
        // No timer exists when the listener was created without a timeout
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

    }

    @Override
    public void onTimeOut() {

    }




}
