// Stand-in for the AE2 mod's appeng.api.networking.IGrid: an ME network.
package appeng.api.networking;

import appeng.api.networking.storage.IStorageService;

public interface IGrid {
    IStorageService getStorageService();
}
