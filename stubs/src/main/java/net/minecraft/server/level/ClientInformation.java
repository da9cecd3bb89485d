// Stand-in for the host game's net.minecraft.server.level.ClientInformation: the client's settings.
package net.minecraft.server.level;

import net.minecraft.world.entity.HumanoidArm;

/**
 * Unlike the game's record, has no chatVisibility component.
 */
public record ClientInformation(String language, int viewDistance, boolean chatColors, int modelCustomisation, HumanoidArm mainHand,
        boolean textFilteringEnabled, boolean allowsListing) {
    public static ClientInformation createDefault() {
        return new ClientInformation("en_us", 2, true, 0, HumanoidArm.RIGHT, false, false);
    }
}
