// Stand-in for Minecraft's Direction: the one block face the mod names.
package net.minecraft.core;

public enum Direction {
    UP
}
