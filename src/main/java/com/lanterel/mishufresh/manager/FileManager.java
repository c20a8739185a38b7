package com.lanterel.mishufresh.manager;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.lanterel.mishufresh.BuildConfig;
import com.lanterel.mishufresh.app.AppConfig;
import com.lanterel.mishufresh.app.MishuApplication;

import java.io.File;

/**
 * The app's folders, content URIs for its files, and the object storage client for uploads.
 */
public class FileManager {

    /**
     * Authority of the FileProvider declared in the manifest (paths in res/xml/file_paths.xml).
     */
    private static final String FILE_PROVIDER_AUTHORITY = BuildConfig.APPLICATION_ID + ".fileprovider";

    private static OSS sOssClient;
    private static String sOssEndpoint;

    /**
     * Photos taken or saved by the app (external app-specific storage when mounted).
     */
    public static File getAppImageDir() {
        Context context = MishuApplication.getInstance();
        File base = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (base == null) {
            base = context.getFilesDir();
        }
        return makeDir(new File(base, "images"));
    }

    /**
     * Cropped and compressed images waiting for upload.
     */
    public static File getCroppedImageDir() {
        return makeDir(new File(MishuApplication.getInstance().getCacheDir(), "cropped"));
    }

    /**
     * Cached JSON answers of the HTTP requests.
     */
    public static File getJsonCacheDir() {
        return makeDir(new File(MishuApplication.getInstance().getCacheDir(), "json"));
    }

    /**
     * A content:// URI for other apps (camera, media scanner) from Android 7 on; a file:// URI
     * before.
     */
    public static Uri makeUriForFile(File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(MishuApplication.getInstance(), FILE_PROVIDER_AUTHORITY, file);
        }
        return Uri.fromFile(file);
    }

    /**
     * The upload client, pointed at AppConfig.getOssEndpoint(). Uploads are PUT to
     * {endpoint}/{objectKey}; the bucket name is not part of the URL for such an endpoint.
     */
    public static synchronized OSS getOssClient() {
        // Made again when the endpoint setting has changed since the last one was made.
        if (sOssClient == null || !AppConfig.getOssEndpoint().equals(sOssEndpoint)) {
            OSSCredentialProvider credentialProvider =
                    new OSSPlainTextAKSKCredentialProvider("YOUR_OSS_ACCESS_KEY_ID", "YOUR_OSS_ACCESS_KEY_SECRET");
            ClientConfiguration conf = new ClientConfiguration();
            conf.setConnectionTimeout(15 * 1000);
            conf.setSocketTimeout(15 * 1000);
            conf.setMaxErrorRetry(2);
            conf.setHttpDnsEnable(false);
            String endpoint = AppConfig.getOssEndpoint();
            sOssEndpoint = endpoint;
            // For an endpoint given by IP address the SDK sends this value as the Host header.
            conf.setIpWithHeader(Uri.parse(endpoint).getHost());
            final int endpointPort = Uri.parse(endpoint).getPort();
            sOssClient = new OSSClient(MishuApplication.getInstance(), endpoint, credentialProvider, conf) {
                @Override
                public String presignPublicObjectURL(String bucketName, String objectKey) {
                    String url = super.presignPublicObjectURL(bucketName, objectKey);
                    if (endpointPort == -1) {
                        return url;
                    }
                    // The SDK leaves the endpoint's port out of public URLs; it is put back here.
                    Uri uri = Uri.parse(url);
                    return uri.buildUpon().encodedAuthority(uri.getHost() + ":" + endpointPort).build().toString();
                }
            };
        }
        return sOssClient;
    }

    private static File makeDir(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
