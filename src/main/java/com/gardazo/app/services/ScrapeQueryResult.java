package com.gardazo.app.services;

import java.net.URL;
import java.util.ArrayList;

/**
 * Groups the scrape queries gathered for one URL with a list of user tags and an alreadyHasRecipe
 * flag. The constructor adds the first query, so querySize is at least one. addQuery appends more
 * in call order, and getQuery reads them back by position.
 */
public class ScrapeQueryResult {
    private final URL url;
    private final ArrayList<ScrapeQuery> queries = new ArrayList<ScrapeQuery>();
    private final ArrayList<String> userTags;
    private final boolean alreadyHasRecipe;

    public ScrapeQueryResult(URL url, ArrayList<String> userTags, boolean alreadyHasRecipe, ScrapeQuery query) {
        this.url = url;
        // Stored by reference, so later changes to the caller's list show through getUserTags.
        this.userTags = userTags;
        this.alreadyHasRecipe = alreadyHasRecipe;
        this.queries.add(query);
    }

    public void addQuery(ScrapeQuery query) {
        this.queries.add(query);
    }

    public int querySize() {
        return this.queries.size();
    }

    public ScrapeQuery getQuery(int index) {
        // Valid indexes run from 0 to querySize() - 1; any other index throws
        // IndexOutOfBoundsException.
        return this.queries.get(index);
    }

    public boolean alreadyHasRecipe() {
        return alreadyHasRecipe;
    }

    public ArrayList<String> getUserTags() {
        return userTags;
    }

    public URL getUrl() {
        return  url;
    }
}
