/*
 * Wraps HTTP and local loading in an ExoPlayer CacheDataSource backed by an LRU-evicted
 * SimpleCache. The constructor fixes the upstream factory, the cache budget and the fragment size.
 * createDataSource() opens the cache lazily and shares it until release() closes it, after which
 * the next call reopens it.
 */
package app.video;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSink;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Util;

import java.io.File;

/**
 * Creates data sources that cache the downloaded media in the app's cache directory.
 */
public class CachingDataSourceFactory implements DataSource.Factory {

	@NonNull
	private final Context context;
	@NonNull
	private final DefaultDataSourceFactory upstreamFactory;
	/**
	 * Total byte budget handed to the LRU evictor; once it is exceeded, the least recently used
	 * spans are removed.
	 */
	private final long cacheSize;
	/**
	 * Maximum size of each file CacheDataSink writes, so one long download is split into several
	 * cache files.
	 */
	private final long fragmentSize;
	private SimpleCache cache;

	/**
	 * VideoPlayerFragment passes 100 * 1024 * 1024 = 104857600 bytes for the cache and 10 * 1024 *
	 * 1024 = 10485760 for each fragment.
	 */
	CachingDataSourceFactory(Context context, long maxCacheSize, long maxFileSize) {
		super();
		this.context = context;
		this.cacheSize = maxCacheSize;
		this.fragmentSize = maxFileSize;
		String userAgent = Util.getUserAgent(context, "");
		DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(context).build();
		DefaultHttpDataSource.Factory httpDataSourceFactory = new DefaultHttpDataSource.Factory();
		httpDataSourceFactory.setUserAgent(userAgent);
		httpDataSourceFactory.setTransferListener(bandwidthMeter);
		upstreamFactory = new DefaultDataSourceFactory(context, bandwidthMeter, httpDataSourceFactory);
	}

	/**
	 * Releases the shared cache; the next createDataSource call builds a new one.
	 */
	void release() {
		// Guarded so that calling release twice, or before any data source was made, does nothing.
		if (cache != null) {
			cache.release();
			// Nulled because ExoPlayer allows only one SimpleCache on a folder at a time, and the
			// next createDataSource must build a fresh one.
			cache = null;
		}
	}

	@NonNull
	@Override
	public DataSource createDataSource() {
		// A single SimpleCache on the "media" directory is built once and shared by every
		// data source until release.
		if (cache == null) {
			LeastRecentlyUsedCacheEvictor evictor = new LeastRecentlyUsedCacheEvictor(cacheSize);
			cache = new SimpleCache(new File(context.getCacheDir(), "media"), evictor,new ExoDatabaseProvider(context));
		}

		// Reads come from cache files through FileDataSource, misses go upstream and are written
		// through the sink. BLOCK_ON_CACHE waits while another reader holds the span, and
		// IGNORE_CACHE_ON_ERROR reads straight from upstream after a cache error.
		return new CacheDataSource(
				cache,
				upstreamFactory.createDataSource(),
				new FileDataSource(),
				new CacheDataSink(cache, fragmentSize),
				CacheDataSource.FLAG_BLOCK_ON_CACHE | CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR,
				null
		);
	}
}
