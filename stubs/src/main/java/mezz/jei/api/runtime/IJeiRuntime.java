// Stand-in for the host game's mezz.jei.api.runtime.IJeiRuntime: only the members this project calls.
package mezz.jei.api.runtime;

public class IJeiRuntime {
}
