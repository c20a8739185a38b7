/*
 * Builds entity objects from JSON by reflection, as an abstract base for Gson deserializers.
 * deserialize first lets the subclass rewrite keys through resetJsonKV, then creates the target
 * class and maps each field of that class and its direct superclass to a list of candidate JSON
 * keys. Each field is then assigned from those keys: primitives and strings are set directly, List
 * fields go to the subclass's setListFieldValue, and other types go through the shared Gson
 * instance. A reflection failure in deserialize returns null, while a failure on a single field is
 * logged and leaves that field unset.
 */
package com.lanterel.mishufresh.gsondeser;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;
import com.lanterel.mishufresh.http.HttpRequestManager;
import com.lanterel.mishufresh.utils.L;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 实体类Json反串行器，任务：将json串反串行为实体类
 */
public abstract class EntityJsonDeserializer<T> implements JsonDeserializer<T> {

    private boolean ignoreNoSerializedNameField;

    public EntityJsonDeserializer(boolean ignoreNoSerializedNameField) {
        this.ignoreNoSerializedNameField = ignoreNoSerializedNameField;
    }

    public boolean isIgnoreNoSerializedNameField() {
        return ignoreNoSerializedNameField;
    }

    @Override
    public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        // getAsJsonObject throws for arrays, primitives and JSON null, so only JSON objects reach
        // the steps below.
        JsonObject jsonObject = json.getAsJsonObject();
        if (jsonObject == null) {
            return null;
        }
        // 解决服务器数据不规则的问题
        resetJsonKV(jsonObject);
        // resetJsonKV has already run, so every lookup below sees the adjusted keys.
        try {
            // The class is resolved by name through getClass, and newInstance needs an accessible
            // no-argument constructor.
            Class clazz = getClass(typeOfT);
            Object object = clazz.newInstance();
            // Fields are visited in HashMap order, so if two fields share a key the order in which
            // they are set is not fixed.
            Map<Field, List<String>> fieldMapOftargetJsonKeys = findFieldMapOfJsonKeys(clazz);

            for (Field field : fieldMapOftargetJsonKeys.keySet()) {

                List<String> jsonKeyAlternateList = fieldMapOftargetJsonKeys.get(field);
                // The key list is turned into an array for the varargs parameter; an empty list
                // makes setFieldValue do nothing for that field.
                String[] jsonKeyArray = new String[jsonKeyAlternateList.size()];
                jsonKeyAlternateList.toArray(jsonKeyArray);
                setFieldValue(jsonObject, field, object, jsonKeyArray);
            }
            return (T) object;
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A Class prints as "class " followed by its full name; removing this prefix leaves the name
     * that Class.forName accepts.
     */
    private final static String TYPE_NAME_PREFIX = "class ";

    /**
     * 解决服务器数据不正常问题，通过重置某个json中的key来实现
     *
     * @param jsonObject
     */
    public abstract void resetJsonKV(JsonObject jsonObject);

    /**
     * 实体类解析后，list类型的数据需要单独处理
     *
     * @param list
     * @param field
     * @param object
     */
    public abstract void setListFieldValue(JsonArray list, Field field, Object object) throws
            IllegalAccessException;

    /**
     * A null type gives an empty string, which getClass then turns into a null Class.
     */
    public String getClassName(Type type) {
        if (type == null) {
            return "";
        }
        String className = type.toString();
        if (className.startsWith(TYPE_NAME_PREFIX)) {
            className = className.substring(TYPE_NAME_PREFIX.length());
        }
        return className;
    }

    /**
     * Returns null for an empty name instead of throwing; an unknown name throws
     * ClassNotFoundException, which deserialize catches and turns into a null result.
     */
    public Class<?> getClass(Type type) throws ClassNotFoundException {
        String className = getClassName(type);
        Class<?> classType = null;
        if (className != null && !className.isEmpty()) {
            classType = Class.forName(className);
        }
        return classType;
    }

    /**
     * 获取类中的变量及其对应json串中的key列表的Map集合
     *
     * @param clazz
     * @return
     */
    private Map<Field, List<String>> findFieldMapOfJsonKeys(Class<?> clazz) {
        Map<Field, List<String>> classFieldMap = new HashMap<>();
        // Only the direct superclass is read, so fields declared higher up are not mapped;
        // getDeclaredFields includes private and static fields.
        Field[] fieldsOfSuper = clazz.getSuperclass().getDeclaredFields();
        Field[] fieldsOfClass = clazz.getDeclaredFields();
        Field[] fields = new Field[fieldsOfClass.length + fieldsOfSuper.length];
        System.arraycopy(fieldsOfSuper, 0, fields, 0, fieldsOfSuper.length);
        System.arraycopy(fieldsOfClass, 0, fields, fieldsOfSuper.length, fieldsOfClass.length);
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            SerializedName serializedName = field.getAnnotation(SerializedName.class);
            List<String> jsonKeyAlternate = new ArrayList<>();
            if (serializedName != null) {
                // The primary name comes first, then the alternates, so a value "data" with the
                // alternate {"list"} gives [data, list].
                jsonKeyAlternate.add(serializedName.value());
                jsonKeyAlternate.addAll(Arrays.asList(serializedName.alternate()));
            } else if (serializedName == null && !ignoreNoSerializedNameField) {
                jsonKeyAlternate.add(field.getName());
            }
            // A field with an empty key list is still added to the map; setFieldValue then loops
            // zero times for it.
            classFieldMap.put(field, jsonKeyAlternate);
        }
        return classFieldMap;
    }

    /**
     * 为对象的某个变量赋值
     *
     * @param jsonObject
     * @param field
     * @param targetObject
     * @param jsonKeys
     * @throws JsonParseException
     */
    private void setFieldValue(JsonObject jsonObject, Field field, Object targetObject, String...
            jsonKeys)
            throws JsonParseException {
        try {
            // Every key that is present is applied in turn, so if both the primary and an
            // alternate key exist, the later key in the list overwrites the earlier value.
            for (String jsonKey : jsonKeys) {
                JsonElement jsonElement = jsonObject.get(jsonKey);
                if (jsonElement == null) {
                    continue;
                }
                // Needed because the entity fields are private.
                field.setAccessible(true);
                // Only exact primitive types match these branches; boxed types such as Integer or
                // Long fall through to the final branch and are parsed by Gson.
                if (field.getType() == int.class) {
                    if (!jsonElement.isJsonNull()) {
                        // getAsInt on a non-numeric string such as "abc" throws
                        // NumberFormatException, which the catch below logs.
                        field.setInt(targetObject, jsonElement.getAsInt());
                    }
                } else if (field.getType() == String.class) {
                    if (!jsonElement.isJsonNull()) {
                        field.set(targetObject, jsonElement.getAsString());
                    }
                } else if (field.getType() == double.class) {
                    if (!jsonElement.isJsonNull()) {
                        field.setDouble(targetObject, jsonElement.getAsDouble());
                    }
                } else if (field.getType() == float.class) {
                    if (!jsonElement.isJsonNull()) {
                        field.setFloat(targetObject, jsonElement.getAsFloat());
                    }
                } else if (field.getType() == long.class) {
                    if (!jsonElement.isJsonNull()) {
                        field.setLong(targetObject, jsonElement.getAsLong());
                    }
                } else if (field.getType() == List.class) {
                    if (!jsonElement.isJsonNull()) {
                        // getAsJsonArray throws if the element is an object or a primitive, and
                        // that error is caught and logged below.
                        setListFieldValue(jsonElement.getAsJsonArray(), field, targetObject);
                    } else {
                        field.set(targetObject, new ArrayList<>());
                    }
                } else {
                    if (!jsonElement.isJsonNull()) {
                        // Nested entities, boxed numbers and any other type are parsed with the
                        // shared Gson from HttpRequestManager, using the field's declared type.
                        field.set(targetObject, HttpRequestManager.getGson().fromJson
                                (jsonElement,
                                        field.getType()));
                    }
                }
            }
        } catch (Exception e) {
            // A failure ends the loop for this field only: its remaining keys are not tried, but
            // deserialize goes on with the other fields.
            L.e(e, "解析" + targetObject.getClass().getName() + "的" + field.getName() +
                    "字段报错", e);
        }
    }
}
