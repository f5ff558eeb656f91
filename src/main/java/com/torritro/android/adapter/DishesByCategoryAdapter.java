/*
 * Builds one pager page per category name: each title comes from the categories list, and the page
 * at a position is either a party-order fragment or a sub-category menu fragment set up from the
 * JSON category at the same index. newInstance stores its arguments in static fields before the
 * pager asks for pages, so getCount, getPageTitle and getItem all read whatever the latest
 * newInstance call supplied. The categories list and the JSON array must line up index for index.
 */
package com.torritro.android.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.torritro.android.fragments.MenuSubCategoryFragment;
import com.torritro.android.fragments.PartyOrderFragment;
import com.torritro.android.helpers.Helpers;
import com.torritro.android.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class DishesByCategoryAdapter extends FragmentStatePagerAdapter {

    private static final String TAG = DishesByCategoryAdapter.class.getSimpleName();

    /**
     * These are static, so every instance shares them; they are set only by newInstance, and
     * getCount throws a NullPointerException if categories was never set.
     */
    private static Context context;
    private static ArrayList<String> categories;
    private static FragmentManager fm;
    private static AppCompatActivity activity;
    private static JSONArray categoriesJson;

    public static DishesByCategoryAdapter newInstance(Context mcontext, ArrayList<String> mcategories, FragmentManager mfragmentManager, AppCompatActivity mactivity, JSONArray mCategoriesJson) {
        DishesByCategoryAdapter dishesByCategoryAdapter = new DishesByCategoryAdapter(mfragmentManager);
        context = mcontext;
        categories = mcategories;
        fm = mfragmentManager;
        activity = mactivity;
        categoriesJson = mCategoriesJson;
        return dishesByCategoryAdapter;
    }

    public DishesByCategoryAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return categories.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        Log.v(TAG, "" + getCount());
        Log.v(TAG, getPageTitle(position).toString());
        // A page is chosen by its title text: exactly "Party Orders" gives the party-order
        // fragment with no arguments, and any other title gives a menu fragment.
        if (getPageTitle(position).toString().equals("Party Orders")) {
            fragment = PartyOrderFragment.newInstance();
        } else {
            Bundle args = new Bundle();
            args.putString(AppUtils.SELECTED_CATEGORY, getPageTitle(position).toString());
            try {
                args.putInt("selectedCategoryId", categoriesJson.getJSONObject(position).getInt(AppUtils.cat_id));
                // When the category id held by Helpers equals this page's id, the page opens on
                // the sub-category held by Helpers and both remove methods are then called;
                // otherwise it opens on "all".
                if (Helpers.getCategory() == categoriesJson.getJSONObject(position).getInt(AppUtils.cat_id)) {
                    args.putInt("selectedCategoryId", Helpers.getCategory());
                    args.putString("selectedSubCategory", Helpers.getSelectedSubCategory());
                    Helpers.removeCategory();
                    Helpers.removeSubCategory();
                } else {
                    args.putString("selectedSubCategory", "all");
                    args.putInt("selectedCategoryId", categoriesJson.getJSONObject(position).getInt(AppUtils.cat_id));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            fragment = MenuSubCategoryFragment.newInstance(args);
        }
        return fragment;
    }
}
