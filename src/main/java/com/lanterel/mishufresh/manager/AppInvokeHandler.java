/*
 * Turns a navigation Uri into an AppInvokeAction and then starts the matching screen. A Uri enters
 * through handleInvoke, which rejects null or unsupported schemes. makeInvokeAction then
 * dispatches on the res and page query parameters to the make*Action helpers, falling back to a
 * broader screen whenever a page or id is missing or cannot be parsed. doAction refuses empty
 * actions, returns a need-login result for protected actions while no user is logged in, and
 * otherwise realDoAction switches on the action code to a goto* helper or a
 * MainActivity/PartnerMainActivity call. AppInvokeActionSet lets one Uri start several screens in
 * sequence, and ActionBuilder copies its parameters into a fresh action on each build.
 */
package com.lanterel.mishufresh.manager;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.lanterel.mishufresh.app.base.BaseActivity;
import com.lanterel.mishufresh.core.MainActivity;
import com.lanterel.mishufresh.core.WebActivity;
import com.lanterel.mishufresh.core.address.CaptureLocationActivity;
import com.lanterel.mishufresh.core.bonus.BonusStoreActivity;
import com.lanterel.mishufresh.core.bonus.ExcDetailActivity;
import com.lanterel.mishufresh.core.bonus.MyBonusActivity;
import com.lanterel.mishufresh.core.coupons.CouponActivity;
import com.lanterel.mishufresh.core.coupons.CouponsCenterActivity;
import com.lanterel.mishufresh.core.discount.ChooseActivity;
import com.lanterel.mishufresh.core.discount.ExchangeActivity;
import com.lanterel.mishufresh.core.group.GroupCenterActivity;
import com.lanterel.mishufresh.core.group.GroupDetailActivity;
import com.lanterel.mishufresh.core.member.MemberCenterActivity;
import com.lanterel.mishufresh.core.msgter.MsgCenterActivity;
import com.lanterel.mishufresh.core.orders.CancelActivity;
import com.lanterel.mishufresh.core.orders.OrderListActivity;
import com.lanterel.mishufresh.core.orders.ProgressActivity;
import com.lanterel.mishufresh.core.partnerplan.PartnerMainActivity;
import com.lanterel.mishufresh.core.partnerplan.distributeSale.ui.activities.LevelCenterActivity;
import com.lanterel.mishufresh.core.partnerplan.distributeSale.ui.activities.MyCustomersActivity;
import com.lanterel.mishufresh.core.partnerplan.distributeSale.ui.activities.TakeCashRecordActivity;
import com.lanterel.mishufresh.core.refund.RefundProgressActivity;
import com.lanterel.mishufresh.core.refund.RefundSaleActivity;
import com.lanterel.mishufresh.core.search.SearchGoodsActivity;
import com.lanterel.mishufresh.core.setting.DiffuseActivity;
import com.lanterel.mishufresh.core.setting.FeedbackActivity;
import com.lanterel.mishufresh.core.setting.FeedbackHistoryActivity;
import com.lanterel.mishufresh.core.setting.SettingsActivity;
import com.lanterel.mishufresh.core.shopping.GoodsDetailActivity;
import com.lanterel.mishufresh.core.shopping.ScanQrcodeActivity;
import com.lanterel.mishufresh.core.shopping.ShoppingCarActivity;
import com.lanterel.mishufresh.core.user.SignInActivity;
import com.lanterel.mishufresh.core.user.UserDatumActivity;
import com.lanterel.mishufresh.core.wallet.RechargeActivity;
import com.lanterel.mishufresh.core.wallet.WalletActivity;
import com.lanterel.mishufresh.entity.BonusGoods;
import com.lanterel.mishufresh.entity.Goods;
import com.lanterel.mishufresh.http.api.ServerLogApi;
import com.lanterel.mishufresh.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 跳转处理：将http、https、mishu格式的Uri解析为跳转Action，并执行Action对应的跳转
 * {@link ActionBuilder}能够构造Action参数信息包装对象
 *
 * mishu格式通过参数res指定资源标识(如home、goods、my等)，参数page指定具体页面，其余参数由具体实现决定
 * http、https格式直接在本地WebView中打开
 */
public class AppInvokeHandler {

    /**
     * 通过一个Uri对象进行跳转，支持http、https以及mishu
     * @param context                   上下文对象
     * @param invokeUri                 一个合格的跳转Uri
     * @return                          跳转的结果
     */
    @NonNull
    public static InvokeResult handleInvoke(BaseActivity context, Uri invokeUri) {
        // A null Uri yields an invalid-action result with no action attached, which keeps the
        // promise that this method never returns null.
        if (invokeUri == null) {
            return new InvokeResult(false, InvokeResult.REASION_INVAILD_ACTION, null);
        }

        String scheme = invokeUri.getScheme();
        if (AppUtils.isEmpty(scheme) ||
                !("mishu".equals(scheme.toLowerCase())
                        || "http".equals(scheme.toLowerCase())
                        || "https".equals(scheme.toLowerCase()))) {
            return new InvokeResult(false, InvokeResult.REASION_INVAILD_ACTION, null);
        }

        // makeInvokeAction relies on this check having passed: it reads the scheme again and
        // treats anything that is not http or https as mishu.
        AppInvokeAction action = makeInvokeAction(invokeUri);
        return doAction(context, action);
    }

    /**
     * 直接通过{@link AppInvokeAction}进行跳转
     * @param context                   上下文对象
     * @param action                    需要跳转的Action
     * @return                          跳转的结果
     */
    @NonNull
    public static InvokeResult handleInvoke(BaseActivity context, AppInvokeAction action) {
        // Skips Uri parsing, but the caller-built action still goes through the empty-set check
        // and the login gate in doAction.
        return doAction(context, action);
    }

    /**
     * Shared by both handleInvoke overloads: it validates the action, applies the login gate, then
     * runs it. The result carries the action on success and on need-login, so a caller can hand
     * the same action back to handleInvoke once a user is logged in.
     */
    private static InvokeResult doAction(BaseActivity context, AppInvokeAction action) {
        // An AppInvokeActionSet with no sub-actions counts as invalid here, so an empty top-level
        // set never reaches realDoAction.
        if (action == null
                || (action instanceof AppInvokeActionSet && ((AppInvokeActionSet) action).actionList.size() <= 0)) {
            return new InvokeResult(false, InvokeResult.REASION_INVAILD_ACTION, null);
        }

        // The login state is checked before any screen starts. For a set, one protected sub-action
        // blocks the whole set. Example: res=cart&page=read_qr yields shopping car plus scanner;
        // shopping car is protected, so a logged-out user gets REASION_NEED_LOGIN and the scanner
        // does not open either.
        if (!UserCenterManager.isLogin() && isActionNeedLogin(action)) {
            return new InvokeResult(false, InvokeResult.REASION_NEED_LOGIN, action);
        }

        // Success is reported as soon as the navigation calls return, with -1 as the reason. An
        // action code that has no case in realDoAction still returns success while opening
        // nothing.
        realDoAction(context, action);
        return new InvokeResult(true, -1, action);
    }

    /**
     * Recursive, so nested sets are checked too. The loop stops at the first sub-action that needs
     * login, and an empty set returns false.
     */
    private static boolean isActionNeedLogin(AppInvokeAction action) {
        if (action instanceof AppInvokeActionSet) {
            AppInvokeActionSet actionSet = (AppInvokeActionSet) action;
            boolean isNeedLogin = false;
            for (AppInvokeAction subAction : actionSet.actionList) {
                isNeedLogin = isActionNeedLogin(subAction);
                if(isNeedLogin)
                    break;
            }
            return isNeedLogin;
        }

        // A leaf action needs login only if its code is listed here. Home, category, search, goods
        // detail, settings, scan, location, web view, browser, sharing, the user page, discount
        // and group-buy pages open without a user. A new protected screen must be added both here
        // and in realDoAction.
        return action.action == AppInvokeAction.ACTION_WALLET_ADD
                || action.action == AppInvokeAction.ACTION_MY_WALLET
                || action.action == AppInvokeAction.ACTION_VIEW_BONUS
                || action.action == AppInvokeAction.ACTION_USER_INFO
                || action.action == AppInvokeAction.ACTION_VIEW_COUPUNS
                || action.action == AppInvokeAction.ACTION_BONUS_STORE
                || action.action == AppInvokeAction.ACTION_BONUS_GOODS
                || action.action == AppInvokeAction.ACTION_MESSAGE
                || action.action == AppInvokeAction.ACTION_ADD_FEEDBACK
                || action.action == AppInvokeAction.ACTION_FEEDBACK_HISTORY
                || action.action == AppInvokeAction.ACTION_ORDER_LIST
                || action.action == AppInvokeAction.ACTION_ORDER_DETAIL
                || action.action == AppInvokeAction.ACTION_REFUND_LIST
                || action.action == AppInvokeAction.ACTION_DEFAULT_REFUND_DETAIL
                || action.action == AppInvokeAction.ACTION_CANCEL_REFUND_DETAIL
                || action.action == AppInvokeAction.ACTION_SHOPPING_CAR
                || action.action == AppInvokeAction.ACTION_DISTRIBUTE_GOODSLIST
                || action.action == AppInvokeAction.ACTION_DISTRIBUTE_CENTER
                || action.action == AppInvokeAction.ACTION_DISTRIBUTE_LEVEL_CENTER
                || action.action == AppInvokeAction.ACTION_DISTRIBUTE_MYTEAM
                || action.action == AppInvokeAction.ACTION_DISTRIBUTE_GOODS_DETAIL
                || action.action == AppInvokeAction.ACTION_TAKE_CASH_RECORD
                || action.action == AppInvokeAction.ACTION_SIGN_IN
                || action.action == AppInvokeAction.ACTION_NEW_SHOPPING_CAR
                || action.action == AppInvokeAction.ACTION_VIP_STORE
                || action.action == AppInvokeAction.ACTION_COUPON_CENTER;

    }

    /**
     * 执行Action对应的跳转，{@link AppInvokeActionSet}会依次执行其中的每个Action
     */
    private static void realDoAction(BaseActivity context, AppInvokeAction action) {

        // Sets are handled before the switch because a set's own action field is never assigned
        // and stays 0, which matches no case.
        if (action instanceof AppInvokeActionSet) {
            AppInvokeActionSet actionSet = (AppInvokeActionSet) action;
            List<AppInvokeAction> subActions = actionSet.actionList;
            // doAction already rejects an empty top-level set, but an empty set nested inside
            // another set would reach this return.
            if (subActions.size() <= 0)
                return;

            // Sub-actions run in insertion order and each one starts its own screen. For the
            // read_qr cart set, the scanner is started after the shopping car page.
            for (AppInvokeAction item : subActions) {
                realDoAction(context, item);
            }

            return;
        }

        // Each code maps to one navigation. A handler reads only the fields its code needs; fields
        // that the builder or make*Action did not set keep their defaults of 0 or null.
        switch (action.action) {
            case AppInvokeAction.ACTION_SEARCH:
                gotoSearch(context, action.searchKeyword);
                break;
            case AppInvokeAction.ACTION_SCAN_QRCODE:
                gotoTargetActivity(context, ScanQrcodeActivity.class);
                break;
            case AppInvokeAction.ACTION_CAPTURE_LOCATION:
                gotoTargetActivity(context, CaptureLocationActivity.class);
                break;
            case AppInvokeAction.ACTION_GOODS_DETAIL:
                // jumpUrl is set only on top-level actions parsed from a mishu Uri. A goods detail
                // action built by hand carries no jumpUrl and leaves the JUMP source unchanged.
                // The source is written before gotoGoodsDetail puts LogFrom.JUMP into the intent.
                if (action.jumpUrl != null)
                    ServerLogApi.LogFrom.JUMP.setFrom(action.jumpUrl.toString());
                gotoGoodsDetail(context, action.goodsId, action.goodsOption);
                break;
            case AppInvokeAction.ACTION_SETTING:
                gotoTargetActivity(context, SettingsActivity.class);
                break;
            case AppInvokeAction.ACTION_SHARE_FRIEND:
                gotoTargetActivity(context, DiffuseActivity.class);
                break;
            case AppInvokeAction.ACTION_USER_INFO:
                gotoTargetActivity(context, UserDatumActivity.class);
                break;
            case AppInvokeAction.ACTION_WALLET_ADD:
                gotoTargetActivity(context, RechargeActivity.class);
                break;
            case AppInvokeAction.ACTION_MY_WALLET:
                gotoTargetActivity(context, WalletActivity.class);
                break;
            case AppInvokeAction.ACTION_VIEW_BONUS:
                gotoTargetActivity(context, MyBonusActivity.class);
                break;
            case AppInvokeAction.ACTION_VIEW_COUPUNS:
                gotoTargetActivity(context, CouponActivity.class);
                break;
            case AppInvokeAction.ACTION_COUPON_CENTER:
                gotoTargetActivity(context, CouponsCenterActivity.class);
                break;
            case AppInvokeAction.ACTION_BONUS_STORE:
                gotoTargetActivity(context, BonusStoreActivity.class);
                break;
            case AppInvokeAction.ACTION_BONUS_GOODS:
                // bonusGoodsId comes from the id of my/integral_shop and is set only when that id
                // parsed to a positive number.
                gotoBonusGoodsDetail(context, action.bonusGoodsId);
                break;
            case AppInvokeAction.ACTION_MESSAGE:
                gotoTargetActivity(context, MsgCenterActivity.class);
                break;

            case AppInvokeAction.ACTION_FEEDBACK_HISTORY:
                gotoTargetActivity(context, FeedbackHistoryActivity.class);
                break;

            case AppInvokeAction.ACTION_ADD_FEEDBACK:
                gotoTargetActivity(context, FeedbackActivity.class);
                break;

            case AppInvokeAction.ACTION_ORDER_LIST:
                gotoTargetActivity(context, OrderListActivity.class);
                break;
            case AppInvokeAction.ACTION_ORDER_DETAIL:
                // orderId is the long parsed from the id of my/order. That parser creates this
                // action only for positive ids.
                gotoOrderDetail(context, action.orderId);
                break;

            case AppInvokeAction.ACTION_REFUND_LIST:
                gotoTargetActivity(context, RefundSaleActivity.class);
                break;

            case AppInvokeAction.ACTION_DEFAULT_REFUND_DETAIL:
                gotoDefaultRefundDetail(context, action.refundId);
                break;
            // Home is also what makeInvokeAction produces for a missing or unrecognised res, and
            // for sale pages without a positive sale_id.
            case AppInvokeAction.ACTION_HOME:
                MainActivity.gotoHomePage(context, false);
                break;

            // categoryId stays 0 when the action came from makeOnlyAction, for example goods with
            // no page. It holds a real id only when goods/category had an id above zero.
            case AppInvokeAction.ACTION_CATEGORY:
                MainActivity.gotoCategoryPage(context, action.categoryId);
                break;

            // This opens the shopping car tab of MainActivity. ACTION_NEW_SHOPPING_CAR instead
            // starts ShoppingCarActivity on its own. Both codes need login.
            case AppInvokeAction.ACTION_SHOPPING_CAR:
                MainActivity.gotoShoppingCarPage(context);
                break;

            case AppInvokeAction.ACTION_USER:
                MainActivity.gotoUserPage(context);
                break;

            // url holds the whole http or https Uri string, query included, as built in
            // makeInvokeAction.
            case AppInvokeAction.ACTION_LOCAL_WEB_VIEW:
                gotoLocalWebView(context, action.url);
                break;
            // Opens the url outside the app through an implicit ACTION_VIEW intent instead of
            // WebActivity.
            case AppInvokeAction.ACTION_BROWSER:
                gotoBrowser(context, action.url);
                break;

            case AppInvokeAction.ACTION_CANCEL_REFUND_DETAIL:
                gotoCancelRefundDetail(context, action.refundId);
                break;
            // Choose, exchange and merge all receive the sale_id of their sale page. Choose and
            // merge share ChooseActivity and differ only in the discount_type extra.
            case AppInvokeAction.ACTION_CHOOSE_DISCOUNT:
                gotoChooseDiscount(context, action.discountId);
                break;
            case AppInvokeAction.ACTION_EXCHANGE_DISCOUNT:
                gotoExchangeDiscount(context, action.discountId);
                break;
            case AppInvokeAction.ACTION_MERGE_DISCOUNT:
                gotoMergeDiscount(context, action.discountId);
                break;
            case AppInvokeAction.ACTION_VIP_STORE:
                gotoTargetActivity(context, MemberCenterActivity.class);
                break;
            case AppInvokeAction.ACTION_GROUP_CENTER:
                gotoTargetActivity(context, GroupCenterActivity.class);
                break;
            // groupId is positive when this action comes from gbuy/detail, because that parser
            // switches to the group center when the id is missing or not above zero.
            case AppInvokeAction.ACTION_GROUP_DETAIL:
                gotoGroupDetail(context, action.groupId);
                break;
            case AppInvokeAction.ACTION_SIGN_IN:
                gotoTargetActivity(context, SignInActivity.class);
                break;
            // The goods list and the distribution center are two entry points of
            // PartnerMainActivity. The remaining partner screens are separate activities.
            case AppInvokeAction.ACTION_DISTRIBUTE_GOODSLIST:
                PartnerMainActivity.Companion.gotoHomePage(context);
                break;
            case AppInvokeAction.ACTION_DISTRIBUTE_CENTER:
                PartnerMainActivity.Companion.gotoMyPage(context);
                break;
            case AppInvokeAction.ACTION_DISTRIBUTE_LEVEL_CENTER:
                gotoTargetActivity(context, LevelCenterActivity.class);
                break;
            case AppInvokeAction.ACTION_DISTRIBUTE_MYTEAM:
                gotoTargetActivity(context, MyCustomersActivity.class);
                break;
            // Uses the partner-plan goods detail screen, not the shopping one used by
            // ACTION_GOODS_DETAIL, and sets no log source.
            case AppInvokeAction.ACTION_DISTRIBUTE_GOODS_DETAIL:
                gotoDistributeGoodsDetail(context, action.goodsId, action.goodsOption);
                break;
            case AppInvokeAction.ACTION_TAKE_CASH_RECORD:
                gotoTargetActivity(context, TakeCashRecordActivity.class);
                break;
            case AppInvokeAction.ACTION_NEW_SHOPPING_CAR:
                gotoTargetActivity(context, ShoppingCarActivity.class);
                break;
            // Unknown codes, including 0 from an action built without setAction, open nothing and
            // raise no error.
            default:
                //DO nothing
                break;
        }
    }

    /**
     * Wraps the id and option in a new Goods object that the detail screen receives under the
     * goods extra; only those two fields are set. goodsOption is null when option_select was
     * absent. Both Goods and LogFrom.JUMP must be Serializable or Parcelable for these putExtra
     * calls to compile.
     */
    private static void gotoGoodsDetail(BaseActivity context, int goodsId, String goodsOption) {
        Intent intent = new Intent(context, GoodsDetailActivity.class);
        Goods goods = new Goods();
        goods.setId(goodsId);
        goods.setOptionSelect(goodsOption);

        intent.putExtra("goods", goods);
        // This path always uses JUMP as the source, paired with the from string that realDoAction
        // set just before.
        intent.putExtra("from", ServerLogApi.LogFrom.JUMP);
        context.startActivity(intent);
    }

    /**
     * The order id is sent as a long under extra_order_id, so the receiving screen must read it
     * with that key and type.
     */
    private static void gotoOrderDetail(BaseActivity context, long orderId) {
        Intent i = new Intent(context, ProgressActivity.class);
        i.putExtra("extra_order_id", orderId);

        context.startActivity(i);
    }

    /**
     * Default refund detail and cancel refund detail open different screens with different keys,
     * sale_id here and extra_after_id in gotoCancelRefundDetail, though both carry the same
     * refundId.
     */
    private static void gotoDefaultRefundDetail(BaseActivity context, long refundId) {
        Intent refundDetailIntent = new Intent(context, RefundProgressActivity.class);
        refundDetailIntent.putExtra("sale_id", refundId);
        context.startActivity(refundDetailIntent);
    }

    private static void gotoCancelRefundDetail(BaseActivity context, long refundId) {
        Intent cancelIntent = new Intent(context, CancelActivity.class);
        cancelIntent.putExtra("extra_after_id", refundId);
        context.startActivity(cancelIntent);
    }

    /**
     * When home/search had no q, the keyword is null and is put as a null extra.
     */
    private static void gotoSearch(BaseActivity context, String searchKeyword) {
        Intent searchIntent = new Intent(context, SearchGoodsActivity.class);
        searchIntent.putExtra("keyword", searchKeyword);
        context.startActivity(searchIntent);
    }

    /**
     * Only the id of the new BonusGoods is filled in before it is sent under bonus_goods.
     */
    private static void gotoBonusGoodsDetail(BaseActivity context, int bonusId) {
        Intent bonusStoreIntent = new Intent(context, ExcDetailActivity.class);
        // The activity class is already set explicitly, so this action string does not choose the
        // target. It travels as data that the receiving screen can check.
        bonusStoreIntent.setAction("com.lanterel.mishufresh.exc_bonus_detail");
        BonusGoods bonusGoods = new BonusGoods();
        bonusGoods.setId(bonusId);
        bonusStoreIntent.putExtra("bonus_goods", bonusGoods);
        context.startActivity(bonusStoreIntent);
    }

    /**
     * The url goes in as the intent data, not as an extra.
     */
    private static void gotoLocalWebView(BaseActivity context, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.setData(Uri.parse(url));

        context.startActivity(intent);
    }

    /**
     * Exchange uses its own activity and sends only the id, with no discount_type.
     */
    private static void gotoExchangeDiscount(BaseActivity context, int discountId) {
        Intent intent = new Intent(context, ExchangeActivity.class);
        intent.putExtra("discount_id", discountId);
        context.startActivity(intent);
    }

    /**
     * discount_type 2 is what separates this merge list from the choose list, which opens the same
     * ChooseActivity with type 1.
     */
    private static void gotoMergeDiscount(BaseActivity context, int discountId) {
        Intent intent = new Intent(context, ChooseActivity.class);
        intent.putExtra("discount_id", discountId);
        intent.putExtra("discount_type", 2);
        context.startActivity(intent);
    }

    private static void gotoChooseDiscount(BaseActivity context, int discountId) {
        Intent intent = new Intent(context, ChooseActivity.class);
        intent.putExtra("discount_id", discountId);
        intent.putExtra("discount_type", 1);
        context.startActivity(intent);
    }

    /**
     * The system picks which app handles the Uri. Nothing from the app is added to the intent.
     */
    private static void gotoBrowser(BaseActivity context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);
    }

    /**
     * Group detail tags GROUP as the source, while the shopping goods detail path uses JUMP.
     */
    private static void gotoGroupDetail(BaseActivity context, int groupId) {
        Intent intent = new Intent(context, GroupDetailActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("from", ServerLogApi.LogFrom.GROUP);
        context.startActivity(intent);
    }

    private static void gotoDistributeGoodsDetail(BaseActivity context, int goodsId, String goodsOption) {
        // The class is written fully qualified because the simple name GoodsDetailActivity is
        // already imported from the shopping package.
        Intent intent = new Intent(context, com.lanterel.mishufresh.core.partnerplan.distributeSale.ui.activities.GoodsDetailActivity.class);
        Goods goods = new Goods();
        goods.setId(goodsId);
        goods.setOptionSelect(goodsOption);
        intent.putExtra("goods", goods);
        context.startActivity(intent);
    }

    /**
     * Used for every screen that needs no parameters, so the intent carries no extras.
     */
    private static void gotoTargetActivity(BaseActivity context, Class<?> targetClass) {
        Intent intent = new Intent(context, targetClass);
        context.startActivity(intent);
    }
    /**
     * 根据跳转的uri参数来构造一个跳转Action对象。
     */
    private static AppInvokeAction makeInvokeAction(Uri invokeUri) {
        // The scheme is non-empty and one of mishu, http or https here, because handleInvoke
        // checks it before calling this.
        String scheme = invokeUri.getScheme();
        if (!"http".equals(scheme.toLowerCase()) && !"https".equals(scheme.toLowerCase())) { //invokeUri is mishu://, not http/https
            String resource = invokeUri.getQueryParameter("res"); //获取格式的资源标识符
            // A mishu Uri without res falls straight to home, and jumpUrl is not attached because
            // this return comes before the line that sets it.
            if (AppUtils.isEmpty(resource)) {
                return AppInvokeAction.makeOnlyAction(AppInvokeAction.ACTION_HOME);
            }

            AppInvokeAction action = null;
            String page;
            // The match on res is exact and case-sensitive. An unrecognised value leaves action
            // null and ends at the home fallback below. Most cases read page themselves and
            // substitute their own fallback when the helper returns null.
            switch (resource) {
                case "home":
                    page = invokeUri.getQueryParameter("page");
                    action = makeHomeAction(invokeUri, page);

                    if (action == null) {
                        action = AppInvokeAction.makeOnlyAction(AppInvokeAction.ACTION_HOME);
                    }
                    break;
                case "goods":
                    page = invokeUri.getQueryParameter("page");
                    // For goods, a missing or unknown page opens the category page rather than
                    // home.
                    action = makeGoodsAction(invokeUri, page);

                    if (action == null) {
                        action = AppInvokeAction.makeOnlyAction(AppInvokeAction.ACTION_CATEGORY);
                    }
                    break;
                // cart always needs login, because both the single action and the set contain
                // ACTION_SHOPPING_CAR.
                case "cart":
                    page = invokeUri.getQueryParameter("page");
                    // read_qr builds a set: the shopping car tab first, then the QR scanner, and
                    // realDoAction runs them in that order.
                    if ("read_qr".equals(page)) {
                        AppInvokeActionSet actionSet = new AppInvokeActionSet();
                        actionSet.addAction(AppInvokeAction.makeOnlyAction(AppInvokeAction.ACTION_SHOPPING_CAR));
                        actionSet.addAction(AppInvokeAction.makeOnlyAction(AppInvokeAction.ACTION_SCAN_QRCODE));
                        action = actionSet;
                    } else {
                        action = AppInvokeAction.makeOnlyAction(AppInvokeAction.ACTION_SHOPPING_CAR);
                    }
                    break;
                case "my":
                    page = invokeUri.getQueryParameter("page");
                    // my falls back to the user page when makeUserAction returns null for a
                    // missing or unknown page.
                    action = makeUserAction(invokeUri, page);

                    if (action == null) {
                        action = AppInvokeAction.makeOnlyAction(AppInvokeAction.ACTION_USER);
                    }
                    break;
                // share, vip and coupons each recognise one page name. Any other page, or none,
                // goes to the user page.
                case "share":
                    page = invokeUri.getQueryParameter("page");
                    if ("invite_friend".equals(page)) {
                        action = AppInvokeAction.makeOnlyAction(AppInvokeAction.ACTION_SHARE_FRIEND);
                    } else {
                        action = AppInvokeAction.makeOnlyAction(AppInvokeAction.ACTION_USER);
                    }
                    break;
                // No fallback here, so a null from makeDiscountAction falls through to the home
                // default below.
                case "sale":
                    page = invokeUri.getQueryParameter("page");
                    action = makeDiscountAction(invokeUri, page);
                    break;
                case "vip":
                    page = invokeUri.getQueryParameter("page");
                    if ("vipStore".equals(page))
                        action = AppInvokeAction.makeOnlyAction(AppInvokeAction.ACTION_VIP_STORE);
                    else
                        action = AppInvokeAction.makeOnlyAction(AppInvokeAction.ACTION_USER);
                    break;
                case "coupons":
                    page = invokeUri.getQueryParameter("page");
                    if ("coupons_center".equals(page))
                        action = AppInvokeAction.makeOnlyAction(AppInvokeAction.ACTION_COUPON_CENTER);
                    else
                        action = AppInvokeAction.makeOnlyAction(AppInvokeAction.ACTION_USER);
                    break;
                case "gbuy":
                    page = invokeUri.getQueryParameter("page");
                    // center and any unrecognised or missing page open the group center. Only
                    // detail reads an id.
                    if ("center".equals(page))
                        action = AppInvokeAction.makeOnlyAction(AppInvokeAction.ACTION_GROUP_CENTER);
                    else if ("detail".equals(page)) {
                        ActionBuilder builder = AppInvokeAction.newBuilder(AppInvokeAction.ACTION_GROUP_DETAIL);
                        // Integer.valueOf throws NumberFormatException for a null string as well
                        // as for non-numeric text, so a missing id also becomes -1.
                        int id = -1;
                        try {
                            id = Integer.valueOf(invokeUri.getQueryParameter("id"));
                        } catch (NumberFormatException nfe) {
                            id = -1;
                        }
                        // The same builder is reused with its action switched to the group center.
                        // Example: id=0, id=-3 or id=abc opens the center, while id=7 builds group
                        // detail with groupId 7.
                        if (id <= 0)
                            builder.setAction(AppInvokeAction.ACTION_GROUP_CENTER);
                        else {
                            builder.setGroupId(id);
                        }
                        action = builder.build();
                    }
                    else
                        action = AppInvokeAction.makeOnlyAction(AppInvokeAction.ACTION_GROUP_CENTER);
                    break;
                // Partner pages fall back to the user page, not home, when page is missing or
                // unknown.
                case "mlm":
                    page = invokeUri.getQueryParameter("page");
                    action = makeDistributeAction(invokeUri, page);
                    if (action == null) {
                        action = AppInvokeAction.makeOnlyAction(AppInvokeAction.ACTION_USER);
                    }
                    break;
            }

            // Only unknown res values and sale leave action null at this point, so both end on
            // home.
            if (action == null) {
                action = AppInvokeAction.makeOnlyAction(AppInvokeAction.ACTION_HOME); //默认跳转到首页
            }
            // Only the top-level action receives the Uri. Sub-actions inside a set keep a null
            // jumpUrl.
            action.jumpUrl = invokeUri;
            return action;
        } else { //http/https直接在本地WebView中打开
            // The whole original Uri string, including query and fragment, becomes the web view
            // url. jumpUrl stays null on this path.
            AppInvokeAction action = AppInvokeAction.newBuilder(AppInvokeAction.ACTION_LOCAL_WEB_VIEW)
                    .setUrl(invokeUri.toString())
                    .build();
            return action;
        }
    }

    /**
     * Returns null for a missing or unknown page so the caller can fall back to the user page.
     */
    private static AppInvokeAction makeDistributeAction(Uri invokeUri, String page) {
        if (AppUtils.isEmpty(page)) {
            return null;
        }

        AppInvokeAction action = null;
        switch (page) {
            case "goods_list":
                action = AppInvokeAction.makeOnlyAction(AppInvokeAction.ACTION_DISTRIBUTE_GOODSLIST);
                break;
            case "center":
                action = AppInvokeAction.makeOnlyAction(AppInvokeAction.ACTION_DISTRIBUTE_CENTER);
                break;
            case "level_center":
                action = AppInvokeAction.makeOnlyAction(AppInvokeAction.ACTION_DISTRIBUTE_LEVEL_CENTER);
                break;
            case "my_team":
                action = AppInvokeAction.makeOnlyAction(AppInvokeAction.ACTION_DISTRIBUTE_MYTEAM);
                break;
            case "goods_detail":
                // Catches any Exception, not only NumberFormatException, so any failure while
                // parsing gi turns into -1.
                int gi = -1;
                try {
                    gi = Integer.valueOf(invokeUri.getQueryParameter("gi"));
                } catch (Exception e) {
                    gi = -1;
                }
                // Example: gi=15 gives the partner goods detail for id 15. gi=0, gi=abc or no gi
                // gives the partner goods list.
                action = AppInvokeAction.makeOnlyAction(gi > 0 ? AppInvokeAction.ACTION_DISTRIBUTE_GOODS_DETAIL
                        : AppInvokeAction.ACTION_DISTRIBUTE_GOODSLIST);
                // goodsId is set in both outcomes. The goods list does not read it, and it is -1
                // when parsing failed.
                action.goodsId = gi;
                break;
            case "withdrawmoney_log":
                action = AppInvokeAction.makeOnlyAction(AppInvokeAction.ACTION_TAKE_CASH_RECORD);
                break;
        }

        return action;
    }

    /**
     * Returns null for a missing or unrecognised page so the caller opens plain home.
     */
    private static AppInvokeAction makeHomeAction(Uri invokeUri, String page) {
        if (AppUtils.isEmpty(page))
            return null;

        AppInvokeAction action = null;
        switch (page) {
            case "locate":
                action = AppInvokeAction.makeOnlyAction(AppInvokeAction.ACTION_CAPTURE_LOCATION);
                break;
            case "read_qr":
                action = AppInvokeAction.makeOnlyAction(AppInvokeAction.ACTION_SCAN_QRCODE);
                break;
            // q is read without any check, so a missing q gives a search action with a null
            // keyword.
            case "search":
                action = AppInvokeAction.newBuilder(AppInvokeAction.ACTION_SEARCH)
                        .setSearchKeyword(invokeUri.getQueryParameter("q"))
                        .build();
                break;
        }

        return action;
    }

    /**
     * 解析商品相关的页面：detail为商品详情，category为分类(可带搜索关键字)
     */
    private static AppInvokeAction makeGoodsAction(Uri invokeUri, String page) {
        // A null return makes the caller open the plain category page.
        if (AppUtils.isEmpty(page)) {
            return null;
        }

        AppInvokeAction action;
        String searchKey;
        int categoryId, goodsId;

        switch (page) {
            case "detail":
                // A missing or non-numeric id becomes -1. option_select is read either way and may
                // be null.
                goodsId = -1;
                try {
                    goodsId = Integer.valueOf(invokeUri.getQueryParameter("id"));
                } catch (NumberFormatException e) {
                    goodsId = -1;
                }

                String goodsOption = invokeUri.getQueryParameter("option_select");

                // Only exactly -1 leads to the category page. Any other parsed value, including 0
                // or a negative number, produces a goods detail action with that id. Example:
                // id=42&option_select=x gives detail for 42 with option x.
                if (goodsId == -1) {
                    action = AppInvokeAction.makeOnlyAction(AppInvokeAction.ACTION_CATEGORY);
                } else {
                    action = AppInvokeAction.newBuilder(AppInvokeAction.ACTION_GOODS_DETAIL)
                            .setGoodsId(goodsId)
                            .setGoodsOption(goodsOption)
                            .build();
                }
                break;
            case "category":
                // searchKey is assigned before the id is parsed, so it keeps its value when a
                // missing or bad id throws NumberFormatException.
                searchKey = "";
                categoryId = -1;
                try {
                    searchKey = invokeUri.getQueryParameter("search");

                    categoryId = Integer.valueOf(invokeUri.getQueryParameter("id"));
                } catch (NumberFormatException e) {
                    categoryId = -1;
                }

                // A positive id wins over search. With a search value and no usable id, the result
                // is a set that opens the category page and then the search screen with that
                // keyword.
                if (categoryId > 0) {
                    action = AppInvokeAction.newBuilder(AppInvokeAction.ACTION_CATEGORY)
                            .setCategoryId(categoryId)
                            .build();
                } else if (AppUtils.isEmpty(searchKey)) {
                    action = AppInvokeAction.makeOnlyAction(AppInvokeAction.ACTION_CATEGORY);
                } else {
                    AppInvokeActionSet actionSet = new AppInvokeActionSet();
                    actionSet.addAction(AppInvokeAction.makeOnlyAction(AppInvokeAction.ACTION_CATEGORY));
                    actionSet.addAction(AppInvokeAction.newBuilder(AppInvokeAction.ACTION_SEARCH)
                            .setSearchKeyword(searchKey)
                            .build());
                    action = actionSet;
                }
                break;
            default:
                action = null;
        }

        return action;
    }

    /**
     * Returns null for a missing or unknown page, which the caller turns into the user page.
     */
    private static AppInvokeAction makeUserAction(Uri invokeUri, String page) {
        if (AppUtils.isEmpty(page)) {
            return null;
        }

        AppInvokeAction action = null;
        int pageInt;
        long orderId, refundId;

        switch (page) {
            case "setting":
                action = AppInvokeAction.makeOnlyAction(AppInvokeAction.ACTION_SETTING);
                break;
            case "userinfo":
                action = AppInvokeAction.makeOnlyAction(AppInvokeAction.ACTION_USER_INFO);
                break;
            // Any non-empty do value selects the top-up screen and its content is not inspected.
            // Example: do=1 and do=x both give ACTION_WALLET_ADD.
            case "money":
                String doAction = invokeUri.getQueryParameter("do");
                if (AppUtils.isEmpty(doAction)) {
                    action = AppInvokeAction.makeOnlyAction(AppInvokeAction.ACTION_MY_WALLET);
                } else {
                    action = AppInvokeAction.makeOnlyAction(AppInvokeAction.ACTION_WALLET_ADD);
                }

                break;
            case "integral":
                action = AppInvokeAction.makeOnlyAction(AppInvokeAction.ACTION_VIEW_BONUS);
                break;
            case "coupons":
                action = AppInvokeAction.makeOnlyAction(AppInvokeAction.ACTION_VIEW_COUPUNS);
                break;
            // A positive id gives that bonus goods item. A missing, non-numeric, zero or negative
            // id gives the bonus store.
            case "integral_shop":
                try {
                    pageInt = Integer.valueOf(invokeUri.getQueryParameter("id"));
                } catch (NumberFormatException e) {
                    pageInt = -1;
                }

                if (pageInt > 0) {
                    action = AppInvokeAction.newBuilder(AppInvokeAction.ACTION_BONUS_GOODS)
                            .setBonusGoodsId(pageInt)
                            .build();
                } else {
                    action = AppInvokeAction.makeOnlyAction(AppInvokeAction.ACTION_BONUS_STORE);
                }
                break;
            case "notice":
                action = AppInvokeAction.makeOnlyAction(AppInvokeAction.ACTION_MESSAGE);
                break;
            case "feedback":
                action = AppInvokeAction.makeOnlyAction(AppInvokeAction.ACTION_ADD_FEEDBACK);
                break;
            // id and status are parsed independently, and each failure becomes -1.
            case "order":
                orderId = -1;
                try {
                    orderId = Long.valueOf(invokeUri.getQueryParameter("id"));
                } catch (NumberFormatException e) {
                    orderId = -1;
                }

                pageInt = -1;
                try {
                    pageInt = Integer.valueOf(invokeUri.getQueryParameter("status"));
                } catch (NumberFormatException e) {
                    pageInt = -1;
                }

                // An order id takes priority. Status matters only for the list and only when above
                // zero; otherwise orderStatus stays 0. Example: status=3 with no id gives a list
                // action with orderStatus 3.
                if (orderId > 0) {
                    action = AppInvokeAction.newBuilder(AppInvokeAction.ACTION_ORDER_DETAIL)
                            .setOrderId(orderId)
                            .build();
                } else {
                    ActionBuilder builder = AppInvokeAction.newBuilder(AppInvokeAction.ACTION_ORDER_LIST);

                    if (pageInt > 0) {
                        builder.setOrderStatus(pageInt);
                    }

                    action = builder.build();
                }
                break;
            // service_type picks between the two refund detail screens once a positive id is
            // present.
            case "after_sale":
                refundId = -1;
                try {
                    refundId = Long.valueOf(invokeUri.getQueryParameter("id"));
                } catch (NumberFormatException e) {
                    refundId = -1;
                }

                pageInt = -1;
                try {
                    pageInt = Integer.valueOf(invokeUri.getQueryParameter("service_type"));
                } catch (NumberFormatException e) {
                    pageInt = -1;
                }

                // Example: id=9&service_type=2 gives the cancel refund detail for 9. id=9 with
                // service_type 3 or none, or any request without a positive id, gives the refund
                // list.
                if (refundId > 0) {
                    if (pageInt == 1) {
                        action = AppInvokeAction.newBuilder(AppInvokeAction.ACTION_DEFAULT_REFUND_DETAIL)
                                .setRefundId(refundId)
                                .build();
                    } else if (pageInt == 2) {
                        action = AppInvokeAction.newBuilder(AppInvokeAction.ACTION_CANCEL_REFUND_DETAIL)
                                .setRefundId(refundId)
                                .build();
                    } else {
                        action = AppInvokeAction.makeOnlyAction(AppInvokeAction.ACTION_REFUND_LIST);
                    }
                } else {
                    action = AppInvokeAction.makeOnlyAction(AppInvokeAction.ACTION_REFUND_LIST);
                }
                break;
            case "signin":
                action = AppInvokeAction.makeOnlyAction(AppInvokeAction.ACTION_SIGN_IN);
                break;
            case "cart":
                action = AppInvokeAction.makeOnlyAction(AppInvokeAction.ACTION_NEW_SHOPPING_CAR);
                break;
        }

        return action;
    }

    /**
     * Each page reads sale_id and returns an action only when it is positive. A missing or unknown
     * page, or a sale_id that is missing or not above zero, returns null, which makeInvokeAction
     * turns into the home page.
     */
    public static AppInvokeAction makeDiscountAction(Uri invokeUri, String page) {
        if (AppUtils.isEmpty(page)) {
            return null;
        }

        AppInvokeAction action = null;
        int discountId;
        switch (page) {
            case "merge_goods_list":
                discountId = -1;
                try {
                    discountId = Integer.valueOf(invokeUri.getQueryParameter("sale_id"));
                } catch (NumberFormatException e) {
                    discountId = -1;
                }

                if (discountId > 0) {
                    action = AppInvokeAction.newBuilder(AppInvokeAction.ACTION_MERGE_DISCOUNT)
                            .setDiscountId(discountId)
                            .build();
                }
                break;
            case "redeem_goods_list":
                discountId = -1;
                try {
                    discountId = Integer.valueOf(invokeUri.getQueryParameter("sale_id"));
                } catch (NumberFormatException e) {
                    discountId = -1;
                }
                if (discountId > 0) {
                    action = AppInvokeAction.newBuilder(AppInvokeAction.ACTION_EXCHANGE_DISCOUNT)
                            .setDiscountId(discountId)
                            .build();
                }
                break;
            case "optional_goods_list":
                discountId = -1;
                try {
                    discountId = Integer.valueOf(invokeUri.getQueryParameter("sale_id"));
                } catch (NumberFormatException e) {
                    discountId = -1;
                }

                if (discountId > 0) {
                    action = AppInvokeAction.newBuilder(AppInvokeAction.ACTION_CHOOSE_DISCOUNT)
                            .setDiscountId(discountId)
                            .build();
                }
                break;
        }

        return action;
    }

    /**
     * 跳转Action及其相关参数，通过Uri解析得到时jumpUrl为原始的跳转Uri
     */
    public static class AppInvokeAction {
        /**
         * Set by makeInvokeAction on top-level mishu actions after building. The builder has no
         * setter for it.
         */
        public Uri jumpUrl;

        /**
         * These codes are the values realDoAction switches on and isActionNeedLogin lists. No
         * constant uses 0, which is the code a set or an action built without setAction carries.
         */
        public static final int ACTION_SEARCH = 1;
        public static final int ACTION_SCAN_QRCODE = 2;
        public static final int ACTION_CAPTURE_LOCATION = 3;
        public static final int ACTION_GOODS_DETAIL = 4;
        public static final int ACTION_SETTING = 5;
        public static final int ACTION_USER_INFO = 6;
        public static final int ACTION_WALLET_ADD = 7;
        public static final int ACTION_VIEW_BONUS = 8;
        public static final int ACTION_VIEW_COUPUNS = 9;
        public static final int ACTION_BONUS_STORE = 10;
        public static final int ACTION_BONUS_GOODS = 11;
        public static final int ACTION_MESSAGE = 12;
        public static final int ACTION_ADD_FEEDBACK = 13;
        public static final int ACTION_FEEDBACK_HISTORY = 14;
        public static final int ACTION_ORDER_LIST = 15;
        public static final int ACTION_ORDER_DETAIL = 16;
        public static final int ACTION_REFUND_LIST = 17;
        public static final int ACTION_DEFAULT_REFUND_DETAIL = 18; //默认的退款详情
        public static final int ACTION_HOME = 19;
        public static final int ACTION_CATEGORY = 20;
        public static final int ACTION_SHOPPING_CAR = 21;
        public static final int ACTION_USER = 22;
        public static final int ACTION_LOCAL_WEB_VIEW = 23;
        public static final int ACTION_BROWSER = 24;
        public static final int ACTION_MY_WALLET = 25;
        public static final int ACTION_CANCEL_REFUND_DETAIL = 26; //撤销退款的退款详情
        public static final int ACTION_SHARE_FRIEND = 27;
        public static final int ACTION_EXCHANGE_DISCOUNT = 28;
        public static final int ACTION_CHOOSE_DISCOUNT = 29;
        public static final int ACTION_MERGE_DISCOUNT = 30;
        public static final int ACTION_VIP_STORE = 31;
        public static final int ACTION_COUPON_CENTER = 32;
        public static final int ACTION_GROUP_CENTER = 33;
        public static final int ACTION_GROUP_DETAIL = 34;
        public static final int ACTION_SIGN_IN = 35;
        public static final int ACTION_DISTRIBUTE_GOODSLIST = 36;
        public static final int ACTION_DISTRIBUTE_CENTER = 37;
        public static final int ACTION_DISTRIBUTE_LEVEL_CENTER = 38;
        public static final int ACTION_DISTRIBUTE_MYTEAM = 39;
        public static final int ACTION_DISTRIBUTE_GOODS_DETAIL = 40;
        public static final int ACTION_TAKE_CASH_RECORD = 41;
        public static final int ACTION_NEW_SHOPPING_CAR = 42;

        public int action;

        /**
         * Parameter fields are plain public values. Fields the builder did not set stay 0 or null,
         * and each navigation reads only the fields its code needs.
         */
        public String searchKeyword;
        public String goodsOption;
        public int goodsId;
        public int categoryId;
        public int groupId;
        public int bonusGoodsId;
        public int orderStatus;
        public int discountId;
        public long orderId;
        public long refundId;

        public String url; //在本地WebView或浏览器中打开的URL

        /**
         * Builds an action with only the code set, so every parameter keeps its default.
         */
        public static AppInvokeAction makeOnlyAction(int actionId) {
            return new ActionBuilder().setAction(actionId).build();
        }

        /**
         * Returns the builder with the code preset so parameters can be chained before build.
         */
        public static ActionBuilder newBuilder(int actionId) {
            return new ActionBuilder().setAction(actionId);
        }
    }

    /**
     * Outcome of handleInvoke. The handleInvoke and doAction methods always return a new instance
     * and never null.
     */
    public static class InvokeResult {
        /**
         * On failure failedReasion is one of these two codes; on success doAction sets it to -1.
         */
        public static final int REASION_NEED_LOGIN = 1;
        public static final int REASION_INVAILD_ACTION = 2;

        public final boolean isSucceed;
        public final int failedReasion;
        /**
         * action is null for an invalid request and holds the action for need-login and success.
         */
        public final AppInvokeAction action;

        public InvokeResult(boolean isSuccess, int failedReasion, AppInvokeAction action) {
            this.isSucceed = isSuccess;
            this.failedReasion = failedReasion;
            this.action = action;
        }
    }

    /**
     * Holds the same parameters as AppInvokeAction except jumpUrl. Each setter returns this for
     * chaining.
     */
    public static class ActionBuilder {
        private int action;
        private String searchKeyword, goodsOption, url;
        private int goodsId, categoryId, bonusGoodsId, orderStatus;
        private int discountId,groupId;
        private long orderId, refundId;

        public ActionBuilder setAction(int action) {
            this.action = action;
            return this;
        }

        public ActionBuilder setSearchKeyword(String searchKeyword) {
            this.searchKeyword = searchKeyword;
            return this;
        }

        public ActionBuilder setGoodsOption(String option) {
            this.goodsOption = option;
            return this;
        }

        public ActionBuilder setGoodsId(int id) {
            this.goodsId = id;
            return this;
        }

        public ActionBuilder setCategoryId(int categoryId) {
            this.categoryId = categoryId;
            return this;
        }

        public ActionBuilder setBonusGoodsId(int id) {
            this.bonusGoodsId = id;
            return this;
        }

        public ActionBuilder setOrderStatus(int orderStatus) {
            this.orderStatus = orderStatus;
            return this;
        }

        public ActionBuilder setOrderId(long orderId) {
            this.orderId = orderId;
            return this;
        }

        public ActionBuilder setRefundId(long refundId) {
            this.refundId = refundId;
            return this;
        }

        public ActionBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public ActionBuilder setDiscountId(int discountId) {
            this.discountId = discountId;
            return this;
        }

        public ActionBuilder setGroupId(int groupId) {
            this.groupId = groupId;
            return this;
        }

        /**
         * Copies every stored value into a new AppInvokeAction, so repeated build calls give
         * independent actions and later builder changes do not alter ones already built. It always
         * yields a plain action, never a set.
         */
        public AppInvokeAction build() {
            AppInvokeAction action = new AppInvokeAction();

            action.action = this.action;
            action.bonusGoodsId = bonusGoodsId;
            action.categoryId = categoryId;
            action.goodsId = goodsId;
            action.orderId = orderId;
            action.orderStatus = orderStatus;
            action.searchKeyword = searchKeyword;
            action.refundId = refundId;
            action.url = url;
            action.discountId = discountId;
            action.groupId = groupId;
            action.goodsOption = goodsOption;

            return action;
        }
    }

    /**
     * Lets several actions travel as one AppInvokeAction through handleInvoke. doAction,
     * isActionNeedLogin and realDoAction detect it with instanceof before looking at any action
     * code.
     */
    public static class AppInvokeActionSet extends AppInvokeAction {
        public List<AppInvokeAction> actionList = new ArrayList<>();

        /**
         * The order of addAction calls is the order realDoAction runs them. Adding the same action
         * twice makes it run twice.
         */
        public void addAction(AppInvokeAction action) {
            actionList.add(action);
        }
    }
}
