// Stand-in for Minecraft's TieredItem: a tool or weapon; here it carries its main-hand attack modifiers.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.component.ItemAttributeModifiers;

public class TieredItem extends Item {
    public TieredItem(Properties properties) {
        super(properties.stacksTo(1));
    }

    // Attack damage on top of the base 1 and attack speed relative to the base 4, as weapons show them.
    public static ItemAttributeModifiers attackModifiers(double damageBonus, double speedBonus) {
        return ItemAttributeModifiers.EMPTY
                .withModifierAdded(Attributes.ATTACK_DAMAGE, new AttributeModifier(ResourceLocation.withDefaultNamespace("base_attack_damage"),
                        damageBonus, AttributeModifier.Operation.ADD_VALUE), EquipmentSlot.MAINHAND)
                .withModifierAdded(Attributes.ATTACK_SPEED, new AttributeModifier(ResourceLocation.withDefaultNamespace("base_attack_speed"),
                        speedBonus, AttributeModifier.Operation.ADD_VALUE), EquipmentSlot.MAINHAND);
    }
}
