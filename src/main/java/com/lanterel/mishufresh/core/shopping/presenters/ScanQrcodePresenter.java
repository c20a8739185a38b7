/*
 * Turns scanned code text into a cart addition for the current shop. setScanResult parses the text
 * with analyzeBarcode: plain text, or a URL on an accepted host, yields a goods number and tag,
 * which a barcode lookup in the current shop resolves to a goods id before it is added with
 * quantity 1 through ShoppingManager. A result built from an explicit goods id and shop id is
 * added directly once the shop matches. The last parse is kept in mAnalyzeResult so changeShop can
 * repeat the add after switching shop, and the view hears back with the cart count, a message or
 * notFindGoods, with progress shown around each request.
 */
package com.lanterel.mishufresh.core.shopping.presenters;

import android.net.Uri;
import android.support.annotation.Nullable;

import com.lanterel.mishufresh.app.AppConfig;
import com.lanterel.mishufresh.app.base.mvp.BasePresenter;
import com.lanterel.mishufresh.core.shopping.interfaces.ScanQrcodeContract;
import com.lanterel.mishufresh.entity.Goods;
import com.lanterel.mishufresh.entity.Location;
import com.lanterel.mishufresh.entity.Shop;
import com.lanterel.mishufresh.entity.http.GetGoodsIdByBarcode;
import com.lanterel.mishufresh.entity.http.HttpEntity;
import com.lanterel.mishufresh.http.api.ServerLogApi;
import com.lanterel.mishufresh.http.api.ShoppingApi;
import com.lanterel.mishufresh.http.subscriber.DefaultSubscriber;
import com.lanterel.mishufresh.manager.LocationManager;
import com.lanterel.mishufresh.manager.ShoppingManager;
import com.lanterel.mishufresh.utils.AppUtils;
import com.lanterel.mishufresh.utils.L;

@Deprecated
public class ScanQrcodePresenter extends BasePresenter {

    private ScanQrcodeContract.View mView;
    /**
     * Last parsed scan, null after an unreadable one; changeShop reads it to retry the add.
     */
    private AnalyzeResult mAnalyzeResult;
    private Location mLocation;
    private boolean isQuickScan;

    public ScanQrcodePresenter(ScanQrcodeContract.View view) {
        mView = view;
    }

    @Override
    public void start() {
        mView.setShoppingCarNumber(ShoppingManager.getShoppingCarNumber());
    }

    /**
     * An unknown shop id does nothing. After switching, the stored goods id is added unless the
     * new shop's cart already holds it and the scan carried a qrId.
     */
    public void changeShop(int shopId) {
        Shop shop = ShoppingManager.getShopById(shopId);
        if (shop != null) {
            ShoppingManager.setCurrentShop(shop, true);

            if (mAnalyzeResult != null) {
                if (!ShoppingManager.shoppingCarContains(ShoppingManager.getCurrentShop().getId(), mAnalyzeResult.goodsId)
                        || AppUtils.isEmpty(mAnalyzeResult.qrId)) {
                    addGoodsToCar(mAnalyzeResult.goodsId, "");
                } else {
                    mView.showMessage("购物车已添加此商品");
                    mView.notFindGoods();
                }
            }
        }
    }

    public void setQuickScan(boolean isQuickScan) {
        this.isQuickScan = isQuickScan;
    }

    public void setScanResult(String result) {
        mAnalyzeResult = analyzeBarcode(result);

        // An unreadable scan asks for a rescan and calls notFindGoods so the screen can scan
        // again.
        if (mAnalyzeResult == null) {
            mView.showMessage("请重新扫描");
            mView.notFindGoods();
            return;
        }

        // New-style results go through the barcode lookup, with i as the goods number and m as the
        // tag.
        if (mAnalyzeResult.isNewVersion) {
            addGoodsToCar(mAnalyzeResult.i, mAnalyzeResult.m);
        } else {
            // Results with an explicit shop id are added only when that shop is the current one; a
            // duplicate that carries a qrId is refused with a message.
            if (ShoppingManager.getCurrentShop().getId() == mAnalyzeResult.shopId) {
                if (ShoppingManager.shoppingCarContains(ShoppingManager.getCurrentShop().getId(), mAnalyzeResult.goodsId)
                        && !AppUtils.isEmpty(mAnalyzeResult.qrId)) {
                    mView.showMessage("购物车已添加此商品");
                    mView.notFindGoods();
                } else {
                    addGoodsToCar(mAnalyzeResult.goodsId, "");
                }

            } else {
                mView.showMessage("商品门店信息有误");
            }
        }
    }

    /**
     * Builds a goods holding only the id and an empty option, adds one unit, and logs the scan as
     * its source before sending.
     */
    private void addGoodsToCar(int goodsId, String qrId) {
        mView.showProgress();
        ServerLogApi.addGoodsToScar(ServerLogApi.LogFrom.SCAN, goodsId);
        Goods goods = new Goods();
        goods.setId(goodsId);
        goods.setOptionSelect("");
        // qrId is the price tag of a weighed goods (the code's m), sent with the add
        ShoppingManager.addGoodsToSCar(goods, 1, qrId, ShoppingManager.getCurrentShop().getId(), ServerLogApi.LogFrom.SCAN, new ShoppingManager.Callback() {
            @Override
            public void onSucceed() {
                mView.hideProgress();
                // On success the view receives the new cart count.
                mView.addGoodsToCar(ShoppingManager.getShoppingCarNumber());
            }

            @Override
            public void onFail(int code, String msg) {
                mView.hideProgress();
                mView.showMessage(msg);
            }
        });
    }

    /**
     * Resolves the scanned number to a goods id within the current shop, then hands it to the id
     * overload, which shows progress again for the add.
     */
    private void addGoodsToCar(String goodsNo, String qrId) {
        mView.showProgress();
        ShoppingApi.getGoodsIdByBarcode(ShoppingManager.getCurrentShop().getId(), goodsNo)
                .subscribe(new DefaultSubscriber() {
                    @Override
                    public void onNext(HttpEntity entity) {
                        mView.hideProgress();
                        // Status code 1 is the only success; any other shows the server's error
                        // text and adds nothing.
                        if (entity.getStatusCode() != 1) {
                            mView.showMessage(entity.getErrorMessage());
                            return;
                        }

                        int goodsId = ((GetGoodsIdByBarcode) entity.getD()).getGoodsId();
                        // A zero or negative id is reported with its value and nothing is added.
                        if (goodsId <= 0) {
                            mView.showMessage("商品id有误 -- " + goodsId);
                            return;
                        }
                        addGoodsToCar(goodsId, qrId);
                    }

                    @Override
                    public void onError(Throwable t) {
                        // The parent subscriber handles the error first; progress is hidden
                        // afterwards so the spinner does not stay up.
                        super.onError(t);
                        mView.hideProgress();
                    }
                });
    }

    /**
     * 解析扫描二维码的结果
     *
     * @param barcodeText 扫描得到的文本
     * @return 解析结果，无法识别时为null
     */
    @Nullable
    private AnalyzeResult analyzeBarcode(String barcodeText) {
        if (AppUtils.isEmpty(barcodeText)) {
            return null;
        }

        if (!AppUtils.isUrl(barcodeText)) { //非url的二维码
            return new AnalyzeResult(true, barcodeText, "", "", "");
        }

        Uri uri = Uri.parse(barcodeText);

        if (!isMishuHost(uri)) {
            return null;
        }

        if (isNewVersionQrcode(uri)) {
            return newVersionQrcodeAnalyzeResult(uri);
        } else {
            return oldVersionQrcodeAnalyzeResult(uri);
        }
    }

    @Nullable
    private AnalyzeResult oldVersionQrcodeAnalyzeResult(Uri uri) {
        try {
            int gi = Integer.valueOf(uri.getQueryParameter("gi"));
            int si = Integer.valueOf(uri.getQueryParameter("si"));
            String qrid = uri.getQueryParameter("qrid");
            return new AnalyzeResult(false, gi, qrid, si);
        } catch (Exception e) {
            L.e(e, "二维码格式错误 -- " + uri.toString());
            return null;
        }
    }

    @Nullable
    private AnalyzeResult newVersionQrcodeAnalyzeResult(Uri uri) {
        String i = "", m = "", ps = "", v = "";
        try {
            i = uri.getQueryParameter("i");
        } catch (Exception e) {
            L.e(e, "二维码格式错误 -- " + uri.toString());
        }
        try {
            m = uri.getQueryParameter("m");
        } catch (Exception e) {
            L.e(e, "二维码格式错误 -- " + uri.toString());

        }
        try {
            ps = uri.getQueryParameter("ps");
        } catch (Exception e) {
            L.e(e, "二维码格式错误 -- " + uri.toString());
        }
        try {
            v = uri.getQueryParameter("v");
        } catch (Exception e) {
            L.e(e, "二维码格式错误 -- " + uri.toString());
        }
        return new AnalyzeResult(true, i, m, ps, v);
    }

    private boolean isNewVersionQrcode(Uri uri) {
        return true;//默认都按新版本的二维码解析
    }

    /**
     * Debug builds accept any host; otherwise the host must be non-empty and end with the fixed
     * domain suffix.
     */
    private boolean isMishuHost(Uri uri) {
        if (AppConfig.isDebug()) {
            return true;
        }
        String host = uri.getHost();
        return !AppUtils.isEmpty(host) && host.endsWith("freshmarket.example");
    }

    private void captureLocation(final Shop shop) {
        mView.showProgress();
        LocationManager.captureLocationOnce((success, location) -> {
            mView.hideProgress();
            if (success) {
                mLocation = location;
                float dis = LocationManager.caculateDistance(
                        shop.getLatitude(),
                        shop.getLongitude(),
                        location.getLatitude(),
                        location.getLongitude());
                if (dis >= 3000.0f) { //距离不小于3km
                    mView.showQrShopOutRange();
                } else {  //扫码地址门店范围内
                    mView.showChangeQrShop(shop.getId());
                }
            } else {
                mView.showQrShopOutRange();
            }
        });
    }

    /**
     * Holds one of two shapes: the four-argument constructor fills goodsId, qrId and shopId and
     * empties i, m, ps and v; the five-argument one does the reverse, with goodsId and shopId -1
     * and qrId empty. isNewVersion tells setScanResult which shape to read.
     */
    private class AnalyzeResult {
        public final boolean
                isNewVersion;
        public final int goodsId;
        public final String qrId;
        public final int shopId;

        public final String i;
        public final String m;
        public final String ps;
        public final String v;

        public AnalyzeResult(boolean isNewVersion, int goodsId, String qrId, int shopId) {
            this.isNewVersion = isNewVersion;
            this.goodsId = goodsId;
            this.qrId = qrId;
            this.shopId = shopId;
            i = "";
            m = "";
            ps = "";
            v = "";
        }

        public AnalyzeResult(boolean isNewVersion, String i, String m, String ps, String v) {
            this.isNewVersion = isNewVersion;
            this.i = i;
            this.m = m;
            this.ps = ps;
            this.v = v;
            this.goodsId = -1;
            this.qrId = "";
            shopId = -1;
        }
    }
}
