// Stand-in for Minecraft's ChunkAccess: a chunk of the flat world (always present, nothing to generate).
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;

public abstract class ChunkAccess {
    protected ChunkAccess(ChunkPos pos) {
    }
}
