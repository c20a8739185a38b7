/*
 * Maps update information into separate android and ios sections through Gson's @SerializedName
 * keys. Each section gives a version string, an int build, a description, rurl and a force-update
 * int. Unlike most types here, it does not extend HttpEntity.DataBody. The iOS section is
 * read-only, while the Android section adds surl and setters for every field.
 */
package com.lanterel.mishufresh.entity.http;

import com.google.gson.annotations.SerializedName;

public class AppUpdateEntity {

    /**
     * Either section is null when its key is absent from the JSON.
     */
    @SerializedName("android")
    private Android android;
    @SerializedName("ios")
    private IOS ios;

    public IOS getIos() {
        return ios;
    }

    public void setIos(IOS ios) {
        this.ios = ios;
    }

    public Android getAndroid() {
        return android;
    }

    public void setAndroid(Android android) {
        this.android = android;
    }


    /**
     * Has getters only, so its values come solely from parsing.
     */
    public static class IOS {
        @SerializedName("version")
        private String version;
        /**
         * build is an int alongside the version string, so builds compare numerically while the
         * version stays text.
         */
        @SerializedName("build")
        private int build;
        @SerializedName("desc")
        private String desc;
        @SerializedName("rurl")
        private String rurl;

        /**
         * Kept as an int, not a boolean, so callers must compare its value; no meaning for the
         * values is set here.
         */
        @SerializedName("is_force_update")
        private int isForceUpdate;

        public String getVersion() {
            return version;
        }

        public int getBuild() {
            return build;
        }

        public String getDesc() {
            return desc;
        }

        public String getRurl() {
            return rurl;
        }

        public int getIsForceUpdate() {
            return isForceUpdate;
        }
    }

    /**
     * Same fields as IOS plus surl, each with a setter, so callers can build or adjust an instance
     * in code.
     */
    public static class Android {
        @SerializedName("version")
        private String version;
        @SerializedName("build")
        private int build;
        @SerializedName("desc")
        private String desc;
        @SerializedName("rurl")
        private String rurl;
        @SerializedName("surl")
        private String surl;
        @SerializedName("is_force_update")
        private int isForceUpdate;

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public int getBuild() {
            return build;
        }

        public void setBuild(int build) {
            this.build = build;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getRurl() {
            return rurl;
        }

        public void setRurl(String rurl) {
            this.rurl = rurl;
        }

        public String getSurl() {
            return surl;
        }

        public void setSurl(String surl) {
            this.surl = surl;
        }

        public int getIsForceUpdate() {
            return isForceUpdate;
        }

        public void setIsForceUpdate(int isForceUpdate) {
            this.isForceUpdate = isForceUpdate;
        }
    }
}
