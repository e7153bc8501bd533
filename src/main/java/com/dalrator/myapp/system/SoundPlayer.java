package com.dalrator.myapp.system;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

/**
 * Holds one SoundPool for the whole app, created lazily on the first play.
 */
public class SoundPlayer {
	private static SoundPool soundPool;

	public static void play(Context context, int rawId) {
		// Built with at most 3 simultaneous streams on the system stream.
		if (soundPool == null)
			soundPool = new SoundPool(3, AudioManager.STREAM_SYSTEM, 5);
		// Every call loads the resource again, and the new sound id is played at once, possibly
		// before loading has finished.
		int soundId = soundPool.load(context, rawId, 1);
		soundPool.play(soundId, 1, 1, 0, 0, 1);
	}

	public static void playSound(Context context, int rawId) {
		play(context, rawId);
	}
}
