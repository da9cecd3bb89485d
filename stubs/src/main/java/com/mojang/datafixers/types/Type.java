// Stand-in for DataFixerUpper's com.mojang.datafixers.types.Type: data fixing is not done.
package com.mojang.datafixers.types;

public abstract class Type<A> {
}
