// Stand-in for the host game's com.mojang.brigadier.exceptions.SimpleCommandExceptionType: only the members this project calls.
package com.mojang.brigadier.exceptions;

public class SimpleCommandExceptionType {
}
