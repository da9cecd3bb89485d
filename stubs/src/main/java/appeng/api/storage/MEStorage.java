// Stand-in for the host game's appeng.api.storage.MEStorage: only the members this project calls.
package appeng.api.storage;

public interface MEStorage {
}
