// Stand-in for FML's net.neoforged.fml.config.IConfigSpec.
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;

/** What a config file holds: its values, their defaults and comments. */
public interface IConfigSpec {
    /** Takes the values from {@code config}, putting defaults and comments in it; true when any value was missing or invalid. */
    boolean correct(CommentedConfig config);
}
