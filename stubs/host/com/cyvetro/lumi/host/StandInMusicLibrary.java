/*
 * Stand-in for the phone's music library and for what its media framework reads from a sound,
 * which Robolectric lacks. The library (the "media" provider behind MediaStore.Audio.Media) lists
 * the audio files in the public Music folder of the external storage, one row (_id, title,
 * artist, _data) a file, as the media scanner would. The players (MediaPlayer and
 * MediaMetadataRetriever) know the length of each listed file and of each sound in the app's
 * res/raw, read from its WAV header; a file that is no WAV gets no length, so it cannot be played.
 */
package com.cyvetro.lumi.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.cyvetro.lumi.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

/**
 * Answers MediaStore audio queries with one row for each WAV or MP3 file in the public Music
 * folder, and gives the Robolectric player shadows each WAV's length read from its header, so only
 * WAVs can be played.
 */
public class StandInMusicLibrary extends ContentProvider {

    /** The names of the audio files that the library lists. */
    private static final String AUDIO_FILE = "(?i).+\\.(wav|mp3)";

    /** The folder whose audio files the library lists. */
    public static File folder() {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        folder.mkdirs();
        return folder;
    }

    /** Copies the audio files of the given folder into the library's folder, as a user brings songs onto the phone. */
    public static void addSongs(File from) throws IOException {
        for (File song : from.listFiles((dir, name) -> name.matches(AUDIO_FILE))) {
            Files.copy(song.toPath(), new File(folder(), song.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** Puts the library in place and gives the players the length of the app's own sounds. */
    public static void install(Context app) {
        Robolectric.setupContentProvider(StandInMusicLibrary.class, MediaStore.AUTHORITY);
        for (Field field : R.raw.class.getFields()) {
            try (InputStream in = app.getResources().openRawResource(field.getInt(null))) {
                // MediaPlayer.create(context, id) plays "android.resource://<package>/<id>".
                learnLength("android.resource://" + app.getPackageName() + "/" + field.getInt(null), in.readAllBytes());
            } catch (IOException | IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static void learnLength(String source, byte[] sound) {
        int ms = wavLength(sound);
        if (ms >= 0) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(ms, 0));
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
        }
    }

    /** The length in ms of a RIFF/WAVE sound, from its byte rate and data size; -1 for no WAV. */
    private static int wavLength(byte[] sound) {
        ByteBuffer wav = ByteBuffer.wrap(sound).order(ByteOrder.LITTLE_ENDIAN);
        if (sound.length < 12 || !new String(sound, 0, 4).equals("RIFF") || !new String(sound, 8, 4).equals("WAVE")) {
            return -1;
        }
        int byteRate = 0;
        for (int at = 12; at + 8 <= sound.length && wav.getInt(at + 4) >= 0; at += 8 + wav.getInt(at + 4)) {
            String chunk = new String(sound, at, 4);
            if (chunk.equals("fmt ")) {
                byteRate = wav.getInt(at + 16);
            } else if (chunk.equals("data") && byteRate > 0) {
                return (int) (wav.getInt(at + 4) * 1000L / byteRate);
            }
        }
        return -1;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Unlike the real media provider, the URI, selection, its arguments and sort order are
        // ignored: every listed file comes back, sorted by path, with its _id being its place in
        // that order.
        MatrixCursor cursor = new MatrixCursor(projection);
        File[] files = folder().listFiles((dir, name) -> name.matches(AUDIO_FILE));
        Arrays.sort(files);
        for (int i = 0; i < files.length; i++) {
            String path = files[i].getAbsolutePath();
            try {
                learnLength(path, Files.readAllBytes(files[i].toPath()));
            } catch (IOException e) {
                continue;
            }
            MatrixCursor.RowBuilder row = cursor.newRow();
            row.add(MediaStore.Audio.Media._ID, i + 1);
            row.add(MediaStore.Audio.Media.TITLE, files[i].getName().replaceFirst("\\.[^.]+$", ""));
            row.add(MediaStore.Audio.Media.ARTIST, "<unknown>");
            row.add(MediaStore.Audio.Media.DATA, path);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is given here, unlike the real provider.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes throw here, whereas the real media provider accepts them.
        throw new UnsupportedOperationException("The library is read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The library is read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The library is read-only");
    }
}
