/*
 * Looks up each source key in the disk cache and, once a cached file is found, tries the model
 * loaders registered for that file until one starts a load. startNext keeps two cursors:
 * sourceIndex over keys and loaderIndex over the current file's loaders. The started fetcher
 * reports back through onDataReady or onLoadFailed. Both forward to the callback, marked as data
 * from the disk cache and keyed by currentKey.
 */
package unnamed;

import androidx.annotation.NonNull;

import java.io.File;
import java.util.List;

public final class DataCacheGenerator implements DataFetcherGenerator, DataFetcher.DataCallback<Object> {
    public Key currentKey;
    public final DataFetcherGenerator.FetcherReadyCallback callback;
    public File cacheFile;
    public volatile ModelLoader.LoadData<?> loadData;
    public int loaderIndex;
    public List<ModelLoader<File, ?>> loaders;
    public final DecodeHelper<?> options;
    /**
     * Starts at -1 so that the first increment in startNext reaches index 0.
     */
    public int sourceIndex = -1;
    public final List<Key> keys;

    public DataCacheGenerator(List<Key> keys, DecodeHelper<?> helper, DataFetcherGenerator.FetcherReadyCallback callback) {
        this.keys = keys;
        this.options = helper;
        this.callback = callback;
    }

    @Override
    public final boolean startNext() {
        // Loops until a loader accepts a file or the keys run out; after a cache hit the inner key
        // loop breaks back here so that the new file's loaders are tried.
        while (true) {
            List<ModelLoader<File, ?>> list = this.loaders;
            boolean watermark = false;
            // Loaders are left for the current file, so they are tried before the search moves on
            // to another key.
            if (list != null && this.loaderIndex < list.size()) {
                this.loadData = null;
                while (!watermark && this.loaderIndex < this.loaders.size()) {
                    List<ModelLoader<File, ?>> currentLoaders = this.loaders;
                    int index = this.loaderIndex;
                    // loaderIndex is advanced before the load starts, so a later startNext resumes
                    // with the next loader instead of retrying this one.
                    this.loaderIndex = index + 1;
                    File file = this.cacheFile;
                    DecodeHelper<?> imageOptions = this.options;
                    Object loader = currentLoaders.get(index);
                    ModelLoader.LoadData<?> builtLoadData = ((ModelLoader) loader).buildLoadData(file, imageOptions.width, imageOptions.height, imageOptions.options);
                    this.loadData = builtLoadData;
                    // A loader counts only if it built load data and a load path exists for its
                    // fetcher's data class; otherwise the loop moves on to the next loader.
                    if (builtLoadData != null && (LoadPath) this.options.getLoadPath(builtLoadData.fetcher.getDataClass()) != null) {
                        this.loadData.fetcher.loadData(this.options.priority, this);
                        watermark = true;
                    }
                }
                // Returns false if no remaining loader accepted the file; a later call then finds
                // the loaders exhausted and resumes with the next key.
                return watermark;
            } else {
                // Advance to the next source key that has a cached file
                while (true) {
                    int i = this.sourceIndex + 1;
                    this.sourceIndex = i;
                    if (i >= this.keys.size()) {
                        // Every key has been checked without a cache hit, so there is nothing to
                        // load.
                        return false;
                    }
                    Key key = this.keys.get(this.sourceIndex);
                    DecodeHelper<?> options = this.options;
                    Key signature = options.signature;
                    // The cache entry is keyed by the source key together with the helper's
                    // signature, so the same key under a different signature misses.
                    DataCacheKey sourceId = new DataCacheKey(key, signature);
                    DiskCache diskCacheWrapper = ((Engine.LazyDiskCacheProvider) options.diskCacheProvider).getDiskCache();
                    File cachedFile = diskCacheWrapper.get(sourceId);
                    this.cacheFile = cachedFile;
                    File cacheFile = this.cacheFile;
                    // A miss leaves cacheFile null, and the loop advances to the next key.
                    if (cacheFile != null) {
                        this.currentKey = key;
                        List<ModelLoader<File, ?>> fileLoaders = this.options.glideContext.getRegistry().getModelLoaders(cacheFile);
                        this.loaders = fileLoaders;
                        this.loaderIndex = 0;
                        break;
                    }
                }
            }
        }
    }

    @Override
    public final void onLoadFailed(@NonNull Exception e) {
        // loadData has been set by startNext before the fetcher is started, and that fetcher is
        // the one that calls back here.
        this.callback.onDataFetcherFailed(this.currentKey, e, this.loadData.fetcher, DataSource.DATA_DISK_CACHE);
    }

    @Override
    public final void cancel() {
        // The volatile field is read once into a local, so the null check and the cancel use the
        // same value.
        ModelLoader.LoadData<?> loadData = this.loadData;
        if (loadData != null) {
            loadData.fetcher.cancel();
        }
    }

    @Override
    public final void onDataReady(Object obj) {
        // currentKey is passed both as the source key and as the attempted key.
        this.callback.onDataFetcherReady(this.currentKey, obj, this.loadData.fetcher, DataSource.DATA_DISK_CACHE, this.currentKey);
    }
}
