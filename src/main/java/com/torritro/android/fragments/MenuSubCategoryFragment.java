/*
 * Shows the dishes of one menu category in a RecyclerView and lets the user change cart quantities
 * from that list. The dishes come from a category endpoint and are filtered by the stored veg or
 * non-veg selection. onCreateView inflates the layout, builds the retry policy and list, then
 * starts the fetch. The response fills allDishes and dishesBySubCategory and builds a
 * DishesBySubCategoryAdapter. Plus and minus clicks pass through dishClickListener, which gates
 * each change on the store status held in Helpers and queries the timing endpoint when that status
 * is unknown. Progress is shown and hidden by posting LoadProgressEvent on the default EventBus,
 * and cart changes reach the host activity through CartUpdationListener.
 */
package com.torritro.android.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.torritro.android.R;
import com.torritro.android.adapter.DishesBySubCategoryAdapter;
import com.torritro.android.events.EmptyCartEvent;
import com.torritro.android.events.LoadProgressEvent;
import com.torritro.android.helpers.App;
import com.torritro.android.helpers.Helpers;
import com.torritro.android.helpers.tabs.SlidingTabLayout;
import com.torritro.android.listeners.CartUpdationListener;
import com.torritro.android.listeners.DishClickListener;
import com.torritro.android.listeners.OnFragmentInteractionListener;
import com.torritro.android.objects.Dishes;
import com.torritro.android.utils.AppUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuSubCategoryFragment extends Fragment {

    public ViewPager viewPager;
    private static final String TAG = MenuSubCategoryFragment.class.getSimpleName();
    private ArrayList<String> categories;
    private String selectedCategory;
    private int selectedCategoryId;
    private int dishesCount;
    private Activity mActivity;
    private ProgressDialog progressDialog;
    private RecyclerView dishesLayout;
    private SlidingTabLayout categoryTabs;
    private LayoutInflater layoutInflater;
    /**
     * Dishes of the subcategory currently being parsed, keyed by dish id as a string; it is
     * replaced with a new map for each subcategory, so each entry of dishesBySubCategory keeps its
     * own map.
     */
    private LinkedHashMap<String, Dishes> dishesInformation = new LinkedHashMap<>();
    /**
     * Subcategory name to its dishes, in response order; its keys become subCategoriesArray for
     * the adapter.
     */
    private LinkedHashMap<String, LinkedHashMap<String, Dishes>> dishesBySubCategory = new LinkedHashMap<>();
    /**
     * Every dish that passed the filter, keyed by dish id string; after parsing it may be swapped
     * for one subcategory's map, and addItem and removeItem look dishes up and replace them here
     * before notifying the adapter built from this map.
     */
    private LinkedHashMap<String, Dishes> allDishes = new LinkedHashMap<>();
    private LinearLayout subCategoryContent, childlv1;
    private View rootview;
    private String[] subCategoriesArray;
    private String selectedSubCategoryName, subCategoryNameValue;
    private DefaultRetryPolicy requestPolicy;
    private int socketTimeout = Helpers.CONNECTION_TIMEOUT;
    private int cartItemCount = 0;

    private EventBus bus;
    private DishesBySubCategoryAdapter dishesAdapter;
    private CartUpdationListener cartUpdationListener;

    /**
     * Receives row events from the adapter. Each quantity change first shows progress, and each
     * branch for statuses 0, 1 and 2 ends on a path that hides it again, either directly or from a
     * request callback.
     */
    private final DishClickListener dishClickListener = new DishClickListener() {
        @Override
        public void onPlusClick(int dishItemId) {
            bus.post(new LoadProgressEvent(true));
            // With status 0, a plus on dish 42 becomes checkStoreStatus("add", 42), and the item
            // is added only once the timing response reports the store open.
            if (Helpers.getStoreStatus() == 0) {
                checkStoreStatus("add", dishItemId);// Store status unknown. Check with API
            }
            else if(Helpers.getStoreStatus() == 1) {
                addItem(dishItemId); // Continue to add the items since store is open
            }
            else if (Helpers.getStoreStatus() == 2) {
                showStoreClosedError();
            }
        }

        @Override
        public void onMinusClick(int dishItemId) {
            bus.post(new LoadProgressEvent(true));
            if (Helpers.getStoreStatus() == 0) {
                checkStoreStatus("remove", dishItemId);// Store status unknown. Check with API
            }
            else if(Helpers.getStoreStatus() == 1) {
                removeItem(dishItemId); // Continue to remove the items since store is open
            }
            else if (Helpers.getStoreStatus() == 2) {
                showStoreClosedError();
            }
        }

        @Override
        public void onSubCategoryClickListener(String subCategoryName) {
            // Category and subcategory are stored before VIEW_DISHES_BY_SUB_CATEGORY is sent, so
            // whatever screen handles that code can read the selection back from Helpers.
            Helpers.updateAndStoreCategory(selectedCategoryId);
            Helpers.updateAndStoreSubCategory(subCategoryName);
            mListener.onFragmentInteraction(AppUtils.VIEW_DISHES_BY_SUB_CATEGORY);
        }
    };

    private OnFragmentInteractionListener mListener;

    // Required empty public constructor
    public MenuSubCategoryFragment() {
        // The result of App.getEventBus() is discarded; bus is the default EventBus instance, so
        // posted events reach subscribers registered on that default bus.
        App.getEventBus();
        bus = EventBus.getDefault();
    }

    public static MenuSubCategoryFragment newInstance(Bundle args) {
        MenuSubCategoryFragment menuSubCategoryFragment = new MenuSubCategoryFragment();
        menuSubCategoryFragment.setArguments(args);
        return menuSubCategoryFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null, so the fragment has to be created through newInstance
        // with a Bundle; a missing selectedCategoryId key yields 0.
        selectedCategory = getArguments().getString(AppUtils.SELECTED_CATEGORY);
        selectedCategoryId = getArguments().getInt("selectedCategoryId");
        // Without a subcategory argument the fragment shows all dishes; "all" is also the value
        // checked after parsing to decide whether to narrow the list.
        if (getArguments().getString("selectedSubCategory") != null) {
            selectedSubCategoryName = getArguments().getString("selectedSubCategory");
        }
        else {
            selectedSubCategoryName = "all";
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.fragment_dishes_by_sub_category, container, false);
        // initializeValues must run before the fetch because it builds requestPolicy, which the
        // request uses; initializeComponents sets up dishesLayout before the response can fill it.
        initializeValues();
        initializeComponents();
        getSubCategoryInformations();
        return rootview;
    }

    /**
     * Builds a new adapter on each call rather than updating the old one, and hides the progress
     * indicator only when allDishes is non-null. allDishes becomes null when the chosen
     * subcategory name is not a key of dishesBySubCategory, and the list is then left unset.
     */
    private void updateListView() {
        if (allDishes != null) {
            //Setup the recycler view using the "material design" approach
            dishesAdapter =  new DishesBySubCategoryAdapter(getContext(),allDishes, subCategoriesArray, dishClickListener, selectedSubCategoryName);
            dishesLayout.setAdapter(dishesAdapter);
            bus.post(new LoadProgressEvent(false));
        }
    }

    private void initializeComponents() {
        RecyclerView.LayoutManager layoutManager = null;
        layoutManager = new LinearLayoutManager(getContext());
        subCategoryContent = (LinearLayout) rootview.findViewById(R.id.sub_category_content);
        dishesLayout = (RecyclerView) rootview.findViewById(R.id.dishes);

        dishesLayout.setHasFixedSize(true);
        dishesLayout.setLayoutManager(layoutManager);

        // Progress shown here is hidden by updateListView or by the JSON error path once the fetch
        // finishes.
        bus.post(new LoadProgressEvent(true));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.v(TAG, "onActvity created");
    }

    public void getSubCategoryInformations() {
        // The timeout query parameter carries the current time in milliseconds, so the URL differs
        // on each call.
        String url = "https://api.foodstore.example/v1/category/" + selectedCategoryId + "?timeout=" + Helpers.getCurrentTimeInMilliseconds();

        Cache cache = App.getInstance().getRequestQueue().getCache();
        Cache.Entry entry = cache.get(url);
        // A cached entry whose server date is 30 or more minutes old, as measured by
        // Helpers.getMinutesDifference, is invalidated with full expiry, so the queue has to fetch
        // it again.
        if (entry != null) {
            long chacheTime = entry.serverDate;
            Log.v(TAG, "" + chacheTime);
            long diff = Helpers.getMinutesDifference(chacheTime, Helpers.getCurrentTimeInMilliseconds());
            if (diff >= 30) {
                App.getInstance().getRequestQueue().getCache().invalidate(url, true);
            }
        }

        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject responsInJson = new JSONObject(response);
                            JSONArray subCategories = responsInJson.getJSONArray(AppUtils.subCategories);

                            // Example: two subcategories holding 3 and 2 dishes under filter "all"
                            // give two entries in dishesBySubCategory, five in allDishes and a
                            // dishesCount of 5.
                            for (int j = 0; j < subCategories.length(); j++) {
                                JSONObject subCategory = subCategories.getJSONObject(j);
                                String subCategoryName = subCategory.getString(AppUtils.cat_name);

                                JSONArray dishes = subCategory.getJSONArray(AppUtils.dishes);

                                dishesInformation = new LinkedHashMap<>();

                                for (int k = 0; k < dishes.length(); k++) {
                                    JSONObject dish = dishes.getJSONObject(k);
                                    String dishCategory = dish.getString(AppUtils.cat_type);
                                    // Filter rule: "all" keeps every dish, "veg" keeps types V and
                                    // O, and "non-veg" keeps only N. Any other filter value keeps
                                    // none, which leaves the subcategory maps empty.
                                    if (Helpers.getFilterSelection().equals("all")
                                            || (Helpers.getFilterSelection().equals("veg") && dishCategory.equals("V"))
                                            || (Helpers.getFilterSelection().equals("veg") && dishCategory.equals("O"))
                                            || (Helpers.getFilterSelection().equals("non-veg") && dishCategory.equals("N"))) {
                                        int dishId = dish.getInt(AppUtils.productID);
                                        String dishName = dish.getString(AppUtils.productName);
                                        String dishImage = dish.getString(AppUtils.productImage);
                                        String dishDescription = dish.getString(AppUtils.productDescription);
                                        String dishPriceSingle = dish.getString(AppUtils.productSingleMRP);
                                        int subCategoryId = dish.getInt(AppUtils.subcat_id);
                                        // Full-portion fields are read only to require their presence
                                        dish.getInt(AppUtils.productPriceF);
                                        String dishCodeSingle = dish.getString(AppUtils.productCodeS);
                                        dish.getString(AppUtils.productCodeF);
                                        // A missing price arrives as the text "null" or as an
                                        // empty string and becomes "0", so Float.parseFloat gets a
                                        // number.
                                        if ("null".equals(dishPriceSingle) || dishPriceSingle.length() == 0) {
                                            dishPriceSingle = "0";
                                        }
                                        // The starting quantity comes from the count Helpers
                                        // already holds for this dish id, so dishes already in the
                                        // cart show their quantity.
                                        Dishes dishObject = new Dishes(dishId, Helpers.capitilizeAllFirst(dishName), dishDescription, dishImage,
                                                selectedCategoryId, subCategoryId, dishCategory, Float.parseFloat(dishPriceSingle), dishCodeSingle, Helpers.getCountByDishId(Integer.toString(dishId)));
                                        dishesInformation.put(Integer.toString(dishId), dishObject);

                                        // A dish id repeated across subcategories overwrites its
                                        // earlier entry in allDishes but is counted again in
                                        // dishesCount.
                                        allDishes.put(Integer.toString(dishId), dishObject);
                                        ++dishesCount;
                                    }
                                }
                                dishesBySubCategory.put(subCategoryName, dishesInformation);

                            }
                            // For a specific subcategory the list is narrowed to that
                            // subcategory's map, while the subcategory names still cover the whole
                            // category.
                            if (!"all".equals(selectedSubCategoryName)) {
                                allDishes = dishesBySubCategory.get(selectedSubCategoryName);
                            }
                            subCategoriesArray = dishesBySubCategory.keySet().toArray(new String[dishesBySubCategory.size()]);
                            updateListView();
                            Helpers.playAnim(dishesLayout, getContext(), R.anim.slide_up, 50);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            bus.post(new LoadProgressEvent(false));
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.v(TAG, "" + error);
                // On a network error the list is built from whatever allDishes already holds, with
                // no subcategory names.
                subCategoriesArray = new String[0];
                updateListView();
            }
        });

        // requestPolicy uses Helpers.CONNECTION_TIMEOUT as the initial timeout and allows one
        // retry with a backoff multiplier of 1.
        request.setRetryPolicy(requestPolicy);
        // The request goes to the App queue, whose cache was checked above.
        RequestQueue queue = App.getInstance().getRequestQueue();
        queue.add(request);
    }

    private void showStoreClosedError() {
        Toast.makeText(getContext(), "Store is closed. You can't place a order now!", Toast.LENGTH_LONG).show();
        bus.post(new LoadProgressEvent(false));
    }

    private void checkStoreStatus(final String cartStatus, final int dishItemId) {
        String storeStatusUrl = "https://api.foodstore.example/v1/timing?rand=" + Helpers.getCurrentTimeInMilliseconds();
        JsonObjectRequest storeStatusRequest = new JsonObjectRequest(storeStatusUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.v(TAG, response.toString());
                    // Only an explicit false status counts as closed; a response without the
                    // status key is treated as open. When the store is closed, the cart is
                    // emptied, status 2 stops later clicks from calling the API, and the host is
                    // asked to show VIEW_DISHES_BY_SUB_CATEGORY.
                    if (response.has(AppUtils.status) && response.getBoolean(AppUtils.status) == false) {
                        if (getContext() != null) Toast.makeText(getContext(), "Store is closed. You can't place a order now!", Toast.LENGTH_LONG).show();
                        Helpers.removeCartItems();
                        Helpers.updateStoreStatus(2);
                        if (bus != null) {
                             bus.post(new EmptyCartEvent());
                         }
                         if (mListener != null) {
                             mListener.onFragmentInteraction(AppUtils.VIEW_DISHES_BY_SUB_CATEGORY);
                         }
                    }
                    else {
                        // Status 1 lets later clicks skip the API, and the pending action then
                        // runs with the original dish id.
                        Helpers.updateStoreStatus(1);
                        if (cartStatus.equals("add")) { addItem(dishItemId); }
                        else { removeItem(dishItemId); }
                    }
                } catch (JSONException e) { e.printStackTrace(); }
                // Runs after both branches and after a JSON error, so progress is hidden even when
                // addItem or removeItem has already hidden it.
                bus.post(new LoadProgressEvent(false));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.v(TAG, "" + error);
                bus.post(new LoadProgressEvent(false));
            }
        });
        storeStatusRequest.setRetryPolicy(new DefaultRetryPolicy(Helpers.CONNECTION_TIMEOUT, 1, 1.0f));
        App.getInstance().getRequestQueue().add(storeStatusRequest);
    }

    /**
     * Replaces the dish with a copy whose quantity is one lower rather than changing it in place.
     * The dish must be in allDishes; otherwise dish is null and the first getter throws. Example:
     * quantity 2 becomes 1 in the list, and the cart listener receives the Helpers count minus
     * one.
     */
    private void removeItem(int dishItemId) {
        Dishes dish = allDishes.get(Integer.toString(dishItemId));
        Dishes updatedDish = new Dishes(dish.getDishItemId(), dish.getDishName(), dish.getDishDescription(),
                dish.getDishImage(), dish.getDishCategory(), dish.getDishSubCategory(),
                dish.getDishType(), dish.getDishPrice(), dish.getDishCode(), dish.getDishQuantity() - 1);
        allDishes.put(Integer.toString(dishItemId), updatedDish);
        dishesAdapter.notifyDataSetChanged();
        // Update main cart
        cartUpdationListener.updatedItemCount(Integer.toString(dishItemId), Helpers.getCountByDishId(Integer.toString(dishItemId)) - 1,
                                                       dish.getDishName(), Float.toString(dish.getDishPrice()),
                                                        dish.getDishCategory(), dish.getDishSubCategory(), dish.getDishCode());
        bus.post(new LoadProgressEvent(false));
    }

    /**
     * Same as removeItem but adds one. The list value comes from the stored dish and the cart
     * value from Helpers.getCountByDishId, each plus one.
     */
    private void addItem(int dishItemId) {
        Dishes dish = allDishes.get(Integer.toString(dishItemId));
        Dishes updatedDish = new Dishes(dish.getDishItemId(), dish.getDishName(), dish.getDishDescription(),
                dish.getDishImage(), dish.getDishCategory(), dish.getDishSubCategory(),
                dish.getDishType(), dish.getDishPrice(), dish.getDishCode(), dish.getDishQuantity() + 1);
        allDishes.put(Integer.toString(dishItemId), updatedDish);
        dishesAdapter.notifyDataSetChanged();
        cartUpdationListener.updatedItemCount(Integer.toString(dishItemId), Helpers.getCountByDishId(Integer.toString(dishItemId)) + 1,
                                                    dish.getDishName(), Float.toString(dish.getDishPrice()),
                                                    dish.getDishCategory(), dish.getDishSubCategory(), dish.getDishCode());
        bus.post(new LoadProgressEvent(false));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.v(TAG, "oonAttach");
        mActivity = activity;
        // This cast sits outside the try, so an activity lacking CartUpdationListener throws a
        // plain ClassCastException without the message below; the host must implement both
        // interfaces.
        cartUpdationListener = (CartUpdationListener) activity;
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // checkStoreStatus tests mListener for null because its response can arrive after the
        // fragment has detached.
        mListener = null;
    }

    // Sets small values that will be used
    private void initializeValues() {
        categories = new ArrayList<String>();
        layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dishesCount = 0;
        //Retry time-out policy variable
        requestPolicy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
    }
}
