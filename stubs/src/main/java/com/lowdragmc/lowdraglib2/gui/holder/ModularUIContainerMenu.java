// Stand-in for the host game's com.lowdragmc.lowdraglib2.gui.holder.ModularUIContainerMenu: only the members this project calls.
package com.lowdragmc.lowdraglib2.gui.holder;

public class ModularUIContainerMenu {
}
