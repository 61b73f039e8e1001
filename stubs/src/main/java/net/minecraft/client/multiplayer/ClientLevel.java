// Stand-in for Minecraft's ClientLevel: the client's view of the local player's server level (same entity objects).
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final ServerLevel view;

    public ClientLevel(ServerLevel view) {
        super(view.dimension(), true);
        this.view = view;
    }

    public ServerLevel getServerLevel() {
        return view;
    }

    @Override
    public Iterable<Entity> getAllEntities() {
        return view.getAllEntities();
    }

    public Iterable<Entity> entitiesForRendering() {
        return view.getAllEntities();
    }

    @Override
    public long getGameTime() {
        return view.getGameTime();
    }
}
