/*
 * Asks the "extension" service how to scrape a recipe page. The page URL is sent as "href". The
 * reply gives the user's tags, whether the user already has the recipe, and a main scrape query
 * with a list of alternates. All of these go into one ScrapeQueryResult, and the delegate gets a
 * flag set to true exactly when that result is non-null.
 */
package com.gardazo.app.services;

import android.os.AsyncTask;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public class GetScrapeDataWebService extends AsyncTask<Void, Void, ScrapeQueryResult> {
    private static final String TAG = "GetScrapeDataWebService";

    private final GetScrapeDataComplete mDelegate;
    private final String mUrl;

    public interface GetScrapeDataComplete {
        void getScrapeDataComplete(boolean success, ScrapeQueryResult scrapeQueryResult);
    }

    public GetScrapeDataWebService(String url, final GetScrapeDataComplete delegate) {
        mUrl = url;
        mDelegate = delegate;
    }

    @Override
    protected ScrapeQueryResult doInBackground(Void... params) {
        ArrayMap<String,String> getScrapeDataParams = new  ArrayMap<>();
        getScrapeDataParams.put("href", mUrl);

        URL url = WebServiceUtilities.buildUrl("extension", getScrapeDataParams);
        if (url != null) {
            String response = WebServiceUtilities.getStringFromUrl(url);
            if (response != null) {
                try {
                    JSONObject jObject = new JSONObject(response);

                    boolean success = jObject.getBoolean("success");
                    if (success) {
                        ArrayList<String> userTags = WebServiceUtilities.getArrayOfString(jObject.getString("userTags"));
                        boolean alreadyHasRecipe = jObject.getBoolean("alreadyHasRecipe");
                        // The main query and its alternates share one parser,
                        // getScrapeQueryFromJson.
                        JSONObject queryString = jObject.getJSONObject("query");
                        ScrapeQuery query = getScrapeQueryFromJson(queryString);

                        // The result records the built request URL, not the page address in mUrl.
                        ScrapeQueryResult result = new ScrapeQueryResult(url, userTags, alreadyHasRecipe, query);

                        // Alternates are read from inside the main query object. If that array is
                        // missing, JSONException drops the whole result, even though the main
                        // query parsed.
                        JSONArray alternates = queryString.getJSONArray("alternates");
                        for (int i = 0 ; i < alternates.length(); i++) {
                            // Alternates are added in the order the service lists them.
                            result.addQuery(getScrapeQueryFromJson(alternates.getJSONObject(i)));
                        }
                        return result;
                    }
                    Log.e(TAG, "Error from JSON service: " + jObject.getString("message"));
                } catch (JSONException e) {
                    Log.e(TAG, "Error parsing JSON from web service: " + response, e);
                }
            }
        } else {
            Log.e(TAG, "Unable to buildUrl for getScrapeData");
        }

        return null;
    }

    /**
     * All seven string fields are required; any one missing throws. The default flag is false when
     * "default" is absent, and the name falls back to "default".
     */
    private ScrapeQuery getScrapeQueryFromJson(JSONObject queryString) throws JSONException {
        ScrapeQuery scrapeQuery = new ScrapeQuery(queryString.getString("ingredientZones"),
                queryString.getString("ingredientList"),
                queryString.getString("directionZones"),
                queryString.getString("directionList"),
                queryString.getString("title"),
                queryString.getString("image"),
                queryString.getString("javascriptEval"),
                (queryString.has("default") && queryString.getBoolean("default")));
        if (queryString.has("name")) {
            scrapeQuery.setName(queryString.getString("name"));
        } else {
            scrapeQuery.setName("default");
        }
        return scrapeQuery;
    }

    @Override
    protected void onPostExecute(ScrapeQueryResult scrapeQueryResult) {
        // The flag passed to the delegate always matches whether a result exists.
        if (scrapeQueryResult != null) {
            mDelegate.getScrapeDataComplete(true, scrapeQueryResult);
        } else {
            mDelegate.getScrapeDataComplete(false, null);
        }
    }

}
