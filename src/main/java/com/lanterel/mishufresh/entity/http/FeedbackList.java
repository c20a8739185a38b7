/*
 * Response body holding a list of Feedback entries parsed from the data key, null when absent.
 */
package com.lanterel.mishufresh.entity.http;

import com.google.gson.annotations.SerializedName;
import com.lanterel.mishufresh.entity.Feedback;

import java.util.List;

public class FeedbackList extends HttpEntity.DataBody {
    @SerializedName("data")
    private List<Feedback> data;

    public List<Feedback> getData(){
        return data;
    }
}
