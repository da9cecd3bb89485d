// Stand-in for Brigadier's com.mojang.brigadier.ImmutableStringReader.
package com.mojang.brigadier;

/**
 * Brigadier's interface also declares getRead, peek(int), getRemainingLength and getTotalLength.
 */
public interface ImmutableStringReader {
    String getString();

    int getCursor();

    String getRemaining();

    boolean canRead();

    boolean canRead(int length);

    char peek();
}
