// Stand-in for the host game's net.minecraft.world.entity.ai.attributes.AttributeInstance: a base value and transient modifiers.
package net.minecraft.world.entity.ai.attributes;

import java.util.function.Consumer;
import net.minecraft.core.Holder;

public class AttributeInstance {
    private final Holder<Attribute> attribute;
    private final Consumer<AttributeInstance> onDirty;
    private double baseValue;

    public AttributeInstance(Holder<Attribute> attribute, Consumer<AttributeInstance> onDirty) {
        this.attribute = attribute;
        this.onDirty = onDirty;
        this.baseValue = attribute.value().getDefaultValue();
    }

    public Holder<Attribute> getAttribute() {
        return attribute;
    }

    public double getBaseValue() {
        return baseValue;
    }

    public void setBaseValue(double value) {
        if (value != baseValue) {
            baseValue = value;
            onDirty.accept(this);
        }
    }

    /** Base value plus transient modifiers: additions, then base multipliers, then total multipliers. */
    public double getValue() {
        double value = baseValue;
        for (AttributeModifier modifier : modifiers.values()) {
            if (modifier.operation() == AttributeModifier.Operation.ADD_VALUE) value += modifier.amount();
        }
        double result = value;
        for (AttributeModifier modifier : modifiers.values()) {
            if (modifier.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_BASE) result += value * modifier.amount();
        }
        for (AttributeModifier modifier : modifiers.values()) {
            if (modifier.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL) result *= 1.0D + modifier.amount();
        }
        return attribute.value().sanitizeValue(result);
    }

    private final java.util.Map<net.minecraft.resources.ResourceLocation, AttributeModifier> modifiers = new java.util.LinkedHashMap<>();

    public AttributeModifier getModifier(net.minecraft.resources.ResourceLocation id) {
        return modifiers.get(id);
    }

    public boolean hasModifier(net.minecraft.resources.ResourceLocation id) {
        return modifiers.containsKey(id);
    }

    public void addOrUpdateTransientModifier(AttributeModifier modifier) {
        modifiers.put(modifier.id(), modifier);
        onDirty.accept(this);
    }

    public boolean removeModifier(net.minecraft.resources.ResourceLocation id) {
        boolean removed = modifiers.remove(id) != null;
        if (removed) onDirty.accept(this);
        return removed;
    }

    /**
     * Only the base value is copied here, while the game's replaceFrom also copies the other
     * instance's modifiers.
     */
    public void replaceFrom(AttributeInstance other) {
        baseValue = other.baseValue;
        onDirty.accept(this);
    }
}
