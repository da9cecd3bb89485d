// Stand-in for the host game's net.minecraft.client.resources.language.LanguageManager: only the members this project calls.
package net.minecraft.client.resources.language;

public class LanguageManager {
    private String currentCode = "en_us";

    public String getSelected() { return currentCode; }

    public void setSelected(String code) { this.currentCode = code; }
}
