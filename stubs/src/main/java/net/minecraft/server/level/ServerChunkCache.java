// Stand-in for Minecraft's ServerChunkCache: every chunk of the flat world stays loaded, so tickets change nothing.
package net.minecraft.server.level;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;

public class ServerChunkCache {
    public ServerChunkCache(ServerLevel level) {
    }

    public <T> void addRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T value) {
    }

    public <T> void removeRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T value) {
    }

    // Clients see the server's own entity objects, so there is nothing to send.
    public void broadcast(Entity entity, Packet<?> packet) {
    }
}
