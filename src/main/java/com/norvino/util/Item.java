/*
 * Holds an immutable saved item with optional fields; two items are equal when their ids are
 * equal.
 */
package com.norvino.util;

public class Item {

    private String mId;
    private String mType;
    private String mImage;
    private String mTitle;
    private String mSubtitle;
    private String mDescription;
    private Integer mBrandId;
    private long mExpires;

    /**
     * Note the argument order: description comes last, after expires.
     */
    public Item(String id, String type, String image, String title, String subtitle,
            Integer brandId, long expires, String description) {

        mId = id;
        mType = type;
        mImage = image;
        mTitle = title;
        mSubtitle = subtitle;
        mBrandId = brandId;
        mExpires = expires;
        mDescription = description;
    }

    public String getId() {
        return mId;
    }

    public String getType() {
        return mType;
    }

    public String getImage() {
        return mImage;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSubtitle() {
        return mSubtitle;
    }

    public Integer getBrandId() {
        return mBrandId;
    }

    public long getExpires() {
        return mExpires;
    }

    public String getDescription() {
        return mDescription;
    }

    /**
     * Other fields are ignored. The compared item's id must be non-null, because equals is called
     * on it.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Item) {
            Item i = (Item) o;
            return i.getId().equals(mId);
        }
        return false;
    }
}
