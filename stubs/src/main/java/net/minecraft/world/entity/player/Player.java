// Stand-in for Minecraft's Player: profile, inventory, game mode, open menu, received messages, attacks and interactions.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.stats.Stat;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory;
    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final List<Component> receivedMessages = new ArrayList<>();
    private GameType gameMode = GameType.SURVIVAL;
    private AbstractHorse openedHorseInventory;
    public AbstractContainerMenu containerMenu;

    public Player(Level level, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        this.inventory = new Inventory(this);
        setUUID(gameProfile.getId());
    }

    public GameProfile getGameProfile() { return gameProfile; }
    public Inventory getInventory() { return inventory; }
    public Abilities getAbilities() { return abilities; }
    public ItemCooldowns getCooldowns() { return cooldowns; }
    public boolean isCreative() { return gameMode == GameType.CREATIVE; }
    public GameType getGameMode() { return gameMode; }

    public void setGameMode(GameType gameMode) {
        this.gameMode = gameMode;
        abilities.instabuild = gameMode == GameType.CREATIVE;
        abilities.invulnerable = gameMode == GameType.CREATIVE || gameMode == GameType.SPECTATOR;
    }

    // Messages the player was shown (chat and action bar), kept for tests and the launcher's printout.
    public List<Component> getReceivedMessages() { return receivedMessages; }
    public void displayClientMessage(Component message, boolean actionBar) { receivedMessages.add(message); }

    // Statistics are not kept by the stand-in.
    public void awardStat(Stat<?> stat) {
    }

    public void closeContainer() {
        if (containerMenu != null) containerMenu.removed(this);
        // The game falls back to the player's own inventory menu; here containerMenu is left null.
        containerMenu = null;
    }

    // The horse whose inventory screen the player opened last (the game opens its own horse menu).
    public void openHorseInventory(AbstractHorse horse) { openedHorseInventory = horse; }
    public AbstractHorse getOpenedHorseInventory() { return openedHorseInventory; }

    @Override
    public Component getName() { return Component.literal(gameProfile.getName()); }

    /**
     * Fixed standing height; the game lowers the eyes when crouching, swimming or sleeping.
     */
    @Override
    public float getEyeHeight() { return 1.62F; }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? inventory.getSelected() : super.getItemBySlot(slot);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) inventory.setItem(inventory.selected, stack);
        else super.setItemSlot(slot, stack);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // The game also scales mob damage by difficulty; here the amount passes on unchanged.
        if (abilities.invulnerable && !source.bypassesInvulnerability()) return false;
        return super.hurt(source, amount);
    }

    public void attack(Entity target) {
        if (NeoForge.EVENT_BUS.post(new AttackEntityEvent(this, target)).isCanceled()) return;
        // Only the attack damage attribute counts, with no cooldown scaling, critical hits,
        // sweeps, knockback or enchantment bonus as in the game.
        if (target.hurt(damageSources().playerAttack(this), (float) getAttributeValue(Attributes.ATTACK_DAMAGE))) {
            setLastHurtMob(target);
        }
    }

    // A right click on an entity: the entity's own reaction first, then the held item's.
    public InteractionResult interactOn(Entity entity, InteractionHand hand) {
        // The game first stops spectators and posts NeoForge's entity-interact event; neither
        // happens here.
        InteractionResult result = entity.interact(this, hand);
        if (result.consumesAction()) return result;
        ItemStack stack = getItemInHand(hand);
        if (!stack.isEmpty() && entity instanceof LivingEntity living) {
            return stack.getItem().interactLivingEntity(stack, this, living, hand);
        }
        return InteractionResult.PASS;
    }

    @Override
    public void tick() {
        super.tick();
        cooldowns.tick();
    }

    // A dead player stays until it respawns.
    @Override
    protected void tickDeath() {
        deathTime++;
    }
}
