package com.gardazo.app.services;

/**
 * Bundles the strings of one scrape query: ingredient zones and list, direction zones and list,
 * title, image and a script string, plus a default flag and a name that is set later. Every string
 * getter except getJavascriptEval and getName escapes each single quote with a backslash, so a
 * stored a'b comes back as a\'b. The stored values themselves are never changed.
 */
public class ScrapeQuery {
    private final String ingredientZones;
    private final String ingredientList;
    private final String directionZones;
    private final String directionList;
    private final String title;
    private final String image;
    private final String javascriptEval;
    private final boolean isDefault;
    /**
     * Not set by the constructor, so it stays null until setName is called.
     */
    private String name;

    public ScrapeQuery(String ingredientZones, String ingredientList, String directionZones, String directionList, String title, String image, String javascriptEval, boolean isDefault) {
        this.ingredientZones = ingredientZones;
        this.ingredientList = ingredientList;
        this.directionZones = directionZones;
        this.directionList = directionList;
        this.title = title;
        this.image = image;
        this.javascriptEval = javascriptEval;
        this.isDefault = isDefault;
    }

    public String getIngredientZones() {
        // The escaping runs on every call; a null field would throw NullPointerException here.
        return ingredientZones.replace("'", "\\'");
    }

    public String getIngredientList() {
        return ingredientList.replace("'", "\\'");
    }

    public String getDirectionList() {
        return directionList.replace("'", "\\'");
    }

    public String getTitle() {
        return title.replace("'", "\\'");
    }

    public String getImage() {
        return image.replace("'", "\\'");
    }

    public String getJavascriptEval() {
        // Returned exactly as stored, with no quote escaping, unlike the other string getters.
        return javascriptEval;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public String getDirectionZones() {
        return directionZones.replace("'", "\\'");
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
