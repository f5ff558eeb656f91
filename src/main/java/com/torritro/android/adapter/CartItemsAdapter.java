/*
 * Shows the stored cart in a RecyclerView in one of two modes, chosen by flagRole. Each
 * constructor parses the cart JSON from Helpers once. In view mode the rows are each cart entry,
 * then a subtotal row, then an add-beverages button. In edit mode the rows are each entry with
 * plus, minus and remove controls, then an update-cart button. getItemCount and the isPosition
 * helpers decide a row's kind from its position, getItemViewType maps that to a layout, and
 * onBindViewHolder fills it. Edits change only the in-memory cartItems until the update-cart
 * button saves them through Helpers and calls adapterCallBack.
 */
package com.torritro.android.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torritro.android.R;
import com.torritro.android.helpers.Helpers;
import com.torritro.android.listeners.AdapterCallBack;
import com.torritro.android.listeners.NotifyDataSetChangedListener;
import com.torritro.android.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CartItemsAdapter extends
        RecyclerView.Adapter<CartItemsAdapter.ViewHolder> {

    private static final String TAG = CartItemsAdapter.class.getSimpleName();
    /**
     *
     *  EDIT_CART_FLAG for Edit Cart, -1 for View Cart
     */
    private int flagRole;

    /**
     * View-type codes returned by getItemViewType and read by onCreateViewHolder and ViewHolder to
     * pick a layout and its child views; TYPE_CART_ITEM is the fallback, used for each cart row in
     * view mode.
     */
    private static final int TYPE_CART_ITEM = 0,TYPE_SUBTOTAL =1,TYPE_ADD_BEVERAGES = 2,TYPE_EDIT_CART_ITEM =3,TYPE_UPDATE_CART = 4;
    /**
     * Cart entries keyed by the strings Helpers.getKeysFromJSON returns; row i shows the entry
     * under keys[i]. In edit mode, quantity changes and removals modify this object in place.
     */
    private final JSONObject cartItems;
    /**
     * Used only by the add-beverages row's click handler; only the first constructor sets it.
     */
    private final NotifyDataSetChangedListener listener;
    /**
     * Called after the update-cart button saves the cart; only the second constructor sets it.
     */
    private AdapterCallBack adapterCallBack;

    /**
     * Builds a view-mode adapter; throws JSONException if the stored cart string is not a JSON
     * object.
     */
    public CartItemsAdapter(NotifyDataSetChangedListener mListener) throws JSONException {
        listener = mListener;
        cartItems = new JSONObject(Helpers.getCartItems());
        flagRole = -1;
    }

    /**
     * Builds an adapter in the given mode; passing AppUtils.EDIT_CART_FLAG gives the edit rows and
     * the update-cart button.
     */
    public CartItemsAdapter(int flagRole , AdapterCallBack adapterCallback) throws JSONException {
        listener = null;
        cartItems = new JSONObject(Helpers.getCartItems());
        this.flagRole = flagRole;
        adapterCallBack = adapterCallback;
    }

    /**
     * Inflates the layout for the view type without attaching it, as RecyclerView attaches it
     * itself; an unknown type throws, so getItemViewType must return only the five codes above.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder vh;
        if(viewType == TYPE_SUBTOTAL){
            View v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.sub_total_layout, parent, false);
            vh = new ViewHolder(v,viewType);
        }
        else if(viewType == TYPE_UPDATE_CART){
            View v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.update_cart, parent, false);
            vh = new ViewHolder(v, viewType);
        }
        else if(viewType == TYPE_ADD_BEVERAGES){
            View v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.cart_add_beverages, parent, false);
            vh = new ViewHolder(v, viewType);
        }
        else if(viewType == TYPE_CART_ITEM){
            View v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.single_cart_item, parent, false);
            vh = new ViewHolder(v, viewType);
        }
        else if(viewType == TYPE_EDIT_CART_ITEM){
            View v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.single_edit_cart_item, parent, false);
            vh = new ViewHolder(v, viewType);
        }
        else {
            throw new RuntimeException("There is no type that matches the type "
                    + viewType);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Branch order matters: the add-beverages, update-cart and subtotal checks run first,
        // because isPositionEditCart and isPositionViewCart are true at every position of their
        // mode.
        Log.v(TAG,"onBindViewHolder:" + position);
        if (isPositionAddBeverages(position))
        {
            holder.addBeverages.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Asks the host, through the listener, to switch to adding beverages.
                    listener.NotifyDataSetChanged(AppUtils.ADD_BEVERAGES);
                }
            });
        }else if(isPositionUpdateCart(position))
        {
            holder.updateCart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //store the cartItems(new cart) in the device
                    Helpers.saveCartItems(cartItems.toString());
                    adapterCallBack.onMethodCallback();
                }
            });
        }
        else if (isPositionSubTotal(position)) {
            holder.subTotalPrice.setText("\u20b9" + String.valueOf(Helpers.getCartSubTotalInCart()));
            holder.subTotalQuantity.setText(Integer.toString(Helpers.getCartItemsCount()));
        }
        else if(isPositionEditCart(position))
        {
            // Keys are fetched again on every bind, so the position indexes the current cartItems.
            final String[] keys = Helpers.getKeysFromJSON(cartItems);

            try {
                // A one-element array lets the click listeners below replace the item they
                // captured, since an anonymous class can only capture final variables; each tap
                // then builds on the last updated quantity rather than the bound one.
                final JSONObject[] cartItem = {cartItems.getJSONObject(keys[position])};

                holder.dishName.setText(cartItem[0].getString(AppUtils.dishName));
                holder.dishQuantity.setText(Integer.toString(cartItem[0].getInt(AppUtils.dishQuantity)));

                holder.increaseQuantity.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Rebuilds the entry with quantity plus one and a fresh timestamp,
                            // copying name, price, category, subcategory and model; quantity 2
                            // becomes 3. The returned object replaces both the captured copy and
                            // the entry in cartItems.
                            JSONObject updatedItem = Helpers.addOrUpdateCartItem(cartItem[0].getString(AppUtils.dishName),cartItem[0].getInt(AppUtils.dishQuantity) + 1,Helpers.getCurrentTimeInMilliseconds(), cartItem[0].getDouble(AppUtils.dishPrice), cartItem[0].getInt(AppUtils.product_cat_id),cartItem[0].getInt(AppUtils.product_subcat_id),cartItem[0].getString(AppUtils.products_model));
                            cartItem[0] = updatedItem;
                            cartItems.put(keys[position], updatedItem);

                            holder.dishQuantity.setText(Integer.toString(updatedItem.getInt(AppUtils.dishQuantity)));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                holder.decreaseQuantity.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Only a quantity above 1 is lowered, so this button stops at 1: 2
                            // becomes 1 and a further tap does nothing. Dropping an item is left
                            // to the remove button.
                            if(cartItem[0].getInt(AppUtils.dishQuantity) > 1) {
                                JSONObject updatedItem = Helpers.addOrUpdateCartItem(cartItem[0].getString(AppUtils.dishName),cartItem[0].getInt(AppUtils.dishQuantity) - 1,Helpers.getCurrentTimeInMilliseconds(),cartItem[0].getDouble(AppUtils.dishPrice),cartItem[0].getInt(AppUtils.product_cat_id),cartItem[0].getInt(AppUtils.product_subcat_id),cartItem[0].getString(AppUtils.products_model));
                                cartItems.put(keys[position], updatedItem);
                                cartItem[0] = updatedItem;

                                holder.dishQuantity.setText(Integer.toString(updatedItem.getInt(AppUtils.dishQuantity)));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                holder.removeItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Asks for confirmation first; the dish name is read while building
                            // the dialog, so a missing name throws JSONException and no dialog
                            // appears.
                            new AlertDialog.Builder(holder.removeItem.getContext())
                                    .setTitle("Delete Item")
                                    .setMessage("Are you sure you want to remove the item \"" + cartItem[0].getString(AppUtils.dishName) + "\" from the cart?")
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // continue with delete
                                            cartItems.remove(keys[position]);
                                            notifyItemRemoved(position);
                                            // The count, cartItems.length() + 1, equals the new
                                            // row total in edit mode, so the rebind covers every
                                            // row from the removed position through the
                                            // update-cart button and each takes its key from its
                                            // new position.
                                            notifyItemRangeChanged(position, cartItems.length() + 1);
                                        }
                                    })
                                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // do nothing
                                        }
                                    })
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            } catch (JSONException e) {
                // A missing field stops binding here, so the rest of this row stays unbound.
                e.printStackTrace();
            }
        }
        else if (isPositionViewCart(position))
        {
            final String[] keys = Helpers.getKeysFromJSON(cartItems);
            try
            {
                JSONObject cartItem = cartItems.getJSONObject(keys[position]);
                holder.dishName.setText(cartItem.getString(AppUtils.dishName));
                holder.dishQuantity.setText(Integer.toString(cartItem.getInt(AppUtils.dishQuantity)));

                // Passes the cart key to Helpers.getPriceByDishId rather than reading a price
                // field from the entry.
                holder.dishPrice.setText("\u20b9" + Helpers.getPriceByDishId(keys[position]));



            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True at every view-mode position; onBindViewHolder relies on the earlier checks to exclude
     * the last two rows. The position argument is not used, here or in isPositionEditCart.
     */
    private boolean isPositionViewCart(int position) {
        return flagRole == -1 ;}

    private boolean isPositionEditCart(int position) {return flagRole == AppUtils.EDIT_CART_FLAG;}

    /**
     * In view mode the last row is add-beverages and the one before it the subtotal: with 3
     * entries getItemCount is 5, so positions 0 to 2 are items, 3 the subtotal and 4
     * add-beverages.
     */
    private boolean isPositionAddBeverages(int position) {
        return flagRole == -1 && position == getItemCount() - 1;
    }
    private boolean isPositionSubTotal(int position) {return flagRole == -1 && position == getItemCount() - 2;}
    /**
     * In edit mode the last row is update-cart: with 3 entries getItemCount is 4, so position 3 is
     * the button.
     */
    private boolean isPositionUpdateCart(int position) {return flagRole == AppUtils.EDIT_CART_FLAG && position == getItemCount()-1;}

    @Override
    public int getItemCount() {
        // Two extra footer rows in view mode; any other flag value, including EDIT_CART_FLAG, gets
        // one.
        return flagRole == -1 ? cartItems.length() + 2 : cartItems.length()+ 1;
    }

    /**
     * Read the nested conditional as: the subtotal row gives TYPE_SUBTOTAL; otherwise the last
     * view-mode row gives TYPE_ADD_BEVERAGES; otherwise edit mode gives TYPE_EDIT_CART_ITEM for
     * every row but the last and TYPE_UPDATE_CART for the last; anything else gives
     * TYPE_CART_ITEM.
     */
    @Override
    public int getItemViewType(int position) {
        //to judge which layout should we use
        return !isPositionSubTotal(position) ? isPositionAddBeverages(position) ? TYPE_ADD_BEVERAGES :  (flagRole == AppUtils.EDIT_CART_FLAG && position != getItemCount()-1)  ? TYPE_EDIT_CART_ITEM : (flagRole == AppUtils.EDIT_CART_FLAG && position == getItemCount()-1) ? TYPE_UPDATE_CART : TYPE_CART_ITEM :TYPE_SUBTOTAL;
    }

    /**
     * Looks up only the child views of its type's layout; fields of other types stay null, so
     * onBindViewHolder must touch only the fields for the row kind it binds.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView dishName;
        public TextView dishQuantity,dishPrice;
        public Button addBeverages;
        public TextView subTotalPrice,subTotalQuantity;
        public ImageView removeItem,increaseQuantity,decreaseQuantity;
        public Button updateCart;

        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            if(viewType == TYPE_CART_ITEM)
            {
                dishName = (TextView) itemView.findViewById(R.id.dish_name);
                dishQuantity = (TextView) itemView.findViewById(R.id.dish_quantity);
                dishPrice = (TextView) itemView.findViewById(R.id.dish_price);
            }else if(viewType == TYPE_ADD_BEVERAGES)
            {
                addBeverages = (Button) itemView.findViewById(R.id.add_beverages_button);
            }else if(viewType == TYPE_SUBTOTAL)
            {
                subTotalPrice = (TextView) itemView.findViewById(R.id.subtotal_price);
                subTotalQuantity = (TextView) itemView.findViewById(R.id.subtotal_count);
            }else if (viewType == TYPE_EDIT_CART_ITEM)
            {
                dishName = (TextView) itemView.findViewById(R.id.dish_name);
                dishQuantity = (TextView) itemView.findViewById(R.id.dish_quantity);
                removeItem= (ImageView) itemView.findViewById(R.id.remove_item);
                increaseQuantity= (ImageView) itemView.findViewById(R.id.increse_item);
                decreaseQuantity= (ImageView) itemView.findViewById(R.id.decrese_item);
            }
            else if (viewType == TYPE_UPDATE_CART){
                updateCart = (Button) itemView.findViewById(R.id.update_cart_button);
            }
        }
    }

}
