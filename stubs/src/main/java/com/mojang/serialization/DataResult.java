// Stand-in for DataFixerUpper's com.mojang.serialization.DataResult.
package com.mojang.serialization;

import java.util.Optional;

/** The outcome of encoding. */
public final class DataResult<R> {
    private final Optional<R> result;

    private DataResult(Optional<R> result) {
        this.result = result;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(Optional.of(value));
    }

    /**
     * Never empty in this stub, which has no error results.
     */
    public Optional<R> result() {
        return result;
    }
}
