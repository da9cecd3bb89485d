// Stand-in for the host game's net.minecraft.core.RegistrationInfo: per-entry registration data (none is kept here).
package net.minecraft.core;

public record RegistrationInfo() {
    public static final RegistrationInfo BUILT_IN = new RegistrationInfo();
}
