// Stand-in for the host game's net.minecraft.network.chat.FormattedText: text that can be walked piece by piece with styles.
package net.minecraft.network.chat;

import java.util.List;
import java.util.Optional;

public interface FormattedText {
    Optional<Object> STOP_ITERATION = Optional.of(com.mojang.datafixers.util.Unit.INSTANCE);

    FormattedText EMPTY = new FormattedText() {
        public <T> Optional<T> visit(ContentConsumer<T> consumer) { return Optional.empty(); }

        public <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style style) { return Optional.empty(); }
    };

    <T> Optional<T> visit(ContentConsumer<T> consumer);

    <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style style);

    static FormattedText of(String text) {
        return new FormattedText() {
            public <T> Optional<T> visit(ContentConsumer<T> consumer) { return consumer.accept(text); }

            public <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style style) { return consumer.accept(style, text); }

            @Override
            public String toString() { return text; }
        };
    }

    static FormattedText of(String text, Style ownStyle) {
        return new FormattedText() {
            public <T> Optional<T> visit(ContentConsumer<T> consumer) { return consumer.accept(text); }

            public <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style style) { return consumer.accept(ownStyle.applyTo(style), text); }

            @Override
            public String toString() { return text; }
        };
    }

    static FormattedText composite(FormattedText... parts) { return composite(List.of(parts)); }

    static FormattedText composite(List<? extends FormattedText> parts) {
        return new FormattedText() {
            public <T> Optional<T> visit(ContentConsumer<T> consumer) {
                for (FormattedText part : parts) {
                    Optional<T> result = part.visit(consumer);
                    if (result.isPresent()) return result;
                }
                return Optional.empty();
            }

            public <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style style) {
                for (FormattedText part : parts) {
                    Optional<T> result = part.visit(consumer, style);
                    if (result.isPresent()) return result;
                }
                return Optional.empty();
            }

            @Override
            public String toString() { return getString(); }
        };
    }

    default String getString() {
        StringBuilder builder = new StringBuilder();
        visit(text -> {
            builder.append(text);
            return Optional.empty();
        });
        return builder.toString();
    }

    interface ContentConsumer<T> {
        Optional<T> accept(String content);
    }

    interface StyledContentConsumer<T> {
        Optional<T> accept(Style style, String content);
    }
}
