/*
 * Shows the images of one section as a paged grid and opens a zoomable, swipeable full-screen
 * pager when a cell is tapped. Pages come from ApiGalleryImagesTask, queued on the shared
 * ManagerTask. CommentsImageListener appends each result to the images list, which the grid
 * adapter and the pager adapter hold by the same reference. Scrolling near the end of either view
 * requests the next page through nextUrl until finish is set. Full-size bitmaps decoded for the
 * pager go into an in-memory LRU cache, which the share action reads. The instance is retained, so
 * the list and pager position survive recreation and are re-bound rather than refetched.
 */
package com.valreren.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.ShareActionProvider;
import androidx.collection.LruCache;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.valreren.app.PhotoViewAttacher;
import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.api.ApiGalleryImagesTask;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.exception.ApiGardenWalletException;
import com.valreren.app.api.exception.FailConnectException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.backgroundtask.manager.ManagerTask;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Section;
import com.valreren.app.parser.gson.GalleryImagesParser;
import com.valreren.app.ui.widget.CustomImageView;
import com.valreren.app.utils.BitmapTools;
import com.valreren.app.utils.ImageDownloader;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.UITools;
import com.valreren.app.utils.image.asynctask.BitmapCacheTask;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import progress.menu.item.ProgressMenuItemHelper;

public class GalleryFragment extends Fragment {

	ValrerenContext valrerenContext = ValrerenContext.getInstance();
	GridView gridView;
	ManagerTask managerTask = ValrerenContext.getInstance().getManagerTask();
	CommentsImageListener commentsImageListener = new CommentsImageListener();
	GalleryImageAdapter listAdapter = new GalleryImageAdapter(getActivity());
	CommentImagePageAdapter pagerAdapter = new CommentImagePageAdapter();
	String sectionId;
    TextView noImagesInfo;
    /**
     * Position shown in the pager, or null while the grid is showing; onResume uses it to reopen
     * the pager.
     */
    Integer selectedPosition = null;
    /**
     * Set when a page request fails and cleared by the scroll listener or a new launchTask, so the
     * scroll listener can stop waiting and request again.
     */
    boolean loadFailed = false;
    private DataSetObserver emptyObserver;

	public static final String SECTION_ID = "com.valreren.app.fragment.SECTION_ID";

	// Initialization cache
	final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
	/**
	 * One eighth of the maximum heap, in kilobytes, matching sizeOf; for a 256 MB heap, 262144 / 8
	 * = 32768 KB.
	 */
	final int cacheSize = maxMemory / 8;

	/**
	 * Filled only by BitmapWorkerTask with keys from getCacheID; the pager and shareImage read it
	 * with the same keys, so a lookup returns null until the full image has loaded or after
	 * eviction.
	 */
	private LruCache<String, Bitmap> mMemoryCache = new LruCache<String, Bitmap>(
			cacheSize) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			// The cache size is measured in kilobytes
			return bitmap.getByteCount() / 1024;
		}
	};
	// List of loaded images.
	ArrayList<GalleryImagesParser.Image> images = new ArrayList<GalleryImagesParser.Image>();
	/**
	 * Taken from the last response's metadata; null for the first request.
	 */
	String nextUrl = null; // Next url of images to load
	Boolean finish = false; // Indicate if or not there are more images to load
	ViewPager viewPager;
	private MenuItem item;
    private ProgressMenuItemHelper progressHelper;

    private ShareActionProvider mShareActionProvider;

    private MenuItem loadingItem;
    private Bitmap defaultBitmap;
    /**
     * Image the share action acts on, kept in step with the current pager page.
     */
    private GalleryImagesParser.Image imageShare = null;

	/**
	 * Requires the view and the share menu item to exist; it rebinds the same pager adapter on
	 * every call and jumps to the given position.
	 */
	private void initPager(int position) {
		viewPager = (ViewPager) getView().findViewById(R.id.imagesPager);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int position) {
				// Requests the next page once the selected page is within ten of the end, but only
				// with more than two images loaded and more to fetch; with 20 images, selecting
				// position 10 or later triggers a request.
				if (images.size() > 2) {
					if (finish == false) {
						if (position >= (images.size() - 10)) {
							launchTask(commentsImageListener, valrerenContext
									.getCurrentAppEvent(), sectionId, nextUrl);
						}
					}
				}
                imageShare = images.get(position);
                selectedPosition = position;
			}
		});
		viewPager.setVisibility(View.VISIBLE);
		item.setVisible(true);
		viewPager.setCurrentItem(position);
        imageShare = images.get(position);
	}

	/**
	 * Returns false when the press was used to close the pager and return to the grid, true when
	 * the caller should handle back itself.
	 */
	public boolean backPressed() {
		if (viewPager != null)
			if (viewPager.getVisibility() == View.VISIBLE) {
				viewPager.setVisibility(View.GONE);
				item.setVisible(false);
                selectedPosition = null;
				return false;
			}
		return true;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        Point size = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(size);
        int width = size.x;

		// Pixel width of one grid cell: the screen width split over the configured column count,
		// e.g. 1080 / 3 = 360; cells are then made square with it.
		int widthDp = width / getResources().getInteger(
				R.integer.nb_items_gallery);

		listAdapter.setImageWidth(widthDp);

		final View rootView = getView();
        final Section section = (Section) valrerenContext.getDatabaseManager().getSectionRepository().findOneById(sectionId);
        noImagesInfo = (TextView) rootView.findViewById(R.id.no_images_info);
        final CustomImageView noitemImage = (CustomImageView) rootView
                .findViewById(R.id.no_items_icon);
        if (section != null && section.empty_label != null && section.empty_label.length() > 0){
            noImagesInfo.setText(section.empty_label);
        }

		gridView = (GridView) rootView.findViewById(R.id.imagesGrid);
		gridView.setAdapter(listAdapter);

        int colorIcon = Color.parseColor(ColorFaker.dashBoardMenuItemColor());


		// Kept in a field so onDestroyView can detach it, since it holds views of this fragment's
		// layout.
		listAdapter.registerDataSetObserver(emptyObserver = new DataSetObserver() {

            @Override
            public void onChanged() {
                super.onChanged();
                // Hides the placeholder once any image is present; otherwise shows the section's
                // empty text and icon.
                if (listAdapter.getCount() > 0) {
                    noImagesInfo.setVisibility(View.GONE);
                    noitemImage.setVisibility(View.GONE);
                }else{
                    noImagesInfo.setVisibility(View.VISIBLE);
                    noitemImage.setVisibility(View.VISIBLE);
                    if (section != null){
                        // Built-in icons come from resources; other icons are fetched and cached
                        // by BitmapCacheTask, and tinting is applied only when the cached icon is
                        // already present and the section or app config asks for it.
                        if (Section.iconResources.containsKey(section.icon)) {
                            noitemImage.setImageResource(Section.iconResources.get(section.icon));
                            noitemImage.applyColor();
                        } else {
                            BitmapCacheTask bitmapCacheTask = new BitmapCacheTask(getActivity(), noitemImage, section.iconUrl, valrerenContext.getCurrentAppEvent().id);
                            if (!bitmapCacheTask.isCached()) {
                                bitmapCacheTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else if (section.hasIconUrl() && section.hasColored()) {
                                Tools.applyColor(noitemImage, colorIcon);
                            } else if (valrerenContext.getConfigBoolean("com.valreren.app.MENU_ICON_COLORED") && !section.icon.equals("icon_type_custom")) {
                                Tools.applyColor(noitemImage, colorIcon);
                            }
                        }
                    }
                }
            }
        });

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
                selectedPosition = arg2;
				initPager(arg2);
			}
		});

		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			// This is endless scrolling. A new page is requested once the last item comes within
			// visibleThreshold rows of the bottom. Loading stays true until totalItemCount grows
			// or the request fails, so only one request is in flight at a time.
			private int visibleThreshold = 5;
			private int currentPage = 0;
			private int previousTotal = 0;
			// Starts true because the first page is requested from onCreateOptionsMenu, not from
			// scrolling.
			private boolean loading = true;

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				if (loading) {
					// A larger total means the pending page arrived; a failure also ends waiting
					// so that the next scroll can retry.
					if (totalItemCount > previousTotal) {
						loading = false;
						previousTotal = totalItemCount;
						currentPage++;
					} else if (loadFailed) {
						loading = false;
						loadFailed = false;
					}
				}

				if (finish == false) {
					if (!loading
							&& (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
						loading = true;
						launchTask(commentsImageListener, valrerenContext
								.getCurrentAppEvent(), sectionId, nextUrl);
					}
				}
			}
		});

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps images, nextUrl and selectedPosition across configuration changes, which is why
		// the menu callback re-binds instead of refetching.
		setRetainInstance(true);
		setHasOptionsMenu(true);

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.gallery_comment, menu);

		item = menu.findItem(R.id.menu_item_share);
        loadingItem = menu.findItem(R.id.menu_item_refresh);
        // Tied to the refresh item, which is shown only while a request is running.
        progressHelper = new ProgressMenuItemHelper(menu,R.id.menu_item_refresh){
            @Override
            public void startProgress() {
                super.startProgress();
                loadingItem.setVisible(true);
            }
            @Override
            public void stopProgress() {
                super.stopProgress();
                loadingItem.setVisible(false);
            }
        };

        if (selectedPosition == null){
            item.setVisible(false);
        }
        loadingItem.setVisible(false);

		super.onCreateOptionsMenu(menu, inflater);

        // The first load starts here rather than earlier because launchTask needs progressHelper,
        // which exists only from this point; a retained, non-empty list is re-bound instead.
        if (images.size() == 0) {
            // Reads the argument directly, the same value onCreateView stores in sectionId.
            launchTask(commentsImageListener, valrerenContext.getCurrentAppEvent(), getArguments().getString(SECTION_ID), null);
        } else {
            listAdapter.setItems(images);
            progressHelper.stopProgress();
            listAdapter.notifyDataSetChanged();
        }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

        sectionId = getArguments().getString(SECTION_ID);
        // Cleared with each new view so nothing is shared until a pager page is selected.
        imageShare = null;

		View v = View.inflate(getActivity(),
				R.layout.fragment_gallery_comments, null);
		return v;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_item_share) {
            if (imageShare != null){
                shareImage();
            }
            // The share item is consumed even when no image is selected.
            return true;
		}
		return super.onOptionsItemSelected(item);
	}

    private void shareImage(){
        if (imageShare == null) return;
        Bitmap bitmap = mMemoryCache
                .get(getCacheID(imageShare.id));
        // The bitmap comes only from the memory cache, so it is whatever the pager decoded for
        // this image.
        Intent shareIntent = BitmapTools.generateShareIntent(getContext(), bitmap, imageShare.id, valrerenContext.getCurrentAppEvent().getHashTagFormatted());
        startActivity(Intent.createChooser(shareIntent, "Share Image"));
    }

	/**
	 * Shared by the pager cache lookups, BitmapWorkerTask's put and shareImage, so all three must
	 * build keys the same way.
	 */
	private String getCacheID(String imageID) {
		return "GalleryCommentImageCache_" + imageID;
	}

	@Override
	public void onResume() {
		super.onResume();
        // Reopens the pager at the remembered page after the fragment comes back.
        if (selectedPosition != null){
            initPager(selectedPosition);
        }
	}

	@Override
	public void onDestroyView() {
		if (emptyObserver != null) {
			listAdapter.unregisterDataSetObserver(emptyObserver);
			emptyObserver = null;
		}
		super.onDestroyView();
	}


	/**
	 * Each call queues a new task on the shared manager; when there is no connection, no task is
	 * queued and the progress indicator is stopped.
	 */
	private void launchTask(CommentsImageListener commentsImageListener,
			AppEvent appEvent, String sectionID, String nextUrl) {
		ValrerenActionBarActivity activity = (ValrerenActionBarActivity) getActivity();
		if (activity.existsConnectionOrAlertUser()) {
            progressHelper.startProgress();
            // Cleared so an earlier failure does not release the scroll listener's wait for this
            // request.
            loadFailed = false;
			managerTask.addTask(new ApiGalleryImagesTask(commentsImageListener,
					appEvent, sectionID, nextUrl));
			managerTask.launch();
		} else {
            progressHelper.stopProgress();
		}
	}

	/**
	 * Receives every gallery page result; only onTaskFinished does any work.
	 */
	public class CommentsImageListener implements ApiTaskListener {

		@Override
		public void onTaskStarted() {
		}

		@Override
		public void setMessage(String Message) {

		}

		@Override
		public void setProgress(int progress, int total) {

		}

		@Override
		public void onTaskFinished(Integer statusCode, Object object,
				ApiException exception) {
			if (exception == null) {
				// 33 identifies the gallery images task result
				if (statusCode == 33) {

					GalleryImagesParser result = (GalleryImagesParser) object;
					// Results are appended to the list both adapters hold, so one notify per
					// adapter refreshes the grid and the pager.
					images.addAll(result.content);
					listAdapter.setItems(images);
					pagerAdapter.setItems(images);
					pagerAdapter.notifyDataSetChanged();
					// Paging stops once the loaded count reaches the server's total, e.g. 40 of
					// 40; nextUrl is still overwritten below.
					if (images.size() >= result.metadata.total_count) {
						finish = true;
					}
					nextUrl = result.metadata.links.next;
					((GalleryImageAdapter) gridView.getAdapter())
							.notifyDataSetChanged();
                    progressHelper.stopProgress();
				}

			} else {

				Tools.logErrorMessage(exception.getClass().toString() + " - "
						+ exception.getMessage());
				progressHelper.stopProgress();
				// Lets the grid's scroll listener retry on the next scroll.
				loadFailed = true;

				// Connection failures always alert; other errors alert only for the
				// captive-network case while connected or when no connection exists, and otherwise
				// are just logged.
				if (exception instanceof FailConnectException) {
					UITools.alertUser(getActivity(),
							getString(R.string.error_connecting), true, null,
							null);
				} else if (Tools.existConnection(getActivity()))

				{
					if (exception instanceof ApiGardenWalletException) {
						UITools.alertUser(getActivity(),
								getString(R.string.captive_wifi_error), true,
								null, null);
					}
				} else {
					UITools.alertUser(getActivity(),
							getString(R.string.error_no_connection), true,
							null, null);

				}
			}
		}
	}

	/**
	 * Decodes one full-size image for a pager page off the main thread, holding its views only
	 * weakly so a page destroyed mid-load can be collected.
	 */
	class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
		private final WeakReference<ImageView> imageViewReference;
		private final WeakReference<PhotoViewAttacher> photoViewAttacherWeakReference;
		private final WeakReference<ProgressBar> loadingWeakReference;
		private String data;
		private String id;

		@Override
		protected Bitmap doInBackground(String... params) {
			// Samples the download to about 200 dp on each side; an IOException yields null, which
			// onPostExecute treats as failure.
			data = params[0];
			try {
				return BitmapTools.decodeSampledBitmapFromUrl(data,
						Tools.dpToPx(getActivity(), 200), Tools.dpToPx(
								getActivity(), 200));
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		// Once complete, see if ImageView is still around and set bitmap.
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// On failure only the spinner is hidden, leaving the placeholder drawable in place.
			if (bitmap == null && loadingWeakReference.get() != null)
				loadingWeakReference.get().setVisibility(View.GONE);
			if (imageViewReference != null && bitmap != null) {
				final ImageView imageView = imageViewReference.get();
				final PhotoViewAttacher photoViewAttacher = photoViewAttacherWeakReference
						.get();
				final ProgressBar progressBar = loadingWeakReference.get();
				if (imageView != null) {
					imageView.setImageBitmap(bitmap);
					// The bitmap is cached only when its ImageView is still alive.
					mMemoryCache.put(id, bitmap);

					// Lets the zoom attacher recompute its layout for the newly set drawable.
					if (photoViewAttacher != null)
						photoViewAttacherWeakReference.get().update();

					if (progressBar != null)
						loadingWeakReference.get().setVisibility(View.GONE);
				}
			}
		}

		public BitmapWorkerTask(String id, ImageView imageView,
				ProgressBar progressBar, PhotoViewAttacher attacher) {
			// Use a WeakReference to ensure the ImageView can be garbage
			// collected
			imageViewReference = new WeakReference<ImageView>(imageView);
			photoViewAttacherWeakReference = new WeakReference<PhotoViewAttacher>(
					attacher);
			loadingWeakReference = new WeakReference<ProgressBar>(progressBar);
			this.id = id;
		}
	}

	/**
	 * Placeholder drawable, created with no bitmap, that keeps a weak link to the task loading the
	 * real image.
	 */
	static class AsyncDrawable extends BitmapDrawable {
		private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

		public AsyncDrawable(Resources res, Bitmap bitmap,
				BitmapWorkerTask bitmapWorkerTask) {
			super(res, bitmap);
			bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(
					bitmapWorkerTask);
		}

		public BitmapWorkerTask getBitmapWorkerTask() {
			return bitmapWorkerTaskReference.get();
		}
	}

	/**
	 * Feeds the full-screen pager from the same list as the grid once setItems has been called.
	 */
	private class CommentImagePageAdapter extends PagerAdapter {
		ArrayList<GalleryImagesParser.Image> images = new ArrayList<GalleryImagesParser.Image>();

		public void setItems(ArrayList<GalleryImagesParser.Image> images) {
			this.images = images;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The page layout's root view must be a RelativeLayout for this cast to succeed.
			container.removeView((RelativeLayout) object);
		}

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			View listItemView = getActivity().getLayoutInflater().inflate(
					R.layout.comment_image_detail_item, null, false);
			GalleryImagesParser.Image image = images.get(position);
			ImageView v = (ImageView) listItemView.findViewById(R.id.image);
			TextView dateTextView = (TextView) listItemView
					.findViewById(R.id.date);
			TextView bodyTextView = (TextView) listItemView
					.findViewById(R.id.body);
			ProgressBar progressBar = (ProgressBar) listItemView
					.findViewById(R.id.loading);
			// Attaches zoom and pan to the page image; the worker calls update on it when the
			// bitmap arrives.
			PhotoViewAttacher photoViewAttacher = new PhotoViewAttacher(v);

			if (image.title == null || image.title.length() == 0)
				bodyTextView.setVisibility(View.GONE);
			bodyTextView.setText(image.title);

			// A cached bitmap is shown at once; otherwise a placeholder is set and the full image
			// is decoded in the background.
			Bitmap bitmap = mMemoryCache.get(getCacheID(image.id));
			if (bitmap != null) {
				v.setImageBitmap(bitmap);
				progressBar.setVisibility(View.GONE);
			} else {
				BitmapWorkerTask task = new BitmapWorkerTask(getCacheID(image.id),
						v, progressBar, photoViewAttacher);
				final AsyncDrawable asyncDrawable = new AsyncDrawable(
						getResources(), null, task);
				v.setImageDrawable(asyncDrawable);
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						image.photo.real);
			}

			container.addView(listItemView);
			return listItemView;
		}

		/**
		 * instantiateItem returns the page view itself as the key, so identity comparison is
		 * enough.
		 */
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

	}

	/**
	 * Grid adapter over the shared image list; imageWidth must be set before the first getView
	 * because it is unboxed there.
	 */
	private class GalleryImageAdapter extends BaseAdapter {
		Context context;
		Integer imageWidth;
		ArrayList<GalleryImagesParser.Image> images = new ArrayList<GalleryImagesParser.Image>();

		public GalleryImageAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object getItem(int arg0) {
			return images.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// The position doubles as the id, so ids are not stable across list changes.
			return arg0;
		}

		public void setItems(ArrayList<GalleryImagesParser.Image> images) {
			this.images = images;

		}

		public void setImageWidth(int imageWidth) {
			this.imageWidth = imageWidth;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh holder is made each call but is replaced by the tagged one when a row is
			// recycled.
			Holder holder = new Holder();
			if (convertView == null) {

				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.comment_image_list_item, null);
				holder.photo = (ImageView) convertView.findViewById(R.id.image);
				// The square size is applied only when a row is inflated; recycled rows keep the
				// size they were given.
				holder.photo.getLayoutParams().height = imageWidth;
				holder.photo.getLayoutParams().width = imageWidth;
				holder.loading = (ProgressBar) convertView
						.findViewById(R.id.loading);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
				// A recycled row shows its spinner again until the new thumbnail arrives.
				holder.loading.setVisibility(View.VISIBLE);
			}

			GalleryImagesParser.Image image = (GalleryImagesParser.Image) getItem(position);

			final WeakReference<ProgressBar> loadingWeakReference = new WeakReference<ProgressBar>(
					holder.loading);

			// Downloads the list-size thumbnail into the cell, then runs the callback, which hides
			// the spinner if the row view still exists.
			ImageDownloader imageDownloader = new ImageDownloader();
			imageDownloader.download(image.photo.list, holder.photo,
					valrerenContext.getCurrentAppEvent(), valrerenContext
							.getPhotoManager().getGalleryListConfig(),
					new Runnable() {

						@Override
						public void run() {

							final ProgressBar progressBar = loadingWeakReference
									.get();
							if (progressBar != null) {

								loadingWeakReference.get().setVisibility(
										View.GONE);
							}
						}
					});

			return convertView;
		}

		private class Holder {
			public ImageView photo;
			public ProgressBar loading;
		}

	}
}
