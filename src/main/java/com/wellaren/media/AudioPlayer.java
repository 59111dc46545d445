/*
 * Wraps one MediaPlayer that is reset and reused for every load. prepared records whether the
 * asynchronous prepare has finished, and autoPlay decides whether playback starts by itself when
 * it does. play, pause and isPlaying check prepared, so the MediaPlayer is only started, paused or
 * queried once it is ready.
 */
package com.wellaren.media;

import android.media.MediaPlayer;

import java.io.IOException;

/** Plays one audio URL at a time. With autoplay off, nothing plays until play() is called. */
public final class AudioPlayer implements MediaPlayer.OnPreparedListener {
	private final MediaPlayer mediaPlayer = new MediaPlayer();
	private boolean autoPlay = true;
	private boolean prepared = false;
	private String title;

	public void load(String url, String title) throws IOException {
		this.title = title;
		// Cleared before reset, so calls made during the new prepare wait for onPrepared.
		prepared = false;
		mediaPlayer.reset();
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setDataSource(url);
		mediaPlayer.prepareAsync();
	}

	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

	@Override
	public void onPrepared(MediaPlayer player) {
		prepared = true;
		if (autoPlay) {
			player.start();
		}
	}

	/** Plays now, or as soon as the audio is ready. */
	public void play() {
		if (prepared) {
			mediaPlayer.start();
		} else {
			// Before preparation finishes, play only sets autoPlay, and onPrepared then starts
			// playback.
			autoPlay = true;
		}
	}

	public void pause() {
		if (isPlaying()) {
			mediaPlayer.pause();
		}
	}

	public boolean isPlaying() {
		return prepared && mediaPlayer.isPlaying();
	}

	public String getTitle() {
		return title;
	}
}
