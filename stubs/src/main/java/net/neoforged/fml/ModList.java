// Stand-in for FML's net.neoforged.fml.ModList.
package net.neoforged.fml;

import java.util.List;

import net.neoforged.neoforgespi.language.IModInfo;

/** The loaded mods, as the launcher found them. */
public final class ModList {
    private static ModList instance = new ModList(List.of());

    private final List<IModInfo> mods;

    private ModList(List<IModInfo> mods) {
        this.mods = List.copyOf(mods);
    }

    public static ModList get() {
        return instance;
    }

    /**
     * Takes only mod infos, where the loader's version also takes the mod files.
     */
    public static ModList of(List<IModInfo> mods) {
        instance = new ModList(mods);
        return instance;
    }

    public List<IModInfo> getMods() {
        return mods;
    }
}
