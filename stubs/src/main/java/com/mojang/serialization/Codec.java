// Stand-in for DataFixerUpper's com.mojang.serialization.Codec.
package com.mojang.serialization;

/** Encodes values of type {@code A} to any format. */
public interface Codec<A> {
    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);
}
