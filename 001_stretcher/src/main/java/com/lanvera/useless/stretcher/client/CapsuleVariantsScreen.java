/*
 * Shows the candidate layouts a server-side search has found for one structure and dimension, lets
 * the player filter and pick one, and sends continue, pause, generate or poll requests through
 * CapsuleVariantNetwork. Server replies arrive in accept, which stores the latest state, keeps or
 * picks a selection, rebuilds the filtered row list and uploads the 64 by 64 preview into a
 * dynamic texture. A poll goes out on the first init and then every 20 ticks, so the shown state
 * follows the server without player input. Closing hands control back to the parent capsule
 * screen, and removal releases the preview texture.
 */
package com.lanvera.useless.stretcher.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.lanvera.useless.stretcher.client.gui.FloatingScreen;
import com.lanvera.useless.stretcher.client.gui.SelectableAE2Button;
import com.lanvera.useless.stretcher.client.gui.StretcherScreenStyle;
import com.lanvera.useless.stretcher.client.search.LocalizedSearchIndex;
import com.lanvera.useless.stretcher.network.CapsuleVariantNetwork;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import org.lwjgl.glfw.GLFW;

public final class CapsuleVariantsScreen extends FloatingScreen {
    private static final String PREFIX = "gui.useless_stretcher.dimension_capsule.variants.";

    private final DimensionCapsuleScreen parent;
    private final String structureId;
    private final String dimension;
    private final boolean offhand;
    /**
     * Used only when sending requests, together with offhand and side; each request passes all
     * three unchanged.
     */
    private final int parentInstanceId;
    private final int side;
    /**
     * Indices into state.entries() of the entries that pass the filter, in entry order; scroll,
     * rowAt and key navigation all work on positions in this list.
     */
    private final List<Integer> rows = new ArrayList<>();

    /**
     * Latest state accepted from the server, null until the first matching reply; while null the
     * phase reads as idle.
     */
    private CapsuleVariantNetwork.State state;
    /**
     * Candidate id of the chosen entry; the empty string means nothing is selected.
     */
    private String selected = "";
    /**
     * Stays 0 until the first tick, which lets initContent poll only when it runs before any tick.
     */
    private int ticks;
    private int scroll;
    /**
     * Last seen search index revision; a change makes tick rebuild the rows.
     */
    private long searchRevision;
    private Layout layout;

    private EditBox filter;
    private SelectableAE2Button continueButton, pauseButton, generateButton;
    private DynamicTexture previewImage;
    private ResourceLocation previewTexture;
    /**
     * Copy of the pixels last uploaded, so an identical preview from a later poll skips the
     * upload.
     */
    private int[] previewPixels;

    /**
     * Positions for one content size: the filter sits at top, the candidate list starts 62 below
     * it in 18-pixel rows, the preview square sits right of the list at the list's top, and footer
     * is the y of the first button row.
     */
    public record Layout(
            int left, int top, int width, int height, int listTop, int listWidth, int listBottom,
            int visibleRows, int mapX, int mapY, int mapSize, int footer) {
        /**
         * Height is raised to at least 158 and width to at least 1 so derived sizes stay positive.
         * For left 0, top 0, width 300, height 200: footer is 156, listTop 62, rows (156 - 4 - 62)
         * / 18 = 5, gap 8, listWidth min(276, max(48, 126)) = 126, mapX 134, mapSize min(166, 50)
         * = 50 and listBottom 62 + 5 * 18 = 152.
         */
        public static Layout calculate(int left, int top, int width, int height) {
            int safeWidth = Math.max(1, width);
            int safeHeight = Math.max(158, height);
            // Two 18-pixel button rows 22 apart start here, so the second ends 4 pixels above the
            // bottom.
            int footer = top + safeHeight - 44;
            int listTop = top + 62;
            int availableRows = Math.max(1, (footer - 4 - listTop) / 18);
            int gap = Math.min(8, Math.max(0, safeWidth / 12));
            // The list takes 42 percent of the width but at least 48, capped so that the gap plus
            // 16 pixels remain for the preview.
            int listWidth = Math.max(1, Math.min(Math.max(1, safeWidth - gap - 16), Math.max(48, safeWidth * 42 / 100)));
            int mapX = left + listWidth + gap;
            // The preview side is the smaller of the room right of the list and the list height
            // less 44, which leaves space for the three detail lines drawn under it.
            int mapSize = Math.max(1, Math.min(Math.max(1, left + safeWidth - mapX), Math.max(1, footer - listTop - 44)));
            return new Layout(left, top, safeWidth, safeHeight, listTop, listWidth, listTop + availableRows * 18,
                    availableRows, mapX, listTop, mapSize, footer);
        }
    }

    public CapsuleVariantsScreen(DimensionCapsuleScreen parent, String structureId, String dimension,
            boolean offhand, int parentInstanceId, int side) {
        super(label("title"), "dimension_capsule_variants", 640, 355, 310, 255);
        this.parent = parent;
        this.structureId = structureId;
        this.dimension = dimension;
        this.offhand = offhand;
        this.parentInstanceId = parentInstanceId;
        this.side = side;
        shareWindow(parent.floatingWindow());
    }

    private static Component label(String suffix, Object... args) {
        return Component.translatable(PREFIX + suffix, args);
    }

    @Override
    protected void initContent() {
        // Uses the same 158 floor as Layout so the extent passed on matches the laid-out height.
        int extent = Math.max(158, contentHeight());
        setContentExtent(extent);
        layout = Layout.calculate(contentLeft(), contentTop(), contentWidth(), extent);
        // The filter is created once and only moved on later inits, so its text survives a
        // re-layout; each edit rebuilds the rows and scrolls back to the top.
        if (filter == null) {
            filter = new EditBox(font, layout.left, layout.top, layout.width, 18, label("filter"));
            filter.setHint(label("filter"));
            filter.setMaxLength(128);
            filter.setResponder(value -> {
                rebuildRows();
                scroll = 0;
            });
            filter.setTooltip(Tooltip.create(Component.literal(structureId + "\n" + dimension)));
        }
        filter.setX(layout.left);
        filter.setY(layout.top);
        filter.setWidth(layout.width);
        addRenderableWidget(filter);

        // The first two buttons each get a third of the width less the gaps and the back button
        // takes the rest; width 300 gives 97, 97 and 98.
        int gap = 4, third = Math.max(1, (layout.width - gap * 2) / 3);
        continueButton = addRenderableWidget(new SelectableAE2Button(layout.left, layout.footer, third, 18,
                label("continue"), b -> request(1)));
        pauseButton = addRenderableWidget(new SelectableAE2Button(layout.left + third + gap, layout.footer,
                third, 18, label("pause"), b -> request(2)));
        addRenderableWidget(new SelectableAE2Button(layout.left + (third + gap) * 2, layout.footer,
                layout.width - (third + gap) * 2, 18, label("back"), b -> onClose()));
        generateButton = addRenderableWidget(new SelectableAE2Button(layout.left, layout.footer + 22,
                layout.width, 18, label("generate"), b -> request(3)));
        generateButton.setTooltip(Tooltip.create(label("generate_help")));
        clampScroll();
        updateButtons();
        if (ticks == 0) request(0);
    }

    @Override
    public void tick() {
        super.tick();
        // Polls the server once every 20 ticks.
        if (++ticks % 20 == 0) request(0);
        // A new search index revision can change which entries match the filter, so rows are
        // rebuilt.
        long revision = LocalizedSearchIndex.current().revision();
        if (searchRevision != revision) {
            searchRevision = revision;
            rebuildRows();
        }
    }

    // Action codes: 0 polls the state, 1 continues the search, 2 pauses it, 3 generates the selected candidate.
    private void request(int action) {
        // Nothing is sent without a live connection, and generate needs a selection that is still
        // among the current entries.
        if (minecraft == null || minecraft.getConnection() == null) return;
        if (action == 3 && selectedEntry() == null) return;
        // Only polls and generate carry the selected id; continue and pause send an empty one.
        CapsuleVariantNetwork.request(structureId, dimension, action,
                action == 0 || action == 3 ? selected : "",
                offhand, parentInstanceId, side);
    }

    /**
     * Replies for another structure or dimension are dropped. When the reply names a generated
     * instance, the parent is told to show it and nothing here changes. Otherwise a selection no
     * longer in the entries is replaced by the server's selected candidate if listed, else the
     * first entry, else the empty string.
     */
    public void accept(CapsuleVariantNetwork.State payload) {
        if (!structureId.equals(payload.id()) || !dimension.equals(payload.dimension())) {
            return;
        }
        state = payload;
        if (payload.generatedInstanceId() >= 0) {
            parent.showVariantInstance(payload.generatedInstanceId());
            return;
        }
        if (selectedEntry() == null) {
            selected = payload.entries().stream()
                    .anyMatch(e -> e.candidateId().equals(payload.selectedCandidateId()))
                    ? payload.selectedCandidateId()
                    : payload.entries().isEmpty() ? "" : payload.entries().getFirst().candidateId();
        }
        // Runs before the preview check because filtering may move the selection to the first
        // visible row.
        rebuildRows();
        // The preview belongs to the server's selected candidate, so it is shown only when that id
        // matches the local selection and holds exactly 64 * 64 pixels; otherwise the old texture
        // is freed.
        if (selected.equals(payload.selectedCandidateId()) && payload.preview().length == 64 * 64) {
            uploadPreview(payload.preview());
        } else {
            clearPreview();
        }
        updateButtons();
    }

    /**
     * Pixels come row by row, index i landing at x = i % 64, y = i / 64; the texture is created
     * and registered on first use.
     */
    private void uploadPreview(int[] pixels) {
        if (Arrays.equals(previewPixels, pixels)) return;
        // Before the first init there is no client to register with; the next poll resends it.
        if (minecraft == null) return;
        if (previewImage == null) {
            previewImage = new DynamicTexture(64, 64, false);
            previewTexture = minecraft.getTextureManager().register("capsule_candidate", previewImage);
        }
        NativeImage image = previewImage.getPixels();
        for (int i = 0; i < pixels.length; i++) {
            int argb = pixels[i];
            // NativeImage stores ABGR, so red and blue are swapped while alpha and green stay:
            // 0xFF112233 becomes 0xFF332211. The 0xFF mask drops the sign bits the right shift
            // copies in.
            image.setPixelRGBA(i % 64, i / 64,
                    (argb & 0xFF00FF00) | ((argb >> 16) & 0xFF) | ((argb & 0xFF) << 16));
        }
        previewImage.upload();
        // A copy keeps the comparison above valid if the caller's array changes later.
        previewPixels = pixels.clone();
    }

    /**
     * Null when no state has arrived or the selected id is not among the current entries.
     */
    private CapsuleVariantNetwork.Entry selectedEntry() {
        if (state == null) return null;
        for (var entry : state.entries()) {
            if (entry.candidateId().equals(selected)) return entry;
        }
        return null;
    }

    /**
     * Numbers an entry by its 1-based position in the full entry list, so numbers stay fixed while
     * filtering; the four listed bastion families add a family label, any other family gets the
     * plain numbered label.
     */
    private Component entryName(CapsuleVariantNetwork.Entry entry, int index) {
        String family = switch (entry.family()) {
            case "minecraft:bastion/treasure" -> "treasure";
            case "minecraft:bastion/units" -> "housing";
            case "minecraft:bastion/bridge" -> "bridge";
            case "minecraft:bastion/hoglin_stable" -> "hoglin_stable";
            default -> "";
        };
        return family.isEmpty() ? label("layout", index + 1)
                : label("named_layout", index + 1, label("family." + family));
    }

    /**
     * Rebuilt from every entry whose name, template and family match the filter; with no state the
     * list stays empty. Before the filter exists the query parses from an empty string.
     */
    private void rebuildRows() {
        rows.clear();
        if (state == null) return;
        var query = LocalizedSearchIndex.Query.parse(filter == null ? "" : filter.getValue());
        var search = LocalizedSearchIndex.current();
        for (int i = 0; i < state.entries().size(); i++) {
            var entry = state.entries().get(i);
            if (query.matches(search.document(entryName(entry, i).getString(), entry.template(), entry.family()))) {
                rows.add(i);
            }
        }
        clampScroll();
        boolean selectedVisible = rows.stream()
                .anyMatch(index -> state.entries().get(index).candidateId().equals(selected));
        // When the filter hides the selection, the first visible row is selected, which also polls
        // for its preview; with no rows the selection and preview are cleared.
        if (!selectedVisible) {
            if (!rows.isEmpty()) select(rows.getFirst());
            else {
                selected = "";
                clearPreview();
                updateButtons();
            }
        }
    }

    /**
     * Keeps scroll between 0 and rows minus visible rows; 12 rows with 5 visible allow 0 to 7.
     * Before the first layout it is left alone.
     */
    private void clampScroll() {
        if (layout != null) {
            scroll = Mth.clamp(scroll, 0, Math.max(0, rows.size() - layout.visibleRows));
        }
    }

    /**
     * The buttons exist only after initContent. Continue is off while searching, in the
     * unavailable, busy or cache_full phases, and once 32 entries are held; pause works only while
     * searching; generate needs a current selection and a phase other than stale, unavailable or
     * busy.
     */
    private void updateButtons() {
        if (generateButton == null) return;
        String phase = state == null ? "idle" : state.phase();
        boolean searching = phase.equals("searching");
        boolean blocked = phase.equals("unavailable") || phase.equals("busy");
        continueButton.active = !searching && !blocked && !phase.equals("cache_full")
                && (state == null || state.entries().size() < 32);
        pauseButton.active = searching;
        generateButton.active = selectedEntry() != null && !phase.equals("stale") && !blocked;
    }

    @Override
    protected void renderContent(GuiGraphics graphics, int mouseX, int mouseY, float partial) {
        int left = layout.left, top = layout.top;
        String phase = state == null ? "idle" : state.phase();
        String key = PREFIX + "phase." + phase;
        // A phase with no translation shows the failed label instead of a raw key.
        Component status = Language.getInstance().has(key) ? Component.translatable(key) : label("phase.failed");
        graphics.drawString(font, font.plainSubstrByWidth(status.getString(), layout.width),
                left, top + 24, 0xFF413F54, false);
        // Progress is per round: checks since roundStart against roundLimit, with 256 as the limit
        // before any state arrives; total counts every check so far.
        int checked = state == null ? 0 : Math.max(0, state.checked() - state.roundStart());
        int limit = state == null ? 256 : state.roundLimit();
        int total = state == null ? 0 : state.checked();
        Component count = label("checked", checked, limit, total);
        graphics.drawString(font, font.plainSubstrByWidth(count.getString(), layout.width),
                left, top + 36, 0xFF6D7287, false);
        graphics.fill(left, top + 48, left + layout.width, top + 54, 0xFF555B70);
        graphics.fill(left + 1, top + 49, left + layout.width - 1, top + 53, 0xFF222733);
        // Long arithmetic scales the inner bar by checked / limit, and a limit of 0 is treated as
        // 1. With width 300 the inner bar is 298, so 64 of 256 fills 298 * 64 / 256 = 74.
        int filled = (int) ((long) Math.max(0, layout.width - 2)
                * Mth.clamp(checked, 0, Math.max(1, limit)) / Math.max(1, limit));
        if (filled > 0) graphics.fill(left + 1, top + 49, left + 1 + filled, top + 53, 0xFF7098B5);

        StretcherScreenStyle.drawInset(graphics, left, layout.listTop - 2,
                left + layout.listWidth, layout.listBottom + 2);
        for (int row = 0; row < layout.visibleRows && row + scroll < rows.size(); row++) {
            int index = rows.get(row + scroll), y = layout.listTop + row * 18;
            var entry = state.entries().get(index);
            if (entry.candidateId().equals(selected)) {
                graphics.fill(left + 2, y, left + layout.listWidth - 5, y + 17, 0x55689082);
            }
            graphics.drawString(font,
                    font.plainSubstrByWidth(entryName(entry, index).getString(), layout.listWidth - 12),
                    left + 5, y + 4, 0xFF413F54, false);
        }
        if (rows.isEmpty()) {
            graphics.drawString(font, font.plainSubstrByWidth(label("empty").getString(),
                    layout.listWidth - 10), left + 5, layout.listTop + 4, 0xFF6D7287, false);
        }
        if (rows.size() > layout.visibleRows) {
            int height = layout.listBottom - layout.listTop;
            // The thumb is the list height times the visible share, at least 12, and runs from the
            // top at scroll 0 to the bottom at the largest scroll. A 90-pixel list with 5 visible
            // of 20 rows gives a thumb of 22, and scroll 15 places it at listTop + 68.
            int thumb = Math.max(12, height * layout.visibleRows / rows.size());
            int y = layout.listTop + (height - thumb) * scroll / Math.max(1, rows.size() - layout.visibleRows);
            graphics.fill(left + layout.listWidth - 4, y, left + layout.listWidth - 2, y + thumb, 0xFF517497);
        }

        graphics.fill(layout.mapX, layout.mapY, layout.mapX + layout.mapSize,
                layout.mapY + layout.mapSize, 0xFF171B20);
        if (previewTexture != null) {
            graphics.enableScissor(layout.mapX, layout.mapY, layout.mapX + layout.mapSize,
                    layout.mapY + layout.mapSize);
            try {
                // Giving the texture size as mapSize stretches the whole preview over the square;
                // the scissor keeps it inside the box.
                graphics.blit(previewTexture, layout.mapX, layout.mapY, 0.0F, 0.0F, layout.mapSize, layout.mapSize,
                        layout.mapSize, layout.mapSize);
            } finally {
                graphics.disableScissor();
            }
        }
        // Detail lines sit under the preview and are cut to the width from mapX to the content's
        // right edge.
        int detailWidth = Math.max(1, layout.left + layout.width - layout.mapX);
        int detailY = layout.mapY + layout.mapSize + 4;
        graphics.drawString(font, font.plainSubstrByWidth(label("diagram").getString(), detailWidth),
                layout.mapX, detailY, 0xFF9A6B18, false);
        var entry = selectedEntry();
        if (entry != null) {
            graphics.drawString(font, font.plainSubstrByWidth(label("size", entry.sx(), entry.sy(), entry.sz(),
                    entry.pieces()).getString(), detailWidth), layout.mapX, detailY + 12, 0xFF6D7287, false);
            graphics.drawString(font, font.plainSubstrByWidth(entry.template(), detailWidth),
                    layout.mapX, detailY + 24, 0xFF6D7287, false);
        }
    }

    @Override
    protected void renderContentTooltip(GuiGraphics graphics, int x, int y, float partial) {
        // A hovered row shows that entry's name, template and size; the area from mapX to the
        // right edge and down to the footer shows the diagram help, with the selected template
        // appended when there is one.
        int index = rowAt(x, y);
        if (index >= 0) {
            var entry = state.entries().get(index);
            graphics.renderTooltip(font, List.of(
                    entryName(entry, index).getVisualOrderText(),
                    Component.literal(entry.template()).getVisualOrderText(),
                    label("size", entry.sx(), entry.sy(), entry.sz(), entry.pieces()).getVisualOrderText()), x, y);
        } else if (x >= layout.mapX && x < layout.left + layout.width
                && y >= layout.mapY && y < layout.footer) {
            var entry = selectedEntry();
            Component help = entry == null ? label("diagram_help")
                    : label("diagram_help").copy().append("\n").append(entry.template());
            graphics.renderTooltip(font, font.split(help, 220), x, y);
        }
    }

    /**
     * Returns the entry index under the point, not the row position, or -1 outside the list or
     * past the last row. With scroll 3, y = listTop + 40 is row 3 + 40 / 18 = 5.
     */
    private int rowAt(double x, double y) {
        if (x < layout.left || x >= layout.left + layout.listWidth
                || y < layout.listTop || y >= layout.listBottom) return -1;
        int row = scroll + (int) (y - layout.listTop) / 18;
        return row >= 0 && row < rows.size() ? rows.get(row) : -1;
    }

    /**
     * Indices outside the entries are ignored. A new selection drops the old preview and polls at
     * once with the new id, since a preview is shown only after the server's selected id matches.
     */
    private void select(int index) {
        if (state == null || index < 0 || index >= state.entries().size()) return;
        String token = state.entries().get(index).candidateId();
        if (!selected.equals(token)) {
            selected = token;
            clearPreview();
            request(0);
        }
        updateButtons();
    }

    @Override
    protected boolean clickContent(double x, double y, int button) {
        // Widgets handled by the parent class get the click first; only a left click on a row
        // selects it.
        if (super.clickContent(x, y, button)) return true;
        int index = rowAt(x, y);
        if (button == 0 && index >= 0) {
            select(index);
            return true;
        }
        return false;
    }

    @Override
    protected boolean scrollContent(double x, double y, double dx, double dy) {
        if (x >= layout.left && x < layout.left + layout.listWidth
                && y >= layout.listTop && y < layout.listBottom) {
            // Each wheel step moves three rows, positive dy moving up, and is then clamped;
            // scrolling outside the list goes to the parent class.
            scroll -= (int) Math.signum(dy) * 3;
            clampScroll();
            return true;
        }
        return super.scrollContent(x, y, dx, dy);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Arrow and page keys move the selection through the filtered rows unless the filter has
        // focus or nothing is listed; other keys go to the parent class.
        if (filter.isFocused() || rows.isEmpty()
                || (keyCode != GLFW.GLFW_KEY_UP && keyCode != GLFW.GLFW_KEY_DOWN
                && keyCode != GLFW.GLFW_KEY_PAGE_UP && keyCode != GLFW.GLFW_KEY_PAGE_DOWN)) {
            return super.keyPressed(keyCode, scanCode, modifiers);
        }
        // A selection not among the rows makes movement start from the first row.
        int at = 0;
        for (int i = 0; i < rows.size(); i++) {
            if (state.entries().get(rows.get(i)).candidateId().equals(selected)) {
                at = i;
                break;
            }
        }
        int step = keyCode == GLFW.GLFW_KEY_PAGE_UP || keyCode == GLFW.GLFW_KEY_PAGE_DOWN
                ? layout.visibleRows : 1;
        // Page keys step a full view of rows and arrows one, clamped to the list ends.
        int target = Mth.clamp(at + (keyCode == GLFW.GLFW_KEY_UP || keyCode == GLFW.GLFW_KEY_PAGE_UP
                ? -step : step), 0, rows.size() - 1);
        select(rows.get(target));
        // Scroll moves only as far as needed to show the target: with 5 visible rows and scroll 0,
        // target 6 sets scroll to 2.
        if (target < scroll) scroll = target;
        if (target >= scroll + layout.visibleRows) scroll = target - layout.visibleRows + 1;
        return true;
    }

    /**
     * Releases the registered texture and clears all three preview fields, so the next upload
     * creates and registers a fresh texture.
     */
    private void clearPreview() {
        if (previewTexture != null && minecraft != null) {
            minecraft.getTextureManager().release(previewTexture);
        }
        previewTexture = null;
        previewImage = null;
        previewPixels = null;
    }

    @Override
    public void onClose() {
        // Closing asks the parent to take over instead of running the default close.
        parent.returnFromVariants();
    }

    @Override
    public void removed() {
        // The texture is released when the screen is removed so it does not stay registered.
        clearPreview();
        super.removed();
    }

    public String selectedCandidateId() {
        return selected;
    }

    public int candidateScroll() {
        return scroll;
    }

    public int visibleCandidateRows() {
        // Reports 0 before the first layout.
        return layout == null ? 0 : layout.visibleRows;
    }
}
