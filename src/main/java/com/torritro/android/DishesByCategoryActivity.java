/*
 * Hosts the app's ordering screens as fragments swapped inside one container, chosen by the launch
 * intent, the navigation drawer, interaction codes sent by fragments and EventBus events. Every
 * screen change goes through updateFragment, which records an analytics screen view and names the
 * back-stack entry. onBackPressed and the back-stack listener read those names to pop whole groups
 * of screens, such as search or checkout, and to set the action bar's cart count and its search
 * and filter items. Before the cart and most checkout steps, a timing request asks whether the
 * store is open and either shows a closed overlay or empties the cart. Payment and cashout
 * requests from the wallet fragments go to the payment SDK client, and their results appear in a
 * snackbar.
 */
package com.torritro.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.belretia.sdk.CitrusClient;
import com.belretia.sdk.TransactionResponse;
import com.belretia.sdk.classes.Amount;
import com.belretia.sdk.classes.CashoutInfo;
import com.belretia.sdk.classes.CitrusException;
import com.belretia.sdk.payment.PaymentBill;
import com.belretia.sdk.payment.PaymentType;
import com.belretia.sdk.response.CitrusError;
import com.belretia.sdk.response.CitrusResponse;
import com.belretia.sdk.response.PaymentResponse;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.torritro.android.events.EmptyCartEvent;
import com.torritro.android.events.LoadProgressEvent;
import com.torritro.android.events.NetworkConnectionEvent;
import com.torritro.android.events.PassValues;
import com.torritro.android.events.UpdateFragment;
import com.torritro.android.fragments.AddBeverages;
import com.torritro.android.fragments.CheckoutFragment;
import com.torritro.android.fragments.CouponListFragment;
import com.torritro.android.fragments.DishesFragment;
import com.torritro.android.fragments.EditAccount;
import com.torritro.android.fragments.EditCartFragment;
import com.torritro.android.fragments.MyAccount;
import com.torritro.android.fragments.NavigationDrawerFragment;
import com.torritro.android.fragments.NotificationFragment;
import com.torritro.android.fragments.OrderDetails;
import com.torritro.android.fragments.OrderHistory;
import com.torritro.android.fragments.OrderStatus;
import com.torritro.android.fragments.PaymentOptionsFragment;
import com.torritro.android.fragments.SearchFragment;
import com.torritro.android.fragments.SpreadAndEarn;
import com.torritro.android.fragments.TalkToUs;
import com.torritro.android.fragments.Terms;
import com.torritro.android.fragments.VerifyMobileNumberFragment;
import com.torritro.android.fragments.ViewCartFragment;
import com.torritro.android.fragments.WalletHistoryFragment;
import com.torritro.android.helpers.App;
import com.torritro.android.helpers.Helpers;
import com.torritro.android.listeners.CartUpdationListener;
import com.torritro.android.listeners.OnFragmentInteractionListener;
import com.torritro.android.listeners.SearchListener;
import com.torritro.android.listeners.WalletFragmentListener;
import com.torritro.android.objects.MenuLists;
import com.torritro.android.utils.AppUtils;
import com.calratra.progression.Progression;

import de.greenrobot.event.EventBus;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that owns the fragment container, the action bar menu and the payment SDK client, and
 * serves as the callback target for the drawer, cart, search, fragment-interaction and wallet
 * listeners it implements.
 */
public class DishesByCategoryActivity extends AppCompatActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks,
        CartUpdationListener, OnFragmentInteractionListener, SearchListener, WalletFragmentListener {
    private static final String TAG = DishesByCategoryActivity.class.getSimpleName();
    private NavigationDrawerFragment mNavigationDrawerFragment;
    private Menu mMenu;
    private EditText mSearchInput;
    /**
     * Category passed to DishesFragment. It comes from the intent or from a PassValues event, and
     * it is -1 when the intent carries none.
     */
    private int selectedCategory;
    /**
     * Launch key read from the intent that picks the first screen in initializeFragment. It is
     * null when the intent has no such extra.
     */
    private String instance;
    /**
     * When true, updateActionBar shows the search and filter items. The dishes and search screens
     * set it to true, and most other screen changes reset it to false.
     */
    private boolean showSearchBar = false;
    private Tracker mTracker;
    private Progression mProgressDialog;
    private EventBus bus;
    private ActionBar actionBar;
    private RelativeLayout storeClosedLayout;
    private TextView storeClosedDescription;
    private CitrusClient citrusClient = null;
    /**
     * Fragment currently in the container, set by the back-stack listener after each change.
     * updateDishes reads it to decide which list to rebuild after a filter change.
     */
    private Fragment currentFragment;
    private FrameLayout frameLayout = null;
    /**
     * Empty view pinned to the bottom of the fragment container, used as the anchor for every
     * snackbar.
     */
    private View snackBarParent = null;

    /**
     * Last query submitted from the action-bar search box. It is put back into the box when the
     * search view is rebuilt and reused when a filter change rebuilds the search results, and it
     * is cleared when a screen other than dishes or search becomes current.
     */
    private String searchString;

    // Custom alert dialog to display when network is not available
    private android.app.AlertDialog networkNotAvailableDialog;

    // Network available dialog builder
    private android.app.AlertDialog.Builder networkNotAvailableDialogBuilder;

    /**
     * Gets the shared bus here so that onEvent subscribers can be registered later, in
     * initializeComponents.
     */
    public DishesByCategoryActivity() {
        App.getEventBus();
        bus = EventBus.getDefault();
    }

    /**
     * The setup steps run in a fixed order. The tracker must exist before initializeFragment
     * reports screens. The network dialog must exist before the bus is registered, because a
     * connection event dereferences it. The views, loader and back-stack listener must be ready
     * before the first fragment transaction is committed.
     */
    @Override
    public void onCreate(Bundle savedOnState) {
        super.onCreate(savedOnState);
        Fabric.with(this, new Crashlytics());
        logUser();
        setContentView(R.layout.activity_dishes_by_category);
        frameLayout = (FrameLayout) findViewById(R.id.fragment_container);
        Intent intent = getIntent();
        // With a launch intent, a missing category extra gives -1, and a missing instance extra
        // leaves instance null, which takes the plain-dishes path in initializeFragment.
        if (intent != null) {
            selectedCategory = intent.getIntExtra(AppUtils.SELECTED_CATEGORY, -1);
            instance = intent.getStringExtra(AppUtils.instance);
        } else {
            selectedCategory = -1;
            instance = "dishesFragment";
        }

        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //Initialize Citrus SDK
        Helpers.setCitrusCredentials();
        // The payment SDK client is initialised with stored credentials from Helpers. It is later
        // used by the wallet callbacks for bills, payments and cashouts.
        citrusClient = CitrusClient.getInstance(this);
        citrusClient.enableLog(true);
        citrusClient.init(Helpers.SIGNUP_ID, Helpers.SIGNUP_SECRET, Helpers.SIGNIN_ID, Helpers.SIGNIN_SECRET, Helpers.VANITY, Helpers.environment);

        // The snackbar anchor is a 200-pixel-high full-width view at the bottom of the container,
        // added to the container directly rather than inside a fragment.
        snackBarParent = new View(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 200);
        layoutParams.gravity = Gravity.BOTTOM;
        snackBarParent.setLayoutParams(layoutParams);
        frameLayout.addView(snackBarParent);

        initializeValues();
        initializeNetworkAvailabilityDialog();
        initializeComponents();
        initializeFragment();
    }

    /**
     * Log user details using crashlytics
     */
    private void logUser() {
        //Log User details using crashlytics
        if (Helpers.getUserId() != null) {
            // Runs only for a signed-in user. All four keys, including the mobile number, must be
            // present in the stored user JSON, because getString throws on a missing key; in that
            // case nothing is sent to Crashlytics and the exception is only printed. An empty JSON
            // object is skipped.
            try {
                JSONObject user = new JSONObject(Helpers.getUserInformation());
                if (user.length() != 0) {
                    String firstName = user.getString(AppUtils.customers_firstname);
                    String lastName = user.getString(AppUtils.customers_lastname);
                    user.getString(AppUtils.customer_mobile);
                    String email = user.getString(AppUtils.customers_email_address);
                    Crashlytics.setUserIdentifier(Helpers.getUserId());
                    Crashlytics.setUserEmail(email);
                    Crashlytics.setUserName(firstName + " " + lastName);
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Decide initial fragment based on instance passed from intent
     */
    private void initializeFragment() {
        // A DishesFragment is always added first under the back-stack name "dishesFragment". That
        // makes it entry 0, which the back-stack loops in this class never pop, so it serves as
        // the base screen under whatever the launch key opens next.
        FragmentManager fragmentManager = getSupportFragmentManager();
        showSearchBar = false;
        fragmentManager.beginTransaction().add(R.id.fragment_container, DishesFragment.newInstance(selectedCategory), "dishesFragment")
                .addToBackStack("dishesFragment").commit();
        // The string switch maps the launch key to a code, and the second switch acts on that
        // code. A key that matches no case leaves value at -1, so only the base dishes screen
        // stays.
        int value = -1;
        if (instance != null) {
            switch (instance) {
                case "dishesFragment":
                    value = 0;
                    break;
                case "notificationFragment":
                    value = 1;
                    break;
                case "orderHistoryFragment":
                    value = 2;
                    break;
                case "myAccountFragment":
                    value = 3;
                    break;
                case "spreadAndEarnFragment ":
                    value = 4;
                    break;
                case "termsFragment":
                    value = 5;
                    break;
                case "talkToUsFragment ":
                    value = 6;
                    break;
                case "callUs":
                    value = 7;
                    break;
                case "listCoupons":
                    value = 8;
                    break;
                case "viewCartFragment":
                    value = 9;
                    break;
                case "walletHistory":
                    value = 10;
                    break;
            }
            switch (value) {
                // For the dishes key, the store status is checked and a fresh DishesFragment
                // replaces the base one, with the search bar enabled.
                case 0:
                    checkStoreStatus();
                    showSearchBar = true;
                    updateFragment(DishesFragment.newInstance(selectedCategory), "dishesFragment", true);
                    break;
                case 1:
                    updateFragment(NotificationFragment.newInstance(), "notificationFragment", true);
                    break;
                case 2:
                    updateFragment(OrderHistory.newInstance(), "orderHistoryFragment", true);
                    break;
                case 3:
                    updateFragment(MyAccount.newInstance(), "myAccountFragment", true);
                    break;
                case 4:
                    updateFragment(SpreadAndEarn.newInstance(), "spreadAndEarnFragment ", true);
                    break;
                case 5:
                    updateFragment(Terms.newInstance(), "termsFragment", true);
                    break;
                case 6:
                    updateFragment(TalkToUs.newInstance(), "talkToUsFragment ", true);
                    break;
                // The call-us key opens the dialer over the base dishes screen instead of changing
                // fragments.
                case 7:
                    Intent intentToCall = new Intent(Intent.ACTION_DIAL);
                    intentToCall.setData(Uri.parse("tel:080 0000 0000"));
                    startActivity(intentToCall);
                    break;
                case 8:
                    updateFragment(CouponListFragment.newInstance(), "listCoupons", true);
                    break;
                // The cart key does not open the cart directly. viewCart first asks the server
                // whether the store is open.
                case 9:
                    viewCart();
                    break;
                case 10:
                    updateFragment(WalletHistoryFragment.newInstance(), "walletHistory", true);
                default:
                    break;
            }
        } else {
            // With no launch key, the base dishes screen stays, is reported as the dishes listing
            // screen, and gets the search bar.
            mTracker.setScreenName("Dishes Listing.");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            showSearchBar = true;
        }
    }


    /**
     * Get information about store status
     */
    private void checkStoreStatus() {
        // The loader is shown until the response or error callback dismisses it. The rand
        // parameter is the current time, so each request URL differs.
        showLoader();
        String url = "http://api.example/v1/timing?rand=" + Helpers.getCurrentTimeInMilliseconds();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A false status puts the server's response text into the closed
                            // overlay and shows it. A true status or a missing status key hides
                            // the overlay.
                            if (response.has(AppUtils.status)) {
                                if (!response.getBoolean(AppUtils.status)) {
                                    storeClosedDescription.setText(response.getString(AppUtils.response));
                                    storeClosedLayout.setVisibility(View.VISIBLE);
                                } else {
                                    storeClosedLayout.setVisibility(View.GONE);
                                }
                            } else {
                                storeClosedLayout.setVisibility(View.GONE);
                            }
                            dismissLoader();
                        } catch (JSONException exception) {
                            exception.printStackTrace();
                            dismissLoader();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error only the loader is dismissed, and the overlay keeps whatever
                // visibility it had.
                Log.v(TAG, "" + error);
                dismissLoader();
            }
        });

        // Uses the app-wide timeout with Volley's default retry count and backoff, and is queued
        // on the application's shared request queue.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(Helpers.CONNECTION_TIMEOUT, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        App.getInstance().getRequestQueue().add(jsonObjReq);
    }

    /**
     * Initialize all required component and classes
     */
    private void initializeComponents() {
        // The back-stack listener is attached before any fragment is committed, so even the first
        // transaction updates currentFragment and the action bar.
        getSupportFragmentManager().addOnBackStackChangedListener(getListener());
        // Registration lets the onEvent methods below receive bus posts. onDestroy unregisters it.
        bus.register(this);
        mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer);
        // The drawer fragment is declared in the layout and is only configured here. Many methods
        // call isDrawerOpen on it, so it must be set before any event or menu callback runs.
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), true);
        mProgressDialog = Progression.initProgression(this, 4);
        mProgressDialog.setColor(0xFF6F2F85);
        storeClosedLayout = (RelativeLayout) findViewById(R.id.store_closed);
        // The store-closed overlay starts hidden until a timing response reports the store as
        // closed.
        storeClosedLayout.setVisibility(View.GONE);
        storeClosedDescription = (TextView) findViewById(R.id.store_closed_description);
    }

    /**
     * Show/Hide loader based on event trigger
     */
    public void onEvent(LoadProgressEvent loadProgressEvent) {
        // Fragments post this event to drive the same loader that the store-status requests use,
        // so whichever caller dismisses first hides it for all of them.
        if (loadProgressEvent.isShowLoader()) {
            showLoader();
        } else {
            dismissLoader();
        }
    }

    /**
     * Get the category selected from navigation drawer
     */
    public void onEvent(PassValues passValuesEvent) {
        // Only events whose key is the selected-category key are handled. The value is cast to
        // int, so it must hold an Integer for this key.
        if (passValuesEvent.getKey().equals(AppUtils.selectedCategory)) {
            selectedCategory = (int) passValuesEvent.getValue();
        }
    }

    /**
     * Listen to cart updation event
     */
    public void onEvent(EmptyCartEvent emptyCartEvent) {
        // If the nav drawer is closed, then update the action bar appropriately to make the "Cart"
        // menu item visible.
        if (!mNavigationDrawerFragment.isDrawerOpen()) {
            // Runs after viewCart empties the cart, so the cart badge is redrawn with the new
            // count.
            updateActionBar();
        }
    }

    /**
     * Lets any component open a screen through the bus. The store status is rechecked first, then
     * the fragment is shown with the tag and back-stack choice carried by the event.
     */
    public void onEvent(UpdateFragment updateFragment) {
        checkStoreStatus();
        updateFragment(updateFragment.getFragmentInstance(), updateFragment.getFragmentTag(),
                updateFragment.isAddToBackStack());
    }

    /**
     * Show loader when event triggered
     */
    private void showLoader() {
        // Guarded so that repeated calls from overlapping requests do not show the dialog twice.
        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    /**
     * Dismiss loader when event triggered
     */
    private void dismissLoader() {
        // Guarded so that a second dismissal, for example from both a bus event and a request
        // callback, is harmless.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Initialize tracker instance
     */
    private void initializeValues() {
        // The tracker comes from the application object and is used by updateFragment and
        // initializeFragment for screen views.
        App application = (App) getApplication();
        mTracker = application.getDefaultTracker();
    }

    /**
     * Update the menu items of the action bar
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is kept even when the drawer is open, so that updateActionBar and
        // updateSearchView can later find the cart, search and filter items in it.
        mMenu = menu;
        if (!mNavigationDrawerFragment.isDrawerOpen()) {
            // Only show items in the action bar relevant to this screen
            // if the drawer is not showing. Otherwise, let the drawer
            // decide what to show in the action bar.
            getMenuInflater().inflate(R.menu.master_menu, menu);
            //Search and Close Search action bar menu items
            MenuItem search = mMenu.findItem(R.id.action_search);
            MenuItem closeSearch = mMenu.findItem(R.id.action_close_search);
            MenuItem filter = mMenu.findItem(R.id.action_filter);
            // Search, close-search and filter start hidden. updateActionBar, called next, shows
            // them only when showSearchBar is true.
            search.setVisible(false);
            closeSearch.setVisible(false);
            filter.setVisible(false);

            updateActionBar();

            return super.onCreateOptionsMenu(menu);
        }else{
            return super.onCreateOptionsMenu(menu);
        }

    }

    /**
     * Each time the screen resumes, the stored store status is updated through Helpers with the
     * value 0.
     */
    @Override
    public void onResume(){
        super.onResume();
        Helpers.updateStoreStatus(0);
    }

    /**
     * Update the action bar items
     */
    private void updateActionBar() {
        // The whole refresh is skipped while the drawer is open or before the menu exists, but
        // restoreActionBar at the end always runs.
        if (!mNavigationDrawerFragment.isDrawerOpen()) {
            if (mMenu != null) {
                //Cart icon with count
                MenuItem item = mMenu.findItem(R.id.action_cart);
                // The cart's action view is replaced each time, so the badge shows the current
                // count from Helpers and a new click listener is attached.
                MenuItemCompat.setActionView(item, R.layout.cart_icon_with_count);
                FrameLayout notifCount = (FrameLayout) MenuItemCompat.getActionView(item);
                TextView tv = (TextView) notifCount.findViewById(R.id.actionbar_notifcation_textview);
                tv.setText(Integer.toString(Helpers.getCartItemsCount()));
                notifCount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the badge plays the click animation and goes through viewCart,
                        // so the store-open check also applies here.
                        v.startAnimation(AnimationUtils.loadAnimation(DishesByCategoryActivity.this, R.anim.click_animation));
                        viewCart();
                    }
                });

                //Search and Close Search action bar menu items
                final MenuItem search = mMenu.findItem(R.id.action_search);
                final MenuItem closeSearch = mMenu.findItem(R.id.action_close_search);
                MenuItem filterAction = mMenu.findItem(R.id.action_filter);

                // showSearchBar is set true only for the dishes and search screens.
                if (showSearchBar) {
                    search.setVisible(true);
                    filterAction.setVisible(true);
                    closeSearch.setVisible(false);
                    // Opening search replaces the screen with an empty SearchFragment and swaps
                    // the search icon for the close icon. Returning false leaves normal menu
                    // handling in place.
                    search.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            updateFragment(SearchFragment.newInstance(null), AppUtils.searchFragment, true);
                            search.setVisible(false);
                            closeSearch.setVisible(true);
                            return false;
                        }
                    });
                    closeSearch.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            closeSearch.setVisible(false);
                            search.setVisible(true);
                            // Closing search from this listener only restores the default action
                            // bar and swaps the icons back; the search fragment itself stays on
                            // the stack.
                            restoreActionBar();
                            return false;
                        }
                    });

                    filterAction.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            showFilterDialog();
                            return false;
                        }
                    });

                } else {
                    // Screens without search hide all three items.
                    search.setVisible(false);
                    closeSearch.setVisible(false);
                    filterAction.setVisible(false);
                }
            }
        }

        restoreActionBar();

    }

    /**
     * Builds the veg or non-veg filter dialog from a layout. Choosing an option stores it through
     * Helpers, closes the dialog and rebuilds the current dish list. Cancel only closes the dialog
     * and keeps the stored choice.
     */
    private void showFilterDialog() {
        View viewInflated = getLayoutInflater().inflate(R.layout.filter_layout, null);
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setView(viewInflated);
        CardView filterAll, filterVeg, filterNonVeg;
        filterAll = (CardView) viewInflated.findViewById(R.id.filter_all);
        filterVeg = (CardView) viewInflated.findViewById(R.id.filter_veg);
        filterNonVeg = (CardView) viewInflated.findViewById(R.id.non_veg_filter);
        final ImageView allFilterSelection, vegFilterSelection, nonVegFilterSelection, cancelAction;
        allFilterSelection = (ImageView) viewInflated.findViewById(R.id.all_selection);
        vegFilterSelection = (ImageView) viewInflated.findViewById(R.id.veg_selection);
        nonVegFilterSelection = (ImageView) viewInflated.findViewById(R.id.non_veg_selection);
        cancelAction = (ImageView) viewInflated.findViewById(R.id.cancel_action);

        // The radio images reflect the stored choice. A stored value other than the three known
        // ones leaves the images as the layout defines them.
        if (Helpers.getFilterSelection().equals("all")) {
            allFilterSelection.setImageResource(R.drawable.radio_button_active);
            vegFilterSelection.setImageResource(R.drawable.radio_button_bg);
            nonVegFilterSelection.setImageResource(R.drawable.radio_button_bg);
        } else if (Helpers.getFilterSelection().equals("veg")) {
            allFilterSelection.setImageResource(R.drawable.radio_button_bg);
            vegFilterSelection.setImageResource(R.drawable.radio_button_active);
            nonVegFilterSelection.setImageResource(R.drawable.radio_button_bg);
        } else if (Helpers.getFilterSelection().equals("non-veg")) {
            allFilterSelection.setImageResource(R.drawable.radio_button_bg);
            vegFilterSelection.setImageResource(R.drawable.radio_button_bg);
            nonVegFilterSelection.setImageResource(R.drawable.radio_button_active);
        }


        // The dialog is created before the click listeners are attached, because each listener
        // must dismiss this same instance.
        final android.app.AlertDialog alertDialog = dialog.create();

        filterAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allFilterSelection.setImageResource(R.drawable.radio_button_active);
                vegFilterSelection.setImageResource(R.drawable.radio_button_bg);
                nonVegFilterSelection.setImageResource(R.drawable.radio_button_bg);
                Helpers.filterSelection("all");
                alertDialog.dismiss();
                updateDishes();
            }
        });

        filterVeg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allFilterSelection.setImageResource(R.drawable.radio_button_bg);
                vegFilterSelection.setImageResource(R.drawable.radio_button_active);
                nonVegFilterSelection.setImageResource(R.drawable.radio_button_bg);
                Helpers.filterSelection("veg");
                alertDialog.dismiss();
                updateDishes();
            }
        });

        filterNonVeg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allFilterSelection.setImageResource(R.drawable.radio_button_bg);
                vegFilterSelection.setImageResource(R.drawable.radio_button_bg);
                nonVegFilterSelection.setImageResource(R.drawable.radio_button_active);
                Helpers.filterSelection("non-veg");
                alertDialog.dismiss();
                updateDishes();
            }
        });

        cancelAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();

    }

    /**
     * Only the dishes and search screens react to a filter change. The dishes list is rebuilt for
     * selectedCategory and the search list for the last searchString. Any other screen, or no
     * screen, is left alone.
     */
    private void updateDishes() {
        if (currentFragment != null) {
            if (currentFragment instanceof DishesFragment) {
                updateFragment(DishesFragment.newInstance(selectedCategory), "dishesFragment", true);
            } else if (currentFragment instanceof SearchFragment) {
                updateFragment(SearchFragment.newInstance(searchString), AppUtils.searchFragment, true);
            }
        }
    }

    /**
     * Requires mMenu, so it only works after onCreateOptionsMenu has run. It puts the search
     * layout into the action bar as a custom view, which restoreActionBar later hides.
     */
    private void updateSearchView() {
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.search_view);
        //Search and Close Search action bar menu items
        final MenuItem search = mMenu.findItem(R.id.action_search);
        final MenuItem closeSearch = mMenu.findItem(R.id.action_close_search);
        if (showSearchBar) {
            mSearchInput = (EditText) actionBar.getCustomView().findViewById(R.id.search_input);
            mSearchInput.requestFocus();
            // Restores the previous query. The keyboard is raised only when the box is empty, so
            // returning to earlier results does not cover them.
            mSearchInput.setText(searchString);
            //Show Keyboard
            if (mSearchInput.getText().length() == 0) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(mSearchInput, InputMethodManager.SHOW_IMPLICIT);
            }

            mSearchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    // Only the keyboard's search action is handled. It saves the query for later
                    // filter rebuilds and pushes a new SearchFragment for it, and returning true
                    // consumes the action.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        Log.v(TAG, "Clicked Search button");
                        String query = mSearchInput.getText().toString();
                        searchString = query;
                        updateFragment(SearchFragment.newInstance(query), AppUtils.searchFragment, true);
                        handled = true;
                    }
                    return handled;
                }
            });

            search.setVisible(false);
            closeSearch.setVisible(true);
            // Scans entries from the top down to index 1, and queues one pop for each entry named
            // as a search screen. For example, with the stack dishes, search, search, two pops are
            // queued and dishes remains. Entry 0 is never examined.
            closeSearch.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    FragmentManager fm = getSupportFragmentManager();
                    for (int i = fm.getBackStackEntryCount() - 1; i > 0; i--) {
                        if (fm.getBackStackEntryAt(i).getName().equals(AppUtils.searchFragment))
                            fm.popBackStack();
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Update specified fragment onto the container
     *
     * @param fragment             The fragment to be updated
     * @param fragmentName         The tag involved for the fragment
     * @param flagToAddToBackstack Whether to add fragment and tag values to backstack or not
     */
    private void updateFragment(Fragment fragment, String fragmentName, boolean flagToAddToBackstack) {

        // Hides the keyboard from whichever view has focus, so it does not stay open over the next
        // screen.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow((null == view ? null : view.getWindowToken()), 0);
        }
        // The fragment name is reported as the analytics screen name.
        mTracker.setScreenName(fragmentName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Replaces whatever occupies the container. The fragment name becomes the back-stack entry
        // name, and onBackPressed and the close-search loops match against that name, so callers
        // must reuse the exact same strings.
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        if (flagToAddToBackstack) {
            fragmentTransaction.addToBackStack(fragmentName);
        }

        // Answers from the server can arrive after the activity saved its state.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Restore the default action bar
     */
    private void restoreActionBar() {
        // The navigation mode, title and custom view change only when the SDK level is above
        // HONEYCOMB.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB) {
            // Turns off the custom search view and title display, undoing what updateSearchView
            // set.
            actionBar = getSupportActionBar();
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setTitle(getString(R.string.app_name));
            actionBar.setDisplayShowCustomEnabled(false);
        }
    }

    /**
     * Every drawer choice turns off the search bar first. The position must be a valid index into
     * the menu list from Helpers.
     */
    @Override
    public void onNavigationDrawerItemSelected(int position) {
        showSearchBar = false;
        ArrayList<MenuLists> menuLists = Helpers.getMenuLists();
        if (menuLists.get(position) != null) {
            String fragmentName = menuLists.get(position).getMenuLocation();
            // The menu location decides the action. Home starts the MasterMenu activity, call-us
            // opens the dialer, and any other location replaces the screen with that item's
            // fragment, named by its location.
            if (!fragmentName.equals(AppUtils.home) && !fragmentName.equals("callUs")) {
                updateFragment(menuLists.get(position).getFragmentInstance(), fragmentName, true);
            } else if (fragmentName.equals("callUs")) {
                Intent intentToCall = new Intent(Intent.ACTION_DIAL);
                intentToCall.setData(Uri.parse("tel:080 0000 0000"));
                startActivity(intentToCall);
            } else {
                Intent i = new Intent(this, MasterMenu.class);
                startActivity(i);
            }
        }
    }

    /**
     * Update the cart with the changed dish quantity and refresh the cart count in the action bar
     *
     * @param dishId       The dish id of the dish whose quantity is to be changed
     * @param dishQuantity The quantity of the dish to be updated
     */
    @Override
    public void updatedItemCount(String dishId, int dishQuantity, String dishName, String dishPrice, int categoryId, int subCategoryId, String dishModel) {
        // A null dish id skips the cart write but still refreshes the cart badge.
        if (dishId != null) {
            Helpers.updateCart(dishId, dishQuantity, dishName, dishPrice, categoryId, subCategoryId, dishModel);
        }

        // If the nav drawer is closed, then update the action bar appropriately to make the "Cart"
        // menu item visible.
        if (!mNavigationDrawerFragment.isDrawerOpen()) {
            updateActionBar();
        }
    }

    /**
     * Get the interaction code sent by a fragment in order to load the respective fragments
     *
     * @param interaction The AppUtils code of the screen to show
     */
    @Override
    public void onFragmentInteraction(int interaction) {
        // The search bar is turned off by default, and only the two dishes cases turn it back on.
        // After the switch the action bar is refreshed, so the cart count and the search items
        // match the new screen.
        showSearchBar = false;
        switch (interaction) {
            case AppUtils.EDIT_CART_FLAG:
                updateFragment(EditCartFragment.newInstance(), "editCartFragment", true);
                break;
            case AppUtils.VIEW_CART_FLAG:
                viewCart();
                break;
            // Clears the stored category and subcategory and opens dishes for category 0.
            case AppUtils.VIEW_DISHES:
                showSearchBar = true;
                Helpers.removeSubCategory();
                Helpers.removeCategory();
                updateFragment(DishesFragment.newInstance(0), "dishesFragment", true);
                break;
            case AppUtils.VERIFY_MOBILE_NUMBER:
                updateFragment(VerifyMobileNumberFragment.newInstance(), "verifyMobileNumberFragments", true);
                break;
            // Most checkout steps recheck the store status before showing their CheckoutFragment
            // mode, so the closed overlay can appear in the middle of checkout. The mode string
            // doubles as the back-stack name that onBackPressed groups on.
            case AppUtils.VIEW_ORDER_DETAILS_WITH_COUPON_FORM:
                checkStoreStatus();
                updateFragment(CheckoutFragment.newInstance("orderDetailsWithCouponForm"), "orderDetailsWithCouponForm", true);
                break;
            case AppUtils.SHOW_COUPONS:
                checkStoreStatus();
                updateFragment(CheckoutFragment.newInstance("showCoupons"), "showCoupons", true);
                break;
            case AppUtils.SHOW_WNT_CASH:
                checkStoreStatus();
                updateFragment(CheckoutFragment.newInstance("applyWNTCash"), "applyWNTCash", true);
                break;
            case AppUtils.DELIVERY_ADDRESS:
                checkStoreStatus();
                updateFragment(CheckoutFragment.newInstance("deliveryAddress"), "deliveryAddress", true);
                break;
            case AppUtils.ADD_NEW_ADDRESS:
                checkStoreStatus();
                updateFragment(CheckoutFragment.newInstance("addAddress"), "addAddress", true);
                break;
            case AppUtils.PAYMENT_COD:
                checkStoreStatus();
                updateFragment(CheckoutFragment.newInstance("paymentCOD"), "paymentCOD", true);
                break;
            // The card payment step opens without a store-status check.
            case AppUtils.PAYMENT_CARD:
                updateFragment(CheckoutFragment.newInstance("paymentNetCard"), "paymentNetCard", true);
                break;
            case AppUtils.PAYMENT_NETBANKING:
                checkStoreStatus();
                updateFragment(CheckoutFragment.newInstance("paymentNetBanking"), "paymentNetBanking", true);
                break;
            case AppUtils.SHOW_SUCCESS_ORDER:
                checkStoreStatus();
                updateFragment(CheckoutFragment.newInstance("successMessage"), "successMessage", true);
                break;
            // Opens dishes for the category stored in Helpers rather than selectedCategory.
            case AppUtils.VIEW_DISHES_BY_SUB_CATEGORY:
                showSearchBar = true;
                updateFragment(DishesFragment.newInstance(Helpers.getCategory()), "dishesFragment", true);
                break;
            case AppUtils.ADD_BEVERAGES:
                checkStoreStatus();
                updateFragment(AddBeverages.newInstance(AppUtils.addBeverages), AppUtils.addBeverages, true);
                break;
            case AppUtils.HOME_LAYOUT:
                checkStoreStatus();
                // Queues a pop for every entry above index 0, the same top-down loop as the other
                // back-stack loops, then hands over to the default back handling.
                FragmentManager fm = getSupportFragmentManager();
                for (int i = fm.getBackStackEntryCount() - 1; i > 0; i--) {
                    fm.popBackStack();
                }
                super.onBackPressed();
                break;
            case AppUtils.ORDER_DETAILS:
                updateFragment(OrderDetails.newInstance(AppUtils.orderDetails), AppUtils.orderDetails, true);
                break;
            case AppUtils.ORDER_STATUS:
                updateFragment(OrderStatus.newInstance(), AppUtils.orderStatus, true);
                break;
            case AppUtils.TALK_TO_US:
                updateFragment(TalkToUs.newInstance(), "talkToUsFragment ", true);
                break;
            case AppUtils.EDIT_ACCOUNT:
                updateFragment(EditAccount.newInstance(), AppUtils.editAccount, true);
                break;
            case AppUtils.MY_ACCOUNT:
                updateFragment(MyAccount.newInstance(), "myAccountFragment", true);
                break;
            case AppUtils.CALL_US:
                Intent intentToCall = new Intent(Intent.ACTION_DIAL);
                intentToCall.setData(Uri.parse("tel:080 0000 0000"));
                startActivity(intentToCall);
                break;
            case AppUtils.PAYMENT_CARD_ON_DELIVERY:
                checkStoreStatus();
                updateFragment(CheckoutFragment.newInstance("cardOnDelivery"), "cardOnDelivery", true);
                break;
            case AppUtils.PAYMENT_OPTIONS:
                checkStoreStatus();
                updateFragment(PaymentOptionsFragment.newInstance(), AppUtils.paymentOptions, true);
                break;
            default:
                break;
        }

        // If the nav drawer is closed, then update the action bar appropriately to make the "Cart"
        // menu item visible.
        if (!mNavigationDrawerFragment.isDrawerOpen()) {
            updateActionBar();
        }
    }


    /**
     * Open the cart if the store is open; otherwise empty the cart
     */
    private void viewCart() {
        // Opens the cart only after the timing endpoint answers. The loader stays up until a
        // callback dismisses it.
        showLoader();
        String url = "http://api.example/v1/timing?rand=" + Helpers.getCurrentTimeInMilliseconds();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.has(AppUtils.status)) {
                                // When the store is closed, the user is told, the stored cart is
                                // emptied and an EmptyCartEvent is posted. This activity receives
                                // that event and redraws the cart badge with the new count.
                                if (!response.getBoolean(AppUtils.status)) {
                                    Toast.makeText(DishesByCategoryActivity.this, "Store is closed. You can't place a order now!", Toast.LENGTH_LONG).show();
                                    Helpers.removeCartItems();
                                    if (bus != null) {
                                        bus.post(new EmptyCartEvent());
                                    }
                                } else {
                                    updateFragment(ViewCartFragment.newInstance(), "viewCartFragment", true);
                                }

                            } else {
                                // A response without a status key is treated as an open store.
                                updateFragment(ViewCartFragment.newInstance(), "viewCartFragment", true);
                            }
                            dismissLoader();
                        } catch (JSONException exception) {
                            exception.printStackTrace();
                            dismissLoader();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the cart is not opened, and only the loader is dismissed.
                Log.v(TAG, "" + error);
                dismissLoader();
            }
        });

        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(Helpers.CONNECTION_TIMEOUT, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        App.getInstance().getRequestQueue().add(jsonObjReq);
    }

    /**
     * Manage the backstack when backpresed is called
     */
    @Override
    public void onBackPressed() {
        // A saved-order flag takes priority. It is cleared, and MasterMenu is started instead of
        // any back-stack handling.
        FragmentManager fm = getSupportFragmentManager();
        if (Helpers.getOrderSavedStatus()) {
            Helpers.removeOrderSavedStatus();
            Intent i = new Intent(this, MasterMenu.class);
            startActivity(i);
        } else {
            if (fm.getBackStackEntryCount() > 1) {
                // With more than one entry and the drawer open, Back only closes the drawer.
                if (!mNavigationDrawerFragment.isDrawerOpen()) {
                    // When a search screen is on top, every search entry above index 0 is popped.
                    // The loop queues one pop for each matching name, scanning from the top down.
                    if (fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName().equals(AppUtils.searchFragment)) {
                        for (int i = fm.getBackStackEntryCount() - 1; i > 0; i--) {
                            if (fm.getBackStackEntryAt(i).getName().equals(AppUtils.searchFragment))
                                fm.popBackStack();
                        }
                    } else if (fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName().equals("viewCartFragment")) {
                        // When the cart is on top, the whole checkout group is unwound. One pop is
                        // queued for each entry at index 1 or above whose name is one of the
                        // listed cart, address, coupon, cash or payment screens.
                        for (int i = fm.getBackStackEntryCount() - 1; i > 0; i--) {
                            if (fm.getBackStackEntryAt(i).getName().equals("viewCartFragment") || fm.getBackStackEntryAt(i).getName().equals("deliveryAddress")
                                    || fm.getBackStackEntryAt(i).getName().equals("addAddress") || fm.getBackStackEntryAt(i).getName().equals("orderDetailsWithCouponForm")
                                    || fm.getBackStackEntryAt(i).getName().equals("showCoupons") || fm.getBackStackEntryAt(i).getName().equals("applyWNTCash")
                                    || fm.getBackStackEntryAt(i).getName().equals("paymentCOD") || fm.getBackStackEntryAt(i).getName().equals("paymentNetBanking")
                                    || fm.getBackStackEntryAt(i).getName().equals("paymentNetCard") || fm.getBackStackEntryAt(i).getName().equals("cardOnDelivery")
                                    || fm.getBackStackEntryAt(i).getName().equals("editCartFragment"))
                                fm.popBackStack();
                        }
                    } else if (fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName().equals("deliveryAddress")) {
                        // When the address list is on top, it is popped together with any
                        // add-address entries.
                        for (int i = fm.getBackStackEntryCount() - 1; i > 0; i--) {
                            if (fm.getBackStackEntryAt(i).getName().equals("deliveryAddress") || fm.getBackStackEntryAt(i).getName().equals("addAddress")
                                    )
                                fm.popBackStack();
                        }
                    } else {
                        // Any other screen on top is popped singly.
                        fm.popBackStack();
                    }
                } else {
                    mNavigationDrawerFragment.closeDrawer();
                }
            } else {
                // With one entry or none, the default handling runs. If that leaves the container
                // empty, the listener's null-fragment branch finishes the activity.
                super.onBackPressed();
            }
        }
    }

    /**
     * Get call back from Search Fragment. Change the fragment to perform search and change the Action Bar Search View
     */
    @Override
    public void updateSearchListener() {
        // Called by the search fragment so that the action bar shows the search box with the
        // stored query.
        updateSearchView();
    }

    /**
     * Perform any clean up tasks
     */
    @Override
    public void onDestroy() {
        // Unregisters from the bus so that posts after destruction no longer reach this activity.
        super.onDestroy();
        if (bus != null) {
            bus.unregister(this);
        }
    }

    /**
     * Identify the network status when network state changes
     *
     * @param connectionEvent Gets triggered when network state changes
     */
    public void onEvent(NetworkConnectionEvent connectionEvent) {
        // The network dialog is shown when the connection drops and dismissed when it returns.
        // Both helpers are idempotent.
        if (connectionEvent.isConnected()) {
            connected();
        } else {
            notConnected();
        }
    }

    /**
     * Show network not available dialog
     */
    private void notConnected() {
        // Requires the dialog built in initializeNetworkAvailabilityDialog, which onCreate runs
        // before the bus is registered.
        if (!networkNotAvailableDialog.isShowing()) {
            networkNotAvailableDialog.show();
        }
    }

    /**
     * Dismiss network not available dialog
     */
    private void connected() {
        if (networkNotAvailableDialog.isShowing()) {
            networkNotAvailableDialog.dismiss();
        }
    }

    /**
     * Initialize Network not available dialog
     */
    protected void initializeNetworkAvailabilityDialog() {
        // The dialog is built once and reused for every connection change. The Ok button has an
        // empty handler, so pressing it only dismisses the dialog.
        networkNotAvailableDialogBuilder = new android.app.AlertDialog.Builder(this).setTitle("Internet not available!").setMessage("Internet is not available in your device. Please check your internet connection").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        }).setIcon(android.R.drawable.ic_dialog_alert);
        networkNotAvailableDialog = networkNotAvailableDialogBuilder.create();
    }

    /**
     * The listener fires on every push and pop, which keeps currentFragment and the action bar in
     * line with the container.
     */
    private FragmentManager.OnBackStackChangedListener getListener() {
        return new FragmentManager.OnBackStackChangedListener() {

            public void onBackStackChanged() {
                // The support library reports a change before its transaction has run, so the
                // container is read once the main thread is free again.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        FragmentManager manager = getSupportFragmentManager();

                        if (manager != null) {

                            currentFragment = manager.findFragmentById(R.id.fragment_container);
                            updateFragmentOnBackPressed(currentFragment);
                        }
                    }
                });
            }
        };
    }

    /**
     * Adjusts the UI for the fragment that has just become current. When a signed-in user lands on
     * the mobile-verification screen, it is popped so Back skips over it.
     */
    private void updateFragmentOnBackPressed(Fragment currentFragment) {
        FragmentManager fm = getSupportFragmentManager();
        if ((Helpers.getUserId() != null) && currentFragment instanceof VerifyMobileNumberFragment) {
            fm.popBackStack();
        } else if (currentFragment instanceof SearchFragment) {
            // The search screen gets the search box rebuilt, and the dishes screen gets the search
            // and filter items.
            showSearchBar = true;
            updateSearchView();
        } else if (currentFragment instanceof DishesFragment) {
            showSearchBar = true;
            updateActionBar();
        } else if (currentFragment == null) {
            for (int i = fm.getBackStackEntryCount() - 1; i > 0; i--) {
                fm.popBackStack();
            }
            super.onBackPressed();
        } else {
            // Any other screen drops the remembered query and hides the search items.
            searchString = null;
            showSearchBar = false;
            updateActionBar();
        }
    }

    /**
     * Only a non-null response is reported, using its message.
     */
    @Override
    public void onPaymentComplete(TransactionResponse transactionResponse) {
        if (transactionResponse != null) {
            showSnackBar(transactionResponse.getMessage());
        }

    }

    /**
     * Handles only the two wallet payment types. Any other type does nothing.
     */
    @Override
    public void onPaymentTypeSelected(AppUtils.PaymentType paymentType, Amount amount) {

        if (paymentType == AppUtils.PaymentType.NEW_CITRUS_CASH) {
            // "#.00" is the amount format passed to getBill. The bill must load successfully
            // before simpliPay runs; a failure to fetch it is shown like a payment error.
            citrusClient.getBill(Helpers.getBillUrl(), amount, "#.00",
                    new com.belretia.sdk.Callback<PaymentBill>() {


                        @Override
                        public void success(final PaymentBill paymentBill) {
                            // The fetched bill is wrapped as a wallet-cash payment and paid
                            // through simpliPay. Success and failure both appear as a snackbar
                            // message.
                            final PaymentType.CitrusCash citrusCash = new PaymentType.CitrusCash(paymentBill);

                            citrusClient.simpliPay(citrusCash,
                                    new com.belretia.sdk.Callback<TransactionResponse>() {
                                        @Override
                                        public void success(TransactionResponse transactionResponse) {

                                            if (getApplicationContext() != null) {
                                                showSnackBar(transactionResponse.getMessage());
                                            }
                                        }

                                        @Override
                                        public void error(CitrusError error) {
                                            if (getApplicationContext() != null) {
                                                showSnackBar(error.getMessage());
                                            }
                                        }
                                    });
                        }

                        @Override
                        public void error(CitrusError error) {
                            if (getApplicationContext() != null) {
                                showSnackBar(error.getMessage());
                            }
                        }
                    });


        } else if (paymentType == AppUtils.PaymentType.CITRUS_CASH) {

            // prepaidPay can throw before any callback runs, for example while building the
            // payment. The exception message is then shown the same way a callback error is.
            try
            {
                citrusClient.prepaidPay(new PaymentType.CitrusCash(amount, Helpers.getBillUrl()),
                        new com.belretia.sdk.Callback<PaymentResponse>() {
                            @Override
                            public void success(PaymentResponse paymentResponse) {

                                if (getApplicationContext() != null) {
                                    showSnackBar(paymentResponse.getMessage());
                                }
                            }

                            @Override
                            public void error(CitrusError error) {
                                if (getApplicationContext() != null) {
                                    showSnackBar(error.getMessage());
                                }
                            }
                        });
            } catch (CitrusException e)
            {
                e.printStackTrace();
                if (getApplicationContext() != null) {
                    showSnackBar(e.getMessage());
                }
            }


        }
    }

    @Override
    public void onPaymentTypeSelected(AppUtils.DPRequestType dpRequestType, Amount originalAmount, String couponCode, Amount alteredAmount) {

    }

    /**
     * Saving the cashout details and starting the cashout are two independent requests started
     * back to back. Neither waits for the other, so their snackbars may arrive in either order.
     */
    @Override
    public void onCashoutSelected(CashoutInfo cashoutInfo) {
        citrusClient.saveCashoutInfo(cashoutInfo, new com.belretia.sdk.Callback<CitrusResponse>() {
            @Override
            public void success(CitrusResponse citrusResponse) {
                showSnackBar(citrusResponse.getMessage());
            }

            @Override
            public void error(CitrusError error) {
                showSnackBar(error.getMessage());
            }
        });

        citrusClient.cashout(cashoutInfo, new com.belretia.sdk.Callback<PaymentResponse>() {
            @Override
            public void success(PaymentResponse paymentResponse) {
                String message = "Cashout Failed";
                // Only a SUCCESSFUL status counts as success. Every other status returned on the
                // success path is reported as a failed cashout.
                if (paymentResponse.getStatus() == CitrusResponse.Status.SUCCESSFUL) {
                    message = "Cashout Was Successful";
                }

                showSnackBar(message);
            }

            @Override
            public void error(CitrusError error) {
                showSnackBar(error.getMessage());
            }
        });
    }

    @Override
    public void onUpdateProfileSelected() {

    }

    /**
     * Every result message in this activity goes through here. It is anchored on the bottom view
     * added to the container in onCreate and shown for the long duration.
     */
    @Override
    public void showSnackBar(String message) {

            Snackbar.make(snackBarParent, message, Snackbar.LENGTH_LONG).show();

    }
}
