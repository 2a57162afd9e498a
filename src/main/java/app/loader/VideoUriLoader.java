/*
 * Supplies thumbnail streams for media store video Uris under the same size limits as the image
 * loader. handles takes only media store Uris whose path contains a "video" segment. buildLoadData
 * returns a video thumbnail fetcher keyed by the Uri when the size is known and within 512x384 and
 * the requested frame option is -1. In every other case it returns null.
 */
package app.loader;

import android.content.Context;
import android.net.Uri;

import java.io.InputStream;

import com.bumptech.glide.load.data.mediastore.MediaStoreUtil;

import com.bumptech.glide.load.resource.bitmap.VideoDecoder;

import com.bumptech.glide.load.Options;

import com.bumptech.glide.load.data.mediastore.ThumbFetcher;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import com.bumptech.glide.signature.ObjectKey;

/**
 * Loads thumbnails for media store video Uris.
 */
public final class VideoUriLoader implements ModelLoader<Uri, InputStream> {
  /**
   * Bounds are read from ThumbnailUriLoader, so image and video thumbnails share one size limit.
   */
  private static final    int    MICRO_MINI_WIDTH  = ThumbnailUriLoader.MICRO_MINI_WIDTH;
  private static final    int    MICRO_MINI_HEIGHT = ThumbnailUriLoader.MICRO_MINI_HEIGHT;

  public final Context context;

  public VideoUriLoader(Context context) {
    this.context = context.getApplicationContext();
  }

  @Override
  public       boolean       handles(Uri uri) {
    // This is the exact complement of ThumbnailUriLoader.handles among media store Uris, so each
    // such Uri matches just one of the two loaders.
    return MediaStoreUtil.isMediaStoreUri(uri) && uri.getPathSegments().contains("video");
  }

  @Override
  public ModelLoader.LoadData<InputStream> buildLoadData(Uri model, int width, int height, Options options) {
    // The frame check is written as Long.valueOf(-1L).equals(value), so a null option compares
    // false instead of throwing. For example, 256x256 with frame -1 gets a fetcher, while the same
    // size with frame 1000 returns null.
    if (width != Integer.MIN_VALUE && height != Integer.MIN_VALUE && (width <= MICRO_MINI_WIDTH && height <= MICRO_MINI_HEIGHT) && Long.valueOf(-1L).equals(options.get(VideoDecoder.TARGET_FRAME))) {
      return new ModelLoader.LoadData<InputStream>(new ObjectKey(model), ThumbFetcher.buildVideoFetcher(context,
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
    public ModelLoader<Uri, InputStream> build(MultiModelLoaderFactory multiFactory) {
      return new VideoUriLoader(context);
    }

    @Override
    public void teardown() {
    }
  }
}
