// Stand-in for Minecraft's Slime: its size sets its box, health and attack; a big one splits when it dies.
package net.minecraft.world.entity.monster;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class Slime extends Mob implements Enemy {
    private int size = 1;

    public Slime(EntityType<? extends Slime> type, Level level) {
        super(type, level);
        setSize(1, true);
    }

    public int getSize() { return size; }

    public void setSize(int size, boolean resetHealth) {
        this.size = Math.max(1, Math.min(size, 127));
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(this.size * this.size);
        // The game also sets movement speed to 0.2 plus 0.1 per size; this stub leaves speed
        // alone.
        getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(this.size);
        if (resetHealth) setHealth(getMaxHealth());
        xpReward = this.size;
    }

    @Override
    public float getBbWidth() { return super.getBbWidth() * size; }

    @Override
    public float getBbHeight() { return super.getBbHeight() * size; }

    @Override
    @SuppressWarnings("unchecked")
    public void remove(RemovalReason reason) {
        if (reason == RemovalReason.KILLED && !isRemoved() && size > 1 && isDeadOrDying() && !level().isClientSide()) {
            int childSize = size / 2;
            int count = 2 + random.nextInt(3);
            for (int i = 0; i < count; i++) {
                Slime child = ((EntityType<? extends Slime>) getType()).create(level());
                child.setSize(childSize, true);
                child.setCustomName(getCustomName());
                // The game also copies the parent's invulnerability to each child; this stub does
                // not.
                child.setNoAi(isNoAi());
                if (isPersistenceRequired()) child.setPersistenceRequired();
                double dx = ((i % 2) - 0.5) * childSize / 2.0, dz = ((i / 2) - 0.5) * childSize / 2.0;
                child.moveTo(getX() + dx, getY() + 0.5, getZ() + dz, random.nextFloat() * 360.0F, 0.0F);
                level().addFreshEntity(child);
            }
        }
        super.remove(reason);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("Size", size - 1);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        setSize(tag.getInt("Size") + 1, false);
        super.readAdditionalSaveData(tag);
    }
}
