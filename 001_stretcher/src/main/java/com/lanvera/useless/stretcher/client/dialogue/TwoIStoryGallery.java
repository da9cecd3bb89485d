/*
 * Fixed catalogue of dialogue images with their pixel size and a category code, each able to give
 * its texture location and title translation key.
 */
package com.lanvera.useless.stretcher.client.dialogue;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

public final class TwoIStoryGallery {
    /** @param category 1=CG, 2=expression, 3=portrait and interface element */
    public record Picture(String file, int width, int height, int category) {
        /**
         * The file path maps directly under textures/dialogue, e.g. "cg/friends" becomes
         * useless_stretcher:textures/dialogue/cg/friends.png.
         */
        public ResourceLocation texture() {
            return ResourceLocation.fromNamespaceAndPath("useless_stretcher",
                    "textures/dialogue/" + file + ".png");
        }
        /**
         * Slashes become dots, so "cg/friends" gives
         * gui.useless_stretcher.two_i.vn.picture.cg.friends.
         */
        public String titleKey() {
            return "gui.useless_stretcher.two_i.vn.picture." + file.replace('/', '.');
        }
    }

    /**
     * List order is kept by pictures(), both unfiltered and filtered.
     */
    private static final List<Picture> PICTURES = List.of(
            new Picture("cg/first_meet", 836, 471, 1),
            new Picture("cg/friends", 836, 471, 1),
            new Picture("cg/starfield_invite", 836, 471, 1),
            new Picture("expressions/calm", 512, 768, 2),
            new Picture("expressions/smile", 512, 768, 2),
            new Picture("expressions/happy", 512, 768, 2),
            new Picture("expressions/shy", 512, 768, 2),
            new Picture("expressions/shy_alt", 512, 768, 2),
            new Picture("expressions/surprised", 512, 768, 2),
            new Picture("expressions/confused", 512, 768, 2),
            new Picture("expressions/tsundere", 512, 768, 2),
            new Picture("expressions/determined", 512, 768, 2),
            new Picture("expressions/guilty", 512, 768, 2),
            new Picture("portrait/2i_portrait", 627, 627, 3),
            new Picture("ui/dialogue_frame", 1086, 362, 3),
            new Picture("ui/nameplate", 1086, 362, 3),
            new Picture("ui/bow", 627, 627, 3));
    private TwoIStoryGallery() {}

    /**
     * Category 0 returns the whole list; any other value returns only matching pictures, and an
     * unused value such as 4 returns an empty list.
     */
    public static List<Picture> pictures(int category) {
        return category == 0 ? PICTURES
                : PICTURES.stream().filter(picture -> picture.category() == category).toList();
    }
}
