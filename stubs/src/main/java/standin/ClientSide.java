// Stand-in host: the client of the host's player. At login it makes the client level and local player; it
// keeps what the loader registered for the client (key mappings, layer definitions, menu screens), ticks the
// client, mirrors what the server's packets would carry (player state, inventory, nearby entities), and
// renders the open screen into a recording GuiGraphics so the console can print and click it.
package standin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;

public final class ClientSide {
    private final Host host;
    /** The key mappings the mods registered. */
    public final List<KeyMapping> keyMappings = new ArrayList<>();
    private final List<KeyMapping> held = new ArrayList<>();
    private List<GuiGraphics.Drawn> drawn = List.of();
    private Screen drawnScreen;

    public ClientSide(Host host) {
        this.host = host;
    }

    /** What the game does with the client registration events: options get the keys, the model set the layers. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void register(RegisterKeyMappingsEvent keys, EntityRenderersEvent.RegisterLayerDefinitions layers,
                         RegisterMenuScreensEvent menus) {
        keyMappings.addAll(keys.getKeyMappings());
        layers.layers.forEach((location, supplier) -> Minecraft.getInstance().getEntityModels().register(location, supplier.get()));
        menus.getScreens().forEach((type, constructor) -> MenuScreens.register((MenuType) type, (MenuScreens.ScreenConstructor) constructor));
    }

    /** The login packet: a client level for the player's dimension and the local player in it. */
    public void login(ServerPlayer player) {
        Minecraft mc = Minecraft.getInstance();
        mc.setGameThread(Thread.currentThread());
        // A new connection gets the tags (configuration phase), its own recipe manager, and after the level the recipes.
        ClientPacketListener connection = mc.getConnection();
        boolean fresh = connection == null;
        if (fresh) RecipeData.tagsToClient(host.server.registryAccess());
        if (fresh) connection = new ClientPacketListener(new net.minecraft.world.item.crafting.RecipeManager(host.server.registryAccess()));
        ServerLevel from = player.serverLevel();
        mc.level = new ClientLevel(connection, from.getLevelData(), from.dimension(), host.server.registryAccess(),
                from.dimensionTypeRegistration(), false, 0L);
        mc.player = new LocalPlayer(mc, mc.level, connection, player.getGameProfile());
        mc.player.setId(player.getId());
        mc.level.addEntity(mc.player);
        if (fresh) RecipeData.recipesToClient(host.server, connection);
        sync();
    }

    /** Leaving the world: the screen closes, the client level and player go. */
    public void logout() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent.LoggingOut(mc.player));
        mc.setScreen(null);
        mc.player = null;
        mc.level = null;
        drawn = List.of();
    }

    /** The player's state, inventory and the entities around it, as the server's packets bring them to the client. */
    public void sync() {
        Minecraft mc = Minecraft.getInstance();
        ServerPlayer player = host.player;
        if (mc.player == null || player == null) return;
        if (mc.level.dimension() != player.level().dimension()) {
            Screen screen = mc.screen;
            login(player);
            mc.screen = screen;
        }
        LocalPlayer local = mc.player;
        local.moveTo(player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
        local.setDeltaMovement(player.getDeltaMovement());
        local.setShiftKeyDown(player.isShiftKeyDown());
        Inventory from = player.getInventory(), to = local.getInventory();
        for (int i = 0; i < from.getContainerSize(); i++) {
            if (!ItemStack.matches(from.getItem(i), to.getItem(i))) to.setItem(i, from.getItem(i).copy());
        }
        to.selected = from.selected;
        // The menu's slots and carried stack, as the container content packets bring them.
        var menu = player.containerMenu != null ? player.containerMenu : player.inventoryMenu;
        var mirror = player.containerMenu != null ? local.containerMenu : local.inventoryMenu;
        if (mirror != null && mirror.containerId == menu.containerId) {
            for (int i = 0; i < Math.min(menu.slots.size(), mirror.slots.size()); i++) {
                if (!ItemStack.matches(menu.getSlot(i).getItem(), mirror.getSlot(i).getItem())) mirror.getSlot(i).set(menu.getSlot(i).getItem().copy());
            }
            mirror.setCarried(menu.getCarried().copy());
        }
        local.getAbilities().flying = player.getAbilities().flying;
        local.getAbilities().mayfly = player.getAbilities().mayfly;
        local.getAbilities().instabuild = player.getAbilities().instabuild;
        local.getAbilities().invulnerable = player.getAbilities().invulnerable;
        copyData(player, local);
        copyAttachments(player, local);
        Set<Integer> seen = new HashSet<>();
        seen.add(local.getId());
        for (Entity entity : player.serverLevel().getAllEntities()) {
            if (entity == player || entity.distanceTo(player) > 128) continue;
            Entity copy = mc.level.getEntity(entity.getId());
            if (copy == null || copy.getType() != entity.getType()) {
                try {
                    copy = entity.getType().create(mc.level);
                } catch (RuntimeException e) {
                    copy = null;
                }
                if (copy == null) continue;
                copy.setId(entity.getId());
                copy.setUUID(entity.getUUID());
                mc.level.addEntity(copy);
            }
            copy.moveTo(entity.getX(), entity.getY(), entity.getZ(), entity.getYRot(), entity.getXRot());
            copyData(entity, copy);
            copyAttachments(entity, copy);
            seen.add(entity.getId());
        }
        for (Entity entity : toList(mc.level.entitiesForRendering())) {
            if (!seen.contains(entity.getId())) mc.level.removeEntity(entity.getId(), Entity.RemovalReason.DISCARDED);
        }
    }

    private static List<Entity> toList(Iterable<Entity> entities) {
        List<Entity> out = new ArrayList<>();
        entities.forEach(out::add);
        return out;
    }

    private static void copyData(Entity from, Entity to) {
        var values = from.getEntityData().getNonDefaultValues();
        if (values != null) to.getEntityData().assignValues(values);
    }

    /** The synced data attachments (AttachmentType.sync), through their sync codec as NeoForge's attachment sync packet carries them. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void copyAttachments(Entity from, Entity to) {
        for (AttachmentType type : net.neoforged.neoforge.registries.NeoForgeRegistries.ATTACHMENT_TYPES) {
            if (type.syncCodec() == null) continue;
            Object value = from.getExistingDataOrNull(type);
            if (value == null) {
                to.removeData(type);
                continue;
            }
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(io.netty.buffer.Unpooled.buffer(), host.server.registryAccess());
            type.syncCodec().encode(buf, value);
            to.setData(type, type.syncCodec().decode(buf));
        }
    }

    /** A game packet reaching the client: an opened menu opens its screen, a closed one closes it. */
    public void handle(Packet<?> packet) {
        Minecraft mc = Minecraft.getInstance();
        if (packet instanceof ClientboundOpenScreenPacket open && mc.player != null)
            mc.execute(() -> MenuScreens.create(open.getType(), mc, open.getContainerId(), open.getTitle()));
        if (packet instanceof net.minecraft.network.protocol.game.ClientboundContainerClosePacket && mc.player != null)
            mc.execute(() -> {
                mc.setScreen(null);
                mc.player.containerMenu = null;
            });
    }

    /** One client tick: ClientTickEvent.Pre, queued tasks and the screen, the local player, ClientTickEvent.Post. */
    public void tick() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        mc.tick();
        mc.player.tickCount++; // as the client level ticks its entities
        mc.player.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        for (KeyMapping mapping : held) mapping.setDown(false);
        held.clear();
        sync();
        frame();
    }

    /** The HUD text drawn by the last frame (one string each). */
    public List<String> hud = List.of();

    /** One rendered frame: RenderFrameEvent.Pre, the HUD (RenderGuiEvent into a recording GuiGraphics), RenderFrameEvent.Post. */
    public void frame() {
        Minecraft mc = Minecraft.getInstance();
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.RenderFrameEvent.Pre(mc.getTimer()));
        GuiGraphics graphics = new GuiGraphics(mc);
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.RenderGuiEvent.Pre(graphics, mc.getTimer()));
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.RenderGuiEvent.Post(graphics, mc.getTimer()));
        hud = graphics.drawnText();
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.RenderFrameEvent.Post(mc.getTimer()));
    }

    /** A key press the next client tick sees. */
    public KeyMapping press(String name) {
        for (KeyMapping mapping : keyMappings) {
            if (mapping.getName().equalsIgnoreCase(name) || mapping.getName().toLowerCase().endsWith("." + name.toLowerCase())) {
                mapping.click();
                mapping.setDown(true);
                held.add(mapping);
                return mapping;
            }
        }
        return null;
    }

    /** Renders the open screen once (mouse outside), keeping what it drew. */
    public List<GuiGraphics.Drawn> render() {
        Minecraft mc = Minecraft.getInstance();
        GuiGraphics graphics = new GuiGraphics(mc);
        if (mc.screen != null) mc.screen.render(graphics, -1, -1, 0.0F);
        drawnScreen = mc.screen;
        return drawn = graphics.drawn();
    }

    /** The open screen: title, widgets with their labels, and the text drawn by a render pass. */
    public List<String> describeScreen() {
        Screen screen = Minecraft.getInstance().screen;
        List<String> lines = new ArrayList<>();
        hud.forEach(text -> lines.add("HUD \"" + text + "\""));
        if (screen == null) {
            lines.add("No screen open");
            return lines;
        }
        lines.add("Screen " + screen.getClass().getSimpleName() + " \"" + screen.getTitle().getString() + "\"");
        List<GuiGraphics.Drawn> drawn = render();
        for (GuiEventListener child : screen.children()) {
            if (!(child instanceof AbstractWidget widget) || !widget.visible) continue;
            lines.add("  widget " + widget.getClass().getSimpleName() + " \"" + widget.getMessage().getString() + "\""
                    + (widget instanceof EditBox box ? " value \"" + box.getValue() + "\"" : "")
                    + (widget.active ? "" : " (inactive)") + (widget.isFocused() ? " (focused)" : ""));
        }
        for (GuiGraphics.Drawn d : drawn) if (!d.kind().equals("fill")) lines.add("  " + d);
        return lines;
    }

    /** Presses the widget with this label, else clicks where that text was drawn; false when neither is there. */
    public boolean click(String label) {
        Screen screen = Minecraft.getInstance().screen;
        if (screen == null) return false;
        if (drawnScreen != screen) render();
        double x = Double.NaN, y = 0;
        for (GuiEventListener child : screen.children()) {
            if (child instanceof AbstractWidget w && w.visible && w.getMessage().getString().equalsIgnoreCase(label)) {
                x = w.drawnCenter != null ? w.drawnCenter.x : w.getX() + w.getWidth() / 2.0;
                y = w.drawnCenter != null ? w.drawnCenter.y : w.getY() + w.getHeight() / 2.0;
                break;
            }
        }
        if (Double.isNaN(x)) {
            for (GuiGraphics.Drawn d : drawn) {
                if ((d.kind().equals("text")) && d.text().strip().equalsIgnoreCase(label)) {
                    x = (d.x() + d.x2()) / 2.0;
                    y = (d.y() + d.y2()) / 2.0;
                    break;
                }
            }
        }
        if (Double.isNaN(x)) return false;
        screen.mouseMoved(x, y);
        screen.mouseClicked(x, y, 0);
        screen.mouseReleased(x, y, 0);
        drawnScreen = null;
        return true;
    }

    /** Types the text into the open screen, one character at a time, as the keyboard does. */
    public void type(String text) {
        Screen screen = Minecraft.getInstance().screen;
        if (screen == null) return;
        text.codePoints().forEach(c -> screen.charTyped((char) c, 0));
        drawnScreen = null;
    }

    /** The toasts shown since the last call, each as the text it draws. */
    public List<String> takeToasts() {
        Minecraft mc = Minecraft.getInstance();
        List<String> lines = new ArrayList<>();
        for (Toast toast : mc.getToasts().toasts()) {
            GuiGraphics graphics = new GuiGraphics(mc);
            toast.render(graphics, mc.getToasts(), 0L);
            lines.add("toast " + toast.getClass().getSimpleName() + ": " + String.join(" | ", graphics.drawnText()));
        }
        mc.getToasts().clear();
        return lines;
    }
}
