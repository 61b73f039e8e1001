// Stand-in for Minecraft's BlockState: the state of a block, solid or air, and its tag membership.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;

public class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) {
        return block.isSolid();
    }

    public boolean is(TagKey<Block> tag) {
        return block.getTags().contains(tag);
    }

    @Override
    public String toString() {
        return block.toString();
    }
}
