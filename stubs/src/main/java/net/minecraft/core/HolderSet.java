// Stand-in for the host game's net.minecraft.core.HolderSet: a fixed set of holders.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

public interface HolderSet<T> extends Iterable<Holder<T>> {
    Stream<Holder<T>> stream();

    int size();

    boolean contains(Holder<T> holder);

    Holder<T> get(int index);

    @SafeVarargs
    static <T> Direct<T> direct(Holder<T>... holders) { return new Direct<>(List.of(holders)); }

    static <T> Direct<T> direct(List<? extends Holder<T>> holders) { return new Direct<>(List.copyOf(holders)); }

    static <T> Direct<T> empty() { return new Direct<>(List.of()); }

    final class Direct<T> implements HolderSet<T> {
        private final List<Holder<T>> contents;

        Direct(List<Holder<T>> contents) { this.contents = contents; }

        public Stream<Holder<T>> stream() { return contents.stream(); }

        public int size() { return contents.size(); }

        public boolean contains(Holder<T> holder) {
            // In this stub a direct holder matches a registered holder of the same value; the game
            // compares the holders themselves, so those two differ.
            for (Holder<T> h : contents) if (h == holder || h.value() == holder.value()) return true;
            return false;
        }

        public Holder<T> get(int index) { return contents.get(index); }

        public Iterator<Holder<T>> iterator() { return contents.iterator(); }
    }
}
