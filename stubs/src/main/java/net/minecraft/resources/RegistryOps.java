// Stand-in for Minecraft's net.minecraft.resources.RegistryOps (not the game).
package net.minecraft.resources;

import com.mojang.serialization.DynamicOps;

import net.minecraft.core.RegistryAccess;

/** A format that may refer to registry entries; the stand-in's entries need nothing more than their ids. */
public final class RegistryOps<T> implements DynamicOps<T> {
    private final DynamicOps<T> delegate;

    private RegistryOps(DynamicOps<T> delegate) {
        this.delegate = delegate;
    }

    public static <T> RegistryOps<T> create(DynamicOps<T> delegate, RegistryAccess registries) {
        // The registries are ignored; Minecraft's ops use them.
        return new RegistryOps<>(delegate);
    }

    @Override
    public <U> T convertFrom(DynamicOps<U> inOps, U input) {
        return delegate.convertFrom(inOps, input);
    }
}
