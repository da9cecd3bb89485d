package com.lanvera.useless.stretcher.config;

import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * The server config. A dedicated client never loads it, so the getters fall back to the values the
 * server sent at login (see ServerConfigSync).
 */
public final class StretcherConfig {
    public static final ModConfigSpec SERVER_SPEC;

    private static final ModConfigSpec.BooleanValue ENABLE_APOTHEOSIS_COMPAT;
    private static final ModConfigSpec.BooleanValue USEFUL_ARMOR_ENABLED;
    private static final ModConfigSpec.BooleanValue USEFUL_ARMOR_RECIPES_ENABLED;
    private static final ModConfigSpec.BooleanValue SERVER_TIME_STOP;
    private static final ModConfigSpec.BooleanValue STARFIELD_INVITATION_ENABLED;
    private static final ModConfigSpec.IntValue DOLL_BOND_GAIN;
    private static final ModConfigSpec.IntValue DOLL_PRECIOUS_GIFT_BOND_GAIN;

    // The values last received from the server; null until the first sync.
    private static volatile ServerConfigSync.Values synced;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        builder.push("compat");
        // The Apotheosis option exists only while Apothic Enchanting, whose tables the mixins boost, is loaded.
        ENABLE_APOTHEOSIS_COMPAT = ModList.get().isLoaded("apothic_enchanting")
                ? builder.translation(key("enableApotheosisCompat")).define("enableApotheosisCompat", true)
                : null;
        builder.pop();
        builder.push("usefulArmor");
        USEFUL_ARMOR_ENABLED = builder.translation(key("usefulArmorEnabled")).define("usefulArmorEnabled", true);
        USEFUL_ARMOR_RECIPES_ENABLED = builder.translation(key("usefulArmorRecipesEnabled"))
                .define("usefulArmorRecipesEnabled", true);
        builder.pop();
        builder.push("wondrousStaff");
        SERVER_TIME_STOP = builder.translation(key("serverTimeStop")).define("serverTimeStop", true);
        builder.pop();
        builder.push("twoIDoll");
        STARFIELD_INVITATION_ENABLED = builder.translation(key("starfieldInvitationEnabled"))
                .define("starfieldInvitationEnabled", true);
        DOLL_BOND_GAIN = builder.translation(key("dollBondGain")).defineInRange("dollBondGain", 1, 0, 100);
        DOLL_PRECIOUS_GIFT_BOND_GAIN = builder.translation(key("dollPreciousGiftBondGain"))
                .defineInRange("dollPreciousGiftBondGain", 5, 0, 100);
        builder.pop();
        SERVER_SPEC = builder.build();
    }

    private StretcherConfig() {
    }

    /** The spec's values in file order, for the config editor (StretcherConfigScreen). */
    public static java.util.List<ModConfigSpec.ConfigValue<?>> values() {
        java.util.List<ModConfigSpec.ConfigValue<?>> values = new java.util.ArrayList<>();
        if (ENABLE_APOTHEOSIS_COMPAT != null) values.add(ENABLE_APOTHEOSIS_COMPAT);
        values.addAll(java.util.List.of(USEFUL_ARMOR_ENABLED, USEFUL_ARMOR_RECIPES_ENABLED, SERVER_TIME_STOP,
                STARFIELD_INVITATION_ENABLED, DOLL_BOND_GAIN, DOLL_PRECIOUS_GIFT_BOND_GAIN));
        return values;
    }

    private static String key(String name) {
        return "useless_stretcher.configuration." + name;
    }

    public static boolean hasApotheosisConfig() {
        return current().hasApotheosisConfig();
    }

    public static boolean enableApotheosisCompat() {
        return current().enableApotheosisCompat();
    }

    public static boolean usefulArmorEnabled() {
        return current().usefulArmorEnabled();
    }

    public static boolean usefulArmorRecipesEnabled() {
        return current().usefulArmorRecipesEnabled();
    }

    public static boolean serverTimeStop() {
        return current().serverTimeStop();
    }

    public static boolean starfieldInvitationEnabled() {
        return current().starfieldInvitationEnabled();
    }

    public static int dollBondGain() {
        return current().dollBondGain();
    }

    public static int dollPreciousGiftBondGain() {
        return current().dollPreciousGiftBondGain();
    }

    /** The values this side uses: the loaded spec, else the server's, else the defaults. */
    static ServerConfigSync.Values current() {
        if (!SERVER_SPEC.isLoaded() && synced != null) return synced;
        return new ServerConfigSync.Values(
                ENABLE_APOTHEOSIS_COMPAT != null,
                ENABLE_APOTHEOSIS_COMPAT != null && read(ENABLE_APOTHEOSIS_COMPAT),
                read(USEFUL_ARMOR_ENABLED), read(USEFUL_ARMOR_RECIPES_ENABLED), read(SERVER_TIME_STOP),
                read(STARFIELD_INVITATION_ENABLED), read(DOLL_BOND_GAIN), read(DOLL_PRECIOUS_GIFT_BOND_GAIN));
    }

    /** A value of the loaded spec, or its default while the spec is not loaded. */
    private static <T> T read(ModConfigSpec.ConfigValue<T> value) {
        return SERVER_SPEC.isLoaded() ? value.get() : value.getDefault();
    }

    static void acceptSynced(ServerConfigSync.Values values) {
        synced = values;
    }
}
