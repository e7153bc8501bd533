package com.dalrator.sdk.tools.qrcode.Zxing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;
import android.preference.PreferenceManager;

/**
 * Beeps and/or vibrates on a successful scan, as the scanner preferences say
 * ("preferences_play_beep", on by default; "preferences_vibrate", off by default). No beep while
 * the phone's ringer is silent or on vibrate.
 */
final class BeepManager {

	private static final String KEY_PLAY_BEEP = "preferences_play_beep";
	private static final String KEY_VIBRATE = "preferences_vibrate";
	/**
	 * On ToneGenerator's 0 to 100 volume scale.
	 */
	private static final int BEEP_VOLUME = 80;
	private static final int BEEP_DURATION_MS = 150;
	private static final long VIBRATE_DURATION = 200L;

	private final Activity activity;
	private ToneGenerator toneGenerator;
	private boolean playBeep;
	private boolean vibrate;

	BeepManager(Activity activity) {
		this.activity = activity;
		updatePrefs();
	}

	/** Reads the preferences again and prepares the tone when a beep is wanted. */
	synchronized void updatePrefs() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// The ringer mode is read only here, so a later ringer change counts only from the next
		// updatePrefs.
		playBeep = shouldBeep(prefs, activity);
		vibrate = prefs.getBoolean(KEY_VIBRATE, false);
		// The tone generator is made once and reused until close.
		if (playBeep && toneGenerator == null) {
			// While this activity is in front, the volume keys change the music stream, which the
			// beep plays on.
			activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
			try {
				toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, BEEP_VOLUME);
			} catch (RuntimeException e) {
				// No audio output available: scan without a beep.
				toneGenerator = null;
			}
		}
	}

	synchronized void playBeepSoundAndVibrate() {
		// toneGenerator is null when it could not be made or after close.
		if (playBeep && toneGenerator != null) {
			toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, BEEP_DURATION_MS);
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
			if (vibrator != null) {
				vibrator.vibrate(VIBRATE_DURATION);
			}
		}
	}

	/** Frees the tone generator; updatePrefs makes a new one. */
	synchronized void close() {
		if (toneGenerator != null) {
			toneGenerator.release();
			toneGenerator = null;
		}
	}

	private static boolean shouldBeep(SharedPreferences prefs, Context activity) {
		boolean shouldPlayBeep = prefs.getBoolean(KEY_PLAY_BEEP, true);
		if (shouldPlayBeep) {
			// See if sound settings overrides this
			AudioManager audioService = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
			if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
				shouldPlayBeep = false;
			}
		}
		return shouldPlayBeep;
	}
}
