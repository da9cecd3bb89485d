/*
 * Full-screen viewer for TwoIStoryGallery pictures, opened on top of a parent screen and returning
 * to it on close. Category, index and hidden state live in fields, so init, which runs again on
 * every rebuild, keeps them. The category button cycles through four categories, reloads the list,
 * resets the index and rebuilds the widgets so its label changes. Hidden mode removes the buttons
 * and text and enlarges the picture, and a click or Escape brings them back. The entity id is
 * copied from the parent, so this screen reports the same interaction.
 */
package com.lanvera.useless.stretcher.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.lanvera.useless.stretcher.client.dialogue.TwoIStoryGallery;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public final class TwoIStoryGalleryScreen extends Screen
    implements TwoIInteractionScreen {
  private final Screen parent; private final int interactionEntityId;
  private int category; private int index; private boolean hidden;
  /**
   * Starts on category 0, the same one the category button shows first.
   */
  private List<TwoIStoryGallery.Picture> pictures =
      TwoIStoryGallery.pictures(0);

  public TwoIStoryGalleryScreen(Screen parent) {
    super(ui("gallery"));
    this.parent = parent;
    this.interactionEntityId = TwoIInteractionScreen.entityFor(parent);
  }

  private static Component ui(String key) {
    return Component.translatable("gui.useless_stretcher.two_i.vn." + key);
  }

  @Override
  protected void init() {
    // Five buttons share the bottom row, each 40 to 112 wide; a 640-wide screen gives (640 - 24 -
    // 16) / 5 = 120, capped at 112, with x = (640 - 560 - 16) / 2 = 32.
    int gap = 4, button = Math.max(40, Math.min(112, (this.width - 24 - 4 * gap) / 5));
    int x = (this.width - button * 5 - gap * 4) / 2, y = this.height - 29;
    this.addRenderableWidget(Button.builder(ui("previous"), b -> move(-1))
        .bounds(x, y, button, 20).build());
    this.addRenderableWidget(Button.builder(ui("gallery_category." + this.category), b -> {
      // Cycles 0, 1, 2, 3 and back to 0.
      this.category = (this.category + 1) % 4;
      this.pictures = TwoIStoryGallery.pictures(this.category);
      this.index = 0;
      // The rebuild runs init again, which relabels this button and reapplies the hidden state.
      this.rebuildWidgets();
    }).bounds(x + button + gap, y, button, 20).build());
    this.addRenderableWidget(Button.builder(ui("next_page"), b -> move(1))
        .bounds(x + (button + gap) * 2, y, button, 20).build());
    this.addRenderableWidget(Button.builder(ui("gallery_hide"), b -> setHidden(true))
        .bounds(x + (button + gap) * 3, y, button, 20).build());
    this.addRenderableWidget(Button.builder(ui("return"), b -> onClose())
        .bounds(x + (button + gap) * 4, y, button, 20).build());
    setHidden(this.hidden);
  }

  private void move(int delta) {
    // Wraps in both directions: index 0 moved by -1 with 5 pictures gives 4.
    this.index = Math.floorMod(this.index + delta, this.pictures.size());
  }

  private void setHidden(boolean value) {
    this.hidden = value;
    for (GuiEventListener widget : this.children()) {
      if (widget instanceof Button button) {
        button.visible = !value;
      }
    }
    // Drops focus from the buttons that are being hidden.
    if (value) this.setFocused(null);
  }

  @Override
  public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partial) {
    // render() fills its own full-screen background.
  }

  @Override
  public void render(GuiGraphics graphics, int mouseX, int mouseY, float partial) {
    graphics.fill(0, 0, this.width, this.height, 0xFF182238);
    var picture = this.pictures.get(this.index);
    // Hidden mode uses almost the whole screen with 4-pixel margins; otherwise space is left for
    // the title rows above and the button bar below.
    int top = hidden ? 4 : 36;
    int bottom = hidden ? this.height - 4 : this.height - 54;
    int availableWidth = Math.max(1, this.width - 16);
    int availableHeight = Math.max(1, bottom - top);
    // Fit the whole picture into the free area, keeping its aspect ratio.
    double scale = Math.min((double) availableWidth / picture.width(),
        (double) availableHeight / picture.height());
    // Example: a 1920x1080 picture in a 624x400 area gives scale min(0.325, 0.370) = 0.325 and
    // draws at 624x351.
    int drawWidth = Math.max(1, (int) Math.floor(picture.width() * scale));
    int drawHeight = Math.max(1, (int) Math.floor(picture.height() * scale));
    int left = (this.width - drawWidth) / 2;
    int drawTop = top + (availableHeight - drawHeight) / 2;
    RenderSystem.enableBlend();
    RenderSystem.defaultBlendFunc();
    // The whole texture, given by its own width and height, is scaled into the computed draw
    // rectangle.
    graphics.blit(picture.texture(), left, drawTop, drawWidth, drawHeight,
        0.0F, 0.0F, picture.width(), picture.height(), picture.width(),
        picture.height());
    RenderSystem.disableBlend();
    if (!hidden) {
      graphics.drawCenteredString(font, Component.translatable(picture.titleKey()),
          this.width / 2, 10, 0xFFF1F4FF);
      graphics.drawCenteredString(font, Component.literal((this.index + 1) + " / "
          + this.pictures.size()), this.width / 2, 23, 0xFFBCCBED);
      graphics.drawCenteredString(font, ui("gallery_hint"), this.width / 2,
          this.height - 44, 0xFFBCCBED);
      super.render(graphics, mouseX, mouseY, partial);
    }
  }

  @Override
  public boolean mouseClicked(double mouseX, double mouseY, int button) {
    // While hidden, any click only brings the controls back and never reaches a button.
    if (hidden) {
      setHidden(false);
      return true;
    }
    // A right click hides the controls.
    if (button == 1) {
      setHidden(true);
      return true;
    }
    return super.mouseClicked(mouseX, mouseY, button);
  }

  @Override
  public boolean mouseScrolled(double mouseX, double mouseY, double horizontal,
      double vertical) {
    // Scrolling up shows the previous picture and scrolling down the next; every scroll event is
    // consumed.
    if (vertical != 0.0) move(vertical > 0.0 ? -1 : 1);
    return true;
  }

  @Override
  public boolean keyPressed(int key, int scan, int modifiers) {
    if (key == GLFW.GLFW_KEY_LEFT) {
      move(-1);
      return true;
    }
    if (key == GLFW.GLFW_KEY_RIGHT) {
      move(1);
      return true;
    }
    // Escape while hidden only restores the controls; otherwise Escape goes to the default
    // handling, which closes the screen through onClose.
    if (key == GLFW.GLFW_KEY_ESCAPE && hidden) {
      setHidden(false);
      return true;
    }
    return super.keyPressed(key, scan, modifiers);
  }

  /**
   * Returns to the parent screen instead of closing the interface.
   */
  @Override
  public void onClose() { this.minecraft.setScreen(this.parent); }

  @Override
  public int interactionEntityId() { return this.interactionEntityId; }

  @Override
  public boolean isPauseScreen() { return false; }
}
