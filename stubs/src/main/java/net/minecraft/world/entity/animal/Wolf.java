// Stand-in for Minecraft's Wolf: tamed with bones (one try in three), then sits or stands on its owner's click.
package net.minecraft.world.entity.animal;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

public class Wolf extends TamableAnimal {
    public Wolf(EntityType<? extends Wolf> type, Level level) { super(type, level); }

    @Override
    protected void applyTamingSideEffects() {
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(isTame() ? 40.0 : 8.0);
        setHealth(getMaxHealth());
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        Item bone = BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace("bone"));
        if (!isTame() && bone != null && stack.is(bone)) {
            if (!player.getAbilities().instabuild) stack.shrink(1);
            if (!level().isClientSide() && random.nextInt(3) == 0) {
                tame(player);
                getNavigation().stop();
                setTarget(null);
                setOrderedToSit(true);
                setInSittingPose(true);
            }
            return InteractionResult.SUCCESS;
        }
        // Any item, or none, toggles sitting here; vanilla first lets the owner heal the wolf with
        // food or recolour its collar with dye, and toggles only otherwise.
        if (isTame() && player.getUUID().equals(getOwnerUUID())) {
            setOrderedToSit(!isOrderedToSit());
            setInSittingPose(isOrderedToSit());
            getNavigation().stop();
            setTarget(null);
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }
}
