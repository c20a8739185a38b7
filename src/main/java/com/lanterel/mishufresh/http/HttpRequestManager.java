/*
 * Builds, sends and decodes the app's HTTP calls through one shared OkHttp client and Gson held by
 * a lazily created singleton. The static get and post helpers shape the URL or form body and hand
 * off to sendHttpRequest, which returns a cold Flowable that works on an io thread and delivers on
 * the Android main thread. That Flowable may first emit a per-user cached copy, then fetches,
 * decrypts when a response header asks for it, parses the envelope and its "d" payload, and
 * rewrites the cache. The NoRes variants send the same request but subscribe themselves and
 * discard the outcome.
 */
package com.lanterel.mishufresh.http;

import android.os.SystemClock;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.lanterel.mishufresh.app.AppConfig;
import com.lanterel.mishufresh.entity.Group;
import com.lanterel.mishufresh.entity.event.LoginTimeOutEventMessage;
import com.lanterel.mishufresh.entity.exceptions.NoNetworkException;
import com.lanterel.mishufresh.entity.http.HttpEntity;
import com.lanterel.mishufresh.entity.http.HttpEntity.BonusEntity;
import com.lanterel.mishufresh.entity.http.HttpEntity.DataBody;
import com.lanterel.mishufresh.gsondeser.GroupDeserializer;
import com.lanterel.mishufresh.http.cache.JsonCache;
import com.lanterel.mishufresh.http.interceptor.RecordServerTimeInterceptor;
import com.lanterel.mishufresh.manager.UserCenterManager;
import com.lanterel.mishufresh.utils.AEScrypt;
import com.lanterel.mishufresh.utils.AppUtils;
import com.lanterel.mishufresh.utils.L;
import com.lanterel.mishufresh.utils.ToastUtils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public class HttpRequestManager {

    /**
     * Request kinds as ints; any other value makes the private senders signal "Method is not
     * support".
     */
    public static class Method{
        public static final int GET = 0;
        public static final int POST = 1;
    }

    private static final String TAG = "http";

    /**
     * Guards the one-time creation of mHttpClient in initClient.
     */
    private final Object LOCK = new Object();

    private OkHttpClient mHttpClient;

    private Gson mGson;

    /**
     * Gson gets a custom Group deserializer, so every Group inside parsed payloads goes through
     * it; the client is built here, so later initClient calls return early.
     */
    private HttpRequestManager(){
        mGson = new GsonBuilder()
                .registerTypeAdapter(Group.class, new GroupDeserializer(true))
                .create();
        initClient();
    }

    /**
     * Holder idiom: the JVM runs this class's static initializer only on first access, from
     * getInstance, and only once even across threads.
     */
    private static class ManagerHolder{
        private static HttpRequestManager mInstance = new HttpRequestManager();
    }

    public static HttpRequestManager getInstance(){
        return ManagerHolder.mInstance;
    }

    public static OkHttpClient getHttpClient() {
        return getInstance().mHttpClient;
    }

    public static Gson getGson() {
        return getInstance().mGson;
    }

    public static Flowable<HttpEntity> get(String path, Map<String,Object> params
            , Class<? extends DataBody> claz){
        // Query parameters are appended to path here, and the result goes to OkHttp unchanged, so
        // path must already be a full URL, for instance one from buildUrl.
        String url = makeGetMethodUrl(path, params);
        return getInstance().sendHttpRequest(Method.GET, url, null, false, claz);
    }

    /**
     * 执行使用缓存的Get方法
     */
    public static Flowable<HttpEntity> get(String path, Map<String,Object> params, boolean needCache
            , Class<? extends DataBody> claz){
        String url = makeGetMethodUrl(path, params);
        // With needCache true the Flowable can emit a cached entity before the network one, so
        // subscribers may see onNext twice.
        return getInstance().sendHttpRequest(Method.GET, url, null, needCache, claz);
    }

    /**
     * 执行Get方法
     * 不返回实体类，只用来和后台打交道
     */
    public static void getNoRes(String path, Map<String,Object> params){
        String url = makeGetMethodUrl(path, params);
        // params are passed along only for the log; for GET they are already in url.
        getInstance().sendHttpRequestNoRes(Method.GET, url, params);
    }

    /**
     * 执行Post方法
     */
    public static Flowable<HttpEntity> post(String url, Map<String,Object> params
            , Class<? extends DataBody> claz){
        // params go into a form-encoded body rather than the URL.
        return getInstance().sendHttpRequest(Method.POST, url, params, false, claz);
    }

    /**
     * 执行Post方法
     */
    public static Flowable<HttpEntity> post(String url, Map<String,Object> params, boolean needCache
            , Class<? extends DataBody> claz){
        return getInstance().sendHttpRequest(Method.POST, url, params, needCache, claz);
    }

    /**
     * 执行POST方法
     * 不返回实体类，只用来和后台打交道
     */
    public static void postNoRes(String path, Map<String,Object> params){
        getInstance().sendHttpRequestNoRes(Method.POST, path, params);
    }

    /**
     * 根据系统环境拼接Url
     */
    public static String buildUrl(String path){
        String host = AppConfig.getApiBaseUrl();
        // An empty path returns the base unchanged, which also keeps charAt(0) below from running
        // on an empty string.
        if (AppUtils.isEmpty(path))
            return host;

        StringBuilder builder = new StringBuilder(host);
        // Joins with exactly one slash: "host/" + "/a" drops one to give "host/a", "host" + "a"
        // adds one, and "host/" + "a" stays as is.
        int last = builder.length() - 1;
        if (builder.charAt(last) == '/'){
            if (path.charAt(0) == '/')
                builder.deleteCharAt(last);
        } else if (path.charAt(0) != '/')
            builder.append('/');
        return builder.append(path).toString();
    }

    /**
     * Same joining rule as buildUrl(String), but with a caller-given host instead of the
     * configured base.
     */
    public static String buildUrl(String host, String path){
        if (AppUtils.isEmpty(path))
            return host;

        StringBuilder builder = new StringBuilder(host);
        int last = builder.length() - 1;
        if (builder.charAt(last) == '/'){
            if (path.charAt(0) == '/')
                builder.deleteCharAt(last);
        } else if (path.charAt(0) != '/')
            builder.append('/');
        return builder.append(path).toString();
    }

    private void initClient(){
        // Double-checked creation: this unlocked test skips the lock once the client exists, and
        // the second test inside the lock stops two threads from each building one. Read timeout
        // is 20 s, connect timeout 40 s.
        if (mHttpClient != null) return;

        synchronized (LOCK) {
            if (mHttpClient == null) {
                mHttpClient = new OkHttpClient.Builder()
                        .readTimeout(20, TimeUnit.SECONDS)
                        .connectTimeout(40, TimeUnit.SECONDS)
                        .addInterceptor(new RecordServerTimeInterceptor())
                        .build();
            }
        }
    }

    /**
     * 发送请求，不返回结果
     * @param params  当method==POST时需要
     */
    private void sendHttpRequestNoRes(final int method, final String url, final Map<String,
            Object> params) {
        // Nothing runs until the subscribe below; no body is read, only the status message for the
        // log, and the response is then closed.
        Flowable.create((FlowableEmitter<String> e) -> {
            if (!AppUtils.isNetworkConnectivity()) {
                e.onError(new NoNetworkException("网络连接已断开"));
                return;
            }

            if (method == Method.POST || method == Method.GET) {

                initClient();

                Request.Builder req = new Request.Builder();
                req.url(url);
                req.addHeader("user-param", AppConfig.getUserParams());
                req.addHeader("User-Agent", "mishufresh");

                if (method == Method.POST)
                    req.post(makePostBody(params));

                Request request = req.build();

                long startTime = SystemClock.elapsedRealtime();

                // Blocking call, kept off the main thread by subscribeOn; an IOException here
                // leaves the lambda, Flowable.create turns it into onError, and the empty onError
                // below discards it.
                Response response = mHttpClient.newCall(request).execute();

                long endTime = SystemClock.elapsedRealtime();

                showRequestAndResponse(request, params, false, "", response.message(), endTime - startTime);

                response.close();

                // A single placeholder item lets the stream complete; request(1) in onSubscribe is
                // enough to receive it.
                e.onNext("");
                e.onComplete();
            } else {
                e.onError(new IllegalArgumentException("Method is not support"));
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onSubscribe(Subscription s) {
                        s.request(1);
                    }

                    @Override
                    public void onNext(String s) {
                    }

                    @Override
                    public void onError(Throwable t) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 发送请求
     * @param params  当method==POST时需要
     */
    private Flowable<HttpEntity> sendHttpRequest(final int method, final String url, final Map<String,
            Object> params, final boolean needCache, final Class<? extends DataBody> claz) {
        // Read when the call is made, not on the io thread: logout clears the session right after calling.
        final String userParams = AppConfig.getUserParams();
        // Cold: nothing runs until subscribed. BUFFER holds both possible items until requested;
        // the emitter runs on an io thread and downstream signals arrive on the Android main
        // thread.
        return Flowable.create((FlowableEmitter<HttpEntity> e) -> {
            if (needCache){
                // The cache key joins the user's uid with the url, so users do not read each
                // other's cached responses; a hit is emitted first, marked with setCache(true),
                // and the network call still follows. A parse failure here is thrown from the
                // lambda and ends the stream with onError.
                String json = JsonCache.readCacheFiles(differentiateUser(url));
                if (!AppUtils.isEmpty(json)){
                    HttpEntity obj = analyzeEntity(json, claz);
                    obj.setCache(true);
                    e.onNext(obj);
                }
            }

            // This can fire right after a cached item, so subscribers may get onNext followed by
            // onError.
            if (!AppUtils.isNetworkConnectivity()) {
                e.onError(new NoNetworkException("网络连接已断开"));
                return;
            }

            if (method == Method.POST || method == Method.GET) {

                initClient();

                Request.Builder req = new Request.Builder();
                req.url(url);
                req.addHeader("user-param", userParams);
                req.addHeader("User-Agent", "mishufresh");

                if (method == Method.POST)
                    req.post(makePostBody(params));

                Request request = req.build();

                // Cancellation is checked before and after the blocking execute, so a disposed
                // subscriber gets no signals and nothing is parsed for it.
                if (e.isCancelled())
                    return;

                long startTime = SystemClock.elapsedRealtime();

                // try-with-resources closes the response and its body on every exit, including the
                // early returns.
                try (Response response = mHttpClient.newCall(request).execute()){

                    long endTime = SystemClock.elapsedRealtime();

                    if (e.isCancelled())
                        return;

                    if (!response.isSuccessful()){
                        e.onError(new IllegalArgumentException("请求出错 -- " + response.code() + ",  " + response.message()));
                        return;
                    }

                    ResponseBody responseBody = response.body();
                    if (responseBody == null){
                        e.onError(new IllegalArgumentException("接口返回数据为空"));
                        return;
                    }

                    // string() reads the whole body into memory and can be called only once.
                    String src = responseBody.string();

                    if (AppUtils.isEmpty(src)){
                        e.onError(new IllegalArgumentException("接口返回数据为空"));
                        return;
                    }

                    Headers headers = response.headers();
                    boolean isAes = false;
                    // Header names are compared lower-cased, so any casing matches; only the value
                    // 1 turns decryption on, and a non-numeric value is printed and leaves it off.
                    for (int i = 0, size = headers.size(); i < size; i++){
                        String key = headers.name(i);
                        if ("the-data-encryt".equals(key.toLowerCase())){
                            try {
                                isAes = Integer.valueOf(headers.get(key)) == 1;
                            } catch (NumberFormatException en){
                                en.printStackTrace();
                            }
                        }
                    }

                    String result;
                    if (isAes) {
                        try {
                            // Any decryption failure becomes one generic error without the cause.
                            result = decryptData(src);
                        } catch (Exception en) {
                            e.onError(new IllegalArgumentException("数据解密失败"));
                            return;
                        }
                    } else
                        result = src;

                    HttpEntity obj;
                    try {
                        // Parse failures are both signalled and logged with the raw and decrypted
                        // text, so the bad payload can be inspected.
                        obj = analyzeEntity(result, claz);
                    } catch (Exception en) {
                        e.onError(en);
                        showError(request, params, isAes, src, result, en, endTime - startTime);
                        return;
                    }
                    // -2 marks an expired login: an event is posted for listeners, yet the entity
                    // is still delivered to the subscriber.
                    if (obj.getStatusCode()==-2){
                        EventBus.getDefault().post(new LoginTimeOutEventMessage());
                    }
                    e.onNext(obj);
                    e.onComplete();
                    // Logging and cache writing happen after onComplete; the cache stores the
                    // decrypted text, so a later cache read needs no decryption.
                    showRequestAndResponse(request, params, isAes, src, result, endTime - startTime);

                    if (needCache)
                        JsonCache.wirteCacheFiles(differentiateUser(url), result);
                }catch (Exception en){
                    // Once cancelled, exceptions such as an aborted call are swallowed instead of
                    // signalled.
                    if (e.isCancelled())
                        return;
                    e.onError(en);
                }
            } else {
                e.onError(new IllegalArgumentException("Method is not support"));
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 解析实体类
     */
    private HttpEntity analyzeEntity(String sourceJsonResult, Class<? extends DataBody> clazz) throws JsonSyntaxException, JSONException {
        // The "d" member is pulled out as text because HttpEntity is parsed as its own class and
        // cannot know the payload type; getString gives an object member as its JSON text, which
        // is then parsed into clazz. Example: {..., "d":{...}} with clazz X yields an HttpEntity
        // whose d is an X.
        String dataJson = "";

        // Text that is not a JSON object throws JSONException, which callers handle as a parse
        // error.
        JSONObject jo = new JSONObject(sourceJsonResult);
        if (jo.has("d")) {
            dataJson = jo.getString("d");
            jo.remove("d");  //去掉data里面的数据
        }

        HttpEntity result = mGson.fromJson(sourceJsonResult, HttpEntity.class);

        // No payload or no target class: the entity is returned as Gson built it from the full
        // text.
        if (AppUtils.isEmpty(dataJson) || clazz == null)
            return result;

        result.setD(mGson.fromJson(dataJson, clazz));

        // A payload that parsed to null, such as the JSON text null, skips the bonus check.
        if(result.getD()!=null)
        showUserGetBonus(result.getD());

        return result;
    }

    /**
     * Only a positive earned bonus updates the stored total and shows a toast with the earned
     * amount; zero or less is ignored.
     */
    private void showUserGetBonus(DataBody data){
        BonusEntity be = data.getGlobalBonus();
        if (be == null)
            return;
        if (be.getDoBonus() > 0){
            UserCenterManager.updateBonusValue(be.getTotalBonus());
            ToastUtils.showShortToast("获得" + be.getDoBonus() + "积分");
        }
    }

    private String decryptData(String srcData) throws Exception {
        // Decrypts with the configured password and a fixed string argument; any exception goes to
        // the caller, which maps it to a decryption error.
        return AEScrypt.decryptString(srcData, AppConfig.getServerInterfaceDataAesPassword(), "3040500107082060");
    }

    /**
     * 将请求参数加入body
     */
    private static okhttp3.RequestBody makePostBody(Map<String, Object> params){
        // OkHttp's post needs a non-null body, so no params still yields an empty form. Values go
        // through String.valueOf, so a null value is sent as the text null.
        if (params == null || params.isEmpty())
            return new FormBody.Builder().build();

        FormBody.Builder builder = new FormBody.Builder();
        for (String key : params.keySet())
            builder.add(key, String.valueOf(params.get(key)));

        return builder.build();
    }

    /**
     * Get方法拼接URL
     */
    public static String makeGetMethodUrl(String path, Map<String, Object> params) {
        if (params == null || params.isEmpty())
            return path;

        // A path whose first '?' is missing or at index 0 gets '?'; one with a query gets '&'
        // unless it already ends in '?'. Example: "a/b" with {k=v} becomes "a/b?k=v", and "a?x=1"
        // becomes "a?x=1&k=v".
        int firstIndex = path.indexOf("?");
        StringBuilder builder = new StringBuilder(path);
        if (firstIndex <= 0)
            builder.append('?');
        else if (!path.endsWith("?"))
            builder.append('&');
        for (String key : params.keySet()) {
            String value = String.valueOf(params.get(key));
            builder.append(AppUtils.uriEncode(key))
                   .append('=')
                   .append(AppUtils.uriEncode(value))
                   .append('&');
        }
        // Drops the '&' left after the last pair; params is non-empty here, so there is always
        // one.
        builder.deleteCharAt(builder.length() - 1);
        return builder.toString();
    }

    private String differentiateUser(String url){
        // Without a logged-in user the key is null.
        if (UserCenterManager.getUser() == null)
            return null;
        return UserCenterManager.getUser().getUid() + ":" + url;
    }

    /**
     * 显示请求参数
     */
    private static void showRequestAndResponse(Request request, Map<String,Object> params, boolean isAes, String aesData, String result, long time) {
        // Builds one multi-line debug entry; POST parameters are listed separately because GET
        // ones are already in the URL.
        StringBuilder sb = new StringBuilder();
        sb.append("url -- ").append(request.url().toString()).append('\n');
        sb.append("method -- ").append(request.method()).append('\n');
        sb.append("user-param -- ").append(request.header("user-param")).append('\n');

        if ("POST".equals(request.method()) && params != null){
            for (String key : params.keySet()){
                 sb.append(key).append(" -- ").append(params.get(key)).append('\n');
            }
        }
        sb.append("---------------------------------response---------------------------------").append('\n');
        sb.append("timeSpent -- ").append(time).append('\n');
        sb.append("isAes -- ").append(isAes).append('\n');
        // The encrypted text is shown only when it differs from real_data.
        if (isAes)
            sb.append("aes_data -- ").append(aesData).append('\n');
        sb.append("real_data -- ").append(result);

        L.d(TAG, sb.toString());
    }

    /**
     * Same layout as showRequestAndResponse, but written at error level together with the
     * exception.
     */
    private static void showError(Request request, Map<String,Object> params, boolean isAes, String aesData, String result, Exception en, long time) {
        StringBuilder sb = new StringBuilder();
        sb.append("url -- ").append(request.url().toString()).append('\n');
        sb.append("method -- ").append(request.method()).append('\n');
        sb.append("user-param -- ").append(request.header("user-param")).append('\n');

        if ("POST".equals(request.method()) && params != null){
            for (String key : params.keySet()){
                sb.append(key).append(" -- ").append(params.get(key)).append('\n');
            }
        }
        sb.append("---------------------------------response---------------------------------").append('\n');
        sb.append("timeSpent -- ").append(time).append('\n');
        sb.append("isAes -- ").append(isAes).append('\n');
        if (isAes)
            sb.append("aes_data -- ").append(aesData).append('\n');
        sb.append("real_data -- ").append(result).append('\n');

        L.e(TAG, en, sb.toString());
    }
}
