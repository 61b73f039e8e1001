// Stand-in for Minecraft's DataComponents: the item components the mod and game use, by id.
package net.minecraft.core.component;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemAttributeModifiers;

public final class DataComponents {
    public static final Map<String, DataComponentType<?>> BY_ID = new LinkedHashMap<>();
    public static final DataComponentType<CustomData> CUSTOM_DATA = register("minecraft:custom_data",
            d -> d.copyTag(), t -> CustomData.of((CompoundTag) t));
    /**
     * Saves only the plain text and loads it back as a literal, so styling is lost; the game keeps
     * the whole text component.
     */
    public static final DataComponentType<Component> CUSTOM_NAME = register("minecraft:custom_name",
            c -> StringTag.valueOf(c.getString()), t -> Component.literal(t.getAsString()));
    public static final DataComponentType<PotionContents> POTION_CONTENTS = register("minecraft:potion_contents",
            PotionContents::save, t -> PotionContents.load((CompoundTag) t));
    /**
     * With no encoder, isTransient reports true; the game saves attribute_modifiers with items.
     */
    public static final DataComponentType<ItemAttributeModifiers> ATTRIBUTE_MODIFIERS = register("minecraft:attribute_modifiers", null, null);

    private DataComponents() {
    }

    private static <T> DataComponentType<T> register(String id, Function<T, Tag> encoder, Function<Tag, T> decoder) {
        DataComponentType<T> type = new DataComponentType<>(id, encoder, decoder);
        BY_ID.put(id, type);
        return type;
    }
}
