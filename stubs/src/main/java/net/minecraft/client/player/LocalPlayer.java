// Stand-in for Minecraft's LocalPlayer: the client's copy of the local server player (same id and UUID), synced each tick.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class LocalPlayer extends net.minecraft.world.entity.player.Player {
    private final ServerPlayer serverPlayer;

    public LocalPlayer(ClientLevel level, ServerPlayer serverPlayer) {
        super(level, serverPlayer.getGameProfile());
        this.serverPlayer = serverPlayer;
        setId(serverPlayer.getId());
        syncFromServer();
    }

    public ServerPlayer getServerPlayer() {
        return serverPlayer;
    }

    // What the server sends the client: position, selected slot and changed inventory slots.
    public void syncFromServer() {
        setPos(serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ());
        Inventory mine = getInventory();
        Inventory theirs = serverPlayer.getInventory();
        mine.selected = theirs.selected;
        for (int i = 0; i < theirs.getContainerSize(); i++) {
            if (!ItemStack.matches(mine.getItem(i), theirs.getItem(i))) {
                mine.setItem(i, theirs.getItem(i).copy());
            }
        }
    }

    @Override
    public boolean isCreative() {
        return serverPlayer.isCreative();
    }

    // Closing on the client closes the server's menu too, as the game's close packet does.
    @Override
    public void closeContainer() {
        serverPlayer.closeContainer();
        containerMenu = null;
        Minecraft.getInstance().setScreen(null);
    }
}
