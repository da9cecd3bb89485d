package com.lanvera.useless.stretcher.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvera.useless.stretcher.content.item.StaffFluidCollector;
import com.lanvera.useless.stretcher.init.ModItems;
import com.lanvera.useless.stretcher.init.StretcherComponents;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import standin.Host;

/** The staff's configurator opens on use, switches tabs (sidebar, Ctrl+Tab), closes on Esc and reopens the last tab. */
class StaffScreenTest {
    static final String TABS = "gui.useless_stretcher.staff_tabs.";

    /** Right-click with the staff, as the client runs Item.use. */
    static void useStaff(Host host) {
        host.client.sync();
        var local = Minecraft.getInstance().player;
        local.getItemInHand(InteractionHand.MAIN_HAND).use(local.level(), local, InteractionHand.MAIN_HAND);
    }

    static StaffScreen screen() {
        return assertInstanceOf(StaffScreen.class, Minecraft.getInstance().screen);
    }

    @Test
    void tabsCtrlTabEscAndReopeningTheLastTab() {
        Host host = Host.shared();
        host.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.WONDROUS_STAFF.get()));
        useStaff(host);
        assertInstanceOf(WondrousStaffConfigScreen.class, screen());

        // Ctrl+Tab forward, Ctrl+Shift+Tab back; without Apotheosis, MAIN wraps to MACHINES.
        screen().keyPressed(GLFW.GLFW_KEY_TAB, 0, GLFW.GLFW_MOD_CONTROL);
        assertEquals(StaffScreen.Tab.ENTITY, screen().staffTab());
        screen().keyPressed(GLFW.GLFW_KEY_TAB, 0, GLFW.GLFW_MOD_CONTROL | GLFW.GLFW_MOD_SHIFT);
        screen().keyPressed(GLFW.GLFW_KEY_TAB, 0, GLFW.GLFW_MOD_CONTROL | GLFW.GLFW_MOD_SHIFT);
        assertEquals(StaffScreen.Tab.MACHINES, screen().staffTab());
        StaffScreen machines = screen();

        // The sidebar opens the fluid page; its toggle saves through the payload.
        assertTrue(host.client.click(TABS + "fluids"));
        assertInstanceOf(StaffFluidCollectionScreen.class, screen());
        assertSame(machines, screen().cachedTab(StaffScreen.Tab.MACHINES), "visited pages are kept");
        assertTrue(host.client.click("gui.useless_stretcher.fluid.toggle[gui.useless_stretcher.staff_config.off]"));
        host.server.runAllTasks();
        assertTrue(StaffFluidCollector.enabled(host.player.getMainHandItem()));

        // Folding the sidebar shows numbers instead of names.
        assertTrue(host.client.click("«"));
        assertTrue(screen().sidebarCollapsed());
        assertTrue(host.client.click("»"));

        // Esc closes the whole configurator; the next use reopens the fluid page.
        screen().keyPressed(GLFW.GLFW_KEY_ESCAPE, 0, 0);
        assertNull(Minecraft.getInstance().screen);
        useStaff(host);
        assertInstanceOf(StaffFluidCollectionScreen.class, screen());

        // A MAIN-page switch is sent to the server, which stores it on the staff.
        screen().navigate(StaffScreen.Tab.MAIN);
        assertTrue(host.client.click("gui.useless_stretcher.staff_config.loot_refresh[gui.useless_stretcher.staff_config.off]"));
        host.server.runAllTasks();
        assertTrue(host.player.getMainHandItem().get(StretcherComponents.WONDROUS_STAFF_LOOT_REFRESH.get()));
        // The page leaves as soon as the hand no longer holds the staff.
        host.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        host.client.sync();
        host.client.tick();
        assertNull(Minecraft.getInstance().screen);
    }
}
