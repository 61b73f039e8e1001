// Stand-in for Minecraft's MemoryStatus: what Brain.checkMemory asks about a memory.
package net.minecraft.world.entity.ai.memory;

public enum MemoryStatus { VALUE_PRESENT, VALUE_ABSENT, REGISTERED }
