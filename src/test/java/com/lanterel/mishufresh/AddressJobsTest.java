/*
 * Runs the app's address screens end to end under Robolectric against the TestServer rule, with
 * each test logging in and then driving real activities built through ActivityController.
 * Robolectric only records the activities a screen starts, so the tests build each started screen
 * themselves from the recorded intent and pass its result back with returnTo or receiveResult.
 * Assertions check both the laid-out list rows and the rows the server stored, so a check covers
 * what the screen shows and what it sent. The first test ends at checkout, reusing checkOut to
 * reach ConfirmOrderActivity and place an order with the picked address.
 */
package com.lanterel.mishufresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanterel.mishufresh.core.address.AddressEditActivity;
import com.lanterel.mishufresh.core.address.AddressListActivity;
import com.lanterel.mishufresh.core.address.SearchLocationFirstStepActivity;
import com.lanterel.mishufresh.core.address.SearchLocationSecondStepActivity;
import com.lanterel.mishufresh.core.shopping.ConfirmOrderActivity;
import com.lanterel.mishufresh.core.shopping.ShoppingCarActivity;
import com.lanterel.mishufresh.entity.Location;
import com.lanterel.mishufresh.entity.UserAddress;
import com.lanterel.mishufresh.http.api.AddressApi;
import com.lanterel.mishufresh.manager.ShoppingManager;
import com.lanterel.mishufresh.manager.UserCenterManager;
import com.lanterel.mishufresh.utils.AppUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The activities run on Robolectric's simulated main looper, which is why the helpers below idle
 * that looper before reading results or toasts.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressJobsTest {
    /**
     * Used for server.login and also as the receiver phone of some addresses, so it is a
     * well-formed eleven-digit number that passes the edit screen's phone check.
     */
    private static final String PHONE = "13800000001";

    /**
     * A JUnit rule field must be public; the helpers reach its store through
     * server.server.store().
     */
    @Rule
    public TestServer server = new TestServer();

    /**
     * JUnit runs this after every test, passed or failed, so cleanUserData is called even when an
     * assertion stops a test early.
     */
    @After
    public void forgetUser() {
        UserCenterManager.cleanUserData();
    }

    /** The user's addresses on the server, newest first. */
    private List<JsonObject> serverAddresses() {
        // Keeps only the stored address rows whose uid is 10001, in the store's own order; the
        // tests read index 0 as the newest address.
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject a : server.server.store().rows("addresses"))
            if (a.get("uid").getAsInt() == 10001) mine.add(a);
        return mine;
    }

    private static JsonObject json(JsonObject serverAddress) {
        // The stored row keeps the address as a JSON string in its "address" field, so it is
        // parsed a second time to reach fields such as street, lat, name and phone; a non-JSON
        // value would make this throw.
        return JsonParser.parseString(serverAddress.get("address").getAsString()).getAsJsonObject();
    }

    /** UserFragment's "delivery addresses" entry. */
    private static Intent addressesFromMeTab() {
        // Carries no extras, unlike the pick intent that ConfirmOrderActivity starts later in the
        // first test.
        return new Intent(RuntimeEnvironment.getApplication(), AddressListActivity.class);
    }

    private static String text(View parent, int id) {
        // Throws a NullPointerException if the id is absent under parent, and a ClassCastException
        // if that view is not a TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Calls setText on the field directly rather than typing; the edit test relies on the save
     * button's enabled state changing after these calls.
     */
    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** The laid-out rows of a list (a ListView's or a RecyclerView's children). */
    private static List<View> rows(ViewGroup list) {
        // The list is measured at an exact 1080 by 4000 pixels so that it creates child views for
        // every row that fits in that height; rows that would fall below 4000 pixels get no child
        // view and are missing from the result.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        // Layout gives each row a position and a size, which the height check on the edit and
        // delete buttons in the last test depends on.
        list.layout(0, 0, 1080, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    private static List<String> texts(ViewGroup list, int id) {
        List<String> texts = new ArrayList<>();
        // An id of 0 means the row itself is the TextView, as with the search tips and place rows;
        // any other id is looked up inside the row.
        for (View r : rows(list)) texts.add(id == 0 ? ((TextView) r).getText().toString() : text(r, id));
        return texts;
    }

    /** Hands a finished screen's result to the screen that started it for a result. */
    private static void returnTo(Activity caller, Intent started, Activity finished) {
        // Fails at once if the finished screen never called finish, rather than handing back a
        // result it never set.
        assertTrue(finished.isFinishing());
        // Calls the caller's onActivityResult with the finished screen's result code and intent,
        // as the system would once that screen closed.
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        // Runs the work that onActivityResult posted to the main looper, so the assertions that
        // follow see the updated views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A place as the second search step hands it back (through the first step) to the edit screen. */
    private static void pickPlace(AddressEditActivity edit, String name, double lat, double lon) {
        edit.findViewById(R.id.text_area).performClick();
        // Takes the recorded start-for-result, so the intent passed to receiveResult matches the
        // request the edit screen made.
        Intent toSearch = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(SearchLocationFirstStepActivity.class.getName(), toSearch.getComponent().getClassName());
        // Province, city and district are set because the list row shows them before the place
        // name, as the later address-text checks expect.
        Location place = new Location();
        place.setName(name);
        place.setLatitude(lat);
        place.setLongitude(lon);
        place.setProvince("广东省");
        place.setCity("深圳市");
        place.setDistrict("南山区");
        // Hands RESULT_OK with a "location" extra straight to the edit screen, leaving out both
        // search screens.
        shadowOf(edit).receiveResult(toSearch, Activity.RESULT_OK, new Intent().putExtra("location", place));
    }

    /** Saves on the edit screen that the list opened and hands the saved address back to the list. */
    private static void save(Activity list, Intent toEdit, AddressEditActivity edit) {
        edit.findViewById(R.id.text_save).performClick();
        // The save goes through the server before the screen finishes, so the helper waits for
        // finishing before handing its result back to the list.
        TestServer.waitFor(edit::isFinishing);
        returnTo(list, toEdit, edit);
    }

    private static String latestToast() {
        // Idles first so that a toast posted to the main looper has been shown before its text is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    // ------------------------------------------------------------------ addresses

    @Test
    public void aPlaceFoundBySearchIsSavedAndShownInTheList() {
        server.login(PHONE);
        // Seeds one existing address, marked default, through the API rather than the screens, so
        // the address picked by search is the second one.
        UserAddress home = new UserAddress(0, "张三", PHONE, "广东省", "深圳市", "南山区", "南海大道1088号", "1号楼101", 113.93, 22.5252, true);
        // A status code of 1 is what the server answers on success here; the test stops at once if
        // seeding fails.
        assertEquals(1, TestServer.call(AddressApi.addRecAddress(AppUtils.uriEncode(home.extractJson()), true)).getStatusCode());

        try (ActivityController<AddressListActivity> c = Robolectric.buildActivity(AddressListActivity.class, addressesFromMeTab()).setup()) {
            AddressListActivity list = c.get();
            ListView listView = list.findViewById(R.id.list_address);
            // The list loads from the server after setup, so the test waits until the single
            // seeded row is laid out.
            TestServer.waitFor(() -> rows(listView).size() == 1);

            list.findViewById(R.id.text_add_item).performClick();
            Intent toEdit = shadowOf(list).getNextStartedActivityForResult().intent;
            try (ActivityController<AddressEditActivity> e = Robolectric.buildActivity(AddressEditActivity.class, toEdit).setup()) {
                AddressEditActivity edit = e.get();
                edit.findViewById(R.id.text_area).performClick();
                Intent toSearch = shadowOf(edit).getNextStartedActivityForResult().intent;
                try (ActivityController<SearchLocationFirstStepActivity> s1 = Robolectric.buildActivity(SearchLocationFirstStepActivity.class, toSearch).setup()) {
                    ViewGroup tips = s1.get().findViewById(R.id.pick_location_recycler_view);
                    ((TextView) s1.get().findViewById(R.id.et_input_content)).setText("科兴");
                    TestServer.waitFor(() -> texts(tips, 0).size() == 5);
                    assertEquals("科兴科学园", texts(tips, 0).get(0));
                    rows(tips).get(0).performClick();

                    // The first tip opens the second search step for a result, which lists the
                    // matching places around it.
                    Intent toSecond = shadowOf(s1.get()).getNextStartedActivityForResult().intent;
                    try (ActivityController<SearchLocationSecondStepActivity> s2 = Robolectric.buildActivity(SearchLocationSecondStepActivity.class, toSecond).setup()) {
                        ViewGroup pois = s2.get().findViewById(R.id.recycler_view);
                        TestServer.waitFor(() -> !texts(pois, 0).isEmpty());
                        // the places of that name within 1000 m, nearest first: not the Longgang one
                        assertEquals(Arrays.asList("科兴科学园", "科兴科学园B栋", "科兴科学园A栋", "科兴科学园C栋"), texts(pois, 0));
                        // The MapView is the first child of the map container, which is how its
                        // AMap is reached.
                        AMap map = ((MapView) ((ViewGroup) s2.get().findViewById(R.id.map_containter)).getChildAt(0)).getMap();
                        // One marker per listed place, four in all, matching the four rows
                        // asserted just above.
                        assertEquals(4, map.getMapScreenMarkers().size());
                        assertEquals(17f, map.getCameraPosition().zoom, 0);
                        // Picks the third row, so the chosen place is not the nearest one and the
                        // assertions below prove the tapped row is the one passed back.
                        rows(pois).get(2).performClick();
                        // Results pass back one step at a time: the second step to the first here,
                        // then the first step to the edit screen just below.
                        returnTo(s1.get(), toSecond, s2.get());
                    }
                    returnTo(edit, toSearch, s1.get());
                }
                assertEquals("科兴科学园A栋", text(edit.getWindow().getDecorView(), R.id.text_area));
                // The default box starts unticked because an address already exists; compare the
                // first address in the last test, which starts ticked.
                assertFalse(((CheckBox) edit.findViewById(R.id.cb_addr_default)).isChecked());
                type(edit, R.id.edit_receiver, "李四");
                type(edit, R.id.edit_phone_number, "13900000002");
                type(edit, R.id.edit_address, "5楼501");
                save(list, toEdit, edit);
            }
            // the new address tops the list
            TestServer.waitFor(() -> rows(listView).size() == 2);
            assertEquals(Arrays.asList("李四", "张三"), texts(listView, R.id.text_receiver));
            // The list joins city, district, place name and the typed detail into one line, with
            // no separators between them.
            assertEquals("深圳市南山区科兴科学园A栋5楼501", texts(listView, R.id.text_address).get(0));
            JsonObject saved = json(serverAddresses().get(0));
            assertEquals("科兴科学园A栋", saved.get("street").getAsString());
            // The latitude comes from the place picked in search, not from anything typed, and is
            // compared to within 1e-9.
            assertEquals(22.549, saved.get("lat").getAsDouble(), 1e-9);
        }

        // picked at checkout for an order, in place of the default
        ConfirmOrderActivity confirm = checkOut();
        // Before any choice the confirm screen shows the seeded default address.
        View shown = confirm.findViewById(R.id.parent_address);
        assertEquals("张三", text(shown, R.id.tv_post_user_name));
        confirm.findViewById(R.id.parent_select_addr).performClick();
        Intent pick = shadowOf(confirm).getNextStartedActivityForResult().intent;
        try (ActivityController<AddressListActivity> c = Robolectric.buildActivity(AddressListActivity.class, pick).setup()) {
            ListView listView = c.get().findViewById(R.id.list_address);
            TestServer.waitFor(() -> rows(listView).size() == 2);
            // Clicking row 0 with its adapter item id picks the newer, non-default address; the
            // list then finishes with that address as its result.
            listView.performItemClick(rows(listView).get(0), 0, listView.getAdapter().getItemId(0));
            returnTo(confirm, pick, c.get());
        }
        assertEquals("李四", text(shown, R.id.tv_post_user_name));
        assertEquals("深圳市南山区科兴科学园A栋5楼501", text(shown, R.id.tv_post_address));
        // Places the order, and the following wait lasts until the server has stored an order row.
        TestServer.confirmOrder(confirm);
        TestServer.waitFor(() -> !server.server.store().rows("orders").isEmpty());
        // The order stores its address as a JSON string too, and the check shows it carries the
        // picked address's receiver name, phone and street.
        JsonObject to = json(server.server.store().rows("orders").get(0));
        assertEquals(Arrays.asList("李四", "13900000002", "科兴科学园A栋"),
                Arrays.asList(to.get("name").getAsString(), to.get("phone").getAsString(), to.get("street").getAsString()));
    }

    /** Shops in store 3, puts goods in the cart and checks them out: the ConfirmOrderActivity the cart starts, once priced. */
    private static ConfirmOrderActivity checkOut() {
        ShoppingManager.updateShopList();
        // The shop list loads from the server, so the test waits until shop 3 is known before
        // making it the current shop.
        TestServer.waitFor(() -> ShoppingManager.getShopById(3) != null);
        ShoppingManager.setCurrentShop(ShoppingManager.getShopById(3), false);
        TestServer.addToCart(101, 4);
        ShoppingCarActivity cart = Robolectric.buildActivity(ShoppingCarActivity.class).setup().get();
        RecyclerView lines = cart.findViewById(R.id.scar_view);
        // Waits until the cart's adapter exists and holds more than one item, so the action button
        // acts on a filled cart.
        TestServer.waitFor(() -> lines.getAdapter() != null && lines.getAdapter().getItemCount() > 1);
        cart.findViewById(R.id.btn_action).performClick();
        // The cart starts the confirm screen for a result, and the test builds that screen from
        // the recorded intent.
        Intent intent = shadowOf(cart).getNextStartedActivityForResult().intent;
        assertEquals(ConfirmOrderActivity.class.getName(), intent.getComponent().getClassName());
        ConfirmOrderActivity confirm = Robolectric.buildActivity(ConfirmOrderActivity.class, intent).setup().get();
        TextView pay = confirm.findViewById(R.id.tv_pay_money);
        TestServer.waitFor(() -> pay.getText().length() > 0);   // priced: its rows take taps now
        return confirm;
    }

    /** Stands in for the phone's contacts: one contact, id 7, whose number is written with a space and a hyphen. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Phone-number queries are told apart from contact queries by their URI prefix; a
            // phone query reads selectionArgs[0], so it needs selection arguments and only the
            // value "7" gets a number.
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
                // The number holds a space and a hyphen, so the later check that the field shows
                // bare digits proves the edit screen strips them.
                if ("7".equals(selectionArgs[0])) phones.addRow(new Object[]{"139 0000-0003"});
                return phones;
            }
            MatrixCursor contact = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.PhoneLookup.DISPLAY_NAME});
            // Any contact URI answers with its own last path segment as the id and the same
            // display name.
            contact.addRow(new Object[]{uri.getLastPathSegment(), "王五"});
            return contact;
        }

        @Override
        public String getType(Uri uri) {
            // Nothing in these tests writes to the provider, so the write methods change nothing
            // and return null or 0.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void theEditScreenRefusesAMissingNameOrPlaceAndABadPhoneAndTakesNameAndPhoneFromAContact() {
        server.login(PHONE);
        // Opened with EXTRA_DEFAULT set to true, outside any list, and saved without handing its
        // result to a caller.
        Intent toEdit = new Intent(RuntimeEnvironment.getApplication(), AddressEditActivity.class).putExtra(AddressEditActivity.EXTRA_DEFAULT, true);
        try (ActivityController<AddressEditActivity> e = Robolectric.buildActivity(AddressEditActivity.class, toEdit).setup()) {
            AddressEditActivity edit = e.get();
            View saveButton = edit.findViewById(R.id.text_save);
            type(edit, R.id.edit_receiver, "赵六");
            type(edit, R.id.edit_phone_number, "13900000004");
            type(edit, R.id.edit_address, "3号");
            // With name, phone and detail filled, saving stays disabled until a place has been
            // picked.
            assertFalse(saveButton.isEnabled());   // no place yet
            pickPlace(edit, "南山书城", 22.525, 113.9303);
            assertTrue(saveButton.isEnabled());
            // A name of spaces only counts as missing and turns saving off again.
            type(edit, R.id.edit_receiver, "  ");
            assertFalse(saveButton.isEnabled());

            type(edit, R.id.edit_receiver, "赵六");
            // Ten digits is one short; the save is refused with the expected toast text, the
            // screen stays open and nothing reaches the server.
            type(edit, R.id.edit_phone_number, "1390000000");
            saveButton.performClick();
            assertEquals("手机号码有误", latestToast());
            assertFalse(edit.isFinishing());
            assertTrue(serverAddresses().isEmpty());

            // the contact picker fills name and phone
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
            // Registers the Contacts provider under the contacts authority, so the screen's
            // contact and phone queries reach it.
            Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
            Intent pick = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            // Registers an activity in the package manager for the pick intent, so a lookup for
            // that intent finds one.
            ResolveInfo picker = new ResolveInfo();
            picker.activityInfo = new ActivityInfo();
            picker.activityInfo.packageName = "com.android.contacts";
            picker.activityInfo.name = "ContactPicker";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(pick, picker);
            edit.findViewById(R.id.img_contacts).performClick();
            Intent toContacts = shadowOf(edit).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK, toContacts.getAction());
            // Answers the pick with contact id 7, the one id the provider gives a phone number
            // for.
            shadowOf(edit).receiveResult(toContacts, Activity.RESULT_OK,
                    new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
            assertEquals("王五", text(edit.getWindow().getDecorView(), R.id.edit_receiver));
            // The provider's number shows up with its space and hyphen removed.
            assertEquals("13900000003", text(edit.getWindow().getDecorView(), R.id.edit_phone_number));

            saveButton.performClick();
            TestServer.waitFor(edit::isFinishing);
            JsonObject saved = json(serverAddresses().get(0));
            assertEquals("王五", saved.get("name").getAsString());
            assertEquals("13900000003", saved.get("phone").getAsString());
            assertEquals(1, serverAddresses().get(0).get("is_default").getAsInt());   // the first address is the default
        }
    }

    @Test
    public void theListKeepsOneDefaultThroughAddingEditingAndDeleting() {
        server.login(PHONE);
        try (ActivityController<AddressListActivity> c = Robolectric.buildActivity(AddressListActivity.class, addressesFromMeTab()).setup()) {
            AddressListActivity list = c.get();
            ListView listView = list.findViewById(R.id.list_address);

            // the first address is ticked as default
            list.findViewById(R.id.text_add_item).performClick();
            Intent toEdit = shadowOf(list).getNextStartedActivityForResult().intent;
            try (ActivityController<AddressEditActivity> e = Robolectric.buildActivity(AddressEditActivity.class, toEdit).setup()) {
                // With no address stored yet, the first one opens with the default box already
                // ticked.
                assertTrue(((CheckBox) e.get().findViewById(R.id.cb_addr_default)).isChecked());
                pickPlace(e.get(), "南山书城", 22.525, 113.9303);
                type(e.get(), R.id.edit_receiver, "张三");
                type(e.get(), R.id.edit_phone_number, PHONE);
                type(e.get(), R.id.edit_address, "1号");
                save(list, toEdit, e.get());
            }
            TestServer.waitFor(() -> rows(listView).size() == 1);

            // a second one made the default takes the tag from the first
            list.findViewById(R.id.text_add_item).performClick();
            toEdit = shadowOf(list).getNextStartedActivityForResult().intent;
            try (ActivityController<AddressEditActivity> e = Robolectric.buildActivity(AddressEditActivity.class, toEdit).setup()) {
                CheckBox isDefault = e.get().findViewById(R.id.cb_addr_default);
                assertFalse(isDefault.isChecked());
                pickPlace(e.get(), "海岸城东座", 22.5172, 113.9372);
                type(e.get(), R.id.edit_receiver, "李四");
                type(e.get(), R.id.edit_phone_number, "13900000002");
                type(e.get(), R.id.edit_address, "2号");
                // Tapping the box ticks it, making the second address the default.
                isDefault.performClick();
                save(list, toEdit, e.get());
            }
            assertEquals(Arrays.asList("李四", "张三"), texts(listView, R.id.text_receiver));
            // Only the new top row shows the default tag; the older row has lost it.
            assertEquals(View.VISIBLE, rows(listView).get(0).findViewById(R.id.text_addr_default).getVisibility());
            assertEquals(View.GONE, rows(listView).get(1).findViewById(R.id.text_addr_default).getVisibility());
            // the row's tag, edit and delete show their words and have a size
            View first = rows(listView).get(0);
            assertEquals(Arrays.asList("默认", "编辑", "删除"), Arrays.asList(text(first, R.id.text_addr_default), text(first, R.id.text_addr_edit), text(first, R.id.text_addr_delete)));
            assertTrue(first.findViewById(R.id.text_addr_edit).getHeight() > 0 && first.findViewById(R.id.text_addr_delete).getHeight() > 0);
            // The server agrees: the newer row has is_default 1 and the older 0.
            assertEquals(Arrays.asList(1, 0), Arrays.asList(serverAddresses().get(0).get("is_default").getAsInt(), serverAddresses().get(1).get("is_default").getAsInt()));

            // editing the first back to default, on its row
            rows(listView).get(1).findViewById(R.id.text_addr_edit).performClick();
            toEdit = shadowOf(list).getNextStartedActivityForResult().intent;
            try (ActivityController<AddressEditActivity> e = Robolectric.buildActivity(AddressEditActivity.class, toEdit).setup()) {
                assertEquals("南山书城", text(e.get().getWindow().getDecorView(), R.id.text_area));
                // Ticking default here moves the tag back, and the list order stays newest first.
                e.get().findViewById(R.id.cb_addr_default).performClick();
                type(e.get(), R.id.edit_address, "1号楼");
                save(list, toEdit, e.get());
            }
            assertEquals(View.GONE, rows(listView).get(0).findViewById(R.id.text_addr_default).getVisibility());
            assertEquals(View.VISIBLE, rows(listView).get(1).findViewById(R.id.text_addr_default).getVisibility());
            // The edited detail is shown on the second row, joined after city, district and place
            // name.
            assertEquals("深圳市南山区南山书城1号楼", texts(listView, R.id.text_address).get(1));
            assertEquals(Arrays.asList(0, 1), Arrays.asList(serverAddresses().get(0).get("is_default").getAsInt(), serverAddresses().get(1).get("is_default").getAsInt()));

            // deleting asks first
            rows(listView).get(0).findViewById(R.id.text_addr_delete).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestServer.waitFor(() -> rows(listView).size() == 1);
            assertEquals("张三", texts(listView, R.id.text_receiver).get(0));
            // The deleted address is gone from the server as well as from the list, leaving only
            // the other one.
            assertEquals(1, serverAddresses().size());
        }
    }
}
