/*
 * Pairs a raw tag with its fully capitalized form; toString shows that form while getTag keeps the
 * original.
 */
package com.gardazo.app.data;

import com.gardazo.app.infrastructure.StringUtils;

public class TagAndDisplay {
    private String display;
    private String tag;
    public TagAndDisplay(String tag) {
        this.tag = tag;
        display = StringUtils.fullyCapitalize(tag);
    }

    public String toString() {
        return display;
    }

    public String getTag() {
        return tag;
    }
}
