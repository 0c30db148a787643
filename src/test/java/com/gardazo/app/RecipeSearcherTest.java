/*
 * Unit tests of RecipeSearcher ranking over a map of recipes built from JSON. getRecipesFromSearch
 * returns the ids of matching recipes in rank order, so each assertion checks which recipes match
 * and how they rank.
 */
package com.gardazo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gardazo.app.data.Recipe;
import com.gardazo.app.infrastructure.RecipeSearcher;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class RecipeSearcherTest {

    /**
     * The id is used both as the map key and as recipe_id, so search results can be compared with
     * these ids. Tags and keywords are JSON array strings, and the other list fields are left as
     * empty arrays.
     */
    private static void put(HashMap<String, Recipe> recipes, String id, String title, String tags, String keywords) throws Exception {
        recipes.put(id, new Recipe(new JSONObject().put("recipe_id", id).put("dateAdded", "2016-01-01T10:00:00.000Z")
                .put("tags", tags).put("href", "").put("image", "").put("title", title).put("notes", "[]")
                .put("keywords", keywords).put("directions", "[]").put("ingredients", "[]")));
    }

    @Test
    public void titlesWeighMoreThanTagsAndTagsMoreThanKeywords() throws Exception {
        HashMap<String, Recipe> recipes = new HashMap<>();
        put(recipes, "keyword", "omelette", "[]", "[\"egg\"]");
        put(recipes, "title", "egg salad", "[]", "[]");
        put(recipes, "none", "bacon", "[\"breakfast\"]", "[\"pork\"]");
        // The order of the puts does not set the result order; a HashMap keeps none, so the order
        // comes from ranking.
        put(recipes, "tag", "frittata", "[\"egg\"]", "[]");
        RecipeSearcher searcher = new RecipeSearcher(recipes);

        // "Egg" finds lowercase text, so matching ignores case; bacon matches nowhere and is left
        // out.
        assertEquals(Arrays.asList("title", "tag", "keyword"), searcher.getRecipesFromSearch("Egg"));
        // Empty and whitespace-only queries return no results.
        assertTrue(searcher.getRecipesFromSearch("").isEmpty());
        assertTrue(searcher.getRecipesFromSearch("  ").isEmpty());
    }

    @Test
    public void aWordAtTheStartBeatsAWholeWordBeatsAWordStartBeatsAPart() throws Exception {
        HashMap<String, Recipe> recipes = new HashMap<>();
        // "beggar's" holds egg only inside a word, the weakest match.
        put(recipes, "part", "beggar's purse", "[]", "[]");
        put(recipes, "whole", "fried egg rice", "[]", "[]");
        put(recipes, "start", "egg fried rice", "[]", "[]");
        put(recipes, "wordStart", "fried eggplant", "[]", "[]");

        // Ranking: a title that starts with egg, then egg as a whole word in the middle, then egg
        // starting a longer word (eggplant), then egg inside a word.
        assertEquals(Arrays.asList("start", "whole", "wordStart", "part"), new RecipeSearcher(recipes).getRecipesFromSearch("egg"));
    }
}
