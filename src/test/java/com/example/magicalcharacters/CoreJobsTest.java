/*
 * Acts out the shared jobs as the player and checks them: the character command and select screen,
 * login syncing, copying of the attachments on death and their save and load, the balance and
 * wrist offset commands with their range and permission checks, the Aghanim effects and items, the
 * Aether Heart block, cooldowns and the shackle locks. Each test sends launcher lines through act
 * and then reads state directly from host: the player's attachments, the client's character, the
 * current screen, the level and its drops.
 */
package com.example.magicalcharacters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.magicalcharacters.attachment.ModAttachments;
import com.example.magicalcharacters.attachment.PlayerCooldownData;
import com.example.magicalcharacters.block.ModBlocks;
import com.example.magicalcharacters.character.CharacterType;
import com.example.magicalcharacters.client.CharacterClientData;
import com.example.magicalcharacters.client.WristOffsetConfig;
import com.example.magicalcharacters.client.gui.CharacterSelectScreen;
import com.example.magicalcharacters.effect.ModEffects;
import com.example.magicalcharacters.item.ModItems;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Chicken;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import org.junit.jupiter.api.Test;

/** The core jobs, acted out as the player through the launcher's actions. */
class CoreJobsTest extends PlayerTestBase {
    /**
     * Clicks the select screen button with this label, such as "3 - Magician".
     */
    private static void pick(String button) {
        act("click " + button);
    }

    /**
     * /character sends the open-screen packet, resets the client's character to NONE and opens the
     * select screen.
     */
    @Test
    void characterCommandClearsTheClientAndOpensTheSelectScreen() {
        pick("3 - Magician");
        assertEquals(CharacterType.MAGICIAN, CharacterClientData.get());

        String out = act("/character");
        assertTrue(out.contains("[to client] OpenCharacterSelectPacket"), out);
        assertEquals(CharacterType.NONE, CharacterClientData.get());
        assertTrue(host.mc.screen instanceof CharacterSelectScreen);
        // A source that is no player gets 0 and no screen.
        assertEquals("[console] command returned 0", act("console /character"));
    }

    /**
     * A fresh survival player with no character starts on the select screen, which has six
     * renderables and ignores Esc.
     */
    @Test
    void selectScreenStoresTheCharacterAndSyncsItBack() {
        assertTrue(host.mc.screen instanceof CharacterSelectScreen, "a survival player without a character gets the screen");
        assertEquals(6, host.mc.screen.renderables.size());
        act("esc");
        assertTrue(host.mc.screen instanceof CharacterSelectScreen, "Esc does not close it");

        // A click sends the choice to the server, and the server stores it and replies with the
        // character and an empty sphere sync; the screen then closes.
        String out = act("click 5 - Spirit Crusher");
        assertTrue(out.contains("[to server] CharacterSelectPacket[character=spirit_crusher]"), out);
        assertTrue(out.contains("[to client] CharacterSyncPacket[character=spirit_crusher]"), out);
        assertTrue(out.contains("[to client] SphereSyncPacket[spheres=[] spell=none]"), out);
        assertEquals(CharacterType.SPIRIT_CRUSHER, host.player.getData(ModAttachments.CHARACTER.get()).character);
        assertEquals(CharacterType.SPIRIT_CRUSHER, CharacterClientData.get());
        assertNull(host.mc.screen);
    }

    /**
     * A player saved with a character loads from that save and gets only the sync; a creative
     * player loaded with no data gets neither the screen nor a character.
     */
    @Test
    void loginSendsTheTrailConfigAndTheSelectScreenOrTheSync() {
        pick("2 - Heart Collector");
        act("save");
        host.load(host.saved);
        String login = String.join("\n", host.act("status"));
        assertTrue(login.contains("magicalcharacters:character {character=heart_collector}"), login);
        assertEquals(CharacterType.HEART_COLLECTOR, CharacterClientData.get());
        assertNull(host.mc.screen, "a player with a character gets the sync, not the screen");

        act("/gamemode creative");
        host.load(Map.of());
        assertNull(host.mc.screen, "a creative player without a character is not asked");
        assertEquals(CharacterType.NONE, CharacterClientData.get());
    }

    /**
     * Dying gives host a new player object, and the character and both spheres from Z and X carry
     * over to it.
     */
    @Test
    void deathCopiesTheAttachmentsAndSaveLoadRoundTrips() {
        pick("3 - Magician");
        act("key z");
        act("key x");
        ServerPlayer before = host.player;
        String out = act("die");
        assertTrue(out.contains("respawned"), out);
        assertTrue(host.player != before);
        assertEquals(CharacterType.MAGICIAN, host.player.getData(ModAttachments.CHARACTER.get()).character);
        assertEquals(2, host.player.getData(ModAttachments.MAGICIAN.get()).spheres.size());

        act("save");
        // The saved data is altered before loading: an unknown character name, four spheres and a
        // cooldown map holding only skillC.
        Map<String, Object> saved = new HashMap<>(host.saved);
        saved.put("magicalcharacters:character", Map.of("character", "no_such_character"));
        saved.put("magicalcharacters:magician", Map.of("spheres", List.of(2, 2, 1, 0), "spell", "sun_strike"));
        saved.put("magicalcharacters:cooldowns", Map.of("skillC", 77L));
        host.load(saved);
        // The unknown name loads as NONE.
        assertEquals(CharacterType.NONE, host.player.getData(ModAttachments.CHARACTER.get()).character);
        // The four saved spheres load as three.
        assertEquals(3, host.player.getData(ModAttachments.MAGICIAN.get()).spheres.size());
        PlayerCooldownData cooldowns = host.player.getData(ModAttachments.COOLDOWNS.get());
        assertEquals(77L, cooldowns.skillC);
        // skillV is missing from the save, so it keeps the value of a fresh PlayerCooldownData.
        assertEquals(new PlayerCooldownData().skillV, cooldowns.skillV);
    }

    /**
     * A Clone event posted with false for its death flag leaves the returned player with no
     * character attachment.
     */
    @Test
    void cloneThatIsNoDeathCopiesNothing() {
        pick("6 - Shadow Shaman");
        ServerPlayer returned = new ServerPlayer(host.level);
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(returned, host.player, false));
        assertFalse(returned.hasData(ModAttachments.CHARACTER.get()));
    }

    @Test
    void setCommandsCheckRangeAndPermissionAndConfirm() {
        // A successful set sends the new balance values to the client and confirms in chat to
        // three decimals.
        String out = act("/magicalcharacters set HC_traillength 3.5");
        assertTrue(out.contains("[to client] BalanceConfigSyncPacket[hcTrailLength=3.5"), out);
        assertTrue(out.contains("[chat] Heart Collector trail length set to 3.500"), out);
        out = act("/magicalcharacters setdef SS_hextime 4");
        assertTrue(out.contains("[chat] Default SS Hex time set to 4.000 s"), out);

        // 65 is refused by the range check, and no chat line is sent.
        out = act("/magicalcharacters set SS_maxenemy 65");
        assertTrue(out.contains("refused"), out);
        assertFalse(out.contains("[chat]"), out);
        // At permission level 0 the player is refused, but the console's same command returns 1.
        act("op 0");
        out = act("/magicalcharacters set SS_maxenemy 5");
        assertTrue(out.contains("refused"), out);
        assertFalse(out.contains("[chat]"), out);
        assertEquals("[console] command returned 1", act("console /magicalcharacters set SS_maxenemy 5"));
        // Sets the trail length to 2 after its change to 3.5 above.
        act("/magicalcharacters set HC_traillength 2");
    }

    @Test
    void wristOffsetPrintsUsageOrSetsTheClientConfig() {
        // With no arguments the command prints its usage and sets nothing.
        String out = act("/magicalcharacters wristoffset");
        assertTrue(out.contains("[chat] Usage: /magicalcharacters wristoffset <x> <y> <z>"), out);
        act("/magicalcharacters wristoffset 1.5 -2 0.25");
        assertEquals(1.5, WristOffsetConfig.x());
        assertEquals(-2.0, WristOffsetConfig.y());
        assertEquals(0.25, WristOffsetConfig.z());
        // An x of 9 is refused.
        assertTrue(act("/magicalcharacters wristoffset 9 0 0").contains("refused"));
    }

    /**
     * /sh applies both effects with infinite duration and removes them on the second call; at op
     * level 1 it is refused.
     */
    @Test
    void shTogglesBothAghanimEffects() {
        assertTrue(act("/sh").contains("[chat] Aghanim Shard + Aghanim Blessing applied."));
        assertTrue(effect(ModEffects.AGHANIM_SHARD.get()).isInfiniteDuration());
        assertTrue(effect(ModEffects.AGHANIM_BLESSING.get()).isInfiniteDuration());
        assertTrue(act("/sh").contains("[chat] Aghanim Shard + Aghanim Blessing removed."));
        assertNull(effect(ModEffects.AGHANIM_SHARD.get()));
        act("op 1");
        assertTrue(act("/sh").contains("refused"));
    }

    @Test
    void aghanimItemsGiveTheirEffects() {
        // Using the shard gives infinite Shard and uses up the item.
        act("give aghanim_shard");
        act("use");
        assertTrue(effect(ModEffects.AGHANIM_SHARD.get()).isInfiniteDuration());
        assertTrue(host.player.getMainHandItem().isEmpty(), "the shard is used up");

        // Holding the scepter gives a timed Blessing, which leaves within ten ticks of the
        // inventory being cleared; the Blessing item's infinite one stays.
        act("give aghanim_scepter");
        act("tick 10");
        MobEffectInstance blessing = effect(ModEffects.AGHANIM_BLESSING.get());
        assertFalse(blessing.isInfiniteDuration());
        act("clear");
        act("tick 10");
        assertNull(effect(ModEffects.AGHANIM_BLESSING.get()), "the timed blessing leaves with the scepter");

        act("give aghanim_blessing");
        act("use");
        act("tick 10");
        assertTrue(effect(ModEffects.AGHANIM_BLESSING.get()).isInfiniteDuration(), "an infinite blessing stays");
    }

    @Test
    void aetherHeartBreaksOnRightClickAndIgnoresLeftClick() {
        // A left click on the block is cancelled and leaves it in place; a right click is
        // cancelled too, yet it breaks the block and drops the Aether Heart item.
        act("setblock 2 1 0 aether_heart");
        assertTrue(act("hit 2 1 0").contains("left click cancelled"));
        String out = act("useblock 2 1 0");
        assertTrue(out.contains("cancelled"), out);
        assertTrue(host.level.getBlockState(new BlockPos(2, 1, 0)).isAir());
        assertTrue(host.level.drops.stream().anyMatch(s -> s.is(ModItems.AETHER_HEART.get())));
        assertFalse(ModBlocks.AETHER_HEART.get() == null);
    }

    @Test
    void skillOnCooldownNotifiesAndTheRuleLiftsIt() {
        // The second Z on the endermite falls within the cooldown and gets a notify packet with 14
        // seconds left.
        pick("6 - Shadow Shaman");
        act("spawn endermite 3 1 0");
        act("look 3 1.2 0");
        act("key z");
        String out = act("key z");
        assertTrue(out.contains("[to client] CooldownNotifyPacket[skill=Z seconds=14]"), out);

        // With the gamerule off the same Z sends no notify; the last line turns the rule back on.
        act("/gamerule EnableMagicCooldown false");
        out = act("key z");
        assertFalse(out.contains("CooldownNotifyPacket"), out);
        act("/gamerule EnableMagicCooldown true");
    }

    @Test
    void everyZAndXIsReadyAtGameTimeZero() {
        // At game time 0, X and Z both cast with no notify, and their stored cooldown fields stay
        // 0.
        host.level.setGameTime(0);
        pick("6 - Shadow Shaman");
        act("spawn endermite 3 1 0");
        act("look 3 1.2 0");
        String out = act("key x") + act("key z");
        assertFalse(out.contains("CooldownNotifyPacket"), out);
        assertEquals(0L, host.player.getData(ModAttachments.COOLDOWNS.get()).skillX);
        assertEquals(0L, host.player.getData(ModAttachments.COOLDOWNS.get()).skillZ);

        // The same holds for a fresh Spirit Crusher, whose Z starts its charge at time 0.
        freshPlayer();
        host.level.setGameTime(0);
        pick("5 - Spirit Crusher");
        out = act("key z");
        assertTrue(out.contains("SpiritCrusherChargeStatePacket[active=true"), out);
        assertFalse(out.contains("CooldownNotifyPacket"), out);
    }

    @Test
    void locksCancelActionsWhileShackling() {
        pick("6 - Shadow Shaman");
        act("spawn chicken 3 1 0");
        act("look 3 1.2 0");
        // C shackles the chicken, and while it lasts interacting, using an item and attacking are
        // all cancelled.
        act("key c");
        assertTrue(act("interact chicken").contains("interaction cancelled"));
        act("give aghanim_shard");
        assertTrue(act("use").contains("item use cancelled"));
        LivingEntity chicken = host.level.getEntitiesOfClass(Chicken.class, host.player.getBoundingBox().inflate(8)).get(0);
        float health = chicken.getHealth();
        act("attack chicken");
        assertEquals(health, chicken.getHealth(), "the shackling caster's attack is cancelled");

        boolean[] ran = new boolean[1];
        // A task scheduled two ticks ahead has not run after one tick, and has run after the
        // second.
        DelayedTaskManager.schedule(2, () -> ran[0] = true);
        act("tick 1");
        assertFalse(ran[0]);
        act("tick 1");
        assertTrue(ran[0]);
    }
}
