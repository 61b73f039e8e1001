// Stand-in for Mojang's InputConstants: the GLFW key codes the mod and the stand-in screens use.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final int KEY_SPACE = 32;
    public static final int KEY_Y = 89;
    public static final int KEY_ESCAPE = 256;
    public static final int KEY_RETURN = 257;
    public static final int KEY_BACKSPACE = 259;
    public static final int KEY_NUMPADENTER = 335;

    public enum Type {
        KEYSYM
    }

    private InputConstants() {
    }
}
