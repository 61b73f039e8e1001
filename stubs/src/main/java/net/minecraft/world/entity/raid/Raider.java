// Stand-in for Minecraft's Raider: a mob that can take part in a raid.
package net.minecraft.world.entity.raid;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.PatrollingMonster;
import net.minecraft.world.level.Level;

public abstract class Raider extends PatrollingMonster {
    private Raid raid;
    private boolean canJoinRaid = true;

    protected Raider(EntityType<? extends Raider> type, Level level) { super(type, level); }

    public Raid getCurrentRaid() { return raid; }
    public void setCurrentRaid(Raid raid) { this.raid = raid; }
    public boolean canJoinRaid() { return canJoinRaid; }
    public void setCanJoinRaid(boolean canJoinRaid) { this.canJoinRaid = canJoinRaid; }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only this flag is saved; the game also writes the wave and the current raid's id.
        tag.putBoolean("CanJoinRaid", canJoinRaid);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        canJoinRaid = tag.getBoolean("CanJoinRaid");
    }
}
