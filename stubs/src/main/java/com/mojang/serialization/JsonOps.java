// Stand-in for DataFixerUpper's com.mojang.serialization.JsonOps.
package com.mojang.serialization;

import com.google.gson.JsonElement;

/** Gson's json trees as a format. */
public final class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    private JsonOps() {}

    /** Json is the only format the stand-in has, so only json converts. */
    @Override
    public <U> JsonElement convertFrom(DynamicOps<U> inOps, U input) {
        if (inOps != this) throw new UnsupportedOperationException("Only json converts to json here");
        return ((JsonElement) input).deepCopy();
    }
}
