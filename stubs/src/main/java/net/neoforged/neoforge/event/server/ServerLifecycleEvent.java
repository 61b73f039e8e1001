// Stand-in for NeoForge's ServerLifecycleEvent: the base of server start/stop events.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.Event;

public abstract class ServerLifecycleEvent extends Event {
    protected ServerLifecycleEvent(MinecraftServer server) {
    }
}
