/*
 * Gson adapters for loosely typed backend JSON: a number deserializer that also accepts strings,
 * and a Boolean TypeAdapter shared through one static instance.
 */
package com.prinovia.utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;

/**
 * Gson adapters for the backend's loose types.
 */
public class JSONTypeAdapter {

	public static final BooleanAsIntAdapter booleanAsIntAdapter = new BooleanAsIntAdapter();

	/**
	 * Reads "" as 0 and numbers or numeric strings as the asked type (int/Integer, otherwise float).
	 */
	public static final JsonDeserializer<Number> emptyStringAsIntAdapter = new JsonDeserializer<Number>() {
		@Override
		public Number deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
			String value = json.getAsString().trim();
			// A non-numeric string makes parseDouble throw NumberFormatException; " 12.7 " gives
			// 12.7.
			double number = value.length() == 0 ? 0 : Double.parseDouble(value);
			if (typeOfT == int.class || typeOfT == Integer.class) {
				// The cast truncates toward zero: 12.7 becomes 12 and -1.9 becomes -1.
				return (int) number;
			}
			// Any other requested type gets a Float.
			return (float) number;
		}
	};

	/**
	 * Reads 0/1, "0"/"1", "true"/"false" and JSON booleans; writes JSON booleans.
	 */
	public static class BooleanAsIntAdapter extends TypeAdapter<Boolean> {
		@Override
		public void write(JsonWriter out, Boolean value) throws IOException {
			if (value == null) {
				out.nullValue();
			} else {
				out.value(value.booleanValue());
			}
		}

		@Override
		public Boolean read(JsonReader in) throws IOException {
			switch (in.peek()) {
				case NULL:
					in.nextNull();
					return null;
				case BOOLEAN:
					return in.nextBoolean();
				case NUMBER:
					// Any non-zero number is true, 2 and 0.5 included.
					return in.nextDouble() != 0;
				default:
					String value = in.nextString();
					// Only an exact "1", or "true" in any case, is true; " 1", "yes" and "" read
					// as false.
					return value.equals("1") || value.equalsIgnoreCase("true");
			}
		}
	}
}
