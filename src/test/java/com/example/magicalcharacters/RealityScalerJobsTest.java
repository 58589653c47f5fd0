/*
 * Plays the Reality Scaler against endermites and chickens in the shared host. Z opens a field
 * that clears blocks and weakens the target, X trades the caster's health for three tagged
 * endermite minions, and C opens a hole that lifts, holds and damages a target while pinning the
 * caster. Each test picks the character after the base class has reset the player, aims by
 * spawning a mob and looking at it, presses keys and advances ticks. It then reads health, AI
 * flags, effects and cooldown packets, and several tests check that a refused or targetless cast
 * spends no cooldown.
 */
package com.example.magicalcharacters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.monster.Endermite;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The Reality Scaler's Z field, X minions and C hole, acted out as the player. */
class RealityScalerJobsTest extends PlayerTestBase {
    @BeforeEach
    void realityScaler() {
        // JUnit runs the base class's fresh-player setup first, so the character is chosen on a
        // new player.
        act("click 4 - Reality Scaler");
    }

    private static <T extends LivingEntity> List<T> near(Class<T> type) {
        // Searches 16 blocks around the player; the base setup discards every non-player entity,
        // so results hold only what the test itself spawned.
        return host.level.getEntitiesOfClass(type, host.player.getBoundingBox().inflate(16));
    }

    private static Endermite miteInSight(double x) {
        act("spawn endermite " + x + " 1 0.5");
        act("look " + x + " 1.15 0.5");
        // Takes the first endermite nearby, which is the one just spawned while no other endermite
        // exists; the look at y 1.15 aims at its body.
        return near(Endermite.class).get(0);
    }

    @Test
    void zSetsTheRealityFieldAroundTheTarget() {
        Endermite mite = miteInSight(3);
        // The glass and leaves placed beside the target must both be air one tick after Z.
        act("setblock 4 1 1 glass");
        act("setblock 3 2 0 oak_leaves");
        act("key z");
        act("tick 1");
        assertTrue(host.level.getBlockState(new BlockPos(4, 1, 1)).isAir());
        assertTrue(host.level.getBlockState(new BlockPos(3, 2, 0)).isAir());
        assertTrue(mite.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        assertTrue(mite.hasEffect(MobEffects.POISON));
        act("attack endermite");
        // 8 health minus 6.5 is 1.5, so inside the field a 1-point hit deals 1.5.
        assertEquals(6.5F, mite.getHealth(), "a 1-point hit lands as 1.5 inside the field");
        assertTrue(act("key z").contains("CooldownNotifyPacket[skill=Z seconds=3]"));
    }

    @Test
    void xSpendsHealthOnThreeMinionsThatAttackTheLastHitAndVanish() {
        act("spawn chicken 4 1 0.5");
        act("key x");
        // X costs 4 health, taking the player from 20 down to 16.
        assertEquals(16.0F, host.player.getHealth());
        List<Endermite> minions = near(Endermite.class);
        assertEquals(3, minions.size());
        assertTrue(minions.stream().allMatch(m -> m.getTags().contains("magicalcharacters_void_minion")));
        act("attack chicken");
        act("tick 40");
        assertTrue(near(Chicken.class).isEmpty(), "the minions finish what the caster hit");
        // 40 + 361 = 401 ticks, just past 400 ticks (20 s), after which the minions are gone.
        act("tick 361");
        assertTrue(near(Endermite.class).isEmpty(), "gone after 20 s");
    }

    @Test
    void xMinionsGoForTheCastTargetBeforeAnyHit() {
        act("spawn chicken 4 1 0.5 20");
        act("look 4 1.15 0.5");
        act("key x");
        act("tick 40");
        // None of the minions has its AI off, and the 20-health chicken they were cast at has lost
        // health without any hit from the caster.
        assertTrue(near(Endermite.class).stream().noneMatch(Endermite::isNoAi));
        assertTrue(near(Chicken.class).get(0).getHealth() < 20.0F, "the minions bite the target they were cast at");
    }

    @Test
    void switchingAwayFreesTheHoleAndTakesTheMinions() {
        act("spawn chicken 3 1 0.5 40");
        act("look 3 1.15 0.5");
        act("key x");
        act("key c");
        act("tick 1");
        Chicken held = near(Chicken.class).get(0);
        // The hole holds the chicken with AI off; switching to Shadow Shaman gives its AI back and
        // removes every minion.
        assertTrue(held.isNoAi());
        act("/character");
        act("click 6 - Shadow Shaman");
        act("tick 1");
        assertFalse(held.isNoAi());
        assertTrue(near(Endermite.class).isEmpty());
    }

    @Test
    void cHoleHoldsTakesAiDamagesEachSecondAndHoldsTheCaster() {
        Endermite mite = miteInSight(3);
        Vec3 caster = host.player.position();
        act("key c");
        // The caster is pushed along x before the tick to check that the hole holds the caster in
        // place.
        host.player.setDeltaMovement(1, 0, 0);
        act("tick 1");
        assertTrue(mite.isNoAi());
        assertEquals(1.25, mite.getY(), 1e-6, "held up in the hole");
        // The first damage lands on the first tick, taking the mite from 8 to 4; the next 4 comes
        // only after a full second, so 19 more ticks leave 4 and the 21st tick kills it.
        assertEquals(4.0F, mite.getHealth());
        assertEquals(0.0, caster.distanceTo(host.player.position()), "the caster is held");
        act("tick 19");
        assertEquals(4.0F, mite.getHealth());
        act("tick 1");
        assertFalse(mite.isAlive(), "4 more at the next second");
    }

    @Test
    void xAtFourHealthOrLessIsRefused() {
        host.player.setHealth(4.0F);
        act("key x");
        // At exactly 4 health X is refused: nothing is spent, no minion spawns, and after healing
        // to 20 the next X shows no cooldown.
        assertEquals(4.0F, host.player.getHealth());
        assertTrue(near(Endermite.class).isEmpty());
        host.player.setHealth(20.0F);
        assertFalse(act("key x").contains("CooldownNotifyPacket"), "the refusal spent no cooldown");
    }

    @Test
    void zAndCWithNoTargetSpendNoCooldown() {
        act("key z");
        act("key c");
        Endermite mite = miteInSight(3);
        // Z and C pressed at nothing left both keys off cooldown, so the casts at the mite go
        // through.
        assertFalse(act("key z").contains("CooldownNotifyPacket"));
        assertFalse(act("key c").contains("CooldownNotifyPacket"));
        act("tick 1");
        assertFalse(mite.isAlive(), "the hole opened in the field: 8 at once");
    }

    @Test
    void holeLockedAttackerDealsNoDamage() {
        Endermite mite = miteInSight(1.5);
        // The mite targets the player and bites during the first 20 ticks, taking health from 20
        // to 18.
        mite.setTarget(host.player);
        // A second ServerPlayer is added off to the side so it can hit the mite with a plain
        // attack after the hole catches it.
        ServerPlayer other = new ServerPlayer(host.level);
        other.setPos(3.5, 1, 3);
        host.level.addFreshEntity(other);
        act("tick 20");
        assertEquals(18.0F, host.player.getHealth(), "the mite bites before the hole");
        act("key c");
        act("tick 19");
        assertEquals(18.0F, host.player.getHealth(), "caught, it bites no more");
        other.attack(mite);
        // The hole's first tick took the mite from 8 to 4, and the other player's hit adds nothing
        // to that.
        assertEquals(4.0F, mite.getHealth(), "a player caught in the hole hits for nothing");
        other.discard();
    }
}
