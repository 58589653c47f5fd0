package com.example.magicalcharacters;

import java.util.Map;
import java.util.UUID;

import host.Host;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

/** One host for the test class (a JVM each); every test plays a fresh player through the launcher's actions. */
public abstract class PlayerTestBase {
    protected static Host host;

    @BeforeAll
    static void start() throws Exception {
        // One host for all tests of the class, so blocks and settings carry over between tests.
        host = Host.start();
    }

    /** A new survival player (new UUID) with nothing saved, alone in the level, the cooldown rule on. */
    @BeforeEach
    void freshPlayer() {
        // Leftover mobs, visuals and wards from an earlier test would meddle with the next.
        host.level.entities().stream().filter(e -> !(e instanceof Player)).forEach(e -> e.discard());
        // Level 4 lets the test run /gamerule and the mod's set commands.
        host.permissionLevel = 4;
        host.player.gameMode.setSurvival(true);
        // A new UUID together with an empty load leaves nothing saved for this player.
        host.player.setUUID(UUID.randomUUID());
        host.load(Map.of());
        act("/gamerule EnableMagicCooldown true");
    }

    protected static String act(String line) {
        return String.join("\n", host.act(line));
    }

    protected static MobEffectInstance effect(MobEffect effect) {
        return host.player.getEffect(BuiltInRegistries.MOB_EFFECT.wrapAsHolder(effect));
    }
}
