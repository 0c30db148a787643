/*
 * Ranks recipes against a free-text query. The lower-cased query is split into words, and each
 * word is matched against every recipe's title, tags and keywords, with weights of 25, 5 and 1. A
 * match is worth more when it starts the text or stands as a whole word, and less as the text
 * grows longer than the word. Recipes with a positive total are returned as ids, highest score
 * first.
 */
package com.gardazo.app.infrastructure;

import com.gardazo.app.data.Recipe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("WeakerAccess")
public class RecipeSearcher {

    private HashMap<String, Recipe> recipes;

    /**
     * The map is kept by reference, so each search reads the entries it holds at that moment.
     */
    public RecipeSearcher(HashMap<String, Recipe> recipes) {
        this.recipes = recipes;
    }

    // Search all recipes by title, tags, and keywords
    public ArrayList<String> getRecipesFromSearch(String query) {
        ArrayList<String> result = new ArrayList<>();
        // An empty query skips all scoring and returns an empty list.
        if (query.length() > 0) {
            String lowerCaseQuery = query.toLowerCase();
            ArrayList<RecipeIdAndScore> recipeIdAndScore = new ArrayList<>();
            String[] lowerCaseWords = lowerCaseQuery.split("\\s");
            for (Map.Entry<String, Recipe> kvp: recipes.entrySet()) {
                Recipe recipe = kvp.getValue();
                int score = 0;
                String lowerCaseTitle = recipe.getTitle().toLowerCase();
                for (String lowerCaseWord: lowerCaseWords) {
                    // Consecutive or leading whitespace yields empty words
                    if (lowerCaseWord.isEmpty()) {
                        continue;
                    }
                    // Only the first occurrence in the title is scored, so a word repeated in the
                    // title counts once.
                    int index = lowerCaseTitle.indexOf(lowerCaseWord);
                    if (index > -1) {
                        score += getScoreFromIndexWord(lowerCaseTitle, lowerCaseWord.length(), index, 25);
                    }
                    score += getScoreFromAttributes(recipe.getTags(), lowerCaseWord, 5);
                    score += getScoreFromAttributes(recipe.getKeywords(), lowerCaseWord, 1);
                }
                // Recipes that matched nothing are left out of the result entirely.
                if (score > 0) {
                    recipeIdAndScore.add(new RecipeIdAndScore(kvp.getKey(), score));
                }
            }
            // Sorts by descending score. Collections.sort is stable, so ties keep the HashMap's
            // iteration order, which has no defined sequence.
            Collections.sort(recipeIdAndScore, new Comparator<RecipeIdAndScore>() {
                @Override
                public int compare(RecipeIdAndScore lhs, RecipeIdAndScore rhs) {
                    return (rhs.getScore() - lhs.getScore());
                }
            });
            for (RecipeIdAndScore entry: recipeIdAndScore) {
                result.add(entry.getRecipeId());
            }
        }
        return result;
    }

    /**
     * The base score is 10 when the match starts the text, 7 when it is a whole word, 5 when only
     * its start follows whitespace, and 1 otherwise. For example, "stew" in the title "beef stew"
     * is at index 5, after a space and ending the text, so it gets 7. Then 7/(9/4) is 7/2, which
     * gives 3.5, and times 25 that is 87.
     */
    private int getScoreFromIndexWord(String text, int searchLength, int index, int multiplier) {
        float score = 1;
        if (index == 0) {
            score = 10;
        } else if (index > 0 && Character.isWhitespace(text.charAt(index - 1))) {
            score = 5;
            if (index + searchLength == text.length()
                    || index + searchLength < text.length()
                    && Character.isWhitespace(text.charAt(index + searchLength))) {
                score = 7;
            }
        }
        // Integer division of lengths. The divisor is at least 1 because a match means the word is
        // no longer than the text, and empty words never reach here.
        score /= (text.length() / searchLength);
        // The cast truncates, so a weak match on a long text can add 0.
        return (int) (multiplier * score);
    }

    /**
     * Sums the first-occurrence score of the query word in every attribute, so one word can score
     * in several tags.
     */
    private int getScoreFromAttributes(List<String> attributes, String lowerCaseQuery, int multiplier) {
        int score = 0;
        for (String attribute: attributes) {
            // The match index and the boundary checks both read the lower-cased attribute, as
            // for the title, since lower-casing can change a string's length.
            String lowerCaseAttribute = attribute.toLowerCase();
            int index = lowerCaseAttribute.indexOf(lowerCaseQuery);
            if (index > -1) {
                score += getScoreFromIndexWord(lowerCaseAttribute, lowerCaseQuery.length(), index, multiplier);
            }
        }
        return score;
    }

    /**
     * Pairs a recipe id with its total so the list can be sorted by score and then read back as
     * ids.
     */
    private class RecipeIdAndScore {
        private final String recipeId;
        private final int score;

        RecipeIdAndScore(String id, int score) {
            recipeId = id;
            this.score = score;
        }

        int getScore() {
            return score;
        }
        public String getRecipeId() {
            return recipeId;
        }
    }

}
