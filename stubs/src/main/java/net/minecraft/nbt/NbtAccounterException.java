// Stand-in for the host game's net.minecraft.nbt.NbtAccounterException: an NBT read went over its budget.
package net.minecraft.nbt;

public class NbtAccounterException extends RuntimeException {
    public NbtAccounterException(String message) { super(message); }
}
