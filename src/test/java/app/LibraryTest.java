package app;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.ComponentName;
import android.net.Uri;
import android.os.Binder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.HttpUrlFetcher;
import com.bumptech.glide.load.data.mediastore.ThumbFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.resource.bitmap.VideoDecoder;
import com.bumptech.glide.signature.ObjectKey;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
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
import kotlin.Result;
import kotlinx.coroutines.CompletedExceptionally;
import kotlinx.coroutines.CompletedWithCancellation;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void urlLoaderFetchesOverHttpAndReusesCachedUrls() throws Exception {
        HttpUrlLoader.Factory factory = new HttpUrlLoader.Factory();
        UrlLoader loader = new UrlLoader(factory.build(null));
        ModelLoader.LoadData<InputStream> first = loader.buildLoadData(new URL("https://example.org/a.png"), 100, 100, new Options());
        assertEquals(new GlideUrl("https://example.org/a.png"), first.sourceKey);
        assertTrue(first.fetcher instanceof HttpUrlFetcher);

        ModelLoader.LoadData<InputStream> again = factory.build(null).buildLoadData(new GlideUrl("https://example.org/a.png"), 1, 1, new Options());
        assertSame(first.sourceKey, again.sourceKey);
    }

    @Test
    public void mediaStoreLoadersTakeThumbnailSizesOnly() {
        Uri image = Uri.parse("content://media/external/images/media/7");
        Uri video = Uri.parse("content://media/external/video/media/7");
        ThumbnailUriLoader images = new ThumbnailUriLoader(app);
        VideoUriLoader videos = new VideoUriLoader(app);
        assertTrue(images.handles(image));
        assertFalse(images.handles(video));
        assertTrue(videos.handles(video));
        assertFalse(videos.handles(Uri.parse("file:///sdcard/video/a.mp4")));

        ModelLoader.LoadData<InputStream> data = images.buildLoadData(image, 512, 384, new Options());
        assertEquals(new ObjectKey(image), data.sourceKey);
        assertTrue(data.fetcher instanceof ThumbFetcher);
        assertNull(images.buildLoadData(image, 513, 100, new Options()));
        assertNull(images.buildLoadData(image, Integer.MIN_VALUE, 100, new Options()));

        assertNotNull(videos.buildLoadData(video, 96, 96, new Options()));
        assertNull(videos.buildLoadData(video, 96, 96, new Options().set(VideoDecoder.TARGET_FRAME, 1000L)));
        assertNull(videos.buildLoadData(video, 96, 385, new Options()));
    }

    @Test
    public void customTabsConnectionWrapsTheBinderOnceAContextIsSet() {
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
        try {
            connection.onServiceConnected(name, new Binder());
            fail();
        } catch (IllegalStateException expected) {
        }
        connection.setApplicationContext(app);
        connection.onServiceConnected(name, new Binder());
        assertEquals(name, got[0].componentName);
        assertNotNull(got[0].session);
        assertSame(app, ((SessionBinding) got[0]).applicationContext);
    }

    @Test
    public void dequeRemovalKeepsOrderAtAnyIndexAndHead() {
        for (int head = 0; head < 10; head++) {
            for (int index = 0; index < 10; index++) {
                s6.c<Integer> deque = new s6.c<>();
                for (int i = 0; i < head; i++) deque.add(-1);
                for (int i = 0; i < head; i++) deque.remove(0);
                List<Integer> expected = new ArrayList<>();
                for (int i = 0; i < 10; i++) {
                    deque.add(i);
                    expected.add(i);
                }
                assertEquals(expected.remove(index), deque.remove(index));
                assertEquals(expected, deque);
            }
        }
        s6.c<Integer> deque = new s6.c<>();
        deque.add(1);
        try {
            deque.remove(1);
            fail();
        } catch (IndexOutOfBoundsException e) {
            assertEquals("index: 1, size: 1", e.getMessage());
        }
    }

    @Test
    public void appUtilsHelpers() {
        StringBuilder sb = new StringBuilder();
        Object o = new Object();
        AppUtils.appendObjectInfo(o, sb);
        assertEquals("Object{" + Integer.toHexString(System.identityHashCode(o)), sb.toString());
        assertTrue(AppUtils.charsEqual('a', 'A', true));
        assertFalse(AppUtils.charsEqual('a', 'A', false));

        FrameLayout root = new FrameLayout(app);
        LinearLayout child = new LinearLayout(app);
        View leaf = new View(app);
        leaf.setId(42);
        child.addView(leaf);
        root.addView(child);
        root.setId(42);
        assertSame(leaf, AppUtils.findViewInChildren(root, 42));
        assertNull(AppUtils.findViewInChildren(leaf, 42));

        assertEquals(36, AppUtils.checkRadix(36));
        try {
            AppUtils.checkRadix(37);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("radix 37 was not in valid range 2..36", e.getMessage());
        }

        assertEquals(Collections.emptyList(), AppUtils.singleOrEmpty(Arrays.asList()));
        assertEquals(Collections.singletonList("x"), AppUtils.listOf("x"));
        assertEquals(-1, AppUtils.lastIndex(AppUtils.listOf()));

        IllegalStateException error = new IllegalStateException("boom");
        Object state = AppUtils.wrapResult(kotlin.ResultKt.createFailure(error), null);
        assertSame(error, ((CompletedExceptionally) state).cause);
        assertSame(error, ((Result.Failure) AppUtils.unwrapResult(state)).exception);
        assertEquals("ok", AppUtils.unwrapResult(AppUtils.wrapResult("ok", null)));
        assertTrue(AppUtils.wrapResult("ok", t -> null) instanceof CompletedWithCancellation);

        AppUtils.logFirebaseEvent(app, "FireBase_more_rate_us");
        List<android.util.Pair<String, android.os.Bundle>> events = FirebaseAnalytics.getInstance(app).events;
        assertEquals("AN_FIREBASE_FireBase_more_rate_us", events.get(events.size() - 1).first);
    }
}
