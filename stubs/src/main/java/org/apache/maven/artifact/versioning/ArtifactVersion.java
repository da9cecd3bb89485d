// Stand-in for the host loader's org.apache.maven.artifact.versioning.ArtifactVersion (the mod version type): only the members this project calls.
package org.apache.maven.artifact.versioning;

public interface ArtifactVersion extends Comparable<ArtifactVersion> {
    @Override
    String toString();
}
