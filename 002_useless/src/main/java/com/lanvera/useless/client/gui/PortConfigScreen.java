/*
 * Edits a NeoForge config spec as text, PAGE_SIZE values per page. init builds one EditBox for
 * each value on the current page and records it in editors; turning a page clears and rebuilds the
 * widgets. save parses every shown box against the type of the value's default and the spec's rule
 * before writing any of them. A single message field holds feedback, which render draws until the
 * next turn or save.
 */
package com.lanvera.useless.client.gui;

import com.lanvera.useless.compat.forge1201.client.PortButton;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * A paged text editor for the values of a config spec. Each page shows a few values; "保存本页"
 * checks and writes the values of the shown page.
 */
public class PortConfigScreen extends Screen {
    private static final int PAGE_SIZE = 6;
    private static final int ROW_HEIGHT = 24;

    private final Screen parent;
    private ModConfigSpec spec;
    private final List<ModConfigSpec.ConfigValue<?>> values;
    /**
     * Insertion order matches row order, which render and save both walk. It is cleared and
     * refilled on each init.
     */
    private final Map<ModConfigSpec.ConfigValue<?>, EditBox> editors = new LinkedHashMap<>();
    private String message = "";
    /**
     * Zero-based page index, kept across widget rebuilds so a resize stays on the same page.
     */
    private int page;

    /** Edits every value of the spec, in definition order. */
    public PortConfigScreen(Screen parent, ModConfigSpec spec) {
        this(parent, Component.translatable("useless_mod.configuration.title"), spec, new ArrayList<>(spec.getValues().values()));
    }

    public PortConfigScreen(Screen parent, Component title, ModConfigSpec spec, List<? extends ModConfigSpec.ConfigValue<?>> values) {
        super(title);
        this.parent = parent;
        this.spec = spec;
        this.values = List.copyOf(values);
    }

    private int pages() {
        // Ceiling division with a floor of one page: 13 values give (13 + 5) / 6 = 3 pages, and no
        // values give 1.
        return Math.max(1, (values.size() + PAGE_SIZE - 1) / PAGE_SIZE);
    }

    @Override
    protected void init() {
        // init runs again on every rebuild, so the old boxes are dropped before new ones are
        // added.
        editors.clear();
        int from = page * PAGE_SIZE;
        int left = width / 2 + 10;
        for (int i = from; i < Math.min(values.size(), from + PAGE_SIZE); i++) {
            ModConfigSpec.ConfigValue<?> value = values.get(i);
            EditBox box = new EditBox(font, left, 40 + (i - from) * ROW_HEIGHT, 140, 18,
                    Component.literal(String.join(".", value.getPath())));
            box.setMaxLength(256);
            // Until the config is loaded, value.get() is not called and the box shows the default
            // instead.
            box.setValue(String.valueOf(spec.isLoaded() ? value.get() : value.getDefault()));
            editors.put(value, box);
            addRenderableWidget(box);
        }
        int bottom = height - 28;
        PortButton previous = addRenderableWidget(new PortButton(width / 2 - 154, bottom, 70, 20, Component.literal("上一页"), button -> turn(-1)));
        PortButton next = addRenderableWidget(new PortButton(width / 2 - 80, bottom, 70, 20, Component.literal("下一页"), button -> turn(1)));
        addRenderableWidget(new PortButton(width / 2 - 6, bottom, 80, 20, Component.literal("保存本页"), button -> save()));
        addRenderableWidget(new PortButton(width / 2 + 78, bottom, 76, 20, CommonComponents.GUI_DONE, button -> onClose()));
        previous.active = page > 0;
        // Buttons at either end are disabled rather than hidden; turn also clamps the page.
        next.active = page + 1 < pages();
        if (!spec.isLoaded()) {
            message = "配置尚未加载，显示的是默认值。";
        }
    }

    private void turn(int delta) {
        page = Math.max(0, Math.min(pages() - 1, page + delta));
        message = "";
        rebuildWidgets();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title, width / 2, 14, 0xFFFFFF);
        for (Map.Entry<ModConfigSpec.ConfigValue<?>, EditBox> entry : editors.entrySet()) {
            String label = String.join(".", entry.getKey().getPath());
            graphics.drawString(font, label, width / 2 - 160, entry.getValue().getY() + 5, 0xE0E0E0);
        }
        graphics.drawCenteredString(font, (page + 1) + " / " + pages(), width / 2, height - 44, 0xA0A0A0);
        if (!message.isEmpty()) {
            graphics.drawCenteredString(font, message, width / 2, height - 56, 0xFFD080);
        }
    }

    /** Checks every value of the page first and writes them only when all are valid. */
    protected void save() {
        Map<ModConfigSpec.ConfigValue<?>, Object> parsed = new LinkedHashMap<>();
        try {
            for (Map.Entry<ModConfigSpec.ConfigValue<?>, EditBox> entry : editors.entrySet()) {
                ModConfigSpec.ConfigValue<?> value = entry.getKey();
                String text = entry.getValue().getValue().trim();
                // A list value is passed over only while its text still equals its current value.
                // parse has no list branch, so an edited list ends in the invalid-value message.
                if (value.getDefault() instanceof List<?> && spec.isLoaded() && text.equals(String.valueOf(value.get()))) {
                    continue;
                }
                Object result = parse(value.getDefault(), text);
                ModConfigSpec.ValueSpec rule = spec.getSpec().get(value.getPath());
                // A value that fails the spec's own rule stops the save before anything is
                // written.
                if (rule != null && !rule.test(result)) {
                    message = "未保存：" + String.join(".", value.getPath());
                    return;
                }
                parsed.put(value, result);
            }
        } catch (IllegalArgumentException exception) {
            message = "未保存：" + exception.getMessage();
            return;
        }
        // This check comes after parsing, so a parse error is reported first.
        if (!spec.isLoaded()) {
            message = "未保存：配置值无效";
            return;
        }
        List<ModConfigSpec.ConfigValue<?>> written = new ArrayList<>();
        parsed.forEach((value, result) -> {
            set(value, result);
            written.add(value);
        });
        if (!written.isEmpty()) {
            // One save call is made, through the first value written.
            written.getFirst().save();
        }
        message = "已保存。标记为需要重启的配置将在重启后生效。";
    }

    @SuppressWarnings("unchecked")
    private static <T> void set(ModConfigSpec.ConfigValue<T> value, Object result) {
        value.set((T) result);
    }

    /** NumberFormatException is an IllegalArgumentException, so its message becomes the reason. */
    private static Object parse(Object template, String text) {
        if (template instanceof Boolean) {
            // Booleans match true or false in any case; any other text is refused rather than read
            // as false.
            if (text.equalsIgnoreCase("true")) return true;
            if (text.equalsIgnoreCase("false")) return false;
            throw new IllegalArgumentException("请输入 true 或 false");
        }
        if (template instanceof Integer) return Integer.parseInt(text);
        if (template instanceof Long) return Long.parseLong(text);
        if (template instanceof Double) return Double.parseDouble(text);
        if (template instanceof String) return text;
        if (template instanceof Enum<?> constant) {
            for (Object option : constant.getDeclaringClass().getEnumConstants()) {
                // An enum entry matches a constant's name in any case.
                if (((Enum<?>) option).name().equalsIgnoreCase(text)) return option;
            }
            throw new IllegalArgumentException("配置值无效");
        }
        throw new IllegalArgumentException("配置值无效");
    }

    @Override
    public void onClose() {
        // Returns to the screen that opened this one.
        minecraft.setScreen(parent);
    }
}
