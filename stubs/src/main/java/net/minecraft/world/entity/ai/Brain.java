// Stand-in for Minecraft's Brain: registered memories (with expiry) and the current activity.
package net.minecraft.world.entity.ai;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.entity.schedule.Activity;

public class Brain<E extends LivingEntity> {
    // Each registered memory maps to its value (absent = none) and the ticks it has left (-1 = no expiry).
    private final Map<MemoryModuleType<?>, Optional<Memory>> memories = new HashMap<>();
    private Activity activity = Activity.IDLE;

    private record Memory(Object value, long ttl) {}

    public Brain(Collection<? extends MemoryModuleType<?>> registered) {
        registered.forEach(type -> memories.put(type, Optional.empty()));
    }

    @SuppressWarnings("unchecked")
    public <U> Optional<U> getMemory(MemoryModuleType<U> type) {
        Optional<Memory> memory = memories.get(type);
        if (memory == null) throw new IllegalStateException("Unregistered memory fetched: " + type);
        return memory.map(m -> (U) m.value());
    }

    public <U> void setMemory(MemoryModuleType<U> type, U value) { setMemoryWithExpiry(type, value, -1L); }

    public <U> void setMemoryWithExpiry(MemoryModuleType<U> type, U value, long ttl) {
        if (memories.containsKey(type)) memories.put(type, Optional.ofNullable(value).map(v -> new Memory(v, ttl)));
    }

    public void eraseMemory(MemoryModuleType<?> type) {
        if (memories.containsKey(type)) memories.put(type, Optional.empty());
    }

    public boolean hasMemoryValue(MemoryModuleType<?> type) { return checkMemory(type, MemoryStatus.VALUE_PRESENT); }

    public boolean checkMemory(MemoryModuleType<?> type, MemoryStatus status) {
        Optional<Memory> memory = memories.get(type);
        if (memory == null) return false;
        return switch (status) {
            case REGISTERED -> true;
            case VALUE_PRESENT -> memory.isPresent();
            case VALUE_ABSENT -> memory.isEmpty();
        };
    }

    public Optional<Activity> getActiveNonCoreActivity() { return Optional.of(activity); }
    /**
     * Switches unconditionally; vanilla switches only when the activity's memory requirements are
     * met.
     */
    public void setActiveActivityIfPossible(Activity activity) { this.activity = activity; }

    /**
     * Only ages memories, dropping each one when its ticks run out; vanilla's tick also runs
     * sensors and starts and ticks behaviours.
     */
    public void tick() {
        for (Map.Entry<MemoryModuleType<?>, Optional<Memory>> entry : memories.entrySet()) {
            Memory memory = entry.getValue().orElse(null);
            if (memory == null || memory.ttl() < 0) continue;
            entry.setValue(memory.ttl() <= 1 ? Optional.empty() : Optional.of(new Memory(memory.value(), memory.ttl() - 1)));
        }
    }
}
