/*
 * Drives the store list of mall "101" screen by screen under Robolectric, from the home screen
 * through sorting and filtering to one store's details and its deals. Each step works on the
 * screen the step before it reached, so the steps must run in this order. The list's text is read
 * as one string in which a section header and the rows under it are joined by "|", which is what
 * the expected values are written against.
 */
package com.bradeno;

import android.widget.EditText;

import com.bradeno.app.simonmalls.MallDetailsActivity;
import com.bradeno.app.simonmalls.StoreDealListActivity;
import com.bradeno.app.simonmalls.StoreDetailsActivity;
import com.norvino.app.simonmalls.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.bradeno.Screens.assertOrder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StoresTest {

  @Before
  public void setUp() {
    Screens.setUp();
  }

  @Test
  public void storesSortAndFilterAndOpenTheirDetailsAndDeals() {
    Screens.press(Screens.home("101"), "Stores");
    MallDetailsActivity stores = Screens.follow(MallDetailsActivity.class);
    // Each expected string pairs a letter header with the first row under it, so this checks the
    // alphabetical grouping of the first sort.
    assertOrder(Screens.rows(stores, R.id.items_list_view), "A|Apex Outfitters", "B|Bookworm Books", "H|Harper & Lane", "M|Marigold", "N|Nimble", "V|Volt", "Z|Zephyr");
    String rows = Screens.rowsAfter(stores, R.id.items_list_view, () -> Screens.click(stores, R.id.button_sort_2));
    // The second sort puts the stores under a "Recommended" header with their counts, from Harper
    // & Lane's 20 downwards.
    assertOrder(rows, "Recommended|Harper & Lane 20 people", "Zephyr Sports 9", "Bookworm Books", "Nimble", "Volt", "Marigold", "Apex");
    rows = Screens.rowsAfter(stores, R.id.items_list_view, () -> Screens.click(stores, R.id.button_sort_3));
    // The third sort groups by category, and one store can show under several: Harper & Lane
    // appears under Apparel and Department Stores, Zephyr under Apparel and Shoes.
    assertOrder(rows, "Apparel|Apex", "Harper & Lane", "Nimble", "Zephyr", "Books & Music|Bookworm", "Department Stores|Harper",
        "Electronics|Volt", "Jewelry|Marigold", "Shoes|Zephyr");

    // The first sort is restored before filtering, since the expected filter result below still
    // carries its letter headers.
    Screens.rowsAfter(stores, R.id.items_list_view, () -> Screens.click(stores, R.id.button_sort_1));
    ((EditText) stores.findViewById(R.id.edit_text_find)).setText("ar");
    Screens.click(stores, R.id.button_find);
    // "ar" keeps only Harper & Lane and Marigold Jewelers, each under its own letter header, and
    // every row ends with "|".
    assertEquals("H|Harper & Lane 20 people recommend this|M|Marigold Jewelers 1 person recommends this|", Screens.rows(stores, R.id.items_list_view));
    ((EditText) stores.findViewById(R.id.edit_text_find)).setText("Kiosk");
    Screens.click(stores, R.id.button_find);
    // A filter that matches nothing leaves one message row in place of stores.
    assertTrue(Screens.rows(stores, R.id.items_list_view).startsWith("We are sorry"));

    ((EditText) stores.findViewById(R.id.edit_text_find)).setText("book");
    // "book" finds "Bookworm Books" although the name has a capital B, so the filter ignores case.
    Screens.click(stores, R.id.button_find);
    Screens.tapRow(stores, R.id.items_list_view, 1);
    StoreDetailsActivity store = Screens.follow(StoreDetailsActivity.class);
    assertEquals("Bookworm Books", Screens.shown(store, R.id.text_view_name));
    assertEquals("Call 317-555-0101", Screens.text(store, R.id.button_call));
    // Pressing "Me Too" updates the recommendation line in place, and the new text is what gets
    // compared.
    assertEquals("8 people recommend this", Screens.changed(store, R.id.text_view_recommend, () -> Screens.press(store, "Me Too")));

    Screens.press(store, "View Deals");
    StoreDealListActivity deals = Screens.follow(StoreDealListActivity.class);
    // A deal row joins store name, deal title, date range and its own recommendation count.
    assertEquals("Bookworm Books - 20% Off All Hardcovers 12/01/2026-01/31/2030 4 people recommend this|", Screens.rows(deals, R.id.list_view_deals));
    assertEquals("Deals at Bookworm Books", Screens.text(deals, R.id.text_view_deal_store_name));
  }
}
