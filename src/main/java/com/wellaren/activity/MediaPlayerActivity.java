/*
 * Reads the shared AudioPlayer from the app's context, shows its loaded title, and toggles it
 * between playing and paused on each tap of the button.
 */
package com.wellaren.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.wellaren.context.ApplicationContext;
import com.wellaren.media.AudioPlayer;
import com.sign.blue.plus.R;

/** Shows what the audio player loaded, with a button that plays and pauses it. */
public class MediaPlayerActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.media_player_activity);
		final AudioPlayer audioPlayer = ((ApplicationContext) getApplicationContext()).audioPlayer;
		((TextView) findViewById(R.id.media_title)).setText(audioPlayer.getTitle());
		final Button button = (Button) findViewById(R.id.media_play_pause);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isPlaying() is false until the audio is prepared. A tap before then calls
				// play(), which only turns autoplay on, and the label still switches to pause.
				if (audioPlayer.isPlaying()) {
					audioPlayer.pause();
					button.setText(R.string.play);
				} else {
					audioPlayer.play();
					button.setText(R.string.pause);
				}
			}
		});
	}
}
