/*
 * Shows a section's gallery images as one grid per category, plus a swipeable full-size pager
 * opened by tapping a grid cell. On each resume it queues an ApiGalleryImages2Task on the shared
 * ManagerTask. onTaskFinished then stores the returned category-key-to-images map, and updateLists
 * rebuilds the category views from it. A tap records selectedPosition and calls initPager, which
 * shows the ViewPager and the share item and tracks the visible image in imageShare. Back closes
 * the pager before it leaves the activity, and share loads imageShare's full-size photo with
 * Picasso and hands the bitmap to a chooser intent.
 */
package com.valreren.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.valreren.app.PhotoViewAttacher;
import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.api.ApiGalleryImages2Task;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.backgroundtask.manager.ManagerTask;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.model.Section;
import com.valreren.app.parser.gson.GalleryImagesParser;
import com.valreren.app.parser.gson.GalleryImagesParser.Image;
import com.valreren.app.ui.widget.CustomImageView;
import com.valreren.app.ui.widget.ExpandableHeightGridView;
import com.valreren.app.utils.BitmapTools;
import com.valreren.app.utils.ImageDownloader;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.image.asynctask.BitmapCacheTask;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class GalleryActivity2 extends ValrerenDrawerActivity implements ApiTaskListener {

    ValrerenContext valrerenContext = ValrerenContext.getInstance();

    /**
     * Category key to that category's images, as delivered by the gallery task; the key "NA"
     * stands for uncategorized images (see retrieveTitle). Null until the first successful result.
     */
    private HashMap<String, ArrayList<Image>> map;

    private ViewGroup categoriesLayout;

    /**
     * Field initializers run in textual order, so valrerenContext is already assigned when this
     * reads the task manager from it.
     */
    ManagerTask managerTask = valrerenContext.getManagerTask();

    /**
     * Share menu item, assigned in onCreateOptionsMenu and shown only while the pager is open.
     */
    private MenuItem item;
    private MenuItem loadingItem;
    private ViewPager viewPager;

    /**
     * Position of the image opened in the pager, or null when none is open; onCreateOptionsMenu
     * uses it to decide whether the share item starts visible.
     */
    Integer selectedPosition = null;

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_gallery_2;
    }

    @Override
    public void onBackPressed() {
        // While the pager is visible, back only closes it and clears the selection, so a second
        // back press is needed to leave the activity.
        if (viewPager != null && viewPager.getVisibility() == View.VISIBLE) {
            viewPager.setVisibility(View.GONE);
            item.setVisible(false);
            selectedPosition = null;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        categoriesLayout = (ViewGroup) findViewById(R.id.categories);
        final Section section = getSection();

        TextView messageView = (TextView) findViewById(R.id.no_items_message);
        CustomImageView imageView = (CustomImageView) findViewById(R.id.no_items_icon);

        // The empty-state message keeps its layout text unless the section supplies a non-empty
        // label.
        String emptyLabel = section.empty_label;
        if (emptyLabel != null && emptyLabel.length() > 0)
            messageView.setText(section.empty_label);

            // Tint from the menu item color string; it is applied only in the cached-icon branch
            // below.
            int color = Color.parseColor( ColorFaker.dashBoardMenuItemColor() );

        // Built-in icon names map to drawable resources; any other icon is loaded from
        // section.iconUrl through BitmapCacheTask.
        if (Section.iconResources.containsKey(section.icon)) {
            imageView.setImageResource(Section.iconResources.get(section.icon));
            imageView.applyColor();
        }
        else{
            BitmapCacheTask mTask = new BitmapCacheTask(this, imageView, section.iconUrl,
                    valrerenContext.getCurrentAppEvent().id);
            // An uncached icon is fetched on the thread pool and gets no tint here. A cached one
            // is tinted when the section has both an icon URL and coloring, or when the
            // MENU_ICON_COLORED flag is on and the icon is not icon_type_custom.
            if (!mTask.isCached())
                mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                if (section.hasIconUrl() && section.hasColored())
                    Tools.applyColor(imageView, color);
                else{
                    if(valrerenContext.getConfigBoolean("com.valreren.app.MENU_ICON_COLORED")){
                        if(!section.icon.equals("icon_type_custom"))
                            Tools.applyColor(imageView, color);
                    }
                }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.gallery_comment, menu);

        // Refresh is always hidden on this screen; share starts visible only if an image is
        // already selected when the menu is built.
        item = menu.findItem(R.id.menu_item_share);
        loadingItem = menu.findItem(R.id.menu_item_refresh);
        loadingItem.setVisible(false);

        if(selectedPosition == null)
            item.setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Share does nothing until initPager has set imageShare, but the item is still reported as
        // handled.
        if (menuItem.getItemId() == R.id.menu_item_share) {
            if(imageShare != null)
            shareImage();

            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }


    @Override
    protected void onResume() {
        super.onResume();

        // A new task is queued on every resume, so coming back to the screen refetches the gallery
        // and rebuilds the grids through onTaskFinished.
        managerTask.addTask(new ApiGalleryImages2Task(this, valrerenContext.getCurrentAppEvent(), getSection().id, null));
        managerTask.launch();
    }


    //
    // Callback
    //
    @Override
    public void setProgress(int progress, int total) {

    }

    @Override
    public void setMessage(String message) {

    }

    @Override
    public void onTaskStarted() {

    }

    @SuppressWarnings("unchecked")
    @Override
    public void onTaskFinished(Integer taskId, Object result, ApiException e) {
        // Only an error-free result from task id 45 is used; anything else is ignored and the
        // current grids stay on screen. The result is cast unchecked to the category map.
        if (e == null && taskId.intValue() == 45) {
            map = (HashMap<String, ArrayList<Image>>) result;
            updateLists();
        }
    }

    private void updateLists() {
        // Starting from an empty container makes each new result replace the category views
        // instead of appending to them.
        categoriesLayout.removeAllViews();

        final View imagesEmptyView = findViewById(R.id.no_items_wrapper);

        // An empty map shows the no-items wrapper and builds nothing; otherwise the wrapper is
        // hidden.
        if(map.size() == 0){
            imagesEmptyView.setVisibility(View.VISIBLE);
            return;
        }else
            imagesEmptyView.setVisibility(View.GONE);

        // Cell size is display width divided by the column count, for example 1080 px over 3
        // columns gives 360 px square cells.
        final Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        final int width = point.x;

        // Categories appear in HashMap iteration order, not sorted by title or order.
        for (final String key : map.keySet()) {

            // A header is skipped only when the whole gallery is a single "NA" group; with two or
            // more groups, every group, NA included, gets a title.
            if(map.size() > 1 || !key.equals("NA")){
                TextView textView = new TextView(this);
                textView.setText(retrieveTitle(key));
                textView.setPadding(Tools.dpToPx(this, 15), Tools.dpToPx(this, 15), Tools.dpToPx(this, 0), Tools.dpToPx(this, 15));
                textView.setTextSize(17f);
                categoriesLayout.addView(textView);
            }
            ExpandableHeightGridView grid = new ExpandableHeightGridView(this);
            grid.setNumColumns(getResources().getInteger(R.integer.nb_items_gallery_2));
            grid.setExpanded(true);
            grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            grid.setHorizontalSpacing(Tools.dpToPx(this, 1));
            grid.setVerticalSpacing(Tools.dpToPx(this, 1));
            grid.setGravity(Gravity.CENTER);
            GalleryImageAdapter mAdapter = new GalleryImageAdapter(this);
            // setItems sorts this same list in place, and initPager later indexes the same list
            // from the map, so grid positions and pager pages refer to the same images.
            mAdapter.setItems(map.get(key));
            mAdapter.setImageWidth(width / getResources().getInteger(R.integer.nb_items_gallery_2));
            grid.setAdapter(mAdapter);
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
                    // The key is captured per grid, so a tap opens the pager on that category's
                    // images at the tapped index.
                    selectedPosition = position;
                    initPager(key, position);
                }
            });
            categoriesLayout.addView(grid);
        }
    }

    /**
     * Image the share action sends: the tapped image when the pager opens, then each page selected
     * by swiping.
     */
    private GalleryImagesParser.Image imageShare = null;

    private void initPager(final String key, int position) {
        viewPager = (ViewPager) findViewById(R.id.imagesPager);
        // Earlier listeners are removed before the new adapter and page reach them; a fresh one is
        // added on every open and resets imageShare for its own key.
        viewPager.clearOnPageChangeListeners();
        viewPager.setVisibility(View.VISIBLE);
        item.setVisible(true);
        CommentImagePageAdapter adapter = new CommentImagePageAdapter();
        adapter.setItems(map.get(key));
        // Set directly because the page-change listener below is attached after setCurrentItem and
        // never hears about the initial page.
        imageShare = map.get(key).get(position);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                imageShare = map.get(key).get(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) { }

            @Override
            public void onPageScrollStateChanged(int arg0) {}
        });
    }

    /**
     * Grid adapter over one category's images; each cell is a square imageWidth pixels wide with a
     * spinner that hides when its thumbnail download reports completion.
     */
    private class GalleryImageAdapter extends BaseAdapter {

        Context context;
        ArrayList<Image> images = new ArrayList<Image>();
        /**
         * Must be set through setImageWidth before the grid draws, since getView unboxes it.
         */
        Integer imageWidth;

        public GalleryImageAdapter(Context context) {
            this.context = context;
        }

        private void sort() {
            Collections.sort(images, new Comparator<Image>() {
                @Override
                public int compare(Image imageA, Image imageB) {
                    // Ascending by order; ties return 0, and Collections.sort is stable, so tied
                    // images keep their incoming order.
                    return imageA.order < imageB.order ? -1 : imageA.order > imageB.order ? 1 : 0;
                }
            });
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View row, ViewGroup parent) {
            Holder holder = new Holder();
            int width = imageWidth;
            // Size is set only when a row is inflated; a recycled row keeps its size and just has
            // its spinner shown again for the new image.
            if (row == null) {
                row = getLayoutInflater().inflate(R.layout.comment_image_list_item, null);
                holder.photo = (ImageView) row.findViewById(R.id.image);
                holder.photo.getLayoutParams().height = width;
                holder.photo.getLayoutParams().width = width;
                holder.loading = (ProgressBar) row.findViewById(R.id.loading);
                row.setTag(holder);
            } else {
                holder = (Holder) row.getTag();
                holder.loading.setVisibility(View.VISIBLE);
            }

            final Image image = (Image) getItem(position);
            // The completion callback holds the spinner weakly, so a pending download does not
            // keep the row's view reachable.
            final WeakReference<ProgressBar> loadingRef = new WeakReference<ProgressBar>(holder.loading);

            // Thumbnail comes from image.photo.list with the gallery list config; the runnable
            // hides the spinner when the downloader runs it.
            new ImageDownloader().download(image.photo.list, holder.photo, valrerenContext.getCurrentAppEvent(),
                    valrerenContext.getPhotoManager().getGalleryListConfig(), new Runnable() {
                        @Override
                        public void run() {
                            ProgressBar loading = loadingRef.get();
                            if (loading != null)
                                loading.setVisibility(View.GONE);
                        }
                    });


            return row;
        }

        private class Holder {

            public ProgressBar loading;
            public ImageView photo;

        }

        public void setImageWidth(int imageWidth) {
            this.imageWidth = imageWidth;
        }

        public void setItems(ArrayList<GalleryImagesParser.Image> arrayList) {
            // Keeps the caller's list itself, not a copy, and sorts it in place.
            images = arrayList;
            sort();
        }

    }

    /**
     * "NA" maps to the localized uncategorized label; any other key takes its first image's
     * category title, so that key's list must be non-empty.
     */
    private String retrieveTitle(String key) {
        if(key.equals("NA"))
            return getString(R.string.uncategorized);
        return map.get(key).get(0).category.title;
    }

    /**
     * Pager adapter that inflates one full-size page per image, with zoom, the image title as
     * caption and a spinner until Picasso finishes.
     */
    private class CommentImagePageAdapter extends PagerAdapter {

        ArrayList<GalleryImagesParser.Image> images = new ArrayList<GalleryImagesParser.Image>();

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page view itself is the key object returned by instantiateItem; the cast relies
            // on the detail layout's root being a RelativeLayout.
            container.removeView((RelativeLayout) object);
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, int position) {
            final View view = getLayoutInflater().inflate(R.layout.comment_image_detail_item, null, false);
            final Image image = images.get(position);
            final ImageView photo = (ImageView) view.findViewById(R.id.image);
            TextView date = (TextView) view.findViewById(R.id.date);
            final TextView body = (TextView) view.findViewById(R.id.body);
            final ProgressBar loading = (ProgressBar) view.findViewById(R.id.loading);

            // The attacher is created before the image arrives and updated in onSuccess, so it
            // works with the loaded drawable.
            final PhotoViewAttacher mAttacher = new PhotoViewAttacher(photo);

            // A missing or empty title hides the caption.
            if (image.title == null || image.title.length() == 0)
                body.setVisibility(View.GONE);

            body.setText(image.title);

            // Loads the full-size photo.real URL; the spinner is hidden whether the load succeeds
            // or fails.
            Picasso.get()
                    .load(image.photo.real)
                    .into(photo, new Callback() {
                        @Override
                        public void onSuccess() {
                            mAttacher.update();
                            loading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Exception e) {
                            loading.setVisibility(View.GONE);
                        }
                    });

            container.addView(view);

            return view;
        }

        public void setItems(ArrayList<GalleryImagesParser.Image> arrayList) {
            images = arrayList;
        }

    }

    /**
     * Downloads the current image at full size. Once the bitmap arrives, it opens a chooser with a
     * share intent built from the bitmap, the image id and the event hashtag; a failed load does
     * nothing.
     */
    private void shareImage() {
        if (imageShare == null)
            return;


        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                Intent intent = BitmapTools.generateShareIntent(GalleryActivity2.this, bitmap,
                        imageShare.id, valrerenContext.getCurrentAppEvent().getHashTagFormatted());
                startActivity(Intent.createChooser(intent, "Share Image"));
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {}

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {}
        };
        Picasso.get().load(imageShare.photo.real).into(target);
    }

}
