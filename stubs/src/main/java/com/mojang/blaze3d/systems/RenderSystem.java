// Stand-in for Mojang's RenderSystem: there is no renderer, so a tint a screen sets is dropped.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private RenderSystem() {
    }

    public static void setShaderColor(float r, float g, float b, float a) {
    }
}
