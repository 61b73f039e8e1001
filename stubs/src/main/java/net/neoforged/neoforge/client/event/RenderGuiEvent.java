// Stand-in for NeoForge's RenderGuiEvent: posted around drawing the in-game GUI of a frame.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.bus.api.Event;

public abstract class RenderGuiEvent extends Event {
    protected RenderGuiEvent(GuiGraphics guiGraphics) {
    }

    public static class Pre extends RenderGuiEvent {
        public Pre(GuiGraphics guiGraphics) {
            super(guiGraphics);
        }
    }
}
