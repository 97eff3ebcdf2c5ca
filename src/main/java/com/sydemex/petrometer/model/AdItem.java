/*
 * Describes one advertised item as read from JSON: its id, type, description, detail and image
 * links, display order, deletion flag and last modification time. Every field is marked @Expose
 * with serialize set to false. A Gson instance that honours @Expose therefore fills these fields
 * when reading but leaves them out when writing.
 */
package com.sydemex.petrometer.model;

/**
 * Gson creates instances through the public no-argument constructor, then sets the public fields
 * from the matching JSON names.
 */
public class AdItem {

    /**
     * AdItem item id
     */
    @com.google.gson.annotations.SerializedName(
            value = "id"
    )
    @com.google.gson.annotations.Expose(
            serialize = false
    )
    public String itemId;

    /**
     * AdItem item type
     */
    @com.google.gson.annotations.SerializedName(
            value = "ITEM_TYPE"
    )
    @com.google.gson.annotations.Expose(
            serialize = false
    )
    public int itemType;
    /**
     * AdItem description
     */
    @com.google.gson.annotations.SerializedName(
            value = "ITEM_DESC"
    )
    @com.google.gson.annotations.Expose(
            serialize = false
    )
    public String description;

    /**
     * AdItem detail url
     */
    @com.google.gson.annotations.SerializedName(
            value = "DETAIL_URL"
    )
    @com.google.gson.annotations.Expose(
            serialize = false
    )
    public String detailUrl;

    /**
     * AdItem image url
     */
    @com.google.gson.annotations.SerializedName(
            value = "IMAGE_URL"
    )
    @com.google.gson.annotations.Expose(
            serialize = false
    )
    public String imageUrl;

    /**
     * AdItem order index
     */
    @com.google.gson.annotations.SerializedName(
            value = "ORDER_INDEX"
    )
    @com.google.gson.annotations.Expose(
            serialize = false
    )
    public int orderIndex;
    /**
     * AdItem deleted
     */
    @com.google.gson.annotations.SerializedName(
            value = "DELETED"
    )
    @com.google.gson.annotations.Expose(
            serialize = false
    )
    public boolean deleted;

    /**
     * AdItem modified date
     */
    @com.google.gson.annotations.SerializedName(
            value = "MODIFIED_DATE"
    )
    @com.google.gson.annotations.Expose(
            serialize = false
    )
    public java.util.Date modifiedDate;

    /**
     * Default constructor
     */
    public AdItem() {

    }

}
