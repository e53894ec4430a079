/*
 * Keeps the user's saved stores in memory and mirrors them as a JSON array under the key "stores"
 * in the same "tablet" preferences file the item list uses. The single instance loads the array
 * once. add appends to both copies, remove rewrites storage from the in-memory list, and clear
 * deletes the key and empties the list. Each change is committed before the in-memory list
 * changes.
 */
package com.norvino.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyStores {

    private static MyStores INSTANCE = null;
    private List<Store> stores = new ArrayList<Store>();
    private JSONArray storesStored;

    private MyStores(Context context) {

        SharedPreferences settings = context.getSharedPreferences("tablet", Context.MODE_PRIVATE);
        try {
            storesStored = new JSONArray(settings.getString("stores", "[]"));
            for (int i = 0; i < storesStored.length(); i++) {
                JSONObject brand = (JSONObject) storesStored.get(i);
                // brand_id is required and read as an int; getInt throws if it is missing or not
                // numeric, which ends loading and keeps the stores read so far. The other fields
                // are optional and are null when absent or JSON null.
                int brandId = brand.getInt("brand_id");
                String image = (brand.isNull("image") ? null : brand.getString("image"));
                String title = (brand.isNull("title") ? null : brand.getString("title"));
                String description = (brand.isNull("description") ? null : brand.getString("description"));
                String hours = (brand.isNull("hours") ? null : brand.getString("hours"));
                String phone = (brand.isNull("phone") ? null : brand.getString("phone"));
                stores.add(new Store(brandId, image, title, description, hours, phone));
            }
        } catch (Exception e) {
            // Unable to load stored stores
        }
    }

    /**
     * The context matters only on the first call.
     */
    public static MyStores getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new MyStores(context);
        }
        return INSTANCE;
    }

    public int size() {
        return stores.size();
    }

    public Store get(int index) {
        return stores.get(index);
    }

    public boolean add(Store store, Context context) {

        SharedPreferences settings = context.getSharedPreferences("tablet", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        JSONObject brand = new JSONObject();
        try {
            // brand_id is always written; the optional fields are written only when non-null, so
            // they read back as null.
            brand.put("brand_id", store.getBrandId());
            if (store.getImage() != null) {
                brand.put("image", store.getImage());
            }
            if (store.getTitle() != null) {
                brand.put("title", store.getTitle());
            }
            if (store.getDescription() != null) {
                brand.put("description", store.getDescription());
            }
            if (store.getHours() != null) {
                brand.put("hours", store.getHours());
            }
            if (store.getPhone() != null) {
                brand.put("phone", store.getPhone());
            }
            storesStored.put(brand);
        } catch (Exception e) {
            // Ignore
        }
        editor.putString("stores", storesStored.toString());
        editor.commit();

        // Duplicates are not checked; contains is available to callers.
        return stores.add(store);
    }

    public boolean remove(Store store, Context context) {

        SharedPreferences settings = context.getSharedPreferences("tablet", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        storesStored = new JSONArray();
        for (int i = 0; i < stores.size(); i++) {
            Store brand = stores.get(i);
            // Storage keeps every store whose brand id differs, so every store sharing this brand
            // id is dropped from storage.
            if (!brand.getBrandId().equals(store.getBrandId())) {
                JSONObject brandObj = new JSONObject();
                try {
                    brandObj.put("brand_id", brand.getBrandId());
                    if (brand.getImage() != null){
                        brandObj.put("image", brand.getImage());
                    }
                    if (brand.getTitle() != null){
                        brandObj.put("title", brand.getTitle());
                    }
                    if (brand.getDescription() != null){
                        brandObj.put("description", brand.getDescription());
                    }
                    if (brand.getHours() != null){
                        brandObj.put("hours", brand.getHours());
                    }
                    if (brand.getPhone() != null){
                        brandObj.put("phone", brand.getPhone());
                    }
                    storesStored.put(brandObj);
                } catch (Exception e) {
                }
            }
        }
        editor.putString("stores", storesStored.toString());
        editor.commit();

        // The in-memory removal uses Store's own equality rather than the brand id comparison
        // above, and removes at most one entry.
        return stores.remove(store);
    }
    
    public boolean contains(Store store) {
        return stores.contains(store);
    }

    public void clear(Context context) {
        storesStored = new JSONArray();
        SharedPreferences settings = context.getSharedPreferences("tablet", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // With the key gone, a later load starts from "[]".
        editor.remove("stores");
        editor.commit();
        stores.clear();
    }
}
