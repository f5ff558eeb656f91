/*
 * Shows beverage dishes from a catalogue request and lets the user change their cart quantities.
 * onCreateView binds the views and the checkout button, then queues a GET whose response
 * getCategories parses into a flat dish map and a per-sub-category map. updateListView hands the
 * flat map to a new adapter, which reports taps back through dishClickListener. That listener
 * rebuilds the tapped dish with a changed quantity and forwards the new cart count to the host.
 * The host must implement both listener interfaces, since onAttach casts it to each.
 */
package com.torritro.android.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.torritro.android.R;
import com.torritro.android.adapter.AddBeveragesAdapter;
import com.torritro.android.helpers.App;
import com.torritro.android.helpers.Helpers;
import com.torritro.android.listeners.CartUpdationListener;
import com.torritro.android.listeners.DishClickListener;
import com.torritro.android.listeners.OnFragmentInteractionListener;
import com.torritro.android.objects.Dishes;
import com.torritro.android.utils.AppUtils;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddBeverages extends Fragment {

    private static final String TAG = AddBeverages.class.getSimpleName();
    private View v;
    private TextView add_beverages;
    private RelativeLayout beverages;
    private RecyclerView add_beverages_rv;
    private Button submitToCheckout;

    private AddBeveragesAdapter addBeveragesAdapter;

    /**
     * Stays null until the first response is parsed; the plus and minus handlers read and replace
     * entries here.
     */
    private LinkedHashMap<String, Dishes> beveragesMap; // For Adapter
    /**
     * The dishes of each sub-category, by its name, filled with beveragesMap from the response.
     */
    private LinkedHashMap<String, LinkedHashMap<String, Dishes>> addBeverages = new LinkedHashMap<>();
    private String[] subCategories;
    /**
     * A quantity change puts a new Dishes copy into beveragesMap only, so the maps in addBeverages
     * keep the object they were parsed with.
     */
    private final DishClickListener dishClickListener = new DishClickListener() {
        @Override
        public void onPlusClick(int dishItemId) {
            Dishes d = beveragesMap.get(Integer.toString(dishItemId));
            beveragesMap.put(Integer.toString(dishItemId), new Dishes(d.getDishItemId(), d.getDishName(), d.getDishDescription(),
                    d.getDishImage(), d.getDishCategory(), d.getDishSubCategory(), d.getDishType(), d.getDishPrice(), d.getDishCode(), d.getDishQuantity() + 1));
            addBeveragesAdapter.notifyDataSetChanged();
            // The count sent is the cart's stored count plus one, not the list quantity: a dish
            // with 2 in the cart is reported as 3.
            cartUpdationListener.updatedItemCount(Integer.toString(dishItemId), Helpers.getCountByDishId(Integer.toString(dishItemId)) + 1, d.getDishName(), Float.toString(d.getDishPrice()), d.getDishCategory(), d.getDishSubCategory(), d.getDishCode());
        }

        @Override
        public void onMinusClick(int dishItemId) {
            Dishes d = beveragesMap.get(Integer.toString(dishItemId));
            beveragesMap.put(Integer.toString(dishItemId), new Dishes(d.getDishItemId(), d.getDishName(), d.getDishDescription(),
                    d.getDishImage(), d.getDishCategory(), d.getDishSubCategory(), d.getDishType(), d.getDishPrice(), d.getDishCode(), d.getDishQuantity() - 1));
            addBeveragesAdapter.notifyDataSetChanged();
            // Mirrors the plus case with one subtracted, so a stored count of 2 is reported as 1.
            cartUpdationListener.updatedItemCount(Integer.toString(dishItemId), Helpers.getCountByDishId(Integer.toString(dishItemId)) - 1, d.getDishName(), Float.toString(d.getDishPrice()), d.getDishCategory(), d.getDishSubCategory(), d.getDishCode());
        }

        @Override
        public void onSubCategoryClickListener(String subCategory) {
            // Shows only the chosen sub-category's dishes and passes this listener again so later
            // taps still land here; a name not in addBeverages gives the adapter null.
            addBeveragesAdapter = new AddBeveragesAdapter(getContext(), addBeverages.get(subCategory), subCategories,
                    this, subCategory);
            add_beverages_rv.setAdapter(addBeveragesAdapter);
            addBeveragesAdapter.notifyDataSetChanged();
        }
    };

    private String subCategoryName;
    private CartUpdationListener cartUpdationListener;

    public AddBeverages() {
        // Required empty public constructor
    }

    public static AddBeverages newInstance(String addBeverages) {
        return new AddBeverages();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here, because the fragment manager adds the returned view to the container
        // itself.
        v = inflater.inflate(R.layout.add_beverages, container, false);
        // Views are bound first, since the listener setup and the response callback both use the
        // fields set in initializeViews.
        initializeViews();
        initializeListeners();
        try {
            initializeBeveragesItems();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return v;
    }

    private void initializeListeners() {
        submitToCheckout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the host for the cart only while attached, since onDetach clears mListener.
                if (mListener != null)
                    mListener.onFragmentInteraction(AppUtils.VIEW_CART_FLAG);
            }
        });
    }

    private void updateListView() {
        addBeveragesAdapter = new AddBeveragesAdapter(getContext(), beveragesMap, subCategories, dishClickListener, subCategoryName);
        add_beverages_rv.setAdapter(addBeveragesAdapter);
    }

    private void initializeBeveragesItems() throws JSONException {
        String url = "https://api.shop.example/v1/category/search?master_name=Beverages";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.v(TAG, "initializecate: ");

                        //This code is executed if the server responds, whether or not the response contains data.
                        //The String 'response' contains the server's response.
                        try {
                            // The body must be a top-level JSON array of categories; anything else
                            // throws and the list is left as it was.
                            JSONArray responsInJson = new JSONArray(response);

                            getCategories(responsInJson);
                            // Reached only when the whole parse succeeds; a failure part-way
                            // leaves the old adapter in place while beveragesMap already points at
                            // the partial new map.
                            updateListView();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            // A failed request is only logged, so the list stays as it was.
            @Override
            public void onErrorResponse(VolleyError error) {
                //This code is executed if there is an error.
                Log.v(TAG, error + "");
            }
        });

        // Volley delivers the response on the main thread, where the view updates in the callback
        // are allowed.
        RequestQueue queue = App.getInstance().getRequestQueue();
        queue.add(stringRequest);
    }

    private void initializeViews() {
        add_beverages_rv = (RecyclerView) v.findViewById(R.id.add_beverages_rv);
        add_beverages_rv.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        add_beverages_rv.setLayoutManager(llm);
        add_beverages = (TextView) v.findViewById(R.id.add_beverages);
        beverages = (RelativeLayout) v.findViewById(R.id.beverages);
        submitToCheckout = (Button) v.findViewById(R.id.add_beverages_checkout_button);
    }

    private OnFragmentInteractionListener mListener;

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        try {
            // Both casts share one try, so a host missing either interface fails attach with the
            // same message.
            mListener = (OnFragmentInteractionListener) context;
            cartUpdationListener = (CartUpdationListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Flattens categories, then sub-categories, then dishes into one map keyed by dish id, and
     * keeps each sub-category's dishes in addBeverages. Insertion order is kept, and a repeated id
     * keeps its first position but takes the later value.
     */
    private void getCategories(JSONArray responsInJson) throws JSONException {
        // A new flat map per parse, but addBeverages is never cleared, so names from an earlier
        // parse stay unless the same name arrives again.
        beveragesMap = new LinkedHashMap<>();

        for (int i = 0; i < responsInJson.length(); i++) {

            JSONObject categoryObject = responsInJson.getJSONObject(i);

            // Every category must carry the sub-category array; a missing key throws and ends the
            // whole parse.
            JSONArray subCatarray = categoryObject.getJSONArray(AppUtils.subCategories);

            for (int k = 0; k < subCatarray.length(); k++) {

                JSONObject innerSubCategoryObject = subCatarray.getJSONObject(k);
                JSONArray dishesArray = innerSubCategoryObject.getJSONArray(AppUtils.dishes);
                LinkedHashMap<String, Dishes> subCategoryDishes = new LinkedHashMap<>();
                // Registered before its dishes are added, since the same map object is filled
                // below; a repeated sub-category name replaces the earlier map.
                addBeverages.put(innerSubCategoryObject.getString(AppUtils.cat_name), subCategoryDishes);

                for (int j = 0; j < dishesArray.length(); j++) {

                    JSONObject dishesObject = dishesArray.getJSONObject(j);

                    int dishId = dishesObject.getInt(AppUtils.productID);
                    String dishName = dishesObject.getString(AppUtils.productName);
                    String dishImage = dishesObject.getString(AppUtils.productImage);
                    String dishDescription = dishesObject.getString(AppUtils.productDescription);

                    String dishPriceSingle = dishesObject.getString(AppUtils.productSingleMRP);
                    int subCategoryId = dishesObject.getInt(AppUtils.subcat_id);
                    int catId = dishesObject.getInt(AppUtils.cat_id);

                    // The value is discarded, but getInt still throws if the key is absent or not
                    // numeric, so every dish must carry it.
                    dishesObject.getInt(AppUtils.productPriceF);
                    String dishCategory = dishesObject.getString(AppUtils.cat_type);
                    String dishCodeSingle = dishesObject.getString(AppUtils.productCodeS);
                    dishesObject.getString(AppUtils.productCodeF);

                    // getString returns the text "null" for a JSON null, so that and an empty
                    // price become 0; other non-numeric text makes parseFloat throw
                    // NumberFormatException.
                    if (dishPriceSingle.equals("null") || dishPriceSingle.length() == 0) dishPriceSingle = "0";

                    // The starting quantity is the count the cart already stores for this id, so
                    // the list opens in step with the cart.
                    Dishes dishObject = new Dishes(dishId, dishName, dishDescription, dishImage, catId, subCategoryId,
                            dishCategory, Float.parseFloat(dishPriceSingle), dishCodeSingle,
                            Helpers.getCountByDishId(Integer.toString(dishId)));
                    // Keyed by the decimal id text, the same key the click handlers build with
                    // Integer.toString.
                    beveragesMap.put(String.valueOf(dishId), dishObject);
                    subCategoryDishes.put(String.valueOf(dishId), dishObject);
                }
            }
        }
    }
}
