/*
 * Tests BillingListActivity under Robolectric, opening it the way AdManager's remove-ads prompt
 * does and reporting to a LocalEngine server rule. Before each test, setUp loads the plan
 * catalogue into AppConfig and passes the default ad response through InhouseRequest. After each
 * test, tearDown clears the static plan flags. Purchases are built from JSON and handed to
 * handlePurchases or to the billing helper's onPurchasesUpdated. The tests then check the
 * AppConfig flags, PurchaseStore, the success dialog, the row states and the request the server
 * receives.
 */
package engine.app.inapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.island.appnextg.R;
import com.squareup.picasso.PicassoProvider;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.engine.AdManager;
import billing.BillingHelper;
import billing.PurchaseStore;
import config.AdConfig;
import config.AppConfig;
import config.InhouseRequest;
import engineserver.LocalEngine;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * One server serves the whole class; its received list is cleared in setUp, so request counts
     * start at zero in each test.
     */
    @ClassRule
    public static final LocalEngine localEngine = new LocalEngine();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        System.setProperty("engine.baseUrl", localEngine.server.baseUrl());
        localEngine.server.received.clear();
        // Registers Picasso's content provider, which Picasso's setup relies on before the screen
        // loads any images.
        Robolectric.setupContentProvider(PicassoProvider.class);
        AppConfig.loadPlans(app);
        new InhouseRequest().handleAdsResponse(app, new AdConfig(app).getDefaultResponse(), null);
    }

    @After
    public void tearDown() {
        System.clearProperty("engine.baseUrl");
        // The plan flags are static and outlive the activity, so a plan granted here would
        // otherwise carry into the next test.
        AppConfig.pro = AppConfig.weekly = AppConfig.monthly = AppConfig.quarterly = AppConfig.halfYear = AppConfig.yearly = false;
    }

    /**
     * The list is measured and laid out at 1080 by 4000 pixels so each plan row is bound and
     * findViewHolderForAdapterPosition can return it.
     */
    private BillingListActivity open() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AdManager.getInstance().showRemoveAdsPrompt(host);
        BillingListActivity activity = Robolectric.buildActivity(BillingListActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        RecyclerView list = activity.findViewById(R.id.mRecyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return activity;
    }

    /**
     * Returns the bound row view at a position; this depends on the layout pass done in open().
     */
    private static View row(BillingListActivity activity, int position) {
        return ((RecyclerView) activity.findViewById(R.id.mRecyclerView)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * The billing library reads purchaseState 0 as purchased and 4 as pending. The tests use 0 to
     * grant a plan and 4 to show that nothing is granted.
     */
    private static Purchase purchase(String sku, int state) throws Exception {
        return new Purchase("{\"orderId\":\"GPA.1\",\"packageName\":\"com.island.appnextg\",\"productId\":\"" + sku
                + "\",\"purchaseState\":" + state + ",\"purchaseToken\":\"token-" + sku + "\"}", "signature");
    }

    @Test
    public void screenShowsThePlansOfTheCatalog() {
        BillingListActivity activity = open();
        // The rows follow the catalogue order: Free, Monthly, Yearly and Lifetime at positions 0
        // to 3.
        String[] titles = {"Free", "Monthly", "Yearly", "Lifetime"};
        assertEquals(titles.length, ((RecyclerView) activity.findViewById(R.id.mRecyclerView)).getAdapter().getItemCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], text(row(activity, i), R.id.tv_pro_title));
        }
        assertEquals("Remove ads and unlock every island style.", text(activity.getWindow().getDecorView(), R.id.tv_description));
    }

    @Test
    public void purchaseGrantsThePlanShowsTheDialogAndReportsIt() throws Exception {
        BillingListActivity activity = open();
        // selectedPlanName supplies the plan name shown in the success dialog's text.
        activity.selectedPlanName = "Yearly";
        activity.handlePurchases(new ArrayList<>(Arrays.asList(purchase("island_yearly", 0))));

        assertTrue(AppConfig.yearly && new PurchaseStore(app).getYearly() && AppConfig.isProUser(app));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Dynamic Island User,", text(dialog.getWindow().getDecorView(), R.id.tv_header));
        assertEquals("You have been upgraded to Yearly successfully.", text(dialog.getWindow().getDecorView(), R.id.tv_description));
        // The report reaches the server after a delay, so the test polls up to 500 times with 10
        // ms sleeps until it arrives.
        for (int i = 0; i < 500 && localEngine.server.received.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(1, localEngine.server.received.size());
        // Exactly one request must arrive, starting with successInapp and carrying the purchased
        // product id.
        assertTrue(localEngine.server.received.get(0), localEngine.server.received.get(0).matches("successInapp .*\"product_id\":\"island_yearly\".*"));
        dialog.findViewById(R.id.restartLater).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void billingClientResultsGrantOrClearThePlans() throws Exception {
        BillingListActivity activity = open();
        // A pending purchase grants nothing. An OK update with a purchased item sets pro. A
        // USER_CANCELED update with no purchases clears pro in both AppConfig and PurchaseStore.
        activity.handlePurchases(new ArrayList<>(Arrays.asList(purchase("island_pro", 4))));
        assertFalse(AppConfig.pro);
        activity.billingHelper.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build(),
                Arrays.asList(purchase("island_pro", 0)));
        assertTrue(AppConfig.pro);
        activity.billingHelper.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingResponseCode.USER_CANCELED).build(), null);
        assertFalse(AppConfig.pro || new PurchaseStore(app).getPro());
    }

    @Test
    public void planClicksAreGatedByTheOwnedPlans() {
        BillingListActivity activity = open();
        List<String> launches = new ArrayList<>();
        // Swaps in a helper that records launches instead of calling the billing client; each
        // entry is written as skuType:first sku.
        activity.billingHelper = new BillingHelper(activity, activity) {
            @Override
            public void launchPurchase(String skuType, ArrayList<String> skus, boolean consumable) {
                launches.add(skuType + ":" + skus.get(0));
            }
        };
        activity.onBillingItemClick(3);
        activity.onBillingItemClick(1);
        activity.onBillingItemClick(0);
        // Lifetime launches as inapp and Monthly as a subscription. The Free row still calls
        // launchPurchase, with an empty sku.
        assertEquals(Arrays.asList("inapp:island_pro", "subs:island_monthly", "subs:"), launches);

        // Owning Yearly blocks the other rows with a toast. Only Lifetime still launches, and it
        // becomes the selected plan name.
        AppConfig.yearly = true;
        launches.clear();
        for (int i = 0; i < 4; i++) activity.onBillingItemClick(i);
        assertEquals("You are already a premium member", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("inapp:island_pro"), launches);
        assertEquals("Lifetime", activity.selectedPlanName);
    }

    @Test
    public void rowsShowTheOwnedPlanAndDimTheLowerOnes() {
        // With Yearly owned, the subscribe and continue-with-ads controls are hidden and Monthly
        // is drawn at half alpha. Yearly shows the purchased icon and its subscription label, and
        // Lifetime stays at full alpha.
        AppConfig.yearly = true;
        BillingListActivity activity = open();
        assertEquals(View.GONE, activity.findViewById(R.id.subs_now).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.conti_with_ads).getVisibility());
        assertEquals(0.5f, row(activity, 1).getAlpha(), 0f);
        assertEquals(1f, row(activity, 2).getAlpha(), 0f);
        assertEquals(View.VISIBLE, row(activity, 2).findViewById(R.id.iv_purchased_icon).getVisibility());
        assertEquals("Yearly Subscription", text(row(activity, 2), R.id.tv_price_subs));
        assertEquals(1f, row(activity, 3).getAlpha(), 0f);
    }

    @Test
    public void exitsManageAndRestart() {
        BillingListActivity activity = open();
        // Continue with ads sets RESULT_OK and finishes the screen.
        activity.findViewById(R.id.conti_with_ads).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());

        activity = open();
        activity.findViewById(R.id.tv_manage_title).performClick();
        Intent manage = shadowOf(activity).getNextStartedActivity();
        // Manage opens the store's subscriptions page for this package.
        assertEquals("https://play.google.com/store/account/subscriptions?package=com.island.appnextg", manage.getDataString());

        // Restart now relaunches SplashActivity with FLAG_ACTIVITY_CLEAR_TASK and finishes this
        // screen.
        activity.showPurchaseSuccessDialog();
        ShadowDialog.getLatestDialog().findViewById(R.id.restartNow).performClick();
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.gartatra.island.activity.SplashActivity", restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(activity.isFinishing());
    }
}
