/*
 * Binds a list of Recipe items to card views in a RecyclerView, loading each photo through
 * Picasso. A tap anywhere on a card goes from the view holder to a private IViewHolderClicks set
 * up in onCreateViewHolder. That listener forwards it to the IRecipeClicked listener as
 * onRecipeSelected, along with the card's photo view. A holder learns which recipe it shows only
 * in onBindViewHolder.
 */
package com.gardazo.app.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardazo.app.R;
import com.gardazo.app.data.Recipe;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RecipeAdapter extends RecyclerView.Adapter<RecipeAdapter.RecipeViewHolder> {

    /**
     * Kept by reference, not copied; getItemCount and binding read this list directly.
     */
    private List<Recipe> mRecipeList;
    private final IRecipeClicked mRecipeClickedListener;
    private final Context mContext;

    public class RecipeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Set on every bind, so a recycled holder reports the recipe it currently shows rather
         * than an earlier one.
         */
        protected Recipe recipe;
        protected TextView vTitle;
        protected ImageView vRecipePhoto;
        protected TextView vTags;
        protected TextView vDateAdded;
        protected IViewHolderClicks mListener;

        public RecipeViewHolder(View v, IViewHolderClicks listener) {
            super(v);
            v.setOnClickListener(this);
            mListener = listener;
            vTitle = (TextView) v.findViewById(R.id.recipe_card_view_title);
            vRecipePhoto = (ImageView) v.findViewById(R.id.recipe_card_view_photo);
            vTags = (TextView) v.findViewById(R.id.recipe_card_view_tags);
            vDateAdded = (TextView) v.findViewById(R.id.recipe_card_view_dateAdded);
        }

        @Override
        public void onClick(View view) {
            // The photo view is passed instead of the tapped view, so the receiver gets the image
            // as its sharedImageView argument.
            mListener.onItemClick(vRecipePhoto, recipe);
        }

    }

    public RecipeAdapter(List<Recipe> recipeList, IRecipeClicked recipeClickedListener, Context context) {
        mRecipeList = recipeList;
        mRecipeClickedListener = recipeClickedListener;
        mContext = context;
    }

    @Override
    public RecipeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recipe_card_view, parent, false);
        RecipeViewHolder vh = new RecipeViewHolder(v, new IViewHolderClicks() {
            @Override
            public void onItemClick(View caller, Recipe recipe) {
                mRecipeClickedListener.onRecipeSelected(recipe, caller);
            }
        });
        return vh;
    }

    @Override
    public void onBindViewHolder(RecipeViewHolder holder, int position) {
        Recipe recipe = mRecipeList.get(position);

        // A non-empty image URL is loaded as a 50x50 center-crop with the placeholder shown
        // meanwhile; an empty one gets the placeholder drawable directly.
        if (recipe.getImage().length() > 0) {
            Picasso.with(mContext).load(recipe.getImage())
                    .resize(50, 50)
                    .centerCrop()
                    .placeholder(R.drawable.recipe_image_holder)
                    .into(holder.vRecipePhoto);
        } else {
            holder.vRecipePhoto.setImageResource(R.drawable.recipe_image_holder);
        }
        holder.vTitle.setText(recipe.getTitle());
        // Tags are joined with commas, e.g. ["soup", "vegan"] becomes "soup, vegan".
        holder.vTags.setText(TextUtils.join(", ", recipe.getTags()));
        // The short date is inserted into the date-added string resource through String.format.
        holder.vDateAdded.setText(String.format(mContext.getString(R.string.recipe_adapter_date_added), recipe.getDateAddedShortDate()));
        holder.recipe = recipe;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return mRecipeList.size();
    }

    private static interface IViewHolderClicks {
        public void onItemClick(View caller, Recipe recipe);
    }

}
