// Stand-in for Jade's IPluginConfig: the player's Jade settings (nothing is switched off here).
package snownee.jade.api.config;

public interface IPluginConfig {
}
