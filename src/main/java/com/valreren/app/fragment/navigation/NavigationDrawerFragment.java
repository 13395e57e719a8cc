/*
 * Builds the side navigation drawer. It lists the current event's sections, sorted and grouped,
 * adds a user block with login or profile details, and ties the drawer to the action bar toggle.
 * The host activity must call setUp after the view exists, because the DrawerLayout and toggle
 * come from there. renderMenuList runs on every onResume, and again when the bus listener
 * (registered only between onStart and onStop) gets a refresh, unread-message or notification
 * event. The highlighted row gets a fixed view id, which a one-shot layout listener uses to scroll
 * that row into view.
 */
package com.valreren.app.fragment.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.legacy.app.ActionBarDrawerToggle;

import com.valreren.app.CloseAppTask;
import com.valreren.app.R;
import com.valreren.app.activity.AllEventsActivity;
import com.valreren.app.activity.HomeActivity;
import com.valreren.app.activity.LoginActivity;
import com.valreren.app.activity.MyAccountActivity;
import com.valreren.app.activity.MyEventsActivity;
import com.valreren.app.activity.RegisterActivity;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.event.LoadMessagesThreadEvent;
import com.valreren.app.event.RenderMenuListEvent;
import com.valreren.app.event.ShowHelpEvent;
import com.valreren.app.event.SynCheckNotificationEvent;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.manager.SectionManager;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Section;
import com.valreren.app.model.User;
import com.valreren.app.utils.ImageDownloader;
import com.valreren.app.utils.Tools;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Fragment used for managing interactions for and presentation of a navigation
 * drawer.
 */
public class NavigationDrawerFragment extends Fragment {
	/**
	 * Key in the default SharedPreferences, set to true the first time the drawer is opened.
	 */
	private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";
	/**
	 * Bundle key under which mCurrentSelectedPosition is saved in onSaveInstanceState and read
	 * back in onCreate.
	 */
	private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
	/**
	 * View id for the highlighted menu row. renderMenuList sets the literal 100000 and
	 * layoutListener looks the row up by this constant, so the two values must stay equal.
	 */
	private static final int ID = 100000;
	ValrerenContext valrerenContext = ValrerenContext.getInstance();
	/**
	 * Bus subscriber that re-renders the menu. It is registered in onStart and unregistered in
	 * onStop, so events only reach it while the fragment is started.
	 */
	NavigationDrawerListener navigationDrawerListener = new NavigationDrawerListener();
	private NavigationDrawerCallbacks mCallbacks;
	private ActionBarDrawerToggle mDrawerToggle;
	private DrawerLayout mDrawerLayout;
	private LinearLayout mDrawerListView;
	private View mFragmentContainerView;
	/**
	 * Position handed to selectItem and the host callback. It is restored from saved state and is
	 * separate from which section row is highlighted.
	 */
	private int mCurrentSelectedPosition = 0;
	/**
	 * True when onCreate received saved state; setUp uses it to avoid auto-opening the drawer
	 * after recreation.
	 */
	private boolean mFromSavedInstanceState;
	/**
	 * onCreate sets this to true unconditionally, so the auto-open branch in setUp is skipped.
	 */
	private boolean mUserLearnedDrawer;
	/**
	 * Root view from onCreateView; onActivityCreated resizes its width to 75% of the screen.
	 */
	View layout;
	/**
	 * Scrollable container of the menu rows; layoutListener scrolls it so the highlighted row
	 * shows.
	 */
	View layoutScrollable;
	/**
	 * Rebuilt by groupSections on every render. It maps each section group name to its sections,
	 * keeping their sorted order.
	 */
	HashMap<String, ArrayList<Section>> sectionsGroup;
	/**
	 * Title written into the eventTitle view at the end of renderMenuList. It always takes the
	 * "default" group's header; it takes the "global" group's header only when no event is
	 * current.
	 */
	private String eventTitle;
	/**
	 * Set when the home section is highlighted because the activity has no current section. Once
	 * true, layoutListener scrolls to the top instead of to the row.
	 */
	boolean isInHome = false;
    List<Section> sectionList = new ArrayList<>();
    /**
     * Inflater kept from onCreateView. Rows and the user block are inflated with it, so
     * renderMenuList needs onCreateView to have run.
     */
    private LayoutInflater inflater;
    /**
     * One-shot flag. onResume sets it false and the first global layout pass afterwards sets it
     * true, so the scroll adjustment runs once per resume.
     */
    private boolean isMoveScroll = false;
	public NavigationDrawerFragment() {
	}

	/**
	 * Assumes the host is an AppCompatActivity; any other host throws ClassCastException.
	 */
	private ActionBar getActionBar() {
		return ((AppCompatActivity) getActivity()).getSupportActionBar();
	}

	/**
	 * Buckets the already sorted sectionList by group, keeping order inside each bucket. For
	 * example, [A(default), B(global), C(default)] becomes default:[A, C] and global:[B].
	 */
	private void groupSections() {
		sectionsGroup = new HashMap<>();
		for (Section section : sectionList) {
			String group = section.getSectionGroup();
			if (!sectionsGroup.containsKey(group)) {
				sectionsGroup.put(group, new ArrayList<Section>());
			}
			ArrayList<Section> sections = sectionsGroup.get(group);
			sections.add(section);
			sectionsGroup.put(group, sections);
		}
	}

	/**
	 * Rebuilds the whole drawer from scratch: sections, group header, user block and title. It
	 * needs getView() and inflater, so it is only valid once the view is created.
	 */
	private void renderMenuList() {
		// Clears the rows of the previous render so repeated calls do not stack duplicates.
		mDrawerListView.removeAllViews();
		sectionList = new ArrayList<>();
		boolean isInFullView = getActivity() instanceof HomeActivity ||
				getActivity() instanceof MyEventsActivity ||
				getActivity() instanceof AllEventsActivity;

		AppEvent currentAppEvent = valrerenContext.getCurrentAppEvent();

		SectionManager sectionManager = valrerenContext.getSectionManager();

		// With no current event and no multi-event mode the list stays empty, and only the user
		// block and title are rendered.
		if (currentAppEvent != null) {
			sectionList.addAll(valrerenContext.getDatabaseManager().getSectionRepository().getAll(currentAppEvent.id));
		}
		if (valrerenContext.isMultiEvent()) {
			sectionList.addAll(sectionManager.getMultieventFakeSections());
		}

		// When the LOAD_APP_NAME config value is empty, the back row is shown and a tap on it runs
		// CloseAppTask.
		if (valrerenContext.getConfigString("com.valreren.app.LOAD_APP_NAME").equals("")) {
			View backEventstore = getView().findViewById(R.id.back_eventstore);
			backEventstore.setVisibility(View.VISIBLE);
			backEventstore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new CloseAppTask(getContext(), valrerenContext).execute();
				}
			});
			ImageView backButtonImage = (ImageView) getView().findViewById(R.id.backButtonImage);
			if (backButtonImage != null) {
				Tools.applyColor(backButtonImage, Color.parseColor(valrerenContext.getAppButtonColor()));
			}
		}

		// Null means the activity has no specific section; the "home" type section is then
		// highlighted instead. The cast requires a ValrerenActionBarActivity host.
		Section currentSection = ((ValrerenActionBarActivity) getActivity()).getSection();

		// Ascending by position. Collections.sort is stable, so sections with equal positions keep
		// insertion order, with event sections ahead of multi-event sections.
		Collections.sort(sectionList, new Comparator<Section>() {
			@Override
			public int compare(Section lhs, Section rhs) {
				if (lhs.position < rhs.position) {
					return -1;
				} else if (lhs.position > rhs.position) {
					return 1;
				} else {
					return 0;
				}
			}

		});
		groupSections();
		// Only these two groups are rendered, "default" first. Sections in any other group never
		// appear.
		String[] keysOrder = new String[] {"default", "global" };
		for (String keyOrder : keysOrder) {
			if (!sectionsGroup.containsKey(keyOrder)) {
				continue;
			}
			// For "global", an event present adds a header row above its sections; with no event,
			// the header text becomes the title instead.
			if (!keyOrder.equals("default")) {
				if (valrerenContext.getCurrentAppEvent() != null) {
					TextView dividerText = new TextView(getActivity(), null, R.attr.navigationDrawerItemHeader);
					dividerText.setText(sectionManager.getSectionHeaderTitle(keyOrder));
					mDrawerListView.addView(dividerText);
				} else {
					this.eventTitle = sectionManager.getSectionHeaderTitle(keyOrder);
				}
			} else {
				this.eventTitle = sectionManager.getSectionHeaderTitle(keyOrder);
			}

			for (final Section section : sectionsGroup.get(keyOrder)) {
				// Sections with no mapped activity are hidden, except in debug mode.
				if (valrerenContext.isDebugMode() ||
						section.getActivityByType() != null) {

					boolean isSelected = false;
					// A section is selected when its id equals the current section's id. With no
					// current section, the one of type "home" is selected. Example: current id 5
					// selects the row whose id is 5; a null current section selects the home row
					// and sets isInHome.
					if (currentSection == null || !section.id.equals(currentSection.id)) {
                        isSelected = currentSection == null && section.type.equals("home");
                        if (isSelected) {
                            isInHome = true;
                        }
                    } else {
						isSelected = true;
					}

					// Inflated without a parent; the row is attached by addView at the end of this
					// iteration.
					View drawerView = inflater.inflate(R.layout.part_drawer_menu_item, null);
					// Shows a pressed background on touch-down and restores it on cancel.
					// Returning false lets the click listener still receive the tap.
					drawerView.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if(event.getAction() == MotionEvent.ACTION_DOWN) {
								v.setBackgroundColor(getResources().getColor(R.color.PartDrawermenuItemBackgroundActive));
							} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
								v.setBackgroundColor(getResources().getColor(R.color.PartDrawermenuItemBackground));
							}
							return false;
						}
					});
					TextView textView = (TextView) drawerView.findViewById(R.id.drawer_menu_item_text);
					ImageView icon = (ImageView) drawerView.findViewById(R.id.icon);
					TextView badge = (TextView) drawerView.findViewById(R.id.badge);

					// Builds a fresh GradientDrawable from the resource's constant state and fills
					// it with the configured badge color.
					GradientDrawable background = (GradientDrawable) ((GradientDrawable) getResources().getDrawable(R.drawable.part_drawer_menu_item_bar_badge_background)).getConstantState().newDrawable();
					background.setColor(Color.parseColor(ColorFaker.PartDrawermenuItemBarBadgeBackgroundColor()));
					badge.setBackgroundDrawable(background);

					// Icon lookup: a name in the static map uses its resource. "icon_type_custom"
					// takes the cached bitmap if the photo manager has it, or asks the manager to
					// load the URL into the view. Any other name keeps the layout's default image.
					HashMap<String, Integer> pics = Section.iconDrawerResources;
					if (pics.containsKey(section.icon)) {
						icon.setImageResource(pics.get(section.icon));
					} else if (section.icon.equals("icon_type_custom")) {
						if (valrerenContext.getPhotoManager().hasPhoto(
								section.iconUrl,
								valrerenContext.getCurrentAppEvent()
						)) {
							Bitmap bitmap = valrerenContext.getPhotoManager().getBitMapCache(
									section.iconUrl,
									valrerenContext.getCurrentAppEvent()
							);
							icon.setImageBitmap(bitmap);

						} else {
							valrerenContext.getPhotoManager().setBitMapInImageViewFromUrl(
									icon,
									section.iconUrl,
									valrerenContext.getCurrentAppEvent()
							);
						}

						// Custom icons are forced to 21dp square. The row is not laid out yet, so
						// editing the params object in place takes effect on first layout.
						ViewGroup.LayoutParams params = icon.getLayoutParams();
						params.height = Tools.dpToPx(valrerenContext.getContext(), 21);
						params.width = Tools.dpToPx(valrerenContext.getContext(), 21);
					}

					Boolean isMenuColored = valrerenContext.getConfigBoolean("com.valreren.app.MENU_ICON_COLORED");

					// Selected row: the text takes the selected color. The icon is tinted when the
					// section has an icon URL and is marked colored, or when colored menu icons
					// are on and the icon is not custom. Unselected rows are tinted with the menu
					// text color only when the config and the section's colored flag are both
					// true.
					if (isSelected) {
						// Same value as ID, which layoutListener searches for.
						drawerView.setId(100000);
						textView.setTextColor(Color.parseColor(ColorFaker.theme_menu_selected_color()));
						if (section.hasIconUrl() && section.hasColored()) {
							Tools.applyColor(icon, Color.parseColor(ColorFaker.theme_menu_selected_color()));
						} else if (isMenuColored && !section.icon.equals("icon_type_custom")) {
							Tools.applyColor(icon, Color.parseColor(ColorFaker.theme_menu_selected_color()));
						}
					} else if (isMenuColored && section.hasColored()) {
						Tools.applyColor(icon, Color.parseColor(ColorFaker.theme_menu_text_color()));
					}

					textView.setText(section.name);

					// Pending-item count for the badge; zero or less leaves the badge as inflated.
					int nbItems = sectionManager.getNbItemsPending(section, currentAppEvent);

					if (nbItems > 0) {
						badge.setVisibility(View.VISIBLE);
						badge.setText(String.valueOf(nbItems));
					}

					// A tap lets the section manager start the section's activity, then closes the
					// drawer. mDrawerLayout is null until setUp runs.
					drawerView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							valrerenContext.getSectionManager().startActivitySection(getActivity(), section);
							if (mDrawerLayout != null) {
								mDrawerLayout.closeDrawers();
							}
						}
					});
					mDrawerListView.addView(drawerView);
				}
			}
		}
		// The user block is rebuilt only if registration is allowed, the user is logged in, or
		// private sections exist.
		if (valrerenContext.getApp().allowUserRegistration ||
				valrerenContext.getUserManager().getUser().getLogged() ||
				valrerenContext.hasPrivateSections()) {
			renderUserInfo();
		}
		// Set last so the text reflects the headers resolved in the group loop above.
		TextView eventTitleText = (TextView) getView().findViewById(R.id.eventTitle);
		eventTitleText.setText(this.eventTitle);
	}

	/**
	 * Rebuilds the user block. A logged-in user gets name, subtitle and photo with the buttons
	 * hidden. Otherwise a login button shows, plus a register button when registration is allowed.
	 * A tap on the container always closes the drawer, and opens MyAccountActivity only for a
	 * logged-in user with profile editing enabled when not already there.
	 */
	private void renderUserInfo() {
		final ViewGroup userInfoContainer = (ViewGroup) getView().findViewById(R.id.userInfo);
		userInfoContainer.removeAllViews();
		View userInfo = inflater.inflate(R.layout.user_info, null, false);

		final View buttonContainer = userInfo.findViewById(R.id.buttonContainer);

		final User user = valrerenContext.getUserManager().getUser();
		Button button = (Button) userInfo.findViewById(R.id.loginButton);
		Button registerButton = (Button) userInfo.findViewById(R.id.registerButton);

		userInfoContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                mDrawerLayout.closeDrawers();
                if (getActivity() instanceof MyAccountActivity) {
                    return;
                }
                if (user.getLogged() && valrerenContext.getConfigBoolean("com.valreren.app.EDIT_USER_PROFILE")) {
                    Intent intent = new Intent(getActivity(), MyAccountActivity.class);
                    startActivity(intent);
                }
            }
		});
		String photoUrl = null;
		ImageView imageView = (ImageView) userInfo.findViewById(R.id.user_info_photo);
		TextView userInfoTitle = (TextView) userInfo.findViewById(R.id.user_info_title);
		TextView userInfoSubtitle = (TextView) userInfo.findViewById(R.id.user_info_subtitle);
		if (user.getLogged()) {
			buttonContainer.setVisibility(View.GONE);
			userInfo.findViewById(R.id.arrowBadget).setVisibility(View.VISIBLE);
			photoUrl = user.getAttendee().getPhotoObject().list;
			userInfoTitle.setText(user.getAttendee().name);
			// Subtitle is "company - title" with either part optional. Example: company "Sales",
			// title "Lead" gives "Sales - Lead"; company only gives "Sales - "; neither gives an
			// empty string.
			String company = "";
			if (user.getAttendee().company != null) {
				company = user.getAttendee().company + " - ";
			}

			String title = "";

			if (user.getAttendee().title != null) {
				title = user.getAttendee().title;
			}
			String subTitle = company + title;
			userInfoSubtitle.setText(subTitle);


			button.setVisibility(View.GONE);


			registerButton.setVisibility(View.GONE);
		} else {
			buttonContainer.setVisibility(View.VISIBLE);
			userInfoTitle.setVisibility(View.GONE);
			userInfoSubtitle.setVisibility(View.GONE);
			// With registration off, the register button is hidden and the login button keeps its
			// layout label; otherwise the login button is relabelled to the combined
			// login/register text.
			if (!valrerenContext.getApp().allowUserRegistration) {
				registerButton.setVisibility(View.GONE);
			} else {
				button.setText(R.string.login_register);
			}

			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					startActivity(intent);
				}
			});

			registerButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), RegisterActivity.class);
					startActivity(intent);
				}
			});
		}

		// photoUrl stays null for a logged-out user; the download is requested either way, with
		// the drawer photo config.
		ImageDownloader imageDownloader = new ImageDownloader();
		imageDownloader.download(
				photoUrl,
				imageView,
				valrerenContext.getCurrentAppEvent(),
				valrerenContext.getPhotoManager().getUserDrawerConfig()
		);

		// Added only after every child view is configured.
		userInfoContainer.addView(userInfo);

	}

	/**
	 * Users of this fragment must call this method to set up the navigation
	 * drawer interactions.
	 *
	 * @param fragmentId
	 *            The android:id of this fragment in its activity's layout.
	 * @param drawerLayout
	 *            The DrawerLayout containing this fragment's UI.
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		// The view found by fragmentId is the target for openDrawer, closeDrawer and isDrawerOpen.
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;

		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				GravityCompat.START);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		// ActionBarDrawerToggle ties together the the proper interactions
		// between the navigation drawer and the action bar app icon.
		mDrawerToggle = new ActionBarDrawerToggle(getActivity(),
				mDrawerLayout, R.drawable.ic_drawer,
				R.string.open,
				R.string.close) {

			// The isAdded guard matters because drawer callbacks can arrive after the fragment is
			// detached, when getActivity() and getView() are no longer usable.
			@Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (!isAdded()) {
                    return;
                }

                getActivity().supportInvalidateOptionsMenu(); // calls
                // onPrepareOptionsMenu()

                View tipEditAccount = getView().findViewById(R.id.tip_edit_account);

                if (tipEditAccount != null) {
                    tipEditAccount.setVisibility(View.INVISIBLE);
                }
            }

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				if (!isAdded()) {
					return;
				}

				// On open, hides the soft keyboard of whatever has focus, stores the learned flag
				// once, and posts ShowHelpEvent so onShowHelp can decide about the tip.
				View view = getActivity().getCurrentFocus();
				if(view != null) {
					InputMethodManager imm =
							(InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				if (!mUserLearnedDrawer) {
					mUserLearnedDrawer = true;
					SharedPreferences sp = PreferenceManager
							.getDefaultSharedPreferences(getActivity());
					sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true)
							.apply();
				}

				getActivity().supportInvalidateOptionsMenu(); // calls
                // onPrepareOptionsMenu()
                ValrerenApplication.bus.post(new ShowHelpEvent());
            }
        };
        // If the user hasn't 'learned' about the drawer, open it to introduce
        // them to the drawer.
        if (!mUserLearnedDrawer && !mFromSavedInstanceState) {
            // Skipped in practice, because onCreate always sets mUserLearnedDrawer to true.
            mDrawerLayout.openDrawer(mFragmentContainerView);
        }

        // Defer code dependent on restoration of previous instance state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });

        // Makes the toggle the drawer's listener, so the overridden open and close callbacks above
        // fire.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }


    /**
     * Does nothing before setUp has created the toggle.
     */
    public void setDrawerIndicatorEnabled(boolean value) {
        if (mDrawerToggle != null) {
            mDrawerToggle.setDrawerIndicatorEnabled(value);
        }
    }

    /**
     * Requires setUp to have run; mDrawerLayout is null before that.
     */
    public void toggleDrawer() {
        if (mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            mDrawerLayout.openDrawer(GravityCompat.START);
        }
    }

	/**
	 * Records the position, closes the drawer if set up, and notifies the host. When called from
	 * onCreate, setUp has not run yet, so only the callback fires.
	 */
	private void selectItem(int position) {
		mCurrentSelectedPosition = position;
		if (mDrawerLayout != null) {
			mDrawerLayout.closeDrawer(mFragmentContainerView);
		}
		if (mCallbacks != null) {
			mCallbacks.onNavigationDrawerItemSelected(position);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);
        // Posted so it runs once the view is attached and has layout params. Width is 75% of the
        // display, multiplied before dividing: 1080 px gives 1080*75/100 = 810.
        layout.post(() -> {
                    Display display = getActivity().getWindowManager().getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);
                    int width = size.x;
                    width = width * 75 / 100;
                    ViewGroup.LayoutParams params = layout.getLayoutParams();
                    params.width = width;
                    layout.setLayoutParams(params);
                });
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Enforces the host contract, rethrowing with a clearer message if the activity does
			// not implement NavigationDrawerCallbacks.
			mCallbacks = (NavigationDrawerCallbacks) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(
					"Activity must implement NavigationDrawerCallbacks.");
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Forward the new configuration the drawer toggle component.
		if (mDrawerToggle != null) {
			mDrawerToggle.onConfigurationChanged(newConfig);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		// The drawer is always treated as already learned.
		mUserLearnedDrawer = true;

        if (savedInstanceState != null) {
            // Restores the last position and marks the fragment as recreated, which setUp reads.
            mCurrentSelectedPosition = savedInstanceState
                    .getInt(STATE_SELECTED_POSITION);
            mFromSavedInstanceState = true;
        }

        // Select either the default item (0) or the last selected item.
        selectItem(mCurrentSelectedPosition);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (mDrawerLayout != null) {
            isDrawerOpen();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Caches the inflater and finds the two containers that renderMenuList and layoutListener
        // use.
        this.inflater = inflater;

        layout = inflater.inflate(
                R.layout.fragment_navigation_drawer, container, false);

        layoutScrollable = layout.findViewById(R.id.listContainer);

        mDrawerListView = (LinearLayout) layout
                .findViewById(R.id.sections_list_drawer);

		return layout;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mCallbacks = null;
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle handles the home button only when the host reports an active drawer. The cast
        // requires a ValrerenDrawerActivity host.
        if (((ValrerenDrawerActivity) getActivity()).isActiveDrawer()) {
            if (mDrawerToggle.onOptionsItemSelected(item)) {
                return true;
            }
        }

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStart() {
		super.onStart();
		ValrerenApplication.bus.register(navigationDrawerListener);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Re-renders on every resume so badges and login state are current. The listener is
		// removed before being added so it is never registered twice, and isMoveScroll is reset so
		// one scroll adjustment follows this layout.
		renderMenuList();
		ViewTreeObserver viewTreeObserver = this.layoutScrollable.getViewTreeObserver();
		isMoveScroll = false;
        viewTreeObserver.removeOnGlobalLayoutListener(layoutListener);
        viewTreeObserver.addOnGlobalLayoutListener(layoutListener);
		if (isDrawerOpen()) {
			ValrerenApplication.bus.post(new ShowHelpEvent());
		}
	}

    /**
     * False before setUp, because mDrawerLayout is still null.
     */
    public boolean isDrawerOpen() {
        return mDrawerLayout != null
                && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }

    @Override
    public void onStop() {
        super.onStop();
        ValrerenApplication.bus.unregister(navigationDrawerListener);
    }

	/**
	 * Scrolls so the highlighted row sits about a third of the way down. Example: height 900 and
	 * row top 1000 gives offset 1000 - 300 = 700; a row top of 200 gives offset 0. When isInHome
	 * is set or the row is already partly visible, it scrolls to the top instead. The flag is set
	 * even when no row is highlighted.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener =
			new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					if (!isMoveScroll) {
						View view = layoutScrollable.findViewById(ID);
						if (view != null) {
							int alturaTotal = layoutScrollable.getHeight();
							int top = view.getTop();
							int offSet = 0;
							if (top > alturaTotal/3) {
								offSet = top - (alturaTotal/3);
							}

							Rect rect = new Rect();
							layoutScrollable.getHitRect(rect);

							if (!isInHome && !view.getLocalVisibleRect(rect)) {
								layoutScrollable.scrollTo(0, offSet);
							} else {
								layoutScrollable.scrollTo(0, 0);
							}
						}
						isMoveScroll = true;
					}
				}
			};

		/**
		 * Callbacks interface that all activities using this fragment must
		 * implement.
		 */
	public static interface NavigationDrawerCallbacks {
		/**
		 * Called when an item in the navigation drawer is selected.
		 */
		void onNavigationDrawerItemSelected(int position);
	}

	/**
	 * Inner class so its handlers can call renderMenuList directly. The message and notification
	 * handlers re-render only when there is something new.
	 */
	public class NavigationDrawerListener {
		@Subscribe
        public void onRenderMenuList(RenderMenuListEvent event) {
            renderMenuList();
        }

		@Subscribe
		public void onLoadMessagesThreadEvent(LoadMessagesThreadEvent event) {
			if (event.hasNotReadMessages()) {
				renderMenuList();
			}
		}

		@Subscribe
		public void onSynCheckNotificationEvent(SynCheckNotificationEvent event) {
			if (event.getNbNotifications() > 0) {
				renderMenuList();
			}
		}

		@Subscribe
		public void onShowHelp(ShowHelpEvent event) {
			// Shows the edit-account tip once per user: only if not yet shown, the drawer is open,
			// the user is logged in and profile editing is enabled. It then marks the tip as shown
			// and saves the user, so later events hide the tip instead.
			User user = valrerenContext.getUserManager().getUser();
			View tipEditAccount = NavigationDrawerFragment.this.getView().findViewById(R.id.tip_edit_account);

			if (user != null && !user.hasTipShown("tip_edit_account") &&
					isDrawerOpen() &&
					valrerenContext.getUserManager().getUser().getLogged() &&
					valrerenContext.getConfigBoolean("com.valreren.app.EDIT_USER_PROFILE")
			) {
				tipEditAccount.setVisibility(View.VISIBLE);
				user.setTipShow("tip_edit_account", true);
				valrerenContext.getUserManager().saveUser(valrerenContext.getUserManager().getUser());
			} else {
				tipEditAccount.setVisibility(View.INVISIBLE);
			}


		}
	}
}
