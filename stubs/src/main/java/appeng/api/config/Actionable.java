// Stand-in for the AE2 mod's appeng.api.config.Actionable: whether a storage operation is carried out or only simulated.
package appeng.api.config;

public enum Actionable {
    MODULATE, SIMULATE;

    public boolean isSimulate() {
        return this == SIMULATE;
    }
}
