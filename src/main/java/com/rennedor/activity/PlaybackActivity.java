/*
 * Lists the album directory's files by name, newest first, and shows the tapped one in a single
 * image view. A photo is decoded straight from its file. A recording is read whole, cut into JPEG
 * frames by splitFrames, then shown by playRunnable, which posts itself on the UI handler every
 * 100 ms until the frames run out. Showing another item or leaving first removes the pending post,
 * so only one playback runs at a time.
 */
package com.rennedor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.molink.john.hitai.R;
import com.rennedor.nativelibs.StreamSelf;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The album: photos and recordings, newest first. A photo is shown, a recording is played frame
 * by frame in the same view. Back returns to the screen that opened it.
 */
public class PlaybackActivity extends Activity {
    private static final String TAG = "PlaybackActivity";
    private static final int FRAME_INTERVAL = 100;

    private ListView lv_playback;
    private ImageView iv_playback_show, iv_playback_return;
    /**
     * Same order as the list's names, so a list position indexes it directly.
     */
    private List<File> mFiles = new ArrayList<File>();
    private List<byte[]> mFrames = new ArrayList<byte[]>();
    /**
     * Next frame playRunnable shows; reset to 0 for each recording.
     */
    private int mFrameIndex;
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playback);
        lv_playback = (ListView) findViewById(R.id.lv_playback);
        iv_playback_show = (ImageView) findViewById(R.id.iv_playback_show);
        iv_playback_return = (ImageView) findViewById(R.id.iv_playback_return);
        iv_playback_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        File[] files = StreamSelf.getAlbumDir().listFiles();
        // listFiles gives null when the directory can't be listed; the list then stays empty.
        if (files != null) {
            mFiles.addAll(Arrays.asList(files));
        }
        // The names are the capture times, so the reverse name order puts the newest first.
        Collections.sort(mFiles, Collections.reverseOrder());
        List<String> names = new ArrayList<String>();
        for (File file : mFiles) {
            names.add(file.getName());
        }
        lv_playback.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        lv_playback.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                show(mFiles.get(position));
            }
        });
    }

    private void show(File file) {
        // Stops a playback still running so its posts don't interleave with the new item.
        handler.removeCallbacks(playRunnable);
        if (file.getName().endsWith(StreamSelf.RECORD_SUFFIX)) {
            try {
                // The whole file is read on the UI thread before the first frame is shown.
                mFrames = splitFrames(Files.readAllBytes(file.toPath()));
            } catch (IOException e) {
                Log.e(TAG, "read " + file + ": " + e);
                return;
            }
            mFrameIndex = 0;
            // Shows frame 0 at once; each later frame follows 100 ms after the one before.
            playRunnable.run();
        } else {
            iv_playback_show.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
        }
    }

    private Runnable playRunnable = new Runnable() {
        @Override
        public void run() {
            if (mFrameIndex < mFrames.size()) {
                byte[] frame = mFrames.get(mFrameIndex++);
                iv_playback_show.setImageBitmap(BitmapFactory.decodeByteArray(frame, 0, frame.length));
                handler.postDelayed(this, FRAME_INTERVAL);
            }
        }
    };

    /**
     * A recording is JPEG frames one after another: each ends with FF D9 where the next starts
     * with FF D8.
     */
    private static List<byte[]> splitFrames(byte[] data) {
        List<byte[]> frames = new ArrayList<byte[]>();
        int start = 0;
        // i is where a new frame would start. For data FF D8 a b FF D9 FF D8 c FF D9, the match at
        // i = 6 gives the frame of bytes 0 to 5, ending with FF D9, and the next frame starts at
        // 6.
        for (int i = 2; i + 1 < data.length; i++) {
            if ((data[i - 2] & 0xff) == 0xff && (data[i - 1] & 0xff) == 0xd9
                    && (data[i] & 0xff) == 0xff && (data[i + 1] & 0xff) == 0xd8) {
                frames.add(Arrays.copyOfRange(data, start, i));
                start = i;
            }
        }
        // The tail after the last boundary is a frame too; empty data gives no frames, and data
        // without a boundary gives one frame.
        if (start < data.length) {
            frames.add(Arrays.copyOfRange(data, start, data.length));
        }
        return frames;
    }

    private void goBack() {
        handler.removeCallbacks(playRunnable);
        // An extra home of 1 returns to the homepage; a missing extra reads as 0, so the default
        // is the main screen.
        Class<?> back = getIntent().getIntExtra("home", 0) == 1 ? HomepageActivity.class : MainActivity.class;
        startActivity(new Intent(this, back));
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
