/*
 * Starts a host the way the launcher does and checks what loading left behind. Registry entries
 * are looked up by id in the mod namespace, and the mod's deferred holders must resolve to
 * non-null values. Exact counts are checked for payload registrations, key mappings, renderers and
 * particle providers, and a creative tab must hold the shard item with the cooldown gamerule on.
 */
package com.example.magicalcharacters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.magicalcharacters.attachment.ModAttachments;
import com.example.magicalcharacters.block.ModBlocks;
import com.example.magicalcharacters.entity.ModEntities;
import com.example.magicalcharacters.item.ModItems;
import com.example.magicalcharacters.particle.ModParticles;
import com.example.magicalcharacters.sound.ModSounds;

import host.Host;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import org.junit.jupiter.api.Test;

/** Loading the mod as the launcher does. */
class ModLoadTest {
    private static ResourceLocation id(String path) {
        // Builds an id in the mod's own namespace; for example, id("bleeding") names the mob
        // effect looked up below.
        return ResourceLocation.fromNamespaceAndPath(MagicalCharactersMod.MOD_ID, path);
    }

    @Test
    void loadingFillsEveryRegistryAndRegistersThePayloads() throws Exception {
        Host host = Host.start();

        // Two mods are loaded. The counts that follow are exact, so adding a payload, key mapping,
        // renderer or particle provider means updating them here.
        assertEquals(2, host.mods.size());
        assertNotNull(BuiltInRegistries.MOB_EFFECT.get(id("bleeding")));
        assertNotNull(BuiltInRegistries.MOB_EFFECT.get(id("aghanim_shard")));
        assertNotNull(BuiltInRegistries.ITEM.get(id("aghanim_scepter")));
        assertNotNull(BuiltInRegistries.BLOCK.get(id("ice_wall")));
        assertNotNull(BuiltInRegistries.ENTITY_TYPE.get(id("requiem_soul")));
        assertTrue(ModItems.AETHER_HEART.get() != null && ModBlocks.AETHER_HEART.get() != null);
        assertNotNull(ModEntities.SHAMAN_SPIT.get());
        assertNotNull(ModParticles.REQUIEM_SOUL.get());
        assertEquals(id("requiem_heartbeat"), BuiltInRegistries.SOUND_EVENT.getKey(ModSounds.REQUIEM_HEARTBEAT.get()));
        assertEquals(id("character"), NeoForgeRegistries.ATTACHMENT_TYPES.getKey(ModAttachments.CHARACTER.get()));
        assertEquals(17, host.payloads.getRegistrations().size());
        assertEquals(5, host.keys.mappings.size());
        assertEquals(5, host.renderers.renderers.size());
        assertEquals(13, host.particles.providers.size());
        // Index 1 in host.tabs is the tab expected to accept the shard item.
        assertTrue(host.tabs.get(1).getAccepted().contains(ModItems.AGHANIM_SHARD.get()));
        assertTrue(host.level.getGameRules().getBoolean(MagicalCharactersMod.ENABLE_MAGIC_COOLDOWN));
    }
}
