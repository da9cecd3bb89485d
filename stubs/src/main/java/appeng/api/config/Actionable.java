// Stand-in for the host game's appeng.api.config.Actionable: only the members this project calls.
package appeng.api.config;

public class Actionable {
}
