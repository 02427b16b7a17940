/*
 * Lists audio files from the external media store as Song objects that carry only the display
 * name, sorted by that name.
 */
package com.Tortavex.ikuihuaparent.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.Tortavex.ikuihuaparent.entry.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机上的音频文件（MediaStore）。
 */
public class AudioUtils {

	/**
	 * 媒体库里的全部音频，按文件名排序，每个一个 Song（文件名）。
	 */
	public static List<Song> getAllSongs(Context context) {
		List<Song> songs = new ArrayList<Song>();
		Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Media.DISPLAY_NAME }, null, null,
				MediaStore.Audio.Media.DISPLAY_NAME);
		// A null cursor gives an empty list rather than null.
		if (cursor == null) {
			return songs;
		}
		// finally closes the cursor even if reading a row throws.
		try {
			while (cursor.moveToNext()) {
				Song song = new Song();
				song.setFileName(cursor.getString(0));
				songs.add(song);
			}
		} finally {
			cursor.close();
		}
		return songs;
	}
}
