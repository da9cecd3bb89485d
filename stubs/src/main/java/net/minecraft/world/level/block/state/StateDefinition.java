// Stand-in for the host game's net.minecraft.world.level.block.state.StateDefinition: the properties of an owner and its canonical states.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition<O, S> {
    private final O owner;
    private final Map<String, Property<?>> properties;
    private final BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory;
    private final Map<Map<Property<?>, Comparable<?>>, S> states = new HashMap<>();

    private StateDefinition(O owner, Map<String, Property<?>> properties, BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory) {
        this.owner = owner;
        this.properties = properties;
        this.factory = factory;
    }

    public O getOwner() { return owner; }

    public Collection<Property<?>> getProperties() { return properties.values(); }

    public Property<?> getProperty(String name) { return properties.get(name); }

    /** The first value of every property. */
    public S any() {
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (Property<?> property : properties.values()) values.put(property, property.getPossibleValues().iterator().next());
        return state(values);
    }

    /** The canonical state for these values (one instance per combination). */
    public synchronized S state(Map<Property<?>, Comparable<?>> values) {
        Map<Property<?>, Comparable<?>> key = new LinkedHashMap<>(values);
        return states.computeIfAbsent(key, k -> factory.apply(owner, java.util.Collections.unmodifiableMap(k)));
    }

    public List<S> getPossibleStates() {
        List<Map<Property<?>, Comparable<?>>> combos = new ArrayList<>();
        combos.add(new LinkedHashMap<>());
        for (Property<?> property : properties.values()) {
            List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<Property<?>, Comparable<?>> combo : combos)
                for (Comparable<?> value : property.getPossibleValues()) {
                    Map<Property<?>, Comparable<?>> m = new LinkedHashMap<>(combo);
                    m.put(property, value);
                    next.add(m);
                }
            combos = next;
        }
        List<S> list = new ArrayList<>();
        for (Map<Property<?>, Comparable<?>> combo : combos) list.add(state(combo));
        return list;
    }

    public static class Builder<O, S> {
        private final O owner;
        private final Map<String, Property<?>> properties = new LinkedHashMap<>();

        public Builder(O owner) { this.owner = owner; }

        public Builder<O, S> add(Property<?>... toAdd) {
            // A second property with the same name silently replaces the first here, whereas
            // Minecraft's builder throws IllegalArgumentException on a duplicate.
            for (Property<?> property : toAdd) properties.put(property.getName(), property);
            return this;
        }

        public StateDefinition<O, S> create(BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory) {
            return new StateDefinition<>(owner, properties, factory);
        }
    }
}
