// Stand-in for Minecraft's Block: a named block kind, solid or not, with its block tags.
package net.minecraft.world.level.block;

import java.util.HashSet;
import java.util.Set;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final String id;
    private final boolean solid;
    /**
     * Tags are a mutable set held by the block here; the game resolves block tags through the
     * block's registry holder.
     */
    private final Set<TagKey<Block>> tags = new HashSet<>();
    private final BlockState defaultState;

    public Block(String id, boolean solid) {
        this.id = id;
        this.solid = solid;
        this.defaultState = new BlockState(this);
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public boolean isSolid() {
        return solid;
    }

    public Set<TagKey<Block>> getTags() {
        return tags;
    }

    @Override
    public String toString() {
        return "Block{" + id + "}";
    }
}
