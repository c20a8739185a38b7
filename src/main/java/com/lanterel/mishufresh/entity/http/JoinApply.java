/*
 * Holds a list of key/text/image entries as the "data" array, plus a time value. addEntity builds
 * the list one entry at a time, creating it on first use, and the nested Entity carries each
 * entry's fields.
 */
package com.lanterel.mishufresh.entity.http;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class JoinApply extends HttpEntity.DataBody {

    @SerializedName("data")
    public List<Entity> infoList;

    /**
     * Has no annotation, so Gson reads and writes it under the JSON key "time".
     */
    public int time;

    /**
     * Creates infoList lazily, so an object parsed without "data" can still take entries; images
     * stays null for entries added here.
     */
    public void addEntity(String key, String text) {
        if (infoList == null) {
            infoList = new ArrayList<>();
        }
        infoList.add(new Entity(key, text));
    }

    public void addEntity(Entity entity) {
        if (infoList == null) {
            infoList = new ArrayList<>();
        }
        infoList.add(entity);
    }

    public static class Entity implements Serializable {

        @SerializedName("key")
        public String key;

        @SerializedName("text")
        public String text;

        @SerializedName("images")
        public List<String> images;

        public Entity() {
        }

        public Entity(String key, String text) {
            this.key = key;
            this.text = text;
        }

        public Entity(String key, List<String> images) {
            this.key = key;
            this.images = images;
        }

        public Entity(String key, String text, List<String> images) {
            this.key = key;
            this.text = text;
            this.images = images;
        }
    }
}
