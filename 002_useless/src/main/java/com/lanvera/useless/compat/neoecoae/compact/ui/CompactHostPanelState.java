package com.lanvera.useless.compat.neoecoae.compact.ui;

import java.lang.reflect.Constructor;
import java.lang.reflect.RecordComponent;
import java.util.Set;

/**
 * Panel states of compact hosts: the host's own state with its level fields raised to nine.
 */
public final class CompactHostPanelState {
    public static final int LEVEL = 9;
    private static final Set<String> COMPUTATION_LEVELS = Set.of("level", "tier", "threadLevel");
    private static final Set<String> CRAFTING_LEVELS = Set.of("level", "tier", "parallelLevel");

    private CompactHostPanelState() {
    }

    /**
     * Copies a record state with its int level components set to nine. Anything that is not a
     * record is returned unchanged.
     */
    public static Object levelNine(Object original, boolean computation) {
        if (original == null || !original.getClass().isRecord()) {
            return original;
        }
        Set<String> levels = computation ? COMPUTATION_LEVELS : CRAFTING_LEVELS;
        RecordComponent[] components = original.getClass().getRecordComponents();
        Object[] values = new Object[components.length];
        Class<?>[] types = new Class<?>[components.length];
        try {
            for (int i = 0; i < components.length; i++) {
                types[i] = components[i].getType();
                values[i] = types[i] == int.class && levels.contains(components[i].getName())
                        ? LEVEL : components[i].getAccessor().invoke(original);
            }
            Constructor<?> constructor = original.getClass().getDeclaredConstructor(types);
            constructor.setAccessible(true);
            return constructor.newInstance(values);
        } catch (ReflectiveOperationException exception) {
            return original;
        }
    }
}
