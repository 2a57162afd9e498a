/*
 * Shows the installed version name inside a formatted string resource and closes when its button
 * is pressed.
 */
package engine.app.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.island.appnextg.R;

/**
 * The app's name and version; the button closes it.
 */
public class AboutUsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        // Stays empty if the package lookup fails, so the screen still opens with no version
        // filled in.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        TextView versionText = findViewById(R.id.about_version);
        versionText.setText(getString(R.string.screens_version, version));
        findViewById(R.id.about_close).setOnClickListener(v -> finish());
    }
}
