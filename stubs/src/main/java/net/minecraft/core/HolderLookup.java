// Stand-in for Minecraft's HolderLookup: the registry lookups handed to save/load code.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
