// Stand-in for the host game's com.mojang.brigadier.arguments.StringArgumentType: only the members this project calls.
package com.mojang.brigadier.arguments;

public class StringArgumentType {
}
