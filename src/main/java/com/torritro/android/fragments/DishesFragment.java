/*
 * Builds a tabbed pager of dish categories that it fetches from the server. newInstance stores the
 * category id to preselect, and onCreate reads it back and creates the map from tab position to
 * category id. onCreateView resets the per-view state, posts a loading event on the EventBus and
 * requests the category list. The response fills the category names and the position map, and
 * records the position whose id matches the preselected one. The fragment then builds a
 * DishesByCategoryAdapter on the ViewPager and connects it to the SlidingTabLayout. Selecting a
 * page posts a PassValues event with the category id at that position.
 */
package com.torritro.android.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.torritro.android.R;
import com.torritro.android.adapter.DishesByCategoryAdapter;
import com.torritro.android.events.LoadProgressEvent;
import com.torritro.android.events.PassValues;
import com.torritro.android.helpers.App;
import com.torritro.android.helpers.Helpers;
import com.torritro.android.helpers.tabs.SlidingTabLayout;
import com.torritro.android.listeners.OnFragmentInteractionListener;
import com.torritro.android.utils.AppUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A {@link Fragment} subclass.
 * Use the {@link DishesFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DishesFragment extends Fragment {
    private static final String TAG = DishesFragment.class.getSimpleName();
    private EventBus bus;
    private ArrayList<String> categories;
    /**
     * Raw server array, kept so it can be passed to the pager adapter. It stays null if the
     * response could not be parsed as an array.
     */
    private JSONArray responsInJson;
    private SlidingTabLayout categoryTabs;
    private OnFragmentInteractionListener mListener;
    private View rootView;
    /**
     * A category id, not a tab position. It stays 0 when the fragment was created without
     * arguments.
     */
    private int selectedCategory;
    /**
     * Maps tab position to category id. Keys follow the order of the server array.
     */
    private HashMap<Integer, Integer> categoryByLocation;
    /**
     * Tab position of selectedCategory, or -1 while no category in the response matches it.
     */
    private int selectedCategoryLocation;
    public ViewPager viewPager;

    public DishesFragment() {
        App.getEventBus();
        bus = EventBus.getDefault();
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     *
     * @return A new instance of fragment DishesFragment.
     */
    public static DishesFragment newInstance(int selectedCategory) {
        DishesFragment fragment = new DishesFragment();
        Bundle args = new Bundle();
        args.putInt(AppUtils.SELECTED_CATEGORY, selectedCategory);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            selectedCategory = getArguments().getInt(AppUtils.SELECTED_CATEGORY);
        }
        categoryByLocation = new HashMap<>();
    }

    private void initializeValues() {
        // Reset each time the view is created. A fresh list means a recreated view does not append
        // names to the previous list.
        selectedCategoryLocation = -1;
        categories = new ArrayList<>();
        bus.post(new LoadProgressEvent(true));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_dishes, container, false);
        // initializeValues must run before the request, because the response callback appends to
        // categories and reads selectedCategoryLocation.
        initializeValues();
        initializeViews();
        initializeCategories();
        return rootView;
    }

    public int getSelectedCategory() {
        return selectedCategory;
    }

    private void initializeViews() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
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
        mListener = null;
    }

    private void initializeCategories () {
        String url = "https://api.foodshop.example/v1/category/main?rand=" + Helpers.getCurrentDateMilliseconds();
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A fragment left before the answer has no host to build the tabs in.
                if (getContext() == null) return;
                Log.v(TAG, "initializecate: ");
                try {
                    responsInJson = new JSONArray(response);
                    // If parsing fails partway through, categories keeps the names gathered before
                    // the failure.
                    getCategories(responsInJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even after a JSONException, so the tabs show whatever categories were
                // gathered. On a network error, by contrast, no tabs are built at all.
                addCategoriesToLayout();

                bus.post(new LoadProgressEvent(false));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.v(TAG, "" + error);
                bus.post(new LoadProgressEvent(false));
            }
        });
        RequestQueue mRequestQueue = App.getInstance().getRequestQueue();
        mRequestQueue.add(request);
    }

    private void addCategoriesToLayout () {
            // The child fragment manager is used because the pages are fragments nested in this
            // one. The cast requires the host to be an AppCompatActivity.
            DishesByCategoryAdapter adapter = DishesByCategoryAdapter.newInstance(getActivity(), categories, getChildFragmentManager(), (AppCompatActivity) getActivity(), responsInJson);
            viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
            viewPager.setAdapter(adapter);
            // Worked example: if the preselected id 7 is the third category, the position is 2 and
            // page 2 opens directly. False means the pager jumps there without a smooth scroll.
            if(selectedCategoryLocation != -1){
                viewPager.setCurrentItem(selectedCategoryLocation, false);
            } else {
                viewPager.setCurrentItem(0, false);
            }

            categoryTabs = (SlidingTabLayout) rootView.findViewById(R.id.categories);
            categoryTabs.setViewPager(viewPager);
            // Both colors are the same for every position. Only the active and inactive color
            // resources differ.
            categoryTabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

                @Override
                public int getIndicatorColor(int position) {
                    return getResources().getColor(R.color.active_tab_divider_color);
                }

                @Override
                public int getDividerColor(int position) {
                    return getResources().getColor(R.color.inactive_tab_divider_color);
                }

            });
            // The listener is registered on the tab layout rather than on the pager.
            categoryTabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    Log.v(TAG, "onPageScrolled "  + position);
                }

                @Override
                public void onPageSelected(int position) {
                    Log.v(TAG, "onPageSelected " + position);
                    // Looks up the id for the selected page; in the example above, position 2
                    // gives 7. A position with no entry in the map sends null.
                    bus.post(new PassValues<>(AppUtils.selectedCategory, categoryByLocation.get(position)));
                    // Plays the slide_up animation on the pager each time a page is selected.
                    Helpers.playAnim(viewPager, getContext(), R.anim.slide_up, 50);

                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    Log.v(TAG, "onPageScrollStateChanged "  + state);
                }

            });
    }

    /**
     * Entries are read in array order, so list index i, map key i and pager position i all refer
     * to the same category. getString and getInt throw JSONException when a key is missing. If
     * several entries carry the selected id, the last one sets the position.
     */
    private void getCategories(JSONArray responsInJson) throws JSONException {
        Log.v(TAG, "getCategories : " + responsInJson.length());
        for (int i = 0; i < responsInJson.length(); i++) {
            JSONObject categoriesObject = responsInJson.getJSONObject(i);
            String name = categoriesObject.getString(AppUtils.name);
            categories.add(name);
            categoryByLocation.put(i, categoriesObject.getInt(AppUtils.cat_id));
            if(selectedCategory == categoriesObject.getInt(AppUtils.cat_id)) {
                selectedCategoryLocation = i;
            }
        }
    }
}
