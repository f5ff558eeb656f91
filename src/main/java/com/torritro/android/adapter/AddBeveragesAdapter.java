/*
 * Shows a list of beverages from a keyed map, one row per entry, each with name, description,
 * price, image and a quantity stepper. Row positions index a key array copied from the map when
 * the adapter is built, so rows follow the map's insertion order. Plus and minus taps pass the
 * dish item id to the supplied click listener and then rebind every row, so each quantity text is
 * read again from its Dishes object.
 */
package com.torritro.android.adapter;

import android.content.Context;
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

public class AddBeveragesAdapter extends RecyclerView.Adapter<AddBeveragesAdapter.ViewHolder> {


    private final Context context;
    private final LinkedHashMap<String, Dishes> beverages;
    /**
     * Keys of the beverages map; the row at position i shows the entry stored under
     * beverageIds[i].
     */
    private final String[] beverageIds;
    private final String[] subCategories;
    private final DishClickListener dishClickListener;

    public AddBeveragesAdapter(Context context, LinkedHashMap<String, Dishes> beverages, String[] subCategories, DishClickListener dishClickListener, String subCategoryName) {
        this.context = context;
        this.beverages = beverages;
        // A LinkedHashMap key set iterates in insertion order, so position 0 is the first beverage
        // put into the map.
        this.beverageIds = beverages.keySet().toArray(new String[beverages.size()]);
        this.dishClickListener = dishClickListener;
        this.subCategories = subCategories;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView beverageImage;
        public TextView beverageName;
        public TextView beverageDescription;
        public TextView beveragePrice;
        public TextView beverageQty;
        public ImageView decreaseItem, increaseItem;


        public ViewHolder(View itemView) {
            super(itemView);
            // The view ids come from the pepsi row layout; the description is shown in the view
            // whose id is qty.
            beverageImage = (ImageView) itemView.findViewById(R.id.pepsi_img);
            beverageName = (TextView) itemView.findViewById(R.id.pepsi);
            beverageDescription = (TextView) itemView.findViewById(R.id.qty);
            beveragePrice = (TextView) itemView.findViewById(R.id.pepsi_price);
            beverageQty = (TextView) itemView.findViewById(R.id.beverage_quantity);

            decreaseItem = (ImageView) itemView.findViewById(R.id.decrease_item);
            increaseItem = (ImageView) itemView.findViewById(R.id.increase_item);

        }
    }

    @Override
    public AddBeveragesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pepsi, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final AddBeveragesAdapter.ViewHolder holder, final int position) {

        // The price is shown as String.valueOf of getDishPrice, with no currency sign or number
        // formatting.
        String beveragePrice = String.valueOf(beverages.get(beverageIds[position]).getDishPrice());
        holder.beverageName.setText(beverages.get(beverageIds[position]).getDishName());
        holder.beverageDescription.setText(beverages.get(beverageIds[position]).getDishDescription());
        holder.beveragePrice.setText(beveragePrice);
        // Picasso scales and center-crops the dish image to the ImageView bounds and shows the
        // beverages icon until the image arrives.
        Picasso.with(App.getContext())
                .load(beverages.get(beverageIds[position]).getDishImage()).fit().centerCrop().placeholder(App.getContext().getApplicationContext().getResources().getDrawable(R.drawable.beverages_icon)).into(holder.beverageImage);
        holder.beverageDescription.setText(beverages.get(beverageIds[position]).getDishDescription());

        String dishQuantity = Integer.toString(beverages.get(beverageIds[position]).getDishQuantity());
        holder.beverageQty.setText(dishQuantity);

        // Each click reads the map entry at the position this row was bound with.
        holder.decreaseItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Minus acts only while the quantity is above zero: at 0 a tap does nothing, at 2
                // it reports the dish item id and rebinds all rows, which read the quantity again.
                if (beverages.get(beverageIds[position]).getDishQuantity() > 0) {
                    dishClickListener.onMinusClick(beverages.get(beverageIds[position]).getDishItemId());
                    notifyDataSetChanged();
                }
            }
        });

        holder.increaseItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plus has no upper bound here; every tap reports the item id and rebinds all
                // rows.
                dishClickListener.onPlusClick(beverages.get(beverageIds[position]).getDishItemId());
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return beverages.size();
    }
}
