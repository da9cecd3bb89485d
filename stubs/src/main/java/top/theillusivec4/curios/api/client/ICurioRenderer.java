// Stand-in for the host game's top.theillusivec4.curios.api.client.ICurioRenderer: only the members this project calls.
package top.theillusivec4.curios.api.client;

public interface ICurioRenderer {
}
