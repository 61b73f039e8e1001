// Stand-in for Minecraft's Potions: a few vanilla potions, registered in the potion registry.
package net.minecraft.world.item.alchemy;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

/**
 * Only these six potions are registered here; the game's other potions and their long and strong
 * variants are absent.
 */
public final class Potions {
    public static final Holder<Potion> STRENGTH = register("strength", new MobEffectInstance(MobEffects.DAMAGE_BOOST, 3600));
    public static final Holder<Potion> HEALING = register("healing", new MobEffectInstance(MobEffects.HEAL, 1));
    public static final Holder<Potion> HARMING = register("harming", new MobEffectInstance(MobEffects.HARM, 1));
    public static final Holder<Potion> REGENERATION = register("regeneration", new MobEffectInstance(MobEffects.REGENERATION, 900));
    public static final Holder<Potion> POISON = register("poison", new MobEffectInstance(MobEffects.POISON, 900));
    public static final Holder<Potion> WEAKNESS = register("weakness", new MobEffectInstance(MobEffects.WEAKNESS, 1800));

    private Potions() {
    }

    private static Holder<Potion> register(String name, MobEffectInstance... effects) {
        return BuiltInRegistries.POTION.registerForHolder(ResourceLocation.withDefaultNamespace(name), new Potion(name, effects));
    }
}
