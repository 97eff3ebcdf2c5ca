/*
 * Contract for favorites: a string id plus an integer type code.
 */
package com.sydemex.petrometer.model;

public interface FavoriteItem {
    String getFavoriteId();
    int getFavoriteType();
}
