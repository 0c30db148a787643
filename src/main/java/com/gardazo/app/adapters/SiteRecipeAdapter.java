/*
 * Binds a list of SiteRecipe items to cards showing a title, a site name and a Picasso-loaded
 * photo, each card carrying an add button and a view button. Button clicks go from the view holder
 * to a private IViewHolderClicks built in onCreateViewHolder. That listener maps the view button
 * to onRecipeSelected and the add button to onRecipeAdded on the shared IRecipeClicked listener.
 * Unlike RecipeAdapter, the card itself is not clickable, and the button view, not the photo, is
 * passed on.
 */
package com.gardazo.app.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardazo.app.R;
import com.gardazo.app.data.SiteRecipe;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SiteRecipeAdapter extends RecyclerView.Adapter<SiteRecipeAdapter.SiteRecipeViewHolder> {

    private List<SiteRecipe> mRecipeList;
    private final IRecipeClicked mRecipeClickedListener;
    private final Context mContext;

    public class SiteRecipeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Assigned in onBindViewHolder, so clicks on a recycled holder carry the recipe currently
         * shown.
         */
        protected SiteRecipe siteRecipe;
        protected TextView vTitle;
        protected ImageView vRecipePhoto;
        protected TextView vSite;
        protected IViewHolderClicks mListener;

        public SiteRecipeViewHolder(View v, IViewHolderClicks listener) {
            super(v);
            mListener = listener;
            vTitle = (TextView) v.findViewById(R.id.site_recipe_card_view_title);
            vRecipePhoto = (ImageView) v.findViewById(R.id.site_recipe_card_view_photo);
            vSite = (TextView) v.findViewById(R.id.site_recipe_card_view_site);
            // Only the two buttons get this holder as listener; the root card view has none.
            v.findViewById(R.id.site_recipe_card_view_addButton).setOnClickListener(this);
            v.findViewById(R.id.site_recipe_card_view_viewButton).setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Dispatch is by view id. The two checks are independent, and a click from any other
            // id does nothing.
            if (view.getId() == R.id.site_recipe_card_view_addButton) {
                mListener.onAddButtonClick(view, siteRecipe);
            }

            if (view.getId() == R.id.site_recipe_card_view_viewButton) {
                mListener.onViewButtonClick(view, siteRecipe);
            }
        }
    }

    public SiteRecipeAdapter(List<SiteRecipe> recipeList, IRecipeClicked recipeClickedListener, Context context) {
        mRecipeList = recipeList;
        mRecipeClickedListener = recipeClickedListener;
        mContext = context;
    }

    @Override
    public SiteRecipeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.site_recipe_card_view, parent, false);
        // Both callbacks receive the tapped button as caller, which reaches IRecipeClicked as its
        // view argument.
        SiteRecipeViewHolder vh = new SiteRecipeViewHolder(v, new IViewHolderClicks() {

            @Override
            public void onViewButtonClick(View caller, SiteRecipe recipe) {
                mRecipeClickedListener.onRecipeSelected(recipe, caller);
            }

            @Override
            public void onAddButtonClick(View caller, SiteRecipe recipe) {
                mRecipeClickedListener.onRecipeAdded(recipe, caller);
            }

        });
        return vh;
    }

    @Override
    public void onBindViewHolder(SiteRecipeViewHolder holder, int position) {
        SiteRecipe siteRecipe = mRecipeList.get(position);

        // An empty image URL skips Picasso and shows the placeholder; otherwise the photo is
        // resized to 50x50 and center-cropped, with the placeholder shown until it loads.
        if (siteRecipe.getImage().length() > 0) {
            Picasso.with(mContext).load(siteRecipe.getImage())
                    .resize(50, 50)
                    .centerCrop()
                    .placeholder(R.drawable.recipe_image_holder)
                    .into(holder.vRecipePhoto);
        } else {
            holder.vRecipePhoto.setImageResource(R.drawable.recipe_image_holder);
        }
        holder.vTitle.setText(siteRecipe.getTitle());
        holder.vSite.setText(siteRecipe.getSiteName());
        // Must be set here because the click handlers read it; until the first bind it is null.
        holder.siteRecipe = siteRecipe;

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
        public void onViewButtonClick(View caller, SiteRecipe siteRecipe);
        public void onAddButtonClick(View caller, SiteRecipe siteRecipe);
    }

}
