/*
 * Client-side screen for interacting with a 2I doll, either a placed entity identified by its id
 * or the doll item held in a hand (item mode). init lays out buttons inside a centred
 * 250-pixel-tall panel, and most actions send a packet through Network, some also closing the
 * screen. Talk starts a handshake: startStory sets a 100-tick wait, and the reply arrives as
 * openStory, which opens TwoIStoryScreen, or onStoryUnavailable, while tick ends the wait on
 * timeout. Bond is clamped to -100..100 and drives the meter, the dialogue line and the
 * relationship label. render draws a lazily built preview doll, refreshed on each call from the
 * live entity or the held item.
 */
package com.lanvera.useless.stretcher.client;

import com.lanvera.useless.stretcher.client.gui.StretcherScreenStyle;
import com.lanvera.useless.stretcher.config.StretcherConfig;
import com.lanvera.useless.stretcher.content.entity.TwoIDollEntity;
import com.lanvera.useless.stretcher.init.ModEntities;
import com.lanvera.useless.stretcher.init.ModItems;
import com.lanvera.useless.stretcher.network.Network;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class TwoIDialogueScreen extends Screen implements TwoIInteractionScreen {
  /**
   * init and render both centre the panel vertically with this height, and every vertical offset
   * in the layout is measured from panelY.
   */
  private static final int PANEL_HEIGHT = 250;

  /**
   * Set to -1 when the screen is built by forItem.
   */
  private final int entityId;
  private final boolean itemMode;
  private final InteractionHand itemHand;
  /**
   * Not final because updateGiftStatus replaces it after the screen is open.
   */
  private boolean inviteReady;
  private final boolean invitationUsed;
  private int bond;
  private Button inviteButton;
  /**
   * Cached preview doll, valid only for previewLevel; previewEntity discards it when the client
   * level object changes.
   */
  private TwoIDollEntity preview;
  private Level previewLevel;
  /**
   * Recomputed in both init and render from the current screen size.
   */
  private int panelX, panelY, panelWidth;
  private Button talkButton;
  private Button patButton;
  private Button giftButton;
  private Button reclaimButton;
  /**
   * Ticks left before a pending story start counts as unavailable; 0 means no start is pending.
   */
  private int startWait;

  /**
   * Entity mode: no hand, and the invitation is never marked used.
   */
  public TwoIDialogueScreen(int entityId, boolean inviteReady, int bond) {
    this(entityId, false, null, inviteReady, false, bond);
  }

  private TwoIDialogueScreen(int entityId, boolean itemMode, InteractionHand itemHand, boolean inviteReady, boolean invitationUsed, int bond) {
    super(Component.translatable("gui.useless_stretcher.two_i.title"));
    this.entityId = entityId;
    this.itemMode = itemMode;
    this.itemHand = itemHand;
    this.inviteReady = inviteReady;
    this.invitationUsed = invitationUsed;
    // Clamp example: 150 becomes 100 and -120 becomes -100.
    this.bond = Math.max(-100, Math.min(100, bond));
  }

  public static TwoIDialogueScreen forItem(InteractionHand hand, int bond, boolean invitationUsed) {
    // The invitation counts as ready once bond reaches 100 or it was already used; with bond 80
    // and no prior use it is not ready.
    return new TwoIDialogueScreen(-1, true, hand, bond >= 100 || invitationUsed, invitationUsed, bond);
  }

  @Override
  protected void init() {
    // Width is capped at 430 but keeps a 10-pixel margin on narrow screens; a 300-wide screen
    // gives width 280 and panelX 10.
    this.panelWidth = Math.min(430, this.width - 20);
    this.panelX = (this.width - this.panelWidth) / 2;
    this.panelY = (this.height - PANEL_HEIGHT) / 2;
    int x = this.panelX + 145;
    // w is the action column to the right of the portrait, and halfW splits it into two buttons;
    // panelWidth 430 gives w 273 and halfW 133.
    int w = this.panelWidth - 157, gap = 6, halfW = (w - gap) / 2;
    int y = this.panelY + 167;
    // With panelWidth 430, libraryW is min(86, 167) = 86, placing both header buttons against the
    // right edge.
    int libraryW = Math.min(86, (this.panelWidth - 95) / 2), libraryTop = this.panelY + 5;
    addAction(this.panelX + this.panelWidth - libraryW * 2 - 16, libraryTop,
        libraryW, "library", b -> this.minecraft.setScreen(
            new TwoIStoryLibraryScreen(this, this.bond))).setHeight(18);
    addAction(this.panelX + this.panelWidth - libraryW - 10, libraryTop,
        libraryW, "gallery", b -> this.minecraft.setScreen(
            new TwoIStoryGalleryScreen(this))).setHeight(18);
    // Item mode shows only Deploy next to the header buttons and returns early, so the talk,
    // invite and other button fields stay null; tick, updateGiftStatus and onStoryUnavailable
    // null-check them, and startStory returns before touching them.
    if (this.itemMode) {
      this.addRenderableWidget(Button.builder(
          Component.translatable("gui.useless_stretcher.two_i.deploy"),
          b -> { Network.sendTwoIDollDeploy(this.itemHand); this.onClose(); })
          .bounds(x, y, Math.min(w, 132), 20).build());
      return;
    }
    this.talkButton = addAction(x, y, halfW, "talk", b -> startStory());
    this.patButton = addAction(x + halfW + gap, y, halfW, "pat",
        b -> Network.sendTwoIDollPat(this.entityId));
    this.giftButton = addAction(x, y + 26, halfW, "gift",
        b -> Network.sendTwoIDollGift(this.entityId));
    // The label is chosen once here. In entity mode invitationUsed is false, so "revisit" appears
    // only when the invite is ready but bond is below 100.
    this.inviteButton = addAction(x + halfW + gap, y + 26, halfW,
        this.invitationUsed || (this.inviteReady && this.bond < 100)
            ? "revisit" : "invite",
        b -> { Network.sendTwoIDollInvite(this.entityId); this.onClose(); });
    // Needs both readiness and the config switch; tick and updateGiftStatus apply the same check
    // again later.
    this.inviteButton.active = this.inviteReady && StretcherConfig.starfieldInvitationEnabled();
    this.reclaimButton = addAction(x, y + 52, halfW, "reclaim", b -> {
      Network.sendTwoIDollReclaim(this.entityId); this.onClose();
    });
    addAction(x + halfW + gap, y + 52, halfW, "smalltalk",
        b -> Network.sendTwoIDollTalk(this.entityId));
    // init also runs when widgets are rebuilt, so this keeps Talk disabled while a start is still
    // pending.
    this.talkButton.active = this.startWait == 0;
  }

  /**
   * Every action button is 22 pixels tall and takes its label from the key appended to the shared
   * translation prefix.
   */
  private Button addAction(int x, int y, int w, String key, Button.OnPress press) {
    return this.addRenderableWidget(Button.builder(Component.translatable(
        "gui.useless_stretcher.two_i." + key), press).bounds(x, y, w, 22).build());
  }

  private void startStory() {
    // Ignored in item mode and while an earlier start is still waiting for its answer.
    if (this.itemMode || this.startWait > 0) return;
    // Block repeated starts until the story opens, is reported unavailable,
    // or the wait runs out.
    this.startWait = 100;
    this.talkButton.active = false;
    // The outcome arrives through openStory or onStoryUnavailable; if neither comes, tick clears
    // the wait after 100 ticks.
    Network.sendTwoIDollStoryStart(this.entityId);
  }

  public void openStory(long session, int line, int bond) {
    openStory(session, line, bond, 0);
  }

  /**
   * Does nothing when no start is pending, so a reply that arrives after the wait timed out opens
   * no story.
   */
  public void openStory(long session, int line, int bond, int round) {
    if (this.startWait == 0 || this.minecraft == null) return;
    // Clears the wait and re-enables Talk before switching screens, so the button works again when
    // the story screen returns here as its parent.
    onStoryUnavailable();
    this.bond = Math.max(-100,
        Math.min(100, bond));
    this.minecraft.setScreen(new TwoIStoryScreen(this, this.entityId, session, line, bond, round));
  }

  /**
   * Reached from a reply, from openStory, and from the tick timeout.
   */
  public void onStoryUnavailable() {
    this.startWait = 0;
    if (this.talkButton != null) this.talkButton.active = true;
  }

  public void updateStoryBond(int newBond) {
    this.bond = Math.max(-100, Math.min(100, newBond));
  }

  public int entityId() { return this.entityId; }

  /**
   * Item mode reports -1, so child screens that read it through TwoIInteractionScreen.entityFor
   * get -1 too.
   */
  @Override
  public int interactionEntityId() { return this.itemMode ? -1 : this.entityId; }

  @Override
  public void tick() {
    super.tick();
    // Counts down only while a start is pending; reaching zero is treated as unavailability, which
    // at 20 ticks per second is about five seconds.
    if (this.startWait > 0 && --this.startWait == 0) onStoryUnavailable();
    if (this.inviteButton != null)
      this.inviteButton.active = this.inviteReady && StretcherConfig.starfieldInvitationEnabled();
  }

  /**
   * Only the invite button's active state is refreshed; its label stays as init chose it.
   */
  public void updateGiftStatus(boolean newInviteReady, int newBond) {
    this.inviteReady = newInviteReady;
    this.bond = Math.max(-100, Math.min(100, newBond));
    if (this.inviteButton != null)
      this.inviteButton.active = this.inviteReady && StretcherConfig.starfieldInvitationEnabled();
  }

  @Override
  public void renderBackground(GuiGraphics ignored, int mouseX, int mouseY, float partialTick) {
    // render() draws its own translucent overlay instead.
  }

  @Override
  public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    this.panelWidth = Math.min(430, this.width - 20);
    this.panelX = (this.width - this.panelWidth) / 2;
    this.panelY = (this.height - PANEL_HEIGHT) / 2;
    // A translucent dark overlay takes the place of the default background, which renderBackground
    // suppresses.
    graphics.fill(0, 0, this.width, this.height, 0x28000000);
    StretcherScreenStyle.drawPanel(graphics, this.panelX, this.panelY, this.panelWidth, PANEL_HEIGHT);
    graphics.fill(this.panelX + 5, this.panelY + 4, this.panelX + this.panelWidth - 5, this.panelY + 25, 0xFFADB0C4);
    int portraitLeft = this.panelX + 10, portraitTop = this.panelY + 31;
    int portraitRight = this.panelX + 137, portraitBottom = this.panelY + PANEL_HEIGHT - 10;
    StretcherScreenStyle.drawInset(graphics, portraitLeft, portraitTop, portraitRight, portraitBottom);
    int actionX = this.panelX + 145, actionRight = this.panelX + this.panelWidth - 10;
    graphics.fill(actionX, this.panelY + 31, actionRight, this.panelY + 32, 0xFF9A9FB4);
    graphics.drawString(font,
        Component.translatable("gui.useless_stretcher.two_i.title"),
        this.panelX + 10, this.panelY + 9, 0xFF413F54, false);
    graphics.drawString(font, Component.translatable("gui.useless_stretcher.two_i.interaction"),
        actionX, this.panelY + 40, 0xFF6D7287, false);
    LivingEntity previewEntity = previewEntity();
    LivingEntity statusEntity = statusEntity();
    // The preview is null when there is no client level or the entity could not be created, and
    // then the bubble and the status box are skipped.
    if (previewEntity != null) {
      // Follows the mouse like the player inventory paperdoll.
      InventoryScreen.renderEntityInInventoryFollowsMouse(
          graphics, this.panelX + 12, this.panelY + 35, this.panelX + 135,
          this.panelY + PANEL_HEIGHT - 15, 60, 0.0625F, mouseX, mouseY, previewEntity);
      if (previewEntity instanceof TwoIDollEntity speaker && !speaker.getBubbleText().isEmpty()) {
        Component bubbleText = speaker.getBubbleMessage();
        // The bubble fits the text plus 12 pixels of padding, up to 118 wide; a 200-pixel text
        // gives width 118, wraps at 106, and with 9-pixel lines becomes 2 * 9 + 10 = 28 tall.
        int bubbleWidth = Math.min(118, font.width(bubbleText) + 12);
        int bubbleHeight = font.split(bubbleText, bubbleWidth - 12).size() * font.lineHeight + 10;
        int bubbleLeft = this.panelX + 18, bubbleTop = this.panelY + 38;
        graphics.fill(bubbleLeft, bubbleTop, bubbleLeft + bubbleWidth, bubbleTop + bubbleHeight, 0xEDEFF7FF);
        // A small tail under the bubble, pointing down toward the doll.
        graphics.fill(bubbleLeft + 5, bubbleTop + bubbleHeight, bubbleLeft + 10,
            bubbleTop + bubbleHeight + 4, 0xEDEFF7FF);
        graphics.drawWordWrap(font, bubbleText, bubbleLeft + 6, bubbleTop + 5,
            bubbleWidth - 12, 0xFF242631);
      }
      // The status box prefers the live entity and falls back to the preview copy.
      renderEntityStatus(graphics,
          statusEntity == null ? previewEntity : statusEntity,
          this.panelX + 13, this.panelY + PANEL_HEIGHT - 42, 121);
    }
    int columnWidth = this.panelWidth - 157;
    // Red for negative bond, green for positive, grey at exactly zero.
    int affinityColor = this.bond < 0 ? 0xFF9B3F55
        : this.bond > 0 ? 0xFF3B7652 : 0xFF6D7287;
    graphics.drawString(font,
        Component.translatable("gui.useless_stretcher.two_i.bond", this.bond),
        actionX, this.panelY + 55, affinityColor, false);
    graphics.fill(actionX, this.panelY + 68, actionRight, this.panelY + 72, 0xFF9A9FB4);
    // Meter width inside the 1-pixel border of the track.
    int filledWidth = Math.max(0, actionRight - actionX - 2);
    // Maps bond -100..100 onto the meter width.
    int fill = Mth.clamp((this.bond + 100) * filledWidth
        / 200, 0, filledWidth);
    // Worked case: filledWidth 271 and bond 50 give 150 * 271 / 200 = 203; bond -100 gives 0, so
    // no fill is drawn.
    if (fill > 0) {
      graphics.fill(actionX + 1, this.panelY + 69, actionX + 1 + fill,
          this.panelY + 71, this.bond < 0 ? 0xFF9B3F55 : 0xFF517497);
    }
    // The invite hint takes priority, then the item-mode text, then the bond-based line.
    Component dialogue = this.inviteReady ? Component.translatable("gui.useless_stretcher.two_i.invite_hint")
        : this.itemMode ? Component.translatable("gui.useless_stretcher.two_i.item_dialogue") : bondDialogue();
    graphics.drawWordWrap(font, dialogue,
        actionX, this.panelY + 80, columnWidth, 0xFF413F54);
    // Only forItem can set invitationUsed, so this note appears only in item mode.
    if (this.invitationUsed) {
      graphics.drawWordWrap(font, Component.translatable(
          "gui.useless_stretcher.two_i.invitation_used"), actionX, this.panelY + 116,
          columnWidth, 0xFF878FA5);
    }
    graphics.drawString(font, Component.translatable("gui.useless_stretcher.two_i.relationship",
        Component.translatable("gui.useless_stretcher.two_i.relationship." + this.relationship())),
        actionX, this.panelY + 148, 0xFF6D7287, false);
    // Widgets are drawn after the panel so the buttons sit on top, and the tooltip is drawn last
    // so it sits above the buttons.
    super.render(graphics, mouseX, mouseY, partialTick);
    // The hover area covers the relationship line drawn at panelY + 148.
    if (mouseX >= actionX && mouseX < actionX + columnWidth
        && mouseY >= this.panelY + 145 && mouseY < this.panelY + 161) {
      graphics.renderTooltip(font, font.split(Component.translatable(
          "help.useless_stretcher.two_i.relationship"), 240), mouseX, mouseY);
    }
  }

  /**
   * Checked in order: -50 or less is hurt, -49..-1 wary, 0..19 acquaintance, 20..39 friend, 40..69
   * trusted, and 70 and up close.
   */
  private String relationship() {
    if (this.bond <= -50) return "hurt";
    if (this.bond < 0) return "wary";
    if (this.bond >= 70) return "close";
    if (this.bond >= 40) return "trusted";
    if (this.bond >= 20) return "friend";
    return "acquaintance";
  }

  /**
   * The warm line starts at 25, not 20, so bond 22 shows the friend label with the default
   * dialogue.
   */
  private Component bondDialogue() {
    if (this.bond <= -50)
      return Component.translatable("gui.useless_stretcher.two_i.dialogue.low");
    if (this.bond < 0)
      return Component.translatable("gui.useless_stretcher.two_i.dialogue.uneasy");
    if (this.bond >= 70)
      return Component.translatable("gui.useless_stretcher.two_i.dialogue.close");
    if (this.bond >= 25)
      return Component.translatable("gui.useless_stretcher.two_i.dialogue.warm");
    return Component.translatable("gui.useless_stretcher.two_i.dialogue");
  }

  /**
   * Three text rows 10 pixels apart sit on a dark box 31 pixels tall.
   */
  private void renderEntityStatus(GuiGraphics graphics, LivingEntity entity,
                                  int x, int y, int width) {
    graphics.fill(x - 2, y - 2, x + width + 2, y + 29, 0xB8101014);
    // A non-doll entity reads as action 0 and environment 0, so it shows idle, clear and a single
    // umbrella.
    Component action = Component.translatable(
        "gui.useless_stretcher.two_i.status.action",
        Component.translatable("gui.useless_stretcher.two_i.status.action."
            + actionKey(entity instanceof TwoIDollEntity doll
                ? doll.getPoseAction() : 0)));
    Component environment = Component.translatable(
        "gui.useless_stretcher.two_i.status.environment",
        Component.translatable("gui.useless_stretcher.two_i.status.environment."
            + environmentKey(entity instanceof TwoIDollEntity doll
                ? doll.getEnvironmentAction() : 0)));
    Component umbrella = Component.translatable(
        "gui.useless_stretcher.two_i.status.umbrella",
        (entity instanceof TwoIDollEntity doll && doll.hasSharedUmbrella())
            ? Component.translatable("gui.useless_stretcher.two_i.status.shared")
            : Component.translatable("gui.useless_stretcher.two_i.status.single"));
    graphics.drawString(font, action, x, y, 0xFFE5E5E5, false);
    graphics.drawString(font, environment, x, y + 10,
        0xFFB9C0CC, false);
    graphics.drawString(font, umbrella, x, y + 20,
        0xFFB9C0CC, false);
  }

  /**
   * Any code outside 1..12 falls back to idle.
   */
  private static String actionKey(int action) {
    return switch (action) {
      case 1 -> "greeting";
      case 2 -> "curious";
      case 3 -> "patted";
      case 4 -> "gift";
      case 5 -> "invite";
      case 6 -> "swing_feet";
      case 7 -> "umbrella";
      case 8 -> "sneeze";
      case 9 -> "shiver";
      case 10 -> "stretch";
      case 11 -> "dust";
      case 12 -> "shy";
      default -> "idle";
    };
  }

  // Environment flags: 4 = thunder, 2 = cold, 1 = rain; the highest set flag wins.
  private static String environmentKey(int environment) {
    // Example: 5 (thunder plus rain) shows thunder, and 3 (cold plus rain) shows cold.
    if ((environment & 4) != 0) return "thunder";
    if ((environment & 2) != 0) return "cold";
    if ((environment & 1) != 0) return "rain";
    return "clear";
  }

  /**
   * Creates one preview doll per level without AI, gravity or physics, and refreshes its look on
   * every call.
   */
  private LivingEntity previewEntity() {
    Minecraft minecraft = Minecraft.getInstance();
    if (minecraft.level == null) return null;
    if (this.previewLevel != minecraft.level) {
      this.previewLevel = minecraft.level;
      this.preview = null;
    }
    if (this.preview == null) {
      this.preview = ModEntities.TWO_I_DOLL.get().create(minecraft.level);
      if (this.preview != null) {
        this.preview.setNoAi(true);
        this.preview.setNoGravity(true);
        this.preview.noPhysics = true;
        this.preview.setPos(0, 0, 0);
        this.preview.setYRot(180.0F);
        // The previous-tick rotations match the current ones, so partial-tick interpolation does
        // not swing the model away from 180 degrees.
        this.preview.yRotO = 180.0F;
        this.preview.yBodyRot = 180.0F;
        this.preview.yBodyRotO = 180.0F;
      }
    }
    if (this.preview == null) return null;
    // The live doll's item form plus its client preview state are copied in; if the entity is not
    // loaded, the preview keeps whatever it showed last.
    if (!this.itemMode && minecraft.level.getEntity(this.entityId) instanceof TwoIDollEntity source) {
      this.preview.restoreFromItem(source.toDollItem());
      this.preview.copyClientPreviewStateFrom(source);
    } else if (this.itemMode) {
      ItemStack stack = minecraft.player == null ? ItemStack.EMPTY : minecraft.player.getItemInHand(this.itemHand);
      if (stack.is(ModItems.TWO_I_DOLL.get())) this.preview.restoreFromItem(stack);
    }
    return this.preview;
  }

  /**
   * Falls back to the cached preview in item mode or when the entity is not loaded, and may return
   * null before any preview exists.
   */
  private LivingEntity statusEntity() {
    Minecraft minecraft = Minecraft.getInstance();
    if (!this.itemMode && minecraft.level != null
        && minecraft.level.getEntity(this.entityId) instanceof TwoIDollEntity doll) {
      // Prefer the live entity over the preview copy.
      return doll;
    }
    return this.preview;
  }

  /**
   * Not a pause screen, so the game keeps running while it is open.
   */
  @Override
  public boolean isPauseScreen() { return false; }
}
