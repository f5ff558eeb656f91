/*
 * Shows Helpers.getMenuLists() as a ListView, each row with its string-resource name and its icon
 * on the left. A tap closes the drawer and then passes the row position to the host's
 * NavigationDrawerCallbacks. The host must call setUp once the activity exists, since setUp looks
 * up the container view there. Until then isDrawerOpen returns false and closeDrawer does nothing.
 * When showToggle is true, setUp also wires an ActionBarDrawerToggle that drives the action bar
 * home button and asks the host to rebuild its options menu on each open and close.
 */
package com.torritro.android.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torritro.android.R;
import com.torritro.android.helpers.Helpers;
import com.torritro.android.objects.MenuLists;

/**
 * The drawer of DishesByCategoryActivity. Lists Helpers.getMenuLists() and reports the tapped
 * position, which the host uses as an index into a fresh Helpers.getMenuLists().
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Implemented by the host activity.
     */
    public static interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    /**
     * Set in onAttach and cleared in onDetach, so a tap after detaching reaches no host.
     */
    private NavigationDrawerCallbacks mCallbacks;
    private DrawerLayout mDrawerLayout;
    /**
     * The view the DrawerLayout opens, closes and tests; null until setUp runs.
     */
    private View mFragmentContainerView;
    /**
     * Created only when setUp gets showToggle true; otherwise it stays null, which
     * onOptionsItemSelected checks for.
     */
    private ActionBarDrawerToggle mDrawerToggle;

    public static NavigationDrawerFragment newInstance() {
        return new NavigationDrawerFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        list.setAdapter(new ArrayAdapter<MenuLists>(getActivity(), android.R.layout.simple_list_item_1, Helpers.getMenuLists()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The default row is a TextView from simple_list_item_1. Its text is replaced with
                // the resource string because ArrayAdapter would otherwise show
                // MenuLists.toString().
                TextView row = (TextView) super.getView(position, convertView, parent);
                MenuLists entry = getItem(position);
                row.setText(getString(entry.getMenuName()));
                // The icon resource goes in the left slot; the zeros leave the top, right and
                // bottom slots empty.
                row.setCompoundDrawablesWithIntrinsicBounds(entry.getMenuIcon(), 0, 0, 0);
                return row;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The drawer starts closing before the host hears of the tap, so whatever the host
                // shows appears as the drawer slides shut.
                closeDrawer();
                if (mCallbacks != null) {
                    mCallbacks.onNavigationDrawerItemSelected(position);
                }
            }
        });
        return list;
    }

    /**
     * Hooks the drawer up to the host's layout.
     *
     * @param fragmentId      The id of this fragment in the host layout
     * @param drawerLayout    The host's DrawerLayout
     * @param showToggle      Whether the action bar home button opens and closes the drawer
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, boolean showToggle) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        // Without the toggle, no options menu is added and the home button is left as it is.
        if (!showToggle) {
            return;
        }
        setHasOptionsMenu(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            // The host builds its menu only while the drawer is closed, so it is rebuilt on both.
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                getActivity().supportInvalidateOptionsMenu();
            }
        };
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // syncState is posted to run after the layout's pending work, so the indicator matches the
        // drawer's actual open or closed state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
    }

    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    public void closeDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle sees each menu item first, which is how the home button opens and closes the
        // drawer; other items fall through to the default handling.
        return (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement NavigationDrawerCallbacks");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }
}
