// Stand-in for the host game's net.minecraft.util.random.WeightedEntry: something with a weight.
package net.minecraft.util.random;

public interface WeightedEntry {
    Weight getWeight();

    class IntrusiveBase implements WeightedEntry {
        private final Weight weight;
        public IntrusiveBase(int weight) { this.weight = Weight.of(weight); }
        public IntrusiveBase(Weight weight) { this.weight = weight; }
        @Override public Weight getWeight() { return weight; }
    }
}
