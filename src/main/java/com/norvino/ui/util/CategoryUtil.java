package com.norvino.ui.util;

import android.content.Context;

import com.norvino.app.simonmalls.R;
import com.norvino.network.json.Category;
import com.norvino.network.json.Content;
import com.norvino.network.json.Location;
import com.norvino.network.json.Tenant;
import com.norvino.util.ParamUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Builds the category lists used by the category filters.
 */
public class CategoryUtil {
    private CategoryUtil() {
    }

    /**
     * Gets a list of categories from the given tenant list
     *
     * @param tenants - the list to pull categories from, if null or empty return will be empty
     * @return a list containing the unique categories found in the tenants list (will not contain duplicates)
     */
    public static ArrayList<Category> getCategoriesFromTenants(List<Tenant> tenants) {

        ArrayList<Category> ret = new ArrayList<Category>();
        // With null or empty input the result is an empty list.
        if (ParamUtil.checkList(tenants)) {
            List<Location> locations = null;
            List<Category> categories = null;

            // Check each tenant, location and store the category if not already
            // present - ignore any subcategories
            for (Tenant tenant : tenants) {
                locations = tenant.getLocations();
                if (ParamUtil.checkList(locations)) {
                    for (Location location : locations) {
                        categories = location.getCategories();
                        if (ParamUtil.checkList(categories)) {
                            for (Category category : categories) {
                                // Duplicate detection relies on Category.equals; without a
                                // matching equals the same category can appear more than once.
                                if (!ret.contains(category)) {
                                    // Only top-level categories (pid 0) are kept; subcategories
                                    // are dropped.
                                    if (category.getPid() == 0) {
                                        ret.add(category);
                                    }
                                }
                            }
                        }
                    }
                }
            }

        }
        // Sorted by name so the picker is alphabetical; the sort runs even when the list is empty.
        Collections.sort(ret, categoryComparator);

        return ret;
    }

    /**
     * Same as getCategoriesFromTenants, but reads categories straight from each content item.
     */
    public static ArrayList<Category> getCategoriesFromContent(List<Content> items) {

        ArrayList<Category> ret = new ArrayList<Category>();
        if (ParamUtil.checkList(items)) {
            List<Category> categories = null;

            // Check each content item and store the category if not already
            // present - ignore any subcategories
            for (Content content : items) {
                categories = content.getCategories();
                if (ParamUtil.checkList(categories)) {
                    for (Category category : categories) {
                        if (!ret.contains(category)) {
                            if (category.getPid() == 0) {
                                ret.add(category);
                            }
                        }
                    }
                }
            }

        }
        Collections.sort(ret, categoryComparator);

        return ret;
    }

    private static Comparator<Category> categoryComparator = new Comparator<Category>() {

        @Override
        public int compare(Category lhs, Category rhs) {
            // Throws if a category name is null.
            return lhs.getName().compareTo(rhs.getName());
        }
    };

    /**
     * Id -1 makes BaseSimonCategoryFilterMatcher treat this entry as no filter.
     */
    public static Category getAllCategory(Context context) {
        Category allCategory = new Category();
        allCategory.setName(context.getString(R.string.category_spinner_name_all_categories));
        allCategory.setCategoryId(-1);
        return allCategory;
    }
}
