// Stand-in for Minecraft's Mob: goals, navigation, look control, target, equipment saving, simple melee/ranged attacks and conversion.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingConversionEvent;

public abstract class Mob extends LivingEntity {
    private static final EquipmentSlot[] ARMOR = {EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD};
    private static final EquipmentSlot[] HANDS = {EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND};
    public final GoalSelector goalSelector = new GoalSelector();
    private final PathNavigation navigation = new PathNavigation(this);
    private final LookControl lookControl = new LookControl(this);
    private LivingEntity target;
    private boolean persistenceRequired, noAi;
    private int attackCooldown;
    protected int xpReward;
    // Ticks counted toward a conversion; a cancelled conversion may reset it.
    protected int conversionTime;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    public LivingEntity getTarget() { return target; }

    public void setTarget(LivingEntity target) {
        LivingChangeTargetEvent event = NeoForge.EVENT_BUS.post(new LivingChangeTargetEvent(this, target));
        if (!event.isCanceled()) this.target = event.getNewAboutToBeSetTarget();
    }

    public PathNavigation getNavigation() { return navigation; }
    public LookControl getLookControl() { return lookControl; }
    public void setPersistenceRequired() { persistenceRequired = true; }
    public boolean isPersistenceRequired() { return persistenceRequired; }
    public void setNoAi(boolean noAi) { this.noAi = noAi; }
    public boolean isNoAi() { return noAi; }
    public boolean canFireProjectileWeapon(ProjectileWeaponItem weapon) { return false; }

    @Override
    protected int getBaseExperienceReward() { return xpReward; }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) { return mobInteract(player, hand); }

    protected InteractionResult mobInteract(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    public boolean doHurtTarget(Entity target) {
        boolean hit = target.hurt(damageSources().mobAttack(this), (float) getAttributeValue(Attributes.ATTACK_DAMAGE));
        if (hit) setLastHurtMob(target);
        return hit;
    }

    // Reach is the mob's box widened by about 0.83 blocks sideways, touching the target's box.
    public boolean isWithinMeleeAttackRange(LivingEntity target) {
        double reach = (getBbWidth() + target.getBbWidth()) / 2.0 + 0.83;
        return Math.abs(getX() - target.getX()) <= reach && Math.abs(getZ() - target.getZ()) <= reach
                && target.getY() < getY() + getBbHeight() && getY() < target.getY() + target.getBbHeight();
    }

    @Override
    protected void aiStep() {
        if (noAi || level().isClientSide()) return;
        goalSelector.tick();
        navigation.tick();
        lookControl.tick();
        // Unlike vanilla Minecraft, where a mob attacks only through its goals or brain
        // behaviours, this stub's aiStep also makes every mob with a target attack it on its own,
        // with fixed cooldowns of 40 ticks after a shot and 20 after a hit.
        attackTarget();
    }

    // The stand-in's whole vanilla combat: shoot with a usable ranged weapon, else hit in reach.
    private void attackTarget() {
        if (attackCooldown > 0) attackCooldown--;
        LivingEntity t = target;
        if (t == null || !t.isAlive() || t.level() != level() || attackCooldown > 0) return;
        boolean ranged = this instanceof RangedAttackMob
                && isHolding(s -> s.getItem() instanceof ProjectileWeaponItem weapon && canFireProjectileWeapon(weapon));
        if (ranged) {
            if (distanceToSqr(t) <= 15 * 15 && hasLineOfSight(t)) {
                shootArrowAt(t);
                attackCooldown = 40;
            }
        } else if (getAttributeValue(Attributes.ATTACK_DAMAGE) > 0 && isWithinMeleeAttackRange(t)) {
            doHurtTarget(t);
            attackCooldown = 20;
        }
    }

    private void shootArrowAt(LivingEntity t) {
        Arrow arrow = new Arrow(level(), this);
        double dx = t.getX() - getX();
        double dy = t.getY(1.0 / 3.0) - arrow.getY();
        double dz = t.getZ() - getZ();
        arrow.shoot(dx, dy + Math.sqrt(dx * dx + dz * dz) * 0.2, dz, 1.6F, 14 - level().getDifficulty().getId() * 4);
        level().addFreshEntity(arrow);
    }

    public <T extends Mob> T convertTo(EntityType<T> type, boolean keepEquipment) {
        if (isRemoved()) return null;
        if (NeoForge.EVENT_BUS.post(new LivingConversionEvent.Pre(this, type, ticks -> conversionTime = ticks)).isCanceled()) {
            return null;
        }
        T outcome = type.create(level());
        if (outcome == null) return null;
        // Vanilla conversion also carries over the baby state and invulnerability, and with kept
        // equipment the drop chances and loot pickup as well; this stub copies only position,
        // rotation, NoAI, name, persistence and, when asked, the equipment.
        outcome.moveTo(getX(), getY(), getZ(), getYRot(), getXRot());
        outcome.setNoAi(noAi);
        outcome.setCustomName(getCustomName());
        outcome.setCustomNameVisible(isCustomNameVisible());
        if (persistenceRequired) outcome.setPersistenceRequired();
        if (keepEquipment) {
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                outcome.setItemSlot(slot, getItemBySlot(slot).copy());
                setItemSlot(slot, ItemStack.EMPTY);
            }
        }
        level().addFreshEntity(outcome);
        discard();
        NeoForge.EVENT_BUS.post(new LivingConversionEvent.Post(this, outcome));
        return outcome;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Vanilla also saves loot pickup, drop chances, left-handedness and leash data here; this
        // stub writes only equipment, persistence and the NoAI flag.
        tag.put("ArmorItems", saveItems(ARMOR));
        tag.put("HandItems", saveItems(HANDS));
        tag.putBoolean("PersistenceRequired", persistenceRequired);
        if (noAi) tag.putBoolean("NoAI", true);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        loadItems(tag.getList("ArmorItems", Tag.TAG_COMPOUND), ARMOR);
        loadItems(tag.getList("HandItems", Tag.TAG_COMPOUND), HANDS);
        persistenceRequired = tag.getBoolean("PersistenceRequired");
        noAi = tag.getBoolean("NoAI");
    }

    private ListTag saveItems(EquipmentSlot[] slots) {
        ListTag list = new ListTag();
        for (EquipmentSlot slot : slots) list.add(getItemBySlot(slot).saveOptional(registryAccess()));
        return list;
    }

    private void loadItems(ListTag list, EquipmentSlot[] slots) {
        if (list.size() != slots.length) return;
        for (int i = 0; i < slots.length; i++) {
            setItemSlot(slots[i], ItemStack.parseOptional(registryAccess(), list.getCompound(i)));
        }
    }
}
