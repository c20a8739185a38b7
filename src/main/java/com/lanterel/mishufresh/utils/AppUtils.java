/*
 * Gathers static helpers used across the app: money, weight, file-size and Chinese-numeral
 * formatting; span builders that colour, resize or make clickable parts of a string;
 * view-to-bitmap capture; permission, network, location and keyboard calls; MD5, HMAC-SHA1 and
 * CRC32 digests; and device identifiers. The span builders share two private addSpan overloads,
 * fPriceYN and fPriceNY delegate to their *2 variants, and number2hanzi works through the
 * recursive ToCH and GetCH. Many helpers read the application from MishuApplication.getInstance()
 * instead of a passed Context, so they need the application to exist first. The only state kept
 * between calls is DEVICE_MAC, which getMacAddress fills lazily.
 */
package com.lanterel.mishufresh.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;

import com.google.gson.Gson;
import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.AppConfig;
import com.lanterel.mishufresh.app.MishuApplication;
import com.lanterel.mishufresh.manager.FileManager;
import com.lanterel.mishufresh.widget.BezierEvaluator;
import com.lanterel.mishufresh.widget.SimpleClickableSpan;
import com.umeng.commonsdk.statistics.common.DeviceConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 应用工具类
 */
public class AppUtils {

    /**
     * Set by getMacAddress and returned unchanged once it holds a non-empty value, so the
     * interface scan runs at most until one succeeds.
     */
    private static String DEVICE_MAC;      //设备的mac地址

    /**
     * A null list counts as empty, so callers need no separate null check.
     */
    public static boolean isListEmpty(List list) {
        return list == null || list.isEmpty();
    }

    /**
     * 格式斤，克 -> 斤（半斤）
     */
    public static String fGramToJin(int gram) {
        // One jin is 500 g: 1000 gives j = 2 with no remainder and returns "2", while 750 leaves
        // 250 and takes the float path, 1.5, formatted "1.50".
        int j = gram / 500;
        if (gram % 500 == 0) {
            return j + "";
        } else {
            float f = gram / 500f;
            // Formatted with the default locale, so the decimal separator follows the device
            // settings.
            return String.format("%.2f", f);
        }
    }

    /**
     * 深克隆，对象必须是可以序列化的才行
     */
    @SuppressWarnings("unchecked")
    public static <T extends Serializable> T clone(T obj) {
        // A null input returns null without touching the streams.
        if (obj == null) return null;

        // Stays null if any step throws, so a failed copy comes back as null instead of an
        // exception.
        T cloneObj = null;
        try {
            //写入字节流
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ObjectOutputStream obs = new ObjectOutputStream(out);
            obs.writeObject(obj);
            // Closing flushes the object stream, so toByteArray below sees the complete serialized
            // graph.
            obs.close();

            //分配内存，写入原始对象，生成新对象
            ByteArrayInputStream ios = new ByteArrayInputStream(out.toByteArray());
            ObjectInputStream ois = new ObjectInputStream(ios);
            //返回生成的新对象
            cloneObj = (T) ois.readObject();
            ois.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cloneObj;
    }

    /**
     * 获取友盟测试的设备信息
     */
    public static String[] getUMengTestDeviceInfo(Context context) {

        // Always two slots, device id then MAC; with a null context or an SDK exception they stay
        // null, so callers must check each element.
        String[] info = new String[2];
        if (context != null) {
            try {
                //device_id可以通过DeviceConfig.getDeviceIdForGeneral(context)获得
                String device_id = DeviceConfig.getDeviceIdForGeneral(context);
                //mac地址 DeviceConfig.getMac(context)
                String mac = DeviceConfig.getMac(context);

                info[0] = device_id;
                info[1] = mac;
            } catch (Exception e) {

            }
        }

        return info;
    }

    /**
     * 银联卡号，从前往后每4个数字插入一个空格
     */
    public static String formateBankCarkNum(String cardNum) {
        // Null and "" come back unchanged.
        if (isEmpty(cardNum)) return cardNum;
        char[] charArray = cardNum.toCharArray();
        StringBuilder bankNumBuilder = new StringBuilder();

        // count is the number of characters since the last space: "6222020200112233" becomes "6222
        // 0202 0011 2233 ", and a length that is a multiple of four also ends with a space.
        int count = 0;
        for (char ch : charArray) {
            bankNumBuilder.append(ch);

            count++;
            if (count == 4) {
                bankNumBuilder.append(" ");
                count = 0;
            }
        }

        return bankNumBuilder.toString();
    }

    /**
     * 将view转换成固定尺寸的bitmap
     */
    public static Bitmap loadBitmapFromViewToBitmap(View v, int width, int height) {
        if (v == null) return null;

        // RGB_565 has no alpha channel and uses two bytes per pixel.
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bmp);
        // Saved so that the scale and translate are undone by the restore after drawing.
        canvas.save();

        // The canvas is scaled on the X or Y axis to match the x dimension of the view to the w
        // parameter.
        canvas.scale((float) width / v.getWidth(), (float) height / v.getHeight());
        // Shifting by the negative scroll offsets draws the currently scrolled-in content at the
        // bitmap origin. The view must already be laid out, because a zero width or height makes
        // the scale above divide by zero; a 540x960 view into 1080x1920 scales by 2 on each axis.
        canvas.translate(-v.getScrollX(), -v.getScrollY());
        v.draw(canvas);
        canvas.restore();
        return bmp;
    }

    /**
     * 将view转换成固定尺寸，输出到图片目录下的一张图片
     */
    public static File loadBitmapFromView(View v, int width, int height) {
        if (v == null) return null;

        // Draws the view exactly as loadBitmapFromViewToBitmap does, then writes the result to
        // disk.
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bmp);
        canvas.save();

        // The canvas is scaled on the X or Y axis to match the x dimension of the view to the w
        // parameter.
        canvas.scale((float) width / v.getWidth(), (float) height / v.getHeight());
        canvas.translate(-v.getScrollX(), -v.getScrollY());
        v.draw(canvas);
        canvas.save();

        // The file name is the current time in milliseconds with no extension, inside
        // FileManager.getAppImageDir().
        File outFile = new File(FileManager.getAppImageDir(), System.currentTimeMillis() + "");
        try {
            outFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(outFile);
            // JPEG at quality 80; RGB_565 has no alpha, which JPEG could not store anyway.
            bmp.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.close();
        } catch (IOException e) {
            // Any I/O failure while creating or writing the file yields null instead of a partial
            // File.
            return null;
        }

        return outFile;
    }

    /**
     * 检测 url
     */
    public static boolean isUrl(String url) {
        // True if either the whole string matches Patterns.WEB_URL or URLUtil accepts it; a null
        // url throws from matcher().
        return Patterns.WEB_URL.matcher(url).matches() || URLUtil.isValidUrl(url);
    }

    /**
     * 添加货物动画效果
     */
    public static void animationGoodsAddToCar(Activity mContext, Point startPoint, Point endPoint) {
        // The decor view is the window's root, so the dot is drawn above all of the activity's
        // content.
        final ViewGroup animRoot = (ViewGroup) mContext.getWindow().getDecorView();

        final View animView = new View(mContext);
        animView.setBackgroundResource(R.drawable.add_goods_to_car_view);
        // The flying dot is a 15 dp square.
        int wh = dp2px(mContext, 15);
        ViewGroup.MarginLayoutParams lps = new ViewGroup.MarginLayoutParams(wh, wh);
        // The margins place the dot at startPoint for the first frame; setX and setY then move it,
        // so both points must be in decor-view coordinates.
        lps.leftMargin = startPoint.x;
        lps.topMargin = startPoint.y;
        animRoot.addView(animView, lps);

        // The extra point handed to BezierEvaluator has the end's x and the start's y: start (100,
        // 800) and end (900, 100) give (900, 800).
        Point retPoint = new Point(endPoint.x, startPoint.y);
        ValueAnimator adjustAnim = ValueAnimator.ofObject(new BezierEvaluator(retPoint), startPoint, endPoint);
        adjustAnim.addUpdateListener(valueAnimator -> {
            Point animPoint = (Point) valueAnimator.getAnimatedValue();
            animView.setX(animPoint.x);
            animView.setY(animPoint.y);
        });
        // The dot is removed on end, cancel or pause, so it does not stay in the decor view
        // whichever way the animation stops.
        adjustAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animRoot.removeView(animView);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animRoot.removeView(animView);
            }

            @Override
            public void onAnimationPause(Animator animation) {
                animRoot.removeView(animView);
            }
        });
        // 400 ms, easing in and out.
        adjustAnim.setDuration(400);
        adjustAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        adjustAnim.start();
    }

    /**
     * 判断定位服务是否开启
     */
    public static boolean isLocationEnabled() {
        // From KitKat the single LOCATION_MODE setting is read; older releases only have the list
        // of allowed providers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int locationMode = 0;

            try {
                locationMode = Settings.Secure.getInt(MishuApplication.getInstance().getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                // If the setting is missing, location is reported as off.
                return false;
            }

            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } else {
            String locationProviders = Settings.Secure.getString(MishuApplication.getInstance().getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            // Any non-empty provider list means at least one provider is allowed.
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    /**
     * 跳转到系统定位设置页面打开定位服务
     */
    public static void gotoLocationSetting(Activity context, final int requestCode) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // The settings screen's outcome arrives in the activity's onActivityResult under
        // requestCode, where location can be checked again with isLocationEnabled.
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * 跳转到系统定位设置页面打开定位服务
     */
    public static void gotoLocationSetting(Fragment fragment, final int requestCode) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Same as the Activity overload, but the result is delivered to this fragment's
        // onActivityResult.
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * 弹出软键盘
     */
    public static void showInputMethod(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 makes a plain request; the view is normally the focused input field.
        imm.showSoftInput(view, 0);
    }

    /**
     * 隐藏软键盘
     */
    public static void hideInputMethod(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Only the window token is used, so any attached view of the window can be passed.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 转换服务器时间格式 ：format：hh：mm：ss
     */
    public static int[] strTime2HHMMSS(String strTime) {
        // Null or empty input returns null, not an array.
        if (isEmpty(strTime)) return null;

        // "12:05:30" splits into three parts and becomes [12, 5, 30].
        String[] strings = strTime.split(":");

        int[] hMSdate = new int[3];
        for (int i = 0; i < hMSdate.length; i++) {
            try {
                // A part that is not a number, or a missing part (the index error is caught too),
                // stops the loop and leaves the rest at 0: "12:05" gives [12, 5, 0].
                hMSdate[i] = Integer.valueOf(strings[i]);
            } catch (Exception e) {
                L.e(e, "转换时间");
                break;
            }
        }

        return hMSdate;
    }

    /**
     * 活动文本添加高亮效果
     */
    public static SpannableString makeDiscountTitleText(String origin) {
        if (isEmpty(origin)) return new SpannableString("");

        // The reluctant group takes the shortest #...# run, so "#A#x#B#" yields A and B, not one
        // run from the first # to the last.
        Pattern mPattern = Pattern.compile("#(.+?)#");
        Matcher macher = mPattern.matcher(origin);

        List<String> activityIcons = new ArrayList<>();
        StringBuilder convertStr = new StringBuilder(origin);
        // The matcher runs over the original text while convertStr is edited. Each #...# is found
        // again by its first occurrence in convertStr and replaced by its inner text:
        // "满减#满100减20#活动" becomes "满减满100减20活动" and records "满100减20".
        while (macher.find()) {
            String match = macher.group(1);
            String group = macher.group(0);
            int startIndex = convertStr.indexOf(group);
            convertStr.replace(startIndex, startIndex + group.length(), match);
            activityIcons.add(match);
        }

        // One accent-coloured span per highlight, kept in text order because
        // makeTextStyleSpannableString searches forward from the previous match.
        List<Pair<String, Object>> pairs = new ArrayList<>(activityIcons.size());
        for (int i = 0; i < activityIcons.size(); i++) {
            pairs.add(Pair.<String, Object>create(activityIcons.get(i), new ForegroundColorSpan(ContextCompat.getColor(MishuApplication.getInstance(), R.color.colorAccent))));
        }

        return makeTextStyleSpannableString(convertStr.toString(), pairs);
    }

    /**
     * 货物价格
     */
    public static SpannableString makeGoodsPriceSpannableString(final String priceText, int unitTextSize) {
        // Everything after the first character is sized in dip, so for "¥12.50" the "12.50" part
        // is resized. priceText must be non-null with at least one character, or substring(1) throws.
        return makeTextStyleSpannableString(priceText, Collections.singletonList(Pair.<String, Object>create(priceText.substring(1), new AbsoluteSizeSpan(unitTextSize, true))));
    }

    /**
     * Same as the overload above with the part after the first character fixed at 18 dip.
     */
    public static SpannableString makeGoodsPriceSpannableString(final String priceText) {
        return makeTextStyleSpannableString(priceText, Collections.singletonList(Pair.<String, Object>create(priceText.substring(1), new AbsoluteSizeSpan(18, true))));
    }

    /**
     * Takes CharSequence so Strings and editable text can both be tested; null counts as empty.
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * 动态申请权限
     */
    public static void requestPermissions(Fragment f, int requestCode, String... permissions) {
        // Fragment.requestPermissions sends the result to this fragment's
        // onRequestPermissionsResult instead of the activity's.
        f.requestPermissions(permissions, requestCode);
    }

    public static void requestPermissions(Activity f, int requestCode, String... permissions) {
        ActivityCompat.requestPermissions(f, permissions, requestCode);
    }

    public static boolean checkSelfPermission(String permission) {
        // PermissionChecker also counts a permission blocked through app ops as not granted,
        // unlike the ActivityCompat check used in checkSelfPermissions.
        return PermissionChecker.checkSelfPermission(MishuApplication.getInstance(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 拆解权限 Pair<Denied, Granted>
     */
    @NonNull
    public static Pair<List<String>, List<String>> checkSelfPermissions(List<String> permissions) {
        // Both lists are always non-null: null or empty input gives two empty lists. first holds
        // the denied permissions and second the granted ones.
        List<String> denied = new ArrayList<>();
        List<String> granted = new ArrayList<>();
        if (permissions != null && permissions.size() > 0) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(MishuApplication.getInstance(), permission) == PackageManager.PERMISSION_GRANTED) {
                    granted.add(permission);
                } else {
                    denied.add(permission);
                }
            }
        }
        return Pair.create(denied, granted);
    }

    /**
     * 获取SHA1加密的值
     */
    public static String sha1(String baseString, String key) {
        // A keyed HMAC-SHA1, not a plain SHA-1; any exception, including a null key or baseString,
        // ends in the empty string below.
        try {
            String type = "HmacSHA1";
            byte[] data = key.getBytes("UTF-8");

            SecretKeySpec secretKey = new SecretKeySpec(data, type);
            Mac mac = Mac.getInstance(type);
            mac.init(secretKey);
            byte[] text = baseString.getBytes("UTF-8");
            // The 20-byte MAC becomes 28 Base64 characters; Base64.DEFAULT also appends a line
            // break.
            byte[] sha1 = mac.doFinal(text);


            //BASE64转码
            return Base64.encodeToString(sha1, Base64.DEFAULT);
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * 拨打电话
     */
    public static boolean callPhone(Context context, String phone) {
        if (!isEmpty(phone)) {
            // ACTION_VIEW with a tel: URI opens the dialer with the number filled in and places no
            // call.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + phone));
            // With no app able to handle the intent, nothing starts and false is returned; an
            // empty phone also gives false.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * 检查网络连通性
     */
    public static boolean isNetworkConnectivity() {
        ConnectivityManager connectivity = (ConnectivityManager) MishuApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) return false;

        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // offline.
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        return info != null && info.isAvailable();
    }

    /**
     * 是否wifi环境
     */
    public static boolean isWifi() {
        // -1 stays unless a connected mobile or Wi-Fi network is seen.
        int netType = -1;
        ConnectivityManager connectivity = (ConnectivityManager) MishuApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network[] networks = connectivity.getAllNetworks();
            // From Android M every network is checked, and netType keeps the type of the last
            // connected mobile or Wi-Fi network in getAllNetworks order.
            for (Network network : networks) {
                NetworkInfo networkInfo = connectivity.getNetworkInfo(network);
                if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE || networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    if (networkInfo.isConnected()) {
                        netType = networkInfo.getType();
                    }
                }
            }
        } else {
            NetworkInfo mobileInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (mobileInfo != null && mobileInfo.isConnected()) {
                netType = ConnectivityManager.TYPE_MOBILE;
            }
            // Before M, Wi-Fi is checked after mobile, so a connected Wi-Fi decides the result
            // even when mobile is connected too.
            if (wifiInfo != null && wifiInfo.isConnected()) {
                netType = ConnectivityManager.TYPE_WIFI;
            }
        }

        return netType == ConnectivityManager.TYPE_WIFI;
    }

    public static String formateGoodsWeight(int weight) {
        // Grams to kilograms: 2000 gives "2kg" and 1250 gives "1.25kg", with the default locale's
        // decimal separator.
        if (weight % 1000 == 0) {
            return (weight / 1000) + "kg";
        }

        return String.format(Locale.getDefault(), "%.02fkg", weight / 1000f);
    }

    /**
     * 金额样式高亮
     */
    public static SpannableString makeTextStyleSpannableString(String text, List<Pair<String, Object>> spans) {
        SpannableString spannableString = new SpannableString(text);

        if (spans == null || spans.size() == 0) return spannableString;

        // count is a search cursor: each pair is looked for at or after it, so repeated words get
        // successive occurrences. For "¥12.50" with "12.50", the match starts at 1 and the cursor
        // moves to 1 + 5 = 6.
        int count = 0;
        for (int i = 0; i < spans.size(); i++) {
            Pair<String, Object> pair = spans.get(i);
            count = addSpan(count, spannableString, text, pair.first, pair.second);
            // The cursor moves past the pair's length even when it was not found, which skips that
            // stretch for the pairs after it.
            count += pair.first.length();
        }

        return spannableString;
    }

    /**
     * 文本片段高亮
     */
    public static SpannableString makeForegroundColorSpannableString(String totalString, String styleString, int foregroundColor, SimpleClickableSpan.OnClickListener clickListener) {
        SpannableString spannableString = new SpannableString(totalString);
        // Only the first occurrence of styleString gets the clickable colour; an absent one leaves
        // the text plain.
        addSpan(spannableString, totalString, styleString, foregroundColor, clickListener);
        return spannableString;
    }

    /**
     * Each array must be {String text, Integer colour, listener}; any other order or type fails
     * the casts below.
     */
    public static SpannableString makeForegroundColorSpannableString(String totalString, Object[]... objectArrays) {
        SpannableString spannableString = new SpannableString(totalString);

        if (objectArrays == null || objectArrays.length <= 0) return spannableString;

        for (Object[] objectArray : objectArrays) {
            addSpan(spannableString, totalString, (String) objectArray[0], (int) objectArray[1], (SimpleClickableSpan.OnClickListener) objectArray[2]);
        }

        return spannableString;
    }

    /**
     * 添加文本高亮
     */
    private static void addSpan(SpannableString spannableString, String totalString, String styleString, int foregroundColor, SimpleClickableSpan.OnClickListener clickListener) {
        // indexOf marks only the first occurrence.
        if (totalString.contains(styleString)) {
            int start = totalString.indexOf(styleString);
            int end = start + styleString.length();
            spannableString.setSpan(new SimpleClickableSpan(foregroundColor, false, clickListener), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
    }

    /**
     * Returns the match's start, or the unchanged cursor when there is no match, and the caller
     * adds the match length.
     */
    private static int addSpan(int count, SpannableString spannableString, String originText, String match, Object span) {
        //originText整体全部匹配
        if (count >= originText.length()) {
            return count;
        }
        // Only the text from the cursor onward is searched, and the index found is shifted back by
        // count into whole-text positions.
        String appendText = originText.substring(count, originText.length());
        int index = appendText.indexOf(match);
        if (index >= 0) {
            int start = index + count;
            int end = start + match.length();
            spannableString.setSpan(span, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            return start;
        } else {
            return count;
        }
    }

    /**
     * 获取文件的MD5值
     */
    public static String getFileMD5(File file) {
        // Returns "" for a missing file or any read error. The hex is padded to 32 characters.
        if (file == null || !file.exists()) return "";

        FileInputStream fis = null;
        byte[] buffer = new byte[1024];
        int length;
        try {
            MessageDigest md5Digest = MessageDigest.getInstance("MD5");
            fis = new FileInputStream(file);
            // The file is read in 1 KB chunks, so memory use does not grow with file size.
            while ((length = fis.read(buffer, 0, 1024)) != -1) {
                md5Digest.update(buffer, 0, length);
            }
            // Signum 1 keeps the number non-negative when the digest's first bit is set.
            BigInteger bigInt = new BigInteger(1, md5Digest.digest());
            return String.format("%032x", bigInt);
        } catch (Exception e) {
            L.e(e, "获取文件MD5值出错", e);
        } finally {
            // The stream is closed on success and failure, and a close error is ignored.
            try {
                if (fis != null) fis.close();
            } catch (IOException e) {
            }
        }

        return "";
    }

    /**
     * 获取status_bar高度（px）
     */
    public static int getStatusBarHeight(Activity context) {
        int result = 0;
        // Looks up the framework's status_bar_height dimension by name; 0 comes back if the
        // resource does not exist.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 跳转到应用市场
     */
    public static boolean gotoAppMarket(Context context) {
        // The market: scheme is handled by app-store apps, opened on this app's package id.
        Uri uri = Uri.parse("market://details?id=com.lanterel.mishufresh");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            // With no store app installed, the user gets a toast and false.
            ToastUtils.showShortToast("您手机中未安装应用市场");
            return false;
        }

        context.startActivity(intent);
        return true;
    }

    /**
     * 模拟点击事件
     *
     * @param actionType MotionEvent.ACTION_DOWN, ACTION_MOVE, ACTION_UP
     */
    public static MotionEvent makeMotionEvent(View anchor, int actionType) {
        int[] screenLoc = new int[2];
        anchor.getLocationOnScreen(screenLoc);

        // Down time and event time are both now; the point is one pixel inside the anchor's
        // top-left corner on screen. MotionEvent.obtain takes from a pool, so callers should
        // recycle() the event.
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), actionType, screenLoc[0] + 1, screenLoc[1] + 1, 0);
    }

    /**
     * 打包参数
     */
    public static String packMapToJson(Map<String, Object> params) {
        // A new Gson instance is made on every call.
        return new Gson().toJson(params, Map.class);
    }

    /**
     * uri编码
     */
    public static String uriEncode(String encodedURIComponent) {
        // Null and "" both give "".
        if (isEmpty(encodedURIComponent)) return "";
        // Uri.encode percent-encodes every character except letters, digits and a few unreserved
        // marks, so a space becomes "%20".
        return Uri.encode(encodedURIComponent);
    }

    /**
     * uri解码
     */
    public static String uriDecode(String decodedURIComponent) {
        if (isEmpty(decodedURIComponent)) return "";
        // Null and "" both give "", and other input is percent-decoded.
        return Uri.decode(decodedURIComponent);
    }

    /**
     * 获取屏幕宽/高
     */
    public static Point getScreenSize(Activity context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Pixel size from the resources' display metrics.
        return new Point(dm.widthPixels, dm.heightPixels);
    }

    /**
     * 获取当前进程的进程名
     */
    public static String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        String processName = "";
        ActivityManager manager = (ActivityManager) context.getSystemService
                (Context.ACTIVITY_SERVICE);
        // Finds the entry whose pid is this process; "" is returned if none matches.
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                processName = process.processName;
                break;
            }
        }
        return processName;
    }

    /**
     * Lowercase hex MD5 of the UTF-8 bytes, always 32 characters.
     */
    public static String md5(String string) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            // Checked exceptions are wrapped in RuntimeException because every Java platform must
            // support MD5 and UTF-8.
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }

        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // The byte is masked to 0 to 255 and padded to two digits, so 0x0A gives "0a" and not
            // "a".
            if ((b & 0xFF) < 0x10) hex.append("0");
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();
    }

    /**
     * 获取mac地址--唯一标识符
     */
    public static String getMacAddress() {
        // The cached value is reused once it is non-empty. A wlan0 interface without an address
        // falls back to the Android ID.
        if (!isEmpty(DEVICE_MAC)) return DEVICE_MAC;

        String mac = "";
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();

            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                // Only the Wi-Fi interface named wlan0 is considered.
                if (!networkInterface.getName().equalsIgnoreCase("wlan0")) continue;

                // 如果存在， 尝试着去获取他的 MAC 地址
                byte[] addr = networkInterface.getHardwareAddress();
                if (addr != null && addr.length != 0) {
                    StringBuilder macBuilder = new StringBuilder();

                    for (byte aAddr : addr) {
                        // Each byte becomes two uppercase hex digits and a colon, and the trailing
                        // colon is then removed: "AA:BB:CC:DD:EE:FF".
                        macBuilder.append(String.format("%02X:", aAddr));
                    }

                    if (macBuilder.length() > 0) {
                        macBuilder.deleteCharAt(macBuilder.length() - 1);
                    }
                    mac = macBuilder.toString();
                    break;
                } else {
                    // The loop ends at wlan0 whether or not it had an address.
                    break;
                }
            }

            if (isEmpty(mac)) {
                mac = getAndroidId();
            }
            L.d("mac == " + mac);
            // Stores the value in the cache and returns it.
            return DEVICE_MAC = mac;
        } catch (SocketException e) {
        }

        // When the interfaces cannot be listed, the Android ID is cached and returned.
        return DEVICE_MAC = getAndroidId();
    }

    public static String getAndroidId() {
        // Settings.Secure.ANDROID_ID is read through the application's content resolver.
        String androidId = Settings.Secure.getString(MishuApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
        // A device without an ANDROID_ID (emulators, test runs) falls back to the app's own device id.
        return isEmpty(androidId) ? AppConfig.getDeviceId() : androidId;
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dp2px(Context c, float dpValue) {
        // dp times density, truncated by the int cast: 15 dp at density 2.75 is 41.25, giving 41.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, c.getResources().getDisplayMetrics());
    }

    public static int sp2px(Context c, float spValue) {
        // Uses scaledDensity, so the user's font-size setting affects the result.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, c.getResources().getDisplayMetrics());
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static float px2dp(Context c, float pxValue) {
        float scale = c.getResources().getDisplayMetrics().density;
        // The inverse of dp2px, kept as a float without truncation.
        return pxValue / scale;
    }

    public static float px2sp(Context c, float pxValue) {
        float fontScale = c.getResources().getDisplayMetrics().scaledDensity;
        return pxValue / fontScale;
    }

    public static String fPriceN(int mCurrentScore) {
        // Input is in cents: 1234 gives "12.34" and 1205 gives "12.05", and the cents always take
        // two digits.
        int ceil = mCurrentScore / 100;
        int floor = mCurrentScore % 100;
        return String.format(Locale.CHINA, "%1$d.%2$02d", ceil, floor);
    }

    public static String fPriceN02(int mCurrentScore) {
        int ceil = mCurrentScore / 100;
        int floor = mCurrentScore % 100;

        // Whole amounts drop the decimals: 1200 gives "12", 1205 gives "12.05".
        if (floor > 0) {
            return String.format(Locale.CHINA, "%1$d.%2$02d", ceil, floor);
        } else {
            return String.format(Locale.CHINA, "%1$d", ceil);
        }
    }

    public static String fPriceYN(int price) {
        // With hasDecimal false, the decimal count 2 is never used.
        return fPriceYN2(price, false, 2);
    }

    public static String fPriceYN(int price, boolean hasDecimal) {
        // Without hasDecimal, amounts whose cents are 0 to 9 show only yuan, e.g. 1205 gives
        // "￥12". Otherwise a single tenths digit is shown, dropping the last cent: 1234 gives
        // "￥12.3".
        if (!hasDecimal && price % 100 <= 9)
            return String.format(Locale.CHINA, "￥%d", price / 100);
        else return String.format(Locale.CHINA, "￥%1$d.%2$d", price / 100, (price % 100) / 10);
    }

    public static String fPriceYN2(int price, boolean hasDecimal, int decimalCount) {
        if (hasDecimal) {
            // Rounded float formatting with the default locale: 1999 with two decimals gives
            // "￥19.99", and decimalCount 0 gives "￥20".
            return String.format(Locale.getDefault(), decimalCount >= 1 ? "￥%." + decimalCount + "f" : "￥%.0f", price / 100f);
        } else {
            // Trailing zeros are trimmed: 1200 gives "￥12", 1230 gives "￥12.3", 1234 gives
            // "￥12.34", and 1204 gives "￥12.04" because a lone cent keeps its leading zero.
            int yuan = price / 100;
            int jiao = (price % 100) / 10;
            int fen = (price % 100) % 10;

            String priceStr = "￥" + yuan;
            if (jiao > 0) {
                priceStr += ("." + jiao);
            }
            if (fen > 0) {
                if (jiao > 0) {
                    priceStr += fen;
                } else {
                    priceStr += (".0" + fen);
                }
            }
            return priceStr;
        }
    }

    public static String fPriceNY(int price) {
        return fPriceNY2(price, false, 2);
    }

    public static String fPriceNY2(int price, boolean hasDecimal, int decimalCount) {
        if (hasDecimal) {
            // The decimalCount >= 1 pattern adds 元. Only the 0 pattern adds both ￥ and 元.
            return String.format(Locale.getDefault(), decimalCount >= 1 ? "%." + decimalCount + "f元" : "￥%.0f元", price / 100f);
        } else {
            // Same trimming as fPriceYN2 without the ￥ sign: 1230 gives "12.3元".
            int yuan = price / 100;
            int jiao = (price % 100) / 10;
            int fen = (price % 100) % 10;

            String priceStr = "" + yuan;
            if (jiao > 0) {
                priceStr += ("." + jiao);
            }
            if (fen > 0) {
                if (jiao > 0) {
                    priceStr += fen;
                } else {
                    priceStr += (".0" + fen);
                }
            }
            return priceStr + "元";
        }
    }

    public static String fBitSize(long mFileSize) {
        // Below 1 MiB the result is whole KB, truncated (1536 gives "1KB", 500 gives "0KB"); from
        // 1 MiB it is MB with two decimals (1572864 gives "1.50MB").
        if (mFileSize < 1024 * 1024) {
            return (mFileSize / 1024) + "KB";
        }
        return String.format("%1$.2fMB", ((double) mFileSize / (1024 * 1024)));
    }

    /**
     * 计算年龄
     */
    public static int figureOutAge(int year, int month, int day) {
        Calendar birth = Calendar.getInstance();
        birth.set(Calendar.YEAR, year);
        // Calendar.MONTH counts from 0, so January is passed as 0.
        birth.set(Calendar.MONTH, month);
        birth.set(Calendar.DAY_OF_MONTH, day);

        Calendar now = Calendar.getInstance();

        // A birth date in the future gives -1.
        if (birth.after(now)) return -1;

        int nowYear = now.get(Calendar.YEAR);
        int oldAge = nowYear - birth.get(Calendar.YEAR);

        // The birthday is moved into this year; if it is still ahead, this year's birthday has not
        // come yet. Born in month 5 of year Y and now in month 2 of year Y + 24: 24 becomes 23.
        birth.set(Calendar.YEAR, nowYear);

        if (birth.after(now)) {
            oldAge--;
        }
        return oldAge;
    }

    /**
     * 数字转中文
     */
    public static String number2hanzi(int number) {
        // Covers 1 to 99999. 0 and larger numbers give "", and 10 to 19 drop the leading "一".
        String number2hanzi = ToCH(number);
        if (number >= 10 && number <= 19) {
            // Removes the first character of the ToCH result for 10 to 19.
            number2hanzi = number2hanzi.substring(1);
        }
        return number2hanzi;
    }

    /**
     * 装换成中文
     */
    private static String ToCH(int intInput) {
        // Branches on the digit count: each branch writes the leading digit and its unit, then
        // recurses on the remainder.
        String si = String.valueOf(intInput);
        String sd = "";
        if (si.length() == 1)//个
        {
            // A single digit maps through GetCH, so 0 gives "".
            sd += GetCH(intInput);
            return sd;
        } else if (si.length() == 2)//十
        {
            if (si.substring(0, 1) == "1")
                sd += "十";
            else sd += (GetCH(intInput / 10) + "十");
            // A zero remainder recurses to ToCH(0), which adds nothing: 20 gives "二十".
            sd += ToCH(intInput % 10);
        } else if (si.length() == 3)//百
        {
            sd += (GetCH(intInput / 100) + "百");
            // 零 is inserted when the remainder is non-zero but has fewer digits than the place
            // needs: 305 gives "三百零五", while 350 gives "三百五十".
            if (String.valueOf(intInput % 100).length() < 2 && intInput % 100 != 0)
                sd += "零";
            sd += ToCH(intInput % 100);
        } else if (si.length() == 4)//千
        {
            sd += (GetCH(intInput / 1000) + "千");
            if (String.valueOf(intInput % 1000).length() < 3 && intInput % 1000 != 0)
                sd += "零";
            // 1005 gives "一千", then 零 because 5 has fewer than three digits, then "五".
            sd += ToCH(intInput % 1000);
        } else if (si.length() == 5) {
            // Five digits use 万: 20003 gives "二万零三".
            sd += (GetCH(intInput / 10000) + "万");
            if (String.valueOf(intInput % 10000).length() < 4 && intInput % 10000 != 0)
                sd += "零";
            sd += ToCH(intInput % 10000);
        }
        // Six or more digits match no branch and give "".
        return sd;
    }

    /**
     * 对应中文
     */
    private static String GetCH(int input) {
        // Any value outside 1 to 9, 0 included, maps to "".
        String d = "";
        switch (input) {
            case 1:
                d = "一";
                break;
            case 2:
                d = "二";
                break;
            case 3:
                d = "三";
                break;
            case 4:
                d = "四";
                break;
            case 5:
                d = "五";
                break;
            case 6:
                d = "六";
                break;
            case 7:
                d = "七";
                break;
            case 8:
                d = "八";
                break;
            case 9:
                d = "九";
                break;
        }
        return d;
    }

    /**
     * 汉字转拼音（暂未实现，始终返回null）
     */
    public static List<String[]> chineseToPinyin(String chinese) {
        // Always returns null, so callers must handle a null result.
        return null;
    }

    public static String crc32(String data) {
        CRC32 crc = new CRC32();
        // getBytes() uses the platform default charset, which is UTF-8 on Android.
        crc.update(data.getBytes());
        // The checksum is an unsigned 32-bit value written as a decimal string, from 0 to
        // 4294967295.
        return crc.getValue() + "";
    }

    /**
     * 手机号码格式正则验证
     */
    public static boolean isPhoneNum(String phoneNum) {
        // The whole string must be 1 followed by ten more characters, the last nine being digits:
        // "13800138000" matches. A null phoneNum throws from matcher().
        Pattern p = Pattern.compile("^(1[0,1,2,3,4,5,6,7,8,9][0-9])\\d{8}$");
        Matcher m = p.matcher(phoneNum);
        return m.matches();
    }

    public static <T> T checkNotNull(T reference, String errorMessage) {
        if (reference == null) {
            throw new NullPointerException(errorMessage);
        }
        // The non-null reference is returned, so the check can wrap an assignment.
        return reference;
    }

    public static String getUploadMediaServerDir(String serverPath) {
        // Ensures one slash before the dated folder, so "media" and "media/" both give "media/"
        // plus today's folder.
        if (!serverPath.endsWith("/")) {
            serverPath += "/";
        }
        // The folder name comes from TimeUtils.formatDate with the "yyyyMMdd/" pattern, so uploads
        // are grouped by day and the path ends with a slash.
        String dirName = TimeUtils.formatDate(new Date(), "yyyyMMdd/");
        return serverPath + dirName;
    }

}
