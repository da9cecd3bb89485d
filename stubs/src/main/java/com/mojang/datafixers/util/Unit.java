// Stand-in for DataFixerUpper's com.mojang.datafixers.util.Unit.
package com.mojang.datafixers.util;

public enum Unit {
    INSTANCE
}
