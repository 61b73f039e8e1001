// Stand-in for Minecraft's client: the local player and level view, the open screen, ticks, frames, particles, sounds, boss bars.
package net.minecraft.client;

import com.mojang.logging.LogUtils;

import java.util.List;


import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.BossHealthOverlay;
import net.minecraft.client.gui.components.LerpingBossEvent;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

public class Minecraft {
    // The GUI is a fixed size: there is no window.
    public static final int GUI_WIDTH = 427;
    public static final int GUI_HEIGHT = 240;
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Minecraft INSTANCE = new Minecraft();

    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public final Font font = new Font();
    private final SoundManager soundManager = new SoundManager();
    private final ParticleEngine particleEngine = new ParticleEngine();
    private final BossHealthOverlay bossOverlay = new BossHealthOverlay();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public BossHealthOverlay getBossOverlay() {
        return bossOverlay;
    }

    public List<LerpingBossEvent> getVisibleBossBars() {
        return bossOverlay.getVisible();
    }

    public List<Particle> getParticles() {
        return particleEngine.getParticles();
    }

    /**
     * A null screen stays null here, while the game opens its title screen when no level is loaded
     * and its death screen when the player is dead. Unlike the game's setScreen, it performs no
     * other steps.
     */
    public void setScreen(Screen newScreen) {
        if (screen != null) {
            screen.removed();
        }
        screen = newScreen;
        if (newScreen != null) {
            newScreen.init(this, GUI_WIDTH, GUI_HEIGHT);
        }
    }

    // Joins (or, after a dimension change, moves) the local client to this server player's level.
    public void setLocalPlayer(ServerPlayer serverPlayer) {
        boolean samePlayer = player != null && player.getUUID().equals(serverPlayer.getUUID());
        AbstractContainerMenu open = samePlayer ? player.containerMenu : null;
        level = new ClientLevel(serverPlayer.serverLevel());
        player = new LocalPlayer(level, serverPlayer);
        player.containerMenu = open;
    }

    // Leaves the world: no player, level, screen, particles or boss bars.
    public void disconnect() {
        setScreen(null);
        player = null;
        level = null;
        particleEngine.clearParticles();
        bossOverlay.reset();
    }

    public void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (player != null) {
            player.syncFromServer();
            syncMenu();
        }
        if (screen != null) {
            screen.tick();
        }
        particleEngine.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    public GuiGraphics renderFrame() {
        GuiGraphics graphics = new GuiGraphics();
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Pre(graphics));
        bossOverlay.render(graphics, GUI_WIDTH);
        if (screen != null) {
            screen.render(graphics, 0, 0, 1.0F);
        }
        return graphics;
    }

    public void openMenuFromServer(MenuType<?> type, int containerId, Component title, RegistryFriendlyByteBuf data) {
        if (player == null) {
            return;
        }
        AbstractContainerMenu menu = type.create(containerId, player.getInventory(), data);
        Screen menuScreen = MenuScreens.create(menu, player.getInventory(), title);
        if (menuScreen == null) {
            LOGGER.warn("No screen registered for menu type {}", type);
            return;
        }
        player.containerMenu = menu;
        syncMenu();
        setScreen(menuScreen);
    }

    public void addParticleFromServer(ParticleOptions options, double x, double y, double z,
            double dx, double dy, double dz, double speed) {
        if (level != null) {
            particleEngine.createParticle(options, level, x, y, z, dx * speed, dy * speed, dz * speed);
        }
    }

    // A slot click goes to the server's menu, as the game's click packet does, and the result comes back.
    public void handleInventoryMouseClick(int containerId, int slotId, int button, ClickType type) {
        if (player == null) {
            return;
        }
        ServerPlayer serverPlayer = player.getServerPlayer();
        AbstractContainerMenu serverMenu = serverPlayer.containerMenu;
        if (serverMenu != null && serverMenu.containerId == containerId) {
            // The click runs on the server's menu and the result is then copied back, while the
            // game first runs it on the client's menu and sends the changed slots to the server.
            serverMenu.clicked(slotId, button, type, serverPlayer);
            syncMenu();
        } else if (player.containerMenu != null && player.containerMenu.containerId == containerId) {
            player.containerMenu.clicked(slotId, button, type, player);
        }
    }

    // Sends changed slots and the carried stack of the server's open menu to the client's, and closes
    // the client's menu when the server's has closed.
    private void syncMenu() {
        AbstractContainerMenu clientMenu = player.containerMenu;
        if (clientMenu == null) {
            return;
        }
        AbstractContainerMenu serverMenu = player.getServerPlayer().containerMenu;
        if (serverMenu == null || serverMenu.containerId != clientMenu.containerId) {
            player.containerMenu = null;
            if (screen instanceof MenuAccess<?> access && access.getMenu() == clientMenu) {
                setScreen(null);
            }
            return;
        }
        for (int i = 0; i < Math.min(serverMenu.slots.size(), clientMenu.slots.size()); i++) {
            ItemStack remote = serverMenu.getSlot(i).getItem();
            if (!ItemStack.matches(remote, clientMenu.getSlot(i).getItem())) {
                clientMenu.getSlot(i).set(remote.copy());
            }
        }
        clientMenu.setCarried(serverMenu.getCarried().copy());
    }
}
