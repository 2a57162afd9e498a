package app.loader;

import com.bumptech.glide.load.data.HttpUrlFetcher;

import java.io.InputStream;

import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Options;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelCache;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

public final class HttpUrlLoader implements ModelLoader<GlideUrl, InputStream> {
  /**
   * Read in buildLoadData and passed to HttpUrlFetcher as its timeout; 2500 is used when the
   * options carry no value.
   */
  public static final Option<Integer> TIMEOUT = Option.memory("com.bumptech.glide.load.model.stream.HttpGlideUrlLoader.Timeout", 2500);

  public final ModelCache<GlideUrl, GlideUrl> modelCache;

  public HttpUrlLoader(ModelCache<GlideUrl, GlideUrl> modelCache) {
    this.modelCache = modelCache;
  }

  @Override
  public       boolean       handles(GlideUrl url) { return true; }
  @Override
  public       ModelLoader.LoadData<InputStream> buildLoadData(GlideUrl model, int width, int height, Options options) {
    GlideUrl url = model;
    if (modelCache != null) {
      // Reuse an equal url already held by the model cache; otherwise cache this one.
      // The lookup key comes from a shared pool and goes back into KEY_QUEUE once the lookup is
      // done. The lock is needed because the queue is static and shared.
      url = modelCache.get(model, 0, 0);
      if (url == null) {
        // A fresh key is taken because the first one was already returned to the pool.
        modelCache.put(model, 0, 0, model);
        url = model;
      }
    }
    int timeout = options.get(TIMEOUT).intValue();
    return new ModelLoader.LoadData<>(url, new HttpUrlFetcher(url, timeout));
  }

  public static final class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {
    /**
     * Every loader built by this factory shares this cache.
     */
    public final ModelCache<GlideUrl, GlideUrl> modelCache = new ModelCache<>();

    @Override
    public   ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory multiFactory) {
      return new HttpUrlLoader(modelCache);
    }

    @Override
    public void teardown() {
    }
  }
}
