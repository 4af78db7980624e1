/*
 * Stand-in for the Nokia UI API's Sound, a device API that no registry serves. It takes the tone
 * data or the beep, and play and stop are silent.
 */
package com.nokia.mid.sound;

public class Sound {
    public Sound(byte[] data, int type) {
    }

    public Sound(int frequency, long duration) {
    }

    public void play(int loop) {
    }

    public void stop() {
    }
}
