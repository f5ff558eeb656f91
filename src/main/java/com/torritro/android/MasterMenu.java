package com.torritro.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.torritro.android.helpers.App;
import com.torritro.android.helpers.Helpers;
import com.torritro.android.utils.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home screen. Lists the main categories from the server, then the fixed screens. A category opens
 * DishesByCategoryActivity on its cat_id; a fixed entry opens it with the matching instance tag.
 */
public class MasterMenu extends AppCompatActivity {

    private static final String TAG = MasterMenu.class.getSimpleName();

    /**
     * The instance tags DishesByCategoryActivity matches, in the order of R.array.master_menu_entries.
     * Two of them end in a space, so they are taken from AppUtils and never retyped.
     */
    private static final String[] INSTANCES = {AppUtils.notificationFragment, AppUtils.orderHistoryFragment,
            AppUtils.myAccountFragment, AppUtils.spreadAndEarnFragment, AppUtils.termsFragment,
            AppUtils.talkToUsFragment, AppUtils.callUs, AppUtils.listCoupons, AppUtils.viewCartFragment,
            AppUtils.walletHistory};

    private final ArrayList<String> labels = new ArrayList<>();
    /**
     * Same positions as labels: an Integer cat_id for a category, a String instance tag otherwise.
     */
    private final ArrayList<Object> targets = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_master_menu);
        labels.addAll(Arrays.asList(getResources().getStringArray(R.array.master_menu_entries)));
        // The fixed tags fill targets before any category, position by position with the labels.
        // The string array and INSTANCES must have the same length, or tapping a label past the
        // end of targets throws IndexOutOfBoundsException.
        targets.addAll(Arrays.asList(INSTANCES));
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels);
        ListView list = (ListView) findViewById(R.id.master_menu_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(MasterMenu.this, DishesByCategoryActivity.class);
                Object target = targets.get(position);
                if (target instanceof Integer) {
                    // The category id goes under SELECTED_CATEGORY and a fixed entry's tag under
                    // instance, so the receiver sees only one of the two extras.
                    i.putExtra(AppUtils.SELECTED_CATEGORY, (int) (Integer) target);
                } else {
                    i.putExtra(AppUtils.instance, (String) target);
                }
                startActivity(i);
            }
        });
        initializeCategories();
    }

    /**
     * The same list DishesFragment shows as tabs: an array of {name, cat_id}. The categories go
     * above the fixed entries, in server order.
     */
    private void initializeCategories() {
        // rand gives each request a new URL, so Volley's cache, which is keyed by URL, never
        // serves an older list.
        String url = "https://api.foodshop.example/v1/category/main?rand=" + Helpers.getCurrentTimeInMilliseconds();
        App.getInstance().getRequestQueue().add(new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    for (int i = 0; i < response.length(); i++) {
                        // cat_id and name are both read before either list changes, so a bad entry
                        // cannot leave labels and targets out of step.
                        JSONObject category = response.getJSONObject(i);
                        int catId = category.getInt(AppUtils.cat_id);
                        // Inserting at i rather than appending puts the categories before the
                        // fixed entries. labels and targets must take the same index, or a tap
                        // opens the wrong screen.
                        labels.add(i, category.getString(AppUtils.name));
                        targets.add(i, catId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even after a parse failure, so a partial list is still shown.
                adapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only logged; the menu keeps just the fixed entries.
                Log.v(TAG, "" + error);
            }
        }));
    }
}
