/*
 * Drives the Magician through the shared host as a player would: each test picks the character,
 * presses sphere keys through invoke, casts with the m4 key and advances server ticks. It then
 * reads back entity health, effects, blocks, the packets printed in the action output and the
 * client-side state. The keys z, x and c add QUAS, WEX and EXORT, and the three spheres held pick
 * the spell that V invokes. Spell visuals are checked by the mode numbers of nearby
 * SpellVisualEntity instances. Tests that change a magicalcharacters setting set it back at the
 * end, because the host is static and shared by every test in the class.
 */
package com.example.magicalcharacters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.magicalcharacters.attachment.ModAttachments;
import com.example.magicalcharacters.block.ModBlocks;
import com.example.magicalcharacters.character.SphereType;
import com.example.magicalcharacters.client.CharacterClientData;
import com.example.magicalcharacters.entity.SpellVisualEntity;
import com.example.magicalcharacters.network.SpellLogic;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** The Magician's jobs through keys, packets and server ticks: spheres, invoke, the ten spells, the Exort light. */
class MagicianJobsTest extends PlayerTestBase {
    /** As the Magician: the keys' spheres, then V. */
    private static String invoke(String keys) {
        // The character is chosen only when a screen is open, so a test can call invoke again
        // mid-test without reopening the menu; the keys then add spheres, and V's output is
        // returned for packet checks.
        if (host.mc.screen != null) act("click 3 - Magician");
        for (char k : keys.toCharArray()) act("key " + k);
        return act("key v");
    }

    private static LivingEntity mite(double x, double z) {
        String out = act("spawn endermite " + x + " 1 " + z);
        // The greedy (?s).*# runs across lines to the last '#' in the output, and the digits after
        // it are taken as the entity id; for example, output ending in "#42" yields 42.
        return (LivingEntity) host.level.getEntity(Integer.parseInt(out.replaceAll("(?s).*#(\\d+).*", "$1")));
    }

    private static List<Integer> visuals() {
        // Modes come in the order getEntitiesOfClass returns them, and tests compare them against
        // lists such as [5, 8].
        return spells().stream().map(SpellVisualEntity::getMode).toList();
    }

    private static List<SpellVisualEntity> spells() {
        // The 64-block inflation around the player reaches the meteor's start 25 blocks up and 24
        // blocks back.
        return host.level.getEntitiesOfClass(SpellVisualEntity.class, host.player.getBoundingBox().inflate(64));
    }

    private static boolean is(int x, int y, int z, Block block) {
        return host.level.getBlockState(new BlockPos(x, y, z)).is(block);
    }

    @Test
    void keysZxcAddSpheresSyncedToTheClient() {
        act("click 3 - Magician");
        act("key z");
        act("key x");
        // Three keys give spheres [0, 1, 2] in the sync packet, so z, x and c map to QUAS, WEX and
        // EXORT in that order, matching the client list checked next.
        assertTrue(act("key c").contains("[to client] SphereSyncPacket[spheres=[0, 1, 2] spell=none]"));
        assertEquals(List.of(SphereType.QUAS, SphereType.WEX, SphereType.EXORT), CharacterClientData.spheres());
    }

    @Test
    void fourthSphereDropsTheOldest() {
        // In zxcz the fourth key, QUAS, pushes out the first QUAS, which leaves WEX, EXORT, QUAS
        // on both the server attachment and the client.
        invoke("zxcz");
        assertEquals(List.of(SphereType.WEX, SphereType.EXORT, SphereType.QUAS), host.player.getData(ModAttachments.MAGICIAN.get()).spheres);
        assertEquals(List.of(SphereType.WEX, SphereType.EXORT, SphereType.QUAS), CharacterClientData.spheres());
    }

    @Test
    void invokeNamesTheSpellOnTheHudPanel() {
        act("click 3 - Magician");
        assertTrue(act("frame").contains("\"No spell selected\""));
        // cxz sends spheres [2, 1, 0], so the packet keeps the order in which the keys were
        // pressed.
        assertTrue(invoke("cxz").contains("SphereSyncPacket[spheres=[2, 1, 0] spell=deafening_blast]"));
        assertTrue(act("frame").contains("\"Deafening Blast\""));
    }

    @Test
    void castWithoutSpellOrWithItemInHandSendsNothing() {
        act("click 3 - Magician");
        // An empty string means the cast key produced no packet and no chat line at all.
        assertEquals("", act("key m4"));
        invoke("xxc");
        // With the item in hand the invoked spell must not fire, which the test checks through the
        // missing strength effect.
        act("give aghanim_shard");
        assertEquals("", act("key m4"));
        assertNull(effect(MobEffects.DAMAGE_BOOST.value()));
    }

    @Test
    void spellOnCooldownAnswersItsLetterAndSeconds() {
        invoke("xxc");
        act("key m4");
        // After 100 ticks (5 s) the second cast is refused with the spell's letter A and 25 s
        // left, and the HUD shows the same text.
        act("tick 100");
        assertTrue(act("key m4").contains("[to client] CooldownNotifyPacket[skill=A seconds=25]"));
        assertTrue(act("frame").contains("\"A: 25s\""));
        // With the gamerule off, the same cast goes through without a cooldown notice.
        act("/gamerule EnableMagicCooldown false");
        assertFalse(act("key m4").contains("CooldownNotifyPacket"));
    }

    @Test
    void coldSnapHurtsThenFreezesAndSlows() {
        LivingEntity mite = mite(0.5, 2.5);
        act("look 0.5 1.1 2.5");
        invoke("zzz");
        act("key m4");
        // The endermite starts at 8 health, so 2.0 means the cast dealt 6.
        assertEquals(2.0F, mite.getHealth());
        act("tick 20");
        // Slowness amplifier 255 after 20 ticks is the freeze that follows the first hit.
        assertEquals(255, mite.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
    }

    @Test
    void ghostWalkHidesTheCasterAndSlowsNeighbours() {
        LivingEntity mite = mite(3, 0.5);
        invoke("zzx");
        act("key m4");
        // The caster gets invisibility for 300 ticks and the mite 3 blocks away gets slowness
        // amplifier 2; one tick later the HUD draws the wex texture.
        assertEquals(300, effect(MobEffects.INVISIBILITY.value()).getDuration());
        assertEquals(2, mite.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
        act("tick 1");
        assertTrue(act("frame").contains("gui: blit magicalcharacters:textures/gui/wex.png"));
    }

    @Test
    void iceWallPlacesNineBlocksThatSlowAndWeaken() {
        act("look 0.5 1 -2.5");
        invoke("zzc");
        act("key m4");
        Block ice = ModBlocks.ICE_WALL.get();
        // Ice at x -4 and x 4 but not at x 5 on row z -3 bounds the wall to the nine blocks x -4
        // to 4.
        assertTrue(is(-4, 1, -3, ice) && is(4, 1, -3, ice) && !is(5, 1, -3, ice));
        // The mite is spawned after the cast, inside the wall's row, so its effects come from the
        // wall during the tick and not from the cast itself.
        LivingEntity mite = mite(2.5, -2.5);
        act("tick 1");
        assertEquals(4, mite.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
        assertTrue(mite.hasEffect(MobEffects.WEAKNESS));
    }

    @Test
    void tornadoLiftsForTornadoTimeThenDrops() {
        // M_tornadotime 1 makes the lift last about one second, so both the hold at tick 12 and
        // the drop by tick 22 fit inside the test.
        act("/magicalcharacters set M_tornadotime 1");
        LivingEntity mite = mite(0.5, 5);
        act("look 0.5 1 3.5");
        invoke("zxx");
        act("key m4");
        act("tick 12");
        // After 12 ticks the mite hangs at y 14 with 5 of its 8 health, locked in the tornado,
        // with one visual of mode 3.
        assertEquals(14.0, mite.getY(), 1e-6);
        assertEquals(5.0F, mite.getHealth());
        assertTrue(SpellLogic.isTornadoLocked(mite) && visuals().equals(List.of(3)));
        act("tick 10");
        // By tick 22 the lift is over: the lock is gone and the mite has started down, and 30
        // ticks later it is dead.
        assertTrue(mite.getY() < 14.0 && !SpellLogic.isTornadoLocked(mite));
        act("tick 30");
        assertTrue(mite.isDeadOrDying());
        // The setting goes back to 2.6 because the next test in the class shares this host.
        act("/magicalcharacters set M_tornadotime 2.6");
    }

    @Test
    void empWithShardPullsThenHurtsAfterEmpTimeAndBreaksGlass() {
        act("/magicalcharacters set M_emptime 1");
        act("/sh");
        act("setblock 0 1 6 glass");
        LivingEntity mite = mite(3, 3.5);
        act("look 0.5 1 3.5");
        invoke("xxx");
        act("key m4");
        // Ten ticks in, the mite has been pulled from x 3 to below 2 and floats without gravity,
        // and the glass behind the aimed point is already broken.
        act("tick 10");
        assertTrue(mite.getX() < 2.0 && mite.isNoGravity());
        assertTrue(is(0, 1, 6, Blocks.AIR));
        act("tick 10");
        // At tick 20, the one second set by M_emptime, the damage lands: 8 - 6.8 = 1.2 health,
        // along with slowness amplifier 1 and visuals of modes 5 and 8.
        assertEquals(6.8F, mite.getHealth(), 1e-4);
        assertEquals(1, mite.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
        assertEquals(List.of(5, 8), visuals());
        act("/magicalcharacters set M_emptime 4");
    }

    @Test
    void castAimsAtABlockTheServerSet() {
        act("setblock 0 1 2 stone");
        act("look 0.5 1.5 2");
        invoke("ccc");
        String out = act("key m4");
        // The block coordinates in the cast packet come from the server's stone at (0, 1, 2),
        // which the look ray hits; the stone is cleared afterwards.
        assertTrue(out.contains("blockX=0 blockY=1 blockZ=2"), out);
        act("setblock 0 1 2 air");
    }

    @Test
    void alacrityGivesStrengthHasteAndSpeed() {
        invoke("xxc");
        act("key m4");
        // Alacrity gives strength amplifier 1, haste amplifier 2 and speed lasting 400 ticks.
        assertEquals(1, effect(MobEffects.DAMAGE_BOOST.value()).getAmplifier());
        assertEquals(2, effect(MobEffects.DIG_SPEED.value()).getAmplifier());
        assertEquals(400, effect(MobEffects.MOVEMENT_SPEED.value()).getDuration());
    }

    @Test
    void sunStrikeHitsTheTargetOrWithShardEveryone() {
        LivingEntity target = mite(0.5, 8.5), other = mite(5.5, 0.5);
        act("look 0.5 1 8.5");
        invoke("ccc");
        act("key m4");
        // The cast puts a light block five blocks above the target and makes one mode-0 visual;
        // after 16 ticks the aimed mite is dead and the other mite, 5 blocks aside, still has its
        // full 8.
        assertTrue(is(0, 5, 8, Blocks.LIGHT) && visuals().equals(List.of(0)));
        act("tick 16");
        assertTrue(target.isDeadOrDying() && other.getHealth() == 8.0F);
        // With /sh and cooldowns off, the second cast also kills the mite it was not aimed at,
        // three mode-0 visuals exist together, and the light block has gone.
        act("/sh");
        act("/gamerule EnableMagicCooldown false");
        act("key m4");
        act("tick 16");
        assertTrue(other.isDeadOrDying() && visuals().equals(List.of(0, 0, 0)));
        assertTrue(is(0, 5, 8, Blocks.AIR));
    }

    @Test
    void refresherResetsCooldownsAndTakesTheirTime() {
        invoke("xxc");
        act("key m4");
        // Alacrity goes on cooldown and 100 ticks later has 25 s left, which is the time the
        // refresher reports as refreshed.
        act("tick 100");
        invoke("zcc");
        String out = act("key m4");
        // The refresher takes on the time it cleared: its own R cooldown is the 25 s it refreshed.
        assertTrue(out.contains("CooldownNotifyPacket[skill=R seconds=25]") && out.contains("[chat] Refresher: refreshed 25s of cooldowns"), out);
        invoke("xxc");
        // Alacrity now casts again with no cooldown notice, which shows it was reset.
        assertFalse(act("key m4").contains("CooldownNotifyPacket"));
        invoke("zcc");
        assertTrue(act("key m4").contains("CooldownNotifyPacket[skill=R seconds=25]"));
        act("/gamerule EnableMagicCooldown false");
        // With cooldowns off the refresher still runs and writes its chat line.
        assertTrue(act("key m4").contains("[chat] Refresher: refreshed"));
    }

    @Test
    void chaosMeteorFallsAtTheAngleRollsAndBurnsOrTriplesWithShard() {
        // At 45 degrees the meteor starts as far back as it is high: aimed at z 3.5, y 1, it
        // appears 24 up and 24 back, at y 25 and z -20.5.
        act("/magicalcharacters set M_meteorangle 45");
        LivingEntity mite = mite(0.5, 9);
        act("look 0.5 1 3.5");
        invoke("xcc");
        act("key m4");
        SpellVisualEntity meteor = spells().get(0);
        assertEquals(-20.5, meteor.getZ(), 1e-6);
        assertEquals(25.0, meteor.getY(), 1e-6);
        act("tick 44");
        // By tick 44 it has rolled on to the mite at z 9, leaving it at 1 health and on fire; by
        // tick 74 the mite is dead and the meteor visual is removed.
        assertTrue(mite.getHealth() == 1.0F && mite.getRemainingFireTicks() > 0);
        act("tick 30");
        assertTrue(mite.isDeadOrDying() && visuals().isEmpty());
        act("/sh");
        act("/gamerule EnableMagicCooldown false");
        act("key m4");
        // With /sh the same cast makes three meteors, all of mode 4.
        assertEquals(List.of(4, 4, 4), visuals());
        act("/magicalcharacters set M_meteorangle 55");
    }

    @Test
    void deafeningBlastPushesThenWeakensOrRingsWithBlessing() {
        LivingEntity ahead = mite(0.5, 6);
        invoke("zxc");
        act("key m4");
        // The blast is one mode-1 visual; by tick 13 it has pushed the mite from z 6 past 6.5 and
        // holds it locked, and by tick 53 the lock is off and weakness is applied.
        assertEquals(List.of(1), visuals());
        act("tick 13");
        assertTrue(ahead.getZ() > 6.5 && SpellLogic.isBlastLocked(ahead));
        act("tick 40");
        assertTrue(ahead.hasEffect(MobEffects.WEAKNESS) && !SpellLogic.isBlastLocked(ahead));
        act("/sh");
        act("/gamerule EnableMagicCooldown false");
        LivingEntity beside = mite(4, 0.5);
        act("key m4");
        act("tick 10");
        // After /sh, a mite 4 blocks to the side, off the aim line, is also pushed outward in x
        // and a mode-2 visual appears.
        assertTrue(visuals().contains(2) && beside.getX() > 4.1);
    }

    @Test
    void tripleExortKeepsALightInTheClientLevelOnly() {
        invoke("ccc");
        act("tick 1");
        // After one tick the light exists at (0, 2, 0) only in the client level; the server level
        // still has air there.
        assertTrue(host.mc.level.getBlockState(new BlockPos(0, 2, 0)).is(Blocks.LIGHT));
        assertTrue(is(0, 2, 0, Blocks.AIR));
        // Pressing z adds QUAS and drops an EXORT, so the spheres are no longer triple EXORT and
        // the client light is removed on the next tick.
        act("key z");
        act("tick 1");
        assertTrue(host.mc.level.getBlockState(new BlockPos(0, 2, 0)).isAir());
    }
}
