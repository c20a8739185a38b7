/*
 * Serializable address record that round-trips through org.json. The String constructor reads a
 * JSON object into private fields, and extractJson and extractJsonWithIsDef write them back out,
 * the latter adding the default flag. The id never comes from or goes into the JSON; the id-taking
 * constructors set it after parsing. A JSONException is logged through L and leaves the fields
 * read before it, so a bad string yields a partly filled object rather than an exception.
 */
package com.lanterel.mishufresh.entity;

import com.lanterel.mishufresh.utils.L;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAddress implements Serializable {

	/**
	 * JSON结构：
	 * {
	 *     "id":10001,
	 *     "name":"...",
	 *     "phone":"...",
	 *     "province":"北京市(全称？)",
	 *     "city":"北京",
	 *     "district":"朝阳区",
	 *     "street":"东三环南路",
	 *     "edit":"某某小区某某楼栋某某室",
	 *     "lon":"128.28819",
	 *     "lat": "23.12354",
	 *     "is_default":"0"
	 * }
	 */
	public UserAddress(long id, String str){
		this(str);
		this.cId = id;
	}

	/**
	 * Parses str first and then assigns id and flag, so isDef overrides any is_default found in
	 * the JSON.
	 */
	public UserAddress(long id, String str, boolean isDef){
		this(str);
		this.cId = id;
		this.cIsDefault = isDef;
	}

	/**
	 * Missing keys get placeholders: province becomes null, lon, lat and sex become 0, and the
	 * other strings take upper-case markers such as "CITY"; an absent is_default leaves the flag
	 * false.
	 */
	public UserAddress(String str) {
		try {
			JSONObject obj = new JSONObject(str);
			cProvince = obj.has(FIELD_PROVINCE) ? obj.getString(FIELD_PROVINCE) : null;
			cCity = obj.has(FIELD_CITY) ? obj.getString(FIELD_CITY) : "CITY";
			cDistrict = obj.has(FIELD_DISTRICT) ? obj.getString(FIELD_DISTRICT) : "DISTRICT";
			cStreet = obj.has(FIELD_STREET) ? obj.getString(FIELD_STREET) : "STREET";
			cEdit = obj.has(FIELD_EDIT) ? obj.getString(FIELD_EDIT) : "EDIT";
			cName = obj.has(FIELD_NAME) ? obj.getString(FIELD_NAME) : "NAME";
			cLon = obj.has(FIELD_LON) ? obj.getDouble(FIELD_LON) : 0;
			cLat = obj.has(FIELD_LAT) ? obj.getDouble(FIELD_LAT) : 0;
			cNumber = obj.has(FIELD_PHONE) ? obj.getString(FIELD_PHONE) : "PHONE";
			cSex = obj.has(FIELD_SEX) ? obj.getInt(FIELD_SEX) : 0;
			// is_default may be a boolean, a number or a string: true, 1 and "1" give true, while
			// for example "0" or 2 give false.
			if(obj.has(FIELD_DEFAULT)){
				Object v = obj.get(FIELD_DEFAULT);
				if(v instanceof Boolean){
					cIsDefault = obj.getBoolean(FIELD_DEFAULT);
				}else if(v instanceof Integer || v instanceof Number){
					cIsDefault = obj.getInt(FIELD_DEFAULT) == 1;
				}else if(v instanceof String){
					cIsDefault = "1".equals(obj.getString(FIELD_DEFAULT));
				}
			}
		}catch(JSONException e){
			L.e(e, e.getMessage());
		}
	}

	/**
	 * Sex is not a parameter here, so cSex stays 0.
	 */
	public UserAddress(long id, String name, String number, String province, String city, String district,
			String street, String edit, double lon, double lat, boolean isDefault) {
		cId = id;
		cName = name;
		cNumber = number;
		cProvince = province;
		cCity = city;
		cDistrict = district;
		cStreet = street;
		cEdit = edit;
		cIsDefault = isDefault;
		cLon = lon;
		cLat = lat;
	}
	
	/**
	 * Copies every field except id and sex from address, so this object keeps its own id while
	 * taking the other's contents.
	 */
	public void amendFrom(UserAddress address){
		cEdit = address.cEdit;
		cCity = address.cCity;
		cLat = address.cLat;
		cLon = address.cLon;
		cDistrict = address.cDistrict;
		cProvince = address.cProvince;
		cName = address.cName;
		cNumber = address.cNumber;
		cStreet = address.cStreet;
		cIsDefault = address.cIsDefault;
	}

	/**
	 * Builds the body shared by both extract methods. Province is left out when null, sex is
	 * always written as 0 whatever cSex holds, and neither id nor is_default is included. Returns
	 * null only when a put throws.
	 */
	private JSONObject extractJSONObject(){
		JSONObject jsonObject = new JSONObject();
		try {
			if (cProvince != null) // 支持direct-regsion（直辖市）
				jsonObject.put(FIELD_PROVINCE, cProvince);

			jsonObject.put(FIELD_CITY, cCity);
			jsonObject.put(FIELD_DISTRICT, cDistrict);
			jsonObject.put(FIELD_STREET, cStreet);
			jsonObject.put(FIELD_EDIT, cEdit);
			jsonObject.put(FIELD_NAME, cName);
			jsonObject.put(FIELD_LON, cLon);
			jsonObject.put(FIELD_LAT, cLat);
			jsonObject.put(FIELD_PHONE, cNumber);
			jsonObject.put(FIELD_SEX, 0);

			return jsonObject;
		} catch (JSONException e) {
			L.e(e, e.getMessage());
			return null;
		}
	}

	/**
	 * Adds is_default as the integer 1 or 0 on top of the shared body; returns null when that body
	 * could not be built.
	 */
	public String extractJsonWithIsDef(){
		try{
			JSONObject jsonObject = extractJSONObject();
			if(jsonObject == null) return null;
			jsonObject.put(FIELD_DEFAULT, cIsDefault ? 1 : 0);
			return jsonObject.toString();
		} catch (JSONException e) {
			L.e(e, e.getMessage());
			return null;
		}
	}

	/**
	 * Same body as extractJsonWithIsDef, without the is_default key.
	 */
	public String extractJson() {
		JSONObject jsonObject = extractJSONObject();
		if(jsonObject == null) return null;
		return jsonObject.toString();
	}

	public String getName() {
		return cName;
	}

	public void setName(String name) {
		this.cName = name;
	}

	public String getNumber() {
		return cNumber;
	}

	public void setNumber(String number) {
		this.cNumber = number;
	}

	/**
	 * Joins city, district, street and edit with no separators and no province; a null part
	 * appears as the text "null", e.g. city "北京" with a null district gives "北京null…".
	 */
	public String getFullAddress(){
		return cCity + cDistrict + cStreet + cEdit;
	}

	public String getProvince() {
		return cProvince;
	}

	public void setProvince(String province) {
		this.cProvince = province;
	}

	public String getCity() {
		return cCity;
	}

	public void setCity(String city) {
		this.cCity = city;
	}

	public String getDistrict() {
		return cDistrict;
	}

	public void setDistrict(String district) {
		this.cDistrict = district;
	}

	public String getStreet() {
		return cStreet;
	}

	public void setStreet(String street) {
		this.cStreet = street;
	}

	public String getEdit() {
		return cEdit;
	}

	public void setEdit(String edit) {
		this.cEdit = edit;
	}

	public boolean isDefault() {
		return cIsDefault;
	}

	public void setDefault(boolean isDefault) {
		this.cIsDefault = isDefault;
	}

	public long getId() {
		return cId;
	}

	public void setId(long id) {
		this.cId = id;
	}

	public double getLon() {
		return cLon;
	}

	public double getLat() {
		return cLat;
	}

    /**
     * Never read from or written to JSON; it stays 0 unless a constructor taking an id or setId
     * assigns it.
     */
    private long cId;
	private String cName;
	private String cNumber;
	private String cProvince;
	private String cCity;
	private String cDistrict;
	private String cStreet;
	private String cEdit;
	private boolean cIsDefault;
	private double cLon;
	private double cLat;
	/**
	 * Filled from JSON but never exposed by a getter, copied by amendFrom or written back out.
	 */
	private int cSex;

	/**
	 * Keys shared by parsing and serialising, so renaming one changes both directions together.
	 */
	private static final String FIELD_NAME = "name";
	private static final String FIELD_PHONE = "phone";
	private static final String FIELD_PROVINCE = "province";
	private static final String FIELD_CITY = "city";
	private static final String FIELD_DISTRICT = "district";
	private static final String FIELD_STREET = "street";
	private static final String FIELD_EDIT = "edit";
	private static final String FIELD_DEFAULT = "is_default";
	private static final String FIELD_LON = "lon";
	private static final String FIELD_LAT = "lat";
	private static final String FIELD_SEX = "sex";
}
