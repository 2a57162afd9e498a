/*
 * Supplies thumbnail streams for media store image Uris, but only for small requests. handles
 * accepts a media store Uri whose path has no "video" segment. buildLoadData returns a fetcher
 * keyed by the Uri when both target dimensions are known and fit inside 512x384, and null
 * otherwise. The Factory hands each new loader the context it was given.
 */
package app.loader;

import android.content.Context;
import android.net.Uri;

import java.io.InputStream;

import com.bumptech.glide.load.data.mediastore.MediaStoreUtil;

import com.bumptech.glide.load.Options;

import com.bumptech.glide.load.data.mediastore.ThumbFetcher;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import com.bumptech.glide.signature.ObjectKey;

/**
 * Loads thumbnail-sized images for media store image Uris.
 */
public final class ThumbnailUriLoader implements ModelLoader<Uri, InputStream> {
  static final    int    MICRO_MINI_WIDTH  = 512;
  static final    int    MICRO_MINI_HEIGHT = 384;

  public final Context context;

  public ThumbnailUriLoader(Context context) {
    // Keeps the application context, so the loader never holds on to the Activity or other
    // short-lived context that was passed in.
    this.context = context.getApplicationContext();
  }

  @Override
  public       boolean       handles(Uri uri) {
    return MediaStoreUtil.isMediaStoreUri(uri) && !uri.getPathSegments().contains("video");
  }
  @Override
  public   ModelLoader.LoadData<InputStream> buildLoadData(Uri model, int width, int height, Options options) {
    // Integer.MIN_VALUE is Glide's marker for an original, unknown size, so such requests are
    // refused. For example, 400x300 gets a fetcher, while 600x300 returns null because 600 > 512.
    if (width != Integer.MIN_VALUE && height != Integer.MIN_VALUE && (width <= MICRO_MINI_WIDTH && height <= MICRO_MINI_HEIGHT)) {
      return new ModelLoader.LoadData<>(new ObjectKey(model), ThumbFetcher.buildImageFetcher(context,
                                                                                        model));
    }
    return null;
  }

  public static final class Factory implements ModelLoaderFactory<Uri, InputStream> {
    public final Context context;

    public Factory(Context context) {
      this.context = context;
    }

    @Override
    public   ModelLoader<Uri, InputStream> build(MultiModelLoaderFactory multiFactory) {
      return new ThumbnailUriLoader(context);
    }

    @Override
    public void teardown() {
    }
  }
}
