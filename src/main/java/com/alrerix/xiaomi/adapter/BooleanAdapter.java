/*
 * Gson adapter that reads a Boolean from a JSON boolean, string or number, and skips any other
 * token before throwing.
 */
package com.alrerix.xiaomi.adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class BooleanAdapter extends TypeAdapter<Boolean> {
    @Override
    public void write(JsonWriter out, Boolean value) throws IOException {
        out.value(value);
    }

    @Override
    public Boolean read(JsonReader in) throws IOException {
        JsonToken jsonToken = in.peek();
        switch (jsonToken) {
            case BOOLEAN:
                return in.nextBoolean();
            case NULL:
                in.nextNull();
                return null;
            case STRING:
                String value = in.nextString();
                // parseBoolean ignores case and gives false for anything other than "true", so "1"
                // or "yes" read as false.
                return Boolean.parseBoolean(value);
            case NUMBER:
                // Any nonzero integer counts as true, for example -3. A non-integer such as 1.5
                // makes nextInt throw NumberFormatException.
                return in.nextInt() != 0;
            default:
                in.skipValue();
                throw new IllegalArgumentException();
        }
    }
}
