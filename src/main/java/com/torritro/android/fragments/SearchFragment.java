/*
 * Searches dishes by name, keeps those that match the current diet filter, and lists them with
 * plus and minus buttons that change cart counts. newInstance stores the query in the arguments,
 * onCreate reads it back, and onCreateView sends the search request. The answer fills an
 * insertion-ordered map that backs the adapter. Plus and minus clicks go through a store status
 * held in Helpers: unknown triggers a timing request first, open changes the count at once, and
 * closed only shows a toast. Each count change rewrites the map entry, refreshes the adapter and
 * reports the new count to the host activity.
 */
package com.torritro.android.fragments;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.torritro.android.R;
import com.torritro.android.adapter.SearchAdapter;
import com.torritro.android.events.LoadProgressEvent;
import com.torritro.android.helpers.App;
import com.torritro.android.helpers.Helpers;
import com.torritro.android.listeners.CartUpdationListener;
import com.torritro.android.listeners.DishClickListener;
import com.torritro.android.listeners.OnFragmentInteractionListener;
import com.torritro.android.listeners.SearchListener;
import com.torritro.android.objects.Dishes;
import com.torritro.android.utils.AppUtils;

import de.greenrobot.event.EventBus;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link SearchFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SearchFragment extends Fragment{

    private static final String TAG = SearchFragment.class.getSimpleName();

    //Declaring data variables
    private String mQ;
    /**
     * Keyed by the dish id as a string and insertion-ordered, so the list shows dishes in the
     * order the server returned them. A repeated id replaces the earlier Dishes but keeps its
     * first position.
     */
    private LinkedHashMap<String, Dishes> dishesInformation = new LinkedHashMap<>();

    //Declaring adapter variables
    private SearchAdapter dishesAdapter;

    //Declaring listener variables
    private OnFragmentInteractionListener mListener;
    /**
     * Both listeners are the host activity; they are set in onAttach and cleared in onDetach, so
     * the add and remove paths assume the fragment is still attached.
     */
    private SearchListener mSearchUpdateListener;
    private CartUpdationListener cartUpdationListener;

    //Declaring components
    private RecyclerView searchResult;
    private TextView noResultFound;

    //Declaring progress variables
    private EventBus bus;

    //Declaring view
    private View v;


    /**
     * The query travels in the arguments bundle rather than a constructor parameter, so a fragment
     * the system recreates still finds it in onCreate.
     */
    public static SearchFragment newInstance(String mQ) {
        SearchFragment searchFragment = new SearchFragment();
        Bundle data = new Bundle();
        data.putString(AppUtils.mQ, mQ);
        searchFragment.setArguments(data);

        return searchFragment;
    }

    public SearchFragment() {
        App.getEventBus();
        // The bus is EventBus's default instance, and every LoadProgressEvent from this class is
        // posted to it.
        bus = EventBus.getDefault();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Throws if the fragment was built without newInstance, because getArguments() then
        // returns null.
        mQ = getArguments().getString(AppUtils.mQ);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle onSavedInstanceState) {


        v = inflater.inflate(R.layout.search_fragment, container, false);

        initializeComponents();
        initializeListeners();
        initializeAdapters();

        return v;
    }

    private void initializeComponents() {
        noResultFound = (TextView) v.findViewById(R.id.no_dish_found);
        searchResult = (RecyclerView) v.findViewById(R.id.search_result);
        // Tells the RecyclerView that changes to its items never change its own size, so adapter
        // updates skip a full re-layout of the view.
        searchResult.setHasFixedSize(true);
        searchResult.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    private void initializeListeners() {

    }

    private void initializeAdapters() {

        //Dishes Adapter
        if (mQ != null) {
            // Shows the progress indicator; both the success path and the error path of this
            // request post the matching false event to hide it.
            bus.post(new LoadProgressEvent(true));
            // Uri.encode escapes spaces and reserved characters, so a query such as "paneer tikka"
            // is sent as "paneer%20tikka".
            String url = "http://api.foodshop.example/v1/category/search-by-name?q=" + Uri.encode(mQ);

            JsonArrayRequest request = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    // An empty array shows the no-result text and leaves the list without an
                    // adapter.
                    if (response.length() == 0) {
                        noResultFound.setVisibility(View.VISIBLE);
                    } else {
                        for (int k = 0; k < response.length(); k++) {
                            try {
                                JSONObject dish = response.getJSONObject(k);
                                // getString throws when a key is missing. The catch below then
                                // skips only this dish, and the loop goes on with the next one;
                                // the same holds for every key read below.
                                String dishCategory = dish.getString(AppUtils.cat_type);
                                // Filter rule: "all" passes every dish, "veg" passes types V and
                                // O, and "non-veg" passes N; any other filter value passes
                                // nothing. For example, with "veg" a dish of type N is skipped and
                                // never enters the map.
                                if (Helpers.getFilterSelection().equals("all") ||
                                        (Helpers.getFilterSelection().equals("veg") &&
                                                dishCategory.equals("V")) ||
                                        (Helpers.getFilterSelection().equals("veg") &&
                                                dishCategory.equals("O")) ||
                                        (Helpers.getFilterSelection().equals("non-veg") &&
                                                dishCategory.equals("N"))) {

                                    int dishId = dish.getInt(AppUtils.productID);
                                    String dishName = dish.getString(AppUtils.productName);
                                    String dishImage = dish.getString(AppUtils.productImage);
                                    String dishDescription = dish.getString(AppUtils.productDescription);
                                    String dishPriceSingle = dish.getString(AppUtils.productSingleMRP);
                                    int subCategoryId = dish.getInt(AppUtils.subcat_id);
                                    dish.getInt(AppUtils.productPriceF);
                                    int categoryId = dish.getInt(AppUtils.cat_id);
                                    String dishCodeSingle = dish.getString(AppUtils.productCodeS);
                                    dish.getString(AppUtils.productCodeF);

                                    // The price arrives as a string that may be empty or the
                                    // literal "null". Both become "0" so that Float.parseFloat
                                    // below gets a number; for example, "null" gives 0.0f.
                                    if ("null".equals(dishPriceSingle) || dishPriceSingle.length() == 0) {
                                        dishPriceSingle = "0";
                                    }

                                    // The starting quantity comes from the count Helpers stores
                                    // for this id, so a dish already in the cart shows its count
                                    // in the results.
                                    Dishes dishObject = new Dishes(dishId, Helpers.capitilizeAllFirst(dishName),
                                            dishDescription, dishImage, categoryId, subCategoryId,
                                            dishCategory, Float.parseFloat(dishPriceSingle), dishCodeSingle,
                                            Helpers.getCountByDishId(Integer.toString(dishId)));
                                    dishesInformation.put(Integer.toString(dishId), dishObject);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // The adapter is only set when the response is non-empty; if every dish
                        // was filtered out, the list stays empty and "no result" is shown.
                        if (dishesInformation.isEmpty()) noResultFound.setVisibility(View.VISIBLE);
                        // Builds a fresh adapter over the filled map, and hands it the listener
                        // that routes plus and minus taps to dishClickListener.
                        updateView();
                    }
                    // Runs for both empty and non-empty responses, as does the hiding of the
                    // progress indicator on the next line.
                    Helpers.playAnim(searchResult, getContext(), R.anim.slide_up, 50);
                    bus.post(new LoadProgressEvent(false));
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    noResultFound.setVisibility(View.VISIBLE);
                    bus.post(new LoadProgressEvent(false));
                }
            });
            App.getInstance().getRequestQueue().add(request);
        }
    }

    private void updateView() {
        dishesAdapter = new SearchAdapter(getContext(), dishesInformation, dishClickListener);
        searchResult.setAdapter(dishesAdapter);
    }

    /**
     * Used when the stored status is already closed; it also hides the progress indicator that the
     * click showed.
     */
    private void showStoreClosedError() {
        Toast.makeText(getContext(),
                "Store is closed. You can't place a order now!",
                Toast.LENGTH_LONG)
                .show();
        bus.post(new LoadProgressEvent(false));
    }

    /**
     * The id must be a key of dishesInformation, since the entry is read without a null check. The
     * map entry is replaced by a copy whose quantity is one lower, and the adapter is refreshed.
     * The cart listener then gets the count Helpers stores minus one, not the entry's quantity;
     * for example, a stored count of 3 is reported as 2.
     */
    private void removeItem(int dishItemId) {
        Dishes dish = dishesInformation.get(Integer.toString(dishItemId));

        dishesInformation.put(Integer.toString(dishItemId), new Dishes(dish.getDishItemId(), dish.getDishName(),
                dish.getDishDescription(), dish.getDishImage(), dish.getDishCategory(), dish.getDishSubCategory(),
                dish.getDishType(), dish.getDishPrice() , dish.getDishCode(), dish.getDishQuantity() - 1));
        dishesAdapter.notifyDataSetChanged();
        cartUpdationListener.updatedItemCount(Integer.toString(dishItemId),
                Helpers.getCountByDishId(Integer.toString(dishItemId)) - 1, dish.getDishName(),
                Float.toString(dish.getDishPrice()), dish.getDishCategory(), dish.getDishSubCategory(), dish.getDishCode());
        // After the cart change, the activity is told to refresh its search state, and then the
        // progress indicator is hidden.
        mSearchUpdateListener.updateSearchListener();
        bus.post(new LoadProgressEvent(false));
    }

    /**
     * Mirrors removeItem with the quantity raised by one, so a stored count of 3 is reported as 4.
     */
    private void addItem(int dishItemId) {
        Dishes dish = dishesInformation.get(Integer.toString(dishItemId));

        dishesInformation.put(Integer.toString(dishItemId), new Dishes(dish.getDishItemId(), dish.getDishName(),
                dish.getDishDescription(), dish.getDishImage(), dish.getDishCategory(), dish.getDishSubCategory(),
                dish.getDishType(),  dish.getDishPrice() , dish.getDishCode(), dish.getDishQuantity() + 1));
        dishesAdapter.notifyDataSetChanged();
        cartUpdationListener.updatedItemCount(Integer.toString(dishItemId),
                Helpers.getCountByDishId(Integer.toString(dishItemId)) + 1, dish.getDishName(),
                Float.toString(dish.getDishPrice()), dish.getDishCategory(), dish.getDishSubCategory(), dish.getDishCode());
        mSearchUpdateListener.updateSearchListener();
        bus.post(new LoadProgressEvent(false));
    }

    /**
     * Asks the server whether the store is open, then finishes the click that started the check:
     * cartStatus "add" leads to addItem, and any other value leads to removeItem.
     */
    private void checkStoreStatus(final String cartStatus, final int dishItemId) {

        // The current time in the query makes each URL different, so no cached answer from an
        // earlier check can be returned.
        String storeStatusUrl = "http://api.foodshop.example/v1/timing?rand=" + Helpers.getCurrentTimeInMilliseconds();

        JsonObjectRequest storeStatusRequest = new JsonObjectRequest(storeStatusUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A fragment left before the answer has no listeners to update the cart through.
                if (getContext() == null) return;
                try {
                    Log.v(TAG, response.toString());
                    // Only an explicit false status means closed, and a missing status key counts
                    // as open. When closed, the cart is emptied and status 2 is stored, so later
                    // clicks go straight to showStoreClosedError without asking again.
                    if (response.has(AppUtils.status) && !response.getBoolean(AppUtils.status)) {
                        Toast.makeText(getContext(),
                                "Store is closed. You can't place a order now!", Toast.LENGTH_LONG)
                                .show();
                        Helpers.removeCartItems();
                        Helpers.updateStoreStatus(2);
                    } else {
                        // Storing 1 lets later clicks skip this request and change counts
                        // directly.
                        Helpers.updateStoreStatus(1);
                        if (cartStatus.equals("add")) {
                            addItem(dishItemId);
                        } else {
                            removeItem(dishItemId);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                bus.post(new LoadProgressEvent(false));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.v(TAG, "" + error);
                bus.post(new LoadProgressEvent(false));
            }
        });
        // This read-only check uses the app's connection timeout together with Volley's default
        // retry count and backoff.
        storeStatusRequest.setRetryPolicy(new DefaultRetryPolicy(
                Helpers.CONNECTION_TIMEOUT,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        App.getInstance().getRequestQueue().add(storeStatusRequest);

    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // All three interfaces are cast from the same activity; if it lacks any one of them,
            // the rethrown ClassCastException stops the attach.
            mListener = (OnFragmentInteractionListener) activity;
            mSearchUpdateListener = (SearchListener) activity;
            cartUpdationListener = (CartUpdationListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the references on detach stops the fragment from holding the activity after it
        // leaves.
        mListener = null;
        cartUpdationListener = null;
        mSearchUpdateListener = null;
    }

    // Store status: 0 = not yet checked, 1 = open, 2 = closed
    private final DishClickListener dishClickListener = new DishClickListener() {
        @Override
        public void onPlusClick(int dishItemId) {
            bus.post(new LoadProgressEvent(true));
            // The status is checked at tap time, so a tap made while the status is 0 waits for the
            // timing request before the count changes.
            if (Helpers.getStoreStatus() == 0) {
                checkStoreStatus("add", dishItemId);
            } else if (Helpers.getStoreStatus() == 1) {
                addItem(dishItemId);
            } else if (Helpers.getStoreStatus() == 2) {
                showStoreClosedError();
            }

        }

        @Override
        public void onMinusClick(int dishItemId) {
            bus.post(new LoadProgressEvent(true));
            if (Helpers.getStoreStatus() == 0) {
                checkStoreStatus("remove", dishItemId);
            } else if (Helpers.getStoreStatus() == 1) {
                removeItem(dishItemId);
            } else if (Helpers.getStoreStatus() == 2) {
                showStoreClosedError();
            }

        }

        @Override
        public void onSubCategoryClickListener(String subCategoryName) {

        }
    };

    @Override
    public void onResume() {
            super.onResume();
        // Each time the fragment returns to the foreground, the host activity is told to refresh
        // its search state; this relies on onAttach having stored the activity.
        mSearchUpdateListener.updateSearchListener();
    }
}
