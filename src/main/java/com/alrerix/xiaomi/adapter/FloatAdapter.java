/*
 * Gson adapter that reads a Float the way DoubleAdapter reads a Double. Empty or unparsable
 * strings become 0, numbers are narrowed from double, null stays null, and other tokens are
 * skipped and then rejected.
 */
package com.alrerix.xiaomi.adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class FloatAdapter extends TypeAdapter<Float> {
    @Override
    public void write(JsonWriter out, Float value) throws IOException {
        out.value(value);
    }

    @Override
    public Float read(JsonReader in) throws IOException {
        JsonToken jsonToken = in.peek();
        switch (jsonToken) {
            case STRING:
                String valueStr = in.nextString();
                if (valueStr == null || "".equals(valueStr)) {
                    return 0F;
                }
                try {
                    // The string is parsed straight to float, so "1e39" gives Infinity rather than
                    // the fallback 0.
                    return Float.parseFloat(valueStr);
                } catch (NumberFormatException e) {
                    return 0F;
                }
            case NUMBER:
                // Narrowing keeps about seven significant digits and turns values beyond
                // Float.MAX_VALUE into infinity; for example 1e39 reads as Infinity.
                return (float) (in.nextDouble());
            case NULL:
                in.nextNull();
                return null;
            default:
                in.skipValue();
                throw new IllegalArgumentException();
        }
    }
}
