/*
 * Shows the player's tribe members as a scrollable two-column grid of cards built from a
 * TribeMenuDataPacket, and turns clicks on those cards into packets sent to the server. The screen
 * is built from one packet and later given newer ones through updateFromPacket, which keeps each
 * card in the position it first appeared. tick asks the server for fresh data every 20 ticks, and
 * again 5 ticks after any button action. renderCards and mouseClicked compute the same card
 * positions from the entry list and the scroll offset. Cooldown and respawn timers count down
 * locally from the screen tick at which the last packet arrived.
 */
package com.mibefen.tribesandlegion.client.screen;

import com.mibefen.tribesandlegion.network.RequestMobInventoryPacket;
import com.mibefen.tribesandlegion.network.RequestTribeMenuPacket;
import com.mibefen.tribesandlegion.network.ServerTribeActionPacket;
import com.mibefen.tribesandlegion.network.TribeMenuDataPacket;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.network.PacketDistributor;

public class TribeMenuScreen extends Screen {
    private static final ResourceLocation MENU_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "tribes_and_legion", "textures/gui/tribe_menu.png");
    private static final ResourceLocation INFO_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "tribes_and_legion", "textures/gui/new_infrom.png");
    private static final int WIDTH = 256;
    private static final int HEIGHT = 222;
    private static final int CARD_WIDTH = 111;
    private static final int CARD_HEIGHT = 56;
    private static final int CARD_RENDER_X = 1;
    private static final int CARD_RENDER_Y = 1;
    /**
     * The model area on a card spans x 1..56 and y 1..55, relative to the card. The entity model
     * or the respawn timer is drawn inside it.
     */
    private static final int CARD_RENDER_WIDTH = 55;
    private static final int CARD_RENDER_HEIGHT = 54;
    private static final int COLUMN_GAP = 10;
    private static final int ROW_GAP = 6;
    private static final int COLUMNS = 2;
    private static final int ABANDON_X = 2;
    private static final int ABANDON_Y = 46;
    private static final int ABANDON_SIZE = 8;
    /**
     * The screen sends a periodic menu request every this many ticks while it is open.
     */
    private static final int REFRESH_INTERVAL_TICKS = 20;
    /**
     * A button action schedules an extra menu request after this many ticks, so the result shows
     * up sooner than the next periodic refresh.
     */
    private static final int ACTION_REFRESH_DELAY_TICKS = 5;

    private TribeMenuDataPacket packet;
    /**
     * Holds the command-mode label shown for each mob. It can differ from the packet for a short
     * time, because a mode click writes the guessed next mode here before the server answers.
     */
    private final Map<UUID, String> visibleModes = new HashMap<>();
    /**
     * Holds UUIDs in the order they were first seen. It fixes card positions across refreshes, so
     * a card keeps its slot even when the server sends entries in a different order.
     */
    private final List<UUID> entryOrder = new ArrayList<>();
    /**
     * Vertical pixel offset of the grid. Scrolling keeps it a multiple of the 62-pixel row pitch
     * (56 + 6).
     */
    private int scroll;
    private long screenTicks;
    /**
     * The value of screenTicks when the current packet arrived. Timers subtract the ticks elapsed
     * since then from the packet's remaining ticks.
     */
    private long packetReceivedAtScreenTick;
    private int refreshCooldownTicks;
    /**
     * Counts down to a one-off refresh. A value of 0 means no refresh is pending.
     */
    private int actionRefreshDelayTicks;

    /**
     * The first packet's own order becomes the initial card order. Both tick fields start at 0, so
     * timers count from construction.
     */
    public TribeMenuScreen(TribeMenuDataPacket packet) {
        super(Component.literal(packet.tribeName()));
        this.packet = packet;
        for (TribeMenuDataPacket.Entry entry : packet.entries()) {
            visibleModes.put(entry.entityUUID(), entry.commandMode());
            entryOrder.add(entry.entityUUID());
        }
    }

    /**
     * New UUIDs are appended after the known ones, and UUIDs missing from the packet are dropped.
     * The list is then sorted by that order. The server's modes overwrite any optimistic mode, and
     * scroll is clamped in case rows disappeared.
     */
    public void updateFromPacket(TribeMenuDataPacket packet) {
        packetReceivedAtScreenTick = screenTicks;
        for (TribeMenuDataPacket.Entry entry : packet.entries()) {
            if (!entryOrder.contains(entry.entityUUID())) {
                entryOrder.add(entry.entityUUID());
            }
        }
        entryOrder.removeIf(uuid -> packet.entries().stream().noneMatch(entry -> entry.entityUUID().equals(uuid)));
        this.packet = orderedPacket(packet);
        for (TribeMenuDataPacket.Entry entry : packet.entries()) {
            visibleModes.put(entry.entityUUID(), entry.commandMode());
        }
        visibleModes.keySet().removeIf(uuid -> packet.entries().stream().noneMatch(entry -> entry.entityUUID().equals(uuid)));
        clampScroll();
    }

    /**
     * List.sort is stable and each UUID has a distinct index, so the result follows entryOrder
     * exactly. Any entry not found in entryOrder would sort to the end through MAX_VALUE.
     */
    private TribeMenuDataPacket orderedPacket(TribeMenuDataPacket packet) {
        List<TribeMenuDataPacket.Entry> ordered = new ArrayList<>(packet.entries());
        ordered.sort(Comparator.comparingInt(entry -> {
            int index = entryOrder.indexOf(entry.entityUUID());
            return index < 0 ? Integer.MAX_VALUE : index;
        }));
        return new TribeMenuDataPacket(packet.tribeName(), ordered);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.renderBackground(graphics, mouseX, mouseY, partialTick);
        int left = (this.width - WIDTH) / 2;
        int top = (this.height - HEIGHT) / 2;
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        graphics.blit(MENU_TEXTURE, left, top, 0.0F, 0.0F, WIDTH, HEIGHT, WIDTH, HEIGHT);
        graphics.drawString(this.font, this.title, left + 8, top + 6, 0xffffCC00, false);
        this.renderCards(graphics, left, top, mouseX, mouseY);
        this.renderWidgets(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.renderTransparentBackground(graphics);
    }

    /**
     * The renderables are drawn by hand because the overridden render skips the base
     * implementation that would draw them.
     */
    private void renderWidgets(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (Renderable renderable : this.renderables) {
            renderable.render(graphics, mouseX, mouseY, partialTick);
        }
    }

    /**
     * Row pitch is 62 px and the content band is 192 px tall (top+20 to top+212). Rows 0 to 2 fit,
     * at offsets 20, 82 and 144, while row 3 at 206 would end at 262 and is skipped. Only whole
     * cards are drawn. The scissor clips the content to the panel interior.
     */
    private void renderCards(GuiGraphics graphics, int left, int top, int mouseX, int mouseY) {
        List<TribeMenuDataPacket.Entry> entries = packet.entries();
        int contentLeft = left + 9;
        int contentTop = top + 20;
        int contentBottom = top + HEIGHT - 10;
        graphics.enableScissor(contentLeft, contentTop, left + WIDTH - 8, contentBottom);
        for (int index = 0; index < entries.size(); index++) {
            int column = index % COLUMNS;
            int row = index / COLUMNS;
            int cardX = contentLeft + column * (CARD_WIDTH + COLUMN_GAP);
            int cardY = contentTop + row * (CARD_HEIGHT + ROW_GAP) - scroll;
            if (cardY < contentTop || cardY + CARD_HEIGHT > contentBottom) {
                continue;
            }
            TribeMenuDataPacket.Entry entry = entries.get(index);
            graphics.blit(INFO_TEXTURE, cardX, cardY, 0.0F, 0.0F, CARD_WIDTH, CARD_HEIGHT, CARD_WIDTH, CARD_HEIGHT);
            if (entry.dead()) {
                renderRespawnTimer(graphics, entry, cardX, cardY);
            } else {
                renderMob(graphics, entry.entityId(), cardX, cardY, mouseX, mouseY);
                drawAbandonButton(graphics, cardX + ABANDON_X, cardY + ABANDON_Y);
            }
            graphics.drawString(this.font, shortText(entry.displayName(), 13), cardX + 2, cardY + 2, 0xffffffff, false);
            // Derived again each frame, so the TP label counts down between server packets.
            long tpCooldown = currentCooldown(entry, true);
            boolean alive = !entry.dead();
            this.drawButton(graphics, cardX + 59, cardY + 6, 47, 10, "Inventory", 0.75F, alive && entry.loaded());
            this.drawButton(graphics, cardX + 59, cardY + 20, 22, 13, cooldownLabel("TP", tpCooldown), 0.75F, alive && tpCooldown <= 0L);
            this.drawButton(graphics, cardX + 84, cardY + 20, 22, 13, "Find", 0.65F, alive);
            // Falls back to the packet's mode if the entry has no optimistic value.
            String mode = visibleModes.getOrDefault(entry.entityUUID(), entry.commandMode());
            this.drawButton(graphics, cardX + 59, cardY + 38, 47, 13, shortText(mode, 9), 0.75F, alive);
            if (entry.dead()) {
                graphics.drawString(this.font, "Fallen", cardX + 4, cardY + CARD_HEIGHT - 10, 0xffFF7070, false);
            } else if (!entry.loaded()) {
                graphics.drawString(this.font, "Away", cardX + 4, cardY + CARD_HEIGHT - 10, 0xffffCC00, false);
            }
        }
        graphics.disableScissor();
        // Checked after the scissor is disabled, so the centred message is not clipped.
        if (entries.isEmpty()) {
            graphics.drawCenteredString(this.font, "No tribe members", left + WIDTH / 2, top + HEIGHT / 2, 0x404040);
        }
    }

    /**
     * For example, 1250 remaining ticks become "1:03" below the "RESPAWN" caption, both centred on
     * the card's model area.
     */
    private void renderRespawnTimer(GuiGraphics graphics, TribeMenuDataPacket.Entry entry, int cardX, int cardY) {
        int centerX = cardX + CARD_RENDER_X + CARD_RENDER_WIDTH / 2;
        int centerY = cardY + CARD_RENDER_Y + CARD_RENDER_HEIGHT / 2;
        graphics.drawCenteredString(this.font, "RESPAWN", centerX, centerY - 9, 0xffFFA0A0);
        graphics.drawCenteredString(this.font, respawnLabel(currentRespawnCooldown(entry)), centerX, centerY + 3, 0xffffffff);
    }

    private void drawAbandonButton(GuiGraphics graphics, int x, int y) {
        final int size = ABANDON_SIZE;
        final int border = 0xffFFA0A0;
        final int fill = 0xff3A1414;
        final int shadow = 0xff3F0000;
        graphics.fill(x, y, x + size, y + size, fill);
        graphics.fill(x, y, x + size, y + 1, border);
        graphics.fill(x, y, x + 1, y + size, border);
        graphics.fill(x + size - 1, y, x + size, y + size, shadow);
        graphics.fill(x, y + size - 1, x + size, y + size, shadow);
        graphics.drawString(this.font, "x", x + 2, y, 0xffffffff, false);
    }

    /**
     * The entity is looked up by its numeric id in the client level. A mob that is not loaded on
     * the client is simply not drawn.
     */
    private void renderMob(GuiGraphics graphics, int entityId, int cardX, int cardY, int mouseX, int mouseY) {
        if (Minecraft.getInstance().level == null) {
            return;
        }
        var entity = Minecraft.getInstance().level.getEntity(entityId);
        if (!(entity instanceof LivingEntity living)) {
            return;
        }
        // Any RuntimeException from entity rendering is dropped so the remaining cards still draw.
        // The inner finally pops this scissor even when rendering throws, which leaves the
        // card-area scissor from renderCards in place.
        try {
            int left = cardX + CARD_RENDER_X;
            int top = cardY + CARD_RENDER_Y;
            int right = left + CARD_RENDER_WIDTH;
            int bottom = top + CARD_RENDER_HEIGHT;
            int scale = getEntityRenderScale(living, CARD_RENDER_WIDTH, CARD_RENDER_HEIGHT);
            graphics.enableScissor(left, top, right, bottom);
            try {
                InventoryScreen.renderEntityInInventoryFollowsMouse(graphics, left, top, right, bottom, scale, 0.0F,
                        mouseX, mouseY, living);
            } finally {
                graphics.disableScissor();
            }
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * For example, an entity with height 1.95 and width 0.6 gives heightScale 44/1.95 → 22 and
     * widthScale 43/0.6 → 71. The smaller value, 22, is clamped to the range 5..20, giving 20.
     * Bounding boxes under 0.5 count as 0.5.
     */
    private int getEntityRenderScale(LivingEntity entity, int width, int height) {
        float entityHeight = Math.max(0.5F, entity.getBbHeight());
        float entityWidth = Math.max(0.5F, entity.getBbWidth());
        int heightScale = (int) ((height - 10) / entityHeight);
        int widthScale = (int) ((width - 12) / entityWidth);
        return Math.max(5, Math.min(20, Math.min(heightScale, widthScale)));
    }

    private void drawButton(GuiGraphics graphics, int x, int y, int width, int height, String label) {
        this.drawButton(graphics, x, y, width, height, label, 1.0F);
    }

    private void drawButton(GuiGraphics graphics, int x, int y, int width, int height, String label, float textScale) {
        this.drawButton(graphics, x, y, width, height, label, textScale, true);
    }

    /**
     * enabled only changes colours. Whether a click does anything is decided separately in
     * mouseClicked.
     */
    private void drawButton(GuiGraphics graphics, int x, int y, int width, int height, String label, float textScale,
            boolean enabled) {
        final int fill = enabled ? 0xffE3E3E3 : 0xff8B8B8B;
        final int highlight = 0xffffffff;
        final int shadow = 0xff555555;
        graphics.fill(x, y, x + width, y + height, fill);
        graphics.fill(x, y, x + width, y + 1, highlight);
        graphics.fill(x, y, x + 1, y + height, highlight);
        graphics.fill(x + width - 1, y, x + width, y + height, shadow);
        graphics.fill(x, y + height - 1, x + width, y + height, shadow);
        final int textColor = enabled ? 0xff202020 : 0xff404040;
        // At scale 1 the text is drawn directly, at least 2 px from the top. Other scales
        // translate and scale the pose. For example, a height of 13 at scale 0.65 places the 8-px
        // glyph row at y + (13 − 5.2)/2 = y + 3.9, and the scaled text width is used to centre it
        // horizontally.
        if (textScale == 1.0F) {
            graphics.drawCenteredString(this.font, label, x + width / 2, y + Math.max(2, (height - 8) / 2), textColor);
            return;
        }
        graphics.pose().pushPose();
        float centeredX = x + (width - this.font.width(label) * textScale) / 2.0F;
        graphics.pose().translate(centeredX, y + (height - 8.0F * textScale) / 2.0F, 0.0F);
        graphics.pose().scale(textScale, textScale, 1.0F);
        graphics.drawString(this.font, label, 0, 0, textColor, false);
        graphics.pose().popPose();
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int left = (this.width - WIDTH) / 2;
        int top = (this.height - HEIGHT) / 2;
        int contentLeft = left + 9;
        int contentTop = top + 20;
        int contentBottom = top + HEIGHT - 10;
        List<TribeMenuDataPacket.Entry> entries = packet.entries();

        for (int index = 0; index < entries.size(); index++) {
            int column = index % COLUMNS;
            int row = index / COLUMNS;
            int cardX = contentLeft + column * (CARD_WIDTH + COLUMN_GAP);
            int cardY = contentTop + row * (CARD_HEIGHT + ROW_GAP) - scroll;
            // Cards are matched on their row first, and cards that renderCards skips take no
            // clicks. The hit boxes below must mirror the coordinates used in renderCards.
            if (mouseY < cardY || mouseY > cardY + CARD_HEIGHT
                    || cardY < contentTop || cardY + CARD_HEIGHT > contentBottom) {
                continue;
            }
            TribeMenuDataPacket.Entry entry = entries.get(index);
            // A dead card absorbs every click inside it, so its abandon and action areas do
            // nothing.
            if (entry.dead() && inside(mouseX, mouseY, cardX, cardY, CARD_WIDTH, CARD_HEIGHT)) {
                return true;
            }
            if (inside(mouseX, mouseY, cardX + ABANDON_X, cardY + ABANDON_Y, ABANDON_SIZE, ABANDON_SIZE)) {
                playButtonSound();
                confirmAbandon(entry);
                return true;
            }
            if (inside(mouseX, mouseY, cardX + 59, cardY + 6, 47, 10)) {
                // An Away mob's Inventory button consumes the click without sending anything,
                // which matches its disabled look.
                if (!entry.loaded()) {
                    return true;
                }
                playButtonSound();
                PacketDistributor.sendToServer(new RequestMobInventoryPacket(entry.entityId()));
                requestSoon();
                return true;
            }
            if (inside(mouseX, mouseY, cardX + 59, cardY + 20, 22, 13)) {
                // The same local countdown that greys the TP button blocks the click here.
                if (currentCooldown(entry, true) > 0L) {
                    return true;
                }
                playButtonSound();
                sendAction(entry, ServerTribeActionPacket.Action.TELEPORT_TO_PLAYER);
                requestSoon();
                return true;
            }
            if (inside(mouseX, mouseY, cardX + 84, cardY + 20, 22, 13)) {
                playButtonSound();
                sendAction(entry, ServerTribeActionPacket.Action.LOCATE_MOB);
                requestSoon();
                return true;
            }
            if (inside(mouseX, mouseY, cardX + 59, cardY + 38, 47, 13)) {
                playButtonSound();
                // The next mode is shown right away, assuming the server cycles modes in the same
                // order. The next packet replaces it with the real mode.
                String mode = nextVisibleMode(visibleModes.getOrDefault(entry.entityUUID(), entry.commandMode()));
                visibleModes.put(entry.entityUUID(), mode);
                sendAction(entry, ServerTribeActionPacket.Action.CYCLE_MODE);
                requestSoon();
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    private void sendAction(TribeMenuDataPacket.Entry entry, ServerTribeActionPacket.Action action) {
        PacketDistributor.sendToServer(new ServerTribeActionPacket(entry.entityId(), entry.entityUUID(), action));
    }

    /**
     * The confirm dialog replaces this screen, and its callback reopens this same instance on both
     * yes and no, so scroll and ordering survive. On yes, the card is removed locally before the
     * server's refresh arrives.
     */
    private void confirmAbandon(TribeMenuDataPacket.Entry entry) {
        Minecraft.getInstance().setScreen(new ConfirmScreen(confirmed -> {
            if (confirmed) {
                playButtonSound();
                this.sendAction(entry, ServerTribeActionPacket.Action.ABANDON);
                visibleModes.remove(entry.entityUUID());
                packet.entries().removeIf(visible -> visible.entityUUID().equals(entry.entityUUID()));
                requestSoon();
            }
            Minecraft.getInstance().setScreen(this);
        }, Component.literal("Abandon mob?"), Component.literal("Remove " + entry.displayName() + " from your tribe?")));
    }

    /**
     * Cycles PASSIVE → FOLLOW → STAY → GUARD → MOVE → PASSIVE. Any unrecognised mode also maps to
     * PASSIVE.
     */
    private String nextVisibleMode(String mode) {
        return switch (mode) {
            case "PASSIVE" -> "FOLLOW";
            case "FOLLOW" -> "STAY";
            case "STAY" -> "GUARD";
            case "GUARD" -> "MOVE";
            default -> "PASSIVE";
        };
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Three rows are visible: (222 − 30 + 6) / 62 = 3. For 7 entries there are 4 rows, so
        // maxRows is 1 and scroll ranges over 0..62. Only the sign of scrollY is used, so each
        // wheel event moves exactly one row. Wheel-up at 62 gives (1 − 1) × 62 = 0.
        int maxRows = Math.max(0, (packet.entries().size() + COLUMNS - 1) / COLUMNS - Math.max(1, (HEIGHT - 30 + ROW_GAP) / (CARD_HEIGHT + ROW_GAP)));
        // Scrolling snaps to whole card rows
        scroll = Math.max(0, Math.min(maxRows * (CARD_HEIGHT + ROW_GAP), (scroll / (CARD_HEIGHT + ROW_GAP) - (int) Math.signum(scrollY)) * (CARD_HEIGHT + ROW_GAP)));
        return true;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * The right and bottom edges are exclusive.
     */
    private boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    private void playButtonSound() {
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
    }

    /**
     * For example, a 15-character name with limit 13 becomes its first 12 characters plus ".",
     * which keeps the result at 13 characters.
     */
    private String shortText(String text, int maxLength) {
        if (text == null) {
            return "";
        }
        return text.length() <= maxLength ? text : text.substring(0, maxLength - 1) + ".";
    }

    /**
     * Ticks round up to whole seconds, and the prefix is dropped while cooling down. For example,
     * 25 ticks gives (25 + 19) / 20 = 2, shown as "2s".
     */
    private String cooldownLabel(String prefix, long ticks) {
        if (ticks <= 0L) {
            return prefix;
        }
        long seconds = (ticks + 19L) / 20L;
        return seconds + "s";
    }

    /**
     * The result never goes below 0, so a finished cooldown reads as 0 and enables the button.
     */
    private long currentCooldown(TribeMenuDataPacket.Entry entry, boolean teleportCooldown) {
        long elapsed = ticksSincePacket();
        return Math.max(0L, entry.tpCooldownRemainingTicks() - elapsed);
    }

    private long currentRespawnCooldown(TribeMenuDataPacket.Entry entry) {
        long elapsed = ticksSincePacket();
        return Math.max(0L, entry.respawnRemainingTicks() - elapsed);
    }

    /**
     * Clamped at 0 so elapsed time cannot go negative.
     */
    private long ticksSincePacket() {
        return Math.max(0L, screenTicks - packetReceivedAtScreenTick);
    }

    /**
     * Zero or less shows "NOW". Otherwise the ticks round up to seconds and are split into minutes
     * and two-digit seconds.
     */
    private String respawnLabel(long ticks) {
        if (ticks <= 0L) {
            return "NOW";
        }
        long totalSeconds = (ticks + 19L) / 20L;
        long minutes = totalSeconds / 60L;
        long seconds = totalSeconds % 60L;
        return String.format("%d:%02d", minutes, seconds);
    }

    @Override
    public void tick() {
        super.tick();
        screenTicks++;
        // The pending action refresh fires on the tick its counter reaches 0. The periodic counter
        // keeps running on its own, so both requests can go out on the same tick.
        if (actionRefreshDelayTicks > 0 && --actionRefreshDelayTicks == 0) {
            requestMenuRefresh();
        }
        if (++refreshCooldownTicks >= REFRESH_INTERVAL_TICKS) {
            refreshCooldownTicks = 0;
            requestMenuRefresh();
        }
    }

    private void requestSoon() {
        actionRefreshDelayTicks = ACTION_REFRESH_DELAY_TICKS;
    }

    private void requestMenuRefresh() {
        PacketDistributor.sendToServer(new RequestTribeMenuPacket());
    }

    /**
     * Unlike scrolling, this only clamps the offset and does not snap it to a row boundary.
     */
    private void clampScroll() {
        int maxRows = Math.max(0, (packet.entries().size() + COLUMNS - 1) / COLUMNS - Math.max(1, (HEIGHT - 30 + ROW_GAP) / (CARD_HEIGHT + ROW_GAP)));
        scroll = Math.max(0, Math.min(maxRows * (CARD_HEIGHT + ROW_GAP), scroll));
    }
}
