// Stand-in for Mojang's Codec (DataFixerUpper): encodes values to and decodes them from a tag tree
// (Gson's JsonElement here). decode throws IllegalArgumentException on malformed input.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

public interface Codec<A> {
    JsonElement encode(A value);

    /**
     * Mojang's Codec has no such pair: it encodes and decodes through a DynamicOps and reports
     * failure in a DataResult, and is not tied to JSON.
     */
    A decode(JsonElement tag);

    Codec<Boolean> BOOL = of(JsonPrimitive::new, tag -> primitive(tag, JsonPrimitive::isBoolean).getAsBoolean());
    Codec<Integer> INT = of(JsonPrimitive::new, tag -> {
        JsonPrimitive number = primitive(tag, JsonPrimitive::isNumber);
        double value = number.getAsDouble();
        // A fractional or out-of-range number such as 1.5 is rejected here, while Mojang's INT
        // narrows the number with Number.intValue, so 1.5 reads as 1.
        if (value != Math.rint(value) || value < Integer.MIN_VALUE || value > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("Not an int: " + tag);
        }
        return number.getAsInt();
    });
    Codec<String> STRING = of(JsonPrimitive::new, tag -> primitive(tag, JsonPrimitive::isString).getAsString());

    static <A> Codec<A> of(Function<A, JsonElement> encoder, Function<JsonElement, A> decoder) {
        return new Codec<>() {
            @Override
            public JsonElement encode(A value) {
                return encoder.apply(value);
            }

            @Override
            public A decode(JsonElement tag) {
                return decoder.apply(tag);
            }
        };
    }

    private static JsonPrimitive primitive(JsonElement tag, Predicate<JsonPrimitive> kind) {
        if (tag != null && tag.isJsonPrimitive() && kind.test(tag.getAsJsonPrimitive())) {
            return tag.getAsJsonPrimitive();
        }
        throw new IllegalArgumentException("Unexpected value: " + tag);
    }

    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> valueCodec) {
        return of(map -> {
            JsonObject object = new JsonObject();
            map.forEach((key, value) -> object.add(keyCodec.encode(key).getAsString(), valueCodec.encode(value)));
            return object;
        }, tag -> {
            if (tag == null || !tag.isJsonObject()) {
                throw new IllegalArgumentException("Not a map: " + tag);
            }
            Map<K, V> map = new LinkedHashMap<>();
            tag.getAsJsonObject().entrySet().forEach(entry ->
                    map.put(keyCodec.decode(new JsonPrimitive(entry.getKey())), valueCodec.decode(entry.getValue())));
            return map;
        });
    }

    default Codec<List<A>> listOf() {
        return of(list -> {
            JsonArray array = new JsonArray();
            list.forEach(value -> array.add(encode(value)));
            return array;
        }, tag -> {
            if (tag == null || !tag.isJsonArray()) {
                throw new IllegalArgumentException("Not a list: " + tag);
            }
            List<A> list = new ArrayList<>();
            tag.getAsJsonArray().forEach(element -> list.add(decode(element)));
            return List.copyOf(list);
        });
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return of(value -> encode(from.apply(value)), tag -> to.apply(decode(tag)));
    }

    default MapCodec<A> fieldOf(String name) {
        Codec<A> codec = this;
        return new MapCodec<>() {
            @Override
            public A decode(JsonObject object) {
                if (!object.has(name)) {
                    throw new IllegalArgumentException("No key " + name + " in " + object);
                }
                return codec.decode(object.get(name));
            }

            @Override
            public void encode(A value, JsonObject object) {
                object.add(name, codec.encode(value));
            }
        };
    }

    /** A missing field decodes as the default; a value equal to the default is not written. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        Codec<A> codec = this;
        return new MapCodec<>() {
            @Override
            public A decode(JsonObject object) {
                return object.has(name) ? codec.decode(object.get(name)) : defaultValue;
            }

            @Override
            public void encode(A value, JsonObject object) {
                if (!value.equals(defaultValue)) {
                    object.add(name, codec.encode(value));
                }
            }
        };
    }
}
