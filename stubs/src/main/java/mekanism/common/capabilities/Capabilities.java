// Stand-in for the host game's mekanism.common.capabilities.Capabilities: only the members this project calls.
package mekanism.common.capabilities;

public class Capabilities {
}
