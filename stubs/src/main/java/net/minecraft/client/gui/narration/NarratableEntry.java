// Stand-in for Minecraft's NarratableEntry: marks an element the narrator could read (no narration here).
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
}
