/*
 * Builds a VideoView in code as the whole content view, attaches standard playback controls and
 * starts the video at the URL the starting intent carries.
 */
package com.wellaren.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

/** Plays the video at the "URL" extra. */
public class VideoPlayerActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VideoView videoView = new VideoView(this);
		setContentView(videoView);
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("URL")));
		videoView.start();
	}
}
