// Stand-in for Minecraft's AngerManagement: how angry a warden is at each entity.
package net.minecraft.world.entity.monster.warden;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class AngerManagement {
    private final Map<Entity, Integer> anger = new LinkedHashMap<>();

    public void increaseAnger(Entity entity, int amount) { anger.merge(entity, amount, (a, b) -> Math.min(150, a + b)); }
    public void clearAnger(Entity entity) { anger.remove(entity); }

    // The living entity it is angriest at, if any.
    public Optional<LivingEntity> getActiveEntity() {
        anger.keySet().removeIf(Entity::isRemoved);
        return anger.entrySet().stream()
                .filter(e -> e.getKey() instanceof LivingEntity living && living.isAlive())
                .max(Map.Entry.comparingByValue())
                .map(e -> (LivingEntity) e.getKey());
    }
}
