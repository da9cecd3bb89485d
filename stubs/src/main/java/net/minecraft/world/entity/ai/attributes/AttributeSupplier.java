// Stand-in for the host game's net.minecraft.world.entity.ai.attributes.AttributeSupplier: only the members this project calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.core.Holder;

public class AttributeSupplier {
    private final Map<Holder<Attribute>, AttributeInstance> instances;

    AttributeSupplier(Map<Holder<Attribute>, AttributeInstance> instances) {
        this.instances = Map.copyOf(instances);
    }

    private AttributeInstance getAttributeInstance(Holder<Attribute> attribute) {
        AttributeInstance instance = instances.get(attribute);
        if (instance == null)
            throw new IllegalArgumentException("Can't find attribute " + attribute.getRegisteredName());
        return instance;
    }

    public double getValue(Holder<Attribute> attribute) {
        return getAttributeInstance(attribute).getValue();
    }

    public double getBaseValue(Holder<Attribute> attribute) {
        return getAttributeInstance(attribute).getBaseValue();
    }

    public AttributeInstance createInstance(Consumer<AttributeInstance> onDirty, Holder<Attribute> attribute) {
        AttributeInstance template = instances.get(attribute);
        if (template == null)
            return null;
        AttributeInstance instance = new AttributeInstance(attribute, onDirty);
        instance.replaceFrom(template);
        return instance;
    }

    public boolean hasAttribute(Holder<Attribute> attribute) {
        return instances.containsKey(attribute);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final Map<Holder<Attribute>, AttributeInstance> builder = new HashMap<>();

        public Builder() {
        }

        public Builder(AttributeSupplier supplier) {
            builder.putAll(supplier.instances);
        }

        private AttributeInstance create(Holder<Attribute> attribute) {
            // This callback ignores every change, so the templates can still be changed after
            // build(), while the game's builder throws UnsupportedOperationException once build()
            // has run.
            AttributeInstance instance = new AttributeInstance(attribute, ignored -> {});
            builder.put(attribute, instance);
            return instance;
        }

        public Builder add(Holder<Attribute> attribute) {
            create(attribute);
            return this;
        }

        public Builder add(Holder<Attribute> attribute, double value) {
            create(attribute).setBaseValue(value);
            return this;
        }

        public boolean hasAttribute(Holder<Attribute> attribute) {
            return builder.containsKey(attribute);
        }

        public AttributeSupplier build() {
            return new AttributeSupplier(builder);
        }
    }
}
