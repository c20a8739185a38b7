/*
 * Part of the stand-in for AMap's search SDK (com.amap.api:search), not a class of that SDK. The
 * served SDK asks AMap's servers (restapi.amap.com), which can't be had here; Inputtips and
 * PoiSearch answer from this small file of places instead: the JSON file named by the system
 * property amap.pois, else stubs/android/amap-pois.json under the working folder or a parent (the
 * project folder under Maven's tests and exec:java alike). A keyword matches a place whose name or
 * address contains it, ignoring case.
 */
package com.amap.api.services.core;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class LocalPois {
    private static final double EARTH_RADIUS = 6371008.8;
    private static List<PoiItem> sPois;

    private LocalPois() {
    }

    /** Every place of the file, in its order. */
    public static synchronized List<PoiItem> all() {
        if (sPois == null) {
            sPois = Collections.unmodifiableList(load(find()));
        }
        return sPois;
    }

    public static boolean matches(PoiItem item, String keyword) {
        String k = keyword.trim().toLowerCase(Locale.ROOT);
        return !k.isEmpty() && (item.getTitle().toLowerCase(Locale.ROOT).contains(k)
                || item.getSnippet().toLowerCase(Locale.ROOT).contains(k));
    }

    /** Great-circle distance in metres. */
    public static double distance(LatLonPoint a, LatLonPoint b) {
        double p1 = Math.toRadians(a.getLatitude());
        double p2 = Math.toRadians(b.getLatitude());
        double dp = p2 - p1;
        double dl = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * EARTH_RADIUS * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    private static File find() {
        String prop = System.getProperty("amap.pois");
        if (prop != null) {
            return new File(prop);
        }
        for (File dir = new File("").getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File f = new File(dir, "stubs/android/amap-pois.json");
            if (f.isFile()) {
                return f;
            }
        }
        throw new IllegalStateException("stubs/android/amap-pois.json not found from " + new File("").getAbsolutePath());
    }

    private static List<PoiItem> load(File file) {
        List<PoiItem> list = new ArrayList<>();
        try (Reader in = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
            for (JsonElement e : JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("pois")) {
                JsonObject o = e.getAsJsonObject();
                PoiItem item = new PoiItem(o.get("id").getAsString(),
                        new LatLonPoint(o.get("lat").getAsDouble(), o.get("lon").getAsDouble()),
                        o.get("name").getAsString(), o.get("address").getAsString());
                item.setProvinceName(o.get("province").getAsString());
                item.setCityName(o.get("city").getAsString());
                item.setAdName(o.get("district").getAsString());
                list.add(item);
            }
        } catch (IOException e) {
            throw new IllegalStateException("can't read " + file, e);
        }
        return list;
    }
}
