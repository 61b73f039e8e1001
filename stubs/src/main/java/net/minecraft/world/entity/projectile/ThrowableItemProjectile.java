// Stand-in for Minecraft's ThrowableItemProjectile: a thrown item stack that falls as it flies.
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class ThrowableItemProjectile extends Projectile {
    private ItemStack item = ItemStack.EMPTY;

    protected ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, Level level) { super(type, level); }

    protected ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, LivingEntity shooter, Level level) {
        this(type, level);
        setOwner(shooter);
        setPos(shooter.getX(), shooter.getEyePosition().y - 0.1, shooter.getZ());
    }

    public ItemStack getItem() { return item; }
    /**
     * Stores a copy with the full count; the game's version keeps a copy of count one.
     */
    public void setItem(ItemStack item) { this.item = item.copy(); }

    @Override
    protected double getGravity() { return 0.05; }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (!item.isEmpty()) tag.put("Item", item.saveOptional(registryAccess()));
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        item = ItemStack.parseOptional(registryAccess(), tag.getCompound("Item"));
    }
}
