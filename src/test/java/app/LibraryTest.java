/*
 * Robolectric tests for small pieces of the app: the Glide loaders for URLs and media-store items,
 * the custom tabs service connection, indexed removal in the deque, the AppUtils helpers and the
 * remote config defaults. Each test builds its objects directly on the shared Robolectric
 * application and checks results only by assertion. No test depends on another having run first.
 */
package app;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.ComponentName;
import android.net.Uri;
import android.os.Binder;
import android.view.View;
import android.widget.FrameLayout;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.HttpUrlFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.resource.bitmap.VideoDecoder;
import com.bumptech.glide.signature.ObjectKey;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ads.inhouse.AppUtils;
import app.customtabs.CustomTabsServiceConnection;
import app.customtabs.ServiceSession;
import app.customtabs.SessionBinding;
import app.loader.HttpUrlLoader;
import app.loader.ThumbnailUriLoader;
import app.loader.UrlLoader;
import app.loader.VideoUriLoader;
import app.ui.RemoteConfigHolder;
import kotlin.Result;
import kotlin.ResultKt;
import kotlinx.coroutines.CompletedExceptionally;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    /**
     * The Robolectric application serves as the Context for the loaders, views, analytics and the
     * custom tabs session.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void urlLoaderFetchesOverHttpAndReusesCachedUrls() throws Exception {
        HttpUrlLoader.Factory factory = new HttpUrlLoader.Factory();
        // UrlLoader wraps the HTTP loader, so a plain URL becomes a GlideUrl source key fetched by
        // an HttpUrlFetcher.
        ModelLoader.LoadData<InputStream> first = new UrlLoader(factory.build(null)).buildLoadData(new URL("https://example.org/a.png"), 100, 100, new Options());
        assertEquals(new GlideUrl("https://example.org/a.png"), first.sourceKey);
        assertTrue(first.fetcher instanceof HttpUrlFetcher);
        // assertSame demands the key object itself, not just an equal one, from a second loader
        // built by the same factory.
        assertSame(first.sourceKey, factory.build(null).buildLoadData(new GlideUrl("https://example.org/a.png"), 1, 1, new Options()).sourceKey);
    }

    @Test
    public void mediaStoreLoadersTakeThumbnailSizesOnly() {
        Uri image = Uri.parse("content://media/external/images/media/7");
        Uri video = Uri.parse("content://media/external/video/media/7");
        ThumbnailUriLoader images = new ThumbnailUriLoader(app);
        VideoUriLoader videos = new VideoUriLoader(app);
        // Each loader accepts only its own media kind, so the image loader turns down the video
        // URI.
        assertTrue(images.handles(image) && !images.handles(video) && videos.handles(video));
        assertEquals(new ObjectKey(image), images.buildLoadData(image, 512, 384, new Options()).sourceKey);
        // A width of 513 is just past the 512x384 that passed above, so the image loader declines
        // and returns null instead of load data.
        assertNull(images.buildLoadData(image, 513, 100, new Options()));
        assertNotNull(videos.buildLoadData(video, 96, 96, new Options()));
        // Asking for a particular frame through VideoDecoder.TARGET_FRAME makes the video loader
        // decline, even at the 96x96 size it took a line earlier.
        assertNull(videos.buildLoadData(video, 96, 96, new Options().set(VideoDecoder.TARGET_FRAME, 1000L)));
    }

    @Test
    public void customTabsConnectionNeedsTheContextFirst() {
        // A one-element array lets the anonymous callback hand the session back to the test.
        ServiceSession[] got = new ServiceSession[1];
        CustomTabsServiceConnection connection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName name, ServiceSession session) {
                got[0] = session;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        ComponentName name = new ComponentName("com.android.chrome", "Service");
        // Connecting before setApplicationContext throws IllegalStateException, so the context
        // must be set first.
        assertThrows(IllegalStateException.class, () -> connection.onServiceConnected(name, new Binder()));
        connection.setApplicationContext(app);
        connection.onServiceConnected(name, new Binder());
        assertEquals(name, got[0].componentName);
        assertNotNull(got[0].session);
        // The delivered session is a SessionBinding that holds the same application context that
        // was set.
        assertSame(app, ((SessionBinding) got[0]).applicationContext);
    }

    @Test
    public void dequeRemovalKeepsOrderAtAnyIndexAndHead() {
        // The outer loop shifts the head from 0 to 9 by adding and then removing placeholders, so
        // removal is tried at every internal offset. The inner loop removes each index from 0 to
        // 9.
        for (int head = 0; head < 10; head++) {
            for (int index = 0; index < 10; index++) {
                collections.ArrayDeque<Integer> deque = new collections.ArrayDeque<>();
                for (int i = 0; i < head; i++) deque.add(-1);
                for (int i = 0; i < head; i++) deque.remove(0);
                List<Integer> expected = new ArrayList<>();
                for (int i = 0; i < 10; i++) {
                    deque.add(i);
                    expected.add(i);
                }
                // Removal must return the same element as ArrayList.remove and leave the rest in
                // order. For example, head 3 and index 4 remove 4 and leave 0..3 followed by 5..9.
                assertEquals(expected.remove(index), deque.remove(index));
                assertEquals(expected, deque);
            }
        }
        // On an empty deque the message reports both the bad index and the size.
        assertEquals("index: 0, size: 0", assertThrows(IndexOutOfBoundsException.class, () -> new collections.ArrayDeque<Integer>().remove(0)).getMessage());
    }

    @Test
    public void appUtilsHelpers() {
        StringBuilder sb = new StringBuilder();
        AppUtils.appendObjectInfo(app, sb);
        // The output must be word characters, an opening brace and lowercase hex digits, with
        // nothing after them; the string doubles as the failure message.
        assertTrue(sb.toString(), sb.toString().matches("\\w+\\{[0-9a-f]+"));
        // The third argument switches between case-insensitive and exact comparison.
        assertTrue(AppUtils.charsEqual('a', 'A', true) && !AppUtils.charsEqual('a', 'A', false));

        FrameLayout root = new FrameLayout(app);
        View leaf = new View(app);
        root.setId(42);
        leaf.setId(42);
        root.addView(leaf);
        // The search looks only below the given view: it finds the child with id 42 even though
        // the root has the same id.
        assertSame(leaf, AppUtils.findViewInChildren(root, 42));
        // A view without children yields null even when its own id matches.
        assertNull(AppUtils.findViewInChildren(leaf, 42));

        // 37 is one past the top of the 2..36 range, and the message names both the value and the
        // range.
        assertEquals("radix 37 was not in valid range 2..36", assertThrows(IllegalArgumentException.class, () -> AppUtils.checkRadix(37)).getMessage());
        assertEquals(Collections.emptyList(), AppUtils.singleOrEmpty(new ArrayList<>()));

        IllegalStateException error = new IllegalStateException("boom");
        // A Kotlin failure is wrapped as CompletedExceptionally with the same cause, and
        // unwrapping turns it back into a Result.Failure with that exception. A plain value passes
        // through unchanged.
        Object state = AppUtils.wrapResult(ResultKt.createFailure(error), null);
        assertSame(error, ((CompletedExceptionally) state).cause);
        assertSame(error, ((Result.Failure) AppUtils.unwrapResult(state)).exception);
        assertEquals("ok", AppUtils.unwrapResult(AppUtils.wrapResult("ok", null)));

        // The event name gets the AN_FIREBASE_ prefix. The test reads the last entry in the
        // analytics instance's recorded events.
        AppUtils.logFirebaseEvent(app, "FireBase_more_rate_us");
        List<android.util.Pair<String, android.os.Bundle>> events = FirebaseAnalytics.getInstance(app).events;
        assertEquals("AN_FIREBASE_FireBase_more_rate_us", events.get(events.size() - 1).first);
    }

    @Test
    public void remoteConfigGetsTheDefaultsAndFetchInterval() {
        // Constructing the holder is enough to install the defaults and the fetch settings read
        // below.
        new RemoteConfigHolder();
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        assertEquals("Proceed", config.getString("proceed_submit_text"));
        assertEquals("#929292", config.getString("proceed_submit_text_color"));
        // The minimum fetch interval is set to 60 seconds.
        assertEquals(60, config.getInfo().getConfigSettings().getMinimumFetchIntervalInSeconds());
    }
}
