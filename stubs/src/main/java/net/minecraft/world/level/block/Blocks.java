// Stand-in for the host game's net.minecraft.world.level.block.Blocks: plain vanilla blocks, registered in BuiltInRegistries.BLOCK.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;

public class Blocks {
    public static final Block AIR = register("air", new Block(Properties.of().air().noCollission().replaceable()));
    /**
     * Together with iron ore, the only block in this stub's pickaxe tag; the game's tag also holds
     * sandstone, obsidian, quartz, purpur, terracotta, concrete and more.
     */
    public static final Block STONE = register("stone", new Block(Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F)));
    public static final Block GRASS_BLOCK = register("grass_block", new Block(Properties.of().mapColor(MapColor.GRASS).strength(0.6F)));
    public static final Block DIRT = register("dirt", new Block(Properties.of().mapColor(MapColor.DIRT).strength(0.5F)));
    public static final Block BEDROCK = register("bedrock", new Block(Properties.of().mapColor(MapColor.STONE).strength(-1.0F, 3600000.0F)));
    public static final Block WATER = register("water", new LiquidBlock(Fluids.WATER, Properties.of().mapColor(MapColor.WATER).strength(100.0F)));
    public static final Block LAVA = register("lava", new LiquidBlock(Fluids.LAVA, Properties.of().mapColor(MapColor.FIRE).strength(100.0F).lightLevel(s -> 15)));
    public static final Block SAND = register("sand", new FallingBlock(Properties.of().mapColor(MapColor.SAND).strength(0.5F)));
    public static final Block SUSPICIOUS_SAND = register("suspicious_sand", new BrushableBlock(SAND, Properties.of().mapColor(MapColor.SAND).strength(0.25F)));
    public static final Block RED_SAND = register("red_sand", new FallingBlock(Properties.of().mapColor(MapColor.COLOR_RED).strength(0.5F)));
    public static final Block GRAVEL = register("gravel", new FallingBlock(Properties.of().mapColor(MapColor.STONE).strength(0.6F)));
    public static final Block SUSPICIOUS_GRAVEL = register("suspicious_gravel", new BrushableBlock(GRAVEL, Properties.of().mapColor(MapColor.STONE).strength(0.25F)));
    public static final Block SANDSTONE = register("sandstone", new Block(Properties.of().mapColor(MapColor.SAND).strength(0.8F)));
    public static final Block CUT_SANDSTONE = register("cut_sandstone", new Block(Properties.of().mapColor(MapColor.SAND).strength(0.8F)));
    public static final Block CHISELED_SANDSTONE = register("chiseled_sandstone", new Block(Properties.of().mapColor(MapColor.SAND).strength(0.8F)));
    public static final Block OBSIDIAN = register("obsidian", new Block(Properties.of().mapColor(MapColor.COLOR_BLACK).strength(50.0F, 1200.0F)));
    public static final Block MAGMA_BLOCK = register("magma_block", new Block(Properties.of().mapColor(MapColor.NETHER).strength(0.5F).lightLevel(s -> 3)));
    /**
     * A plain Block, so it neither hurts entities nor grows; likewise fire here never spreads and
     * TNT never primes, unlike the game's dedicated block classes.
     */
    public static final Block CACTUS = register("cactus", new Block(Properties.of().mapColor(MapColor.PLANT).strength(0.4F)));
    public static final Block FIRE = register("fire", new Block(Properties.of().mapColor(MapColor.FIRE).noCollission().instabreak().replaceable().lightLevel(s -> 15)));
    public static final Block SOUL_FIRE = register("soul_fire", new Block(Properties.of().mapColor(MapColor.COLOR_LIGHT_BLUE).noCollission().instabreak().replaceable().lightLevel(s -> 10)));
    /**
     * Always emits light 15 and has no lit or facing state; the game's campfire gives light only
     * while lit.
     */
    public static final Block CAMPFIRE = register("campfire", new Block(Properties.of().mapColor(MapColor.WOOD).strength(2.0F).lightLevel(s -> 15)));
    public static final Block SOUL_CAMPFIRE = register("soul_campfire", new Block(Properties.of().mapColor(MapColor.WOOD).strength(2.0F).lightLevel(s -> 10)));
    public static final Block POWDER_SNOW = register("powder_snow", new Block(Properties.of().mapColor(MapColor.SNOW).strength(0.25F).noCollission()));
    public static final Block SWEET_BERRY_BUSH = register("sweet_berry_bush", new Block(Properties.of().mapColor(MapColor.PLANT).noCollission()));
    public static final Block MOSS_BLOCK = register("moss_block", new Block(Properties.of().mapColor(MapColor.PLANT).strength(0.1F)));
    public static final Block ALLIUM = register("allium", new Block(Properties.of().mapColor(MapColor.PLANT).noCollission().instabreak()));
    public static final Block CORNFLOWER = register("cornflower", new Block(Properties.of().mapColor(MapColor.PLANT).noCollission().instabreak()));
    public static final Block WHITE_TULIP = register("white_tulip", new Block(Properties.of().mapColor(MapColor.PLANT).noCollission().instabreak()));
    public static final Block AMETHYST_BLOCK = register("amethyst_block", new Block(Properties.of().mapColor(MapColor.COLOR_PURPLE).strength(1.5F)));
    public static final Block AMETHYST_CLUSTER = register("amethyst_cluster", new Block(Properties.of().mapColor(MapColor.COLOR_PURPLE).strength(1.5F).noOcclusion().lightLevel(s -> 5)));
    public static final Block QUARTZ_BLOCK = register("quartz_block", new Block(Properties.of().mapColor(MapColor.QUARTZ).strength(0.8F)));
    public static final Block QUARTZ_PILLAR = register("quartz_pillar", new Block(Properties.of().mapColor(MapColor.QUARTZ).strength(0.8F)));
    public static final Block SMOOTH_QUARTZ = register("smooth_quartz", new Block(Properties.of().mapColor(MapColor.QUARTZ).strength(2.0F, 6.0F)));
    /**
     * A plain Block with no state properties, unlike the game's slab with its type and waterlogged
     * states; the purpur slab is the same, and the quartz pillar lacks its axis.
     */
    public static final Block SMOOTH_QUARTZ_SLAB = register("smooth_quartz_slab", new Block(Properties.of().mapColor(MapColor.QUARTZ).strength(2.0F, 6.0F)));
    public static final Block PURPUR_BLOCK = register("purpur_block", new Block(Properties.of().mapColor(MapColor.COLOR_MAGENTA).strength(1.5F, 6.0F)));
    public static final Block PURPUR_SLAB = register("purpur_slab", new Block(Properties.of().mapColor(MapColor.COLOR_MAGENTA).strength(2.0F, 6.0F)));
    public static final Block SEA_LANTERN = register("sea_lantern", new Block(Properties.of().mapColor(MapColor.QUARTZ).strength(0.3F).lightLevel(s -> 15)));
    public static final Block WHITE_CONCRETE = register("white_concrete", new Block(Properties.of().mapColor(MapColor.SNOW).strength(1.8F)));
    public static final Block LIGHT_BLUE_CONCRETE = register("light_blue_concrete", new Block(Properties.of().mapColor(MapColor.COLOR_LIGHT_BLUE).strength(1.8F)));
    public static final Block ORANGE_TERRACOTTA = register("orange_terracotta", new Block(Properties.of().mapColor(MapColor.TERRACOTTA_WHITE).strength(1.25F, 4.2F)));
    public static final Block BLUE_TERRACOTTA = register("blue_terracotta", new Block(Properties.of().mapColor(MapColor.COLOR_BLUE).strength(1.25F, 4.2F)));
    public static final Block ENCHANTING_TABLE = register("enchanting_table", new Block(Properties.of().mapColor(MapColor.COLOR_RED).strength(5.0F, 1200.0F)));
    public static final Block TNT = register("tnt", new Block(Properties.of().mapColor(MapColor.FIRE).instabreak()));
    public static final Block IRON_ORE = register("iron_ore", new Block(Properties.of().mapColor(MapColor.STONE).requiresCorrectToolForDrops().strength(3.0F, 3.0F)) {
        // The stand-in keeps no loot tables: the ore drops itself.
        @Override
        protected java.util.List<net.minecraft.world.item.ItemStack> getDrops(net.minecraft.world.level.block.state.BlockState state,
                                                                           net.minecraft.world.level.storage.loot.LootParams.Builder builder) {
            return java.util.List.of(new net.minecraft.world.item.ItemStack(this));
        }
    });

    static {
        // The vanilla tag data the stand-in keeps: what a pickaxe mines.
        ((net.minecraft.core.MappedRegistry<Block>) BuiltInRegistries.BLOCK).bindTags(java.util.Map.of(
                net.minecraft.tags.BlockTags.MINEABLE_WITH_PICKAXE, java.util.List.of(STONE, IRON_ORE)));
    }

    private static <T extends Block> T register(String name, T block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), block);
    }
}
