// Stand-in for Minecraft's LivingEntity: health, attributes, effects, equipment, item use, hurt/die with NeoForge events.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

/**
 * A living entity that takes four base attributes from its type, loses health through one armour
 * step and absorption, and keeps effects, worn items, item use and a countdown to removal on
 * death. It posts the NeoForge incoming-damage, death, drop, experience and effect events, but no
 * heal, post-damage or expiry events. Asking for an attribute it lacks gives that attribute's
 * default, where the game throws.
 */
public abstract class LivingEntity extends Entity {
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new LinkedHashMap<>();
    private final Map<Holder<MobEffect>, MobEffectInstance> effects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    protected Brain<?> brain = new Brain<>(List.of());
    private float health, absorption, lastHurt;
    public int hurtTime, deathTime, invulnerableTime;
    protected boolean dead;
    private LivingEntity lastHurtByMob, lastHurtMob;
    /**
     * Unlike the game's 100-tick limit, the player who hit last is never forgotten, so a player
     * hit from long ago still gives experience and sets the player-kill flag of the drops event.
     */
    private Player lastHurtByPlayer;
    private int lastHurtByMobTimestamp, lastHurtMobTimestamp;
    private ItemStack useItem = ItemStack.EMPTY;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;
    private int useItemRemaining;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        attribute(Attributes.MAX_HEALTH, type.maxHealth);
        attribute(Attributes.ATTACK_DAMAGE, type.attackDamage);
        attribute(Attributes.ARMOR, type.armor);
        attribute(Attributes.KNOCKBACK_RESISTANCE, type.knockbackResistance);
        health = getMaxHealth();
    }

    private void attribute(Holder<Attribute> holder, double base) {
        AttributeInstance instance = new AttributeInstance(holder);
        instance.setBaseValue(base);
        attributes.put(holder, instance);
    }

    public AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.get(attribute); }

    public double getAttributeValue(Holder<Attribute> attribute) {
        AttributeInstance instance = attributes.get(attribute);
        return instance == null ? attribute.value().getDefaultValue() : instance.getValue();
    }

    public double getAttributeBaseValue(Holder<Attribute> attribute) {
        AttributeInstance instance = attributes.get(attribute);
        return instance == null ? attribute.value().getDefaultValue() : instance.getBaseValue();
    }

    public Brain<?> getBrain() { return brain; }

    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Math.max(0.0F, Math.min(health, getMaxHealth())); }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    /**
     * No LivingHealEvent is posted, unlike NeoForge.
     */
    public void heal(float amount) { if (health > 0.0F) setHealth(health + amount); }
    public float getAbsorptionAmount() { return absorption; }
    /**
     * There is no cap from the max-absorption attribute, unlike the game.
     */
    public void setAbsorptionAmount(float amount) { absorption = Math.max(0.0F, amount); }
    public int getArmorValue() { return (int) Math.floor(getAttributeValue(Attributes.ARMOR)); }
    public boolean isDeadOrDying() { return health <= 0.0F; }

    @Override
    public boolean isAlive() { return !isRemoved() && health > 0.0F; }

    @Override
    public void kill() { hurt(damageSources().genericKill(), Float.MAX_VALUE); }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide() || isRemoved() || isDeadOrDying()) return false;
        LivingIncomingDamageEvent event = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        if (event.isCanceled()) return false;
        amount = event.getAmount();
        float dealt = amount;
        if (invulnerableTime > 10 && !source.bypassesInvulnerability()) {
            // Within the invulnerability window only the part above the previous hit counts.
            if (amount <= lastHurt) return false;
            dealt = amount - lastHurt;
        } else {
            invulnerableTime = 20;
            hurtTime = 10;
        }
        lastHurt = amount;
        if (!source.bypassesArmor()) {
            float armor = getArmorValue();
            float reduction = Math.min(20.0F, Math.max(armor * 0.2F, armor - dealt / 2.0F));
            dealt *= 1.0F - reduction / 25.0F;
        }
        float absorbed = Math.min(absorption, dealt);
        absorption -= absorbed;
        dealt -= absorbed;
        Entity attacker = source.getEntity();
        if (attacker instanceof LivingEntity living) {
            setLastHurtByMob(living);
            living.setLastHurtMob(this);
            if (living instanceof Player player) lastHurtByPlayer = player;
        }
        setHealth(health - dealt);
        if (isDeadOrDying()) die(source);
        return true;
    }

    public void die(DamageSource source) {
        if (isRemoved() || dead) return;
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) return;
        dead = true;
        if (level().isClientSide()) return;
        List<ItemEntity> drops = new ArrayList<>();
        addDeathLoot(drops);
        if (!NeoForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops, lastHurtByPlayer != null)).isCanceled()) {
            drops.forEach(level()::addFreshEntity);
        }
        LivingExperienceDropEvent experience = NeoForge.EVENT_BUS.post(new LivingExperienceDropEvent(this, lastHurtByPlayer, getBaseExperienceReward()));
        // Experience drops only from a kill by a player, as in the game.
        if (!experience.isCanceled() && lastHurtByPlayer != null && experience.getDroppedExperience() > 0) {
            // The whole amount comes as one orb, where the game splits it into several orbs.
            level().addFreshEntity(new ExperienceOrb(level(), getX(), getY(), getZ(), experience.getDroppedExperience()));
        }
    }

    protected int getBaseExperienceReward() { return 0; }

    // The stand-in has no loot tables; a few mobs add their usual drops here.
    protected void addDeathLoot(List<ItemEntity> drops) {}

    public LivingEntity getLastHurtByMob() { return lastHurtByMob; }
    public int getLastHurtByMobTimestamp() { return lastHurtByMobTimestamp; }
    public LivingEntity getLastHurtMob() { return lastHurtMob; }
    public int getLastHurtMobTimestamp() { return lastHurtMobTimestamp; }

    public void setLastHurtByMob(LivingEntity mob) {
        lastHurtByMob = mob;
        lastHurtByMobTimestamp = tickCount;
    }

    public void setLastHurtMob(Entity entity) {
        if (entity instanceof LivingEntity living) {
            lastHurtMob = living;
            lastHurtMobTimestamp = tickCount;
        }
    }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) { return effects.get(effect); }
    public boolean hasEffect(Holder<MobEffect> effect) { return effects.containsKey(effect); }
    public boolean addEffect(MobEffectInstance effect) { return addEffect(effect, null); }

    public boolean addEffect(MobEffectInstance effect, Entity source) {
        MobEffectEvent.Applicable applicable = NeoForge.EVENT_BUS.post(new MobEffectEvent.Applicable(this, effect, source));
        if (applicable.getResult() == MobEffectEvent.Applicable.Result.DO_NOT_APPLY) return false;
        MobEffectInstance old = effects.get(effect.getEffect());
        // As in the game, Added is posted with the incoming instance before it is stored or merged.
        NeoForge.EVENT_BUS.post(new MobEffectEvent.Added(this, old, effect, source));
        if (old == null) {
            effects.put(effect.getEffect(), effect);
        } else if (!old.update(effect)) {
            return false;
        }
        return true;
    }

    public boolean removeAllEffects() {
        boolean any = !effects.isEmpty();
        effects.clear();
        return any;
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public boolean isHolding(Predicate<ItemStack> predicate) {
        return predicate.test(getMainHandItem()) || predicate.test(getOffhandItem());
    }

    public boolean isUsingItem() { return !useItem.isEmpty() && useItemRemaining > 0; }

    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) return;
        useItem = stack;
        usedHand = hand;
        useItemRemaining = stack.getItem().getUseDuration(stack, this);
    }

    // Arm swings are only an animation.
    public void swing(InteractionHand hand) {
    }

    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) return false;
        Vec3 from = getEyePosition();
        Vec3 to = other.getEyePosition();
        if (from.distanceTo(to) > 128.0) return false;
        return level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this))
                .getType() == HitResult.Type.MISS;
    }

    @Override
    public void tick() {
        super.tick();
        // The last attacker is forgotten once it is dead or 100 ticks after its hit.
        if (lastHurtByMob != null && (!lastHurtByMob.isAlive() || tickCount - lastHurtByMobTimestamp > 100)) {
            setLastHurtByMob(null);
        }
        if (hurtTime > 0) hurtTime--;
        if (invulnerableTime > 0) invulnerableTime--;
        if (isDeadOrDying()) {
            tickDeath();
            return;
        }
        if (!level().isClientSide()) {
            tickEffects();
            updateEquipmentModifiers();
            brain.tick();
        }
        // The use only counts down here; the game also calls the item's per-tick use hook.
        if (isUsingItem() && --useItemRemaining == 0) {
            ItemStack result = useItem.getItem().finishUsingItem(useItem, level(), this);
            useItem = ItemStack.EMPTY;
            setItemInHand(usedHand, result);
        }
        aiStep();
        // Pushes move the body sideways and fade; there is no gravity or vertical physics.
        Vec3 motion = getDeltaMovement();
        if (motion.x != 0 || motion.z != 0) {
            setPos(getX() + motion.x, getY(), getZ() + motion.z);
            setDeltaMovement(motion.lengthSqr() < 1.0E-4 ? Vec3.ZERO : new Vec3(motion.x * 0.5, 0, motion.z * 0.5));
        }
    }

    protected void aiStep() {
    }

    protected void tickDeath() {
        if (++deathTime >= 20 && !isRemoved()) remove(RemovalReason.KILLED);
    }

    private void tickEffects() {
        Iterator<MobEffectInstance> it = effects.values().iterator();
        while (it.hasNext()) {
            // Expired effects are dropped without the MobEffectEvent.Expired that NeoForge posts.
            if (!it.next().tick()) it.remove();
        }
    }

    // Item attribute modifiers follow what is worn or held, checked each tick as the game does.
    private void updateEquipmentModifiers() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack now = getItemBySlot(slot);
            ItemStack last = lastEquipment.getOrDefault(slot, ItemStack.EMPTY);
            if (ItemStack.matches(now, last)) continue;
            last.forEachModifier(slot, (attribute, modifier) -> {
                AttributeInstance instance = getAttribute(attribute);
                if (instance != null) instance.removeModifier(modifier.id());
            });
            now.forEachModifier(slot, (attribute, modifier) -> {
                AttributeInstance instance = getAttribute(attribute);
                if (instance != null) instance.addOrUpdateTransientModifier(modifier);
            });
            lastEquipment.put(slot, now.copy());
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("Health", health);
        tag.putFloat("AbsorptionAmount", absorption);
        tag.putShort("HurtTime", (short) hurtTime);
        tag.putShort("DeathTime", (short) deathTime);
        ListTag list = new ListTag();
        // Only base values are saved; the game also saves each attribute's permanent modifiers.
        for (AttributeInstance instance : attributes.values()) {
            CompoundTag entry = new CompoundTag();
            entry.putString("id", String.valueOf(BuiltInRegistries.ATTRIBUTE.getKey(instance.getAttribute().value())));
            entry.putDouble("base", instance.getBaseValue());
            list.add(entry);
        }
        tag.put("Attributes", list);
        ListTag effectList = new ListTag();
        effects.values().forEach(effect -> effectList.add(effect.save()));
        if (!effectList.isEmpty()) tag.put("active_effects", effectList);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        ListTag list = tag.getList("Attributes", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            ResourceLocation id = ResourceLocation.tryParse(entry.getString("id"));
            BuiltInRegistries.ATTRIBUTE.getHolder(id).map(attributes::get)
                    .ifPresent(instance -> instance.setBaseValue(entry.getDouble("base")));
        }
        absorption = tag.getFloat("AbsorptionAmount");
        hurtTime = tag.getShort("HurtTime");
        deathTime = tag.getShort("DeathTime");
        effects.clear();
        ListTag effectList = tag.getList("active_effects", Tag.TAG_COMPOUND);
        for (int i = 0; i < effectList.size(); i++) {
            MobEffectInstance effect = MobEffectInstance.load(effectList.getCompound(i));
            if (effect != null) effects.put(effect.getEffect(), effect);
        }
        if (tag.contains("Health")) setHealth(tag.getFloat("Health"));
    }
}
