/*
 * Gson adapter that reads a Double from a JSON number or string, turning an empty or unparsable
 * string into 0 instead of failing. Null stays null, and arrays or objects are skipped and then
 * rejected.
 */
package com.alrerix.xiaomi.adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class DoubleAdapter extends TypeAdapter<Double> {
    @Override
    public void write(JsonWriter out, Double value) throws IOException {
        out.value(value);
    }

    @Override
    public Double read(JsonReader in) throws IOException {
        JsonToken jsonToken = in.peek();
        switch (jsonToken) {
            case STRING:
                String valueStr = in.nextString();
                if (valueStr == null || "".equals(valueStr)) {
                    return 0D;
                }
                try {
                    // parseDouble trims whitespace and accepts forms such as "1e3" or "NaN", so "
                    // 1e3 " gives 1000.0.
                    return Double.parseDouble(valueStr);
                } catch (NumberFormatException e) {
                    return 0D;
                }
            case NUMBER:
                return in.nextDouble();
            case NULL:
                in.nextNull();
                return null;
            default:
                in.skipValue();
                // The value is skipped before throwing, so the reader is already past it if the
                // exception is caught higher up.
                throw new IllegalArgumentException();
        }
    }
}
