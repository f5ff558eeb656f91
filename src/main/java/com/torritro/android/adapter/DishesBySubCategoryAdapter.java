/*
 * Feeds a RecyclerView with a sub-category tab row followed by one row per dish, or by one "no
 * dishes" row when the map is empty. Rows are addressed by adapter position: position 0 is always
 * the header, and a position p of 1 or more reads the dish whose key is productIds[p - 1], a
 * snapshot of the map's keys in insertion order taken when the adapter is built. getItemViewType
 * picks the row kind, onCreateViewHolder builds the matching view, and ViewHolder looks up only
 * the widgets that kind needs. Tab taps and plus/minus taps are passed to the DishClickListener
 * with a sub-category name or a dish item id.
 */
package com.torritro.android.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.torritro.android.R;
import com.torritro.android.helpers.App;
import com.torritro.android.listeners.DishClickListener;
import com.torritro.android.objects.Dishes;

import java.util.LinkedHashMap;

public class DishesBySubCategoryAdapter extends RecyclerView.Adapter<DishesBySubCategoryAdapter.ViewHolder> implements View.OnClickListener {

    private static final String TAG = DishesBySubCategoryAdapter.class.getSimpleName();

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_NO_ITEM = 2;
    /**
     * Receives sub-category taps from the header and plus/minus taps from dish rows.
     */
    private final DishClickListener dishClickListener;
    private String subCategoryNameValue;
    /**
     * Name of the tab to highlight; it is compared with equals, so it must not be null when the
     * header is built with more than one sub-category.
     */
    private final String selectedSubCategory;

    private Context context;
    private LinkedHashMap<String, Dishes> dishes;
    /**
     * Keys are copied from dishes once, in the LinkedHashMap's insertion order; a dish added to
     * the map later gets no position, and for a removed dish the lookup returns null.
     */
    private String[] productIds;
    private String[] subCategories;

    public DishesBySubCategoryAdapter(Context context, LinkedHashMap<String, Dishes> dishes, String[] subCategories, DishClickListener dishClickListener, String selectedSubCategory) {
        this.context = context;
        this.dishes = dishes;
        this.productIds = dishes.keySet().toArray(new String[dishes.size()]);
        this.subCategories = subCategories;
        this.dishClickListener = dishClickListener;
        this.selectedSubCategory = selectedSubCategory;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v;
        ViewHolder vh;
        // The header is built in code rather than inflated: a horizontal row with a 10 px bottom
        // margin that holds one equally weighted tab per sub-category.
        if (viewType == TYPE_HEADER) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, 10);
            LinearLayout tabRow = new LinearLayout(parent.getContext());
            tabRow.setOrientation(LinearLayout.HORIZONTAL);
            tabRow.setLayoutParams(params);
            // With zero or one sub-category the row stays empty, so no tabs are shown.
            if (subCategories.length > 1) {
                for (int i = 0; i < subCategories.length; i++) {

                    TextView tab = new TextView(parent.getContext());
                    // Each tab has its own params, so each keeps the margins set for it below.
                    LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(0, 75, 1);

                    // The first tab gets a left margin of 10, the last gets none, and middle ones
                    // get 10 on both sides; with two sub-categories the second tab is treated as
                    // the last.
                    if (i == 0) {
                        Log.v(TAG, subCategories[i] + " 1 " + i);
                        tvParams.setMargins(10, 0, 0, 0);
                    } else if (i == subCategories.length - 1) {
                        Log.v(TAG, subCategories[i] + " 2 " + i);
                        tvParams.setMargins(0, 0, 0, 0);
                    } else {
                        Log.v(TAG, subCategories[i] + " 3 " + i);
                        tvParams.setMargins(10, 0, 10, 0);
                    }
                    tab.setLayoutParams(tvParams);
                    tab.setPadding(5, 5, 5, 5);
                    tab.setGravity(Gravity.CENTER);
                    tab.setTextColor(context.getResources().getColor(R.color.White));
                    tab.setAllCaps(false);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        tab.setBackground(context.getResources().getDrawable(R.drawable.purple_payment_step_bg));
                    } else {
                        tab.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.purple_payment_step_bg));
                    }
                    // The selected tab's drawable background is replaced by a plain LightViolet
                    // colour; every version branch below sets the same colour.
                    if (selectedSubCategory.equals(subCategories[i])) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                tab.setBackgroundColor(context.getResources().getColor(R.color.LightViolet));
                            } else {
                                tab.setBackgroundColor(context.getResources().getColor(R.color.LightViolet));
                            }
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                tab.setBackgroundColor(context.getResources().getColor(R.color.LightViolet));
                            } else {
                                tab.setBackgroundColor(context.getResources().getColor(R.color.LightViolet));
                            }
                        }
                    }
                    tab.setText(subCategories[i]);

                    // Copied into a final local so the click listener built in this pass reports
                    // this tab's name.
                    final int finalI = i;
                    tab.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dishClickListener.onSubCategoryClickListener(subCategories[finalI]);
                        }
                    });
                    tabRow.addView(tab);
                }
            }
            v = tabRow;
            vh = new ViewHolder(v, viewType);
        } else if (viewType == TYPE_NO_ITEM) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_error, parent, false);
            vh = new ViewHolder(v, viewType);
        } else if (viewType == TYPE_ITEM) {

            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_dish, parent, false);
            vh = new ViewHolder(v, viewType);
        } else {
            // Only the three types from getItemViewType reach here, so any other value means that
            // method and this one disagree.
            throw new RuntimeException("There is no type that matches the type " + viewType);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Position 0 is the header and needs no binding, so neither branch matches it.
        if (isPositionNoDishes(position)) {
            holder.errorMessage.setText("No Dishes found under this category.");
        } else if (isPositionDishes(position)) {
            // The dish for row p is productIds[p - 1]; for example, with three dishes, rows 1 to 3
            // read keys 0 to 2.
            String dishImageUrl = dishes.get(productIds[position - 1]).getDishImage();
            String dishNameResponse = dishes.get(productIds[position - 1]).getDishName();
            String dishDescriptionResponse = dishes.get(productIds[position - 1]).getDishDescription();
            // The price is shown as the rupee sign plus Float.toString, so 250f becomes "₹ 250.0".
            String dishPriceResponse = "\u20b9 " + Float.toString(dishes.get(productIds[position - 1]).getDishPrice());
            String dishCategoryResponse = dishes.get(productIds[position - 1]).getDishType();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Picasso.with(App.getContext()).load(dishImageUrl).fit()
                        .centerCrop().placeholder(context.getApplicationContext().getResources().getDrawable(R.drawable.place_holder, App.getContext().getTheme())).into(holder.dishImage);
            } else {
                Picasso.with(App.getContext()).load(dishImageUrl).fit().centerCrop().placeholder(context.getApplicationContext().getResources().getDrawable(R.drawable.place_holder)).into(holder.dishImage);
            }

            // Dish type "N" shows the non-veg icon and "V" the veg icon; any other value hides the
            // icon with GONE, so a recycled row does not keep the previous dish's icon.
            if (dishCategoryResponse.equals("N")) {
                holder.dishCategory.setVisibility(View.VISIBLE);
                holder.dishCategory.setImageDrawable(context.getResources().getDrawable(R.drawable.non_veg_icon));
            } else if (dishCategoryResponse.equals("V")) {
                holder.dishCategory.setVisibility(View.VISIBLE);
                holder.dishCategory.setImageDrawable(context.getResources().getDrawable(R.drawable.veg_icon));
            } else {
                holder.dishCategory.setVisibility(View.GONE);
            }

            holder.dishName.setText(dishNameResponse);
            holder.dishDescription.setText(dishDescriptionResponse);
            holder.dishPrice.setText(dishPriceResponse);

            // The quantity is read at bind time, so the row shows a new count only after it is
            // bound again.
            String dishQuantity = Integer.toString(dishes.get(productIds[position - 1]).getDishQuantity());
            holder.dishCount.setText(dishQuantity);

            // The listener captures the bound position and reads the dish again when tapped, so
            // the check uses the quantity at tap time; at zero the tap is ignored, and the
            // listener is never asked to go below zero from here.
            holder.decreaseItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dishes.get(productIds[position - 1]).getDishQuantity() > 0) {
                        dishClickListener.onMinusClick(dishes.get(productIds[position - 1]).getDishItemId());
                    }
                }
            });

            // Plus taps are forwarded with no check on the current quantity.
            holder.increaseItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dishClickListener.onPlusClick(dishes.get(productIds[position - 1]).getDishItemId());
                }
            });
        }


    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemViewType(int position) {
        // The header comes first, then the empty-state row when there are no dishes, otherwise a
        // dish row.
        return isPositionHeader(position) ? TYPE_HEADER : isPositionNoDishes(position) ? TYPE_NO_ITEM : TYPE_ITEM;
    }

    private boolean isPositionNoDishes(int position) {
        return position > 0 && dishes.size() == 0;
    }

    private boolean isPositionDishes(int position) {
        return position > 0 && dishes.size() > 0;
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    /**
     * For example, an empty map gives 2 rows, and five dishes give 6 rows, so positions run 0 to
     * 5.
     */
    @Override
    public int getItemCount() {
        // header plus either the dishes or a single "no dishes" row
        return (dishes.size() == 0) ? (2) : (dishes.size() + 1);
    }

    /**
     * Holds the widgets for one row; only the fields for its view type are looked up, so the
     * others stay null, and a header holder has none set.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView dishImage;
        public ImageView dishCategory;
        public TextView dishName;
        public TextView dishDescription;
        public TextView dishPrice;
        public ImageView decreaseItem;
        public ImageView increaseItem;
        public TextView dishCount;


        public TextView errorMessage;


        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            // get each element of the item.

            if (viewType != TYPE_HEADER) {
                if (viewType == TYPE_NO_ITEM) {
                    errorMessage = (TextView) itemView.findViewById(R.id.error_value);
                } else if (viewType == TYPE_ITEM) {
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
    }

    @Override
    public void onClick(View v) {
        // Expects the clicked view's tag to hold an integer as text; a non-numeric tag throws
        // NumberFormatException and a missing tag throws NullPointerException.
        int position = Integer.parseInt(v.getTag().toString());
        Toast.makeText(context, "Item in position " + position + " clicked", Toast.LENGTH_LONG).show();
    }
}
