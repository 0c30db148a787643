/*
 * Supplies a fixed list of tag names. Each call builds a fresh array, so a caller that changes its
 * copy affects no other caller.
 */
package com.gardazo.app.infrastructure;

public class RecipeTags {
    public static String[] getTags() {
        return new String[] { "appetizer", "asian",
                "beef", "bread", "breakfast", "brunch", "burger", "cake", "casserole", "cheese", "chicken", "chili",
                "chocolate", "cookies", "curry", "desert", "dessert", "dinner", "dip", "eggs", "fish", "healthy",
                "low carb", "lunch", "main course", "mexican", "pasta", "Pasta", "pork", "potatoes", "quinoa", "rice",
                "salad", "sandwich", "shrimp", "side dish", "slow cooker", "snack", "soup", "sweet", "vegan", "vegetable",
                "vegetarian" };
    }
}
