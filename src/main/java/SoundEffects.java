/*
 * Holds sound and vibration as static state: init probes the vibrator and builds the Nokia Sound
 * objects, and each play or stop call first checks its enable flags. Only play, stop and vibrate
 * act beyond that check, and their failures are logged to GameEngine.debugLog.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;

final class SoundEffects {
    static boolean soundOn;
    static boolean musicOn;
    static boolean effectsOn;
    
    static boolean loopEnabled;
    static boolean sfxEnabled;
    static boolean playbackEnabled = true;
    
    static boolean effectsAllowed;
    static boolean vibraPresent;
    static boolean vibraAllowed = true;
    static boolean musicAllowed;
    
    private static final byte[] toneData1 = new byte[] {2, 74, 58, 81, -119, -107, -107, -64, 4, 0, 4, -94, 113, 0};
    private static final byte[] toneData2 = new byte[] { 2, 74, 58, 81, -119, -107, -107, -64, 4, 0, 2, 105, -96, 0 };
    private static Sound[] sounds = new Sound[4];

    static {
        // Defaults leave effectsAllowed and playbackEnabled on, so play and stop work until
        // changed, while loopEnabled, sfxEnabled and effectsOn start off.
        effectsAllowed = true;
        sfxEnabled = false;
        loopEnabled = false;
        vibraPresent = true;
        effectsOn = false;
    }
    

    static void init() {
        try {
            // A zero-strength, zero-length vibration serves as a probe; if it throws, the device
            // is treated as having no vibrator and vibrate does nothing afterwards.
            DeviceControl.startVibra(0, 0);
        } catch(Exception e) {
            vibraPresent = false;
            vibraAllowed = false;
        }
        try {
            // Only slots 0 to 2 are filled. play and stop on slot 3 or on a failed slot only log
            // the exception.
            sounds[0] = new Sound(toneData1, 1);
            sounds[1] = new Sound(toneData2, 1);
            // This slot is a plain tone built from a frequency and a duration instead of byte
            // data.
            sounds[2] = new Sound(1000, 50);
        } catch(Exception e) {
                GameEngine.debugLog += "Effects.init: " + e;
        }
    }
    
    static void playLoop(int soundIndex) {
        if(!(sfxEnabled && musicAllowed)) return;
        
    }
    static void playAlt(int soundIndex) {
        if(!(effectsOn && musicOn)) return;
        
    }
    static void play(int soundIndex) {
        if(!effectsAllowed || !playbackEnabled) return;
        try {
            // The argument 1 plays the sound once.
            sounds[soundIndex].play(1);
        } catch(Exception e) {
            GameEngine.debugLog += "Effects.play: " + e;
        }
    }
    
    static void playQuiet(int soundIndex) {
        if(!effectsAllowed || !playbackEnabled) return;
        
    }
    static void playSilent(boolean fadeOut) {
        if(!(loopEnabled && soundOn)) return;
        
    }
    static void playTone(int soundIndex) {
        if(!(effectsOn && musicOn)) return;
        
    }
    static void stop(int soundIndex) {
        if(!effectsAllowed || !playbackEnabled) return;
        try {
            sounds[soundIndex].stop();
        } catch(Exception e) {
            GameEngine.debugLog += "Effects.stop: " + e;
        }

    }
    static void playClick(int duration) {
        if(!effectsAllowed || !playbackEnabled) return;
        
    }
    static void vibrate(int duration) {
        if(!(vibraPresent && vibraAllowed)) return;
        try {
            DeviceControl.startVibra(50, 200);
        } catch(Exception e) {
            GameEngine.debugLog += "Effects.vibra: " + e;
            // A failure turns vibration off for the rest of the run, as in init.
            vibraPresent = false;
            vibraAllowed = false;
        }
    }
}
