/*
 * Shows comment images for an agenda item as a grid that loads page by page, and opens a
 * full-screen ViewPager with a share action when a cell is tapped. launchTask queues an
 * ApiCommentsImageTask on the shared ManagerTask. CommentsImageListener appends each result page
 * to the images list, which both adapters hold by reference, and updates nextUrl and finish. Grid
 * scrolling and pager page changes request further pages. Pager bitmaps are kept in an LruCache
 * under getCacheID keys, and sharing reads from that cache. launchTask and initPager use
 * progressHelper and the share item, which only onCreateOptionsMenu creates, so the menu must
 * exist before either runs.
 */
package com.valreren.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import com.valreren.app.api.ApiCommentsImageTask;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.exception.ApiGardenWalletException;
import com.valreren.app.api.exception.FailConnectException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.backgroundtask.manager.ManagerTask;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.helper.DateHelper;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Section;
import com.valreren.app.parser.gson.CommentsImageParser;
import com.valreren.app.ui.widget.CustomImageView;
import com.valreren.app.utils.BitmapTools;
import com.valreren.app.utils.ImageDownloader;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.UITools;
import com.valreren.app.utils.image.asynctask.BitmapCacheTask;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;

import progress.menu.item.ProgressMenuItemHelper;

public class GalleryCommentsFragment extends Fragment {

	/**
	 * Argument keys that onCreateView reads into agendaId and threadId, and that
	 * onCreateOptionsMenu reads for the first request.
	 */
	public static final String AGENDA_ID = "com.valreren.app.fragment.AGENDA_ID";
	public static final String THREAD_ID = "com.valreren.app.fragment.THREAD_ID";
    GridView gridView;
    Section section;
	ValrerenContext valrerenContext = ValrerenContext.getInstance();
	ManagerTask managerTask = ValrerenContext.getInstance().getManagerTask();
    CommentsImageListener commentsImageListener = new CommentsImageListener();
    CommentImageAdapter listAdapter = new CommentImageAdapter(getActivity());
    CommentImagePageAdapter pagerAdapter = new CommentImagePageAdapter();
    /**
     * Non-null only while the pager is open, holding the tapped grid position; onResume reopens
     * the pager at it.
     */
    Integer selectedPosition = null;
    /**
     * Heap limit converted to kilobytes; the cache gets an eighth of it, e.g. a 256 MB heap gives
     * 262144 KB and a 32768 KB cache.
     */
    final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
    final int cacheSize = maxMemory / 8;
    /**
     * Capacity is in kilobytes, so sizeOf must report each bitmap's weight in the same unit for
     * eviction to respect cacheSize.
     */
    private LruCache<String, Bitmap> mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
			// The cache size will be measured in kilobytes rather than number of items.
			return bitmap.getByteCount() / 1024;
		}
	};
    /**
     * Accumulates every loaded page in order; the same instance is handed to both adapters through
     * setItems, so appending here updates what they show.
     */
    ArrayList<CommentsImageParser.Image> images =
            new ArrayList<CommentsImageParser.Image>();
    /**
     * Link to the next page from the last response; null before the first response, which also
     * makes the first request fetch the first page.
     */
    String nextUrl = null;
    /**
     * Set once the loaded count reaches the server's total_count; both paging triggers stop
     * launching requests after that.
     */
    Boolean finish = false;
    /**
     * Set by a failed request so the grid scroll listener can leave its loading state and retry.
     */
    boolean loadFailed = false;
    private DataSetObserver listObserver;
    String agendaId;
    String threadId;
	private Bitmap defaultBitmap;

    TextView noImagesInfo;

	/**
	 * Key format shared by the put in BitmapWorkerTask and the gets in instantiateItem and
	 * shareImage, so all three must build it the same way from the image id.
	 */
	private String getCacheID(String string){
		return "GalleryCommentImageCache_" + string;
	}
	
	private ShareActionProvider mShareActionProvider;
		
	ViewPager viewPager;
	private ProgressMenuItemHelper progressHelper;
	private MenuItem item;
	private MenuItem loadingItem;
	private CommentsImageParser.Image imageShare = null;

    /**
     * Binds the pager, shows it at position and makes the share item visible; item must already be
     * set by onCreateOptionsMenu.
     */
    private void initPager(int position){
    	viewPager = ((ViewPager)getView().findViewById(R.id.imagesPager));
    	viewPager.setAdapter(pagerAdapter);
    	viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				// Prefetches once the user is within the last ten loaded pages, e.g. with 30
				// images, selecting page 20 or later launches the next-page request.
				if (images.size() > 2 && !finish && arg0 >= images.size()-10){
					launchTask(commentsImageListener, valrerenContext.getCurrentAppEvent(), agendaId, nextUrl);
				}
				// Tracks the visible image so the share menu acts on it.
				imageShare = images.get(arg0);				
			}
			
			
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
    	viewPager.setVisibility(View.VISIBLE);    	
    	item.setVisible(true);
    	viewPager.setCurrentItem(position);
    	imageShare = images.get(position);
    }
    

    /**
     * Decodes one full-size comment image off the main thread, sampled for a 200 dp square, and on
     * success shows it, caches it under id and refreshes the zoom attacher.
     */
    class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * Views are held weakly so a pager page that was destroyed before the download finished is
         * not kept alive.
         */
        private final WeakReference<ImageView> imageViewReference;
		private final WeakReference<PhotoViewAttacher> photoViewAttacherWeakReference;
		private final WeakReference<ProgressBar> loadingWeakReference;
		private String data;
		private String id;

        public BitmapWorkerTask(String imageId, ImageView imageView, ProgressBar loadingImage, PhotoViewAttacher photoViewAttacher) {
            // Use a WeakReference to ensure the ImageView can be garbage collected
            imageViewReference = new WeakReference<ImageView>(imageView);
			photoViewAttacherWeakReference = new WeakReference<PhotoViewAttacher>(photoViewAttacher);
			loadingWeakReference = new WeakReference<ProgressBar>(loadingImage);
			this.id = imageId;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // params[0] is the image URL passed to executeOnExecutor.
            this.data = params[0];
			try {
				return BitmapTools.decodeSampledBitmapFromUrl(data,
						Tools.dpToPx(getActivity(), 200),
						Tools.dpToPx(getActivity(), 200));
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}

        // Once complete, see if ImageView is still around and set bitmap.
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A failed decode only hides the spinner; nothing is cached, so the next time that
            // page is instantiated the download runs again.
            if (bitmap == null) {
                final ProgressBar loading = loadingWeakReference.get();
                if (loading != null)
                    loading.setVisibility(View.GONE);
                return;
            }
            if (imageViewReference != null && bitmap != null) {
                final ImageView imageView = imageViewReference.get();
				final PhotoViewAttacher attacher = photoViewAttacherWeakReference.get();
				final ProgressBar loading  = loadingWeakReference.get();
				if (imageView != null) {
					imageView.setImageBitmap(bitmap);
                    // The bitmap is cached only if its ImageView still exists.
                    mMemoryCache.put(id, bitmap);
					if (attacher!=null)
						photoViewAttacherWeakReference.get().update();
					if (loading!=null)
						loadingWeakReference.get().setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Placeholder drawable without a bitmap that keeps a weak link back to the task loading the
     * real image.
     */
    static class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask bitmapWorkerTask) {
            super(res, bitmap);
            bitmapWorkerTaskReference =
                    new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
        }

        public BitmapWorkerTask getBitmapWorkerTask() {
            return bitmapWorkerTaskReference.get();
        }
    }

    /**
     * Builds full-screen pages, each with the image, its date and its body text.
     */
    private class CommentImagePageAdapter extends PagerAdapter {

        ArrayList<CommentsImageParser.Image> images = new ArrayList<CommentsImageParser.Image>();

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as its key object, so identity
            // comparison is enough.
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
			LayoutInflater inflater = getActivity().getLayoutInflater();
			View itemView =  inflater.inflate(R.layout.comment_image_detail_item, null, false);
			CommentsImageParser.Image image = images.get(position);
			ImageView imageView = (ImageView) itemView.findViewById(R.id.image);
			TextView dateTextView = (TextView) itemView.findViewById(R.id.date);
			TextView bodyTextView = (TextView) itemView.findViewById(R.id.body);
			ProgressBar loading = (ProgressBar) itemView.findViewById(R.id.loading);
			PhotoViewAttacher attacher = new PhotoViewAttacher(imageView);
			// created_at is in seconds; the long literal makes the multiplication happen in long
			// arithmetic, e.g. 1700000000 becomes 1700000000000 ms.
			Date sendDate = new Date(image.created_at * 1000l);


			dateTextView.setText(DateHelper.dateStringForShowImages(getActivity(), sendDate));
			// An empty or null body hides the text view, though the text is still assigned.
			if (image.body==null||image.body.length()==0){
				bodyTextView.setVisibility(View.GONE);
			}
			bodyTextView.setText(image.body);

			// A cached bitmap is shown at once; otherwise a BitmapWorkerTask loads
			// image.image.real on the thread pool so several pages can load in parallel.
			Bitmap bitmap = mMemoryCache.get(getCacheID(image.id));
			if (bitmap!=null){
				imageView.setImageBitmap(bitmap);
				loading.setVisibility(View.GONE);
			} else {
				BitmapWorkerTask task = new BitmapWorkerTask(getCacheID(image.id), imageView, loading,attacher);
				BitmapDrawable loadingDrawable =
						new AsyncDrawable(getResources(),
								null, task);
				imageView.setImageDrawable(loadingDrawable);
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, image.image.real);

			}
			container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast requires the root of comment_image_detail_item to be a RelativeLayout.
            container.removeView((RelativeLayout) object);
        }

        /**
         * Stores the caller's list by reference, not a copy.
         */
        public void setItems(ArrayList<CommentsImageParser.Image> images) {
            this.images = images;
        }
    }

	/**
	 * Grid adapter for thumbnails; each cell loads image.image.list through ImageDownloader
	 * instead of the pager's bitmap cache.
	 */
	private class CommentImageAdapter extends BaseAdapter {

        ArrayList<CommentsImageParser.Image> images = new ArrayList<CommentsImageParser.Image>();
        Context context;

        public CommentImageAdapter(Context context) {
            this.context = context;
        }


        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int i) {
            return images.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the row id, since the list only ever grows by appending.
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
			// A fresh Holder is replaced by the tagged one when a view is recycled.
			Holder holder = new Holder();
			if (view==null){
				LayoutInflater inflater = getActivity().getLayoutInflater();
				view = inflater.inflate(R.layout.comment_image_list_item, null);
				holder.photo = (ImageView) view.findViewById(R.id.image);
				holder.loading = (ProgressBar) view.findViewById(R.id.loading);
				view.setTag(holder);
			} else {
				holder = (Holder) view.getTag();
				// A recycled cell shows its spinner again until the new download's callback hides
				// it.
				holder.loading.setVisibility(View.VISIBLE);
			}

			CommentsImageParser.Image image = (CommentsImageParser.Image) getItem(i);
			// The callback only gets a weak reference, so a cell that has gone does not keep the
			// spinner alive.
			final WeakReference<ProgressBar> loadingRef = new WeakReference<ProgressBar>(holder.loading);
			new ImageDownloader().download(image.image.list, holder.photo, valrerenContext.getCurrentAppEvent(), valrerenContext.getPhotoManager().getGalleryListConfig(), new Runnable() {
				@Override
				public void run() {
					ProgressBar loading = loadingRef.get();
					if (loading!=null) loading.setVisibility(View.GONE);
				}
			});

            return view;
        }

        public void setItems(ArrayList<CommentsImageParser.Image> images) {
            this.images = images;
        }

		private class Holder {
			public ImageView photo;
			public ProgressBar loading;
		}
    }

	
	/**
	 * Requires the host activity to be a ValrerenActionBarActivity; if it reports no connection,
	 * the spinner is stopped and no task is queued. Otherwise loadFailed is reset before the
	 * request, so only this request's outcome decides it.
	 */
	private void launchTask(CommentsImageListener commentsImageListener, AppEvent currentAppEvent, String agendaId, String nextUrl) {
		if (((ValrerenActionBarActivity)getActivity()).existsConnectionOrAlertUser()){
			progressHelper.startProgress();
			loadFailed = false;
			managerTask.addTask(new ApiCommentsImageTask(
					commentsImageListener,
					currentAppEvent,
					agendaId,
					nextUrl,
                    threadId));
			managerTask.launch();
		}
		else
			progressHelper.stopProgress();

	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// The retained instance keeps images, the cache, nextUrl and selectedPosition across
		// configuration changes, so onCreateOptionsMenu can rebind instead of refetching.
		setRetainInstance(true);
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onDestroyView() {
        // The observer captures views of the layout being destroyed; onCreateView registers a new
        // one for the next layout.
        if (listObserver != null) {
            listAdapter.unregisterDataSetObserver(listObserver);
            listObserver = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
		super.onResume();
		if (selectedPosition != null){
			initPager(selectedPosition);
		}
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	agendaId = getArguments().getString(AGENDA_ID);
		threadId = getArguments().getString(THREAD_ID);
		imageShare = null;
        View view = View.inflate(getActivity(), R.layout.fragment_gallery_comments, null);

        noImagesInfo = (TextView) view.findViewById(R.id.no_images_info);
        final CustomImageView noitemImage = (CustomImageView) view.findViewById(R.id.no_items_icon);

        gridView = (GridView) view.findViewById(R.id.imagesGrid);
        
     
        gridView.setAdapter(listAdapter);
        // Switches between the grid and the empty-state text and icon whenever the adapter's data
        // changes.
        listObserver = new DataSetObserver() {

            @Override
            public void onChanged() {
                super.onChanged();
                if (GalleryCommentsFragment.this.listAdapter.getCount() > 0) {
                    noImagesInfo.setVisibility(View.GONE);
                    noitemImage.setVisibility(View.GONE);

                } else {
                    noImagesInfo.setVisibility(View.VISIBLE);
                    noitemImage.setVisibility(View.VISIBLE);
                    getSection();
					if (section != null) {
						// Sections with a built-in icon use the bundled resource; others load
						// section.iconUrl through BitmapCacheTask.
						if (Section.iconResources.containsKey(section.icon)) {
							noitemImage.setImageResource(Section.iconResources.get(section.icon));
							noitemImage.applyColor();
						} else {
							BitmapCacheTask bitmapCacheTask = new BitmapCacheTask(getActivity(),
									noitemImage, section.iconUrl, valrerenContext.getCurrentAppEvent().id);

							// An uncached icon is fetched in the background; when it is already
							// cached, this branch only tints it, using the info text color for
							// colored URL icons or the dashboard color when the colored-menu
							// setting is on and the icon is not custom.
							if (!bitmapCacheTask.isCached()) {
								bitmapCacheTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							} else {
								if (section.hasIconUrl()) {
									if (section.hasColored()) {
										Tools.applyColor(noitemImage,
												getResources().getColor(R.color.info_text_color));
									}
								} else {
									if (valrerenContext.getConfigBoolean("com.valreren.app.MENU_ICON_COLORED")
											&& !section.icon.equals("icon_type_custom")) {
										Tools.applyColor(noitemImage,
												Color.parseColor(ColorFaker.dashBoardMenuItemColor()));
									}
								}
							}
						}
					}
                }
            }
        };
        listAdapter.registerDataSetObserver(listObserver);
        
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                    long l) {
            	selectedPosition = position;
            	initPager(position);
            }
        });

        // Endless scroll: a load starts when the unseen rows drop to visibleThreshold, e.g. 40
        // items, 12 visible and first visible 24 gives 28 <= 29, so the next page is requested.
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			private int visibleThreshold = 5;
			private int currentPage = 0;
			private int previousTotal = 0;
			// Starts true so no request is made until the first page arrives and raises
			// totalItemCount above previousTotal.
			private boolean loading = true;
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (loading) {
			         if (totalItemCount > previousTotal) {
			             loading = false;
			             previousTotal = totalItemCount;
			             currentPage++;
			         } else if (loadFailed) {
			             loading = false;
			             loadFailed = false;
			         }
			     }
		        if (!finish && !loading && totalItemCount - visibleItemCount<= (firstVisibleItem + visibleThreshold)) {
		        	loading = true;
		        	launchTask(commentsImageListener, valrerenContext.getCurrentAppEvent(), agendaId, nextUrl);
		        }				
			}
		});

        return view;
    }
    
    @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	inflater.inflate(R.menu.gallery_comment, menu);
    	item = menu.findItem(R.id.menu_item_share);
		loadingItem = menu.findItem(R.id.menu_item_refresh);

		// Stopping or starting progress also hides or shows the refresh item.
		progressHelper = new ProgressMenuItemHelper(menu, R.id.menu_item_refresh){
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

		// The share item stays visible only while the pager is open.
		if (selectedPosition == null){
			item.setVisible(false);
		}
    	loadingItem.setVisible(false);
    	
		super.onCreateOptionsMenu(menu, inflater);
		if (images.size() == 0) {
			// A null next URL requests the first page.
			launchTask(commentsImageListener, valrerenContext.getCurrentAppEvent(), getArguments().getString(AGENDA_ID), null);
		} else {
			listAdapter.setItems(images);
			progressHelper.stopProgress();
			listAdapter.notifyDataSetChanged();
		}
	}
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	// The share selection is consumed even when no image is selected.
    	if (item.getItemId() == R.id.menu_item_share){
    		if (imageShare!=null)
    			shareImage();
    		return true;
        }

		return super.onOptionsItemSelected(item);
	}
    
    private void shareImage(){
    	if (imageShare==null) return;
    	
    	// The bitmap comes only from the memory cache, so it is whatever the pager loaded for that
    	// id, or null if it is not cached.
    	Bitmap image = mMemoryCache.get(getCacheID(imageShare.id));
        // Create the share Intent
        Intent shareIntent = BitmapTools.generateShareIntent(
                getContext(),image,imageShare.id,valrerenContext.getCurrentAppEvent().getHashTagFormatted());
        
        // Launch sharing dialog for image
        startActivity(Intent.createChooser(shareIntent, "Share Image"));
    }
    
    /**
     * Receives results of ApiCommentsImageTask and feeds them into the shared list and both
     * adapters.
     */
    public class CommentsImageListener implements ApiTaskListener{
		
		@Override
		public void onTaskStarted() {}

		
		@Override
		public void setProgress(int arg0, int arg1) {
		}

		@Override
		public void setMessage(String message) {
		}


		@Override
		public void onTaskFinished(Integer code, Object result, ApiException exception) {
			if(exception==null)
			{
				switch (code) {
					// Only result code 26 is handled; any other success code is ignored without
					// stopping progress.
					case 26:
					{
						CommentsImageParser response = (CommentsImageParser) result;
						// Appending to the shared list updates both adapters' data, since each
						// holds this same instance.
						images.addAll(response.content);
						listAdapter.setItems(images);
						pagerAdapter.setItems(images);
						pagerAdapter.notifyDataSetChanged();
						// For example, with total_count 45 and pages of 20, 20 and 5, finish
						// becomes true after the third page.
						if (images.size()>=response.metadata.total_count)
							finish=true;
						nextUrl=response.metadata.links.next;
						((CommentImageAdapter)gridView.getAdapter()).notifyDataSetChanged();

						progressHelper.stopProgress();
						break;
					}
				}
			}
			else
			{
				
				String messageError = null;
				progressHelper.stopProgress();
				// Lets the grid scroll listener clear its loading state and retry on the next
				// scroll.
				loadFailed = true;
				Tools.logErrorMessage(exception.getClass().toString() + " - " + exception.getMessage());
				// Connection failures always alert; with a connection, only
				// ApiGardenWalletException shows a message and other errors are just logged; with
				// no connection, the no-connection message is shown.
				if (exception instanceof FailConnectException){
					messageError = getString(R.string.error_connecting);
					UITools.alertUser(getActivity(), messageError,true, null, null);
				}
				else{
					if (Tools.existConnection(getActivity())){
						//The connection exists but we need to show a specific message
						//For example in special cases of captive wifi
						if (exception instanceof ApiGardenWalletException)
							messageError = getString(R.string.captive_wifi_error);
						if (messageError!=null)
			    			UITools.alertUser(getActivity(), messageError,true, null, null);
					}
					else{
						messageError = getString(R.string.error_no_connection);
						UITools.alertUser(getActivity(), messageError, true, null, null);
						}
				}
			}
		}

	}
    
    /**
     * Closes an open pager and returns false; returns true when no pager was visible, leaving the
     * back press to the caller.
     */
    public boolean backPressed() {
    	if (viewPager != null && viewPager.getVisibility()==View.VISIBLE){
    		viewPager.setVisibility(View.GONE);
    		item.setVisible(false);
    		selectedPosition = null;
    		return false;
    	}
		return true;
		
    }
    
    /**
     * Looks up the section by the "section_id" argument on first use; if several match, the last
     * wins, and if none match the field stays null and the search repeats on the next call.
     */
    protected Section getSection() {
		if (section == null){
			for (Section sectionIt : valrerenContext.getSectionManager().getAllSections()){
				if (sectionIt.id.equals(getArguments().getString("section_id"))){
					section = sectionIt;
				}
			}
		}
		return section;
	}
}
