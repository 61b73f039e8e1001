// Stand-in for Minecraft's Items: the vanilla items the mod, its tests and mob gear use, registered by id.
package net.minecraft.world.item;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.alchemy.PotionContents;

/**
 * Only these items are registered in this stub; the game registers every vanilla item, so other
 * vanilla ids are not present here.
 */
public final class Items {
    /**
     * Air is a plain Item here, while the game's air item is an AirItem tied to the air block.
     */
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item STICK = register("stick", new Item(new Item.Properties()));
    public static final Item BONE = register("bone", new Item(new Item.Properties()));
    public static final Item ROTTEN_FLESH = register("rotten_flesh", new Item(new Item.Properties()));
    public static final Item GOLD_INGOT = register("gold_ingot", new Item(new Item.Properties()));
    public static final Item GOLD_NUGGET = register("gold_nugget", new Item(new Item.Properties()));
    public static final Item GOLD_BLOCK = register("gold_block", new Item(new Item.Properties()));
    public static final Item IRON_SWORD = register("iron_sword", new SwordItem(sword(5, -2.4)));
    public static final Item GOLDEN_SWORD = register("golden_sword", new SwordItem(sword(3, -2.4)));
    public static final Item IRON_AXE = register("iron_axe", new AxeItem(sword(8, -3.1)));
    public static final Item TRIDENT = register("trident", new TridentItem(new Item.Properties().stacksTo(1)
            .attributes(TieredItem.attackModifiers(8, -2.9))));
    public static final Item MACE = register("mace", new MaceItem(new Item.Properties().stacksTo(1)
            .attributes(TieredItem.attackModifiers(5, -3.4))));
    public static final Item BOW = register("bow", new BowItem(new Item.Properties()));
    public static final Item CROSSBOW = register("crossbow", new CrossbowItem(new Item.Properties()));
    public static final Item ARROW = register("arrow", new Item(new Item.Properties()));
    public static final Item SHIELD = register("shield", new ShieldItem(new Item.Properties().stacksTo(1)));
    public static final Item IRON_HELMET = register("iron_helmet", new ArmorItem(ArmorItem.Type.HELMET, 2, new Item.Properties()));
    public static final Item IRON_CHESTPLATE = register("iron_chestplate", new ArmorItem(ArmorItem.Type.CHESTPLATE, 6, new Item.Properties()));
    public static final Item IRON_LEGGINGS = register("iron_leggings", new ArmorItem(ArmorItem.Type.LEGGINGS, 5, new Item.Properties()));
    public static final Item IRON_BOOTS = register("iron_boots", new ArmorItem(ArmorItem.Type.BOOTS, 2, new Item.Properties()));
    public static final Item POTION = register("potion", new Item(potion()));
    public static final Item SPLASH_POTION = register("splash_potion", new Item(potion()));
    public static final Item LINGERING_POTION = register("lingering_potion", new Item(potion()));
    public static final Item GOAT_HORN = register("goat_horn", new Item(new Item.Properties().stacksTo(1)));
    public static final Item TOTEM_OF_UNDYING = register("totem_of_undying", new Item(new Item.Properties().stacksTo(1)));

    private Items() {
    }

    private static Item.Properties sword(double damage, double speed) {
        return new Item.Properties().attributes(TieredItem.attackModifiers(damage, speed));
    }

    private static Item.Properties potion() {
        return new Item.Properties().stacksTo(1).component(DataComponents.POTION_CONTENTS, PotionContents.EMPTY);
    }

    private static Item register(String name, Item item) {
        return BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace(name), item);
    }
}
