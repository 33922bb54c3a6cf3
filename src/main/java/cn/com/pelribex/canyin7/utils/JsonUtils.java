/*
 * Thin wrappers over Gson that build a new Gson on every call. fromJson2 handles a plain class,
 * fromJsonType handles generic types captured in a TypeToken, and toJson2 serializes.
 */
package cn.com.pelribex.canyin7.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class JsonUtils {
	public static final <T> T fromJson2(String json, Class<T> cls) {
		Gson gson = new Gson();
		return gson.fromJson(json,TypeToken.get(cls).getType());
	}

	public static final <T> T fromJsonType(String json, TypeToken<T> t) {
		Gson gson = new Gson();
		return gson.fromJson(json, t.getType());
	}

	public static final <T> String toJson2(T o) {
		Gson gson = new Gson();
		return gson.toJson(o);
	}
}
