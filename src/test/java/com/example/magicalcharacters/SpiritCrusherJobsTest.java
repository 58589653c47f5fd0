/*
 * Plays the Spirit Crusher in the shared host. Z starts a charge whose speed grows each tick and
 * whose ram damages the first mob hit. X gives movement, resistance and jump effects and doubles
 * the ram, and C pins the caster for a hold before striking the target. The charge speed is read
 * back from the printed SpiritCrusherChargeStatePacket lines, and ramDamage turns it into the
 * expected damage. Setup lowers SC_acceleration to 0.001 unless a test raises it, and tests also
 * cover the food limit, refused casts, and a character change ending a charge or hold on server
 * and client.
 */
package com.example.magicalcharacters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.magicalcharacters.attachment.ModAttachments;
import com.example.magicalcharacters.client.SpiritCrusherClientState;
import com.example.magicalcharacters.skill.SpiritCrusherSkillHandler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The Spirit Crusher's skills, acted out as the player through the launcher's actions. */
class SpiritCrusherJobsTest extends PlayerTestBase {
    @BeforeEach
    void spiritCrusher() {
        act("click 5 - Spirit Crusher");
        // A near-zero acceleration keeps the speed almost constant through a run, unless a test
        // raises it.
        act("/magicalcharacters set SC_acceleration 0.001");
    }

    /** An endermite with the given health, so one hit shows the whole damage. */
    private static Mob endermite(double x, double z, float health) {
        // The float health prints with a decimal, so 100 appears as 100.0 in the spawn line; the
        // first '#' id in the output names the mob.
        Matcher m = Pattern.compile("#(\\d+)").matcher(act("spawn endermite " + x + " 1 " + z + " " + health));
        assertTrue(m.find());
        return (Mob) host.level.getEntity(Integer.parseInt(m.group(1)));
    }

    /** The speed of the last charge tick in the output. */
    private static double lastSpeed(String out) {
        // Only lines with active=true match, so the final inactive packet's 0.0 is ignored; when
        // nothing matches, the result stays -1.
        Matcher m = Pattern.compile("active=true speed=([0-9.E-]+)").matcher(out);
        double speed = -1;
        while (m.find()) speed = Double.parseDouble(m.group(1));
        return speed;
    }

    private static double ramDamage(double speed) {
        // Speed is scaled by the player's movement attribute over 0.1, and damage is then 5 + 7v +
        // 1.2v²; for example, speed 0.1 with the attribute at 0.1 gives v = 0.1 and 5.712 damage.
        double v = speed * host.player.getAttributeValue(Attributes.MOVEMENT_SPEED) / 0.1;
        return 5 + 7 * v + 1.2 * v * v;
    }

    private static long cooldownC() {
        return host.player.getData(ModAttachments.COOLDOWNS.get()).skillC;
    }

    @Test
    void zChargeSpeedsUpSteersWithTheLookAndRamsForSpeedDamage() {
        act("/magicalcharacters set SC_acceleration 0.02");
        act("look 0.5 2.62 10");
        // Z starts at speed 0.08, and with acceleration 0.02 it reaches 0.08 + 5 × 0.02 = 0.18
        // five ticks later.
        assertTrue(act("key z").contains("[to server] SpiritCrusherZPacket[]\n[to client] SpiritCrusherChargeStatePacket[active=true speed=0.08]"));
        String out = act("tick 5");
        assertEquals(0.18, lastSpeed(out), 1e-9);
        assertTrue(SpiritCrusherClientState.isCharging());
        float phase = SpiritCrusherClientState.runPhase();
        Vec3 before = host.player.position();
        // Aiming straight along z, the run moves the player forward with x unchanged.
        assertTrue(before.z > 1.0 && Math.abs(before.x - 0.5) < 1e-6, "runs where it looks");

        // Turning to look along x at the same z makes the next two ticks move the player over 0.3
        // in x and not at all in z, while the client's run phase keeps advancing.
        act("look 20 2.62 " + before.z);
        act("tick 2");
        assertTrue(SpiritCrusherClientState.runPhase() > phase, "the client follows the run");
        Vec3 turned = host.player.position();
        assertTrue(turned.x > before.x + 0.3 && Math.abs(turned.z - before.z) < 1e-6, "steers with the look");

        // A 100-health mob placed 3 blocks ahead of the new heading loses exactly the ram damage
        // of the last active speed, and the charge ends.
        Mob mob = endermite(turned.x + 3, turned.z, 100);
        out = act("tick 10");
        assertTrue(out.contains("active=false"), out);
        assertEquals(ramDamage(lastSpeed(out)), 100 - mob.getHealth(), 1e-3);
        assertFalse(SpiritCrusherClientState.isCharging());
    }

    @Test
    void xBulldozeGivesItsEffectsAndDoublesTheImpact() {
        act("key x");
        // Bulldoze gives speed amplifier 1 for 160 ticks, resistance amplifier 0 and jump boost
        // amplifier 1.
        assertEquals(160, effect(MobEffects.MOVEMENT_SPEED.value()).getDuration());
        assertEquals(1, effect(MobEffects.MOVEMENT_SPEED.value()).getAmplifier());
        assertEquals(0, effect(MobEffects.DAMAGE_RESISTANCE.value()).getAmplifier());
        assertEquals(1, effect(MobEffects.JUMP.value()).getAmplifier());

        Mob mob = endermite(0.5, 2.5, 100);
        act("look 0.5 2.62 10");
        act("key z");
        String out = act("tick 20");
        // The same ram made while bulldozed takes twice the ramDamage value.
        assertEquals(2 * ramDamage(lastSpeed(out)), 100 - mob.getHealth(), 1e-3);
    }

    @Test
    void cPinsTheHoldThenStrikesBehindTheTargetAndTheBlessingKeepsDamageOff() {
        // The blessing item is used first, which is what keeps damage off during the hold.
        act("give aghanim_blessing");
        act("use");
        Mob biter = endermite(0.5, -1, 40);
        biter.setTarget(host.player);
        Mob target = endermite(0.5, 5, 40);
        act("look 0.5 2.62 5");
        Vec3 at = host.player.position();
        assertTrue(act("key c").contains("[to client] SpiritCrusherCLockPacket[active=true]"));
        String out = act("tick 23");
        // For 23 ticks the player does not move on server or client, the biter stays next to it
        // and health stays at 20, and the lock is still on.
        assertEquals(0, at.distanceTo(host.player.position()), 1e-9, "pinned on the server");
        assertEquals(0, at.distanceTo(host.mc.player.position()), 1e-9, "held on the client");
        assertTrue(biter.position().distanceTo(host.player.position()) < 1.5, "the biter is on the player");
        assertEquals(20.0F, host.player.getHealth(), "the blessed hold takes no damage");
        assertFalse(out.contains("active=false"), out);

        assertTrue(act("tick 1").contains("[to client] SpiritCrusherCLockPacket[active=false]"));
        // On the 24th tick the lock releases: the player is moved to (0.5, 1, 3.6) and the target
        // drops from 40 to 30.
        assertEquals(new Vec3(0.5, 1, 3.6).distanceTo(host.player.position()), 0, 1e-6);
        assertEquals(30.0F, target.getHealth(), 1e-4);
        act("tick 30");
        // Once the hold is over, the biter's bites land within 30 ticks.
        assertTrue(host.player.getHealth() < 20.0F, "after the hold the bites land");
    }

    @Test
    void shardUnarmedHitStunsAMobForSixTicks() {
        act("give aghanim_shard");
        act("use");
        Mob mob = endermite(0.5, 4, 40);
        mob.setTarget(host.player);
        act("attack endermite");
        Vec3 at = mob.position();
        act("tick 6");
        // The stunned mob stays on the same spot for 6 ticks, then its AI returns and it walks
        // toward the player, lowering its z.
        assertEquals(0, at.distanceTo(mob.position()), 1e-9, "the stunned mob stands");
        act("tick 1");
        assertFalse(mob.isNoAi());
        assertTrue(mob.position().z < at.z, "then walks on");
    }

    @Test
    void cWithNoTargetOrABlockBetweenSpendsNoCooldown() {
        long before = cooldownC();
        act("look 0.5 2.62 10");
        // Looking at nothing gives no lock; then two stone blocks at z 3 hide a mite at z 6, and
        // that cast is refused with neither lock nor cooldown, leaving skillC unchanged.
        assertFalse(act("key c").contains("CLockPacket"));
        endermite(0.5, 6, 8);
        act("setblock 0 1 3 stone");
        act("setblock 0 2 3 stone");
        act("look 0.5 1.2 6");
        String out = act("key c");
        assertFalse(out.contains("CLockPacket") || out.contains("Cooldown"), out);
        assertEquals(before, cooldownC());
    }

    @Test
    void chargeEndsOnImpactWithTheFirstEntity() {
        Mob first = endermite(0.5, 3, 100);
        Mob second = endermite(0.5, 4.5, 100);
        act("look 0.5 2.62 10");
        act("key z");
        String out = act("tick 40");
        // Every active=true line comes before the first inactive packet, so the charge ended at
        // the first mite at z 3, and the mite behind at z 4.5 keeps full health.
        assertTrue(out.lastIndexOf("active=true") < out.indexOf("[to client] SpiritCrusherChargeStatePacket[active=false speed=0.0]"), out);
        assertTrue(first.getHealth() < 100);
        assertEquals(100, second.getHealth());
        assertTrue(host.player.position().z < 3, "the run stops at the impact");
        // The cooldown counts from the impact (tick 20), not from the start.
        assertTrue(act("key z").contains("[to client] CooldownNotifyPacket[skill=Z seconds=8]"));
    }

    @Test
    void zNeedsFoodAboveSixAndTheChargeEndsWhenItDrops() {
        long before = host.player.getData(ModAttachments.COOLDOWNS.get()).skillZ;
        act("look 0.5 2.62 10");
        // At food 6, Z sends nothing and skillZ is unchanged; at 7 the charge starts, and dropping
        // food back to 6 ends it on the next tick.
        act("food 6");
        assertFalse(act("key z").contains("[to client]"));
        assertEquals(before, host.player.getData(ModAttachments.COOLDOWNS.get()).skillZ);
        act("food 7");
        act("key z");
        assertTrue(act("tick 3").contains("active=true"));
        act("food 6");
        assertTrue(act("tick 1").contains("[to client] SpiritCrusherChargeStatePacket[active=false speed=0.0]"));
    }

    @Test
    void characterChangeResetsTheChargeAndTheHold() {
        act("look 0.5 2.62 10");
        act("key z");
        act("tick 3");
        act("/character");
        // Switching to Shadow Shaman mid-charge sends the inactive charge state, and afterwards
        // the player no longer moves along z.
        assertTrue(act("click 6 - Shadow Shaman").contains("[to client] SpiritCrusherChargeStatePacket[active=false speed=0.0]"));
        assertFalse(SpiritCrusherClientState.isCharging());
        Vec3 stopped = host.player.position();
        act("tick 5");
        assertEquals(stopped.z, host.player.position().z, 1e-9);

        act("/character");
        act("click 5 - Spirit Crusher");
        endermite(0.5, 6, 40);
        act("look 0.5 2.62 6");
        act("key c");
        act("tick 3");
        act("/character");
        // Picking the Spirit Crusher again during the C hold sends the lock release, and the
        // server no longer reports C as casting.
        assertTrue(act("click 5 - Spirit Crusher").contains("[to client] SpiritCrusherCLockPacket[active=false]"));
        assertFalse(SpiritCrusherSkillHandler.isCastingC(host.player));
    }
}
