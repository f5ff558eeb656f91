package com.torritro.android.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torritro.android.R;
import com.torritro.android.adapter.CartItemsAdapter;
import com.torritro.android.listeners.AdapterCallBack;
import com.torritro.android.listeners.CartUpdationListener;
import com.torritro.android.listeners.OnFragmentInteractionListener;
import com.torritro.android.utils.AppUtils;

import org.json.JSONException;

/**
 * The cart in CartItemsAdapter's edit role. Its update row saves the edited copy and calls
 * onMethodCallback, which refreshes the badge and goes back to the cart.
 */
public class EditCartFragment extends Fragment implements AdapterCallBack {

    private OnFragmentInteractionListener mListener;

    public static EditCartFragment newInstance() {
        return new EditCartFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root is the RecyclerView itself.
        RecyclerView cartItems = (RecyclerView) inflater.inflate(R.layout.fragment_edit_cart, container, false);
        cartItems.setLayoutManager(new LinearLayoutManager(getContext()));
        try {
            // EDIT_CART_FLAG (1) is the edit role; VIEW_CART_FLAG does not match the view role.
            cartItems.setAdapter(new CartItemsAdapter(AppUtils.EDIT_CART_FLAG, this));
        } catch (JSONException e) {
            // If the cart cannot be read, the list has no adapter and shows nothing.
            e.printStackTrace();
        }
        return cartItems;
    }

    /**
     * Called by the adapter once the edited cart is saved. The host must also implement
     * CartUpdationListener, or the cast throws ClassCastException.
     */
    @Override
    public void onMethodCallback() {
        // A null dish id only refreshes the cart badge.
        ((CartUpdationListener) getActivity()).updatedItemCount(null, 0, null, null, 0, 0, null);
        // The cart is reopened only while attached; the badge is refreshed either way.
        if (mListener != null) {
            mListener.onFragmentInteraction(AppUtils.VIEW_CART_FLAG);
        }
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
}
