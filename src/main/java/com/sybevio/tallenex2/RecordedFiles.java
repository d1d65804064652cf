/*
 * Reads the .wav files in the recordings folder, orders them by last modified time with the newest
 * first, and shows their names in a list. AudioPlayer drives row highlighting through the two
 * listeners: the first checks the row at the given position and the second unchecks it. The player
 * is released when the screen is destroyed.
 */
package com.sybevio.tallenex2;

import android.net.Uri;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.tallenex.AudioPlayer;

/** Lists the saved recordings, newest first; a tap plays one and a second tap stops it. */
public class RecordedFiles extends AppCompatActivity {
    private final AudioPlayer audioPlayer = new AudioPlayer();
    final List<File> files = new ArrayList<>();
    ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File[] found = Record.recordingsFolder(this).listFiles((dir, name) -> name.endsWith(".wav"));
        // listFiles returns null when the folder is missing or unreadable, which leaves the list
        // empty.
        if (found != null) files.addAll(Arrays.asList(found));
        files.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        List<String> names = new ArrayList<>();
        for (File file : files) names.add(file.getName());
        list = new ListView(this);
        // Multiple choice lets rows be checked from code, and the activated layout shows checked
        // rows highlighted.
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_activated_1, names));
        setContentView(list);
        audioPlayer.setListeners(position -> {
            list.setItemChecked(position, true);
            return null;
        }, position -> {
            list.setItemChecked(position, false);
            return null;
        });
        // The tap itself marks no row: only the listeners mark the one that plays.
        list.setOnItemClickListener((parent, view, position, id) -> {
            list.setItemChecked(position, false);
            audioPlayer.play(this, Uri.fromFile(files.get(position)), position);
        });
    }

    @Override
    protected void onDestroy() {
        audioPlayer.release();
        super.onDestroy();
    }
}
