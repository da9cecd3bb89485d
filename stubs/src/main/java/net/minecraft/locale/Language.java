// Stand-in for the host game's net.minecraft.locale.Language: only the members this project calls.
package net.minecraft.locale;

public class Language {
}
