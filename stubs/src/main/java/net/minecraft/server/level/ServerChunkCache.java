// Stand-in for Minecraft's ServerChunkCache: chunk tickets counted per chunk (every chunk of the flat world is loaded).
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;

public class ServerChunkCache {
    private final Map<ChunkPos, Integer> tickets = new HashMap<>();

    public ServerChunkCache(ServerLevel level) {
    }

    public <T> void addRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T value) {
        tickets.merge(pos, 1, Integer::sum);
    }

    public <T> void removeRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T value) {
        tickets.computeIfPresent(pos, (p, n) -> n > 1 ? n - 1 : null);
    }

    public Map<ChunkPos, Integer> getTickets() {
        return tickets;
    }

    // Clients see the server's own entity objects, so there is nothing to send.
    public void broadcast(Entity entity, Packet<?> packet) {
    }
}
