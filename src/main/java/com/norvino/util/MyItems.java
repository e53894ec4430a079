/*
 * Keeps the user's saved items in memory and mirrors them as a JSON array under the key "items" in
 * the private preferences file "tablet". The single instance loads the stored array when it is
 * first created. add appends one entry to both copies, remove rewrites the stored array from the
 * in-memory list, and clear deletes the key and empties the list. Each change is committed
 * synchronously before the in-memory list changes.
 */
package com.norvino.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyItems {

    /**
     * Created lazily by getInstance and kept for the life of the process, so the stored array is
     * read only once.
     */
    private static MyItems INSTANCE = null;
    private List<Item> items = new ArrayList<Item>();
    /**
     * JSON form of the list, either parsed or rebuilt; it is what gets written back on each add.
     */
    private JSONArray itemsStored;

    private MyItems(Context context) {
        SharedPreferences settings = context.getSharedPreferences("tablet", Context.MODE_PRIVATE);
        try {
            itemsStored = new JSONArray(settings.getString("items", "[]"));
            for (int i = 0; i < itemsStored.length(); i++) {
                JSONObject item = (JSONObject) itemsStored.get(i);
                // id and expires are required, because getString and getLong throw when they are
                // missing, which ends loading. The other fields are optional: isNull is true both
                // for an absent key and for a JSON null, and either gives a null field.
                String id = item.getString("id");
                String type = (!item.isNull("type") ? item.getString("type") : null);
                String image = (!item.isNull("image") ? item.getString("image") : null);
                String title = (!item.isNull("title") ? item.getString("title") : null);
                String subtitle = (!item.isNull("subtitle") ? item.getString("subtitle") : null);
                Integer brandId = (!item.isNull("brand_id") ? item.getInt("brand_id") : null);
                long expires = item.getLong("expires");
                String description = (!item.isNull("description") ? item.getString("description") : null);

                items.add(new Item(id, type, image, title, subtitle, brandId, expires, description));
            }
        } catch (Exception e) {
            // Unable to load stored items
        }
    }

    /**
     * The context is used only on the first call; later contexts are ignored.
     */
    public static MyItems getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new MyItems(context);
        }
        return INSTANCE;
    }

    public int size() {
        return items.size();
    }

    public Item get(int index) {
        return items.get(index);
    }

    public boolean add(Item item, Context context) {
        SharedPreferences settings = context.getSharedPreferences("tablet", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        // Null optional fields are left out of the object, so they read back as null through
        // isNull.
        JSONObject itemObj = new JSONObject();
        try {
            itemObj.put("id", item.getId());
            if (item.getType() != null) {
                itemObj.put("type", item.getType());
            }
            if (item.getImage() != null) {
                itemObj.put("image", item.getImage());
            }
            if (item.getTitle() != null) {
                itemObj.put("title", item.getTitle());
            }
            if (item.getSubtitle() != null) {
                itemObj.put("subtitle", item.getSubtitle());
            }
            if (item.getBrandId() != null) {
                itemObj.put("brand_id", item.getBrandId());
            }
            itemObj.put("expires", item.getExpires());
            if (item.getDescription() != null) {
                itemObj.put("description", item.getDescription());
            }
            itemsStored.put(itemObj);
        } catch (Exception e) {
        }
        editor.putString("items", itemsStored.toString());
        editor.commit();

        // Duplicates are not rejected here; contains, which compares by id, lets callers check
        // first. ArrayList.add returns true.
        return items.add(item);
    }

    /**
     * Rebuilds storage from the in-memory list, dropping the entries equal to the item (same id).
     */
    public boolean remove(Item item, Context context) {
        SharedPreferences settings = context.getSharedPreferences("tablet", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        // Built from the in-memory items rather than from the previously stored array, so the
        // stored form is regenerated from each Item's fields.
        itemsStored = new JSONArray();
        for (int i = 0; i < items.size(); i++) {
            Item i2 = items.get(i);
           if (!item.equals(i2)) {
                JSONObject itemObj = new JSONObject();
                try {
                    itemObj.put("id", i2.getId());
                    if (i2.getType() != null){
                        itemObj.put("type", i2.getType());
                    }
                    if (i2.getImage() != null){
                        itemObj.put("image", i2.getImage());
                    }
                    if (i2.getTitle() != null){
                        itemObj.put("title", i2.getTitle());
                    }
                    if (i2.getSubtitle() != null){
                        itemObj.put("subtitle", i2.getSubtitle());
                    }
                    if (i2.getBrandId() != null){
                        itemObj.put("brand_id", i2.getBrandId());
                    }
                    itemObj.put("expires", i2.getExpires());
                    if (i2.getDescription() != null){
                        itemObj.put("description", i2.getDescription());
                    }
                    itemsStored.put(itemObj);
                } catch (Exception e) {
                }
            }
        }
        editor.putString("items", itemsStored.toString());
        editor.commit();

        // Removes only the first in-memory entry with the same id and returns false when there is
        // none; storage has already been rewritten by then.
        return items.remove(item);
    }

    public void clear(Context context) {
        itemsStored = new JSONArray();
        SharedPreferences settings = context.getSharedPreferences("tablet", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Removing the key makes a later load read the default "[]".
        editor.remove("items");
        editor.commit();
        items.clear();
    }

    public boolean contains(Item item) {
        return items.contains(item);
    }
}
