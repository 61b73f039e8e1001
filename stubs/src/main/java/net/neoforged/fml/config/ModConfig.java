// Stand-in for FML's ModConfig: one registered config of a mod, with its type and spec.
package net.neoforged.fml.config;

public class ModConfig {
    public enum Type {
        COMMON, CLIENT
    }
}
