// Stand-in for the host game's net.minecraft.network.chat.ComponentSerialization: the component codec and stream codecs.
// Plain unstyled text encodes as a string; otherwise a map with text/translate, with, fallback, style flags and extra.
package net.minecraft.network.chat;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapLike;
import com.mojang.serialization.RecordBuilder;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class ComponentSerialization {
    public static final Codec<Component> CODEC = Codec.recursive("Component", ComponentSerialization::createCodec);
    public static final StreamCodec<RegistryFriendlyByteBuf, Component> STREAM_CODEC = ByteBufCodecs.fromCodecWithRegistries(CODEC);
    public static final StreamCodec<RegistryFriendlyByteBuf, Optional<Component>> OPTIONAL_STREAM_CODEC = ByteBufCodecs.optional(STREAM_CODEC);
    /**
     * Same object as STREAM_CODEC; in the game the trusted codec skips the NBT size limit that the
     * untrusted one applies.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, Component> TRUSTED_STREAM_CODEC = STREAM_CODEC;
    public static final StreamCodec<RegistryFriendlyByteBuf, Optional<Component>> TRUSTED_OPTIONAL_STREAM_CODEC = OPTIONAL_STREAM_CODEC;
    /**
     * Just the nested component codec here, while the game's flat codec stores the whole component
     * as one JSON string.
     */
    public static final Codec<Component> FLAT_CODEC = CODEC;

    private static final String[] FLAGS = {"bold", "italic", "underlined", "strikethrough", "obfuscated"};

    private static Codec<Component> createCodec(Codec<Component> self) {
        return new Codec<>() {
            public <T> DataResult<T> encode(Component input, DynamicOps<T> ops, T prefix) {
                if (input.getContents() instanceof PlainTextContents plain && input.getStyle().isEmpty() && input.getSiblings().isEmpty()) {
                    return ops.mergeToPrimitive(prefix, ops.createString(plain.text()));
                }
                return encodeMap(input, ops).build(prefix);
            }

            /** The map form; list elements always use it, since NBT lists must hold one element type. */
            private <T> RecordBuilder<T> encodeMap(Component input, DynamicOps<T> ops) {
                RecordBuilder<T> map = ops.mapBuilder();
                if (input.getContents() instanceof TranslatableContents translatable) {
                    map.add("translate", ops.createString(translatable.getKey()));
                    if (translatable.getFallback() != null) map.add("fallback", ops.createString(translatable.getFallback()));
                    if (translatable.getArgs().length > 0) {
                        List<T> args = new ArrayList<>();
                        for (Object arg : translatable.getArgs()) {
                            Component component = arg instanceof Component c ? c : Component.literal(String.valueOf(arg));
                            encodeMap(component, ops).build(ops.empty()).result().ifPresent(args::add);
                        }
                        map.add("with", ops.createList(args.stream()));
                    }
                } else {
                    // Contents that are neither literal nor translatable, such as the game's
                    // keybind, score, selector or NBT contents, are written here as their
                    // flattened text instead of their own map form.
                    map.add("text", ops.createString(input.getContents() instanceof PlainTextContents plain ? plain.text() : input.getString()));
                }
                // Only colour, the five flags and insertion are written; the game's style also
                // writes font, click event and hover event.
                Style style = input.getStyle();
                if (style.getColor() != null) map.add("color", ops.createString(style.getColor().serialize()));
                boolean[] flags = {style.isBold(), style.isItalic(), style.isUnderlined(), style.isStrikethrough(), style.isObfuscated()};
                for (int i = 0; i < FLAGS.length; i++) if (flags[i]) map.add(FLAGS[i], ops.createBoolean(true));
                if (style.getInsertion() != null) map.add("insertion", ops.createString(style.getInsertion()));
                if (!input.getSiblings().isEmpty()) {
                    List<T> extra = new ArrayList<>();
                    for (Component sibling : input.getSiblings()) encodeMap(sibling, ops).build(ops.empty()).result().ifPresent(extra::add);
                    map.add("extra", ops.createList(extra.stream()));
                }
                return map;
            }

            public <T> DataResult<Pair<Component, T>> decode(DynamicOps<T> ops, T input) {
                DataResult<String> string = ops.getStringValue(input);
                if (string.isSuccess()) return DataResult.success(Pair.of(Component.literal(string.getOrThrow()), input));
                DataResult<List<Component>> list = Codec.list(self).parse(ops, input);
                if (list.isSuccess() && !list.getOrThrow().isEmpty()) {
                    List<Component> parts = list.getOrThrow();
                    MutableComponent first = parts.get(0).copy();
                    for (int i = 1; i < parts.size(); i++) first.append(parts.get(i));
                    return DataResult.success(Pair.of(first, input));
                }
                return ops.getMap(input).flatMap(map -> decodeMap(ops, map)).map(c -> Pair.of(c, input));
            }

            private <T> DataResult<Component> decodeMap(DynamicOps<T> ops, MapLike<T> map) {
                MutableComponent component;
                T translate = map.get("translate");
                if (translate != null) {
                    String key = ops.getStringValue(translate).result().orElse("");
                    String fallback = Optional.ofNullable(map.get("fallback")).flatMap(f -> ops.getStringValue(f).result()).orElse(null);
                    List<Object> args = new ArrayList<>();
                    T with = map.get("with");
                    if (with != null) {
                        ops.getStream(with).result().ifPresent(stream -> stream.forEach(arg -> {
                            DataResult<String> s = ops.getStringValue(arg);
                            DataResult<Number> n = ops.getNumberValue(arg);
                            if (s.isSuccess()) args.add(s.getOrThrow());
                            else if (n.isSuccess()) args.add(n.getOrThrow());
                            else self.parse(ops, arg).result().ifPresent(args::add);
                        }));
                    }
                    component = MutableComponent.create(new TranslatableContents(key, fallback, args.isEmpty() ? TranslatableContents.NO_ARGS : args.toArray()));
                } else {
                    T text = map.get("text");
                    if (text == null) return DataResult.error(() -> "Component has neither text nor translate: " + map);
                    component = Component.literal(ops.getStringValue(text).result().orElse(""));
                }
                Style style = Style.EMPTY;
                T color = map.get("color");
                if (color != null) {
                    TextColor parsed = ops.getStringValue(color).flatMap(TextColor::parseColor).result().orElse(null);
                    style = style.withColor(parsed);
                }
                for (String flag : FLAGS) {
                    T value = map.get(flag);
                    if (value == null) continue;
                    Boolean b = ops.getBooleanValue(value).result().orElse(null);
                    style = switch (flag) {
                        case "bold" -> style.withBold(b);
                        case "italic" -> style.withItalic(b);
                        case "underlined" -> style.withUnderlined(b);
                        case "strikethrough" -> style.withStrikethrough(b);
                        default -> style.withObfuscated(b);
                    };
                }
                T insertion = map.get("insertion");
                if (insertion != null) style = style.withInsertion(ops.getStringValue(insertion).result().orElse(null));
                component.setStyle(style);
                T extra = map.get("extra");
                if (extra != null) Codec.list(self).parse(ops, extra).result().ifPresent(siblings -> siblings.forEach(component::append));
                return DataResult.success(component);
            }
        };
    }
}
