/*
 * Keeps a browser's tabs in step across a pager, a strip of tab icons and a toolbar of per-site
 * toggle icons. Tabs live in items and are shown by TabPagerAdapter, while entries holds a
 * matching ImageItem per tab for the HorizontalImagesView strip; addItem appends to both and
 * updateThumbnail updates both by key. initViews looks up the views in the activity, gives each
 * icon an ActionClickListener with its own code and posts a TouchAreaExpander to widen their touch
 * areas. refresh stores the SiteSettings, finds the selected tab and calls bindItem, which sets
 * each toggle's background and visibility from that site's settings. The activity is held weakly,
 * and several methods swallow exceptions.
 */
package com.pelrelio.browser.component;

import app.browser.callbacks.ToggleClickListener;
import app.dialog.ActionClickListener;
import app.dialog.TagClickListener;
import androidx.appcompat.content.res.AppCompatResources;
import app.browser.favicon.SiteMode;
import app.browser.favicon.SiteSettings;
import app.cache.ImageCache;

import android.animation.ArgbEvaluator;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.pelrelio.browser.MainActivity;
import com.pelrelio.browser.TabActions;
import com.pelrelio.geckobrowser.ext.Favorites;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public final class TabBar {
	public ImageView adBlockIcon;
	public ImageView bookmarkIcon;

	public ImageView cameraIcon;
	public ImageView desktopModeIcon;
	public ImageView forwardIcon;
	/**
	 * A weak reference, so this bar alone does not keep the activity from being collected; addItem
	 * and bindItem do nothing once it is gone.
	 */
	public WeakReference<MainActivity> activityRef;
	public LinearLayout pagerLayout;
	/**
	 * Per-site settings used to show the state of the toggle icons
	 */
	public SiteSettings siteSettings;
	/**
	 * Entries shown in the tab strip
	 */
	public ArrayList<ImageItem> entries;
	/**
	 * Holds the current index 
	 */
	public int selectedIndex = -1; 
	/**
	 * May be null; the strip callbacks check it before each call.
	 */
	public TabActions tabListener = null;
	
	 /**
     * @see #initViews(MainActivity, boolean, int) 
     */
    public final TabPagerAdapter adapter;
    /**
     * Persist our tabs in this array
     * @see TabItem
     */
    public final ArrayList<TabItem> items;
	public ImageView mediaIcon;

	public ImageView notificationIcon;
	/**
	 * This will construct the tabstrip ui
	 * @see TabActions
	 * @see HorizontalImagesView
	 */
	public HorizontalImagesView tabStrip = null;
	/**
	 * Made once by initTabStrip and reused, so a repeated initViews finds the same instance
	 * already registered.
	 */
	public HorizontalImagesView.ItemChangeListener stripListener = null;
	public ImageView geoIcon;
	public ImageView microphoneIcon;
	public ImageView reloadIcon;
	public ImageView sitePermissionIcon;
	public ImageView stopIcon;
	public LinearLayout toolbarLayout;
	 
	public ImageView pageNavIcon;
	/**
	 * Shows the page navigation icon when not 0
	 */
	public int showNav = 0;
	 
    /**
     * Maps a site setting state to the background of its toggle icon
     * @param state
     * @return drawable resource
     */
    public static int iconForState(int state) {
        // Three backgrounds: 1 and 2 each have their own, and every other value, such as the 0
        // used when there are no settings, gets the default.
        switch (state) {
            case 1:
                return 2131231006;
            case 2:
                return 2131231005;
            default:
                return 2131231007;
        }
    }
    
	/**
	 * @param activity
	 * @param listener
	 * @param showNav
	 * <br>Reference the tab actions
     * <br>Init. an array list, a tab entries
     * <br>Provide tab adapter & init views 
	 */
    public TabBar( MainActivity activity, TabActions listener, int showNav) {
        new ArgbEvaluator();
        activityRef = new WeakReference<>(activity);
        tabListener = listener;
        items = new ArrayList<>();
        entries = new ArrayList<>();
        // The adapter holds this same items list, so tabs added later reach it after a
        // notifyDataSetChanged.
        adapter = new TabPagerAdapter(items, activity);
        // refresh is false here because the pager has nothing to redraw yet.
        initViews(activity, false, showNav);
    }

    /**
     * Adds a tab and its strip entry; the entry icon is loaded from the page host
     * @param item
     * @param tabId
     */
    public final void addItem(TabItem item, int tabId) {
        MainActivity activity = activityRef.get();
        // Without the activity nothing is added, so items and entries stay the same length.
        if (activity != null) {
            items.add(item);
            ImageItem entry = new ImageItem();
            entry.title = item.title;
            entry.bitmap = item.thumbnail;
            // The shared key lets updateThumbnail find both the tab and its strip entry later.
            entry.key = item.key;
            String url = item.url;
            entry.tabId = tabId;
            // Starts empty so a URL that fails to parse falls into the no-host branch and gets the
            // default icon.
            String host = "";
            try {
                host = Uri.parse(url).getHost();
            }
            catch (Exception e) {
            	// ignored
            }
            // Three cases: no host gets the default icon at once; the hosts resource, android and
            // about get no icon set here; any other host gets the default icon and then an
            // asynchronous lookup, e.g. a URL with host example.org takes this last path.
            if (host != null && !host.equals("")) {
                if (!host.equals("resource") && !host.equals("android") && !host.equals("about")) {
                    // a site keeps the default drawable until its icon is found
                    entry.setIcon(ImageCache.drawableToBitmap(AppCompatResources.getDrawable(activity, 2131623945)));
                    // ThumbnailCallback replaces the default icon when a bitmap arrives.
                    ImageCache.loadIconAsync(activity, url, null, 0, new ThumbnailCallback(entry, activity));
                }
            }
            else {
                entry.setIcon(ImageCache.drawableToBitmap(AppCompatResources.getDrawable(activity, 2131623945)));
            }
            entries.add(entry);
            // The whole list is handed to the strip again on every add.
            tabStrip.setItems(entries);
        }
    }

    /**
     * @param activity
     * <br>For initialization
     */
    public final void initViews( MainActivity activity, boolean refresh, int showNav) {
        this.showNav = showNav;
        // Collects each toolbar icon registered below so the touch expander can widen each one.
        ArrayList<View> localArrayList = new ArrayList<>();
        // The strip listener is set first; the three icon steps then fill the shared list.
        initTabStrip(  activity);
        initButtonActions( activity,  localArrayList);
        initLeftIcons( activity,  localArrayList);
        initRightIcons( activity,  localArrayList);  
        // Must run after the three icon steps, since it reads the list they fill.
        initToolbarHitBox( activity,  localArrayList);
        pagerLayout = ((LinearLayout)activity.findViewById(2131296889));
        // Only a repeated setup needs the pager redrawn; the first one comes from the constructor
        // with refresh false.
        if (refresh) {
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * @param activity
     * @see ImageView
     * @see ActionClickListener
     */
	private  void initButtonActions( MainActivity activity,  ArrayList<View> pageNav) {
		Button newTabButton = (Button)activity.findViewById(2131296878);
		// The new-tab button is not added to the list, so its touch area is not widened.
		newTabButton.setOnClickListener(new ActionClickListener(this, 0));
		cameraIcon = ((ImageView)activity.findViewById(2131296880));
		cameraIcon.setOnClickListener(new ActionClickListener(this, 9));
		pageNav.add(cameraIcon);
	
		microphoneIcon = ((ImageView)activity.findViewById(2131296881));
		microphoneIcon.setOnClickListener(new ActionClickListener(this, 10));
		pageNav.add(microphoneIcon);
		notificationIcon = ((ImageView)activity.findViewById(2131296882));
		notificationIcon.setOnClickListener(new ActionClickListener(this, 11));
		pageNav.add(notificationIcon);
		geoIcon = ((ImageView)activity.findViewById(2131296877));
		geoIcon.setOnClickListener(new ActionClickListener(this, 12));
		pageNav.add(geoIcon);
		bookmarkIcon = ((ImageView)activity.findViewById(2131296874));
		// Hidden until bindItem decides whether the current page can be bookmarked.
		bookmarkIcon.setVisibility(View.GONE);
		bookmarkIcon.setOnClickListener(new ActionClickListener(this, 13));
		pageNav.add(bookmarkIcon);
	
	}
	/**
	 * @param activity
	 * <br>Init. first layer icons
	 * @see #initRightIcons(MainActivity,ArrayList)
	 * @see #initToolbarHitBox(MainActivity,ArrayList)
	 */
	private  void initLeftIcons(MainActivity activity, ArrayList<View> pageNav) {
		 sitePermissionIcon = ((ImageView)activity.findViewById(2131296879));
		 sitePermissionIcon.setOnClickListener(new ActionClickListener(this, 1));
		 pageNav.add(sitePermissionIcon);
		 desktopModeIcon = ((ImageView)activity.findViewById(2131296875));
		 desktopModeIcon.setOnClickListener(new ActionClickListener(this, 2));
		 pageNav.add(desktopModeIcon);
		 adBlockIcon = ((ImageView)activity.findViewById(2131296876));
		 adBlockIcon.setOnClickListener(new ActionClickListener(this, 3));
		 pageNav.add(adBlockIcon);
		 mediaIcon = ((ImageView)activity.findViewById(2131296883));
		 mediaIcon.setOnClickListener(new ActionClickListener(this, 4));
		 pageNav.add(mediaIcon);
		 pageNavIcon = ((ImageView)activity.findViewById(2131296884));
		 pageNavIcon.setOnClickListener(new ActionClickListener(this, 5));
		 // 0 is View.VISIBLE and 8 is View.GONE, so the page navigation icon shows only when
		 // showNav is not 0.
		 pageNavIcon.setVisibility( showNav != 0 ? 0 : 8);
		 pageNav.add(pageNavIcon);
	
	}
	 
	/**
	 * @param activity
	 * <br>Init. second layer icons
	 * @see #initLeftIcons(MainActivity, ArrayList)
	 */
	private  void initRightIcons(MainActivity activity, ArrayList<View> pageNav) {
		forwardIcon = ((ImageView)activity.findViewById(2131296885));
		forwardIcon.setOnClickListener(new ActionClickListener(this, 6));
		// Forward, reload and stop are made visible here and bindItem never hides them.
		forwardIcon.setVisibility( View.VISIBLE);
		pageNav.add(forwardIcon);
		reloadIcon = ((ImageView)activity.findViewById(2131296886));
		reloadIcon.setOnClickListener(new ActionClickListener(this, 7));
		reloadIcon.setVisibility( View.VISIBLE);
		pageNav.add(reloadIcon);
		stopIcon = ((ImageView)activity.findViewById(2131296887));
		stopIcon.setOnClickListener(new ActionClickListener(this, 8));
		stopIcon.setVisibility( View.VISIBLE);
		pageNav.add(stopIcon);
	}
	
	/**
	 * @param activity
	 * <br>Set tabstrip listener
	 * @see HorizontalImagesView
	 */
	private final void initTabStrip(MainActivity activity) {
		 tabStrip = ((HorizontalImagesView)activity.findViewById(2131296890));
	        // Created only on the first call; later calls keep the existing listener.
	        if (stripListener == null) stripListener = new HorizontalImagesView.ItemChangeListener() {
	          
	            @Override
	            public final void onItemAdded(int position) {
	                // An added item becomes the selected index and the listener is asked to reload
	                // the tab at that position.
	                selectedIndex = position;
	                TabActions actions = tabListener;
	                if (actions != null) {
	                    actions.reloadTab(position);
	                }
	            }
	            
	            @Override
	            public final void onItemRemoved(int position) {
	                TabActions actions = tabListener;
	                if (actions != null) {
	                    // After a removal the listener is asked to select the tab now at that
	                    // position; selectedIndex is not changed here.
	                    actions.selectTab(position);
	                }
	            } 
	        };
	        // The listener is made once, so a repeated initViews does not add a second one.
	        if (!tabStrip.itemChangeListeners.contains(stripListener)) {
	            tabStrip.itemChangeListeners.add(stripListener);
	        }
	}
	/**
	 * @param activity
	 * @param items
	 * <br>Setup the touch area of the toolbar icons
	 * @see TouchAreaExpander
	 */
	private final void initToolbarHitBox( MainActivity activity,  ArrayList<View> items) {
		 toolbarLayout = ((LinearLayout)activity.findViewById(2131296873));
		 // Posted so it runs after the toolbar is laid out, when the icons have real hit
		 // rectangles.
		 toolbarLayout.post(new TouchAreaExpander(activity, toolbarLayout, items));
	}
    /**
     * Scroll the tabstrip to the selected tab
     */
    public final void scrollToSelected() {
        // Only the first tab marked selected is used; if none is, nothing is posted.
        for (int index = 0; index < items.size(); index++) {
            if (((TabBar.TabItem)items.get(index)).selected) {
                // Copied to a final local so the posted runnable can use the loop's value.
                final int position = index;
                tabStrip.post(new Runnable() {
                    @Override
                    public final void run() {
                        try {
                            // Errors from the strip inside the posted task are ignored.
                            tabStrip.setIndex(position, true);
                            tabStrip.scrollToCurrent();
                        }
                        catch (Exception e) {
                        	// ignored
                        }
                    }
                });
                return;
            }
        }
    }
    
   
    /**
     * @param key
     * @param image
     * <br>Sets the thumbnail of the tabs and strip entries with this key
     */
    public final void updateThumbnail(String key, Bitmap image) {
        try {
            // Every tab with a matching key is updated, not only the first.
            Iterator<TabItem> tabItems = items.iterator();
            while (tabItems.hasNext()) {
                TabItem tabItem = (TabBar.TabItem)tabItems.next();
                // A tab with a null key throws here and the catch ends the whole update, so later
                // tabs and all entries are skipped.
                if (tabItem.key.equals(key)) { 
                    tabItem.thumbnail = image;
                }
            }
            for (int i = 0; i < entries.size(); i++) {
                ImageItem entry = entries.get(i);
                if (entry.key.equals(key)) {
                    entry.bitmap = image;
                    // Only the changed strip row, one item at position i, is redrawn.
                    tabStrip.adapter.notifyItemRangeChanged(i, 1, null);
                }
            }
        }
        catch (Exception e) {
        	// ignored
        }
    }
    /**
     * @param index
     * <br>This will bind tabstrip item
     * <br>the icons to corresponding address
     */
    public final void bindItem( int index) {
        try {
            MainActivity activity = (MainActivity)activityRef.get();
            // True while the pager is showing; it picks the on or off background for the page
            // navigation icon.
            boolean mode = activity != null && activity.tabBar.pagerLayout.getVisibility() != View.GONE;
            if (activity != null) {
                int favAdapter = FavoritesManager.defaultAdapter;
                // Created on first use, so db is set for the lookup below.
                if (Favorites.component == null) {
                    Favorites.component = new FavoritesManager(activity);   
                }
                FavoritesManager db = Favorites.component;
                TabItem item = items.get(index);
                
                // -1 when the URL is not among the favorites.
                int favPosition = db != null ? Favorites.indexOfUri(item.url) : -1;
                // The bookmark icon is managed only when this boolean resource is false; otherwise
                // it keeps its last state.
                if (!activity.getResources().getBoolean(2131034115)) {
                	
                    // Shown only for a page not yet in favorites: an empty URL, one starting with
                    // about: or one already saved hides it.
                    if (favPosition < 0 && !item.url.equals("") && !item.url.startsWith("about:")) {
                        bookmarkIcon.setImageResource(2131231028);
                        bookmarkIcon.setVisibility( View.VISIBLE);
                    }
                    else {
                        bookmarkIcon.setVisibility( View.GONE);
                    }
                }
                String url = ImageCache.extractHost(item.url);
                // Internal hosts count as no site, so the code after the if hides every site
                // toggle.
                if (url.equals("about") || url.equals("android") || url.equals("resource")) {
                    url = null;
                }
                if (url != null) {
                    // Each two-state toggle uses the same pair of backgrounds for on and off; with
                    // no settings every toggle is off.
                    sitePermissionIcon.setBackgroundResource((siteSettings != null ? siteSettings.getFlagPermission(url) : false) ? 2131231005 : 2131231007);
                    boolean userAgent = false;
                    if (siteSettings != null) {
                        SiteMode siteMode = siteSettings.getUserAgentType(url);
                        // Desktop mode counts as on for either Override or OverrideDesktop.
                        userAgent = siteMode != SiteMode.Override && siteMode != SiteMode.OverrideDesktop ? false : true;
                    }
                    desktopModeIcon.setBackgroundResource(userAgent ? 2131231005 : 2131231007);
                    boolean blockCheck = siteSettings != null ? siteSettings.getBoolPermission(url) : false;
                    adBlockIcon.setBackgroundResource(blockCheck ? 2131231005 : 2131231007);
                    ImageView icon = mediaIcon;
                    int zoomLevel = siteSettings != null ? siteSettings.getZoomLevel(url) : 0;
                    // These five icons have three states each, mapped through iconForState; with
                    // no settings each gets the state 0 background.
                    icon.setBackgroundResource(iconForState(zoomLevel));
                    ImageView imgIcon = cameraIcon;
                    int mixedContentMode = siteSettings != null ? siteSettings.getMixedContentMode(url) : 0;
                    imgIcon.setBackgroundResource(iconForState(mixedContentMode));
                    ImageView icon2 = microphoneIcon;
                    int trackingMode = siteSettings != null ? siteSettings.getTrackingMode(url) : 0;
                    icon2.setBackgroundResource(iconForState(trackingMode));
                    ImageView icon3 = notificationIcon;
                    int storageMode = siteSettings != null ? siteSettings.getStorageMode(url) : 0;
                    icon3.setBackgroundResource(iconForState(storageMode));
                    ImageView icon4 = geoIcon;
                    int mode2 = siteSettings != null ? siteSettings.getCacheMode(url) : 0;
                    icon4.setBackgroundResource(iconForState(mode2));
                    pageNavIcon.setBackgroundResource(mode ? 2131231005 : 2131231007);
                    desktopModeIcon.setVisibility( View.VISIBLE);
                    sitePermissionIcon.setVisibility( View.VISIBLE);
                    geoIcon.setVisibility( View.VISIBLE);
                    notificationIcon.setVisibility( View.VISIBLE);
                    cameraIcon.setVisibility( View.VISIBLE);
                    microphoneIcon.setVisibility( View.VISIBLE);
                    adBlockIcon.setVisibility( View.VISIBLE);
                    mediaIcon.setVisibility( View.VISIBLE);
                    // Re-applies the showNav rule, since the page navigation icon is hidden for
                    // internal pages.
                    pageNavIcon.setVisibility( showNav != 0 ? 0 : 8);
                    // Returning here skips the hiding block below.
                    return;
                }
                // Reached for internal or null hosts: all site toggles are hidden, while forward,
                // reload, stop and the bookmark icon are left as they are.
                geoIcon.setVisibility( View.GONE);
                desktopModeIcon.setVisibility( View.GONE); 
                sitePermissionIcon.setVisibility( View.GONE);  
                adBlockIcon.setVisibility( View.GONE);
                mediaIcon.setVisibility( View.GONE);
                notificationIcon.setVisibility( View.GONE);
                cameraIcon.setVisibility( View.GONE);
                microphoneIcon.setVisibility( View.GONE);
                pageNavIcon.setVisibility( View.GONE);
            }
        }
        catch (Exception e) {
        	// ignored
        }
    }
    
    /**
     * @param settings
     * @param dp
     * <br>Refresh tabstrip items and set the pager width
     */
    public final void refresh( SiteSettings settings, int dp) {
        try {
            // Stored first because bindItem reads it.
            siteSettings = settings; 
            int selected = -1;
            // Same rule as scrollToSelected: the first selected tab wins.
            for (int index = 0; index < items.size(); index++) { 
                if (items.get(index)
                    .selected) {
                    selected = index;
                    break;
                }
            }
            // With no selected tab, selectedIndex keeps its old value and no icons are rebound.
            if (selected >= 0) {
                selectedIndex = selected;
                bindItem(selected);
                tabStrip.setIndex(selectedIndex, true);
            }
            // The strip is rebuilt and the pager redrawn even when nothing is selected.
            tabStrip.rebuild();
            adapter.notifyDataSetChanged();
            ((LinearLayout.LayoutParams)pagerLayout.getLayoutParams()).width = dp;
          } catch (Exception e) { 
        	  // ignored
          }  
        }
   
    /**
     * One tab's data plus the pager views bound to it; the view fields are set by
     * TabPagerAdapter.instantiateItem.
     */
    public static final class TabItem { 
        public ImageView thumbnailView; 
        public TextView titleView;
        public TextView urlView;
        /**
         * Final and shared with the tab's strip entry; updateThumbnail matches on it.
         */
        public final String key;
        public String title; 
        public final String subtitle; 
        
        /**
         * False at creation; refresh and scrollToSelected read it to find the current tab.
         */
        public boolean selected; 
        public Bitmap thumbnail;
        public String url;
        
        /**
         * url starts empty and thumbnail null, so a new tab shows no thumbnail until
         * updateThumbnail supplies one, and bindItem hides its bookmark icon.
         */
        public TabItem(String k, String title, String subtitle) {
            key = k;
            this.title = title;
            this.subtitle = subtitle;
            selected = false;
            thumbnail = null;
            url = "";
        }
    }
    /**
     * This will build a touch area of the ui elements
     * <br>Compute the bounds
     */
     public static final class TouchAreaExpander implements Runnable {
    	/**
    	 * Weak so a pending post does not hold the activity; run does nothing if it is gone.
    	 */
    	public WeakReference<MainActivity> activityRef = null;
        public final ViewGroup parentView;
        public final ArrayList<View> touchViews;
        
        public TouchAreaExpander(MainActivity activity,  ViewGroup parent,  ArrayList<View> viewList) {
            activityRef = new WeakReference<>(activity);
            parentView = parent;
            touchViews = viewList;
        }
        
        @Override
        public final void run() {
        	MainActivity activity = (MainActivity)activityRef.get();
        	 if ( activity != null){
                 // A View holds only one TouchDelegate, so every widened area is gathered into one
                 // composite.
                 CompositeTouchDelegate touchDelegate = new CompositeTouchDelegate(parentView);
                 for (int idx = 0; idx < touchViews.size(); idx++) {
                     View view = touchViews.get(idx);
                     // Twice a dimension resource is added on each side; e.g. with 8 px the margin
                     // is 16 px, so a 40 by 40 icon gets a 72 by 72 touch area.
                     int extra = activity.getResources().getDimensionPixelSize(2131165280) * 2;
                     Rect touchArea = new Rect();
                     // The hit rectangle is given in the coordinates of the view's parent.
                     view.getHitRect(touchArea);
                     touchArea.top -= extra;
                     touchArea.bottom += extra;
                     touchArea.left -= extra;
                     touchArea.right += extra;
                     TouchDelegate delegate = new TouchDelegate(touchArea, view);
                     touchDelegate.delegates.add(delegate);
                 }
                 // The delegate goes on the toolbar's own parent, and only when that parent is a
                 // View.
                 if (View.class.isInstance(parentView.getParent())) {
                     ((View)parentView.getParent()).setTouchDelegate(touchDelegate);
                 }
             }
        }
    }
      

    
    /**
     * Builds one pager page per tab; it shares the TabBar's items list, so getCount follows it
     * directly.
     */
    public final class TabPagerAdapter extends PagerAdapter {
    	public final TabBar tabBar = TabBar.this;
    	public final ArrayList items;
        public final MainActivity activity;
        
        public TabPagerAdapter(ArrayList itemList,  MainActivity activity) {
            items = itemList;
            this.activity = activity;
        }
        @Override
        public final void destroyItem( ViewGroup container, int position, Object view) {
            // Removes only the page view; the TabItem stays in the list.
            container.removeView((View)view);
        }
        
        @Override
        public final int getCount() {
            return items.size();
        }
        @Override
        public final Object instantiateItem( ViewGroup container, int position) {
            // A fresh page is inflated on every call, and the tab's view fields are pointed at it.
            View view = LayoutInflater.from(activity).inflate(2131492927, container, false);
            TabItem item = (TabItem)items.get(position);
            item.thumbnailView = ((ImageView)view.findViewById(2131296610));
            // The position is kept as the tag so the click listeners can tell which tab was
            // tapped.
            item.thumbnailView.setTag(Integer.valueOf(position));
            item.titleView = ((TextView)view.findViewById(2131296935));
            item.urlView = ((TextView)view.findViewById(2131296494));
            ImageView icon = view.findViewById(2131296429);
            icon.setTag(Integer.valueOf(position));
            icon.setOnClickListener(new TagClickListener(this, 0));
            // This icon shows only when there are two or more tabs (0 is View.VISIBLE, 8 is
            // View.GONE).
            icon.setVisibility(items.size() > 1 ? 0 : 8);
            if (item.thumbnail != null) {
                item.thumbnailView.setImageBitmap(item.thumbnail);
            }
            item.titleView.setText(item.title);
            item.urlView.setText(item.subtitle);
            item.thumbnailView.setOnClickListener(new TagClickListener(this, 1));
            view.setOnClickListener(new ToggleClickListener(2));
            // Inserted at index 0 of the container.
            container.addView(view, 0);
            return view;
        }
        @Override
        public final boolean isViewFromObject( View view,  Object obj) {
            // The page view itself is the key object returned by instantiateItem.
            return view.equals(obj);
        }
    }

	/**
	 * Forwards a touch event to each of the added delegates
	 */
	 public static final class CompositeTouchDelegate extends TouchDelegate {
        /**
         * Shared empty bounds for the base TouchDelegate, so all matching is left to the added
         * delegates.
         */
        public static final Rect emptyRect = new Rect();        
        /**
         * Filled by TouchAreaExpander with one TouchDelegate per widened view.
         */
        public final ArrayList delegates = new ArrayList<>();
        
        public CompositeTouchDelegate( View view) {
            super(emptyRect, view);
        }
 
        @Override
        public final boolean onTouchEvent( MotionEvent event) {
            boolean touchHandled = false;
            float x = event.getX();
            float y = event.getY();
            Iterator iterator = delegates.iterator();
            while (iterator.hasNext()) {
                TouchDelegate delegate = (TouchDelegate)iterator.next();
                // The original coordinates are restored before each delegate, so every delegate
                // tests the same point even if an earlier one moved the event.
                event.setLocation(x, y);
                // The delegate is called before touchHandled is checked, so every delegate sees
                // the event; the result is true if any of them handled it.
                if (delegate.onTouchEvent(event) || touchHandled) {
                    touchHandled = true;
                }
            }
            return touchHandled;
        }
    }
}
