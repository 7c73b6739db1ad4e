/*
 * Gson adapter that reads a BigDecimal from a JSON string or number and writes it back as a JSON
 * number. An empty string becomes zero, text that does not parse becomes null, and JSON null stays
 * null. Any other token is skipped and gives null.
 */
package com.alrerix.xiaomi.adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.math.BigDecimal;

public class BigDecimalAdapter extends TypeAdapter<BigDecimal> {
    @Override
    public void write(JsonWriter out, BigDecimal value) throws IOException {
        out.value(value);
    }

    @Override
    public BigDecimal read(JsonReader in) throws IOException {
        // Both STRING and NUMBER are read with nextString, so the number's exact text reaches
        // BigDecimal without passing through double; for example 0.1 stays exactly 0.1.
        switch (in.peek()) {
            case STRING:
                String value = in.nextString();
                if (value == null || "".equals(value)) {
                    return new BigDecimal(0);
                }

                try {
                    return new BigDecimal(value);
                } catch (NumberFormatException e) {
                    return null;
                }
            case NUMBER:
                String numberValue = in.nextString();
                if (numberValue == null || "".equals(numberValue)) {
                    return new BigDecimal(0);
                }

                try {
                    return new BigDecimal(numberValue);
                } catch (NumberFormatException e) {
                    return null;
                }
            case NULL:
                in.nextNull();
                return null;
        }
        // Reached only for arrays, objects and booleans. skipValue consumes the whole value, so
        // the reader stays aligned for the next field.
        in.skipValue();
        return null;
    }
}
