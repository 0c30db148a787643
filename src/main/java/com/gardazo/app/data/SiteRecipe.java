/*
 * Wraps one site recipe entry parsed from JSON. The constructor reads into locals first, so the
 * final fields are assigned exactly once even when parsing fails. Keys are read in order, and the
 * first missing one marks the object invalid. Keys read before it keep their values and the rest
 * stay empty or 0: a missing "image" leaves id, site name, title and href set, with image "" and
 * rating 0.
 */
package com.gardazo.app.data;

import com.gardazo.app.interfaces.IRecipe;

import org.json.JSONException;
import org.json.JSONObject;

public class SiteRecipe implements IRecipe {

    private boolean mIsValid = true;
    private final String mId;
    private final String mSiteName;
    private final String mTitle;
    private final String mHref;
    private final String mImage;
    private final double mRating;

    public SiteRecipe(JSONObject jsonSiteRecipe) {
        String id = "";
        String siteName = "";
        String title = "";
        String href = "";
        String image = "";
        double rating = 0;

        try {
            id = jsonSiteRecipe.getString("id");
            siteName = jsonSiteRecipe.getString("site_name");
            title = jsonSiteRecipe.getString("title");
            href = jsonSiteRecipe.getString("href");
            image = jsonSiteRecipe.getString("image");
            rating = jsonSiteRecipe.getDouble("rating");
        } catch (JSONException e) {
            mIsValid = false;
        }

        mId = id;
        mSiteName = siteName;
        mTitle = title;
        mHref = href;
        mImage = image;
        mRating = rating;
    }

    public boolean isValid() {
        return mIsValid;
    }

    @Override
    public String getRecipeId() {
        return mId;
    }

    public String getSiteName() {
        return mSiteName;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getHref() {
        return mHref;
    }

    public String getImage() {
        return mImage;
    }

    public double getRating() {
        return mRating;
    }


}
