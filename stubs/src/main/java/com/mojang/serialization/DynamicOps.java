// Stand-in for DataFixerUpper's com.mojang.serialization.DynamicOps.
package com.mojang.serialization;

/** A format that values are encoded to. */
public interface DynamicOps<T> {
    /** {@code input}, a value in {@code inOps}' format, in this one. */
    <U> T convertFrom(DynamicOps<U> inOps, U input);
}
