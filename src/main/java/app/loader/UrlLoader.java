/*
 * Adapts java.net.URL models to GlideUrl loading. Each URL is wrapped in a GlideUrl and passed,
 * with the same size and options, to a delegate loader, whose load data is returned as is. The
 * Factory gets the delegate from the multi-model factory for the GlideUrl to InputStream pair, so
 * whichever loader is registered for that pair does the fetching.
 */
package app.loader;

import java.io.InputStream;
import java.net.URL;

import com.bumptech.glide.load.Options;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

public final class UrlLoader implements ModelLoader<URL, InputStream> {

  public final ModelLoader<GlideUrl, InputStream> urlLoader;

  public UrlLoader(ModelLoader<GlideUrl, InputStream> urlLoader) {
    this.urlLoader = urlLoader;
  }

  @Override
  public       boolean       handles(URL url) {
    // Accepts every URL and leaves any refusal to the delegate's buildLoadData.
    return true;
  }

  @Override
  public   ModelLoader.LoadData<InputStream> buildLoadData(URL model, int width, int height, Options options) {
    return this.urlLoader.buildLoadData(new GlideUrl(model), width, height, options);
  }

  public static final class Factory implements ModelLoaderFactory<URL, InputStream> {
    @Override
    public ModelLoader<URL, InputStream> build(MultiModelLoaderFactory multiFactory) {
      return new UrlLoader(multiFactory.build(GlideUrl.class, InputStream.class));
    }

    @Override
    public void teardown() {
    }
  }
}
