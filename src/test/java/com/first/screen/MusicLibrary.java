/*
 * Serves audio rows to the app in tests under the MediaStore authority. install registers the
 * provider, onCreate builds an in-memory audio table, and add inserts a row and registers that
 * row's content URI with the shadow media player so it can be played. Every query reads the one
 * table whatever its URI. Insert, delete and update through a resolver throw, so rows come only
 * from add.
 */
package com.first.screen;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The device's music as MediaStore serves it, for tests: an SQLite table of audio rows that
 * answers the app's own queries, each row playable by the media player.
 */
public class MusicLibrary extends ContentProvider {

	private SQLiteDatabase mDb;

	public static MusicLibrary install() {
		return Robolectric.setupContentProvider(MusicLibrary.class, MediaStore.AUTHORITY);
	}

	public void add(String title, String artist, long size, long duration) {
		ContentValues row = new ContentValues();
		row.put(MediaStore.Audio.Media.TITLE, title);
		// The title is stored as title_key too, so queries that sort or filter by title key see
		// the plain title.
		row.put(MediaStore.Audio.Media.TITLE_KEY, title);
		row.put(MediaStore.Audio.Media.ARTIST, artist);
		row.put(MediaStore.Audio.Media.SIZE, size);
		row.put(MediaStore.Audio.Media.DURATION, duration);
		// The new row id is appended to EXTERNAL_CONTENT_URI, so the player's media info is keyed
		// by that song's content URI.
		Uri song = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mDb.insert("audio", null, row));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), song),
				new ShadowMediaPlayer.MediaInfo((int) duration, 0));
	}

	@Override
	public boolean onCreate() {
		// A null path keeps the database in memory, so each installed instance starts empty.
		mDb = SQLiteDatabase.create(null);
		mDb.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, title_key TEXT, artist TEXT,"
				+ " _size INTEGER, duration INTEGER)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		// The URI is ignored; the caller's columns, selection, arguments and order are passed
		// straight to the one audio table.
		return mDb.query("audio", projection, selection, args, null, null, order);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		throw new UnsupportedOperationException();
	}
}
