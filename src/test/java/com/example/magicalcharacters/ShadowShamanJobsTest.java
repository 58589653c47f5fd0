/*
 * Plays the Shadow Shaman against endermites and chickens in the shared host. Z chains lightning
 * from mob to mob, and X turns a mob into a chicken for SS_hextime seconds before bringing the
 * same mob back. C shackles a target while pinning the caster, and V raises ten wards in a ring
 * around the aimed mob. spawnInSight both spawns a mob and aims the player at it, so the next key
 * press targets that mob. Results come from status and frame output, entity state and the cooldown
 * attachment, and targetless or chicken casts are compared with a new PlayerCooldownData.
 */
package com.example.magicalcharacters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.magicalcharacters.attachment.ModAttachments;
import com.example.magicalcharacters.attachment.PlayerCooldownData;
import com.example.magicalcharacters.entity.ShamanLightningBeamEntity;
import com.example.magicalcharacters.entity.ShamanSpitEntity;
import com.example.magicalcharacters.entity.ShamanWardEntity;

import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.monster.Endermite;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The Shadow Shaman's jobs, acted out as the player through the launcher's actions. */
class ShadowShamanJobsTest extends PlayerTestBase {
    @BeforeEach
    void shaman() {
        act("click 6 - Shadow Shaman");
    }

    /** Spawns the mob at (x, 1, z), with the health given if any, turns the player to it and returns it. */
    private static Mob spawnInSight(String type, double x, double z, String... health) {
        // The health arguments are joined after the position, so with none given the spawn line
        // ends in a space; the first '#' followed by digits in the output is the new entity's id.
        Matcher id = Pattern.compile("#(\\d+)").matcher(act("spawn " + type + " " + x + " 1 " + z + " " + String.join(" ", health)));
        assertTrue(id.find());
        // Looking at y 1.2 aims at the mob's body, just above its feet at y 1.
        act("look " + x + " 1.2 " + z);
        return (Mob) host.level.getEntity(Integer.parseInt(id.group(1)));
    }

    private static <T extends Entity> List<T> all(Class<T> type) {
        // A fixed 128-block box centred on the origin, not on the player, so entities are found
        // wherever the player has moved.
        return host.level.getEntitiesOfClass(type, new AABB(-64, -64, -64, 64, 64, 64));
    }

    private static PlayerCooldownData cooldowns() {
        return host.player.getData(ModAttachments.COOLDOWNS.get());
    }

    @Test
    void zChainsLightningOverMaxEnemyTargets() {
        // SS_maxenemy 2 limits the chain to two mobs: with 30 health each, the first two drop to
        // 16 (14 damage) and get slowness amplifier 1 for 40 ticks, while the third keeps 8/8.
        act("/magicalcharacters set SS_maxenemy 2");
        act("/sh");
        Mob first = spawnInSight("endermite", 4, 0, "30");
        Mob second = spawnInSight("endermite", 7, 2, "30");
        spawnInSight("endermite", 10, 2);
        // The aim is set back to the first mite, because every spawnInSight turned the player to
        // the latest mob.
        act("look 4 1.2 0");
        act("key z");
        String status = act("status");
        assertTrue(status.contains("(4.00, 1.00, 0.00) health 16.0/30.0 effect minecraft:slowness amplifier 1 40 ticks"), status);
        assertTrue(status.contains("(7.00, 1.00, 2.00) health 16.0/30.0 effect minecraft:slowness amplifier 1 40 ticks"), status);
        assertTrue(status.contains("(10.00, 1.00, 2.00) health 8.0/8.0\n"), "the chain stops at SS_maxenemy");
        act("tick 1");
        String frame = act("frame");
        // Splitting on the beam's render line gives one more piece than there are beams, hence the
        // minus one: three beams.
        assertEquals(3, frame.split("shaman_lightning_beam #\\d+: \\d+ vertices in").length - 1, frame);
        List<ShamanLightningBeamEntity> beams = all(ShamanLightningBeamEntity.class);
        assertEquals(3, beams.size());
        // The first beam runs from the player to the first mite, and the second beam ends at the
        // second mite.
        assertEquals(host.player.getUUID(), beams.get(0).getFirstUuid());
        assertEquals(first.getUUID(), beams.get(0).getSecondUuid());
        assertEquals(second.getUUID(), beams.get(1).getSecondUuid());
    }

    @Test
    void xHexesAMobIntoAChickenForHexTimeAndBringsItBack() {
        // SS_hextime 1 keeps the hex to about 20 ticks.
        act("/magicalcharacters set SS_hextime 1");
        Mob mite = spawnInSight("endermite", 4, 0);
        UUID id = mite.getUUID();
        act("key x");
        // The endermite is removed and a chicken with 8 health stands in for it.
        assertFalse(mite.isAlive());
        Chicken chicken = all(Chicken.class).get(0);
        assertEquals(8.0F, chicken.getHealth());
        act("attack chicken");
        // It is still a chicken after 19 ticks and gone after 21, and the endermite that returns
        // keeps its UUID and the hit: 8 minus 1 is 7.
        act("tick 19");
        assertTrue(chicken.isAlive());
        act("tick 2");
        assertFalse(chicken.isAlive());
        Endermite back = all(Endermite.class).get(0);
        assertEquals(id, back.getUUID());
        assertEquals(7.0F, back.getHealth(), "the hit on the chicken counts");
    }

    @Test
    void aMobHexedWhileHeldComesBackWithItsOwnAi() {
        act("/magicalcharacters set SS_hextime 1");
        act("/character");
        // As the Spirit Crusher with /sh, the player stuns the mite by hand, turning its AI off,
        // before switching back to hex it.
        act("click 5 - Spirit Crusher");
        act("/sh");
        Mob mite = spawnInSight("endermite", 2, 0);
        act("attack endermite");
        assertTrue(mite.isNoAi(), "held by the Spirit Crusher's hand stun");
        act("/character");
        act("click 6 - Shadow Shaman");
        act("key x");
        act("tick 21");
        Endermite back = all(Endermite.class).get(0);
        assertEquals(mite.getUUID(), back.getUUID());
        // The mob that returns after the hex has its AI on again, rather than keeping the stun's
        // NoAI.
        assertFalse(back.isNoAi());
    }

    @Test
    void cShacklesTheTargetWithPulsesAndBeamsWhileTheCasterIsPinned() {
        // SS_Clightningcount 3 matches the three beams counted in the frame.
        act("/magicalcharacters set SS_Clightningcount 3");
        Mob mite = spawnInSight("endermite", 4, 0);
        act("key c");
        act("tick 1");
        // One tick into the shackle, the mite is at 6 of its 8 health and has no AI.
        assertTrue(act("status").contains("health 6.0/8.0 NoAI"));
        String frame = act("frame");
        assertEquals(3, frame.split("shaman_lightning_beam #\\d+: \\d+ vertices in").length - 1, frame);
        float yaw = host.player.getYRot();
        // Looking away and ticking 10 leaves the yaw unchanged, and by then the mite is down to 4.
        act("look 0 1 8");
        act("tick 10");
        assertEquals(yaw, host.player.getYRot(), "the caster is held facing the target");
        assertEquals(4.0F, mite.getHealth());
    }

    @Test
    void vRaisesTenWardsThatCageAndSpit() {
        Mob caged = spawnInSight("endermite", 6, 0);
        act("key v");
        List<ShamanWardEntity> wards = all(ShamanWardEntity.class);
        assertEquals(10, wards.size());
        // Every ward stands 2.5 blocks from the caged mite at (6, 0), measured on the x-z plane.
        wards.forEach(w -> assertEquals(2.5, Math.hypot(w.getX() - 6, w.getZ()), 1e-9));
        Mob outside = spawnInSight("endermite", 10, 0);
        act("tick 1");
        // The mite outside the ring at x 10 is pulled back to x 8.35 after one tick.
        assertEquals(8.35, outside.getX(), 1e-9, "pulled back onto the cage edge");
        act("tick 7");
        // Spit appears by tick 8, and both mites are dead by tick 13.
        assertFalse(all(ShamanSpitEntity.class).isEmpty());
        act("tick 5");
        assertFalse(caged.isAlive() || outside.isAlive());
    }

    @Test
    void shardBareHandedHitStunsAMob() {
        act("/sh");
        Mob mite = spawnInSight("endermite", 2, 0);
        act("attack endermite");
        assertTrue(mite.isNoAi());
        // The bare-handed hit after /sh turns the mob's AI off for 6 ticks, and the seventh tick
        // gives it back.
        act("tick 6");
        assertTrue(mite.isNoAi());
        act("tick 1");
        assertFalse(mite.isNoAi());
    }

    @Test
    void zAtNothingSpendsNoCooldown() {
        // Looking at (0.5, 1.6, 20) aims at empty space, so Z sends no packet and skillZ stays at
        // a new PlayerCooldownData's value.
        act("look 0.5 1.6 20");
        assertFalse(act("key z").contains("[to client]"));
        assertEquals(new PlayerCooldownData().skillZ, cooldowns().skillZ);
        Mob mite = spawnInSight("endermite", 4, 0);
        // The next Z at a mite is not on cooldown and kills the 8-health mite.
        assertFalse(act("key z").contains("CooldownNotifyPacket"));
        assertFalse(mite.isAlive());
    }

    @Test
    void xOnAChickenDoesNothing() {
        Mob chicken = spawnInSight("chicken", 4, 0);
        act("key x");
        assertTrue(chicken.isAlive());
        assertEquals(List.of(chicken), all(Chicken.class));
        // X on a chicken neither hexes nor removes it, and skillX stays unspent.
        assertEquals(new PlayerCooldownData().skillX, cooldowns().skillX);
    }

    @Test
    void aHexedChickenKilledStaysDead() {
        act("/magicalcharacters set SS_hextime 1");
        spawnInSight("endermite", 4, 0);
        act("key x");
        Chicken chicken = all(Chicken.class).get(0);
        // Z kills the hexed chicken; 30 ticks later, past the 20-tick hex, neither the chicken nor
        // the endermite has come back.
        act("key z");
        assertFalse(chicken.isAlive());
        act("tick 30");
        assertTrue(all(Endermite.class).isEmpty());
        assertTrue(all(Chicken.class).isEmpty());
    }
}
