// Stand-in for Minecraft's BossHealthOverlay: the boss bars the client shows, drawn with one NeoForge event each.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.neoforge.client.event.CustomizeGuiOverlayEvent;
import net.neoforged.neoforge.common.NeoForge;

public class BossHealthOverlay {
    private final Map<UUID, LerpingBossEvent> events = new LinkedHashMap<>();
    private final List<LerpingBossEvent> visible = new ArrayList<>();

    public void add(LerpingBossEvent event) {
        events.put(event.getId(), event);
    }

    public void reset() {
        events.clear();
        visible.clear();
    }

    // The bars shown by the last frame (listeners may cancel a bar to hide it).
    public List<LerpingBossEvent> getVisible() {
        return List.copyOf(visible);
    }

    public void render(GuiGraphics graphics, int screenWidth) {
        visible.clear();
        int y = 12;
        for (LerpingBossEvent event : List.copyOf(events.values())) {
            int x = screenWidth / 2 - 91;
            CustomizeGuiOverlayEvent.BossEventProgress progress =
                    new CustomizeGuiOverlayEvent.BossEventProgress(graphics, event, x, y, 10 + 9);
            if (!NeoForge.EVENT_BUS.post(progress).isCanceled()) {
                visible.add(event);
                graphics.drawCenteredString(Minecraft.getInstance().font, event.getName(), screenWidth / 2, y - 9, 0xFFFFFF);
            }
            y += progress.getIncrement();
        }
    }
}
