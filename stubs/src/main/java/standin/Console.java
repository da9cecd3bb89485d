// Stand-in host: the console that stands in for the player's inputs. One verb a line; each does what the game
// does at that input, on the stand-in client first where the game's client acts, then on the server.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import org.lwjgl.glfw.GLFW;

public final class Console {
    private final Host host;
    private final PrintStream out;
    private List<Packet<?>> packets = List.of();
    private int packetsSeen;

    public Console(Host host) {
        this(host, host.out);
    }

    /** A console printing to its own stream (a test reads it). */
    public Console(Host host, PrintStream out) {
        this.host = host;
        this.out = out;
    }

    public void run(BufferedReader in) throws IOException {
        for (String line; (line = in.readLine()) != null; ) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            out.println("> " + line);
            if (!execute(line)) return;
        }
    }

    /** Runs one verb line; false after `quit`. */
    public boolean execute(String line) {
        String[] words = line.strip().split("\\s+");
        String verb = words[0].toLowerCase(Locale.ROOT);
        String rest = line.strip().substring(words[0].length()).strip();
        Screen before = Minecraft.getInstance().screen;
        try {
            switch (verb) {
                case "quit" -> { return false; }
                case "give" -> give(words);
                case "use" -> use(hand(words, 1), has(words, "sneak"));
                case "use_on" -> useOn(words);
                case "break" -> breakBlock(words);
                case "slot" -> slot(words);
                case "drop" -> drop(has(words, "all"));
                case "tooltip" -> tooltip(words.length > 1 ? words[1] : "main");
                case "config" -> config(rest);
                case "interact" -> interact(words);
                case "attack" -> attack(words);
                case "command" -> command(rest);
                case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
                case "key" -> key(rest);
                case "screen" -> host.client.describeScreen().forEach(out::println);
                case "click" -> out.println(host.client.click(rest) ? "Clicked \"" + rest + "\"" : "Nothing labelled \"" + rest + "\"");
                case "type" -> host.client.type(rest);
                case "close" -> close();
                case "setblock" -> setblock(words);
                case "spawn" -> spawn(words);
                case "dump" -> dump();
                case "relog" -> {
                    host.logout();
                    host.login();
                    out.println("Relogged " + host.player.getGameProfile().getName());
                }
                case "restart" -> {
                    host.stopServer();
                    host.startServer();
                    out.println("Server restarted");
                }
                default -> out.println("Unknown verb: " + verb);
            }
        } catch (RuntimeException | LinkageError e) {
            out.println("Error: " + e);
            for (StackTraceElement frame : Arrays.copyOf(e.getStackTrace(), Math.min(6, e.getStackTrace().length)))
                out.println("    at " + frame);
        }
        settle();
        Screen after = Minecraft.getInstance().screen;
        if (after != before) {
            out.println(after == null ? "Screen closed" : "Screen opened: " + after.getClass().getSimpleName()
                    + " \"" + after.getTitle().getString() + "\"");
        }
        return true;
    }

    /** What runs between inputs: the server's and client's queued tasks, and the client's copy of the state. */
    private void settle() {
        if (host.server != null && !host.server.isStopped()) host.server.runAllTasks();
        Minecraft.getInstance().runAllTasks();
        host.client.sync();
        host.watchConfigs();
    }

    private static boolean has(String[] words, String word) {
        return Arrays.asList(words).contains(word);
    }

    private static InteractionHand hand(String[] words, int from) {
        return Arrays.asList(words).subList(Math.min(from, words.length), words.length).contains("off")
                ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
    }

    /** A registry entry by id; without a namespace, the entry of any namespace with that path. */
    private static <T> T lookup(Registry<T> registry, String id) {
        if (id.contains(":")) return registry.get(ResourceLocation.parse(id));
        return registry.keySet().stream().filter(key -> key.getPath().equals(id))
                .min(Comparator.comparing(key -> key.getNamespace().equals("minecraft") ? 1 : 0))
                .map(registry::get).orElseThrow(() -> new IllegalArgumentException("No entry " + id + " in " + registry.key().location()));
    }

    private void give(String[] words) {
        ItemStack stack = new ItemStack(lookup(BuiltInRegistries.ITEM, words[1]), words.length > 2 ? Integer.parseInt(words[2]) : 1);
        // Components after the count, as /give's item[...] sets them: <component id>=<json value>.
        for (int i = 3; i < words.length; i++) {
            String[] c = words[i].split("=", 2);
            @SuppressWarnings("unchecked") net.minecraft.core.component.DataComponentType<Object> type = (net.minecraft.core.component.DataComponentType<Object>)
                    lookup(BuiltInRegistries.DATA_COMPONENT_TYPE, c[0]);
            stack.set(type, type.codecOrThrow().parse(com.mojang.serialization.JsonOps.INSTANCE, com.google.gson.JsonParser.parseString(c[1])).getOrThrow());
        }
        Inventory inventory = host.player.getInventory();
        int slot = inventory.getSelected().isEmpty() ? inventory.selected : inventory.getFreeSlot();
        if (Inventory.isHotbarSlot(slot)) inventory.selected = slot;
        if (slot < 0) throw new IllegalStateException("The inventory is full");
        // The stack goes whole into one slot: the selected slot if it is empty, else the first
        // free slot, with -1 from a full inventory caught just above. Unlike /give, which adds
        // through the inventory and merges into matching stacks, this never merges with a stack
        // already held.
        inventory.setItem(slot, stack);
        out.println("Gave " + describe(stack) + " (slot " + slot + ")");
    }

    /** Right-click in the air: the client's RightClickItem and Item.use, then the server's (gameMode.useItem). */
    private void use(InteractionHand hand, boolean sneak) {
        sneaking(sneak, () -> {
            LocalPlayer local = Minecraft.getInstance().player;
            String client = "cancelled";
            PlayerInteractEvent.RightClickItem event = new PlayerInteractEvent.RightClickItem(local, hand);
            if (!NeoForge.EVENT_BUS.post(event).isCanceled()) {
                ItemStack stack = local.getItemInHand(hand);
                client = stack.isEmpty() ? "empty hand" : stack.use(local.level(), local, hand).getResult().toString();
            }
            InteractionResult server = host.player.gameMode.useItem(host.player, host.player.level(), host.player.getItemInHand(hand), hand);
            out.println("use " + hand + ": client " + client + ", server " + server);
            return null;
        });
    }

    /** Right-click on a block face: the client's RightClickBlock and useOn, then the server's gameMode.useItemOn. */
    private void useOn(String[] words) {
        BlockPos pos = pos(words);
        Direction face = words.length > 4 && Direction.byName(words[4]) != null ? Direction.byName(words[4]) : Direction.UP;
        InteractionHand hand = hand(words, 4);
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos).add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5),
                face, pos, false);
        sneaking(has(words, "sneak"), () -> {
            LocalPlayer local = Minecraft.getInstance().player;
            String client = "cancelled";
            PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(local, hand, pos, hit);
            if (!NeoForge.EVENT_BUS.post(event).isCanceled()) {
                ItemStack stack = local.getItemInHand(hand);
                client = stack.isEmpty() || event.getUseItem().isFalse() ? "pass" : stack.useOn(new UseOnContext(local, hand, hit)).toString();
            }
            InteractionResult server = host.player.gameMode.useItemOn(host.player, host.player.level(), host.player.getItemInHand(hand), hand, hit);
            out.println("use_on " + pos.toShortString() + " " + face + ": client " + client + ", server " + server);
            return null;
        });
    }

    private static BlockPos pos(String[] words) {
        return new BlockPos(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]));
    }

    /**
     * Breaking a block, the whole dig at once: LeftClickBlock (START) on the client, then on the server, whose
     * gameMode.destroyBlock posts BlockEvent.BreakEvent, removes the block and, in survival, drops its loot.
     */
    private void breakBlock(String[] words) {
        BlockPos pos = pos(words);
        host.client.sync();
        PlayerInteractEvent.LeftClickBlock.Action start = PlayerInteractEvent.LeftClickBlock.Action.START;
        boolean client = !NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(Minecraft.getInstance().player, pos, Direction.UP, start)).isCanceled();
        boolean server = !NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(host.player, pos, Direction.UP, start)).isCanceled()
                && host.player.gameMode.destroyBlock(pos);
        out.println("break " + pos.toShortString() + ": client " + (client ? "started" : "cancelled") + ", server "
                + (server ? "broken" : "not broken") + ", now " + host.player.serverLevel().getBlockState(pos));
    }

    /** The open menu, else the player's own inventory menu. */
    private AbstractContainerMenu menu() {
        return host.player.containerMenu != null ? host.player.containerMenu : host.player.inventoryMenu;
    }

    /**
     * A slot click, as the client's container-click packet: the server menu's clicked with the click type (left and
     * right pickup, shift quick-move, Q throw, number-key swap), then its changes go to the client.
     */
    private void slot(String[] words) {
        AbstractContainerMenu menu = menu();
        int index = Integer.parseInt(words[1]);
        if (index < 0 || index >= menu.slots.size()) throw new IllegalArgumentException("No slot " + index + " in " + menu.getClass().getSimpleName());
        String how = words.length > 2 ? words[2] : "";
        ClickType type = switch (how) {
            case "shift" -> ClickType.QUICK_MOVE;
            case "throw" -> ClickType.THROW;
            case "swap" -> ClickType.SWAP;
            default -> ClickType.PICKUP;
        };
        int button = how.equals("right") ? 1 : how.equals("swap") ? Integer.parseInt(words[3]) : 0;
        List<ItemStack> before = menu.slots.stream().map(s -> s.getItem().copy()).toList();
        menu.clicked(index, button, type, host.player);
        menu.broadcastChanges();
        out.println("slot " + index + " " + type + " in " + menu.getClass().getSimpleName());
        for (int i = 0; i < before.size(); i++) {
            if (!ItemStack.matches(before.get(i), menu.getSlot(i).getItem()))
                out.println("  [" + i + "] " + describe(before.get(i)) + " -> " + describe(menu.getSlot(i).getItem()));
        }
        out.println("  carried: " + describe(menu.getCarried()));
    }

    /** Q (or Ctrl+Q with all): the held stack, or one item of it, thrown as an item entity. */
    private void drop(boolean all) {
        String held = describe(host.player.getMainHandItem());
        out.println(host.player.drop(all) ? "Dropped from " + held : "Nothing to drop");
    }

    /** Hovering an item: its tooltip lines on the client (getTooltipLines, with ItemTooltipEvent). */
    private void tooltip(String which) {
        LocalPlayer local = Minecraft.getInstance().player;
        ItemStack stack = which.equals("main") ? local.getMainHandItem() : which.equals("off") ? local.getOffhandItem()
                : (local.containerMenu != null ? local.containerMenu : local.inventoryMenu).getSlot(Integer.parseInt(which)).getItem();
        for (Component line : stack.getTooltipLines(net.minecraft.world.item.Item.TooltipContext.of(local.level()), local,
                net.minecraft.world.item.TooltipFlag.NORMAL)) out.println("  " + line.getString());
    }

    /** The mod list's Config button: the screen from the mod's IConfigScreenFactory. */
    private void config(String modId) {
        net.neoforged.fml.ModContainer container = net.neoforged.fml.ModList.get().getModContainerById(modId)
                .orElseThrow(() -> new IllegalArgumentException("No mod " + modId));
        net.neoforged.neoforge.client.gui.IConfigScreenFactory factory = container.getCustomExtension(net.neoforged.neoforge.client.gui.IConfigScreenFactory.class)
                .orElseThrow(() -> new IllegalArgumentException(modId + " has no Config button"));
        Minecraft.getInstance().setScreen(factory.createScreen(container, Minecraft.getInstance().screen));
    }

    private <T> T sneaking(boolean sneak, Supplier<T> action) {
        host.client.sync();
        LocalPlayer local = Minecraft.getInstance().player;
        host.player.setShiftKeyDown(sneak);
        local.setShiftKeyDown(sneak);
        try {
            return action.get();
        } finally {
            host.player.setShiftKeyDown(false);
            local.setShiftKeyDown(false);
        }
    }

    /** An entity by network id, UUID or type (the nearest of that type) in the player's level. */
    private Entity entity(String which) {
        ServerLevel level = host.player.serverLevel();
        if (which.matches("\\d+")) {
            Entity entity = level.getEntity(Integer.parseInt(which));
            if (entity != null) return entity;
        }
        if (which.matches("[0-9a-fA-F-]{36}")) {
            Entity entity = level.getEntity(java.util.UUID.fromString(which));
            if (entity != null) return entity;
        }
        EntityType<?> type = lookup(BuiltInRegistries.ENTITY_TYPE, which);
        Entity nearest = null;
        for (Entity entity : level.getAllEntities()) {
            if (entity != host.player && entity.getType() == type && !entity.isRemoved()
                    && (nearest == null || entity.distanceToSqr(host.player) < nearest.distanceToSqr(host.player))) nearest = entity;
        }
        if (nearest == null) throw new IllegalArgumentException("No entity " + which + " in " + level.dimension().location());
        return nearest;
    }

    private void interact(String[] words) {
        Entity target = entity(words[1]);
        InteractionHand hand = hand(words, 2);
        sneaking(has(words, "sneak"), () -> {
            LocalPlayer local = Minecraft.getInstance().player;
            Entity mirror = local.level().getEntity(target.getId());
            String client = mirror == null ? "not tracked" : local.interactOn(mirror, hand).toString();
            InteractionResult server = host.player.interactOn(target, hand);
            out.println("interact " + describe(target) + ": client " + client + ", server " + server);
            return null;
        });
    }

    private void attack(String[] words) {
        Entity target = entity(words[1]);
        host.client.sync();
        LocalPlayer local = Minecraft.getInstance().player;
        Entity mirror = local.level().getEntity(target.getId());
        if (mirror != null) local.attack(mirror);
        host.player.attack(target);
        out.println("attack " + describe(target) + ": " + (target.isAlive() ? "alive" : "dead"));
    }

    /** A command line typed in chat, run through the server's dispatcher with the player's (operator) permission. */
    private void command(String text) {
        ServerPlayer player = host.player;
        CommandSource source = new CommandSource() {
            @Override public void sendSystemMessage(Component message) { player.sendSystemMessage(message); }

            // Success feedback is always accepted here, whereas a real player's command source
            // accepts it only while the sendCommandFeedback game rule is on, so command output
            // shows even with that rule turned off.
            @Override public boolean acceptsSuccess() { return true; }

            @Override public boolean acceptsFailure() { return true; }

            @Override public boolean shouldInformAdmins() { return true; }
        };
        CommandSourceStack stack = new CommandSourceStack(source, player.position(), new Vec2(player.getXRot(), player.getYRot()),
                player.serverLevel(), host.server.getProfilePermissions(player.getGameProfile()), player.getGameProfile().getName(),
                player.getDisplayName(), host.server, player);
        int before = player.sentMessages().size();
        host.server.getCommands().performPrefixedCommand(stack, text);
        for (ServerPlayer.SentMessage m : List.copyOf(player.sentMessages()).subList(before, player.sentMessages().size()))
            out.println("  " + m.message().getString());
    }

    /** n game ticks: the server tick (its events, levels, entities and players), its tasks, then the client tick. */
    private void tick(int n) {
        for (int i = 0; i < n; i++) {
            // The server tick takes a supplier that tells it whether the tick still has time left.
            // The game's server answers from its tick time budget, while this one always answers
            // true, so nothing in the tick is cut short for time.
            host.server.tickServer(() -> true);
            host.server.runAllTasks();
            host.client.tick();
        }
        out.println("Ticked " + n + " (game time " + host.player.level().getGameTime() + ")");
    }

    private void key(String name) {
        if (name.isEmpty()) {
            host.client.keyMappings.forEach(k -> out.println("  " + k.getName() + " (" + k.getCategory() + ")"));
            return;
        }
        KeyMapping mapping = host.client.press(name);
        String[] words = name.split("\\s+");
        Integer code = KEYS.get(words[0].toLowerCase(Locale.ROOT));
        if (code == null && words[0].length() == 1 && Character.isLetterOrDigit(words[0].charAt(0))) code = (int) Character.toUpperCase(words[0].charAt(0));
        Screen screen = Minecraft.getInstance().screen;
        if (mapping != null || code == null || screen == null) {
            out.println(mapping != null ? "Pressed " + mapping.getName() + " (seen on the next tick)" : "No key mapping " + name);
            return;
        }
        // A key with modifiers sent to the open screen, as the keyboard handler does: keyPressed(GLFW key, scancode, modifiers).
        int modifiers = 0;
        for (String word : Arrays.copyOfRange(words, 1, words.length)) {
            Integer modifier = MODIFIERS.get(word.toLowerCase(Locale.ROOT));
            if (modifier == null) throw new IllegalArgumentException("No modifier " + word + " (shift, ctrl, alt)");
            modifiers |= modifier;
        }
        // The screen gets scancode 0, where the game's keyboard handler passes the scancode the
        // keyboard reports. A screen that checks scancodes rather than GLFW key codes therefore
        // sees no match here.
        out.println("Key " + name + " to " + screen.getClass().getSimpleName() + (screen.keyPressed(code, 0, modifiers) ? ": handled" : ": not handled"));
    }

    private static final java.util.Map<String, Integer> KEYS = java.util.Map.of("escape", GLFW.GLFW_KEY_ESCAPE, "tab", GLFW.GLFW_KEY_TAB,
            "enter", GLFW.GLFW_KEY_ENTER, "backspace", GLFW.GLFW_KEY_BACKSPACE, "space", GLFW.GLFW_KEY_SPACE, "left", GLFW.GLFW_KEY_LEFT,
            "right", GLFW.GLFW_KEY_RIGHT, "up", GLFW.GLFW_KEY_UP, "down", GLFW.GLFW_KEY_DOWN);
    private static final java.util.Map<String, Integer> MODIFIERS = java.util.Map.of("shift", GLFW.GLFW_MOD_SHIFT, "ctrl", GLFW.GLFW_MOD_CONTROL,
            "alt", GLFW.GLFW_MOD_ALT);

    /** Escape, as the player closes a screen; a server menu with no screen closes as opening and closing the inventory closes it. */
    private void close() {
        Screen screen = Minecraft.getInstance().screen;
        if (screen == null && host.player.containerMenu != null) host.player.closeContainer();
        else if (screen == null) out.println("No screen open");
        else if (!screen.keyPressed(256, 1, 0) || Minecraft.getInstance().screen == screen) out.println("The screen stays open");
        else if (host.player.containerMenu != null) host.player.closeContainer();
    }

    private void setblock(String[] words) {
        BlockPos pos = pos(words);
        host.player.serverLevel().setBlock(pos, lookup(BuiltInRegistries.BLOCK, words[4]).defaultBlockState(), 3);
        out.println("Set " + pos.toShortString() + " to " + host.player.serverLevel().getBlockState(pos));
    }

    private void spawn(String[] words) {
        ServerLevel level = host.player.serverLevel();
        Entity entity = lookup(BuiltInRegistries.ENTITY_TYPE, words[1]).create(level);
        if (entity == null) throw new IllegalArgumentException("Cannot create " + words[1]);
        Vec3 at = words.length > 4 ? new Vec3(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]))
                : host.player.position().add(2, 0, 0);
        entity.moveTo(at.x, at.y, at.z, 0.0F, 0.0F);
        out.println((level.addFreshEntity(entity) ? "Spawned " : "Not spawned: ") + describe(entity));
    }

    /** The player, its inventory and data, entities near it, and what reached it since the last dump. */
    private void dump() {
        ServerPlayer player = host.player;
        out.println("player " + player.getGameProfile().getName() + " in " + player.level().dimension().location()
                + String.format(" at %.2f %.2f %.2f", player.getX(), player.getY(), player.getZ()) + ", "
                + player.gameMode.getGameModeForPlayer().getName() + ", health " + player.getHealth()
                + (player.getAbilities().mayfly ? ", may fly" : "") + (player.getAbilities().flying ? ", flying" : ""));
        Inventory inventory = player.getInventory();
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            if (!inventory.getItem(i).isEmpty())
                out.println("  slot " + i + (i == inventory.selected ? " (hand)" : "") + ": " + describe(inventory.getItem(i)));
        }
        if (!player.getPersistentData().isEmpty()) out.println("  persistent data " + player.getPersistentData());
        AbstractContainerMenu menu = player.containerMenu;
        if (menu != null) {
            out.println("  menu " + menu.getClass().getSimpleName() + " #" + menu.containerId + ", slots:");
            for (int i = 0, start = 0; i < menu.slots.size(); i++) {
                if (i + 1 < menu.slots.size() && slotKind(menu.getSlot(i + 1)).equals(slotKind(menu.getSlot(start)))) continue;
                out.println("    " + start + "-" + i + " " + slotKind(menu.getSlot(start)));
                for (int j = start; j <= i; j++)
                    if (menu.getSlot(j).hasItem()) out.println("      [" + j + "] " + describe(menu.getSlot(j).getItem()));
                start = i + 1;
            }
        }
        if (!menu().getCarried().isEmpty()) out.println("  carried: " + describe(menu().getCarried()));
        for (Entity entity : player.serverLevel().getAllEntities()) {
            if (entity != player && entity.distanceTo(player) <= 32) out.println("  entity " + describe(entity));
        }
        for (ServerPlayer.SentMessage m : player.takeSentMessages())
            out.println((m.overlay() ? "  action bar: " : "  chat: ") + m.message().getString());
        if (packets != player.connection.sentPackets) {
            packets = player.connection.sentPackets;
            packetsSeen = 0;
        }
        for (Packet<?> packet : packets.subList(packetsSeen, packets.size())) {
            if (packet instanceof ClientboundSetTitleTextPacket title) out.println("  title: " + title.text().getString());
            else if (packet instanceof ClientboundSetSubtitleTextPacket sub) out.println("  subtitle: " + sub.text().getString());
            else if (packet instanceof ClientboundOpenScreenPacket open)
                out.println("  open screen " + BuiltInRegistries.MENU.getKey(open.getType()) + " \"" + open.getTitle().getString() + "\"");
            else out.println("  packet " + packet);
        }
        packetsSeen = packets.size();
        LocalPlayer local = Minecraft.getInstance().player;
        if (local != null) for (Component m : local.takeMessages()) out.println("  client message: " + m.getString());
        host.client.takeToasts().forEach(t -> out.println("  " + t));
        host.loopback.takeLog().forEach(p -> out.println("  payload " + p));
    }

    /** A slot's class and what it shows (its container or item handler). */
    private static String slotKind(Slot slot) {
        Object holder = slot instanceof net.neoforged.neoforge.items.SlotItemHandler handler ? handler.getItemHandler() : slot.container;
        return name(slot.getClass()) + " of " + name(holder.getClass());
    }

    private static String name(Class<?> type) {
        return type.isAnonymousClass() ? name(type.getSuperclass()) : type.getSimpleName();
    }

    private static String describe(ItemStack stack) {
        if (stack.isEmpty()) return "empty";
        String patch = stack.getComponentsPatch().isEmpty() ? "" : " " + stack.getComponentsPatch();
        return stack.getCount() + " " + BuiltInRegistries.ITEM.getKey(stack.getItem()) + patch;
    }

    private static String describe(Entity entity) {
        return "#" + entity.getId() + " " + EntityType.getKey(entity.getType()) + " \"" + entity.getName().getString() + "\""
                + String.format(" at %.2f %.2f %.2f", entity.getX(), entity.getY(), entity.getZ())
                + (entity instanceof net.minecraft.world.entity.item.ItemEntity item ? ": " + describe(item.getItem()) : "");
    }
}
