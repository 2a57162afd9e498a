/*
 * Loads the stored values into two seek bars and a radio group, then registers itself on each, and
 * every change is written through PrefsStore straight away.
 */
package com.gartatra.island.activity;

import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import com.island.appnextg.R;

import app.ui.PrefsStore;

/**
 * The island's position, height and camera position (1 left, 2 centre, 3 right). Each change is
 * stored at once, so HPDisplay's preference listener moves the open windows.
 */
public class SettingActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, RadioGroup.OnCheckedChangeListener {
    public static int widthMode;
    public PrefsStore prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        prefs = new PrefsStore(this);
        SeekBar yPosition = findViewById(R.id.seek_y_position);
        yPosition.setProgress(prefs.getYPosition());
        // The listener is attached after setProgress, so showing the stored value does not write
        // it back.
        yPosition.setOnSeekBarChangeListener(this);
        SeekBar height = findViewById(R.id.seek_height);
        height.setProgress(prefs.getYHeight());
        height.setOnSeekBarChangeListener(this);
        RadioGroup camera = findViewById(R.id.radio_camera);
        int cameraPosition = prefs.getCameraPosition();
        // Any stored value other than 1 or 3 checks centre.
        camera.check(cameraPosition == 1 ? R.id.radio_left : cameraPosition == 3 ? R.id.radio_right : R.id.radio_centre);
        camera.setOnCheckedChangeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is ignored and this fires on each step of a drag, so every intermediate value
        // is stored. Any seek bar other than the y position one counts as height.
        if (seekBar.getId() == R.id.seek_y_position) {
            prefs.setYPosition(progress);
        } else {
            prefs.setYHeight(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // A cleared group reports -1, which maps to 2, centre.
        prefs.setCameraPosition(checkedId == R.id.radio_left ? 1 : checkedId == R.id.radio_right ? 3 : 2);
    }
}
