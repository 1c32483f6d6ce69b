package com.lanvovo.infectorsonline.util;

/**
 * Работа с ФПС
 */

public class FPSController {

    // длительность кадра в миллисекундах
    private static final int turnSize = 25;

    private long lastMillis;
    private long millis;

    private long thisMillis;

    public FPSController() {
        start();
    }

    private void start() {
        lastMillis = System.currentTimeMillis();
    }

    /**
     * Call once per frame: sleeps so a frame lasts at least 25 ms (about 40 per second). An
     * interrupted sleep just ends the wait early.
     */
    public void keepFPS() {
        thisMillis = System.currentTimeMillis();
        millis = thisMillis - lastMillis;
        if (millis < turnSize) {
            try {
                Thread.sleep(turnSize - millis);
            } catch (InterruptedException e) {
            }
            thisMillis = System.currentTimeMillis();
            millis = thisMillis - lastMillis;
            // Overshoot is taken off lastMillis; waking at 28 ms puts lastMillis 3 ms behind the
            // clock, so the next frame is 3 ms shorter.
            if (millis > turnSize) thisMillis -= (millis - turnSize);
        }
        lastMillis = thisMillis;
    }
}
