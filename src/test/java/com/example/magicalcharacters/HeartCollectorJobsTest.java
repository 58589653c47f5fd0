/*
 * Plays the Heart Collector's Z, X, C and Shard passive, then reads the results from the player,
 * the spawned mobs and the soul entities in the level. Every test starts as the Heart Collector
 * with shift released. spawn returns the new entity by taking the id after the last '#' in the
 * spawn output, and souls lists each RequiemSoulEntity now in the level.
 */
package com.example.magicalcharacters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.magicalcharacters.attachment.ModAttachments;
import com.example.magicalcharacters.entity.RequiemSoulEntity;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The Heart Collector's Z, X, C and Shard passive, played through the launcher's actions. */
class HeartCollectorJobsTest extends PlayerTestBase {
    @BeforeEach
    void heartCollector() {
        act("click 2 - Heart Collector");
        act("shift off");
    }

    private static LivingEntity spawn(String line) {
        // The greedy (?s).* before '#' means the digits after the last '#' are taken.
        return (LivingEntity) host.level.getEntity(Integer.parseInt(act("spawn " + line).replaceAll("(?s).*#(\\d+).*", "$1")));
    }

    private static List<RequiemSoulEntity> souls() {
        return host.level.entities().stream().filter(e -> e instanceof RequiemSoulEntity).map(e -> (RequiemSoulEntity) e).toList();
    }

    /**
     * Z costs 2 health (20 to 18) and stores a heart worth 2 max health (20 to 22); only the
     * nearer endermite is hit, 8 to 4, while the far one stays at 8.
     */
    @Test
    void zCostsTwoHealthHitsTheNearestAndStoresAHeart() {
        LivingEntity near = spawn("endermite 3 1 0.5");
        LivingEntity far = spawn("endermite 6 1 0.5");
        act("look 3 1.2 0.5");
        assertTrue(act("key z").contains("[to server] SkillZPacket[]"));
        assertEquals(18.0F, host.player.getHealth());
        assertEquals(22.0F, host.player.getMaxHealth());
        assertEquals(4.0F, near.getHealth());
        assertEquals(8.0F, far.getHealth());
    }

    @Test
    void crimsonSealBleedsTheNextHitAndTheShardRegenerates() {
        // With HC_regeneration set to 2 and the Shard on, X gives regeneration at amplifier 2 and
        // activates the seal.
        act("/magicalcharacters set HC_regeneration 2");
        act("/sh");
        assertTrue(act("key x").contains("[to server] SkillXPacket[]"));
        assertEquals(2, effect(MobEffects.REGENERATION.value()).getAmplifier());
        assertTrue(host.player.getData(ModAttachments.CRIMSON_SEAL.get()).active);

        LivingEntity mite = spawn("endermite 2 1 0.5");
        // The hit spends the seal: the mite bleeds for 200 ticks, and the player's regeneration
        // and the active flag are both cleared.
        act("attack endermite");
        MobEffectInstance bleeding = mite.getEffect(BuiltInRegistries.MOB_EFFECT.wrapAsHolder(MagicalCharactersMod.BLEEDING.get()));
        assertEquals(200, bleeding.getDuration());
        assertNull(effect(MobEffects.REGENERATION.value()), "the spent seal takes its regeneration");
        assertFalse(host.player.getData(ModAttachments.CRIMSON_SEAL.get()).active);
        float afterHit = mite.getHealth();
        // Forty ticks at amplifier 0 are two one-point bleed ticks.
        act("tick 40");
        assertEquals(afterHit - 2.0F, mite.getHealth(), "one point a second");
        act("/magicalcharacters set HC_regeneration 0");
    }

    @Test
    void requiemHoldSpendsHealthIntoSoulsThatHit() {
        LivingEntity mite = spawn("endermite 4 1 0.5");
        act("shift on");
        // After 36 ticks of holding, 19 health is spent down to 1; at one soul per 2, 19 / 2 = 9.5
        // rounds up to 10 souls.
        assertTrue(act("hold c 36").contains("[to server] SkillCPacket[requiemChargeConfirmed=true]"));
        assertEquals(1.0F, host.player.getHealth());
        assertEquals(10, souls().size(), "19 health spent, a soul for each 2");
        act("tick 5");
        // Five ticks later the mite four blocks away has been removed.
        assertTrue(mite.isRemoved(), "a soul's path deals 43 / 4 to what it touches");
        act("tick 25");
        assertTrue(souls().isEmpty(), "without the Blessing they do not come back");
    }

    @Test
    void blessedRequiemSoulsComeBackAndHitOnTheWay() {
        // With the Blessing, the Requiem spends half the health, 20 to 10, and makes 5 souls.
        act("/sh");
        act("shift on");
        act("hold c 36");
        assertEquals(10.0F, host.player.getHealth(), "the Blessing keeps half");
        assertEquals(5, souls().size());
        act("tick 30");
        // A chicken placed beyond the souls' reach, 30 ticks in, is hit by them on their way back.
        LivingEntity chicken = spawn("chicken 12.5 1 0.5");
        act("tick 15");
        assertTrue(souls().stream().allMatch(RequiemSoulEntity::isReturning) && !souls().isEmpty());
        assertTrue(chicken.isRemoved(), "a returning soul hits what lies on its way back");
        // When the souls are gone the C cooldown notify reports 0 seconds.
        assertTrue(act("tick 20").contains("[to client] CooldownNotifyPacket[skill=C seconds=0]"));
        assertTrue(souls().isEmpty());
    }

    @Test
    void shardMeleeBonusAndTheOverlaySoulCount() {
        // With cooldowns off, five Z casts kill five chickens and store five hearts: max health 20
        // + 5 × 2 = 30, and health 20 − 10 = 10.
        act("/gamerule EnableMagicCooldown false");
        for (int i = 0; i < 5; i++) spawn("chicken 3 1 0.5");
        act("look 3 1.2 0.5");
        for (int i = 0; i < 5; i++) act("key z");
        assertEquals(30.0F, host.player.getMaxHealth());
        LivingEntity mite = spawn("endermite 2 1 0.5");
        act("attack endermite");
        // A plain hit does 1 damage, 8 to 7; with the Shard it does 1 + 5 hearts / 5 = 2, 7 to 5.
        assertEquals(7.0F, mite.getHealth());
        act("/sh");
        act("attack endermite");
        assertEquals(5.0F, mite.getHealth(), "1 + 5 hearts / 5");
        act("tick 1");
        // At 10 health the overlay shows (10 − 1) / 2 = 4.5, rounded up to 5.
        assertTrue(act("frame").contains("gui: text \"5\""), "10 health: (10 - 1) / 2 souls, rounded up");
    }

    @Test
    void zWithNoLivingEntityWithinTenBlocksStoresNoHeart() {
        // The endermite at 12 blocks is beyond Z's ten, so the 2 health is still paid, but no
        // heart is stored and nothing is hit.
        LivingEntity far = spawn("endermite 12 1 0.5");
        act("look 12 1.2 0.5");
        act("key z");
        assertEquals(18.0F, host.player.getHealth(), "the cost is paid");
        assertEquals(20.0F, host.player.getMaxHealth());
        assertEquals(8.0F, far.getHealth());
    }

    @Test
    void requiemReleasedBeforeThirtyFourTicksSendsNothing() {
        act("shift on");
        // Releasing after 33 ticks sends no packet, and so does holding 40 without shift; health
        // and souls are left untouched.
        assertFalse(act("hold c 33").contains("SkillCPacket"));
        act("shift off");
        assertFalse(act("hold c 40").contains("SkillCPacket"), "no shift, no requiem");
        assertEquals(20.0F, host.player.getHealth());
        assertTrue(souls().isEmpty());
    }

    @Test
    void heartsStopAtTheMaxHeartCount() {
        // With the cap at 1, the second Z still kills its chicken and costs 2 (20 to 16 over both
        // casts), but max health stops at 22; the last line resets the cap to 256.
        act("/magicalcharacters set HC_maxheartcount 1");
        act("/gamerule EnableMagicCooldown false");
        LivingEntity second = spawn("chicken 3 1 0.5");
        spawn("chicken 3 1 0.5");
        act("look 3 1.2 0.5");
        act("key z");
        act("key z");
        assertTrue(second.isRemoved(), "the second Z hit too");
        assertEquals(16.0F, host.player.getHealth());
        assertEquals(22.0F, host.player.getMaxHealth());
        act("/magicalcharacters set HC_maxheartcount 256");
    }
}
