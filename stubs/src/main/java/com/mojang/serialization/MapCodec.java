// Stand-in for Mojang's MapCodec: a codec for one or more fields of a tag object.
package com.mojang.serialization;

import com.google.gson.JsonObject;

import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Function;

public abstract class MapCodec<A> {
    /**
     * Takes a JsonObject directly, where Mojang's MapCodec reads a MapLike through DynamicOps and
     * returns a DataResult.
     */
    public abstract A decode(JsonObject object);

    public abstract void encode(A value, JsonObject object);

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }

    public Codec<A> codec() {
        return Codec.of(value -> {
            JsonObject object = new JsonObject();
            encode(value, object);
            return object;
        }, tag -> {
            if (tag == null || !tag.isJsonObject()) {
                throw new IllegalArgumentException("Not an object: " + tag);
            }
            return decode(tag.getAsJsonObject());
        });
    }
}
