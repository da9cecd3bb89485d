// Stand-in for the host game's net.minecraft.world.entity.ai.Brain: a memory store (no behaviours).
package net.minecraft.world.entity.ai;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.ExpirableValue;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;

public class Brain<E extends LivingEntity> {
    private final Map<MemoryModuleType<?>, Optional<? extends ExpirableValue<?>>> memories = new HashMap<>();

    public Brain() {
    }

    public boolean hasMemoryValue(MemoryModuleType<?> type) {
        Optional<? extends ExpirableValue<?>> value = memories.get(type);
        return value != null && value.isPresent();
    }

    @SuppressWarnings("unchecked")
    public <U> Optional<U> getMemory(MemoryModuleType<U> type) {
        Optional<? extends ExpirableValue<?>> value = memories.get(type);
        // A memory type the brain was never given reads as empty here, while the game's Brain
        // throws IllegalStateException for it.
        return value == null ? Optional.empty() : value.map(v -> (U) v.getValue());
    }

    public <U> void eraseMemory(MemoryModuleType<U> type) {
        setMemory(type, Optional.empty());
    }

    public <U> void setMemory(MemoryModuleType<U> type, U value) {
        setMemory(type, Optional.ofNullable(value));
    }

    public <U> void setMemory(MemoryModuleType<U> type, Optional<? extends U> value) {
        setMemoryInternal(type, value.map(ExpirableValue::of));
    }

    public <U> void setMemoryWithExpiry(MemoryModuleType<U> type, U value, long ttl) {
        setMemoryInternal(type, Optional.of(ExpirableValue.of(value, ttl)));
    }

    private <U> void setMemoryInternal(MemoryModuleType<U> type, Optional<? extends ExpirableValue<?>> value) {
        // Any memory type is stored here, while the game's Brain ignores a set for a type it was
        // not built with.
        if (value.isPresent() && value.get().getValue() instanceof java.util.Collection<?> c && c.isEmpty())
            memories.put(type, Optional.empty());
        else
            memories.put(type, value);
    }

    public void tick() {
        for (Map.Entry<MemoryModuleType<?>, Optional<? extends ExpirableValue<?>>> entry : memories.entrySet()) {
            Optional<? extends ExpirableValue<?>> value = entry.getValue();
            if (value.isPresent()) {
                ExpirableValue<?> memory = value.get();
                if (memory.hasExpired())
                    entry.setValue(Optional.empty());
                memory.tick();
            }
        }
    }
}
