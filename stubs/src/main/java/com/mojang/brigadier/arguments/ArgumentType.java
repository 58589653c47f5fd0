// Stand-in for the host (Minecraft 1.21.1 / NeoForge): only what the mod calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Reads one space-separated word of the input as a value. */
public interface ArgumentType<T> {
    T parse(String word) throws CommandSyntaxException;
}
