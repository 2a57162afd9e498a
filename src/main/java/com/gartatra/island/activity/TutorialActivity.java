/*
 * Shows the tutorial layout, whose done button finishes it; launch starts it from any Context.
 */
package com.gartatra.island.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.island.appnextg.R;

/**
 * How the island is set up and used, in steps; the button closes it.
 */
public class TutorialActivity extends AppCompatActivity {

    public static void launch(Context context) {
        Intent intent = new Intent(context, TutorialActivity.class);
        // A non-activity context has no task to start into, so without FLAG_ACTIVITY_NEW_TASK
        // startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        findViewById(R.id.tutorial_done).setOnClickListener(v -> finish());
    }
}
