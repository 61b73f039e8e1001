// Stand-in for Minecraft's TicketType: the kind of a chunk-loading ticket.
package net.minecraft.server.level;

import net.minecraft.world.level.ChunkPos;

public final class TicketType<T> {
    public static final TicketType<ChunkPos> FORCED = new TicketType<>("forced");

    private final String name;

    private TicketType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
