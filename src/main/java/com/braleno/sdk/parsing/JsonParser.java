package com.braleno.sdk.parsing;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Fills model objects from the server's JSON: each public field takes the JSON value of its own
 * name. Fields may be strings, enums (by constant name, null when unknown), arrays and further
 * models; fields missing from the JSON keep their defaults.
 */
public class JsonParser {

    @SuppressWarnings("unchecked")
    public static <T> T parse(String className, String json) throws JSONException, ReflectiveOperationException {
        return (T) read(Class.forName(className), new JSONObject(json));
    }

    private static Object read(Class<?> type, Object json) throws JSONException, ReflectiveOperationException {
        if (json == null || json == JSONObject.NULL) {
            return null;
        } else if (type == String.class) {
            // Any JSON value becomes its text: 42 gives "42" and true gives "true".
            return json.toString();
        } else if (type.isEnum()) {
            for (Object constant : type.getEnumConstants()) {
                // Case is ignored, so "banner" and "BANNER" both give BANNER.
                if (((Enum<?>) constant).name().equalsIgnoreCase(json.toString())) return constant;
            }
            return null;
        } else if (type.isArray()) {
            // A JSON value that is not an array makes this cast throw for an array field.
            JSONArray array = (JSONArray) json;
            Object result = Array.newInstance(type.getComponentType(), array.length());
            for (int i = 0; i < array.length(); i++) {
                Array.set(result, i, read(type.getComponentType(), array.get(i)));
            }
            return result;
        }

        JSONObject object = (JSONObject) json;
        // Each model needs a no-argument constructor. Public fields, inherited ones included, are
        // filled.
        Object result = type.getDeclaredConstructor().newInstance();
        for (Field field : type.getFields()) {
            // Static fields are skipped, and keys missing from the JSON leave initializer values
            // in place.
            if (!Modifier.isStatic(field.getModifiers()) && object.has(field.getName())) {
                field.set(result, read(field.getType(), object.get(field.getName())));
            }
        }
        return result;
    }
}
