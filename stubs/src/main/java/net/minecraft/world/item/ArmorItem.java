// Stand-in for Minecraft's ArmorItem: armour worn in one equipment slot, giving armour points there.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.component.ItemAttributeModifiers;

public class ArmorItem extends Item {
    private final Type type;

    public ArmorItem(Type type, int defense, Properties properties) {
        // Only armour points are granted; the game's armour also gives toughness and knockback
        // resistance from its material and takes durability.
        super(properties.stacksTo(1).attributes(ItemAttributeModifiers.EMPTY.withModifierAdded(Attributes.ARMOR,
                new AttributeModifier(ResourceLocation.withDefaultNamespace("armor." + type.getName()), defense,
                        AttributeModifier.Operation.ADD_VALUE), type.getSlot())));
        this.type = type;
    }

    public EquipmentSlot getEquipmentSlot() {
        return type.getSlot();
    }

    public enum Type {
        HELMET(EquipmentSlot.HEAD), CHESTPLATE(EquipmentSlot.CHEST), LEGGINGS(EquipmentSlot.LEGS), BOOTS(EquipmentSlot.FEET);

        private final EquipmentSlot slot;

        Type(EquipmentSlot slot) {
            this.slot = slot;
        }

        public EquipmentSlot getSlot() {
            return slot;
        }

        public String getName() {
            return name().toLowerCase(java.util.Locale.ROOT);
        }
    }
}
