// Stand-in for Jade's IPluginConfig: the player's Jade settings (nothing is switched off here).
package snownee.jade.api.config;

import net.minecraft.resources.ResourceLocation;

public interface IPluginConfig {
    default boolean get(ResourceLocation key) {
        return true;
    }
}
