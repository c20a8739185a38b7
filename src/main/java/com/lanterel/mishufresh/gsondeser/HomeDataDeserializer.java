/*
 * Reshapes and fills a home-page JSON payload on top of EntityJsonDeserializer. resetJsonKV pulls
 * every top-level key that maps to a declared field of Shop into a new nested "shop" object and
 * removes those keys from the top level. setListFieldValue fills list-typed fields by parsing each
 * array element on its own with the shared Gson from HttpRequestManager. The element type is
 * chosen from the Java field's name.
 */
package com.lanterel.mishufresh.gsondeser;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.lanterel.mishufresh.entity.BannerItem;
import com.lanterel.mishufresh.entity.Category;
import com.lanterel.mishufresh.entity.Goods;
import com.lanterel.mishufresh.entity.HotActivity;
import com.lanterel.mishufresh.entity.Shop;
import com.lanterel.mishufresh.entity.http.HomeData;
import com.lanterel.mishufresh.http.HttpRequestManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HomeDataDeserializer extends EntityJsonDeserializer {
	public HomeDataDeserializer(boolean ignoreNoSerializedNameField) {
		super(ignoreNoSerializedNameField);
	}

	/**
	 * The switch matches the Java field name, not the JSON key. A list field whose name has no
	 * case here is left unset, because there is no default branch. Each case builds a fresh
	 * ArrayList in array order and assigns it by reflection, so any earlier value of the field is
	 * replaced.
	 */
	@Override
	public void setListFieldValue(JsonArray jsonArray, Field field, Object obj) throws IllegalAccessException {
		switch(field.getName()) {
			case "banners": {
				List<BannerItem> banners = new ArrayList<>();
				for(JsonElement je : jsonArray) {
					BannerItem banner = HttpRequestManager.getGson().fromJson(je, BannerItem.class);
					banners.add(banner);
				}
				field.set(obj, banners);
				break;
			}
			case "goodsWrappers": {
				List<HomeData.GoodsWrapper> goodsWrappers = new ArrayList<>();
				for(JsonElement je : jsonArray) {
					HomeData.GoodsWrapper goodsWrapper = HttpRequestManager.getGson().fromJson(je,
							HomeData.GoodsWrapper.class);
					goodsWrappers.add(goodsWrapper);
				}
				field.set(obj, goodsWrappers);
				break;
			}
			// activities1, activities2 and popupActivities all parse into HotActivity and differ
			// only in the field they fill.
			case "activities1": {
				List<HotActivity> activities = new ArrayList<>();
				for(JsonElement je : jsonArray) {
					HotActivity activity = HttpRequestManager.getGson().fromJson(je, HotActivity.class);
					activities.add(activity);
				}
				field.set(obj, activities);
				break;
			}
			case "activities2": {
				List<HotActivity> activities = new ArrayList<>();
				for(JsonElement je : jsonArray) {
					HotActivity activity = HttpRequestManager.getGson().fromJson(je, HotActivity.class);
					activities.add(activity);
				}
				field.set(obj, activities);
				break;
			}
			case "hotGoods": {
				List<Goods> goodsList = new ArrayList<>();
				for(JsonElement je : jsonArray) {
					Goods goods = HttpRequestManager.getGson().fromJson(je, Goods.class);
					goodsList.add(goods);
				}
				field.set(obj, goodsList);
				break;
			}
			case "categories": {
				List<Category> categories = new ArrayList<>();
				for(JsonElement je : jsonArray) {
					Category category = HttpRequestManager.getGson().fromJson(je, Category.class);
					categories.add(category);
				}
				field.set(obj, categories);
				break;
			}
			case "popupActivities": {
				List<HotActivity> activities = new ArrayList<>();
				for(JsonElement je : jsonArray) {
					HotActivity activity = HttpRequestManager.getGson().fromJson(je, HotActivity.class);
					activities.add(activity);
				}
				field.set(obj, activities);
				break;
			}
		}
	}

	/**
	 * For each declared Shop field, the candidate keys are the SerializedName value first and then
	 * its alternates. An unannotated field contributes its own name, unless unannotated fields are
	 * being ignored. For example, a field annotated value "shop_id" with alternate "sid", applied
	 * to {"shop_id":1,"banners":[]}, gives {"banners":[],"shop":{"shop_id":1}}.
	 */
	@Override
	public void resetJsonKV(JsonObject jsonObject) {
		Set<Map.Entry<String, JsonElement>> entrySet = jsonObject.entrySet();

		Field[] fields = Shop.class.getDeclaredFields();

		JsonObject shopJsonObj = new JsonObject();
		for(Field field : fields) {
			List<String> keyNames = new ArrayList<>();
			SerializedName sn = field.getAnnotation(SerializedName.class);
			if(sn != null) {
				keyNames.addAll(Arrays.asList(sn.alternate()));
				keyNames.add(0, sn.value());
			} else {
				if(!isIgnoreNoSerializedNameField()) {
					keyNames.add(field.getName());
				}
			}

			// An unannotated field skipped under the ignore flag contributes no keys, so its JSON
			// stays at the top level.
			if(keyNames.size() == 0) {
				continue;
			}

			// Removal waits until the scan ends because entrySet is a view of jsonObject, and
			// removing while iterating it would break the iteration.
			List<String> removedKeyNames = new ArrayList<>();
			for(String name : keyNames) {
				for(Map.Entry<String, JsonElement> entry : entrySet) {
					if(name.equals(entry.getKey())) {
						shopJsonObj.add(entry.getKey(), entry.getValue());
						removedKeyNames.add(entry.getKey());
					}
				}
			}

			// Keys are removed before the next field is examined, so when two Shop fields share a
			// key, only the first field in reflection order moves it.
			for(String name : removedKeyNames) {
				jsonObject.remove(name);
			}
		}

		// "shop" is added even when no key matched, giving an empty object, and it replaces any
		// existing top-level "shop" value.
		jsonObject.add("shop", shopJsonObj);
	}
}
