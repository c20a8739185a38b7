/*
 * Adjusts Group parsing through two EntityJsonDeserializer hooks. resetJsonKV lifts the nested
 * v_gbuy_model object's entries into the top-level JSON. setListFieldValue builds groupPeoples
 * element by element with the shared Gson.
 */
package com.lanterel.mishufresh.gsondeser

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.lanterel.mishufresh.entity.Group
import com.lanterel.mishufresh.http.HttpRequestManager
import java.lang.reflect.Field

class GroupDeserializer(ignoreNoSerializedNameField: Boolean) : EntityJsonDeserializer<Group>(ignoreNoSerializedNameField) {

    override fun setListFieldValue(jsonArray: JsonArray?, field: Field?, obj: Any?) {
        when (field?.name) {
            "groupPeoples" -> {
                val peoples = ArrayList<Group.GroupUser>()
                // A null array still sets an empty list. List fields with other names are left
                // untouched here.
                jsonArray?.forEach {
                    peoples.add(HttpRequestManager.getGson().fromJson<Group.GroupUser>(it, Group.GroupUser::class.java))
                }
                field.set(obj, peoples)
            }
        }
    }

    // 把团购活动中的内容移动到保存到当前对象中
    override fun resetJsonKV(jsonObject: JsonObject?) {
        // Without the nested object the JSON is returned unchanged.
        val groupMode = jsonObject?.getAsJsonObject("v_gbuy_model") ?: return
        // JsonObject.add replaces existing keys, so nested values override top-level ones with the
        // same name.
        groupMode.entrySet().forEach { jsonObject.add(it.key, it.value) }
        jsonObject.remove("v_gbuy_model")
    }
}
