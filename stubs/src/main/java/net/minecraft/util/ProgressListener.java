// Stand-in for the host game's net.minecraft.util.ProgressListener: reports the progress of a long task.
package net.minecraft.util;

import net.minecraft.network.chat.Component;

public interface ProgressListener {
    default void progressStartNoAbort(Component header) {}

    default void progressStart(Component header) {}

    default void progressStage(Component stage) {}

    default void progressStagePercentage(int percent) {}

    default void stop() {}
}
