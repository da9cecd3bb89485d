// Stand-in for the host game's net.neoforged.neoforge.common.util.TriState: true, false or unset.
package net.neoforged.neoforge.common.util;

public enum TriState {
    TRUE, DEFAULT, FALSE;

    public boolean isTrue() { return this == TRUE; }

    public boolean isDefault() { return this == DEFAULT; }

    public boolean isFalse() { return this == FALSE; }
}
