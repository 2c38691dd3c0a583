// Stand-in for FML's net.neoforged.fml.event.config.ModConfigEvent.
package net.neoforged.fml.event.config;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.config.ModConfig;

/** Posted on a mod's bus when one of its configs is read. */
public abstract class ModConfigEvent extends Event {
    /**
     * Unlike NeoForge, this has no Unloading event.
     */
    private final ModConfig config;

    protected ModConfigEvent(ModConfig config) {
        this.config = config;
    }

    public ModConfig getConfig() {
        return config;
    }

    /** The first read, at start. */
    public static final class Loading extends ModConfigEvent {
        public Loading(ModConfig config) {
            super(config);
        }
    }

    /** A read of a file that changed while the server ran. */
    public static final class Reloading extends ModConfigEvent {
        public Reloading(ModConfig config) {
            super(config);
        }
    }
}
