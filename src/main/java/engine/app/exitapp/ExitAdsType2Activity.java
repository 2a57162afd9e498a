package engine.app.exitapp;

/**
 * Exit page for exit types 2 and 3; same page and choices as ExitAdsActivity.
 */
public class ExitAdsType2Activity extends ExitAdsActivity {
}
