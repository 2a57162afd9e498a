/*
 * Loads the installed apps, sorts them, and gives them to the adapter with the stored selection
 * pre-checked. The adapter reports changes through onToggleChanged, which enables Save. Save
 * writes the adapter's selectedApps back to PrefsStore and closes the screen.
 */
package com.gartatra.island.activity;

import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.island.appnextg.R;

import java.util.Collections;
import java.util.List;

import adapter.AppListAdapter;
import ads.inhouse.AppUtils;
import app.ui.PrefsStore;
import callback.SwitchListener;
import model.AppInfoItem;

/**
 * The user apps with checkboxes; Save stores the checked ones as the island's app selection.
 */
public class SelectAppsActivity extends AppCompatActivity implements SwitchListener {
    public AppListAdapter adapter;
    public PrefsStore prefsStore;
    public Button saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_apps);
        prefsStore = new PrefsStore(this);
        List<AppInfoItem> apps = AppUtils.loadInstalledApps(this);
        // Sorting uses AppInfoItem's natural order, so AppInfoItem has to be Comparable.
        Collections.sort(apps);
        adapter = new AppListAdapter(this, this);
        adapter.setAppsWithSelection(apps, prefsStore.getDownloadPackages());
        RecyclerView list = findViewById(R.id.select_apps_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        saveButton = findViewById(R.id.select_apps_save);
        // Save stays disabled until the adapter reports a change, so leaving without one keeps the
        // stored selection.
        saveButton.setEnabled(false);
        saveButton.setOnClickListener(v -> {
            prefsStore.setDownloadPackages(adapter.selectedApps);
            finish();
        });
    }

    @Override
    public void onToggleChanged(Boolean result) {
        // A null argument would throw when unboxed.
        saveButton.setEnabled(result);
    }
}
