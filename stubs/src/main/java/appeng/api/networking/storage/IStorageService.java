// Stand-in for the host game's appeng.api.networking.storage.IStorageService: only the members this project calls.
package appeng.api.networking.storage;

public class IStorageService {
}
