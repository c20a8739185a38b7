/*
 * Drives the search, goods-detail and scanner screens under Robolectric against the TestServer
 * rule, then checks both what the screens show and the cart lines the server's store holds for
 * user UID in shop 3. Each test calls logIn before building a screen, and forgetUser clears the
 * user data and registered camera info afterwards. The list helpers force a layout so rows can be
 * found by their text, and TestServer.waitFor polls until asynchronous replies have landed. The
 * scanning tests paint ZXing-encoded codes into NV21 frames and feed them to the shadow camera's
 * preview callback.
 */
package com.lanterel.mishufresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.TextView;

import com.dalrizo.scannerlibrary.codec.ScanResult;
import com.dalrizo.scannerlibrary.view.CameraPreview;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lanterel.mishufresh.core.category.adapters.GoodsAdapter;
import com.lanterel.mishufresh.core.discount.ChooseActivity;
import com.lanterel.mishufresh.core.search.SearchGoodsActivity;
import com.lanterel.mishufresh.core.search.adapters.QuickSearchAdapter;
import com.lanterel.mishufresh.core.shopping.ConfirmOrderActivity;
import com.lanterel.mishufresh.core.shopping.GoodsDetailActivity;
import com.lanterel.mishufresh.core.shopping.ScanQrcodeActivity;
import com.lanterel.mishufresh.entity.Goods;
import com.lanterel.mishufresh.entity.http.GoodsList;
import com.lanterel.mishufresh.http.api.ShoppingApi;
import com.lanterel.mishufresh.manager.ShoppingManager;
import com.lanterel.mishufresh.manager.UserCenterManager;
import com.lanterel.mishufresh.widget.dialog.SelectStandardDialog;
import com.lanterel.mishufresh.widget.scanner.QrcodeFinderView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Search goods, goods detail and scan to add against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {
    /**
     * logIn signs in with PHONE, and serverLine reads the cart lines stored under UID, so the
     * assertions expect that login to land in UID's cart.
     */
    private static final String PHONE = "13800000001";
    private static final int UID = 10001;

    /**
     * As a JUnit rule it wraps every test; server.server.store() is read directly so carts and
     * user points can be checked without going through the app.
     */
    @Rule
    public TestServer server = new TestServer();

    @After
    public void forgetUser() {
        // UserCenterManager and ShadowCamera are reached through static calls, so clearing them
        // after each test keeps one test's user or back camera from reaching the next.
        UserCenterManager.cleanUserData();
        ShadowCamera.clearCameraInfo();
    }

    /** Shops in store 3 and logs in with the SMS code. */
    private void logIn() {
        // Shop 3 is set before logging in, matching the shop id that serverLine and the
        // recommendation request below use.
        ShoppingManager.setCurrentShop(ShoppingManager.getShopById(3), false);
        server.login(PHONE);
    }

    /** The user's cart line of a goods on the server, or null. */
    private JsonObject serverLine(int goodsId) {
        // Returns the first line for this goods id, so a null result after a minus press means the
        // server removed the line rather than keeping it at zero.
        for (JsonObject l : server.server.store().cartLines(UID, 3))
            if (l.get("goods_id").getAsInt() == goodsId) return l;
        return null;
    }

    private static List<View> rows(RecyclerView list) {
        // A RecyclerView only creates rows during layout, so this forces an exact 1080 by 8000
        // pass; the tall height lets rows below a phone screen's height be created and read as
        // well.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        List<View> out = new ArrayList<>();
        // Children come in layout order, so index 0 is the topmost row, which in the recommended
        // list is its header.
        for (int k = 0; k < list.getChildCount(); k++) out.add(list.getChildAt(k));
        return out;
    }

    /** The list, as the screen lays it out, shows rows with a height. */
    private static boolean showsRows(RecyclerView list) {
        // Unlike rows, this forces no layout and only reads the one the screen itself gave the
        // list, so waiting on it proves the rows were really shown.
        return list.getHeight() > 0 && list.getChildCount() > 0 && list.getChildAt(0).getHeight() > 0;
    }

    /** The row of a list that shows a text starting with the given one. */
    private static View rowWithText(RecyclerView list, String text) {
        // Each call re-lays the list through rows, and the first row holding a matching text wins,
        // so a short prefix picks the first such row.
        for (View row : rows(list)) if (findText(row, text) != null) return row;
        return null;
    }

    private static TextView findText(View v, String text) {
        // Prefix match: a bare name also finds a row that shows the name followed by its weight.
        return TestServer.find(v, TextView.class, t -> t.getText().toString().startsWith(text));
    }

    private static SearchGoodsActivity openSearch(Intent intent) {
        // setup() takes the activity through create, start and resume, so its views exist when
        // this returns.
        return Robolectric.buildActivity(SearchGoodsActivity.class, intent).setup().get();
    }

    private static Intent searchIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), SearchGoodsActivity.class);
    }

    /**
     * Types a query, lets the suggestions the typing asks for arrive, and presses the keyboard's
     * search (enter) key. A suggestion reply that came after the results would replace them (and
     * hide the recommended goods), so the test waits for it as a user's pause would.
     */
    private static void search(SearchGoodsActivity screen, String query) {
        EditText box = screen.findViewById(R.id.et_input_content);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        box.setText(query);
        // Only a non-empty query waits for the QuickSearchAdapter; with an empty box no suggestion
        // is awaited and the enter key is sent at once.
        if (!query.isEmpty()) TestServer.waitFor(() -> list.getAdapter() instanceof QuickSearchAdapter);
        // Only a key-down event is sent, and the callers rely on the screen acting on it.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void typedWordSuggestsGoodsWhoseResultPlusAndMinusChangeTheCart() {
        logIn();
        SearchGoodsActivity screen = openSearch(searchIntent());
        ((EditText) screen.findViewById(R.id.et_input_content)).setText("苹果");
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // The text is typed without pressing enter, so the matching row can only come from the
        // suggestion list.
        TestServer.waitFor(() -> rowWithText(list, "红富士苹果") != null);     // a suggestion
        rowWithText(list, "红富士苹果").performClick();
        // Clicking a suggestion swaps the adapter to GoodsAdapter, and exactly one result row must
        // match the full name.
        TestServer.waitFor(() -> list.getAdapter() instanceof GoodsAdapter && rowWithText(list, "红富士苹果 500g") != null);
        assertEquals(1, ((GoodsAdapter) list.getAdapter()).getData().size());

        rowWithText(list, "红富士苹果 500g").findViewById(R.id.btn_increase).performClick();
        TestServer.waitFor(() -> serverLine(101) != null);
        assertEquals(1, serverLine(101).get("number").getAsInt());
        TestServer.waitFor(() -> ShoppingManager.getShoppingCarNumber() == 1);
        rowWithText(list, "红富士苹果 500g").findViewById(R.id.btn_reduce).performClick();
        // A minus press at number 1 deletes the line, which serverLine reports as null.
        TestServer.waitFor(() -> serverLine(101) == null);
    }

    @Test
    public void resultsListSoldOutGoodsLastAndAQueryWithoutMatchesShowsRecommendedGoods() {
        logIn();
        SearchGoodsActivity screen = openSearch(searchIntent());
        search(screen, "果");
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        TestServer.waitFor(() -> list.getAdapter() instanceof GoodsAdapter && showsRows(list));
        List<?> results = ((GoodsAdapter) list.getAdapter()).getData();
        // Sold-out goods sort last, so the final entry must be goods 106 even though it also
        // matches the query.
        assertEquals(106, ((GoodsAdapter.GoodsEntity) results.get(results.size() - 1)).mGoods.getId());   // kiwi, none in stock

        search(screen, "榴莲");
        // The expected goods come straight from the recommendation call for shop 3, so the check
        // follows whatever the server answers rather than fixed names.
        List<Goods> expected = ((GoodsList) TestServer.d(ShoppingApi.getSearchRecommed(3))).getData();
        RecyclerView recommended = screen.findViewById(R.id.emtpy_recycler_view);
        // The row count must equal the header plus one row for each expected goods before the
        // positions are compared.
        TestServer.waitFor(() -> recommended.getVisibility() == View.VISIBLE && recommended.getAdapter() != null && showsRows(recommended)
                && rows(recommended).size() == 1 + expected.size());     // a header, then the goods two a line
        assertEquals(View.GONE, list.getVisibility());
        List<View> shown = rows(recommended);
        for (int k = 0; k < expected.size(); k++)
            assertEquals(expected.get(k).getFullName(), ((TextView) shown.get(1 + k).findViewById(R.id.tv_title)).getText().toString());
        // Rows 1 and 2 share a top edge, so they sit on one line; row 3 starts lower, on the next
        // line, which needs at least three recommended goods.
        assertEquals(shown.get(1).getTop(), shown.get(2).getTop());
        assertTrue(shown.get(3).getTop() > shown.get(1).getTop());

        // The first recommended goods can be added from the no-results view as well, checked by
        // its line appearing on the server.
        shown.get(1).findViewById(R.id.btn_increase).performClick();
        TestServer.waitFor(() -> serverLine(expected.get(0).getId()) != null);
    }

    @Test
    public void anEmptyQueryTakesTheHintedKeywordElseShowsTheServersAnswer() {
        logIn();
        // the home page's search bar hands its keyword over as a hint
        Intent hinted = searchIntent().putExtra("keyword", "牛奶").putExtra("is_straightway", false);
        SearchGoodsActivity screen = openSearch(hinted);
        EditText box = screen.findViewById(R.id.et_input_content);
        assertEquals("", box.getText().toString());
        // Submitting an empty box then fills it with the hinted keyword.
        search(screen, "");
        assertEquals("牛奶", box.getText().toString());

        SearchGoodsActivity plain = openSearch(searchIntent());
        search(plain, "");
        // Without a hint, an empty search leaves the box empty and only a toast appears, awaited
        // because it may be posted later.
        TestServer.waitFor(() -> "请输入搜索内容".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A row of the search results opens the detail page with the intent the app builds. */
    private GoodsDetailActivity openDetailFromSearch(String query, String title) {
        SearchGoodsActivity search = openSearch(searchIntent());
        search(search, query);
        RecyclerView list = search.findViewById(R.id.recycler_view);
        TestServer.waitFor(() -> list.getAdapter() instanceof GoodsAdapter && rowWithText(list, title) != null);
        rowWithText(list, title).performClick();
        // Robolectric does not start the next activity by itself, so the detail screen is built
        // from the very intent the search screen asked to start, which tests the extras the app
        // puts in it.
        GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
        TextView name = detail.findViewById(R.id.tv_goods_name);
        // The name is filled in after a reply arrives, so it is awaited before anything is read.
        TestServer.waitFor(() -> name.getText().toString().contains(title));
        return detail;
    }

    /** Opens the option dialog with add or buy and picks the option with that name. */
    private static View chooseOption(GoodsDetailActivity screen, int button, String option) {
        screen.findViewById(button).performClick();
        // Idling the main looper commits the dialog's fragment transaction; before that,
        // findFragmentByTag would not find the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        View sheet = screen.getSupportFragmentManager().findFragmentByTag("SelectStandardDialog").getView();
        GridLayout options = sheet.findViewById(R.id.grid_specify_containter);
        for (int k = 0; k < options.getChildCount(); k++)
            if (option.equals(((TextView) options.getChildAt(k)).getText().toString())) options.getChildAt(k).performClick();
        return sheet;
    }

    @Test
    public void detailPageShowsTheGoodsAndAddsTheChosenOptionToTheCart() {
        logIn();
        GoodsDetailActivity screen = openDetailFromSearch("里脊", "猪里脊肉");
        assertEquals("猪里脊肉 500g", ((TextView) screen.findViewById(R.id.tv_goods_name)).getText().toString());
        assertEquals("￥23.9", ((TextView) screen.findViewById(R.id.tv_current_price)).getText().toString());   // VIP price
        assertEquals("￥24.9", ((TextView) screen.findViewById(R.id.tv_old_price)).getText().toString());
        // Opening the detail page raises the user's points on the server; the test waits until the
        // stored value reaches 1202.
        TestServer.waitFor(() -> server.server.store().user(UID).get("integral").getAsInt() == 1202);   // view-goods task
        TextView imageIndicator = screen.findViewById(R.id.tv_image_indicator);
        // The indicator counts pages from 1, so page index 1 shows as 2 of 3.
        assertEquals("1/3", imageIndicator.getText().toString());
        ((ViewPager) screen.findViewById(R.id.pager_goods_image)).setCurrentItem(1);
        assertEquals("2/3", imageIndicator.getText().toString());

        View sheet = chooseOption(screen, R.id.btn_add_to_car, "切丝");
        // One increase from the starting count of 1 gives the 2 checked on the server line below.
        sheet.findViewById(R.id.btn_increate).performClick();
        sheet.findViewById(R.id.btn_confirm).performClick();
        TestServer.waitFor(() -> serverLine(301) != null);
        assertEquals(2, serverLine(301).get("number").getAsInt());
        // option_select holds the chosen option ids joined by a comma.
        assertEquals("9001,9004", serverLine(301).get("option_select").getAsString());
        // The detail page's cart badge catches up with the server after the reply.
        TestServer.waitFor(() -> "2".equals(((TextView) screen.findViewById(R.id.tv_goods_num)).getText().toString()));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void optionCountStaysBetweenOneAndTheStockAndBuyNowTakesTheChoiceToTheOrder() {
        logIn();
        GoodsDetailActivity screen = openDetailFromSearch("三黄鸡", "三黄鸡");
        // Stock is read from the server so the loop and assertions follow its data.
        int stock = ((Goods) TestServer.d(ShoppingApi.getGoodsDetail(304))).getFinalInventory();
        View sheet = chooseOption(screen, R.id.btn_buy, "切片");
        TextView count = sheet.findViewById(R.id.tv_number);
        // Minus at 1 must leave the count at 1: the count never drops below one.
        sheet.findViewById(R.id.btn_reduce).performClick();
        assertEquals("1", count.getText().toString());
        // The loop presses plus stock + 1 times from a count of 1; with a stock of 5 the count
        // climbs 2, 3, 4, 5 and the last two presses are refused.
        for (int k = 0; k <= stock; k++) sheet.findViewById(R.id.btn_increate).performClick();
        assertEquals(String.valueOf(stock), count.getText().toString());
        // The refusal's toast is posted to the main looper, so it is idled before the toast is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("商品库存不足", ShadowToast.getTextOfLatestToast());

        sheet.findViewById(R.id.btn_confirm).performClick();
        Intent order = shadowOf(screen).getNextStartedActivity();
        assertEquals(ConfirmOrderActivity.class.getName(), order.getComponent().getClassName());
        // Buy now hands the choice to the order screen as a serializable goods_list whose first
        // entry carries the chosen count and options.
        Goods chosen = ((List<Goods>) order.getSerializableExtra("goods_list")).get(0);
        assertEquals(stock, chosen.getCarNumber());
        assertEquals("9009,9011", chosen.getOptionSelect());
    }

    @Test
    public void discountsOfTheGoodsOpenInTheirDialogAndLeadToThePromotion() {
        logIn();
        GoodsDetailActivity screen = openDetailFromSearch("苹果", "红富士苹果");
        screen.findViewById(R.id.goods_discount_containter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View sheet = screen.getSupportFragmentManager().findFragmentByTag("GoodsDiscountsDialog").getView();
        TextView promotion = findText(sheet, "满99减10");
        ((View) promotion.getParent()).performClick();
        assertEquals(ChooseActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    // ------------------------------------------------------------------ scanning

    private static BitMatrix ean13(String code) throws WriterException {
        // The 80-pixel height only lengthens the bars; the decoder reads the code across its
        // width.
        return new EAN13Writer().encode(code, BarcodeFormat.EAN_13, 230, 80);   // two pixels a module
    }

    private static BitMatrix qr(String text) throws WriterException {
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
    }

    /** A grey-level (NV21) frame of white paper with the code printed upright in its middle. */
    private static byte[] uprightFrame(BitMatrix code, int width, int height) {
        // NV21 holds width * height luma bytes followed by half as many chroma bytes; only the
        // luma part is painted, and the chroma part stays zero.
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, 0, width * height, (byte) 0xff);
        // The code is centred: a 200-pixel QR in a 480-pixel-wide frame starts at left 140.
        int left = (width - code.getWidth()) / 2, top = (height - code.getHeight()) / 2;
        for (int r = 0; r < code.getHeight(); r++)
            for (int c = 0; c < code.getWidth(); c++)
                if (code.get(c, r)) frame[(left + c) + (top + r) * width] = 0;
        return frame;
    }

    /**
     * The frame the back camera's landscape sensor delivers while a portrait screen shows the code
     * upright in its middle: the upright picture a quarter turn back.
     */
    private static byte[] sensorFrame(BitMatrix code, int width, int height) {
        // The upright picture is built portrait, with width and height swapped, and then turned:
        // for a 640 by 480 sensor frame it is 480 wide and 640 tall, and sensor pixel (0, 0) takes
        // its top-right pixel, column 479 of row 0.
        byte[] upright = uprightFrame(code, height, width);
        byte[] frame = new byte[upright.length];
        for (int x = 0; x < width; x++)
            for (int y = 0; y < height; y++) frame[x + y * width] = upright[(height - 1 - y) + x * height];
        return frame;
    }

    @Test
    public void finderViewDecodesQrAndEan13FramesAndNothingFromBlankPaper() throws Exception {
        QrcodeFinderView finder = new QrcodeFinderView(RuntimeEnvironment.getApplication());
        // The crop rectangle covers the whole frame, so the decoder searches every pixel.
        Rect whole = new Rect(0, 0, 480, 640);
        ScanResult qr = finder.decode(uprightFrame(qr("https://m.freshmarket.example/qr?i=6901234001013"), 480, 640), 480, 640, whole);
        assertTrue(qr.isSucceed);
        assertEquals("https://m.freshmarket.example/qr?i=6901234001013", qr.content);
        ScanResult ean = finder.decode(uprightFrame(ean13("6901234002010"), 480, 640), 480, 640, whole);
        assertTrue(ean.isSucceed);
        assertEquals("6901234002010", ean.content);
        // A 1 by 1 matrix with no set bit paints nothing, leaving blank paper, which must not
        // decode.
        assertFalse(finder.decode(uprightFrame(new BitMatrix(1, 1), 480, 640), 480, 640, whole).isSucceed);
    }

    /** Opens the scanner with a back camera; the preview runs once the screen's surface exists. */
    private ScanQrcodeActivity openScanner() {
        // The camera permission and a back camera with orientation 90 are registered before the
        // activity is built; 90 is the portrait case that sensorFrame models.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        ScanQrcodeActivity screen = Robolectric.buildActivity(ScanQrcodeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ScanQrcodeActivity.class)).setup().get();
        CameraPreview preview = preview(screen);
        // Only after the preview runs are the surface callbacks fired, as the method's own comment
        // says the preview needs that surface.
        TestServer.waitFor(preview::isPreviewing);
        ShadowSurfaceView.FakeSurfaceHolder surface = ((ShadowSurfaceView) Shadow.extract(preview)).getFakeSurfaceHolder();
        // The callbacks are copied first, so a callback that adds or removes callbacks does not
        // disturb the loop over them.
        for (SurfaceHolder.Callback cb : new ArrayList<>(surface.getCallbacks())) cb.surfaceCreated(surface);
        return screen;
    }

    private static CameraPreview preview(ScanQrcodeActivity screen) {
        // The camera preview is the first child of the scanner view.
        return (CameraPreview) ((ViewGroup) screen.findViewById(R.id.scanner_view)).getChildAt(0);
    }

    /** Holds a code before the camera a while: the scanner decodes at most one frame in two seconds. */
    private static void show(ScanQrcodeActivity screen, BitMatrix code) {
        // Three seconds on the main looper clock pass the two-second gap between decodes, so the
        // frame sent next is decoded; this also spaces two show calls in one test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // mCamera is a private field, so it is read through ReflectionHelpers.
        Camera camera = ReflectionHelpers.getField(preview(screen), "mCamera");
        assertTrue(shadowOf(camera).isPreviewing());
        // The frame is built at the camera's preview size, so its byte length and layout match
        // what the preview callback delivers.
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(sensorFrame(code, size.width, size.height));
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void scannedBarcodeImagePutsItsGoodsInTheCart() throws Exception {
        logIn();
        ScanQrcodeActivity screen = openScanner();
        show(screen, ean13("6901234002010"));
        // The barcode leads to goods 201, which must land in the server cart with number 1.
        TestServer.waitFor(() -> serverLine(201) != null);
        assertEquals(1, serverLine(201).get("number").getAsInt());
        TextView badge = screen.findViewById(R.id.tv_goods_num);
        TestServer.waitFor(() -> "1".equals(badge.getText().toString()));
        assertEquals(View.VISIBLE, badge.getVisibility());
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void scannedStoreQrAddsItsGoodsAndAnUnknownBarcodeShowsTheServersMessage() throws Exception {
        logIn();
        ScanQrcodeActivity screen = openScanner();
        show(screen, qr("https://m.freshmarket.example/qr?i=6901234005011&v=2"));
        TextView badge = screen.findViewById(R.id.tv_goods_num);
        TestServer.waitFor(() -> "1".equals(badge.getText().toString()));
        // The QR text, extra parameters included, leads to goods 501.
        assertEquals(1, serverLine(501).get("number").getAsInt());

        show(screen, ean13("6901234099997"));
        TestServer.waitFor(() -> "未找到该条码对应的商品".equals(ShadowToast.getTextOfLatestToast()));
        // The unknown barcode added nothing: only the line from the QR remains in the cart.
        assertEquals(1, server.server.store().cartLines(UID, 3).size());
    }
}
