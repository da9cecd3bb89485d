// Stand-in for the host game's mcjty.rftoolsbuilder.modules.builder.BuilderModule: only the members this project calls.
package mcjty.rftoolsbuilder.modules.builder;

public class BuilderModule {
}
