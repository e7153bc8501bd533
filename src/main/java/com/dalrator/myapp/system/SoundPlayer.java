/*
 * Plays short raw sound resources through one shared SoundPool that is created on first use. Each
 * resource's sample id is cached in a static map, so a resource is loaded once and later calls
 * replay the cached sample directly.
 */
package com.dalrator.myapp.system;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

public class SoundPlayer {
	private static SoundPool soundPool;
	private static final SparseIntArray soundIds = new SparseIntArray();

	public static void play(Context context, int rawId) {
		if (soundPool == null) {
			// Up to three streams at once on the system stream; the listener is attached once,
			// right after creation, so it handles every later load.
			soundPool = new SoundPool(3, AudioManager.STREAM_SYSTEM, 5);
			soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool pool, int sampleId, int status) {
					// A status of 0 means the sample loaded; only then is it played once, at full
					// volume on both channels and at normal rate.
					if (status == 0)
						pool.play(sampleId, 1, 1, 0, 0, 1);
				}
			});
		}
		// Each resource is loaded once; the first play happens when loading has finished.
		int soundId = soundIds.get(rawId, 0);
		// 0 is the default passed to get, so it marks a resource that has not been loaded yet.
		if (soundId == 0) {
			soundId = soundPool.load(context, rawId, 1);
			soundIds.put(rawId, soundId);
		} else {
			soundPool.play(soundId, 1, 1, 0, 0, 1);
		}
	}

	public static void playSound(Context context, int rawId) {
		play(context, rawId);
	}
}
