/*
 * Replaces the fixed labels, button texts, tooltips and status messages of PortConfigScreen with
 * translatable text, but only when the screen is editing StretcherConfig.SERVER_SPEC; for any
 * other spec each hook keeps the screen's own result. Option paths joined in init and render
 * become translated option names, and three page-control literals in init are swapped by exact
 * text. A hook at the end of init rebuilds each editor's message and tooltip, and a hook at the
 * end of save rewrites the result message. All four hooks read and write the screen's shadowed
 * spec, editors and message fields.
 */
package com.lanvera.useless.stretcher.mixin;

import com.lanvera.useless.client.gui.PortConfigScreen;
import com.lanvera.useless.stretcher.config.StretcherConfig;

import java.util.Map;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = PortConfigScreen.class, remap = false)
public abstract class PortConfigScreenTranslationMixin {
    @Shadow
    private ModConfigSpec spec;

    @Shadow
    @Final
    private Map<ModConfigSpec.ConfigValue<?>, EditBox> editors;

    @Shadow
    private String message;

    @Redirect(
            method = {"init()V", "render(Lnet/minecraft/client/gui/GuiGraphics;IIF)V"},
            remap = true,
            at = @At(
                    value = "INVOKE",
                    remap = false,
                    target = "Ljava/lang/String;join(Ljava/lang/CharSequence;Ljava/lang/Iterable;)Ljava/lang/String;"
            )
    )
    private String stretcher$translatedPath(
            CharSequence delimiter, Iterable<? extends CharSequence> segments) {
        // Joins the same way the redirected call would, so the plain path serves both as the
        // lookup key and as the fallback label; for example, segments ["general","speed"] with "."
        // give "general.speed".
        String path = String.join(delimiter, segments);

        if (this.spec != StretcherConfig.SERVER_SPEC) {
            return path;
        }

        // The lookup can give null, and stretcher$label then returns the joined path unchanged.
        ModConfigSpec.ValueSpec rule = this.spec.getSpec().get(path);
        return stretcher$label(rule, path).getString();
    }

    @Redirect(
            method = "init()V",
            remap = true,
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/network/chat/Component;literal(Ljava/lang/String;)Lnet/minecraft/network/chat/MutableComponent;",
                    remap = true
            )
    )
    private MutableComponent stretcher$translatedButton(String text) {
        if (this.spec != StretcherConfig.SERVER_SPEC) {
            return Component.literal(text);
        }

        // Only exact matches of these three literals are replaced; any other literal built in init
        // keeps its text.
        return switch (text) {
            case "上一页" -> stretcher$text("previous");
            case "下一页" -> stretcher$text("next");
            case "保存本页" -> stretcher$text("save_page");
            default -> Component.literal(text);
        };
    }

    @Inject(method = "init()V", remap = true, at = @At("RETURN"))
    private void stretcher$translatedHelp(CallbackInfo ci) {
        if (this.spec != StretcherConfig.SERVER_SPEC) {
            return;
        }

        for (Map.Entry<ModConfigSpec.ConfigValue<?>, EditBox> entry : this.editors.entrySet()) {
            ModConfigSpec.ConfigValue<?> value = entry.getKey();
            String path = String.join(".", value.getPath());
            // The code uses rule below without a null check, so each editor's value must have a
            // spec entry.
            ModConfigSpec.ValueSpec rule = this.spec.getSpec().get(value.getPath());

            entry.getValue().setMessage(stretcher$label(rule, path));

            String key = rule.getTranslationKey();
            // The tooltip uses the "<key>.tooltip" translation when the language has it, otherwise
            // the spec comment, otherwise empty text.
            MutableComponent help = key != null &&
                    Language.getInstance().has(key + ".tooltip") ?
                    Component.translatable(key + ".tooltip") :
                    Component.literal(rule.getComment() == null ? "" : rule.getComment());

            // The choice rests on the default value's type, so only options whose default is a
            // Boolean get the true/false hint.
            if (value.getDefault() instanceof Boolean) {
                help.append("\n").append(stretcher$text("boolean_hint"));
            }

            help.append("\n").append(stretcher$text("path", path));
            entry.getValue().setTooltip(Tooltip.create(help));
        }

        // This runs after the loop, so the unloaded notice replaces whatever message init left.
        if (!this.spec.isLoaded()) {
            this.message = stretcher$text("unloaded").getString();
        }
    }

    @Inject(method = "save", at = @At("RETURN"))
    private void stretcher$translatedResult(CallbackInfo ci) {
        if (this.spec != StretcherConfig.SERVER_SPEC) {
            return;
        }

        // Save results are recognized by the exact text the screen writes, and any message in
        // neither form is left as it is.
        if (this.message.equals("已保存。标记为需要重启的配置将在重启后生效。")) {
            this.message = stretcher$text("saved").getString();
        } else if (this.message.startsWith("未保存：")) {
            // After the prefix, the detail is a known error text, a number-parse message, an
            // option path, or other text that is kept literally.
            String detail = this.message.substring("未保存：".length());
            Component reason = Component.literal(detail);

            if (detail.equals("请输入 true 或 false")) {
                reason = stretcher$text("invalid_boolean");
            } else if (detail.equals("配置值无效") ||
                    detail.startsWith("For input string: \"")) {
                reason = stretcher$text("invalid_value");
            }

            // A detail equal to an editor's dotted path overrides the earlier match and names that
            // option by its translated label; the first matching editor wins.
            for (ModConfigSpec.ConfigValue<?> value : this.editors.keySet()) {
                if (detail.equals(String.join(".", value.getPath()))) {
                    reason = stretcher$text("invalid_option", stretcher$label(
                            this.spec.getSpec().get(value.getPath()), detail));
                    break;
                }
            }

            this.message = stretcher$text("not_saved", reason).getString();
        }
    }

    @Unique
    private static MutableComponent stretcher$label(
            ModConfigSpec.ValueSpec rule, String fallback) {
        // A null rule or a missing translation key gives the fallback literal.
        String key = rule == null ? null : rule.getTranslationKey();

        return key != null && Language.getInstance().has(key) ?
                Component.translatable(key) :
                Component.literal(fallback);
    }

    @Unique
    private static MutableComponent stretcher$text(String key, Object... arguments) {
        // Every key gets this prefix, so "saved" becomes
        // "useless_stretcher.configuration.editor.saved"; the arguments fill the translation's
        // placeholders.
        return Component.translatable(
                "useless_stretcher.configuration.editor." + key, arguments);
    }
}
