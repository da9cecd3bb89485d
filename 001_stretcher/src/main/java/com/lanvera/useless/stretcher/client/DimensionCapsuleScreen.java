/*
 * Client screen for a dimension capsule: a searchable list of structures grouped by mod, a map
 * preview that can be rotated and zoomed, and action buttons. The constructor parses wire strings
 * into entries, and rebuildRows turns them into header and entry rows for rendering, tooltips and
 * clicks. Actions go through CapsuleNetwork.request with the selected id, target dimension, side,
 * hand and instance. tick polls with action 0, and accept stores the returned State, uploads its
 * 64x64 map and refreshes the buttons. Changing the selection, dimension or instance clears the
 * held state and map before polling again.
 */
package com.lanvera.useless.stretcher.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.lanvera.useless.stretcher.client.gui.FloatingScreen;
import com.lanvera.useless.stretcher.client.gui.SelectableAE2Button;
import com.lanvera.useless.stretcher.client.gui.StretcherScreenStyle;
import com.lanvera.useless.stretcher.client.search.LocalizedSearchIndex;
import com.lanvera.useless.stretcher.network.CapsuleNetwork;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.neoforged.fml.ModList;

public final class DimensionCapsuleScreen extends FloatingScreen {
    /**
     * One parsed structure: id is namespace:path, mod is the namespace, dimensions lists the
     * possible request targets, and search is its index document.
     */
    private record Entry(String id, String mod, String name, List<String> dimensions, LocalizedSearchIndex.Document search) {}
    /**
     * A list row. An index of -1 marks a mod header; any other value is the entry's position in
     * entries.
     */
    private record Row(String mod, int index) { boolean header() { return index < 0; } }

    private final List<Entry> entries;
    private final List<Row> rows = new ArrayList<>();
    /**
     * Mods whose entries are listed while the query is empty, kept in insertion order.
     */
    private final Set<String> expanded = new LinkedHashSet<>();
    private final boolean offhand;
    private final LocalizedSearchIndex searchIndex = LocalizedSearchIndex.current();
    private long searchRevision;
    private EditBox search;
    /**
     * Index into entries, or -1 when there are none; dimension indexes that entry's dimensions
     * list.
     */
    private int selected = -1;
    private int dimension;
    /**
     * Side 0 to 3, sent with every request; angle is kept at -side * 90 degrees when the button
     * changes it.
     */
    private int side;
    private int scroll;
    private int ticks;
    private int instanceId;
    private int left;
    private int top;
    private int listWidth;
    private int listBottom;
    private int visibleRows;
    private int mapX;
    private int mapY;
    private int mapSize;
    private float angle;
    private float zoom = 1.0F;
    private boolean rotating;
    private CapsuleNetwork.State state;
    private ResourceLocation mapTexture;
    private DynamicTexture mapImage;
    /**
     * Pixels of the last upload, compared so that an identical map skips re-uploading.
     */
    private int[] mapPixels;
    private SelectableAE2Button enter;
    private SelectableAE2Button generate;
    private SelectableAE2Button adjacent;
    private SelectableAE2Button dimensionButton;
    private SelectableAE2Button instanceButton;

    /**
     * Each wire value is split on '|', and fields 0, 1 and 3 are read. For example
     * "mymod|ruins/tower|x|a:one,a:two" gives id mymod:ruins/tower with two dimensions. Limit -1
     * keeps a trailing empty dimensions field, and values with fewer than four fields are skipped.
     */
    public DimensionCapsuleScreen(List<String> wire, boolean offhand) {
        super(Component.translatable("gui.useless_stretcher.dimension_capsule.title"), "dimension_capsule", 640, 355, 310, 255);
        this.offhand = offhand;
        List<Entry> parsed = new ArrayList<>();
        for (String value : wire) {
            String[] parts = value.split("\\|", -1);
            if (parts.length < 4) continue;
            String id = parts[0] + ":" + parts[1];
            String key = "structure." + parts[0] + "." + parts[1].replace('/', '.');
            String name = Language.getInstance().has(key) ? Component.translatable(key).getString() : parts[1].replace('_', ' ').replace('/', ' ');
            List<String> dimensions = parts[3].isEmpty() ? List.of() : List.of(parts[3].split(","));
            parsed.add(new Entry(id, parts[0], name, dimensions, searchIndex.document(name, id, parts[0])));
        }
        entries = List.copyOf(parsed);
        if (!entries.isEmpty()) {
            // Selects the first entry and expands its mod so the list opens non-empty.
            selected = 0;
            expanded.add(entries.getFirst().mod());
        }
        rebuildRows("");
    }

    @Override
    protected void initContent() {
        // Layout is recomputed on every init. With a 300x255 content area: listWidth is 132,
        // footer is top+191, visibleRows is (191-28)/18 = 9, listBottom is top+190, and mapSize is
        // min(148, 113) = 113.
        setContentExtent(contentHeight());
        left = contentLeft();
        top = contentTop();
        listWidth = Math.max(115, contentWidth() * 44 / 100);
        int footer = top + contentHeight() - 64;
        visibleRows = Math.max(1, (footer - top - 28) / 18);
        listBottom = top + 28 + visibleRows * 18;
        mapX = left + listWidth + 12;
        mapSize = Math.max(24, Math.min(contentWidth() - listWidth - 20, contentHeight() - 142));
        mapY = top + 22;

        // The EditBox is created once and only moved on later inits, so typed text survives
        // re-layout.
        if (search == null) {
            search = new EditBox(font, left, top, contentWidth(), 18, label("search"));
            search.setHint(label("search"));
            search.setMaxLength(128);
            search.setResponder(value -> {
                rebuildRows(value);
                scroll = 0;
            });
        }
        search.setX(left);
        search.setY(top);
        search.setWidth(contentWidth());
        addRenderableWidget(search);

        int gap = 4;
        // Three columns: a width of 300 gives third = 97, columns at left, left+101 and left+202,
        // and a last column 98 wide that absorbs the rounding.
        int third = (contentWidth() - gap * 2) / 3;
        int col2 = left + third + gap;
        int col3 = col2 + third + gap;
        int lastWidth = contentWidth() - (third + gap) * 2;
        adjacent = addRenderableWidget(new SelectableAE2Button(left, footer, contentWidth(), 18, label("adjacent"), b -> request(3)));
        // Cycles the target dimension and resets to instance 0, dropping the old state before
        // polling the new target.
        dimensionButton = addRenderableWidget(new SelectableAE2Button(left, footer + 22, third, 18, label("dimension"), b -> { if (selected >= 0 && !entry().dimensions.isEmpty()) { dimension = (dimension + 1) % entry().dimensions.size(); instanceId = 0; clearMap(); request(0); updateButtons(); } }));
        SelectableAE2Button rotate = addRenderableWidget(new SelectableAE2Button(col2, footer + 22, third, 18, label("rotate"), b -> { side = (side + 1) & 3; angle = -side * 90.0F; }));
        rotate.setTooltip(Tooltip.create(label("map_help")));
        instanceButton = addRenderableWidget(new SelectableAE2Button(col3, footer + 22, lastWidth, 18, instanceLabel(), b -> cycleInstance()));
        generate = addRenderableWidget(new SelectableAE2Button(left, footer + 44, third, 18, label("generate"), b -> request(1)));
        // The enter button spans columns two and three.
        enter = addRenderableWidget(new SelectableAE2Button(col2, footer + 44, contentWidth() - third - gap, 18, label("enter"), b -> request(2)));
        updateButtons();
    }

    private Component label(String suffix) { return Component.translatable("gui.useless_stretcher.dimension_capsule." + suffix); }

    private Entry entry() { return entries.get(selected); }

    /**
     * Empty when nothing is selected or the entry lists no dimension; request and the generate
     * button treat empty as no target.
     */
    private String target() { return selected >= 0 && !entry().dimensions.isEmpty() ? entry().dimensions.get(dimension) : ""; }

    private void request(int action) {
        // Nothing is sent without a selection, a target or a server connection.
        if (selected < 0 || target().isEmpty() || minecraft.getConnection() == null) return;
        CapsuleNetwork.request(entry().id, target(), action, side, offhand, instanceId);
    }

    private Component instanceLabel() {
        return state == null || state.instanceCount() == 0 ? label("instance.none") : Component.translatable("gui.useless_stretcher.dimension_capsule.instance", instanceId + 1, state.instanceCount());
    }

    private void cycleInstance() {
        // Needs at least two instances; wraps back to 0 after the last.
        if (state == null || state.instanceCount() < 2) return;
        instanceId = (instanceId + 1) % state.instanceCount();
        clearMap();
        request(0);
        updateButtons();
    }

    @Override
    public void tick() {
        super.tick();
        // Polls once every 20 ticks, and re-filters the rows whenever the shared search index
        // reports a new revision.
        if (++ticks % 20 == 0) request(0);
        if (searchRevision != searchIndex.revision()) {
            searchRevision = searchIndex.revision();
            rebuildRows(search.getValue());
        }
    }

    public void accept(CapsuleNetwork.State payload) {
        // Replies for a structure or dimension that is no longer selected are ignored, so a late
        // poll answer cannot overwrite the current view.
        if (selected < 0 || !payload.id().equals(entry().id) || !payload.dimension().equals(target())) return;
        state = payload;
        instanceId = payload.instanceId();
        // Only full 64x64 maps are accepted. Identical pixels skip the texture upload. Before the
        // first init there is no client to register with; the next poll resends the map.
        if (minecraft != null && payload.pixels().length == 64 * 64 && !Arrays.equals(mapPixels, payload.pixels())) {
            if (mapImage == null) {
                mapImage = new DynamicTexture(64, 64, false);
                mapTexture = minecraft.getTextureManager().register("capsule_map", mapImage);
            }
            NativeImage image = mapImage.getPixels();
            for (int i = 0; i < payload.pixels().length; i++) {
                int argb = payload.pixels()[i];
                // Swaps the red and blue bytes and keeps alpha and green: 0xFF112233 becomes
                // 0xFF332211.
                image.setPixelRGBA(i % 64, i / 64, (argb & 0xFF00FF00) | ((argb >> 16) & 0xFF) | ((argb & 0xFF) << 16));
            }
            mapImage.upload();
            mapPixels = payload.pixels().clone();
        }
        updateButtons();
    }

    /**
     * Called by CapsuleVariantsScreen when a candidate finished generating: this screen comes back
     * showing that instance and polls its status.
     */
    public void showVariantInstance(int generatedInstanceId) {
        // A negative id becomes instance 0. The map is cleared first so the old instance's map
        // does not show, and the poll is sent at once instead of waiting for the next 20-tick
        // poll.
        instanceId = Math.max(0, generatedInstanceId);
        clearMap();
        minecraft.setScreen(this);
        request(0);
        updateButtons();
    }

    /** Called when the variants screen closes: this screen is shown again as it was. */
    public void returnFromVariants() {
        minecraft.setScreen(this);
    }

    private void updateButtons() {
        if (generate == null) return;
        // Generating needs a target, plus either no state yet or a phase of empty, paused,
        // queue_full or one of the listed failure phases. Working phases and ready leave the
        // button inactive.
        generate.active = selected >= 0 && !target().isEmpty() && (state == null || state.phase().equals("empty") || state.phase().equals("paused") || state.phase().equals("queue_full") || Set.of("failed", "below_world", "too_large", "planning_timeout", "planning_memory", "allocation_conflict", "timeout", "source_environment_unavailable", "source_dimension_missing").contains(state.phase()));
        enter.active = state != null && state.phase().equals("ready");
        adjacent.active = state != null && state.phase().equals("ready");
        // Cycling needs more than one dimension.
        dimensionButton.active = selected >= 0 && entry().dimensions.size() > 1;
        instanceButton.active = state != null && state.instanceCount() > 1;
        instanceButton.setMessage(instanceLabel());
        dimensionButton.setTooltip(Tooltip.create(Component.literal(target())));
    }

    /**
     * A header is added whenever a matching entry's mod differs from the previous one, so a mod
     * whose entries are not adjacent gets several headers. With an empty query only expanded mods
     * list their entries; a non-empty query lists every match. The scroll position is then clamped
     * to the new row count.
     */
    private void rebuildRows(String query) {
        rows.clear();
        LocalizedSearchIndex.Query filter = LocalizedSearchIndex.Query.parse(query);
        String previous = "";
        for (int i = 0; i < entries.size(); i++) {
            Entry entry = entries.get(i);
            if (!filter.matches(entry.search)) continue;
            if (!previous.equals(entry.mod)) {
                rows.add(new Row(entry.mod, -1));
                previous = entry.mod;
            }
            if (!filter.empty() || expanded.contains(entry.mod)) rows.add(new Row(entry.mod, i));
        }
        scroll = Mth.clamp(scroll, 0, Math.max(0, rows.size() - visibleRows));
    }
    @Override
    protected void renderContent(GuiGraphics g, int mouseX, int mouseY, float partial) {
        StretcherScreenStyle.drawInset(g, left, top + 24, left + listWidth, listBottom + 2);
        // Draws only visibleRows rows starting at scroll. Headers show + or - for their expansion
        // state and the ModList display name, falling back to the namespace.
        for (int row = 0; row < visibleRows && scroll + row < rows.size(); row++) {
            Row r = rows.get(scroll + row);
            int y = top + 28 + row * 18;
            if (r.header()) {
                String modName = ModList.get().getModContainerById(r.mod).map(c -> c.getModInfo().getDisplayName()).orElse(r.mod);
                g.fill(left + 2, y, left + listWidth - 5, y + 17, 0xFFADB0C4);
                g.drawString(font, font.plainSubstrByWidth((expanded.contains(r.mod) ? "- " : "+ ") + modName, listWidth - 14), left + 5, y + 4, 0xFF413F54, false);
            } else {
                if (selected == r.index) g.fill(left + 2, y, left + listWidth - 5, y + 17, 0x55689082);
                g.drawString(font, font.plainSubstrByWidth(entries.get(r.index).name, listWidth - 17), left + 11, y + 4, 0xFF413F54, false);
            }
        }
        // 列表滚动位置指示条
        if (rows.size() > visibleRows) {
            // The thumb length is proportional to visible rows, with a minimum of 12 px. With 9 of
            // 30 rows over 162 px it is 48 px long, and the maximum scroll of 21 puts it at the
            // bottom.
            int h = listBottom - top - 28;
            int thumb = Math.max(12, h * visibleRows / rows.size());
            int y = top + 28 + (h - thumb) * scroll / Math.max(1, rows.size() - visibleRows);
            g.fill(left + listWidth - 4, y, left + listWidth - 2, y + thumb, 0xFF517497);
        }

        g.fill(mapX, mapY, mapX + mapSize, mapY + mapSize, 0xFF171B20);
        if (mapTexture != null) {
            // The scissor clips the rotated and zoomed map to its square; try/finally keeps the
            // pose and scissor stacks balanced if drawing throws.
            g.enableScissor(mapX, mapY, mapX + mapSize, mapY + mapSize);
            try {
                PoseStack pose = g.pose();
                pose.pushPose();
                try {
                    pose.translate(mapX + mapSize / 2.0F, mapY + mapSize / 2.0F, 0.0F);
                    pose.mulPose(Axis.ZP.rotationDegrees(angle));
                    pose.scale(zoom, zoom, 1.0F);
                    g.blit(mapTexture, -mapSize / 2, -mapSize / 2, 0.0F, 0.0F, mapSize, mapSize, mapSize, mapSize);
                    // A 4x4 square at an edge midpoint in map space marks the side, so it turns
                    // with the map: side 0 is the top, 1 the right, 2 the bottom and 3 the left.
                    int ex = side == 1 ? mapSize / 2 - 4 : side == 3 ? -mapSize / 2 : -2;
                    int ez = side == 2 ? mapSize / 2 - 4 : side == 0 ? -mapSize / 2 : -2;
                    g.fill(ex, ez, ex + 4, ez + 4, 0xFFFFDE55);
                } finally {
                    pose.popPose();
                }
            } finally {
                g.disableScissor();
            }
        }
        renderProgress(g);

        // The size line appears only when sx is positive, and the origin line only when an
        // instance exists.
        if (state != null && state.sx() > 0) g.drawString(font, Component.translatable("gui.useless_stretcher.dimension_capsule.size", state.sx(), state.sy(), state.sz()), mapX, mapY + mapSize + 24, 0xFF6D7287, false);
        if (state != null && state.instanceCount() > 0) g.drawString(font, Component.translatable("gui.useless_stretcher.dimension_capsule.origin", state.originX(), state.originZ()), mapX, mapY + mapSize + 36, 0xFF6D7287, false);
        String dim = target();
        g.drawString(font, font.plainSubstrByWidth(dim, Math.max(1, contentWidth() - listWidth - 15)), mapX, mapY + mapSize + 48, 0xFF6D7287, false);
    }

    private void renderProgress(GuiGraphics g) {
        // With no state, the phase counts as empty at 0%.
        String phase = state == null ? "empty" : state.phase();
        int progress = state == null ? 0 : Mth.clamp(state.progress(), 0, 100);
        boolean working = switch (phase) { case "planning", "cleaning", "placing", "bedrock", "trimming", "generating" -> true; default -> false; };
        boolean planning = phase.equals("planning");
        int y = mapY + mapSize + 4;
        Component phaseLabel = label("phase." + phase);
        // A phase with no translation falls back to the failed label.
        if (!Language.getInstance().has("gui.useless_stretcher.dimension_capsule.phase." + phase)) {
            phaseLabel = label("phase.failed");
        }
        // Working phases show 1 to 3 dots, changing every 8 ticks, and show the percentage except
        // while planning. ready shows 100% and paused shows its percentage.
        String suffix = working ? (planning ? " " : "  " + progress + "% ") + ".".repeat(1 + ticks / 8 % 3) : phase.equals("ready") ? "  100%" : phase.equals("paused") ? "  " + progress + "%" : "";
        int suffixWidth = font.width(suffix);
        // The label is cut to the width left beside the suffix, which is drawn flush right.
        g.drawString(font, font.plainSubstrByWidth(phaseLabel.getString(), Math.max(1, mapSize - suffixWidth - 2)), mapX, y, 0xFF413F54, false);
        g.drawString(font, suffix, mapX + mapSize - suffixWidth, y, 0xFF413F54, false);
        int barY = y + 11;
        int inside = Math.max(1, mapSize - 2);
        g.fill(mapX, barY, mapX + mapSize, barY + 6, 0xFF555B70);
        g.fill(mapX + 1, barY + 1, mapX + mapSize - 1, barY + 5, 0xFF222733);
        if (planning) {
            // 滑块只表示 UI 正在工作，不表示实际规划进度。
            int length = Math.max(3, inside / 4);
            int travel = Math.max(1, inside - length);
            int phaseTick = ticks % 80;
            // The slider bounces on an 80-tick cycle, from offset 0 at tick 0 to travel at tick 40
            // and back. With inside = 111: length is 27, travel is 84, and at tick 20 the offset
            // is 42.
            int offset = travel * Math.min(phaseTick, 80 - phaseTick) / 40;
            g.fill(mapX + 1 + offset, barY + 1, mapX + 1 + offset + length, barY + 5, 0xFF7098B5);
        } else if (progress > 0) {
            // For example, 50% of 111 fills 55 px.
            g.fill(mapX + 1, barY + 1, mapX + 1 + inside * progress / 100, barY + 5, 0xFF7098B5);
        }
    }

    @Override
    protected void renderContentTooltip(GuiGraphics g, int x, int y, float partial) {
        if (x >= left && x < left + listWidth && y >= top + 28 && y < listBottom) {
            // Uses the same row arithmetic as clickContent.
            int i = scroll + (y - top - 28) / 18;
            if (i < rows.size() && !rows.get(i).header()) g.renderTooltip(font, Component.literal(entries.get(rows.get(i).index).id), x, y);
        }
        if (x >= mapX && x < mapX + mapSize && y >= mapY && y < mapY + mapSize) g.renderTooltip(font, font.split(label("map_help"), 180), x, y);
    }

    @Override
    protected boolean clickContent(double x, double y, int button) {
        if (super.clickContent(x, y, button)) return true;
        // A left press on the map starts a rotation drag, which dragContent handles until release.
        if (button == 0 && x >= mapX && x < mapX + mapSize && y >= mapY && y < mapY + mapSize) { rotating = true; return true; }
        if (button != 0 || x < left || x >= left + listWidth || y < top + 28 || y >= listBottom) return false;
        int i = scroll + (int) (y - top - 28) / 18;
        // A click below the last row is consumed but does nothing.
        if (i >= rows.size()) return true;
        Row row = rows.get(i);
        if (row.header()) {
            // Toggles expansion: remove returns false for a collapsed mod, which is then added.
            if (!expanded.remove(row.mod)) expanded.add(row.mod);
            rebuildRows(search.getValue());
        } else { selected = row.index; dimension = 0; instanceId = 0; clearMap(); request(0); updateButtons(); }
        return true;
    }

    @Override
    protected boolean dragContent(double x, double y, int button, double dx, double dy) {
        if (!rotating || button != 0) return false;
        // One degree per pixel of horizontal drag, with side snapped to the nearest quarter turn.
        // An angle of -100 gives round(1.11) = 1, so side 1; an angle of 100 gives -1, which
        // floorMod makes 3.
        angle += (float) dx;
        side = Math.floorMod(Math.round(-angle / 90.0F), 4);
        return true;
    }

    @Override
    protected boolean releaseContent(double x, double y, int button) { rotating = false; return false; }

    @Override
    protected boolean scrollContent(double x, double y, double dx, double dy) {
        // Over the map, each wheel notch changes zoom by 0.1, clamped between 0.5 and 4. Left of
        // the list's right edge, it scrolls three rows per notch.
        if (x >= mapX && x < mapX + mapSize && y >= mapY && y < mapY + mapSize) { zoom = Mth.clamp(zoom + (float) dy * 0.1F, 0.5F, 4.0F); return true; }
        if (x < left + listWidth) { scroll = Mth.clamp(scroll - (int) Math.signum(dy) * 3, 0, Math.max(0, rows.size() - visibleRows)); return true; }
        return super.scrollContent(x, y, dx, dy);
    }

    /**
     * Setting mapImage to null makes the next accepted map register a fresh texture. Clearing
     * mapPixels forces that upload even when the pixels are unchanged.
     */
    private void clearMap() {
        state = null;
        if (mapTexture != null && minecraft != null) minecraft.getTextureManager().release(mapTexture);
        mapTexture = null;
        mapImage = null;
        mapPixels = null;
    }

    @Override
    public void removed() {
        // Frees the map texture whenever the screen is removed.
        clearMap();
        super.removed();
    }
}
