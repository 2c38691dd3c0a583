// Stand-in for NeoForge SPI's net.neoforged.neoforgespi.language.IModInfo.
package net.neoforged.neoforgespi.language;

/** One {@code [[mods]]} entry of a {@code META-INF/neoforge.mods.toml}. */
public final class IModInfo {
    private final String modId;
    private final String version;

    public IModInfo(String modId, String version) {
        this.modId = modId;
        this.version = version;
    }

    public String getModId() {
        return modId;
    }

    /**
     * This is a String here. NeoForge's gives an ArtifactVersion.
     */
    public String getVersion() {
        return version;
    }
}
