package com.example.magicalcharacters.client;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Client copy of the Spirit Crusher state that the server sends: the charge (with its speed),
 * which drives the run animation, and the C lock, which holds the local player in place.
 */
public final class SpiritCrusherClientState {
    // Run cycle advance per client tick; the mixin multiplies it by animationSpeed().
    private static final float PHASE_PER_TICK = 0.15F;

    private static boolean charging;
    private static double speed;
    private static boolean cLocked;
    private static float runPhase;
    /**
     * Compared by reference: only the player object set at charge start advances the phase, so a
     * respawned player does not.
     */
    private static Player tracked;
    private static Vec3 lockPos;

    private SpiritCrusherClientState() {}

    public static boolean isCharging() { return charging; }

    public static void setCharging(boolean active, double chargeSpeed) {
        charging = active;
        // The speed is zeroed when a charge ends, which drops the cadence back to 4.
        speed = active ? chargeSpeed : 0.0;
        // Clearing tracked stops the phase until beginTracking is called for the next charge.
        if (!active) tracked = null;
    }

    /** Starts the run cycle from zero for the local player when a new charge begins. */
    public static void beginTracking(Minecraft mc) {
        tracked = mc.player;
        runPhase = 0.0F;
    }

    public static void setCLocked(boolean locked) {
        cLocked = locked;
        // Dropping the held position makes the next locked tick capture a fresh one.
        lockPos = null;
    }

    public static void tick(Minecraft mc) {
        Player player = mc.player;
        if (charging && player != null && player == tracked) runPhase += PHASE_PER_TICK;
        if (player == null) {
            // With no player, the held position is dropped and the lock starts fresh next time.
            lockPos = null;
            return;
        }
        if (cLocked) {
            // The position at the first locked tick is kept until the server releases the lock.
            if (lockPos == null) lockPos = player.position();
            // Resetting motion and position every client tick cancels any local movement while
            // locked.
            player.setDeltaMovement(Vec3.ZERO);
            player.setPos(lockPos.x, lockPos.y, lockPos.z);
        }
    }

    public static float runPhase() { return runPhase; }

    /** Cadence of the run animation: 4 at rest, growing with the charge speed (0.08 to 2.5 blocks a tick). */
    public static float animationSpeed() { return (float) (4.0 + speed); }
}
