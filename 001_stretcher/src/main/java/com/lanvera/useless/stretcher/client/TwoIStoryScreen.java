/*
 * Runs a visual-novel style story chapter with the character 2i on an 800×450 virtual canvas that
 * is scaled and centred in the window, with mouse input mapped back into canvas space. Scripted
 * lines move through stages: opening or prompt lines, then a three-way choice, then the chosen
 * branch, and after the third round the ending. Text is revealed per render frame by a timeline
 * cue that also drives the voice, while ticks handle auto-advance, fast-forward and the wait for
 * the server. Outside replay, a choice is sent to the server, and the reply is accepted only when
 * its session token and round match the pending request.
 */
package com.lanvera.useless.stretcher.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.lanvera.useless.stretcher.client.dialogue.TwoIStoryScript;
import com.lanvera.useless.stretcher.client.dialogue.TwoIStoryTimeline;
import com.lanvera.useless.stretcher.client.dialogue.TwoIStoryVoice;
import com.lanvera.useless.stretcher.content.entity.TwoIStorySession;
import com.lanvera.useless.stretcher.network.Network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.LongSupplier;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import org.lwjgl.glfw.GLFW;

public final class TwoIStoryScreen extends Screen implements TwoIInteractionScreen {
    /**
     * Virtual canvas size. All layout numbers below are in these units, and render and the mouse
     * handlers convert between window pixels and canvas units.
     */
    private static final int CANVAS_W = 800;
    private static final int CANVAS_H = 450;
    /**
     * Rows shown on one log page. This is also how far the previous and next page buttons scroll.
     */
    private static final int HISTORY_ROWS = 17;
    private static final ResourceLocation FRAME = texture("ui/dialogue_frame");
    private static final ResourceLocation BOW = texture("ui/bow");
    /**
     * Static, so the reading speed is shared by every instance and kept between openings. It is 0
     * for instant, 1 slow, 2 normal or 4 fast, and the value is handed to the timeline as given.
     */
    private static int textSpeed = 2;
    /**
     * Also static, so muting carries over to later story screens.
     */
    private static boolean voiceEnabled = true;

    private final TwoIStoryVoice voice = new TwoIStoryVoice();
    private final TwoIDialogueScreen parent;
    /**
     * The screen that onClose goes back to. parent receives bond updates and is null in replay.
     */
    private final Screen returnScreen;
    private final int interactionEntityId;
    private final boolean replay;
    private final int entityId;
    /**
     * Token sent with each choice. Server replies carrying any other token are ignored.
     */
    private final long sessionId;
    private final int chapter;
    private final ResourceLocation cg;
    private int bond;

    private List<TwoIStoryScript.Line> lines;
    /**
     * 0 reads opening or prompt lines, 1 waits for a choice, 2 reads the chosen branch, 3 reads
     * the ending.
     */
    private int stage;
    private int lineIndex;
    /**
     * Prompt round, 0 to 2. After round 2's branch the ending follows.
     */
    private int round;
    /**
     * Index of the picked choice, or -1 while none is picked. This keeps a second click from
     * sending again.
     */
    private int chosen = -1;
    private String fullText = "";
    private String visibleText = "";
    /**
     * Counted in Unicode code points, like characterCount, so a character outside the BMP counts
     * as one.
     */
    private int revealed;
    private int characterCount;
    /**
     * Ticks spent on a fully revealed line. It is compared against the auto or fast threshold in
     * tick.
     */
    private int readTicks;
    /**
     * Ticks since a choice was sent. Waiting gives up at 200.
     */
    private int waitingTicks;
    /**
     * Nanosecond clock used to measure the time between frames for the text reveal.
     */
    private LongSupplier clock = System::nanoTime;
    private long lastFrameNanos;
    private TwoIStoryTimeline timeline;
    private ResourceLocation expression;
    private boolean automatic;
    private boolean fastForward;
    private boolean hidden;
    private boolean waiting;
    private boolean failed;
    /**
     * 0 means no overlay, 1 the log, 2 the settings.
     */
    private int overlay;

    private final List<Component> history = new ArrayList<>();
    /**
     * Wrapped rows built from history. They are rebuilt only when the log opens, or on init while
     * it is open.
     */
    private List<FormattedCharSequence> historyLines = List.of();
    private int historyScroll;
    private final List<Button> controls = new ArrayList<>();
    private final List<Button> overlayControls = new ArrayList<>();
    /**
     * Indexed by choice number, and that index is what gets sent to the server.
     */
    private final Button[] choices = new Button[3];
    private Button nextButton;
    private Button autoButton;
    private Button fastButton;
    private Button speedButton;
    private Button voiceButton;
    private Button libraryButton;
    private Button galleryButton;

    public TwoIStoryScreen(TwoIDialogueScreen parent, int entityId, long sessionId, int chapter, int currentBond) {
        this(parent, entityId, sessionId, chapter, currentBond, 0);
    }

    public TwoIStoryScreen(TwoIDialogueScreen parent, int entityId, long sessionId, int chapter,
                           int currentBond, int promptRound) {
        this(parent, parent, entityId, sessionId, chapter, currentBond, false, promptRound);
    }

    /**
     * Replay has no parent, entity -1 and session 0, so choices branch locally and nothing is
     * sent.
     */
    public static TwoIStoryScreen replay(Screen returnScreen, int chapter, int currentBond) {
        return new TwoIStoryScreen(returnScreen, null, -1, 0L, chapter, currentBond, true, 0);
    }

    private TwoIStoryScreen(Screen returnScreen, TwoIDialogueScreen parent, int entityId,
                            long sessionId, int chapter, int currentBond, boolean replay,
                            int promptRound) {
        super(TwoIStoryScript.title(chapter));
        this.parent = parent;
        this.returnScreen = returnScreen;
        this.interactionEntityId = TwoIInteractionScreen.entityFor(returnScreen);
        this.replay = replay;
        this.entityId = entityId;
        this.sessionId = sessionId;
        // Out-of-range values are clamped rather than rejected, e.g. chapter 9 plays chapter 5 and
        // promptRound 7 starts at round 2.
        this.chapter = Mth.clamp(chapter, 0, 5);
        this.bond = currentBond;
        this.round = Mth.clamp(promptRound, 0, 2);
        // Picks the background picture, e.g. chapter 4 uses "friends" and chapter 0 uses
        // "first_meet".
        String cgName = switch (this.chapter) {
            case 1, 3, 4 -> "friends";
            case 2, 5 -> "starfield_invite";
            default -> "first_meet";
        };
        this.cg = texture("cg/" + cgName);
        // A non-zero round starts directly on that round's prompt lines and skips the opening.
        this.lines = this.round == 0
                ? TwoIStoryScript.opening(this.chapter, currentBond)
                : TwoIStoryScript.prompt(this.chapter, this.round);
        enterLine();
    }

    private static ResourceLocation texture(String path) {
        return ResourceLocation.fromNamespaceAndPath("useless_stretcher", "textures/dialogue/" + path + ".png");
    }

    private static Component ui(String key) {
        return Component.translatable("gui.useless_stretcher.two_i.vn." + key);
    }

    private static Component speaker(TwoIStoryScript.Line line) {
        return line.narration() ? ui("narrator")
                : line.player() ? ui("you")
                : Component.literal("2i");
    }

    /**
     * Runs on first open and again after each resize. Widgets are recreated, so both lists are
     * emptied first to avoid keeping stale buttons.
     */
    @Override
    protected void init() {
        controls.clear();
        overlayControls.clear();
        autoButton = control(246, 410, 90, "auto", b -> {
            // Auto can only turn on outside the choice stage and without a failure. Pressing it
            // always cancels fast-forward.
            automatic = !automatic && stage != 1 && !failed;
            fastForward = false;
            autoButton.setMessage(ui(automatic ? "auto_on" : "auto"));
            readTicks = 0;
            syncWidgets();
        });
        controls.add(autoButton);
        controls.add(control(341, 410, 90, "log", b -> openOverlay(1)));
        fastButton = control(436, 410, 90, "fast", b -> {
            fastForward = !fastForward && stage != 1 && !failed;
            automatic = false;
            readTicks = 0;
            syncWidgets();
        });
        controls.add(fastButton);
        controls.add(control(531, 410, 90, "settings", b -> openOverlay(2)));
        nextButton = control(626, 410, 142, "continue", b -> advance());
        controls.add(nextButton);
        // Stops playback and the voice before handing over. Passing this lets the library return
        // here with the current state.
        libraryButton = control(458, 12, 102, "library", b -> {
            automatic = false;
            fastForward = false;
            voice.stop();
            minecraft.setScreen(new TwoIStoryLibraryScreen(this, bond));
        });
        controls.add(libraryButton);
        galleryButton = control(565, 12, 102, "gallery", b -> {
            automatic = false;
            fastForward = false;
            voice.stop();
            minecraft.setScreen(new TwoIStoryGalleryScreen(this));
        });
        controls.add(galleryButton);
        controls.add(control(672, 12, 104, "return", b -> onClose()));

        for (int i = 0; i < choices.length; i++) {
            int choice = i;
            // Choice buttons sit 40 units apart, at y 164, 204 and 244.
            choices[i] = addRenderableWidget(new NovelButton(200, 164 + i * 40, 400, 34,
                    choiceLabel(i), b -> choose(choice)));
            choices[i].setTooltip(Tooltip.create(ui(replay ? "replay_hint" : "choice_bond_hint")));
        }

        // syncWidgets finds the overlay buttons by position: 0 is close, 1 previous page, 2 next
        // page, then speed and voice. Adding entries out of order would show the wrong buttons.
        overlayControls.add(control(546, 90, 96, "close", b -> {
            overlay = 0;
            syncWidgets();
        }));
        overlayControls.add(control(170, 312, 106, "previous", b -> scrollHistory(-HISTORY_ROWS)));
        overlayControls.add(control(284, 312, 106, "next_page", b -> scrollHistory(HISTORY_ROWS)));
        speedButton = control(270, 180, 260, "speed", b -> {
            // Cycles slow → normal → fast → instant → slow.
            textSpeed = textSpeed == 1 ? 2 : textSpeed == 2 ? 4 : textSpeed == 4 ? 0 : 1;
            speedButton.setMessage(speedLabel());
        });
        speedButton.setMessage(speedLabel());
        overlayControls.add(speedButton);
        voiceButton = control(270, 216, 260, "voice_on", b -> {
            voiceEnabled = !voiceEnabled;
            if (!voiceEnabled) voice.stop();
            voiceButton.setMessage(ui(voiceEnabled ? "voice_on" : "voice_off"));
        });
        voiceButton.setMessage(ui(voiceEnabled ? "voice_on" : "voice_off"));
        overlayControls.add(voiceButton);
        // After a resize with the log open, the rows are wrapped again because historyLines would
        // otherwise stay empty on a fresh screen.
        if (overlay == 1) rebuildHistory();
        syncWidgets();
    }

    private Button control(int x, int y, int width, String key, Button.OnPress action) {
        return addRenderableWidget(new NovelButton(x, y, width, 24, ui(key), action));
    }

    private Component speedLabel() {
        return Component.translatable("gui.useless_stretcher.two_i.vn.speed_value",
                ui("speed." + (textSpeed == 0 ? "instant" : textSpeed == 1 ? "slow"
                        : textSpeed == 2 ? "normal" : "fast")));
    }

    /**
     * The marker shows only the sign of bondDelta, so a delta of 2 still reads "[+1]". Replay
     * shows a rewind mark instead.
     */
    private Component choiceLabel(int choice) {
        Component label = TwoIStoryScript.choice(chapter, round, choice);
        int bondChange = TwoIStorySession.bondDelta(choice);
        return label.copy().append(Component.literal(replay ? "  [↶]"
                : bondChange > 0 ? "  [+1]" : bondChange < 0 ? "  [-1]" : "  [±0]"));
    }

    /**
     * Resetting lastFrameNanos keeps time spent paused, hidden or waiting from being counted as
     * reading time on the next frame.
     */
    private void syncWidgets() {
        lastFrameNanos = clock.getAsLong();
        // The voice stops in every state where no text is being revealed.
        if (hidden || overlay != 0 || fastForward || waiting || failed || stage == 1) voice.stop();
        for (Button button : controls) button.visible = overlay == 0 && !hidden;
        for (Button button : overlayControls) button.visible = false;
        if (overlay > 0) {
            overlayControls.getFirst().visible = true;
            if (overlay == 1) {
                overlayControls.get(1).visible = true;
                overlayControls.get(2).visible = true;
            } else {
                speedButton.visible = true;
                voiceButton.visible = true;
            }
        }
        for (int i = 0; i < choices.length; i++) {
            Button button = choices[i];
            button.setMessage(choiceLabel(i));
            button.visible = stage == 1 && overlay == 0 && !hidden;
            button.active = !waiting && !failed;
        }
        if (nextButton != null) {
            // Other screens stay closed while a choice waits for the server's answer.
            libraryButton.active = !waiting;
            galleryButton.active = !waiting;
            // Parsed as (!waiting && stage != 1) || failed, so after a failure the button stays
            // usable as "return".
            nextButton.active = !waiting && stage != 1 || failed;
            nextButton.setMessage(ui(failed ? "return"
                    : stage == 3 && lineIndex == lines.size() - 1 ? "return" : "continue"));
            autoButton.active = stage != 1 && !failed;
            autoButton.setMessage(ui(automatic ? "auto_on" : "auto"));
            fastButton.active = stage != 1 && !failed;
            fastButton.setMessage(ui(fastForward ? "fast_on" : "fast"));
        }
        // Clears keyboard focus from a hidden or disabled button, so Space or Enter falls through
        // to advance.
        if (getFocused() instanceof Button focused && (!focused.visible || !focused.active)) {
            setFocused(null);
        }
    }

    /**
     * Requires lineIndex to be valid for lines. Each call records the line in the log and resets
     * reveal, timeline and auto timer.
     */
    private void enterLine() {
        TwoIStoryScript.Line line = lines.get(lineIndex);
        fullText = TwoIStoryScript.text(line).getString();
        characterCount = fullText.codePointCount(0, fullText.length());
        revealed = 0;
        visibleText = "";
        voice.stop();
        timeline = new TwoIStoryTimeline(line.key(), fullText, line.player(), line.narration());
        lastFrameNanos = clock.getAsLong();
        readTicks = 0;
        expression = texture("expressions/" + line.expression());
        String speaker = speaker(line).getString();
        history.add(Component.literal(speaker + "  ·  " + fullText));
        // The log keeps at most 512 entries and drops the oldest first.
        if (history.size() > 512) history.removeFirst();
        // minecraft is unset while the constructor calls this, so the first line is not sent to
        // the narrator.
        if (minecraft != null) minecraft.getNarrator().sayNow(Component.literal(speaker + ": " + fullText));
    }

    /**
     * Shows the whole line at once and ends the timeline and voice. The auto timer restarts from
     * zero.
     */
    private void reveal() {
        timeline.finish();
        voice.stop();
        revealed = characterCount;
        visibleText = fullText;
        readTicks = 0;
    }

    /**
     * One press does one thing: close after a failure, else finish the reveal, else move to the
     * next line or stage. The choice stage ignores it.
     */
    private void advance() {
        if (overlay != 0 || hidden || waiting) return;
        if (failed) {
            onClose();
            return;
        }
        if (revealed < characterCount) {
            reveal();
            return;
        }
        if (stage == 1) return;
        lineIndex++;
        if (lineIndex < lines.size()) {
            enterLine();
        } else if (stage == 0) {
            // Stays on the last prompt line so it remains displayed under the choice buttons.
            lineIndex = lines.size() - 1;
            stage = 1;
            automatic = false;
            fastForward = false;
        } else if (stage == 2) {
            // After a branch the round advances. Rounds 1 and 2 get new prompt lines, and after
            // round 2 the ending plays.
            round++;
            if (round < 3) {
                stage = 0;
                chosen = -1;
                lines = TwoIStoryScript.prompt(chapter, round);
            } else {
                stage = 3;
                lines = TwoIStoryScript.ending(chapter);
            }
            lineIndex = 0;
            enterLine();
        } else {
            onClose();
            return;
        }
        syncWidgets();
    }

    private void choose(int choice) {
        if (stage != 1 || waiting || failed || chosen >= 0) return;
        automatic = false;
        fastForward = false;
        chosen = choice;
        if (replay) {
            showBranch();
            return;
        }
        waiting = true;
        waitingTicks = 0;
        // The round and choice are packed into one number, e.g. round 2 choice 1 sends 7.
        Network.sendTwoIDollStory(entityId, sessionId, round * 3 + choice);
        syncWidgets();
    }

    public int entityId() {
        return entityId;
    }

    @Override
    public int interactionEntityId() {
        return interactionEntityId;
    }

    public void onChoiceResult(long token, int serverBond) {
        onChoiceResult(token, serverBond, round);
    }

    /**
     * A reply is applied only if it is for the current round, the screen is not a replay, the
     * token matches and a choice is pending. Anything else is ignored.
     */
    public void onChoiceResult(long token, int serverBond, int roundId) {
        if (roundId != round) return;
        if (replay || token != sessionId || !waiting || chosen < 0) return;
        waiting = false;
        bond = serverBond;
        // parent is non-null here, because replay, the only case without a parent, returned above.
        parent.updateStoryBond(serverBond);
        showBranch();
    }

    private void showBranch() {
        stage = 2;
        lineIndex = 0;
        lines = TwoIStoryScript.branch(chapter, round, chosen);
        enterLine();
        syncWidgets();
    }

    /**
     * The bond is always updated, and the dialogue screen is notified only when one exists.
     */
    public void updateGiftStatus(boolean available, int serverBond) {
        bond = serverBond;
        if (parent != null) parent.updateGiftStatus(available, serverBond);
    }

    public void onStoryUnavailable(long token) {
        onStoryUnavailable(token, round);
    }

    /**
     * Applies only while a choice for the same round and token is pending. It then switches to the
     * failed state, where Continue becomes Return.
     */
    public void onStoryUnavailable(long token, int failedRound) {
        if (failedRound != round) return;
        if (token != sessionId || !waiting) return;
        waiting = false;
        automatic = false;
        fastForward = false;
        failed = true;
        syncWidgets();
    }

    @Override
    public void tick() {
        // At 20 client ticks per second, a reply that takes 200 ticks (10 seconds) is treated as a
        // refusal. Passing sessionId makes the token check pass.
        if (waiting && ++waitingTicks >= 200) onStoryUnavailable(sessionId);
        if (hidden || overlay != 0 || waiting || failed || stage == 1) return;
        if (revealed < characterCount) {
            if (fastForward || textSpeed == 0) reveal();
            return;
        }
        if (!automatic && !fastForward) return;
        int threshold = fastForward ? 4 : Math.max(40, characterCount + 20);
        if (++readTicks >= threshold) advance();
    }

    /**
     * The elapsed time is converted to milliseconds and floored at 0. It is measured before the
     * early return, so a paused period never arrives later as one large jump.
     */
    private void updatePlayback() {
        long now = clock.getAsLong();
        double elapsed = Math.max(0, (now - lastFrameNanos) / 1_000_000.0);
        lastFrameNanos = now;
        if (hidden || overlay != 0 || waiting || failed || stage == 1
                || revealed >= characterCount) return;
        if (fastForward || textSpeed == 0) {
            reveal();
            return;
        }
        TwoIStoryTimeline.Cue cue = timeline.advance(elapsed, textSpeed);
        // A null cue means no new text this frame.
        if (cue == null) return;
        revealed = cue.revealed();
        // revealed counts code points, so offsetByCodePoints turns it into a char index for
        // substring.
        visibleText = fullText.substring(0, fullText.offsetByCodePoints(0, revealed));
        voice.play(cue, voiceEnabled);
    }

    private void openOverlay(int type) {
        automatic = false;
        fastForward = false;
        overlay = type;
        if (type == 1) {
            rebuildHistory();
            // Opens at the newest page, e.g. with 40 rows it scrolls to 23, showing rows 23 to 39.
            historyScroll = Math.max(0, historyLines.size() - HISTORY_ROWS);
        }
        syncWidgets();
    }

    private void rebuildHistory() {
        List<FormattedCharSequence> rows = new ArrayList<>();
        for (Component entry : history) {
            // Each entry is wrapped to 450 units and followed by a blank row as a separator.
            rows.addAll(font.split(entry, 450));
            rows.add(FormattedCharSequence.EMPTY);
        }
        historyLines = List.copyOf(rows);
    }

    /**
     * Clamped between the top and the last full page. With fewer than 17 rows it stays at 0.
     */
    private void scrollHistory(int delta) {
        historyScroll = Mth.clamp(historyScroll + delta, 0,
                Math.max(0, historyLines.size() - HISTORY_ROWS));
    }

    /**
     * The smaller ratio keeps the whole canvas visible, e.g. a 1000×450 window gives min(1.25, 1)
     * = 1 and left() = 100.
     */
    private float scale() {
        return Math.min(width / (float) CANVAS_W, height / (float) CANVAS_H);
    }

    private float left() {
        return (width - CANVAS_W * scale()) / 2f;
    }

    private float top() {
        return (height - CANVAS_H * scale()) / 2f;
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {}

    @Override
    public void render(GuiGraphics graphics, int rawMouseX, int rawMouseY, float partialTick) {
        updatePlayback();
        graphics.fill(0, 0, width, height, 0xFF192039);
        float scale = scale();
        // Mouse position in canvas units, so widget hover tests match the scaled drawing.
        int mouseX = (int) ((rawMouseX - left()) / scale);
        int mouseY = (int) ((rawMouseY - top()) / scale);
        graphics.pose().pushPose();
        graphics.pose().translate(left(), top(), 0);
        graphics.pose().scale(scale, scale, 1);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // The 836×471 background image is stretched onto the 800×450 canvas.
        graphics.blit(cg, 0, 0, CANVAS_W, CANVAS_H, 0.0F, 0.0F, 836, 471, 836, 471);

        if (!hidden) {
            graphics.fillGradient(0, 0, CANVAS_W, 80, 0xB0182448, 0x182448);
            graphics.drawString(font, title, 24, 21, 0xFFFFFFFF, true);
            graphics.drawString(font, Component.translatable(
                    "gui.useless_stretcher.two_i.bond", bond), 24, 37, 0xFFE0E9FF, true);
            if (replay) graphics.drawString(font, ui("replay_hint"), 24, 54, 0xFFE0E9FF, true);

            TwoIStoryScript.Line current = lines.get(lineIndex);
            // The portrait panel is skipped on lines flagged as a picture scene.
            if (!current.cg()) {
                graphics.fill(579, 48, 751, 298, 0xFFF6F8FF);
                graphics.blit(expression, 583, 50, 164, 246, 0.0F, 0.0F, 512, 768, 512, 768);
                graphics.renderOutline(579, 48, 172, 250, 0xFFB3C7F5);
            }
            drawFrame(graphics, 24, 314, 752, 128);
            graphics.blit(BOW, 4, 285, 82, 82, 0.0F, 0.0F, 627, 627, 627, 627);
            drawFrame(graphics, 86, 305, 122, 28);
            graphics.drawCenteredString(font, speaker(current), 147, 315, 0xFF2E4476);
            // The waiting and rejected messages replace the line text until the server answers.
            Component body = failed ? ui("rejected")
                    : waiting ? ui("waiting") : Component.literal(visibleText);
            graphics.pose().pushPose();
            graphics.pose().translate(67.0F, 342.0F, 0.0F);
            graphics.pose().scale(1.25F, 1.25F, 1);
            graphics.drawWordWrap(font, body, 0, 0, 528, 0xFF213653);
            graphics.pose().popPose();
            if (stage == 1 && !waiting && !failed) {
                graphics.drawCenteredString(font, ui("choose"), 400, 148, 0xFFFFFFFF);
            }
            graphics.drawString(font, ui("click_hint"), 63, 399, 0xFF647797, false);
            if (overlay > 0) drawOverlay(graphics);
            // Widgets are drawn inside the scaled pose, with canvas mouse coordinates.
            super.render(graphics, mouseX, mouseY, partialTick);
        } else {
            // While hidden, only the background and the show hint are drawn.
            graphics.drawString(font, ui("show_hint"), 24, 425, 0xFFFFFFFF, true);
        }
        RenderSystem.disableBlend();
        graphics.pose().popPose();
    }

    private void drawOverlay(GuiGraphics graphics) {
        graphics.fill(0, 0, CANVAS_W, CANVAS_H, 0x980E1428);
        drawFrame(graphics, 140, 58, 520, 324);
        graphics.drawString(font, ui(overlay == 1 ? "log" : "settings"),
                172, 97, 0xFF243960, false);
        if (overlay == 1) {
            // Draws at most one page starting at historyScroll, 11 units per row.
            int end = Math.min(historyLines.size(), historyScroll + HISTORY_ROWS);
            for (int i = historyScroll; i < end; i++) {
                graphics.drawString(font, historyLines.get(i), 172,
                        122 + (i - historyScroll) * 11, 0xFF344461, false);
            }
            graphics.drawWordWrap(font, ui("log_hint"), 400, 318, 222, 0xFF647797);
        } else {
            graphics.drawWordWrap(font, ui("help"), 172, 118, 454, 0xFF344461);
            graphics.drawWordWrap(font, ui("settings_hint"), 172, 264, 454, 0xFF647797);
        }
    }

    private static void drawFrame(GuiGraphics graphics, int x, int y, int width, int height) {
        RenderSystem.enableBlend();
        // Stretches a 1060×252 region, taken from offset (16, 60) of the 1086×362 frame texture,
        // to the requested size.
        graphics.blit(FRAME, x, y, width, height,
                16.0F, 60.0F, 1060, 252, 1086, 362);
    }

    /**
     * Coordinates are converted to canvas units first. Every path returns true, so clicks never
     * reach anything behind the screen.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        mouseX = (mouseX - left()) / scale();
        mouseY = (mouseY - top()) / scale();
        // A right click closes an open overlay, otherwise it hides or shows the interface. It also
        // stops auto and fast.
        if (button == 1) {
            if (overlay > 0) overlay = 0;
            else hidden = !hidden;
            automatic = false;
            fastForward = false;
            syncWidgets();
            return true;
        }
        // While hidden, any other button only brings the interface back.
        if (hidden) {
            hidden = false;
            syncWidgets();
            return true;
        }
        if (super.mouseClicked(mouseX, mouseY, button)) return true;
        if (button != 0 || overlay != 0) return true;
        // A left click in the text box area, above the bottom button row, advances the story.
        if (mouseX >= 24 && mouseX <= 776 && mouseY >= 314 && mouseY < 410) {
            advance();
            return true;
        }
        return true;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Release is mapped the same way, so widgets see press and release in the same coordinate
        // space.
        return super.mouseReleased((mouseX - left()) / scale(), (mouseY - top()) / scale(), button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // In the log, each wheel notch scrolls 3 rows, and scrolling up moves toward older rows.
        // Elsewhere, scrolling up opens the log.
        if (overlay == 1) scrollHistory((int) -Math.signum(scrollY) * 3);
        else if (scrollY > 0) openOverlay(1);
        return true;
    }

    @Override
    public boolean keyPressed(int key, int scan, int modifiers) {
        // Escape backs out one layer at a time: the overlay, then hidden mode, then the screen
        // itself.
        if (key == GLFW.GLFW_KEY_ESCAPE) {
            if (overlay > 0) {
                overlay = 0;
                syncWidgets();
            } else if (hidden) {
                hidden = false;
                syncWidgets();
            } else {
                onClose();
            }
            return true;
        }
        if (key == GLFW.GLFW_KEY_SPACE || key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) {
            // A focused usable button keeps its normal Space and Enter activation. Otherwise these
            // keys advance the story.
            if (getFocused() instanceof Button button && button.visible && button.active) {
                return super.keyPressed(key, scan, modifiers);
            }
            advance();
            return true;
        }
        return super.keyPressed(key, scan, modifiers);
    }

    @Override
    public void onClose() {
        voice.stop();
        minecraft.setScreen(returnScreen);
    }

    /**
     * Also called when another screen replaces this one, so the voice never keeps playing behind
     * it.
     */
    @Override
    public void removed() {
        voice.stop();
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the story is open.
        return false;
    }

    /** A button drawn with the dialogue frame texture. */
    private final class NovelButton extends Button {
        private NovelButton(int x, int y, int width, int height, Component message, Button.OnPress action) {
            super(x, y, width, height, message, action, Button.DEFAULT_NARRATION);
        }

        /**
         * Frame background, with a blue outline when hovered or focused and active.
         */
        @Override
        protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            drawFrame(graphics, getX(), getY(), getWidth(), getHeight());
            boolean highlighted = isHoveredOrFocused() && active;
            if (highlighted) {
                graphics.renderOutline(getX() + 3, getY() + 2,
                        getWidth() - 6, getHeight() - 4, 0xFF6A92E0);
            }
            // The label is cut to fit 8 units inside each edge, then centred. For the 24-unit
            // buttons the text sits 8 units down.
            String label = font.plainSubstrByWidth(getMessage().getString(), getWidth() - 16);
            graphics.drawString(font, label, getX() + (getWidth() - font.width(label)) / 2,
                    getY() + (getHeight() - 8) / 2,
                    active ? 0xFF304675 : 0xFF8994AD, false);
        }
    }
}
