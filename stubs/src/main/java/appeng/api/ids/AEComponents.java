// Stand-in for the host game's appeng.api.ids.AEComponents: only the members this project calls.
package appeng.api.ids;

public class AEComponents {
}
