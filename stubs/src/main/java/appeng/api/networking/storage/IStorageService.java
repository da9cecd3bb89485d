// Stand-in for the AE2 mod's appeng.api.networking.storage.IStorageService: the storage of a grid.
package appeng.api.networking.storage;

import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;

public interface IStorageService {
    MEStorage getInventory();

    /** A snapshot of the stored amounts. */
    KeyCounter getCachedInventory();
}
