// Stand-in for NeoForge's net.neoforged.neoforge.common.ModConfigSpec.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.neoforged.fml.config.IConfigSpec;

/** A config's values by path, with their defaults, comments and what counts as valid. */
public final class ModConfigSpec implements IConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;

    private ModConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = List.copyOf(values);
        this.sectionComments = Map.copyOf(sectionComments);
    }

    @Override
    public boolean correct(CommentedConfig config) {
        boolean corrected = false;
        for (ConfigValue<?> value : values) {
            corrected |= value.take(config);
        }
        sectionComments.forEach(config::setComment);
        return corrected;
    }

    public static final class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new HashMap<>();
        private String comment;

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public Builder push(String name) {
            path.add(name);
            if (comment != null) sectionComments.put(List.copyOf(path), comment);
            comment = null;
            return this;
        }

        public Builder pop() {
            path.remove(path.size() - 1);
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(at(name), defaultValue, comment));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(at(name), defaultValue, comment, min, max));
        }

        public <E extends Enum<E>> EnumValue<E> defineEnum(String name, E defaultValue) {
            return add(new EnumValue<>(at(name), defaultValue, comment));
        }

        /** A list whose every element the validator accepts; new elements would come from the supplier. */
        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String name, List<? extends T> defaultValue,
                Supplier<T> newElement, Predicate<Object> elementValidator) {
            // The newElement supplier is ignored here; NeoForge keeps it for adding list elements
            // in its config screen.
            return add(new ConfigValue<List<? extends T>>(at(name), defaultValue, comment, raw -> raw instanceof List<?> list
                    && list.stream().allMatch(elementValidator) ? Builder.<T>castList(list) : null, value -> value));
        }

        @SuppressWarnings("unchecked")
        private static <T> List<? extends T> castList(List<?> list) {
            return (List<? extends T>) List.copyOf(list);
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values, sectionComments);
        }

        private List<String> at(String name) {
            List<String> full = new ArrayList<>(path);
            full.add(name);
            return List.copyOf(full);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = null;
            return value;
        }
    }

    /** One setting: its path, default and comment, and the value read from the file. */
    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final T defaultValue;
        private final String comment;
        private final Function<Object, T> reader;
        private final Function<T, Object> writer;
        private T value;

        /** {@code reader} gives null for a raw value that is not valid; {@code writer} gives what the file holds. */
        ConfigValue(List<String> path, T defaultValue, String comment, Function<Object, T> reader,
                Function<T, Object> writer) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.reader = reader;
            this.writer = writer;
            this.value = defaultValue;
        }

        @Override
        public T get() {
            // Gives the default until take has run, where NeoForge's get throws when its config is
            // not yet loaded.
            return value;
        }

        /** Takes the file's value, or puts the default in its place; true when it had to. */
        boolean take(CommentedConfig config) {
            Object raw = config.get(path);
            T read = raw == null ? null : reader.apply(raw);
            if (comment != null) config.setComment(path, comment);
            if (read != null) {
                value = read;
                return false;
            }
            value = defaultValue;
            config.set(path, writer.apply(defaultValue));
            return true;
        }
    }

    public static final class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue, String comment) {
            super(path, defaultValue, comment, raw -> raw instanceof Boolean b ? b : null, value -> value);
        }
    }

    public static final class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int defaultValue, String comment, int min, int max) {
            super(path, defaultValue, comment, raw -> raw instanceof Integer i && i >= min && i <= max ? i : null,
                    value -> value);
        }
    }

    public static final class EnumValue<E extends Enum<E>> extends ConfigValue<E> {
        EnumValue(List<String> path, E defaultValue, String comment) {
            super(path, defaultValue, comment, raw -> constantOf(defaultValue.getDeclaringClass(), raw), Enum::name);
        }

        private static <E extends Enum<E>> E constantOf(Class<E> type, Object raw) {
            for (E constant : type.getEnumConstants()) {
                // Accepts only an exact-case name, and String.valueOf turns any raw value, a
                // number too, into text first; NeoForge's defineEnum by default matches names with
                // case ignored.
                if (constant.name().equals(String.valueOf(raw))) return constant;
            }
            return null;
        }
    }
}
