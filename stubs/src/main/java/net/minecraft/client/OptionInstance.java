// Stand-in for the host game's net.minecraft.client.OptionInstance: only the members this project calls.
package net.minecraft.client;

/** One option value. */
public final class OptionInstance<T> {
    private T value;

    public OptionInstance(T initialValue) { this.value = initialValue; }

    public T get() { return value; }

    public void set(T value) { this.value = value; }
}
