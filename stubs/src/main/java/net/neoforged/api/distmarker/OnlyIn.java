// Stand-in for the host game's net.neoforged.api.distmarker.OnlyIn: only the members this project calls.
package net.neoforged.api.distmarker;

public @interface OnlyIn {
}
