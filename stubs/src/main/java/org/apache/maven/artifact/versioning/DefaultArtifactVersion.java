// Stand-in for the host loader's org.apache.maven.artifact.versioning.DefaultArtifactVersion: a version string, compared by its numeric parts.
package org.apache.maven.artifact.versioning;

public class DefaultArtifactVersion implements ArtifactVersion {
    private final String version;

    public DefaultArtifactVersion(String version) {
        this.version = version;
    }

    @Override
    public int compareTo(ArtifactVersion other) {
        String[] a = version.split("[.\\-+]"), b = other.toString().split("[.\\-+]");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            String x = i < a.length ? a[i] : "0", y = i < b.length ? b[i] : "0";
            // Qualifiers compare as plain strings, so 1.0-SNAPSHOT sorts after 1.0, while Maven
            // sorts it before.
            int c = x.matches("\\d+") && y.matches("\\d+") ? Long.compare(Long.parseLong(x), Long.parseLong(y)) : x.compareTo(y);
            if (c != 0) return c;
        }
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ArtifactVersion v && compareTo(v) == 0;
    }

    @Override
    public int hashCode() {
        return version.hashCode();
    }

    @Override
    public String toString() {
        return version;
    }
}
