/*
 * Lets an object report the name of its view.
 */
package com.gardazo.app.interfaces;

public interface IViewName {
    String getViewName();
}
