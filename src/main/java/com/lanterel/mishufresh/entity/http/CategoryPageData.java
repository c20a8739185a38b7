/*
 * Response data body exposing the Category list under the data key; it has no setter, so only
 * parsing fills it.
 */
package com.lanterel.mishufresh.entity.http;

import com.google.gson.annotations.SerializedName;
import com.lanterel.mishufresh.entity.Category;

import java.util.List;

public class CategoryPageData extends HttpEntity.DataBody {

    @SerializedName("data")
    private List<Category> data;

    public List<Category> getData() {
        return data;
    }
}
