// Stand-in for the host game's net.minecraft.core.Holder: a value, either direct or a registry reference with its key.
package net.minecraft.core;

import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();
    boolean isBound();
    boolean is(ResourceLocation location);
    boolean is(ResourceKey<T> key);
    boolean is(Predicate<ResourceKey<T>> predicate);
    boolean is(TagKey<T> tag);
    Optional<ResourceKey<T>> unwrapKey();
    Kind kind();

    default boolean is(Holder<T> other) {
        Optional<ResourceKey<T>> mine = unwrapKey(), theirs = other.unwrapKey();
        return mine.isPresent() && theirs.isPresent() ? mine.get() == theirs.get() : isBound() && other.isBound() && value() == other.value();
    }
    default ResourceKey<T> getKey() { return unwrapKey().orElse(null); }
    default String getRegisteredName() { return unwrapKey().map(k -> k.location().toString()).orElse("[unregistered]"); }

    static <T> Holder<T> direct(T value) { return new Direct<>(value); }

    enum Kind { REFERENCE, DIRECT }

    record Direct<T>(T value) implements Holder<T> {
        @Override public boolean isBound() { return true; }
        @Override public boolean is(ResourceLocation location) { return false; }
        @Override public boolean is(ResourceKey<T> key) { return false; }
        @Override public boolean is(Predicate<ResourceKey<T>> predicate) { return false; }
        @Override public boolean is(TagKey<T> tag) { return false; }
        @Override public Optional<ResourceKey<T>> unwrapKey() { return Optional.empty(); }
        @Override public Kind kind() { return Kind.DIRECT; }
    }

    class Reference<T> implements Holder<T> {
        private final Registry<T> owner;
        private final ResourceKey<T> key;
        private T value;

        public Reference(Registry<T> owner, ResourceKey<T> key, T value) { this.owner = owner; this.key = key; this.value = value; }

        public ResourceKey<T> key() {
            if (key == null) throw new IllegalStateException("Trying to access unbound value '" + value + "' from registry " + owner);
            return key;
        }
        @Override public T value() {
            if (value == null) throw new IllegalStateException("Trying to access unbound value '" + key + "' from registry " + owner);
            return value;
        }
        public void bindValue(T value) { this.value = value; }
        @Override public boolean isBound() { return value != null; }
        @Override public boolean is(ResourceLocation location) { return key().location().equals(location); }
        @Override public boolean is(ResourceKey<T> key) { return key() == key; }
        @Override public boolean is(Predicate<ResourceKey<T>> predicate) { return predicate.test(key()); }
        /**
         * Reads the owning MappedRegistry's bound tag map, and gives false when no tags are bound,
         * the value is unbound or the owner is another registry; the game's Reference keeps its
         * own tag set and throws when its tags were never bound.
         */
        @Override public boolean is(TagKey<T> tag) { return owner instanceof MappedRegistry<T> m && value != null && m.isInTag(tag, value); }
        @Override public Optional<ResourceKey<T>> unwrapKey() { return Optional.of(key()); }
        @Override public Kind kind() { return Kind.REFERENCE; }
        @Override public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}
