// Stand-in for the config library's com.electronwill.nightconfig.core.UnmodifiableConfig: read access to a config tree by path.
package com.electronwill.nightconfig.core;

import java.util.Arrays;
import java.util.List;

public interface UnmodifiableConfig {
    <T> T get(List<String> path);

    default <T> T get(String path) {
        return get(Arrays.asList(path.split("\\.")));
    }

    default boolean contains(List<String> path) {
        return get(path) != null;
    }

    default boolean contains(String path) {
        return get(path) != null;
    }
}
