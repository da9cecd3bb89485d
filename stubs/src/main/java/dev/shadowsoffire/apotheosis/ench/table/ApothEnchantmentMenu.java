// Stand-in for the host game's dev.shadowsoffire.apotheosis.ench.table.ApothEnchantmentMenu: only the members this project calls.
package dev.shadowsoffire.apotheosis.ench.table;

public class ApothEnchantmentMenu {
    public static class TableStats {}
}
