// Stand-in for the host game's net.neoforged.fml.loading.FMLLoader: only the members this project calls.
package net.neoforged.fml.loading;

public class FMLLoader {
}
