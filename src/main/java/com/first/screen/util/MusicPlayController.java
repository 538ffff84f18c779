/*
 * Plays songs from the device's music library one cursor row at a time and reports each change
 * through local broadcasts. Construction starts a background query, and its cursor is handed to
 * swapCursor; until that cursor arrives, play, next and previous do nothing. A song moves from
 * Stopped to Preparing when playSong hands its content URI to the MediaPlayer, and to Playing in
 * onPrepared; pause and stop move it on from there. The audio focus callbacks and
 * configAndStartMediaPlayer decide whether the prepared player starts, ducks or pauses. The
 * cursor's current row is shared state: it names both the song being played and the song whose
 * title and artist are reported.
 */
package com.first.screen.util;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

import java.util.Random;

public class MusicPlayController implements AudioFocusHelper.MusicFocusable,
		MediaPlayer.OnCompletionListener,MediaPlayer.OnPreparedListener,MediaPlayer.OnErrorListener{
	private static final String TAG = MusicPlayController.class.getSimpleName();
	
	/**
	 * These actions are sent only through LocalBroadcastManager, so only receivers registered in
	 * this process get them. The new-song intent carries SongName and ArtistName extras.
	 */
	public static final String ACTION_PLAY_NEW_SONG = MusicPlayController.class.getName() + ".ACTION_PLAY_NEW_SONG";
	public static final String ACTION_PLAY = MusicPlayController.class.getName() + ".ACTION_PLAY";
	public static final String ACTION_PAUSE = MusicPlayController.class.getName() + ".ACTION_PAUSE";
	public static final String ACTION_STOP = MusicPlayController.class.getName() + ".ACTION_STOP";
	
	/**
	 * Volume for both channels while focus is lost in a way that allows ducking, which is one
	 * tenth of full volume.
	 */
	private static final float DUCK_VOLUME = 0.1f; 
	
	/**
	 * These values are kept in mState. Preparing lasts from prepareAsync until onPrepared, and
	 * while it holds, next and previous requests are ignored.
	 */
	public class State {
		public static final int Stopped = 0;
		public static final int Preparing = 1;
		public static final int Playing = 2;
		public static final int Paused = 3;
	}
	
	/**
	 * These values are kept in mPlayMode. Only REPEAT is handled by the next and previous
	 * switches; any other mode leaves the cursor where it is, so the same row plays again.
	 */
	public class PlayMode {
		public static final int REPEAT_SINGLE = 0;
		public static final int REPEAT = 1;
		public static final int SEQUENTIAL = 2;
		public static final int SHUFFLE = 3;
	}
	
	private int mState = State.Stopped;
	private int mPlayMode = PlayMode.REPEAT;
	
	private Context mContext = null;
	private AudioFocusHelper mAudioFocusHelper = null;
	private MediaPlayer mMediaPlayer = null;
	/**
	 * This controller owns the cursor, and swapCursor and release close it. Its current row is the
	 * song being played.
	 */
	private Cursor mMusicCursor = null;
	private LocalBroadcastManager mLocalBroadcastManager = null;
	
	/**
	 * The AudioFocusHelper reports focus changes back through this object's MusicFocusable
	 * callbacks.
	 */
	public MusicPlayController(Context context) {
		mContext = context;
		mAudioFocusHelper = new AudioFocusHelper(context, this);
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(context);
		init();
	}
	
	/**
	 * Runs the media query on a background thread. The result reaches swapCursor in onPostExecute
	 * on the main thread, which may be after callers have already tried to play.
	 */
	public void init() {
		new AudioRetrieveTask(mContext).execute();
	}
	
	/**
	 * Closes the previous cursor unless the same one is passed again, then moves the new cursor to
	 * a random row so the first play starts at a random song. With 10 rows, nextInt gives a
	 * position from 0 to 9. A null or empty cursor is kept as it is and makes the play methods
	 * return early.
	 */
	public void swapCursor(Cursor cursor) {
		if (mMusicCursor != null && mMusicCursor != cursor) {
			mMusicCursor.close();
		}
		mMusicCursor = cursor;
		
		if (mMusicCursor != null && mMusicCursor.getCount() > 0) {
			Random random = new Random();
			int randomIndex = random.nextInt(mMusicCursor.getCount());
			mMusicCursor.moveToPosition(randomIndex);
		}
	}
	
	public void release() {
		// Forced, so a song that is still preparing is stopped and its player released too.
		processStopRequest(true);
		if (mMusicCursor != null) {
			mMusicCursor.close();
		}
	}
	
	public int getPlaybackState() {
		return mState;
	}
	
	/**
	 * 
	 * @return
	 * {
	 * 	SongName = '',
	 *  ArtistName = ''
	 * }
	 */
	public Bundle getPlayingSongInfo() {
		// The result stays null while stopped or preparing, or when there is no open cursor, so
		// callers must check for null.
		Bundle b = null;
		
		if (mState == State.Stopped || mState == State.Preparing 
				|| mMusicCursor == null || mMusicCursor.isClosed()) {
		} else {
			int indexSong = mMusicCursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
			int indexArtist = mMusicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
			
			String songName = mMusicCursor.getString(indexSong);
			String artistName = mMusicCursor.getString(indexArtist);
			
			b = new Bundle();
			b.putString("SongName", songName);
			b.putString("ArtistName", artistName);
		}
		return b;
	}
	
	public void processPlayRequest() {
		LogUtil.i(TAG, "processPlayRequest");
		
		// Without an open, non-empty cursor there is nothing to play, so the request is dropped
		// without touching state or focus.
		if (mMusicCursor == null || mMusicCursor.isClosed() 
				|| mMusicCursor.getCount() == 0) {
			return;
		}
		
		mAudioFocusHelper.tryToGetAudioFocus();	
		// A paused song resumes in the existing player. From any other state the current row is
		// prepared again from the beginning, even if it is already playing.
		if (mState == State.Paused) {
			mState = State.Playing;
			configAndStartMediaPlayer();
		} else {
			mState = State.Playing;
			playSong();
		}
	}
	
	public void processPauseRequest() {
		LogUtil.i(TAG, "processPauseRequest");
		
		if (mMusicCursor == null || mMusicCursor.isClosed() 
				|| mMusicCursor.getCount() == 0) {
			return;
		}
		
		// Pausing acts only in the Playing state. In Preparing the request is ignored, and
		// onPrepared still starts the song.
		if (mState == State.Playing) {
			mState = State.Paused;
			mMediaPlayer.pause();
			mLocalBroadcastManager.sendBroadcast(new Intent(ACTION_PAUSE));
		}
	}
	
	public void processPreviousRequest() {
		LogUtil.i(TAG, "processPreviousRequest");
		
		// Ignored while preparing, so the cursor row stays on the song whose title and artist
		// onPrepared will read.
		if (mState == State.Preparing 
				|| mMusicCursor == null || mMusicCursor.isClosed() 
				|| mMusicCursor.getCount() == 0) {
			return;
		}
		
		switch (mPlayMode) {
		case PlayMode.REPEAT:
			// Wraps around: on the first row moveToPrevious fails and the cursor jumps to the last
			// row.
			if (mMusicCursor.moveToPrevious() == false) {
				mMusicCursor.moveToLast();
			}
			break;
		}
		processPlayRequest();
	}
	
	public void processNextRequest() {
		LogUtil.i(TAG, "processNextRequest");
		
		if (mState == State.Preparing 
				|| mMusicCursor == null || mMusicCursor.isClosed() 
				|| mMusicCursor.getCount() == 0) {
			return;
		}
		
		switch (mPlayMode) {
		case PlayMode.REPEAT:
			// Wraps around: with 5 rows, moving past row 4 fails and the cursor returns to row 0.
			if (mMusicCursor.moveToNext() == false) {
				mMusicCursor.moveToFirst();
			}
			break;
		}
		processPlayRequest();
	}
	
	public void processStopRequest() {
		processStopRequest(false);
	}
	
	/**
	 * 
	 * @param force stop whether regardless of current state
	 */
	public void processStopRequest(boolean force) {
		LogUtil.i(TAG, "processStopRequest");
		
		// Without force, only Playing or Paused are stopped; Preparing and Stopped are left alone.
		// Every stop that acts releases the player, gives up focus and broadcasts ACTION_STOP.
		if (mState == State.Playing || mState == State.Paused || force) {
			mState = State.Stopped;
			
			relaxResources();
			mAudioFocusHelper.giveUpAudioFocus();
			
			mLocalBroadcastManager.sendBroadcast(new Intent(ACTION_STOP));
		}
	}
	
	private void playSong() {
		LogUtil.i(TAG, "playSong");
		
		// Stopped is set first, so if setting the data source throws, the caught exception leaves
		// the controller Stopped rather than Playing.
		mState = State.Stopped;
		try {
			if (mMusicCursor == null || mMusicCursor.isClosed() 
					|| mMusicCursor.getCount() == 0) {
				LogUtil.i(TAG, "\ufffd\ufffd\u0427\ufffd\ufffd\u0534cursor");
				processStopRequest(true);
			} else {
				createMediaPlayerIfNeeded();
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				
				int idIndex = mMusicCursor.getColumnIndex(MediaStore.Audio.Media._ID);
				// The row's _ID is appended to the external audio content URI, which is how
				// MediaStore addresses a single track.
				mMediaPlayer.setDataSource(mContext, 
						ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mMusicCursor.getLong(idIndex)));
				mState = State.Preparing;
				// prepareAsync returns at once. The flow continues in onPrepared, or in onError on
				// failure.
				mMediaPlayer.prepareAsync();
			}
		} catch (Exception e) {
			LogUtil.e("MusicService","IOException playing next song: " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Reset and then release free the native player. Clearing the field makes
	 * createMediaPlayerIfNeeded build a fresh player for the next song.
	 */
	private void relaxResources() {
		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}
	
	/**
	 * A reused player is reset to the idle state because setDataSource is only allowed there.
	 */
	private void createMediaPlayerIfNeeded() {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            
            // keep the CPU awake while playing
            mMediaPlayer.setWakeMode(mContext, PowerManager.PARTIAL_WAKE_LOCK); 

            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnErrorListener(this);
        }
        else {
            mMediaPlayer.reset();
        }
    }
	
	/**
	 * Applies the current focus to the player. With no focus, a playing song is paused; with a
	 * duckable loss, the volume drops to DUCK_VOLUME; with full focus, it returns to 1.0. The
	 * player is started only when it is not already playing, so repeated calls start it just once.
	 */
	private void configAndStartMediaPlayer() {
		if (mAudioFocusHelper.getAudioFocus() == AudioFocusHelper.NoFocusNoDuck) {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
				mLocalBroadcastManager.sendBroadcast(new Intent(ACTION_PAUSE));
			}
		} else {
			if (mAudioFocusHelper.getAudioFocus() == AudioFocusHelper.NoFocusCanDuck) {
				mMediaPlayer.setVolume(DUCK_VOLUME, DUCK_VOLUME);
			} else {
				mMediaPlayer.setVolume(1.0f, 1.0f);
			}

			if (!mMediaPlayer.isPlaying()) {
				mMediaPlayer.start();
				mLocalBroadcastManager.sendBroadcast(new Intent(ACTION_PLAY));
			}
		}
	}
	
	@Override
	public final void onGainedAudioFocus() {
		LogUtil.i(TAG, "gained audio focus.");
		// Resumes only when the controller still means to play; a user pause leaves mState Paused,
		// and gaining focus does not restart it.
		if (mState == State.Playing) {
			configAndStartMediaPlayer();
		}
	}

	@Override
	public final void onLostAudioFocus() {
		LogUtil.i(TAG, "lost audio focus.");
		// Only a player that is currently sounding needs to react, and configAndStartMediaPlayer
		// then pauses or ducks it according to the focus level.
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			configAndStartMediaPlayer();
		}
	}
	
	@Override
	public final void onCompletion(MediaPlayer mp) {
		// Advances according to the play mode and prepares the next row; in REPEAT mode this loops
		// through the whole library.
		processNextRequest();
	}
	
	@Override
	public final boolean onError(MediaPlayer mp, int what, int extra) {
		// Each case only logs. The -38 code gets its own message, and any other code falls to the
		// default log line.
		switch (what) {
        case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
        	LogUtil.e(TAG, "Error: MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK, extra=" + String.valueOf(extra));
            break;
        case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
        	LogUtil.e(TAG, "Error: MEDIA_ERROR_SERVER_DIED, extra=" + String.valueOf(extra));
            break;
        case MediaPlayer.MEDIA_ERROR_UNKNOWN:
        	LogUtil.e(TAG, "Error: MEDIA_ERROR_UNKNOWN, extra=" + String.valueOf(extra));
            break;
        case -38:
        	LogUtil.e(TAG, "Error: what" + what + ", extra=" + extra 
        			+ ",see at http://docs.example/media-error.html");
        	break;
	    default:
	    	LogUtil.e(TAG, "Error: what"+ what + ", extra=" + extra);
	    	break;
        }

		// Whatever the error, the player is released by a forced stop. Returning true marks the
		// error as handled, so MediaPlayer does not also call onCompletion.
		processStopRequest(true); 
		return true;
	}
	
	@Override
	public final void onPrepared(MediaPlayer mp) {
		// The media player is done preparing. That means we can start playing if we have audio focus.
		mState = State.Playing;
        configAndStartMediaPlayer();	
        
        // Title and artist come from the cursor's current row, which next and previous leave
        // untouched while preparing.
        int indexSong = mMusicCursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
		int indexArtist = mMusicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
		
		String songName = mMusicCursor.getString(indexSong);
		String artistName = mMusicCursor.getString(indexArtist);
		
		Intent i = new Intent(ACTION_PLAY_NEW_SONG);
		i.putExtra("SongName", songName);
		i.putExtra("ArtistName", artistName);
		
		mLocalBroadcastManager.sendBroadcast(i);
		mLocalBroadcastManager.sendBroadcast(new Intent(ACTION_PLAY));
	}
	
	/**
	 * The query result may be null or empty, and swapCursor accepts both.
	 */
	private class AudioRetrieveTask extends AsyncTask<Void, Void, Cursor> {
		//filter size, only filter the file size larger than 1M
		private static final int FILTER_SIZE = 1 * 1024 *1024;
		//filter duration, only filter the file duration larger than 1min
		private static final int FILTER_DURATION = 1 * 60 * 1000;
		
		private Context mContext = null;

		public AudioRetrieveTask(Context context) {
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Cursor doInBackground(Void... params) {
			String[] projections = new String[]{
					BaseColumns._ID, 
					MediaStore.Audio.AudioColumns.TITLE,
					MediaStore.Audio.AudioColumns.ARTIST};
			// Starting with 1=1 lets every filter be appended with a leading "and". The limits are
			// numeric constants, so no selection arguments are bound.
			StringBuffer where = new StringBuffer(" 1=1 ");
			where.append(" and " + MediaStore.Audio.AudioColumns.SIZE + " > " + FILTER_SIZE );
			where.append(" and " + MediaStore.Audio.AudioColumns.DURATION + " > " + FILTER_DURATION );
			
			Cursor cursor = mContext.getContentResolver().query(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
					projections, 
					where.toString(), 
					null, 
					MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
			return cursor;
		}

		@Override
		protected void onPostExecute(Cursor result) {
			super.onPostExecute(result);
			
			// onPostExecute runs on the main thread, where the new cursor replaces and closes any
			// earlier one.
			MusicPlayController.this.swapCursor(result);
		}
	}
	
}
