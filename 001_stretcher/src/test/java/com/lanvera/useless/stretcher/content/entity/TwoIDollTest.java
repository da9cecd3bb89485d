/*
 * Drives the TwoI doll through the server's play entry points (item use, entity and block
 * interaction, commands, events) and the client's screens, key presses and renderers, all on the
 * shared host. Every test works at its own x near 30000 so its dolls meet no others, and ends with
 * discardForReclaim, the one removal the doll accepts. reset runs before and after each test to
 * close screens, empty the inventory, clear sneaking and drain sent messages. said consumes
 * messages, so each check sees only what came since the previous one.
 */
package com.lanvera.useless.stretcher.content.entity;

import static org.junit.jupiter.api.Assertions.*;

import com.lanvera.useless.stretcher.client.TwoIDialogueScreen;
import com.lanvera.useless.stretcher.content.blockentity.TwoIDollDisplayBlockEntity;
import com.lanvera.useless.stretcher.init.ModBlocks;
import com.lanvera.useless.stretcher.init.ModItems;
import com.lanvera.useless.stretcher.init.StretcherComponents;
import com.mojang.authlib.GameProfile;
import com.lanvera.useless.stretcher.client.render.TwoIDollCarryMotion;
import com.lanvera.useless.stretcher.client.render.TwoIDollSkin;
import com.lanvera.useless.content.items.EndlessBeafItem;
import com.lanvera.useless.stretcher.client.render.TwoIDollWeather;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Host;

/** The TwoI doll through the game's entry points and the stand-in client. */
class TwoIDollTest {
    /**
     * The host is shared, so the player, level and tracked dolls carry over between tests.
     */
    private final Host host = Host.shared();
    private final ServerPlayer player = host.player;
    private final ServerLevel level = host.server.overworld();

    @BeforeEach
    void reset() {
        // Closing any open screen first matters because an open dialogue renews the doll's
        // interaction lease.
        Minecraft.getInstance().setScreen(null);
        player.getInventory().clearContent();
        player.setShiftKeyDown(false);
        // One tick before draining means messages caused by the clearing are discarded too.
        tick(1);
        player.takeSentMessages();
    }

    @AfterEach
    void putBack() {
        reset();
        // Returns the player to the origin, away from the test areas.
        player.teleportTo(0.5, 64, 0.5);
    }

    /** What passes between inputs: a server tick, the queued work of both sides, a client tick. */
    private void tick(int n) {
        // Each step runs a server tick, then both sides' queued tasks, then a client tick. This
        // order lets the client handle what the server sent before it ticks.
        for (int i = 0; i < n; i++) {
            host.server.tickServer(() -> true);
            settle();
            host.client.tick();
        }
    }

    private void settle() {
        host.server.runAllTasks();
        Minecraft.getInstance().runAllTasks();
    }

    private void click(String key) {
        // Asserts the button with that key existed, then settles so the resulting packet is
        // handled on both sides.
        assertTrue(host.client.click("gui.useless_stretcher.two_i." + key), key);
        settle();
    }

    private static boolean said(ServerPlayer p, String key) {
        // Takes and drops all pending messages, and matches the translation key as it appears in
        // the component's text.
        return p.takeSentMessages().stream().anyMatch(m -> m.message().toString().contains("key='" + key + "'"));
    }

    private static String msg(String key) {
        return "msg.useless_stretcher.two_i." + key;
    }

    /**
     * Sneaking is switched off again after the use so later interactions are not sneak ones.
     */
    private InteractionResult use(ServerPlayer p, ItemStack stack, boolean sneak) {
        p.setItemInHand(InteractionHand.MAIN_HAND, stack);
        p.setShiftKeyDown(sneak);
        InteractionResult result = p.gameMode.useItem(p, p.level(), stack, InteractionHand.MAIN_HAND);
        p.setShiftKeyDown(false);
        settle();
        return result;
    }

    /** Sneak-uses a fresh doll item at x (z = 0) and returns the doll it deployed. */
    private TwoIDollEntity deploy(double x) {
        // Facing yaw 0 fixes where the doll lands. Comparing tracked dolls before and after must
        // find exactly one new doll. The client is then synced so it knows the entity.
        player.teleportTo(x + 0.5, 64, 0.5);
        player.setYRot(0);
        List<TwoIDollEntity> before = TwoIDollEntity.trackedFor(host.server, player.getUUID());
        use(player, new ItemStack(ModItems.TWO_I_DOLL.get()), true);
        List<TwoIDollEntity> dolls = TwoIDollEntity.trackedFor(host.server, player.getUUID());
        dolls.removeAll(before);
        assertEquals(1, dolls.size());
        host.client.sync();
        return dolls.getFirst();
    }

    /** Right-clicks the doll with an empty hand, as the player talks to it. */
    private void open(TwoIDollEntity doll) {
        // The interaction must open the dialogue on the client for this very doll's entity id.
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        player.interactOn(doll, InteractionHand.MAIN_HAND);
        settle();
        assertInstanceOf(TwoIDialogueScreen.class, Minecraft.getInstance().screen);
        assertEquals(doll.getId(), ((TwoIDialogueScreen) Minecraft.getInstance().screen).entityId());
    }

    private ServerPlayer second() {
        // A second player with a random UUID and its own packet listener, used as a stranger to
        // the owner's dolls.
        ServerPlayer other = new ServerPlayer(host.server, level, new GameProfile(UUID.randomUUID(), "Other"), ClientInformation.createDefault());
        new ServerGamePacketListenerImpl(host.server, other);
        return other;
    }

    @Test
    void useOpensTheItemDialogueAndDeploys() {
        ItemStack stack = new ItemStack(ModItems.TWO_I_DOLL.get());
        player.teleportTo(30000.5, 64, 0.5);
        player.setYRot(0);
        // A plain use opens the item dialogue and stamps the user as owner on the stack; the
        // deploy button then closes the screen.
        assertTrue(use(player, stack, false).consumesAction());
        assertInstanceOf(TwoIDialogueScreen.class, Minecraft.getInstance().screen);
        assertEquals(player.getUUID(), stack.get(StretcherComponents.TWO_I_OWNER.get()));
        click("deploy");
        assertNull(Minecraft.getInstance().screen);
        assertTrue(player.getMainHandItem().isEmpty(), "survival deploy uses the item up");
        TwoIDollEntity doll = TwoIDollEntity.trackedFor(host.server, player.getUUID()).stream()
                .filter(d -> d.distanceToSqr(player) < 4).findFirst().orElseThrow();
        assertEquals(player.getUUID(), doll.getOwnerId());
        // 0.9 blocks ahead of a player facing south (yaw 0).
        assertEquals(0.5 + 0.9, doll.getZ(), 1e-6);
        doll.discardForReclaim();

        // In creative mode a sneak-use deploys directly and keeps the item.
        player.getAbilities().instabuild = true;
        TwoIDollEntity sneaked = deploy(30002);
        player.getAbilities().instabuild = false;
        assertEquals(1, player.getMainHandItem().getCount(), "creative players keep the item");
        sneaked.discardForReclaim();
    }

    @Test
    void ownerStampRefusesOthersAndFirstAcquisitionBroadcastsOnce() {
        player.teleportTo(30020.5, 64, 0.5);
        player.getInventory().add(new ItemStack(ModItems.TWO_I_DOLL.get()));
        ItemStack stack = player.getInventory().getItem(0);
        // One tick in the inventory stamps the owner and a doll id and sends the acquisition
        // broadcast. A second tick sends nothing, because the announcement is once per doll.
        tick(1);
        assertEquals(player.getUUID(), stack.get(StretcherComponents.TWO_I_OWNER.get()));
        assertNotNull(stack.get(StretcherComponents.TWO_I_DOLL_ID.get()));
        assertTrue(said(player, msg("acquired_broadcast")));
        tick(1);
        assertFalse(said(player, msg("acquired_broadcast")), "the same doll is announced once");

        ServerPlayer other = second();
        other.moveTo(30021.5, 64, 0.5);
        // The copy keeps the owner stamp, so the stranger's plain and sneak uses both fail and the
        // count stays 1.
        ItemStack taken = stack.copy();
        assertEquals(InteractionResult.FAIL, use(other, taken, false));
        assertTrue(said(other, msg("owner_only")));
        assertEquals(InteractionResult.FAIL, use(other, taken, true));
        assertEquals(1, taken.getCount(), "a stranger cannot deploy it");

        TwoIDollEntity doll = deploy(30022);
        other.moveTo(30022.5, 64, 2);
        other.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        other.interactOn(doll, InteractionHand.MAIN_HAND);
        assertTrue(said(other, msg("owner_only")));
        // The stranger's reclaim and gift calls must leave the doll in place and not held.
        doll.reclaim(other);
        doll.acceptGift(other);
        assertFalse(doll.isRemoved() || doll.isInteractionHeld(), "only the owner reclaims or talks");
        doll.discardForReclaim();
    }

    @Test
    void displayBlockPlaceSpinPickUpBreakAndPick() {
        BlockPos ground = new BlockPos(30040, 63, 0), pos = ground.above();
        player.teleportTo(30040.5, 64, 2.5);
        ItemStack stack = new ItemStack(ModItems.TWO_I_DOLL.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // Clicking the top face of the ground block places the display block one above it. Its
        // stored doll keeps the id and owner, and pick-block returns that same id.
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(ground), Direction.UP, ground, false);
        assertTrue(player.gameMode.useItemOn(player, level, stack, InteractionHand.MAIN_HAND, hit).consumesAction());
        assertTrue(level.getBlockState(pos).is(ModBlocks.TWO_I_DOLL_DISPLAY.get()));
        TwoIDollDisplayBlockEntity display = (TwoIDollDisplayBlockEntity) level.getBlockEntity(pos);
        UUID id = display.copyDoll().get(StretcherComponents.TWO_I_DOLL_ID.get());
        assertEquals(player.getUUID(), display.copyDoll().get(StretcherComponents.TWO_I_OWNER.get()));
        assertEquals(id, level.getBlockState(pos).getBlock().getCloneItemStack(level, pos, level.getBlockState(pos))
                .get(StretcherComponents.TWO_I_DOLL_ID.get()), "pick-block gives the stored doll");

        BlockHitResult onDoll = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // An empty-hand use on the display starts the spin; 100 ticks later the rotation at the
        // current game time must be 180 degrees.
        player.gameMode.useItemOn(player, level, ItemStack.EMPTY, InteractionHand.MAIN_HAND, onDoll);
        assertTrue(display.isSpinning());
        tick(100);
        assertEquals(180.0F, display.rotationAt(level.getGameTime()), 1e-3);

        // Sneak-using with an empty hand lifts the doll into slot 0 and leaves air.
        player.setShiftKeyDown(true);
        player.gameMode.useItemOn(player, level, ItemStack.EMPTY, InteractionHand.MAIN_HAND, onDoll);
        player.setShiftKeyDown(false);
        assertTrue(level.getBlockState(pos).isAir());
        ItemStack back = player.getInventory().getItem(0);
        assertEquals(id, back.get(StretcherComponents.TWO_I_DOLL_ID.get()));

        player.gameMode.useItemOn(player, level, back, InteractionHand.MAIN_HAND, hit);
        // Breaking the re-placed block must drop exactly one item carrying the same doll id. That
        // item is reused below after its entity is discarded.
        assertTrue(player.gameMode.destroyBlock(pos));
        List<ItemEntity> drops = level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1));
        assertEquals(1, drops.size());
        assertEquals(id, drops.getFirst().getItem().get(StretcherComponents.TWO_I_DOLL_ID.get()));
        drops.getFirst().discard();

        ServerPlayer other = second();
        other.moveTo(30040.5, 64, 2.5);
        // A new display holds the dropped doll; the stranger's use is refused and must not start a
        // spin.
        level.setBlockAndUpdate(pos, ModBlocks.TWO_I_DOLL_DISPLAY.get().defaultBlockState());
        ((TwoIDollDisplayBlockEntity) level.getBlockEntity(pos)).setDoll(drops.getFirst().getItem());
        other.gameMode.useItemOn(other, level, ItemStack.EMPTY, InteractionHand.MAIN_HAND, onDoll);
        assertTrue(said(other, msg("owner_only")));
        assertFalse(((TwoIDollDisplayBlockEntity) level.getBlockEntity(pos)).isSpinning(), "a stranger cannot spin it");
        level.removeBlock(pos, false);
    }

    /** Counts the vertices drawn per render type, standing in for the game's buffers. */
    private static final class Counting implements MultiBufferSource {
        /**
         * Each addVertex adds one to the count for its render type's text; the other setters are
         * ignored.
         */
        final Map<String, Integer> vertices = new HashMap<>();

        @Override
        public VertexConsumer getBuffer(net.minecraft.client.renderer.RenderType type) {
            return new VertexConsumer() {
                public VertexConsumer addVertex(float x, float y, float z) { vertices.merge(type.toString(), 1, Integer::sum); return this; }
                public VertexConsumer setColor(int r, int g, int b, int a) { return this; }
                public VertexConsumer setUv(float u, float v) { return this; }
                public VertexConsumer setUv1(int u, int v) { return this; }
                public VertexConsumer setUv2(int u, int v) { return this; }
                public VertexConsumer setNormal(float x, float y, float z) { return this; }
            };
        }

        /**
         * Sums the vertices of every render type whose text contains two_i_tail.
         */
        int tail() {
            return vertices.entrySet().stream().filter(e -> e.getKey().contains("two_i_tail")).mapToInt(Map.Entry::getValue).sum();
        }
    }

    @Test
    void wornAndHeldDollsRenderWithCarryMotionAndWeather() {
        player.teleportTo(30200.5, 64, 0.5);
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModItems.TWO_I_DOLL.get()));
        tick(1);
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer local = mc.player;
        // What the game's renderer does when it loads: a renderer per skin, then AddLayers on the mod buses.
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(mc.getEntityModels(), mc.getItemRenderer(), mc.font);
        Map<PlayerSkin.Model, EntityRenderer<? extends Player>> skins = new HashMap<>();
        for (PlayerSkin.Model model : PlayerSkin.Model.values()) skins.put(model, new PlayerRenderer(context, model == PlayerSkin.Model.SLIM));
        host.postToMods(new EntityRenderersEvent.AddLayers(skins));
        PlayerRenderer renderer = (PlayerRenderer) skins.get(PlayerSkin.Model.WIDE);
        Counting worn = new Counting();
        renderer.render(local, 0, 0, new PoseStack(), worn, 0xF000F0);
        // The worn doll's tail vertices give the unit for the held check below.
        int one = worn.tail();
        assertTrue(one > 0, "the head layer draws the worn doll, tail and all");
        assertEquals("dynamic/two_i_normalized_skin", TwoIDollSkin.texture().getPath(), "the skin image was read");

        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.TWO_I_DOLL.get()));
        tick(1);
        renderer.addLayer(new ItemInHandLayer<>(renderer, null));
        Counting held = new Counting();
        renderer.render(local, 0, 0, new PoseStack(), held, 0xF000F0);
        // With the held doll added, the tail count must double: one set from the head, one from
        // the hand.
        assertEquals(2 * one, held.tail(), "[M] the held doll is drawn by its own renderer");
        assertEquals(-0.85F, renderer.getModel().rightArm.xRot, 1e-6, "[M] the holding arm is posed");
        // Posting the hand event must cancel it, so the first-person view draws the doll instead.
        RenderHandEvent hand = new RenderHandEvent(InteractionHand.MAIN_HAND, new PoseStack(), held, 0xF000F0, 0, 0, 0, 0, local.getMainHandItem());
        assertTrue(NeoForge.EVENT_BUS.post(hand).isCanceled(), "first person draws the doll on the palm");

        // Three 0.4-block steps along z, one tick each, feed the carry-motion samples; a sample at
        // partial 1 must then show a non-zero pitch.
        for (int i = 0; i < 3; i++) {
            player.teleportTo(player.getX(), 64, player.getZ() + 0.4);
            tick(1);
            TwoIDollCarryMotion.sample(local, 0);
        }
        assertNotEquals(0F, TwoIDollCarryMotion.sample(local, 1).pitch(), "walking leans the carried doll");
        // Rain is turned on for 21 sampled ticks and off again before the asserts, so a failed
        // check leaves no rain behind. The sample must have flag bit 1 set and the umbrella fully
        // open.
        level.setWeatherParameters(0, 100, true, false);
        for (int i = 0; i < 21; i++) {
            tick(1);
            TwoIDollWeather.sample(local, local.level(), local.blockPosition(), 0, 0);
        }
        TwoIDollWeather.Pose rain = TwoIDollWeather.sample(local, local.level(), local.blockPosition(), 0, 0);
        level.setWeatherParameters(0, 0, false, false);
        assertEquals(1, rain.flags() & 1);
        assertEquals(1.0F, rain.open(), "rain opens the umbrella");
        player.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
    }

    @Test
    void bondFromCarryingAndFromADeployedDollNearby() {
        TwoIDollEntity doll = deploy(30060);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.TWO_I_DOLL.get()));
        // One reward per 6000 ticks (60 samples, one per 100 ticks) of company.
        tick(6000 + 100);
        assertEquals(1, player.getMainHandItem().get(StretcherComponents.TWO_I_BOND.get()));
        assertEquals(1, doll.getGiftScore());
        assertTrue(said(player, msg("companionship")));
        doll.discardForReclaim();
    }

    @Test
    void talkOpensTheDialogueAndTheLeaseFreezesTheDoll() {
        TwoIDollEntity doll = deploy(30080);
        // An open dialogue holds the doll, which then cannot be pushed; 100 ticks with the screen
        // open leave it held and unmoved.
        open(doll);
        assertTrue(doll.isInteractionHeld());
        assertFalse(doll.isPushable());
        Vec3 at = doll.position();
        tick(100);
        assertTrue(doll.isInteractionHeld(), "the open dialogue renews the lease");
        assertEquals(at, doll.position(), "a held doll stands still");
        player.teleportTo(30080.5, 64, 0.5);
        Minecraft.getInstance().setScreen(null);
        tick(1);
        assertFalse(doll.isInteractionHeld(), "closing releases it");
        open(doll);
        // Reopening and then moving the owner 15 blocks away releases the hold on the next tick.
        player.teleportTo(30095.5, 64, 0.5);
        tick(1);
        assertFalse(doll.isInteractionHeld(), "an owner out of reach no longer holds it");
        Minecraft.getInstance().setScreen(null);
        doll.discardForReclaim();
    }

    @Test
    void patGiftCockroachAndSmallTalk() {
        TwoIDollEntity doll = deploy(30100);
        // A sneaking right-click pats the doll and raises its gift score to 1; the pat button
        // straight after is refused.
        player.setShiftKeyDown(true);
        player.interactOn(doll, InteractionHand.MAIN_HAND);
        player.setShiftKeyDown(false);
        assertTrue(said(player, msg("patted")));
        assertEquals(1, doll.getGiftScore());
        open(doll);
        click("pat");
        assertFalse(said(player, msg("patted")), "a pat within 30 ticks is refused");

        // The first clock is liked and raises the score to 2. The second is taken but hits the
        // daily limit, so the score stays 2 and the hand empties. With nothing left in hand the
        // third gift gets no_gift.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.CLOCK, 2));
        click("gift");
        assertTrue(said(player, msg("gift.liked")));
        assertEquals(2, doll.getGiftScore());
        // A second gift within the cooldown: taken, but no bond (the daily limit answers first).
        click("gift");
        assertTrue(said(player, msg("gift_daily_limit")));
        assertEquals(2, doll.getGiftScore());
        assertTrue(player.getMainHandItem().isEmpty());
        click("gift");
        assertTrue(said(player, msg("no_gift")));

        // Small talk raises the score to 3 and sends a chat, not overlay, line under the talk
        // prefix; a repeat hits the cooldown.
        click("smalltalk");
        assertEquals(3, doll.getGiftScore());
        assertTrue(player.takeSentMessages().stream().anyMatch(m -> !m.overlay() && m.message().toString().contains(msg("talk."))));
        click("smalltalk");
        assertTrue(said(player, msg("talk_cooldown")));

        // A clock named Cockroach sets the score to -100, stops time and brings one ender dragon
        // within 20 blocks. After 61 ticks time runs again.
        ItemStack roach = new ItemStack(Items.CLOCK);
        roach.set(DataComponents.CUSTOM_NAME, Component.literal("Cockroach"));
        player.setItemInHand(InteractionHand.MAIN_HAND, roach);
        click("gift");
        assertEquals(-100, doll.getGiftScore());
        assertTrue(said(player, msg("cockroach_panic")));
        assertTrue(TimeStopManager.isPaused(level), "the panic stops time");
        List<Entity> dragons = level.getEntities((Entity) null, new AABB(player.blockPosition()).inflate(20), e -> e.getType() == EntityType.ENDER_DRAGON);
        assertEquals(1, dragons.size());
        tick(61);
        assertFalse(TimeStopManager.isPaused(level));
        dragons.getFirst().discard();
        doll.discardForReclaim();
    }

    @Test
    void reclaimAndRemoteReclaimByKey() {
        TwoIDollEntity doll = deploy(30120);
        // A pat before reclaiming gives the returned item a bond of 1; the doll's id is read from
        // its item form for the comparison.
        doll.patBy(player);
        UUID id = doll.toDollItem().get(StretcherComponents.TWO_I_DOLL_ID.get());
        open(doll);
        click("reclaim");
        assertTrue(doll.isRemoved());
        ItemStack back = player.getInventory().getItem(0);
        assertEquals(id, back.get(StretcherComponents.TWO_I_DOLL_ID.get()));
        assertEquals(1, back.get(StretcherComponents.TWO_I_BOND.get()));
        assertFalse(TwoIDollEntity.trackedFor(host.server, player.getUUID()).contains(doll));

        TwoIDollEntity far = deploy(30125);
        // From 175 blocks away the remote-reclaim key removes the doll within 2 ticks and returns
        // it to slot 0. With no doll deployed, a second press answers remote_none.
        player.teleportTo(30300.5, 64, 0.5);
        host.client.press("key.useless_stretcher.two_i_remote_reclaim");
        tick(2);
        assertTrue(far.isRemoved());
        assertTrue(said(player, msg("reclaimed")));
        assertEquals(ModItems.TWO_I_DOLL.get(), player.getInventory().getItem(0).getItem());
        host.client.press("key.useless_stretcher.two_i_remote_reclaim");
        tick(2);
        assertTrue(said(player, msg("remote_none")));
    }

    @Test
    void followPosesPranksAndUmbrellaPairing() {
        // Two dolls deployed at the same spot pair under one umbrella within 5 ticks. Exactly one
        // of them holds it, and they stand SHARED_UMBRELLA_DISTANCE apart, within 0.05.
        TwoIDollEntity doll = deploy(30160);
        TwoIDollEntity friend = deploy(30160);
        tick(5);
        assertTrue(doll.hasSharedUmbrella() && friend.hasSharedUmbrella());
        assertNotEquals(doll.isSharedUmbrellaHolder(), friend.isSharedUmbrellaHolder());
        assertEquals(TwoIDollEntity.SHARED_UMBRELLA_DISTANCE, doll.distanceTo(friend), 0.05);
        tick(20);
        assertEquals(64.0, doll.getY(), 1e-6, "a pair under one umbrella stays on the floor");
        friend.discardForReclaim();
        // Discarding the partner must end the pairing for the remaining doll.
        assertFalse(doll.hasSharedUmbrella(), "the pair ends with its partner");

        open(doll);
        assertEquals(TwoIDollEntity.ACTION_CURIOUS, doll.getPoseAction());
        Minecraft.getInstance().setScreen(null);
        // After the owner moves 20 blocks, ten ticks must bring the doll within 10 blocks (squared
        // distance under 100).
        player.teleportTo(30180.5, 64, 0.5);
        tick(10);
        assertTrue(doll.distanceToSqr(player) < 100, "a doll left 20 blocks behind catches up");
        // The first prank comes within 2400 ticks; the owner is told.
        boolean pranked = false;
        // Checks every 20 ticks, up to 2400, for the prank message.
        for (int i = 0; i < 2400 && !pranked; i += 20) {
            tick(20);
            pranked = said(player, msg("prank"));
        }
        assertTrue(pranked);
        doll.discardForReclaim();
    }

    @Test
    void noDamageTargetKillSpawnOrSummon() {
        TwoIDollEntity doll = deploy(30140);
        // Attack, hurt, kill, discard and a raw setRemoved must all leave the doll present with 20
        // health.
        player.attack(doll);
        assertFalse(doll.hurt(player.damageSources().playerAttack(player), 1000));
        doll.kill();
        doll.discard();
        // [M] the removal guard refuses even the raw removal.
        doll.setRemoved(Entity.RemovalReason.KILLED);
        assertFalse(doll.isRemoved());
        assertEquals(20.0F, doll.getHealth());
        // [M] the position guard keeps the doll out of the void.
        doll.setPos(Double.NaN, 64, 0);
        assertEquals(30140.5, doll.getX(), 1e-6);
        tick(1);
        assertSame(doll, level.getEntity(doll.getUUID()));
        // [M] the base mod's force kill reports failure on the doll.
        assertFalse(EndlessBeafItem.forceKillLivingEntity(ItemStack.EMPTY, doll, player));
        assertTrue(doll.isAlive());

        // An ender dragon used as a Mob can hold the doll neither as its target nor as its brain's
        // attack target.
        Mob hunter = (Mob) EntityType.ENDER_DRAGON.create(level);
        hunter.setTarget(doll);
        assertNull(hunter.getTarget());
        hunter.getBrain().setMemory(MemoryModuleType.ATTACK_TARGET, doll);
        assertTrue(hunter.getBrain().getMemory(MemoryModuleType.ATTACK_TARGET).isEmpty());
        // A spawn-egg spawn is cancelled both by the posted FinalizeSpawnEvent and by
        // finalizeSpawn itself.
        TwoIDollEntity egg = (TwoIDollEntity) doll.getType().create(level);
        FinalizeSpawnEvent spawn = new FinalizeSpawnEvent(egg, level, 30141, 64, 0, null, MobSpawnType.SPAWN_EGG, null);
        assertTrue(NeoForge.EVENT_BUS.post(spawn).isSpawnCancelled());
        egg.finalizeSpawn(level, null, MobSpawnType.SPAWN_EGG, null);
        assertTrue(egg.isSpawnCancelled());

        AABB around = new AABB(doll.blockPosition()).inflate(5);
        int before = level.getEntitiesOfClass(TwoIDollEntity.class, around).size();
        // The summon command adds no doll nearby, and the console's last message is the summon
        // failure.
        host.server.getCommands().performPrefixedCommand(host.server.createCommandSourceStack(),
                "/summon useless_stretcher:two_i_doll 30142 64 0");
        assertEquals(before, level.getEntitiesOfClass(TwoIDollEntity.class, around).size());
        assertTrue(host.server.getConsoleMessages().getLast().toString().contains("commands.summon.failed"));
        // discardForReclaim reports true when it removes the doll.
        assertTrue(doll.discardForReclaim(), "only the reclaim path removes it");
    }
}
