/*
 * Shows and hides an indeterminate progress action view on a menu item. The item is held weakly.
 * startProgress() sets the chosen layout as the item's action view, and stopProgress() clears it.
 */
package progress.menu.item;

import android.view.Menu;
import android.view.MenuItem;

import androidx.core.view.MenuItemCompat;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public class ProgressMenuItemHelper {

	/**
	 * The weak reference lets the helper outlive the menu without keeping the item alive. Start
	 * and stop act only when ReferenceHelper.isNotNull accepts it.
	 */
	private Reference<MenuItem> menuItemReference;
	private int resourceId = R.layout.menu_item_progress;

	/**
	 * Leaves the reference null, so start and stop do nothing unless a subclass assigns it.
	 */
	protected ProgressMenuItemHelper() {
	}

	public ProgressMenuItemHelper(Menu menu, int menuId) {
		this(menu.findItem(menuId));
	}

	public ProgressMenuItemHelper(Menu menu, int menuId, int menuItemViewType) {
		this(menu.findItem(menuId), menuItemViewType);
	}

	public ProgressMenuItemHelper(MenuItem menuItem) {
		this.menuItemReference = new WeakReference<>(menuItem);
	}

	public ProgressMenuItemHelper(MenuItem menuItem, int menuItemViewType) {
		this(menuItem);

		// view type 1 selects the large progress view
		if (menuItemViewType == 1) {
			this.resourceId = R.layout.menu_item_progress_large;
		}
	}

	/**
	 * Overrides the layout chosen by the constructor. It takes effect on the next startProgress.
	 */
	public void setResourceId(int resourceId) {
		this.resourceId = resourceId;
	}

	public void startProgress() {
		if (ReferenceHelper.isNotNull(menuItemReference)) {
			MenuItemCompat.setActionView(menuItemReference.get(), resourceId);
		}
	}

	public void stopProgress() {
		if (ReferenceHelper.isNotNull(menuItemReference)) {
			// A null action view brings back the item's normal icon or title.
			MenuItemCompat.setActionView(menuItemReference.get(), null);
		}
	}
}
