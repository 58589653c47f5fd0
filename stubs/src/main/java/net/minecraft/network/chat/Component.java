// Stand-in for the host (Minecraft 1.21.1 / NeoForge): only what the mod calls.
package net.minecraft.network.chat;

/** A chat text. */
public interface Component {
    String getString();

    static Component literal(String text) {
        return new Literal(text);
    }

    record Literal(String getString) implements Component {
    }
}
