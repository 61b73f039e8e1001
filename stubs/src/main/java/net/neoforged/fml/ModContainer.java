// Stand-in for FML's ModContainer: the loaded mod's id, its mod bus and the configs it registered.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.List;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;

public class ModContainer {
    public record RegisteredConfig(ModConfig.Type type, IConfigSpec spec) {
    }

    private final List<RegisteredConfig> configs = new ArrayList<>();

    public ModContainer(String modId, IEventBus eventBus) {
    }

    public void registerConfig(ModConfig.Type type, IConfigSpec spec) {
        configs.add(new RegisteredConfig(type, spec));
    }

    public List<RegisteredConfig> getConfigs() {
        return configs;
    }
}
