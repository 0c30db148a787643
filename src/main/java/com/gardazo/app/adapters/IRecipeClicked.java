/*
 * Callbacks the recipe adapters raise for selecting or adding a recipe, with a card view.
 */
package com.gardazo.app.adapters;

import android.view.View;

import com.gardazo.app.interfaces.IRecipe;

public interface IRecipeClicked {
    void onRecipeSelected(IRecipe recipe, View sharedImageView);
    void onRecipeAdded(IRecipe recipe, View sourceImageView);
}
