/*
 * Turns five key mappings into skill packets for the server, picking each packet by the character
 * type that CharacterClientData reports. The static initializer hooks onClientTick to the NeoForge
 * event bus when the class is first initialized. Each post-tick, client visual state advances
 * first. Then, while a player and a connection exist and no screen is open, the queued clicks for
 * each key are drained and the matching packet is sent. Heart Collector's third key is the
 * exception: it works by hold time, tracked in two static fields.
 */
package com.example.magicalcharacters.client.keybinds;

import com.example.magicalcharacters.character.CharacterType;
import com.example.magicalcharacters.client.CharacterClientData;
import com.example.magicalcharacters.client.MagicianExortTorchLight;
import com.example.magicalcharacters.client.SpiritCrusherClientState;
import com.example.magicalcharacters.network.CastPacket;
import com.example.magicalcharacters.network.InvokePacket;
import com.example.magicalcharacters.network.SkillCPacket;
import com.example.magicalcharacters.network.SkillVPacket;
import com.example.magicalcharacters.network.SkillXPacket;
import com.example.magicalcharacters.network.SkillZPacket;
import com.example.magicalcharacters.network.SpherePacket;
import com.example.magicalcharacters.network.SpiritCrusherZPacket;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.lwjgl.glfw.GLFW;

public final class MagicalCharactersKeybinds {
    public static final String CATEGORY = "key.categories.magicalcharacters";

    public static final KeyMapping SKILL_1 = new KeyMapping("key.magicalcharacters.skill_1", GLFW.GLFW_KEY_Z, CATEGORY);
    public static final KeyMapping SKILL_2 = new KeyMapping("key.magicalcharacters.skill_2", GLFW.GLFW_KEY_X, CATEGORY);
    public static final KeyMapping SKILL_3 = new KeyMapping("key.magicalcharacters.skill_3", GLFW.GLFW_KEY_C, CATEGORY);
    public static final KeyMapping SKILL_4 = new KeyMapping("key.magicalcharacters.skill_4", GLFW.GLFW_KEY_V, CATEGORY);
    public static final KeyMapping SKILL_5 = new KeyMapping("key.magicalcharacters.skill_5", InputConstants.Type.MOUSE, GLFW.GLFW_MOUSE_BUTTON_4, CATEGORY);

    /**
     * These aliases are the same KeyMapping objects, so consuming a click through an alias
     * consumes it on the numbered mapping too.
     */
    public static final KeyMapping SKILL_Z = SKILL_1;
    public static final KeyMapping SKILL_X = SKILL_2;
    public static final KeyMapping SKILL_C = SKILL_3;
    public static final KeyMapping INVOKE = SKILL_4;
    public static final KeyMapping CAST = SKILL_5;

    private MagicalCharactersKeybinds() {
    }

    /**
     * Counts consecutive ticks of sneak plus the third key. The triggered flag makes the charged
     * packet go out once per hold until both are released.
     */
    private static int requiemHoldTicks = 0;
    private static boolean requiemChargeTriggered = false;

    static {
        NeoForge.EVENT_BUS.addListener(MagicalCharactersKeybinds::onClientTick);
    }

    private static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // These ticks run before the early return, so visual state keeps updating while a screen
        // is open or no player exists.
        SpiritCrusherClientState.tick(mc);
        MagicianExortTorchLight.tick();
        if (mc.player == null || mc.getConnection() == null || mc.screen != null) return;
        // The character type is read once for the magician check. The other types are compared
        // against fresh reads inside each branch.
        boolean magician = CharacterClientData.get() == CharacterType.MAGICIAN;
        while (SKILL_1.consumeClick()) if (magician) mc.getConnection().send(new SpherePacket(0));
            else if (CharacterClientData.get() == CharacterType.SPIRIT_CRUSHER) mc.getConnection().send(new SpiritCrusherZPacket()); else mc.getConnection().send(new SkillZPacket());
        while (SKILL_2.consumeClick()) if (magician) mc.getConnection().send(new SpherePacket(1)); else mc.getConnection().send(new SkillXPacket());

        if (CharacterClientData.get() == CharacterType.HEART_COLLECTOR) {
            boolean requiemHeld = SKILL_3.isDown() && mc.player.input.shiftKeyDown;
            if (requiemHeld) {
                if (!requiemChargeTriggered) {
                    requiemHoldTicks++;
                    // At 20 ticks per second, 34 held ticks is about 1.7 seconds. On tick 34 the
                    // charged packet is sent, and counting stops until release resets the flag.
                    if (requiemHoldTicks >= 34) {
                        mc.getConnection().send(new SkillCPacket(true));
                        requiemChargeTriggered = true;
                    }
                }
            } else {
                requiemHoldTicks = 0;
                requiemChargeTriggered = false;
            }
            // Without this drain, presses made as Heart Collector would stay queued and fire as
            // SkillC or Sphere packets once the character changes.
            while (SKILL_3.consumeClick()) {
                // Clicks are drained; holding shift with C charges Requiem.
            }
        } else {
            // Clears any partial hold so that switching back to Heart Collector starts the charge
            // from zero.
            requiemHoldTicks = 0;
            requiemChargeTriggered = false;
            while (SKILL_3.consumeClick()) if (magician) mc.getConnection().send(new SpherePacket(2)); else mc.getConnection().send(new SkillCPacket(false));
        }

        while (SKILL_4.consumeClick()) if (magician) mc.getConnection().send(new InvokePacket()); else if (CharacterClientData.get() == CharacterType.SHADOW_SHAMAN) mc.getConnection().send(new SkillVPacket());
        while (SKILL_5.consumeClick()) {
            // A continue still consumes the click, so presses by non-magicians or with a filled
            // main hand are discarded rather than kept for later.
            if (!magician) continue;
            if (!mc.player.getMainHandItem().isEmpty()) continue;
            // No cast is sent when the client spell string is none or when there is no current hit
            // result.
            if (CharacterClientData.spell().equals("none") || mc.hitResult == null) continue;
            var p = mc.hitResult.getLocation();
            boolean blockHit = mc.hitResult.getType() == HitResult.Type.BLOCK;
            // For non-block hits the position is a zero placeholder, and the blockHit flag tells
            // the receiver whether the coordinates mean anything.
            BlockPos b = blockHit ? ((BlockHitResult) mc.hitResult).getBlockPos() : BlockPos.ZERO;
            mc.getConnection().send(new CastPacket(p.x, p.y, p.z, blockHit, b.getX(), b.getY(), b.getZ()));
        }
    }
}
