// Stand-in for Minecraft's BlockTags: the block tags the mod checks.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final TagKey<Block> PORTALS = TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace("portals"));

    private BlockTags() {
    }
}
