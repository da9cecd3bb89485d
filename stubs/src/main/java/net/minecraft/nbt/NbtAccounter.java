// Stand-in for the host game's net.minecraft.nbt.NbtAccounter: counts bytes and depth while NBT is read.
package net.minecraft.nbt;

public class NbtAccounter {
    private final long quota;
    private long usage;
    private final int maxDepth;
    private int depth;

    public NbtAccounter(long quota, int maxDepth) { this.quota = quota; this.maxDepth = maxDepth; }
    public static NbtAccounter create(long quota) { return new NbtAccounter(quota, Tag.MAX_DEPTH); }
    public static NbtAccounter unlimitedHeap() { return new NbtAccounter(Long.MAX_VALUE, Tag.MAX_DEPTH); }

    public void accountBytes(long amount) {
        if (usage + amount > quota)
            throw new NbtAccounterException("Tried to read NBT tag that was too big; tried to allocate: " + usage + " + " + amount + " bytes where max allowed: " + quota);
        usage += amount;
    }
    public void accountBytes(long each, long count) { accountBytes(each * count); }
    public void pushDepth() {
        if (depth >= maxDepth) throw new NbtAccounterException("Tried to read NBT tag with too high complexity, depth > " + maxDepth);
        depth++;
    }
    /**
     * The game throws an NbtAccounterException when popping at depth zero; this stub lets the
     * depth go negative.
     */
    public void popDepth() { depth--; }
    public long getUsage() { return usage; }
    public int getDepth() { return depth; }
}
