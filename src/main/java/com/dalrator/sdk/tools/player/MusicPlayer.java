package com.dalrator.sdk.tools.player;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.widget.SeekBar;

import java.io.IOException;

/**
 * Streams one audio URL at a time through MediaPlayer. An optional SeekBar (null for none) shows
 * the play position and the buffered part.
 */
public class MusicPlayer implements MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

	private static final long PROGRESS_INTERVAL = 1000;

	private MediaPlayer mediaPlayer;
	private SeekBar skbProgress;
	private boolean prepared = false;
	/**
	 * Bound to the main looper, so the SeekBar is only touched on the UI thread, whichever thread
	 * builds the player.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if (mediaPlayer == null || skbProgress == null)
				return;
			if (prepared && mediaPlayer.isPlaying()) {
				int duration = mediaPlayer.getDuration();
				// An unknown length (zero or negative) would divide by zero, so the bar stays
				// where it is.
				if (duration > 0) {
					// Multiplied before dividing to keep the integer result: max 100, at 30000 ms
					// of 120000 ms gives 100 * 30000 / 120000 = 25.
					skbProgress.setProgress(skbProgress.getMax() * mediaPlayer.getCurrentPosition()
							/ duration);
				}
			}
			// Re-posts itself every second, also while paused; only stop removes it.
			handler.postDelayed(this, PROGRESS_INTERVAL);
		}
	};

	public MusicPlayer(SeekBar skbProgress) {
		this.skbProgress = skbProgress;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		if (skbProgress != null) {
			handler.post(progressUpdater);
		}
	}

	/**
	 * Drops whatever was playing and starts streaming url; playback begins once enough is
	 * buffered. Does nothing after stop. A URL that cannot be set is only logged.
	 */
	public void playUrl(String url) {
		if (mediaPlayer == null)
			return;
		// Cleared first so play, pause and stop leave the player alone while it is preparing.
		prepared = false;
		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(url);
			mediaPlayer.prepareAsync();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/** Resumes after pause; before the stream is prepared, or after stop, it does nothing. */
	public void play() {
		if (mediaPlayer != null && prepared && !mediaPlayer.isPlaying()) {
			mediaPlayer.start();
		}
	}

	public void pause() {
		if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}

	/** Stops and releases the player for good; later calls on this instance do nothing. */
	public void stop() {
		handler.removeCallbacks(progressUpdater);
		if (mediaPlayer != null) {
			// MediaPlayer.stop is only called once prepared; release alone ends an unprepared
			// player.
			if (prepared) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			// Null marks the instance as finished; every public method checks for it.
			mediaPlayer = null;
			prepared = false;
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		prepared = true;
		// Playback starts by itself as soon as the stream is ready.
		mp.start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (skbProgress != null) {
			skbProgress.setProgress(skbProgress.getMax());
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int bufferingProgress) {
		if (skbProgress != null) {
			// bufferingProgress is a percentage: max 1000 with 45 buffered gives 450.
			skbProgress.setSecondaryProgress(skbProgress.getMax() * bufferingProgress / 100);
		}
	}
}
