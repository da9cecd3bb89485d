// Stand-in for the AE2 mod's appeng.api.networking.security.IActionSource: who performs a storage operation.
package appeng.api.networking.security;

import java.util.Optional;
import net.minecraft.world.entity.player.Player;

public interface IActionSource {
    Optional<Player> player();

    static IActionSource empty() {
        return Optional::empty;
    }

    static IActionSource ofPlayer(Player player) {
        return () -> Optional.ofNullable(player);
    }
}
