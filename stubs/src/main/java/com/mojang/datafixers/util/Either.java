// Stand-in for DataFixerUpper's com.mojang.datafixers.util.Either: holds a left or a right value.
package com.mojang.datafixers.util;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

public final class Either<L, R> {
    private final L left;
    private final R right;
    private final boolean isLeft;

    private Either(L left, R right, boolean isLeft) {
        this.left = left;
        this.right = right;
        this.isLeft = isLeft;
    }

    public static <L, R> Either<L, R> left(L value) { return new Either<>(value, null, true); }

    public static <L, R> Either<L, R> right(R value) { return new Either<>(null, value, false); }

    /**
     * A held null gives an empty Optional here and in right(), while DataFixerUpper's Either uses
     * Optional.of and throws on null.
     */
    public Optional<L> left() { return isLeft ? Optional.ofNullable(left) : Optional.empty(); }

    public Optional<R> right() { return isLeft ? Optional.empty() : Optional.ofNullable(right); }

    public <T> T map(Function<? super L, ? extends T> l, Function<? super R, ? extends T> r) {
        return isLeft ? l.apply(left) : r.apply(right);
    }

    public <C, D> Either<C, D> mapBoth(Function<? super L, ? extends C> l, Function<? super R, ? extends D> r) {
        return isLeft ? left(l.apply(left)) : right(r.apply(right));
    }

    public <T> Either<T, R> mapLeft(Function<? super L, ? extends T> l) { return isLeft ? left(l.apply(left)) : right(right); }

    public <T> Either<L, T> mapRight(Function<? super R, ? extends T> r) { return isLeft ? left(left) : right(r.apply(right)); }

    public Either<L, R> ifLeft(Consumer<? super L> c) { if (isLeft) c.accept(left); return this; }

    public Either<L, R> ifRight(Consumer<? super R> c) { if (!isLeft) c.accept(right); return this; }

    public Either<R, L> swap() { return isLeft ? right(left) : left(right); }

    public static <U> U unwrap(Either<? extends U, ? extends U> either) { return either.map(Function.identity(), Function.identity()); }

    public L orThrow() {
        if (!isLeft) throw right instanceof Throwable t ? new RuntimeException(t) : new IllegalStateException(String.valueOf(right));
        return left;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Either<?, ?> e && isLeft == e.isLeft && Objects.equals(left, e.left) && Objects.equals(right, e.right);
    }

    @Override
    public int hashCode() { return Objects.hash(isLeft, left, right); }

    @Override
    public String toString() { return isLeft ? "Left[" + left + "]" : "Right[" + right + "]"; }
}
