/*
 * Loads authored long-story chapters, each an opening, rounds of prompt lines plus choices, and an
 * ending, from JSON in the mod's resources, and keeps up to six parsed chapters in a static cache.
 * chapter() compares the client's current resource manager and selected language with the last
 * ones seen and empties the cache and TwoIStoryDirection's long-line moods when either differs;
 * the reload listener does the same after every client resource reload. Parsing builds a
 * translation key for every line and registers that line's mood as a side effect, so long-line
 * moods exist only once their chapter has been loaded. A missing or unreadable file yields an
 * empty chapter.
 */
package com.lanvera.useless.stretcher.client.dialogue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;

@EventBusSubscriber(modid = "useless_stretcher", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class TwoILongStory {

    public record Choice(String text, List<TwoIStoryScript.Line> lines) {}
    /**
     * choice() never fails on a bad index: outside the parsed list it returns one of three
     * built-in texts (for index 0, 1, or anything else) with no follow-up lines.
     */
    public record Round(List<TwoIStoryScript.Line> prompt, List<Choice> choices) {
        public Choice choice(int index) {
            if (index >= 0 && index < choices.size()) return choices.get(index);
            String text = switch (index) {
                case 0 -> "我愿意听你慢慢说。";
                case 1 -> "我现在不想听这些。";
                default -> "我们先歇一会儿吧。";
            };
            return new Choice(text, List.of());
        }
    }
    public record Chapter(List<TwoIStoryScript.Line> opening, List<Round> rounds, List<TwoIStoryScript.Line> ending) {
        /**
         * An index past the parsed rounds returns a round with no prompt and no choices, so its
         * choice() always falls back to the built-in texts.
         */
        public Round round(int index) {
            return index >= 0 && index < rounds.size() ? rounds.get(index) : new Round(List.of(), List.of());
        }
    }

    private static final Chapter EMPTY = new Chapter(List.of(), List.of(), List.of());

    /**
     * One slot per chapter 0 to 5, matching the clamp in chapter(); a null slot means not yet
     * loaded.
     */
    private static final Chapter[] CACHE = new Chapter[6];
    /**
     * Held only for identity comparison with the client's resource manager, so a new manager
     * instance invalidates the cache.
     */
    private static Object resources;
    private static String language;

    private TwoILongStory() {}

    @SubscribeEvent
    public static void registerReload(RegisterClientReloadListenersEvent event) {
        event.registerReloadListener(new SimplePreparableReloadListener<Boolean>() {
            @Override protected Boolean prepare(ResourceManager manager, ProfilerFiller profiler) { return true; }
            // prepare does no work; apply clears the cache so chapters are re-read from the
            // reloaded resources on next use.
            @Override protected void apply(Boolean value, ResourceManager manager, ProfilerFiller profiler) { clearCache(); }
        });
    }

    public static void clearCache() {
        Arrays.fill(CACHE, null);
        TwoIStoryDirection.clearLongDirections();
        // Nulling the manager reference forces the next chapter() call to reset again and store
        // the current manager and language.
        resources = null;
    }

    public static Chapter chapter(int chapter) {
        Minecraft client = Minecraft.getInstance();
        String current = client.getLanguageManager().getSelected();
        // The check compares the manager by reference and the language by value; on any mismatch
        // every cached chapter and every registered long-line mood is dropped.
        if (resources != client.getResourceManager() || !current.equals(language)) {
            resources = client.getResourceManager(); language = current; Arrays.fill(CACHE, null); TwoIStoryDirection.clearLongDirections();
        }
        // Out-of-range chapters map to the nearest end, e.g. 9 loads chapter 5 and -1 loads
        // chapter 0.
        int index = Math.clamp(chapter, 0, 5);
        if (CACHE[index] == null) CACHE[index] = load(index, current);
        return CACHE[index];
    }
    private static Chapter load(int chapter, String language) {
        ResourceManager resources = Minecraft.getInstance().getResourceManager();
        ResourceLocation localized = ResourceLocation.fromNamespaceAndPath("useless_stretcher", "dialogue/long_stories/" + language + "/chapter_" + chapter + ".json");
        ResourceLocation fallback = ResourceLocation.fromNamespaceAndPath("useless_stretcher", "dialogue/long_stories/chapter_" + chapter + ".json");
        // The language folder is tried first, e.g. language en_us and chapter 2 give
        // dialogue/long_stories/en_us/chapter_2.json, then dialogue/long_stories/chapter_2.json.
        Optional<Resource> resource = resources.getResource(localized).or(() -> resources.getResource(fallback));
        if (resource.isEmpty()) return EMPTY;
        try (var reader = new InputStreamReader(resource.get().open(), StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            List<Round> rounds = new ArrayList<>();
            // A missing "rounds" array gives a chapter with no rounds; the array index i becomes
            // part of every key in that round.
            if (root.getAsJsonArray("rounds") != null) for (int i = 0; i < root.getAsJsonArray("rounds").size(); i++) {
                JsonObject source = root.getAsJsonArray("rounds").get(i).getAsJsonObject();
                List<Choice> choices = new ArrayList<>();
                if (source.getAsJsonArray("choices") != null) for (int j = 0; j < source.getAsJsonArray("choices").size(); j++) {
                    JsonObject choice = source.getAsJsonArray("choices").get(j).getAsJsonObject();
                    // "text" is required for each choice; if it is absent the exception is caught
                    // below and the whole chapter becomes empty.
                    choices.add(new Choice(choice.get("text").getAsString(), lines(chapter, "round." + i + ".branch." + j, choice.getAsJsonArray("lines"))));
                }
                rounds.add(new Round(lines(chapter, "round." + i + ".prompt", source.getAsJsonArray("prompt")), List.copyOf(choices)));
            }
            return new Chapter(lines(chapter, "opening", root.getAsJsonArray("opening")), List.copyOf(rounds), lines(chapter, "ending", root.getAsJsonArray("ending")));
        } catch (Exception failure) {
            LogUtils.getLogger().warn("Unable to read 2i long story chapter {}", chapter, failure);
            return EMPTY;
        }
    }

    private static List<TwoIStoryScript.Line> lines(int chapter, String section, JsonArray source) {
        if (source == null) return List.of();
        List<TwoIStoryScript.Line> result = new ArrayList<>();
        for (int i = 0; i < source.size(); i++) {
            JsonObject line = source.get(i).getAsJsonObject();
            String speaker = line.has("speaker") ? line.get("speaker").getAsString() : "2i";
            String expression = line.has("expression") ? line.get("expression").getAsString() : "calm";
            String key = "gui.useless_stretcher.two_i.vn." + chapter + ".long." + section + "." + i;
            TwoIStoryDirection.Mood mood = line.has("mood") ? TwoIStoryDirection.Mood.valueOf(line.get("mood").getAsString()) : TwoIStoryDirection.Mood.CALM;
            TwoIStoryDirection.register(key, mood);
            result.add(new TwoIStoryScript.Line(key, expression, "narrator".equals(speaker), line.has("cg") && line.get("cg").getAsBoolean(), "player".equals(speaker), line.get("text").getAsString()));
        }
        return List.copyOf(result);
    }
}
