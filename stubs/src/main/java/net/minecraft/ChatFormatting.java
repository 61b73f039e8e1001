// Stand-in for Minecraft's ChatFormatting: the legacy colour and format codes.
package net.minecraft;

import java.util.Locale;

/**
 * Only seven of Minecraft's constants exist here, so codes such as RED or BOLD are absent.
 */
public enum ChatFormatting {
    GOLD('6', 0xFFAA00), GRAY('7', 0xAAAAAA), DARK_GRAY('8', 0x555555), AQUA('b', 0x55FFFF),
    YELLOW('e', 0xFFFF55), WHITE('f', 0xFFFFFF), RESET('r', null);

    private final char code;
    private final Integer color;

    ChatFormatting(char code, Integer color) {
        this.code = code;
        this.color = color;
    }

    public Integer getColor() {
        return color;
    }

    public boolean isColor() {
        return color != null;
    }

    public String getName() {
        return name().toLowerCase(Locale.ROOT);
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
