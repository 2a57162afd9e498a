package engine.app.exitapp;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.island.appnextg.R;

import app.engine.PromptHelper;

/**
 * Exit page opened from the back key (extra "ExitPageType"): leave the app, stay, or rate it first.
 */
public class ExitAdsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit_ads);
        findViewById(R.id.exit_leave).setOnClickListener(v -> finishAffinity());
        findViewById(R.id.exit_stay).setOnClickListener(v -> finish());
        findViewById(R.id.exit_rate).setOnClickListener(v -> new PromptHelper().showRateDialog(true, this));
    }
}
