// Stand-in for Minecraft's MemoryModuleType: the kinds of memory a brain can hold.
package net.minecraft.world.entity.ai.memory;

import java.util.UUID;
import net.minecraft.util.Unit;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public class MemoryModuleType<U> {
    public static final MemoryModuleType<LivingEntity> ATTACK_TARGET = new MemoryModuleType<>("attack_target");
    public static final MemoryModuleType<LivingEntity> NEAREST_ATTACKABLE = new MemoryModuleType<>("nearest_attackable");
    public static final MemoryModuleType<UUID> ANGRY_AT = new MemoryModuleType<>("angry_at");
    public static final MemoryModuleType<Unit> DIG_COOLDOWN = new MemoryModuleType<>("dig_cooldown");
    // The game keeps a walk target and a position tracker here; a position is enough for the stand-in.
    public static final MemoryModuleType<Vec3> WALK_TARGET = new MemoryModuleType<>("walk_target");
    public static final MemoryModuleType<Vec3> LOOK_TARGET = new MemoryModuleType<>("look_target");

    private final String name;

    private MemoryModuleType(String name) { this.name = name; }

    @Override
    public String toString() { return "minecraft:" + name; }
}
