// Stand-in for Minecraft's Evoker: an illager that summons vexes against its target.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Evoker extends SpellcasterIllager {
    private int spellCooldown;

    public Evoker(EntityType<? extends Evoker> type, Level level) { super(type, level); }

    @Override
    protected void aiStep() {
        super.aiStep();
        if (isNoAi() || level().isClientSide()) return;
        if (spellCooldown > 0) {
            spellCooldown--;
            return;
        }
        LivingEntity target = getTarget();
        if (target == null || !target.isAlive() || distanceToSqr(target) > 16 * 16) return;
        // Unlike the game's spell, there is no casting warm-up and no limit on nearby vexes.
        for (int i = 0; i < 3; i++) {
            Vex vex = EntityType.VEX.create(level());
            vex.moveTo(getX() + random.nextInt(3) - 1, getY(), getZ() + random.nextInt(3) - 1, 0.0F, 0.0F);
            vex.setOwner(this);
            level().addFreshEntity(vex);
        }
        spellCooldown = 340;
    }
}
