// Stand-in for the host game's net.neoforged.fml.loading.LoadingModList: only the members this project calls.
package net.neoforged.fml.loading;

public class LoadingModList {
}
