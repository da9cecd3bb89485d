// Stand-in for the host game's appeng.api.networking.security.IActionSource: only the members this project calls.
package appeng.api.networking.security;

public class IActionSource {
}
