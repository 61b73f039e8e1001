// Stand-in for Minecraft's ServerBossEvent: a boss bar shown to the players added to it.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.LerpingBossEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

public class ServerBossEvent extends BossEvent {
    private final List<ServerPlayer> players = new ArrayList<>();

    public ServerBossEvent(Component name) {
        super(UUID.randomUUID(), name);
    }

    public void addPlayer(ServerPlayer player) {
        if (!players.contains(player)) {
            players.add(player);
            // Only the local client's overlay gets the bar; the game sends an add packet instead.
            if (player.viewedByLocalClient()) {
                Minecraft.getInstance().getBossOverlay().add(new LerpingBossEvent(getId(), getName()));
            }
        }
    }
}
