/*
 * Read-only view of a recipe's id, title, image and href.
 */
package com.gardazo.app.interfaces;

public interface IRecipe {
    String getRecipeId();
    String getTitle();
    String getImage();
    String getHref();
}
