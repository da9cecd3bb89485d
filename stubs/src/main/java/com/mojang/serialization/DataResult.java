// Stand-in for DataFixerUpper's com.mojang.serialization.DataResult: a value, or an error with an optional partial value.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

public sealed interface DataResult<R> permits DataResult.Success, DataResult.Error {
    /**
     * A result built with this one-argument form gets a stable lifecycle in this stub, whereas
     * DataFixerUpper's one-argument success uses an experimental lifecycle.
     */
    static <R> DataResult<R> success(R result) { return new Success<>(result, Lifecycle.stable()); }

    static <R> DataResult<R> success(R result, Lifecycle lifecycle) { return new Success<>(result, lifecycle); }

    static <R> DataResult<R> error(Supplier<String> message) { return new Error<>(message, Optional.empty(), Lifecycle.experimental()); }

    static <R> DataResult<R> error(Supplier<String> message, R partial) { return new Error<>(message, Optional.of(partial), Lifecycle.experimental()); }

    static <R> DataResult<R> error(Supplier<String> message, Lifecycle lifecycle) { return new Error<>(message, Optional.empty(), lifecycle); }

    Optional<R> result();

    Optional<Error<R>> error();

    Optional<R> partialOrResult();

    Lifecycle lifecycle();

    default boolean isSuccess() { return this instanceof Success; }

    default boolean isError() { return this instanceof Error; }

    default boolean hasResultOrPartial() { return partialOrResult().isPresent(); }

    default Optional<R> resultOrPartial(Consumer<String> onError) {
        if (this instanceof Error<R> e) onError.accept(e.message());
        return partialOrResult();
    }

    default Optional<R> resultOrPartial() { return partialOrResult(); }

    default R getOrThrow() { return getOrThrow(IllegalStateException::new); }

    default <E extends Throwable> R getOrThrow(Function<String, E> exception) throws E {
        if (this instanceof Success<R> s) return s.value();
        throw exception.apply(((Error<R>) this).message());
    }

    default R getPartialOrThrow() { return getPartialOrThrow(IllegalStateException::new); }

    default <E extends Throwable> R getPartialOrThrow(Function<String, E> exception) throws E {
        Optional<R> value = partialOrResult();
        if (value.isPresent()) return value.get();
        throw exception.apply(((Error<R>) this).message());
    }

    default <T> DataResult<T> map(Function<? super R, ? extends T> function) {
        if (this instanceof Success<R> s) return new Success<>(function.apply(s.value()), s.lifecycle());
        Error<R> e = (Error<R>) this;
        return new Error<>(e.messageSupplier(), e.partialValue().map(function), e.lifecycle());
    }

    default <R2> DataResult<R2> flatMap(Function<? super R, ? extends DataResult<R2>> function) {
        if (this instanceof Success<R> s) return function.apply(s.value());
        Error<R> e = (Error<R>) this;
        if (e.partialValue().isEmpty()) return new Error<>(e.messageSupplier(), Optional.empty(), e.lifecycle());
        DataResult<R2> second = function.apply(e.partialValue().get());
        return new Error<>(second instanceof Error<R2> e2 ? () -> e.message() + "; " + e2.message() : e.messageSupplier(),
                second.partialOrResult(), e.lifecycle());
    }

    default <T> T mapOrElse(Function<? super R, ? extends T> success, Function<? super Error<R>, ? extends T> error) {
        return this instanceof Success<R> s ? success.apply(s.value()) : error.apply((Error<R>) this);
    }

    default DataResult<R> mapError(UnaryOperator<String> function) {
        if (this instanceof Error<R> e) return new Error<>(() -> function.apply(e.message()), e.partialValue(), e.lifecycle());
        return this;
    }

    default DataResult<R> ifSuccess(Consumer<? super R> consumer) {
        if (this instanceof Success<R> s) consumer.accept(s.value());
        return this;
    }

    default DataResult<R> ifError(Consumer<? super Error<R>> consumer) {
        if (this instanceof Error<R> e) consumer.accept(e);
        return this;
    }

    default DataResult<R> setPartial(R partial) {
        return this instanceof Error<R> e ? new Error<>(e.messageSupplier(), Optional.of(partial), e.lifecycle()) : this;
    }

    default DataResult<R> setPartial(Supplier<R> partial) { return this instanceof Error ? setPartial(partial.get()) : this; }

    default DataResult<R> setLifecycle(Lifecycle lifecycle) {
        return this instanceof Success<R> s ? new Success<>(s.value(), lifecycle) : this;
    }

    default DataResult<R> promotePartial(Consumer<String> onError) {
        if (this instanceof Error<R> e && e.partialValue().isPresent()) {
            onError.accept(e.message());
            return success(e.partialValue().get());
        }
        return this;
    }

    default <R2, S> DataResult<S> apply2(BiFunction<R, R2, S> function, DataResult<R2> second) {
        if (this instanceof Success<R> a && second instanceof Success<R2> b) return success(function.apply(a.value(), b.value()));
        Optional<S> partial = partialOrResult().flatMap(a -> second.partialOrResult().map(b -> function.apply(a, b)));
        String message = (this instanceof Error<R> e ? e.message() : "")
                + (this instanceof Error && second instanceof Error ? "; " : "")
                + (second instanceof Error<R2> e2 ? e2.message() : "");
        return new Error<>(() -> message, partial, Lifecycle.experimental());
    }

    record Success<R>(R value, Lifecycle lifecycle) implements DataResult<R> {
        public Optional<R> result() { return Optional.of(value); }

        public Optional<Error<R>> error() { return Optional.empty(); }

        public Optional<R> partialOrResult() { return Optional.of(value); }

        @Override
        public String toString() { return "DataResult.Success[" + value + "]"; }
    }

    record Error<R>(Supplier<String> messageSupplier, Optional<R> partialValue, Lifecycle lifecycle) implements DataResult<R> {
        public String message() { return messageSupplier.get(); }

        public Optional<R> result() { return Optional.empty(); }

        public Optional<Error<R>> error() { return Optional.of(this); }

        public Optional<R> partialOrResult() { return partialValue; }

        @Override
        public String toString() { return "DataResult.Error['" + message() + "'" + partialValue.map(p -> ": " + p).orElse("") + "]"; }
    }
}
