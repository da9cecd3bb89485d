// Stand-in for the host game's net.minecraft.util.random.WeightedRandomList: a list of entries picked by weight.
package net.minecraft.util.random;

import java.util.List;
import java.util.Optional;
import net.minecraft.util.RandomSource;

public class WeightedRandomList<E extends WeightedEntry> {
    private final int totalWeight;
    private final List<E> items;

    WeightedRandomList(List<? extends E> items) {
        this.items = List.copyOf(items);
        // Sums the weights in int without a check here. The game's list rejects a total above
        // Integer.MAX_VALUE with an IllegalArgumentException.
        this.totalWeight = this.items.stream().mapToInt(e -> e.getWeight().asInt()).sum();
    }

    public static <E extends WeightedEntry> WeightedRandomList<E> create() { return new WeightedRandomList<>(List.of()); }
    @SafeVarargs public static <E extends WeightedEntry> WeightedRandomList<E> create(E... items) { return new WeightedRandomList<>(List.of(items)); }
    public static <E extends WeightedEntry> WeightedRandomList<E> create(List<E> items) { return new WeightedRandomList<>(items); }

    public boolean isEmpty() { return items.isEmpty(); }
    public Optional<E> getRandom(RandomSource random) {
        if (totalWeight == 0) return Optional.empty();
        int pick = random.nextInt(totalWeight);
        for (E item : items) { pick -= item.getWeight().asInt(); if (pick < 0) return Optional.of(item); }
        return Optional.empty();
    }
    public List<E> unwrap() { return items; }
}
