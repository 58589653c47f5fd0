/*
 * Holds the client's three wrist model offsets in static fields: set overwrites all three
 * together, the getters read them, and each reads 0 until set.
 */
package com.example.magicalcharacters.client;

/** Client-side wrist model offset, set by WristOffsetPacket; 0 until set. */
public final class WristOffsetConfig {
    private static double x, y, z;

    private WristOffsetConfig() {}
    public static void set(double x, double y, double z) { WristOffsetConfig.x = x; WristOffsetConfig.y = y; WristOffsetConfig.z = z; }
    public static double x() { return x; }
    public static double y() { return y; }
    public static double z() { return z; }
}
