// Stand-in for the host game's net.minecraft.resources.ResourceLocation: a validated namespace:path id.
package net.minecraft.resources;

import net.minecraft.ResourceLocationException;

public final class ResourceLocation implements Comparable<ResourceLocation> {
    public static final char NAMESPACE_SEPARATOR = ':';
    public static final String DEFAULT_NAMESPACE = "minecraft";
    public static final String REALMS_NAMESPACE = "realms";
    /**
     * The game's codec ends with stable(), so its results carry a stable lifecycle; this stub's
     * results keep the DataResult default.
     */
    public static final com.mojang.serialization.Codec<ResourceLocation> CODEC =
            com.mojang.serialization.Codec.STRING.comapFlatMap(ResourceLocation::read, ResourceLocation::toString);
    public static final net.minecraft.network.codec.StreamCodec<io.netty.buffer.ByteBuf, ResourceLocation> STREAM_CODEC =
            net.minecraft.network.codec.ByteBufCodecs.STRING_UTF8.map(ResourceLocation::parse, ResourceLocation::toString);
    private final String namespace;
    private final String path;

    private ResourceLocation(String namespace, String path) { this.namespace = namespace; this.path = path; }

    private static ResourceLocation createUntrusted(String namespace, String path) {
        if (!isValidNamespace(namespace)) throw new ResourceLocationException("Non [a-z0-9_.-] character in namespace of location: " + namespace + ":" + path);
        if (!isValidPath(path)) throw new ResourceLocationException("Non [a-z0-9/._-] character in path of location: " + namespace + ":" + path);
        return new ResourceLocation(namespace, path);
    }
    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) { return createUntrusted(namespace, path); }
    public static ResourceLocation withDefaultNamespace(String path) { return createUntrusted(DEFAULT_NAMESPACE, path); }
    public static ResourceLocation parse(String location) { return bySeparator(location, NAMESPACE_SEPARATOR); }
    public static ResourceLocation bySeparator(String location, char separator) {
        int i = location.indexOf(separator);
        if (i < 0) return createUntrusted(DEFAULT_NAMESPACE, location);
        String path = location.substring(i + 1);
        return i == 0 ? createUntrusted(DEFAULT_NAMESPACE, path) : createUntrusted(location.substring(0, i), path);
    }
    public static ResourceLocation tryParse(String location) { return tryBySeparator(location, NAMESPACE_SEPARATOR); }
    public static ResourceLocation tryBySeparator(String location, char separator) {
        if (location == null) return null;
        int i = location.indexOf(separator);
        String namespace = i <= 0 ? DEFAULT_NAMESPACE : location.substring(0, i);
        String path = i < 0 ? location : location.substring(i + 1);
        return isValidNamespace(namespace) && isValidPath(path) ? new ResourceLocation(namespace, path) : null;
    }
    public static ResourceLocation tryBuild(String namespace, String path) {
        return isValidNamespace(namespace) && isValidPath(path) ? new ResourceLocation(namespace, path) : null;
    }

    public static com.mojang.serialization.DataResult<ResourceLocation> read(String location) {
        try { return com.mojang.serialization.DataResult.success(parse(location)); }
        catch (ResourceLocationException e) { return com.mojang.serialization.DataResult.error(() -> "Not a valid resource location: " + location + " " + e.getMessage()); }
    }

    public String getNamespace() { return namespace; }
    public String getPath() { return path; }
    public ResourceLocation withPath(String path) { return createUntrusted(namespace, path); }
    public ResourceLocation withPrefix(String prefix) { return withPath(prefix + path); }
    public ResourceLocation withSuffix(String suffix) { return withPath(path + suffix); }
    public String toDebugFileName() { return toString().replace('/', '_').replace(':', '_'); }
    public String toLanguageKey() { return namespace + "." + path; }
    public String toShortLanguageKey() { return namespace.equals(DEFAULT_NAMESPACE) ? path : toLanguageKey(); }
    public String toLanguageKey(String type) { return type + "." + toLanguageKey(); }
    public String toLanguageKey(String type, String key) { return type + "." + toLanguageKey() + "." + key; }

    @Override public String toString() { return namespace + ":" + path; }
    @Override public boolean equals(Object o) {
        return this == o || o instanceof ResourceLocation r && namespace.equals(r.namespace) && path.equals(r.path);
    }
    @Override public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }
    @Override public int compareTo(ResourceLocation other) {
        int c = path.compareTo(other.path);
        return c != 0 ? c : namespace.compareTo(other.namespace);
    }

    public static boolean validPathChar(char c) { return c == '_' || c == '-' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '/' || c == '.'; }
    public static boolean validNamespaceChar(char c) { return c == '_' || c == '-' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '.'; }
    public static boolean isValidPath(String path) {
        for (int i = 0; i < path.length(); i++) if (!validPathChar(path.charAt(i))) return false;
        return true;
    }
    public static boolean isValidNamespace(String namespace) {
        for (int i = 0; i < namespace.length(); i++) if (!validNamespaceChar(namespace.charAt(i))) return false;
        return true;
    }
}
