// Stand-in for Minecraft's PotionContents: a stack's potion plus custom effects.
package net.minecraft.world.item.alchemy;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;

public record PotionContents(Optional<Holder<Potion>> potion, Optional<Integer> customColor, List<MobEffectInstance> customEffects) {
    public static final PotionContents EMPTY = new PotionContents(Optional.empty(), Optional.empty(), List.of());

    public Iterable<MobEffectInstance> getAllEffects() {
        List<MobEffectInstance> all = new ArrayList<>();
        potion.ifPresent(p -> all.addAll(p.value().getEffects()));
        all.addAll(customEffects);
        return all;
    }

    public void forEachEffect(Consumer<MobEffectInstance> action) {
        for (MobEffectInstance e : getAllEffects()) action.accept(new MobEffectInstance(e));
    }

    public boolean hasEffects() {
        return getAllEffects().iterator().hasNext();
    }

    /**
     * save and load are this stub's own NBT form; the game's PotionContents has no such methods
     * and is serialized through its codecs instead.
     */
    public Tag save() {
        CompoundTag tag = new CompoundTag();
        potion.ifPresent(p -> tag.putString("potion", String.valueOf(BuiltInRegistries.POTION.getKey(p.value()))));
        customColor.ifPresent(c -> tag.putInt("custom_color", c));
        if (!customEffects.isEmpty()) {
            ListTag list = new ListTag();
            customEffects.forEach(e -> list.add(e.save()));
            tag.put("custom_effects", list);
        }
        return tag;
    }

    public static PotionContents load(CompoundTag tag) {
        Optional<Holder<Potion>> potion = BuiltInRegistries.POTION.getHolder(ResourceLocation.tryParse(tag.getString("potion"))).map(h -> h);
        Optional<Integer> color = tag.contains("custom_color", Tag.TAG_INT) ? Optional.of(tag.getInt("custom_color")) : Optional.empty();
        List<MobEffectInstance> effects = new ArrayList<>();
        ListTag list = tag.getList("custom_effects", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            MobEffectInstance e = MobEffectInstance.load(list.getCompound(i));
            if (e != null) effects.add(e);
        }
        return new PotionContents(potion, color, List.copyOf(effects));
    }
}
