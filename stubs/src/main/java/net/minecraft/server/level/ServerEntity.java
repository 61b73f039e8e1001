// Stand-in for Minecraft's ServerEntity: pairing a player with an entity starts that player's tracking of it.
package net.minecraft.server.level;

import java.util.function.Consumer;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class ServerEntity {
    private final Entity entity;

    public ServerEntity(ServerLevel level, Entity entity, int updateInterval, boolean trackDelta,
                        Consumer<Packet<?>> broadcast) {
        this.entity = entity;
    }

    // The client shares the server's entity objects, so there is no despawn packet to send.
    public void removePairing(ServerPlayer player) {
    }

    public void addPairing(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, entity));
    }
}
