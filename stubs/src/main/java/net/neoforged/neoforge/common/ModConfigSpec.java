// Stand-in for NeoForge's ModConfigSpec: keys with comments, defaults and ranges; values read the default until set.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.neoforged.fml.config.IConfigSpec;

public class ModConfigSpec implements IConfigSpec {
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = Collections.unmodifiableList(values);
    }

    public List<ConfigValue<?>> getValues() {
        return values;
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment = "";

        public Builder comment(String... lines) {
            comment = String.join(" ", lines);
            return this;
        }

        public Builder push(String section) {
            Collections.addAll(path, section.split("\\."));
            return this;
        }

        public Builder pop() {
            return pop(1);
        }

        public Builder pop(int count) {
            if (count > path.size()) throw new IllegalArgumentException("Attempted to pop " + count + " elements when we only had: " + path);
            for (int i = 0; i < count; i++) path.remove(path.size() - 1);
            return this;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = "";
            return value;
        }

        private List<String> pathOf(String key) {
            List<String> p = new ArrayList<>(path);
            Collections.addAll(p, key.split("\\."));
            return List.copyOf(p);
        }

        public BooleanValue define(String key, boolean defaultValue) {
            return add(new BooleanValue(pathOf(key), comment, defaultValue));
        }

        public IntValue defineInRange(String key, int defaultValue, int min, int max) {
            // The range only goes into the comment text; nothing here rejects or clamps an
            // out-of-range default or set value, whereas NeoForge checks loaded values against it.
            return add(new IntValue(pathOf(key), comment + " [" + min + ".." + max + "]", defaultValue));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values);
        }
    }

    public static class ConfigValue<T> {
        private final List<String> path;
        private final String comment;
        private final T defaultValue;
        private T value;

        ConfigValue(List<String> path, String comment, T defaultValue) {
            this.path = path;
            this.comment = comment;
            this.defaultValue = defaultValue;
        }

        public List<String> getPath() {
            return path;
        }

        // The comment, with the allowed range of a number.
        public String getComment() {
            return comment;
        }

        public T getDefault() {
            return defaultValue;
        }

        public T get() {
            return value != null ? value : defaultValue;
        }

        /**
         * Stores in memory only; NeoForge writes the value into the loaded config and needs it
         * loaded first.
         */
        public void set(T v) {
            value = v;
        }

        @Override
        public String toString() {
            return String.join(".", path) + " = " + get();
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, String comment, boolean defaultValue) {
            super(path, comment, defaultValue);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, String comment, int defaultValue) {
            super(path, comment, defaultValue);
        }
    }
}
