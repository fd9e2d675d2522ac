// The host's stand-in (Android and the Dart side): see README, "Starting it".
package fimhost;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.StandardMessageCodec;

/**
 * The Dart side's codec: JSON in and out; a value of a plug-in's own type is written as
 * {"@TYPE": fields}, TYPE being its type byte (128 and up).
 */
public class DartCodec extends StandardMessageCodec {
    public static final DartCodec INSTANCE = new DartCodec();

    public static Object fromJson(Object json) {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Map<Object, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(object.opt(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.opt(i)));
            }
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }

    public static Object parse(String text) throws Exception {
        text = text.trim();
        if (text.isEmpty()) {
            return null;
        }
        return fromJson(new JSONArray("[" + text + "]").get(0));
    }

    public static String toJson(Object value) {
        return String.valueOf(JSONObject.wrap(value));
    }

    @Override
    protected void writeValue(ByteArrayOutputStream stream, Object value) {
        // Unlike StandardMessageCodec, a one-entry map keyed "@" plus digits is sent as that raw
        // type byte followed by its value, so {"@129": x} becomes byte 129, then x.
        if (value instanceof Map && ((Map<?, ?>) value).size() == 1) {
            Object key = ((Map<?, ?>) value).keySet().iterator().next();
            if (key instanceof String && ((String) key).matches("@\\d+")) {
                stream.write(Integer.parseInt(((String) key).substring(1)));
                writeValue(stream, ((Map<?, ?>) value).get(key));
                return;
            }
        }
        super.writeValue(stream, value);
    }

    @Override
    protected Object readValueOfType(byte type, ByteBuffer buffer) {
        // Flutter's StandardMessageCodec throws IllegalArgumentException on a type it does not
        // know; here a type of 128 or more reads back as a map, for example {"@130": value}.
        if ((type & 0xff) >= 128) {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("@" + (type & 0xff), readValue(buffer));
            return map;
        }
        return super.readValueOfType(type, buffer);
    }

    Object readValuePublic(ByteBuffer buffer) {
        return readValue(buffer);
    }
}
