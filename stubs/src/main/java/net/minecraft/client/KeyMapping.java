// Stand-in for the host game's net.minecraft.client.KeyMapping: only the members this project calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A named key binding with a press counter: the host presses it with {@link #click()} (or the game's
 * static {@link #click(InputConstants.Key)}), and handlers drain the presses with {@link #consumeClick()}.
 */
public class KeyMapping implements Comparable<KeyMapping> {
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();
    private final String name;
    private final InputConstants.Key defaultKey;
    private final String category;
    private InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) { this(name, InputConstants.Type.KEYSYM, keyCode, category); }

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.key = type.getOrCreate(keyCode);
        this.defaultKey = key;
        this.category = category;
        synchronized (ALL) {
            ALL.put(name, this);
        }
    }

    /** Presses every mapping bound to the key once. */
    public static void click(InputConstants.Key key) {
        for (KeyMapping mapping : all()) if (mapping.key.equals(key)) mapping.clickCount++;
    }

    public static void set(InputConstants.Key key, boolean held) {
        for (KeyMapping mapping : all()) if (mapping.key.equals(key)) mapping.setDown(held);
    }

    public static void releaseAll() {
        for (KeyMapping mapping : all()) mapping.release();
    }

    /** Host hook: every mapping made so far. */
    public static Collection<KeyMapping> all() {
        synchronized (ALL) {
            return Collections.unmodifiableCollection(new java.util.ArrayList<>(ALL.values()));
        }
    }

    /** Host hook: the mapping with this translation key name, or null. */
    public static KeyMapping byName(String name) {
        synchronized (ALL) {
            return ALL.get(name);
        }
    }

    /** Host hook: one press of this mapping. */
    public void click() { clickCount++; }

    public boolean isDown() { return isDown; }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    private void release() {
        clickCount = 0;
        setDown(false);
    }

    public void setDown(boolean value) { this.isDown = value; }

    public String getName() { return name; }

    public String getCategory() { return category; }

    public InputConstants.Key getDefaultKey() { return defaultKey; }

    public InputConstants.Key getKey() { return key; }

    public void setKey(InputConstants.Key key) { this.key = key; }

    @Override
    public int compareTo(KeyMapping other) {
        return category.equals(other.category) ? name.compareTo(other.name) : category.compareTo(other.category);
    }
}
