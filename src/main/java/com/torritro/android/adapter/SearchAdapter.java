/*
 * Lists dish search results, one row per entry of a map keyed by product id, with a plus and a
 * minus control on each row. The constructor copies the map's keys into an array in the map's
 * iteration order, so a row position picks a key and the key picks a Dishes object. Binding loads
 * the dish image with Picasso, shows a veg or non-veg icon, and shows the name, description, price
 * and current quantity. Plus and minus taps pass the dish item id to the DishClickListener. This
 * adapter never changes the quantity itself.
 */
package com.torritro.android.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.torritro.android.R;
import com.torritro.android.helpers.App;
import com.torritro.android.listeners.DishClickListener;
import com.torritro.android.objects.Dishes;

import java.util.LinkedHashMap;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ViewHolder> {

    private final DishClickListener dishClickListener;
    /**
     * Only read here. Quantities shown come from these Dishes objects, so they update only when
     * the listener changes the objects and the list is rebound.
     */
    private final LinkedHashMap<String, Dishes> dishes;
    /**
     * Snapshot of the map keys taken at construction. Positions index this array while
     * getItemCount uses the map size, so the map must keep the same keys.
     */
    private final String[] productIds;

    private final Context context;

    public SearchAdapter(Context context, LinkedHashMap<String, Dishes> dishes, DishClickListener dishClickListener) {

        this.dishClickListener = dishClickListener;
        this.dishes = dishes;
        this.context = context;
        // A LinkedHashMap iterates in insertion order, so row order follows the order in which
        // dishes were added.
        this.productIds = dishes.keySet().toArray(new String[dishes.size()]);
    }

    @Override
    public SearchAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.single_dish, parent, false);
        SearchAdapter.ViewHolder vh = new SearchAdapter.ViewHolder(v);

        return vh;
    }

    @Override
    public void onBindViewHolder(SearchAdapter.ViewHolder holder, final int position) {


        // Each field is read from the Dishes object found through the key at this position.
        final String dishImageUrl = dishes.get(productIds[position]).getDishImage();
        String dishNameResponse = dishes.get(productIds[position]).getDishName();
        String dishDescriptionResponse = dishes.get(productIds[position]).getDishDescription();
        String dishPriceResponse = "\u20b9 " + Float.toString(dishes.get(productIds[position]).getDishPrice());
        String dishCategoryResponse = dishes.get(productIds[position]).getDishType();
        // From Lollipop on, the placeholder is loaded with the app theme through the two-argument
        // getDrawable, which exists only from that API level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Picasso.with(App.getContext()).load(dishImageUrl).fit().centerCrop().placeholder(context.getApplicationContext().getResources().getDrawable(R.drawable.place_holder, App.getContext().getTheme())).into(holder.dishImage);
        } else {
            Picasso.with(App.getContext()).load(dishImageUrl).fit().centerCrop().placeholder(context.getApplicationContext().getResources().getDrawable(R.drawable.place_holder)).into(holder.dishImage);
        }

        // Category "N" shows the non-veg icon and "V" shows the veg icon.
        if (dishCategoryResponse.equals("N")) {
            holder.dishCategory.setVisibility(View.VISIBLE);
            holder.dishCategory.setImageDrawable(context.getResources().getDrawable(R.drawable.non_veg_icon));
        } else if (dishCategoryResponse.equals("V")) {
            holder.dishCategory.setVisibility(View.VISIBLE);
            holder.dishCategory.setImageDrawable(context.getResources().getDrawable(R.drawable.veg_icon));
        } else {
            // An unknown category hides the icon; the N and V branches show it again, so a
            // recycled row does not stay hidden.
            holder.dishCategory.setVisibility(View.INVISIBLE);
        }

        holder.dishName.setText(dishNameResponse);
        holder.dishDescription.setText(dishDescriptionResponse);
        holder.dishPrice.setText(dishPriceResponse);
        String dishQuantity = Integer.toString(dishes.get(productIds[position]).getDishQuantity());

        holder.dishCount.setText(dishQuantity);

        // The click handlers capture the bound position and look the dish up again when tapped, so
        // they act on the Dishes object at that position at tap time.
        holder.decreaseItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A minus tap does nothing when the quantity is already 0, so the listener never
                // receives a decrease below zero.
                if (dishes.get(productIds[position]).getDishQuantity() > 0){
                    dishClickListener.onMinusClick(dishes.get(productIds[position]).getDishItemId());
                }


            }
        });

        holder.increaseItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A plus tap has no upper limit here.
                dishClickListener.onPlusClick(dishes.get(productIds[position]).getDishItemId());

            }
        });

    }

    @Override
    public int getItemCount() {
        // Row count is the current map size, not the size of the key snapshot.
        return dishes.size();
    }

    /**
     * All rows use the same layout, so every view is looked up once when the holder is created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView dishImage, dishCategory;
        public TextView dishName, dishDescription, dishPrice;
        public ImageView decreaseItem, increaseItem;
        public TextView dishCount;


        public ViewHolder(View itemView) {
            super(itemView);

            dishImage = (ImageView) itemView.findViewById(R.id.dish_image);
            dishCategory = (ImageView) itemView.findViewById(R.id.dish_category);
            dishName = (TextView) itemView.findViewById(R.id.dish_name);
            dishDescription = (TextView) itemView.findViewById(R.id.dish_desccription);
            dishPrice = (TextView) itemView.findViewById(R.id.dish_price);
            decreaseItem = (ImageView) itemView.findViewById(R.id.decrese_item);
            increaseItem = (ImageView) itemView.findViewById(R.id.increse_item);
            dishCount = (TextView) itemView.findViewById(R.id.dish_count);
        }
    }
}
