/*
 * Serves as the mod's entry point: it wires content registration, chat commands and game event
 * handling for the character and skill system, and holds almost no state of its own. The
 * constructor attaches each deferred register to the mod bus and then subscribes the instance and
 * static handlers to the game bus. Most handlers hand the event straight to a skill handler, or
 * cancel it when one of several lock checks reports the player as locked. The operator commands
 * write balance values into the skill handlers and push trail settings to clients. Login sends the
 * client its character state, and death respawns copy the player attachments onto the new entity.
 */
package com.example.magicalcharacters;

import com.example.magicalcharacters.attachment.ModAttachments;
import com.example.magicalcharacters.block.ModBlocks;
import com.example.magicalcharacters.character.CharacterData;
import com.example.magicalcharacters.character.CharacterType;
import com.example.magicalcharacters.effect.BleedingEffect;
import com.example.magicalcharacters.effect.ModEffects;
import com.example.magicalcharacters.entity.ModEntities;
import com.example.magicalcharacters.item.ModItems;
import com.example.magicalcharacters.network.BalanceConfigSyncPacket;
import com.example.magicalcharacters.network.CharacterSyncPacket;
import com.example.magicalcharacters.network.MagicalCharactersNetwork;
import com.example.magicalcharacters.network.OpenCharacterSelectPacket;
import com.example.magicalcharacters.network.SpellLogic;
import com.example.magicalcharacters.network.SphereSyncPacket;
import com.example.magicalcharacters.network.WristOffsetPacket;
import com.example.magicalcharacters.particle.ModParticles;
import com.example.magicalcharacters.reality.RealityScalerHandler;
import com.example.magicalcharacters.skill.ShadowShamanSkillHandler;
import com.example.magicalcharacters.skill.SkillCHandler;
import com.example.magicalcharacters.skill.SkillXHandler;
import com.example.magicalcharacters.skill.SkillZHandler;
import com.example.magicalcharacters.skill.SpiritCrusherSkillHandler;
import com.example.magicalcharacters.sound.ModSounds;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.function.Supplier;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.GameRules;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The loader builds this class once for the id below and passes the mod event bus to the
 * constructor; everything else is set up from there.
 */
@Mod(MagicalCharactersMod.MOD_ID)
public class MagicalCharactersMod {
    /**
     * Namespace shared by the annotation and the effect register below, so registry ids declared
     * here take the form magicalcharacters:name.
     */
    public static final String MOD_ID = "magicalcharacters";

    /**
     * Registered during static initialisation in the player category with a default of true; the
     * key is what a GameRules lookup needs to read the value for each world.
     */
    public static final GameRules.Key<GameRules.BooleanValue> ENABLE_MAGIC_COOLDOWN =
        GameRules.register("EnableMagicCooldown", GameRules.Category.PLAYER,
            GameRules.BooleanValue.create(true));

    /**
     * Mob effect register in this mod's namespace, kept beside ModEffects.EFFECTS; its entries
     * exist only after the constructor attaches it to the mod bus.
     */
    public static final DeferredRegister<MobEffect> EFFECTS =
        DeferredRegister.create(Registries.MOB_EFFECT, MagicalCharactersMod.MOD_ID);
    /**
     * The supplier resolves only after registration has run; the two constructor arguments are the
     * harmful category and the colour int passed to BleedingEffect.
     */
    public static final Supplier<MobEffect> BLEEDING =
        EFFECTS.register("bleeding", () -> new BleedingEffect(MobEffectCategory.HARMFUL, 0x8B0000));

    /**
     * Registers must be attached here, during construction, because deferred registers only fill
     * in when the mod bus fires its registry events later; the game-bus listeners follow and take
     * effect once the game starts posting events.
     */
    public MagicalCharactersMod(IEventBus modEventBus) {
        EFFECTS.register(modEventBus);
        ModEffects.EFFECTS.register(modEventBus);
        ModAttachments.ATTACHMENT_TYPES.register(modEventBus);
        ModItems.register(modEventBus);
        ModBlocks.register(modEventBus);
        ModEntities.ENTITIES.register(modEventBus);
        ModParticles.PARTICLES.register(modEventBus);
        ModSounds.SOUNDS.register(modEventBus);
        MagicalCharactersNetwork.register(modEventBus);

        // addListener reads the event class from each method's parameter type, so each handler
        // receives only its own event; Pre and Post variants of the same event are separate
        // registrations.
        NeoForge.EVENT_BUS.addListener(this::onRegisterCommands);
        NeoForge.EVENT_BUS.addListener(this::onLivingDamage);
        NeoForge.EVENT_BUS.addListener(this::onLivingDamagePre);    // damage modifiers
        NeoForge.EVENT_BUS.addListener(this::onLivingAttack);       // attack locks
        NeoForge.EVENT_BUS.addListener(this::onPlayerTick);
        // These two listeners split the Spirit Crusher player tick around movement: the Pre one
        // runs before the player moves and the Post one after.
        NeoForge.EVENT_BUS.addListener(this::onSpiritCrusherPreTick);
        NeoForge.EVENT_BUS.addListener(this::onSpiritCrusherPostTick);
        NeoForge.EVENT_BUS.addListener(this::onServerTick);         // Magician tornado/blast tick
        NeoForge.EVENT_BUS.addListener(this::onEntityTickPre);      // Magician control, Shadow Shaman tick
        NeoForge.EVENT_BUS.addListener(this::onEntityTickPost);     // Shadow Shaman post-movement tick
        NeoForge.EVENT_BUS.addListener(this::onAttackEntity);       // attack locks
        NeoForge.EVENT_BUS.addListener(this::onRightClickItem);     // item use lock
        NeoForge.EVENT_BUS.addListener(this::onRightClickBlock);    // block use lock
        NeoForge.EVENT_BUS.addListener(this::onEntityInteract);     // entity interaction lock
        NeoForge.EVENT_BUS.addListener(this::onLeftClickBlock);     // left-click lock
        NeoForge.EVENT_BUS.addListener(this::onPlayerClone);
        NeoForge.EVENT_BUS.addListener(this::onPlayerLogin);
        // A static method reference, so it is registered without an instance of its class.
        NeoForge.EVENT_BUS.addListener(DelayedTaskManager::onServerTick);
    }
    /**
     * Builds three command roots. /magicalcharacters set changes a live balance value and setdef
     * changes the default kept by the same handler, both at permission level 2. Brigadier checks
     * each argument against its declared range before an executes method runs, so the setters
     * below never receive, say, a hex time of 0 or a heart count of 300.
     */
    private void onRegisterCommands(RegisterCommandsEvent event) {
        // /character has no permission requirement, so any player can reopen the selection screen
        // this way.
        event.getDispatcher().register(
            Commands.literal("character")
                .executes(ctx -> {
                    // Only a player can be sent the packet; from the console or a command block
                    // the entity is null or not a ServerPlayer and the command reports failure
                    // with 0.
                    var entity = ctx.getSource().getEntity();
                    if (entity instanceof net.minecraft.server.level.ServerPlayer player) {
                        PacketDistributor.sendToPlayer(player, new OpenCharacterSelectPacket());
                        return 1;
                    }
                    return 0;
                })
        );

        // Operator command family: /magicalcharacters set <key> <value>.
        event.getDispatcher().register(Commands.literal("magicalcharacters")
            .then(Commands.literal("set")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("SC_acceleration")
                    .then(Commands.argument("value", DoubleArgumentType.doubleArg(0.0001D, 10.0D))
                        .executes(MagicalCharactersMod::setSCAcceleration)))
                // Heart Collector Shard regeneration level. Amplifier 0 is
                // Regeneration 1, so "1" means Regeneration 2.
                .then(Commands.literal("HC_regeneration")
                    .then(Commands.argument("level", IntegerArgumentType.integer(0, 9))
                        .executes(MagicalCharactersMod::setHCRegen)))
                // Heart Collector max heart count.
                .then(Commands.literal("HC_maxheartcount")
                    .then(Commands.argument("value", IntegerArgumentType.integer(1, 256))
                        .executes(MagicalCharactersMod::setHCMaxHeartCount)))
                // Heart Collector trail length.
                .then(Commands.literal("HC_traillength")
                    .then(Commands.argument("value", DoubleArgumentType.doubleArg(0.05D, 20.0D))
                        .executes(MagicalCharactersMod::setHCTrailLength)))
                // Heart Collector trail width.
                .then(Commands.literal("HC_trailwidth")
                    .then(Commands.argument("value", DoubleArgumentType.doubleArg(0.005D, 1.0D))
                        .executes(MagicalCharactersMod::setHCTrailWidth)))
                // Shadow Shaman Hex duration in seconds.
                .then(Commands.literal("SS_hextime")
                    .then(Commands.argument("value", DoubleArgumentType.doubleArg(0.1D, 60.0D))
                        .executes(MagicalCharactersMod::setSSHexTime)))
                // Shadow Shaman maximum Z enemies.
                .then(Commands.literal("SS_maxenemy")
                    .then(Commands.argument("value", IntegerArgumentType.integer(1, 64))
                        .executes(MagicalCharactersMod::setSSMaxEnemy)))
                // Shadow Shaman lightning emission.
                .then(Commands.literal("SS_emission")
                    .then(Commands.argument("value", DoubleArgumentType.doubleArg(0.0D, 1.0D))
                        .executes(MagicalCharactersMod::setSSEmission)))
                // Shadow Shaman C lightning count.
                .then(Commands.literal("SS_Clightningcount")
                    .then(Commands.argument("value", IntegerArgumentType.integer(1, 16))
                        .executes(MagicalCharactersMod::setSSCLightningCount)))
                // Magician EMP duration in seconds.
                .then(Commands.literal("M_emptime")
                    .then(Commands.argument("value", DoubleArgumentType.doubleArg(0.1D, 60.0D))
                        .executes(MagicalCharactersMod::setMEmpTime)))
                // Magician Tornado duration in seconds.
                .then(Commands.literal("M_tornadotime")
                    .then(Commands.argument("value", DoubleArgumentType.doubleArg(0.6D, 60.0D))
                        .executes(MagicalCharactersMod::setMTornadoTime)))
                // Magician Meteor angle in degrees.
                .then(Commands.literal("M_meteorangle")
                    .then(Commands.argument("value", DoubleArgumentType.doubleArg(1.0D, 89.0D))
                        .executes(MagicalCharactersMod::setMMeteorAngle)))
            )
            // Change default values.
            .then(Commands.literal("setdef")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("SC_acceleration")
                    .then(Commands.argument("value", DoubleArgumentType.doubleArg(0.0001D, 10.0D))
                        .executes(MagicalCharactersMod::setDefaultSCAcceleration)))
                .then(Commands.literal("HC_regeneration")
                    .then(Commands.argument("level", IntegerArgumentType.integer(0, 9))
                        .executes(MagicalCharactersMod::setDefaultHCRegen)))
                .then(Commands.literal("HC_maxheartcount")
                    .then(Commands.argument("value", IntegerArgumentType.integer(1, 256))
                        .executes(MagicalCharactersMod::setDefaultHCMaxHeartCount)))
                .then(Commands.literal("HC_traillength")
                    .then(Commands.argument("value", DoubleArgumentType.doubleArg(0.05D, 20.0D))
                        .executes(MagicalCharactersMod::setDefaultHCTrailLength)))
                .then(Commands.literal("HC_trailwidth")
                    .then(Commands.argument("value", DoubleArgumentType.doubleArg(0.005D, 1.0D))
                        .executes(MagicalCharactersMod::setDefaultHCTrailWidth)))
                .then(Commands.literal("SS_hextime")
                    .then(Commands.argument("value", DoubleArgumentType.doubleArg(0.1D, 60.0D))
                        .executes(MagicalCharactersMod::setDefaultSSHexTime)))
                .then(Commands.literal("SS_maxenemy")
                    .then(Commands.argument("value", IntegerArgumentType.integer(1, 64))
                        .executes(MagicalCharactersMod::setDefaultSSMaxEnemy)))
                .then(Commands.literal("SS_emission")
                    .then(Commands.argument("value", DoubleArgumentType.doubleArg(0.0D, 1.0D))
                        .executes(MagicalCharactersMod::setDefaultSSEmission)))
                .then(Commands.literal("SS_Clightningcount")
                    .then(Commands.argument("value", IntegerArgumentType.integer(1, 16))
                        .executes(MagicalCharactersMod::setDefaultSSCLightningCount)))
                .then(Commands.literal("M_emptime")
                    .then(Commands.argument("value", DoubleArgumentType.doubleArg(0.1D, 60.0D))
                        .executes(MagicalCharactersMod::setDefaultMEmpTime)))
                .then(Commands.literal("M_tornadotime")
                    .then(Commands.argument("value", DoubleArgumentType.doubleArg(0.6D, 60.0D))
                        .executes(MagicalCharactersMod::setDefaultMTornadoTime)))
                .then(Commands.literal("M_meteorangle")
                    .then(Commands.argument("value", DoubleArgumentType.doubleArg(1.0D, 89.0D))
                        .executes(MagicalCharactersMod::setDefaultMMeteorAngle)))
            )
            .then(Commands.literal("wristoffset")
                .requires(source -> source.hasPermission(2))
                .executes(ctx -> {
                    // Running wristoffset with no coordinates only prints usage; the x, y and z
                    // branch accepts each value from -8 to 8 blocks.
                    var entity = ctx.getSource().getEntity();
                    if (entity instanceof net.minecraft.server.level.ServerPlayer player) {
                        player.sendSystemMessage(Component.literal(
                            "Usage: /magicalcharacters wristoffset <x> <y> <z> (first-person only, in blocks)"));
                        return 1;
                    }
                    return 0;
                })
                .then(Commands.argument("x", DoubleArgumentType.doubleArg(-8.0D, 8.0D))
                    .then(Commands.argument("y", DoubleArgumentType.doubleArg(-8.0D, 8.0D))
                        .then(Commands.argument("z", DoubleArgumentType.doubleArg(-8.0D, 8.0D))
                            .executes(MagicalCharactersMod::setWristOffset)))))
        );

        // /sh toggles both Aghanim effects on the caller.
        event.getDispatcher().register(
            Commands.literal("sh")
                .requires(source -> source.hasPermission(2))
                .executes(ctx -> applyAghanimEffects(ctx.getSource()))
        );
    }

    /**
     * The value reaching here is already bounded to 0.0001..10 by the argument type; %.4f prints
     * 0.5 as 0.5000. The confirmation goes only to player sources, yet 1 is returned for any
     * source, so console use still counts as success.
     */
    private static int setSCAcceleration(CommandContext<CommandSourceStack> ctx) {
        double value = DoubleArgumentType.getDouble(ctx, "value");
        SpiritCrusherSkillHandler.setAcceleration(value);
        if (ctx.getSource().getEntity() instanceof ServerPlayer player) {
            player.sendSystemMessage(Component.literal(
                String.format("Spirit Crusher acceleration set to %.4f", value)));
        }
        return 1;
    }

    /**
     * Same path as the live setter, but calls setDefaultAcceleration; how the default relates to
     * the live value is up to SpiritCrusherSkillHandler.
     */
    private static int setDefaultSCAcceleration(CommandContext<CommandSourceStack> ctx) {
        double value = DoubleArgumentType.getDouble(ctx, "value");
        SpiritCrusherSkillHandler.setDefaultAcceleration(value);
        if (ctx.getSource().getEntity() instanceof ServerPlayer player) {
            player.sendSystemMessage(Component.literal(
                String.format("Spirit Crusher default acceleration set to %.4f", value)));
        }
        return 1;
    }

    /**
     * The stored value is the raw amplifier; only the message adds one, so the accepted range 0..9
     * appears as Regeneration 1 to Regeneration 10.
     */
    private static int setDefaultHCRegen(CommandContext<CommandSourceStack> ctx) {
        int amplifier = IntegerArgumentType.getInteger(ctx, "level");
        SkillXHandler.setDefaultShardRegenAmplifier(amplifier);
        if (ctx.getSource().getEntity() instanceof ServerPlayer player) {
            player.sendSystemMessage(Component.literal(
                String.format("Heart Collector default Shard regeneration set to Regeneration %d",
                    amplifier + 1)));
        }
        return 1;
    }

    /**
     * Live counterpart of the default setter above, with the same plus-one display: level 0 reads
     * as Regeneration 1.
     */
    private static int setHCRegen(CommandContext<CommandSourceStack> ctx) {
        int amplifier = IntegerArgumentType.getInteger(ctx, "level");
        SkillXHandler.setShardRegenAmplifier(amplifier);
        if (ctx.getSource().getEntity() instanceof ServerPlayer player) {
            player.sendSystemMessage(Component.literal(
                String.format("Heart Collector Shard regeneration set to Regeneration %d",
                    amplifier + 1)));
        }
        return 1;
    }

    /**
     * Unlike the other setters, a non-player source returns 0 before any argument is read. Nothing
     * is stored on the server: the offset goes in a packet to the caller alone, and %.3f echoes
     * 0.1 as 0.100.
     */
    private static int setWristOffset(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        if (!(src.getEntity() instanceof ServerPlayer player)) return 0;
        double x = DoubleArgumentType.getDouble(ctx, "x");
        double y = DoubleArgumentType.getDouble(ctx, "y");
        double z = DoubleArgumentType.getDouble(ctx, "z");
        PacketDistributor.sendToPlayer(player, new WristOffsetPacket(x, y, z));
        player.sendSystemMessage(Component.literal(
            String.format("First-person wrist offset set to %.3f %.3f %.3f", x, y, z)));
        return 1;
    }

    /** Heart Collector max heart count. */
    private static int setHCMaxHeartCount(CommandContext<CommandSourceStack> ctx) {
        // Accepted range is 1..256 hearts; the value goes to SkillZHandler unchanged and report
        // confirms it.
        int value = IntegerArgumentType.getInteger(ctx, "value");
        SkillZHandler.setMaxStoredHearts(value);
        return report(ctx, String.format("Heart Collector max heart count set to %d", value));
    }

    /** Heart Collector trail length. */
    private static int setHCTrailLength(CommandContext<CommandSourceStack> ctx) {
        // The setter runs before syncHCTrailConfig, which reads the length back from
        // SkillCHandler, so swapping the two lines would broadcast the old value.
        double value = DoubleArgumentType.getDouble(ctx, "value");
        SkillCHandler.setTrailLength(value);
        syncHCTrailConfig(ctx);
        return report(ctx, String.format("Heart Collector trail length set to %.3f", value));
    }

    /** Heart Collector trail width. */
    private static int setHCTrailWidth(CommandContext<CommandSourceStack> ctx) {
        // Same order as the trail length: store first, then broadcast the pair, so clients get the
        // new width together with the current length.
        double value = DoubleArgumentType.getDouble(ctx, "value");
        SkillCHandler.setTrailWidth(value);
        syncHCTrailConfig(ctx);
        return report(ctx, String.format("Heart Collector trail width set to %.3f", value));
    }

    /** Shadow Shaman Hex duration in seconds. */
    private static int setSSHexTime(CommandContext<CommandSourceStack> ctx) {
        // Seconds from 0.1 to 60, passed as a double; any conversion to ticks happens inside
        // ShadowShamanSkillHandler.
        double value = DoubleArgumentType.getDouble(ctx, "value");
        ShadowShamanSkillHandler.setHexTime(value);
        return report(ctx, String.format("Shadow Shaman Hex time set to %.3f s", value));
    }

    /** Shadow Shaman maximum Z enemies. */
    private static int setSSMaxEnemy(CommandContext<CommandSourceStack> ctx) {
        // Bounded to 1..64 enemies by the argument type before it reaches the handler.
        int value = IntegerArgumentType.getInteger(ctx, "value");
        ShadowShamanSkillHandler.setMaxEnemy(value);
        return report(ctx, String.format("Shadow Shaman max Z enemies set to %d", value));
    }

    /** Shadow Shaman lightning emission. */
    private static int setSSEmission(CommandContext<CommandSourceStack> ctx) {
        // Bounded to 0..1 inclusive, so zero is accepted here, unlike most other settings.
        double value = DoubleArgumentType.getDouble(ctx, "value");
        ShadowShamanSkillHandler.setEmission(value);
        return report(ctx, String.format("Shadow Shaman lightning emission set to %.3f", value));
    }

    /** Shadow Shaman C lightning count. */
    private static int setSSCLightningCount(CommandContext<CommandSourceStack> ctx) {
        // Bounded to 1..16 lightning strikes.
        int value = IntegerArgumentType.getInteger(ctx, "value");
        ShadowShamanSkillHandler.setCLightningCount(value);
        return report(ctx, String.format("Shadow Shaman C lightning count set to %d", value));
    }

    /** Default Shadow Shaman C lightning count. */
    private static int setDefaultSSCLightningCount(CommandContext<CommandSourceStack> ctx) {
        // Default counterpart of the C lightning count, same 1..16 bound, confirmed through
        // report.
        int value = IntegerArgumentType.getInteger(ctx, "value");
        ShadowShamanSkillHandler.setDefaultCLightningCount(value);
        return report(ctx, String.format(
                "Shadow Shaman default C lightning count set to %d", value));
    }

    /** Magician EMP duration in seconds. */
    private static int setMEmpTime(CommandContext<CommandSourceStack> ctx) {
        // Seconds from 0.1 to 60, stored through SpellLogic; the live and default EMP values are
        // set by separate methods.
        double value = DoubleArgumentType.getDouble(ctx, "value");
        SpellLogic.setEmpTime(value);
        return report(ctx, String.format("Magician EMP time set to %.3f s", value));
    }

    /** Magician Tornado duration in seconds. */
    private static int setMTornadoTime(CommandContext<CommandSourceStack> ctx) {
        // The tornado lower bound is 0.6 seconds rather than the 0.1 used by the other durations.
        double value = DoubleArgumentType.getDouble(ctx, "value");
        SpellLogic.setTornadoTime(value);
        return report(ctx, String.format("Magician Tornado time set to %.3f s", value));
    }

    /** Magician Meteor angle in degrees. */
    private static int setMMeteorAngle(CommandContext<CommandSourceStack> ctx) {
        // Bounded to 1..89 degrees, so a perfectly flat (0) or vertical (90) angle cannot be set.
        double value = DoubleArgumentType.getDouble(ctx, "value");
        SpellLogic.setMeteorAngle(value);
        return report(ctx, String.format("Magician Meteor angle set to %.3f deg", value));
    }

    /** Default Heart Collector max heart count. */
    private static int setDefaultHCMaxHeartCount(CommandContext<CommandSourceStack> ctx) {
        // Default counterpart of the max heart count; the same 1..256 bound applies.
        int value = IntegerArgumentType.getInteger(ctx, "value");
        SkillZHandler.setDefaultMaxStoredHearts(value);
        return report(ctx, String.format("Default HC max heart count set to %d", value));
    }

    /** Default Heart Collector trail length. */
    private static int setDefaultHCTrailLength(CommandContext<CommandSourceStack> ctx) {
        // After storing the default, the sync broadcasts whatever getTrailLength returns at that
        // moment, so clients see the live length rather than necessarily the new default.
        double value = DoubleArgumentType.getDouble(ctx, "value");
        SkillCHandler.setDefaultTrailLength(value);
        syncHCTrailConfig(ctx);
        return report(ctx, String.format("Default HC trail length set to %.3f", value));
    }

    /** Default Heart Collector trail width. */
    private static int setDefaultHCTrailWidth(CommandContext<CommandSourceStack> ctx) {
        // Same sequence as the default length: setDefaultTrailWidth, then a broadcast of the
        // values the getters return.
        double value = DoubleArgumentType.getDouble(ctx, "value");
        SkillCHandler.setDefaultTrailWidth(value);
        syncHCTrailConfig(ctx);
        return report(ctx, String.format("Default HC trail width set to %.3f", value));
    }

    /** Default Shadow Shaman Hex time. */
    private static int setDefaultSSHexTime(CommandContext<CommandSourceStack> ctx) {
        // Default hex time, same 0.1..60 second bound as the live setter.
        double value = DoubleArgumentType.getDouble(ctx, "value");
        ShadowShamanSkillHandler.setDefaultHexTime(value);
        return report(ctx, String.format("Default SS Hex time set to %.3f s", value));
    }

    /** Default Shadow Shaman maximum Z enemies. */
    private static int setDefaultSSMaxEnemy(CommandContext<CommandSourceStack> ctx) {
        // Default max Z enemies, 1..64.
        int value = IntegerArgumentType.getInteger(ctx, "value");
        ShadowShamanSkillHandler.setDefaultMaxEnemy(value);
        return report(ctx, String.format("Default SS max Z enemies set to %d", value));
    }

    /** Default Shadow Shaman lightning emission. */
    private static int setDefaultSSEmission(CommandContext<CommandSourceStack> ctx) {
        // Default emission, 0..1 inclusive.
        double value = DoubleArgumentType.getDouble(ctx, "value");
        ShadowShamanSkillHandler.setDefaultEmission(value);
        return report(ctx, String.format("Default SS lightning emission set to %.3f", value));
    }

    /** Default Magician EMP time. */
    private static int setDefaultMEmpTime(CommandContext<CommandSourceStack> ctx) {
        // Default EMP time, 0.1..60 seconds.
        double value = DoubleArgumentType.getDouble(ctx, "value");
        SpellLogic.setDefaultEmpTime(value);
        return report(ctx, String.format("Default M EMP time set to %.3f s", value));
    }

    /** Default Magician Tornado time. */
    private static int setDefaultMTornadoTime(CommandContext<CommandSourceStack> ctx) {
        // Default tornado time keeps the 0.6 second lower bound.
        double value = DoubleArgumentType.getDouble(ctx, "value");
        SpellLogic.setDefaultTornadoTime(value);
        return report(ctx, String.format("Default M Tornado time set to %.3f s", value));
    }

    /** Default Magician Meteor angle. */
    private static int setDefaultMMeteorAngle(CommandContext<CommandSourceStack> ctx) {
        // Default meteor angle, 1..89 degrees.
        double value = DoubleArgumentType.getDouble(ctx, "value");
        SpellLogic.setDefaultMeteorAngle(value);
        return report(ctx, String.format("Default M Meteor angle set to %.3f deg", value));
    }

    /**
     * Shared tail for most setters: the text goes only to a player source, and 1 is returned
     * either way, so command blocks and the console record success without seeing a message.
     */
    private static int report(CommandContext<CommandSourceStack> ctx, String message) {
        if (ctx.getSource().getEntity() instanceof ServerPlayer player) {
            player.sendSystemMessage(Component.literal(message));
        }
        return 1;
    }

    // Pushes the current HC trail config to every connected client.
    private static void syncHCTrailConfig(CommandContext<CommandSourceStack> ctx) {
        // The server is reached through the calling player's level, so a non-player source returns
        // here and no client receives the new values.
        if (!(ctx.getSource().getEntity() instanceof ServerPlayer sourcePlayer)) {
            return;
        }
        // Both values are read once before the loop, so every client gets the same length and
        // width pair.
        double length = SkillCHandler.getTrailLength();
        double width = SkillCHandler.getTrailWidth();
        var server = sourcePlayer.serverLevel().getServer();
        // Every connected player is sent the pair, the caller included, one packet each.
        for (var p : server.getPlayerList().getPlayers()) {
            PacketDistributor.sendToPlayer(p, new BalanceConfigSyncPacket(length, width));
        }
    }

    // /sh: grants or removes both the Aghanim Shard and the Aghanim Blessing on the caller.
    // Toggles: if either is already present, both are removed together. Otherwise adds an
    // infinite-duration instance of each without particles.
    private static int applyAghanimEffects(CommandSourceStack source) {
        // Console and command-block sources get 0 and no effect change.
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            return 0;
        }

        // hasEffect, removeEffect and MobEffectInstance take a Holder, so both registered effects
        // are wrapped before use.
        Holder<MobEffect> shard = BuiltInRegistries.MOB_EFFECT.wrapAsHolder(ModEffects.AGHANIM_SHARD.get());
        Holder<MobEffect> blessing = BuiltInRegistries.MOB_EFFECT.wrapAsHolder(ModEffects.AGHANIM_BLESSING.get());

        // Having either effect counts as on, so a player holding only the scepter-granted Blessing
        // loses it here too; if the scepter is still in the hotbar, checkScepterHotbar adds a
        // timed one back within 10 ticks.
        if (player.hasEffect(shard) || player.hasEffect(blessing)) {
            player.removeEffect(shard);
            player.removeEffect(blessing);
            player.sendSystemMessage(Component.literal("Aghanim Shard + Aghanim Blessing removed."));
        } else {
            // duration -1 = infinite; amplifier 0; no particles; icon shown.
            player.addEffect(new MobEffectInstance(shard, MobEffectInstance.INFINITE_DURATION, 0, false, false, true));
            // The Blessing is infinite here, which is the case checkScepterHotbar leaves alone
            // when the scepter is not in the hotbar.
            player.addEffect(new MobEffectInstance(blessing, MobEffectInstance.INFINITE_DURATION, 0, false, false, true));
            player.sendSystemMessage(Component.literal("Aghanim Shard + Aghanim Blessing applied."));
        }
        // Both branches return 1, so removing and applying each count as success.
        return 1;
    }

    /**
     * Post damage fires after the amount is final and is passed to SkillXHandler untouched.
     */
    private void onLivingDamage(LivingDamageEvent.Post event) {
        SkillXHandler.onLivingDamage(event);
    }

    /**
     * The three modifiers run on the same event in this order, so each receives whatever damage
     * value the earlier ones left; reordering them can change the final amount.
     */
    private void onLivingDamagePre(net.neoforged.neoforge.event.entity.living.LivingDamageEvent.Pre event) {
        // Skill Z melee damage modifier.
        SkillZHandler.modifyMeleeDamage(event);

        // Reality Scaler damage modifier.
        RealityScalerHandler.modifyDamage(event);

        // Spirit Crusher outgoing damage modifier.
        SpiritCrusherSkillHandler.modifyOutgoingDamage(event);
    }

    // Server tick — advances Magician tornado victims and blast controls.
    private void onServerTick(ServerTickEvent.Post event) {
        // Runs once per server tick after the tick's work, with tornado victims advanced before
        // blast controls.
        SpellLogic.tickTornadoVictims();
        SpellLogic.tickBlastControls();
    }

    // Entity pre-tick — applies Magician control to controlled entities.
    private void onEntityTickPre(net.neoforged.neoforge.event.tick.EntityTickEvent.Pre event) {
        // Client entities are skipped. The Magician control tick receives every server entity,
        // while the Shadow Shaman tick receives only living ones.
        if (event.getEntity().level().isClientSide()) return;
        SpellLogic.tickControlledEntity(event.getEntity());

        // Shadow Shaman per-entity tick before movement.
        if (event.getEntity() instanceof net.minecraft.world.entity.LivingEntity livingTarget) {
            ShadowShamanSkillHandler.tick(livingTarget);
        }
    }

    // Entity post-tick — runs after entity movement is applied.
    private void onEntityTickPost(net.neoforged.neoforge.event.tick.EntityTickEvent.Post event) {
        // Post counterpart of the tick above, for living entities only, after movement for this
        // tick has been applied.
        if (event.getEntity().level().isClientSide()) return;
        if (event.getEntity() instanceof net.minecraft.world.entity.LivingEntity livingTarget) {
            ShadowShamanSkillHandler.tickAfterMovement(livingTarget);
        }
    }

    // Cancels incoming damage from attack-locked attackers and to players casting Spirit Crusher C.
    private void onLivingAttack(net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent event) {
        // Attack-locked Shadow Shaman player as the source.
        if (event.getSource().getEntity() instanceof net.minecraft.server.level.ServerPlayer shaman
                && ShadowShamanSkillHandler.isAttackLocked(shaman)) {
            // Incoming-damage checks run in order and the first match cancels and returns. A
            // locked shaman as the damage source is checked first, whatever the target is.
            event.setCanceled(true);
            return;
        }
        // Spirit Crusher casting C takes no damage.
        if (event.getEntity() instanceof net.minecraft.server.level.ServerPlayer self
                && SpiritCrusherSkillHandler.isCastingC(self)) {
            // This check looks at the victim, not the source: a player casting Spirit Crusher C
            // has all incoming damage cancelled.
            event.setCanceled(true);
            return;
        }
        // Attackers locked by Reality Scaler deal no damage.
        if (event.getSource().getEntity() instanceof net.minecraft.world.entity.LivingEntity attackerInHole && RealityScalerHandler.isHoleLocked(attackerInHole)) {
            // Any living attacker counts, mobs included, as long as isHoleLocked reports it
            // locked.
            event.setCanceled(true);
            return;
        }

        // Reached only when no lock above cancelled the damage; the handler decides on hexed
        // attackers itself.
        ShadowShamanSkillHandler.preventHexedAttacks(event);
    }

    // Player melee attacks: cancelled while attack-, tornado-, blast- or hole-locked.
    private void onAttackEntity(AttackEntityEvent event) {
        // Melee by a player: the shaman attack lock applies only to server players, then the
        // tornado, blast and hole locks apply to any player, and the two skill handlers see only
        // attacks that passed every lock.
        if (event.getEntity() instanceof net.minecraft.server.level.ServerPlayer ssPlayer
                && ShadowShamanSkillHandler.isAttackLocked(ssPlayer)) {
            event.setCanceled(true);
            return;
        }
        if (SpellLogic.isTornadoLocked(event.getEntity())
                || SpellLogic.isBlastLocked(event.getEntity())
                || RealityScalerHandler.isHoleLocked(event.getEntity())) {
            event.setCanceled(true);
            return;
        }

        // Both skill handlers receive the same event in turn, shaman first, then Spirit Crusher.
        ShadowShamanSkillHandler.onAttackEntity(event);

        SpiritCrusherSkillHandler.onAttackEntity(event);
    }

    // Item use is cancelled while locked.
    private void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        // Uses the shaman action lock, not the attack lock used for melee; the same order of
        // action lock, then tornado, blast and hole locks is repeated in each interaction handler
        // below.
        if (ShadowShamanSkillHandler.isActionLocked(event.getEntity())) {
            event.setCanceled(true);
            return;
        }
        if (SpellLogic.isTornadoLocked(event.getEntity())
                || SpellLogic.isBlastLocked(event.getEntity())
                || RealityScalerHandler.isHoleLocked(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    // Block clicks. Right-clicking an Aether Heart breaks it with drops on the server.
    private void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // The Aether Heart check comes before every lock, so even a locked player can break one by
        // right-clicking. On the client the handler returns without cancelling; on the server it
        // cancels the normal use and breaks the block itself.
        if (event.getEntity().level().getBlockState(event.getPos()).is(com.example.magicalcharacters.block.ModBlocks.AETHER_HEART.get())) {
            if (!event.getEntity().level().isClientSide()) {
                event.setCanceled(true);
                // The true argument drops the block's items, and the player is passed as the
                // entity breaking the block.
                event.getEntity().level().destroyBlock(event.getPos(), true, event.getEntity());
            }
            return;
        }

        // Reached only for blocks other than Aether Hearts, with the same lock sequence as item
        // use.
        if (ShadowShamanSkillHandler.isActionLocked(event.getEntity())) {
            event.setCanceled(true);
            return;
        }
        if (SpellLogic.isTornadoLocked(event.getEntity())
                || SpellLogic.isBlastLocked(event.getEntity())
                || RealityScalerHandler.isHoleLocked(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    // Entity interactions (mounting mobs, trading with villagers, etc.)
    private void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        // Interactions with entities follow the same lock order as item and block use.
        if (ShadowShamanSkillHandler.isActionLocked(event.getEntity())) {
            event.setCanceled(true);
            return;
        }
        if (SpellLogic.isTornadoLocked(event.getEntity())
                || SpellLogic.isBlastLocked(event.getEntity())
                || RealityScalerHandler.isHoleLocked(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    // Left-click on blocks — Aether Hearts cannot be left-clicked; other blocks are locked while locked
    private void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        // Left-clicks on an Aether Heart are cancelled on both sides, before any lock check, so
        // the right-click path above is the way to break one.
        if (event.getEntity().level().getBlockState(event.getPos()).is(com.example.magicalcharacters.block.ModBlocks.AETHER_HEART.get())) {
            event.setCanceled(true);
            return;
        }
        // Other blocks: the action lock first, then the three spell and hole locks.
        if (ShadowShamanSkillHandler.isActionLocked(event.getEntity())) {
            event.setCanceled(true);
            return;
        }
        if (SpellLogic.isTornadoLocked(event.getEntity())
                || SpellLogic.isBlastLocked(event.getEntity())
                || RealityScalerHandler.isHoleLocked(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    /**
     * Post player tick. Reality Scaler runs on both sides; the server-only part then ticks the Z,
     * X and C cooldowns in that order and finally the scepter check.
     */
    private void onPlayerTick(PlayerTickEvent.Post event) {
        // Reality Scaler player tick runs on both sides.
        RealityScalerHandler.tickPlayer(event.getEntity());

        // Server-side cooldown ticks.
        if (!event.getEntity().level().isClientSide() && event.getEntity() instanceof net.minecraft.server.level.ServerPlayer serverPlayer) {
            SkillZHandler.tickCooldowns(serverPlayer);
            SkillXHandler.tickCooldowns(serverPlayer);
            SkillCHandler.tickCooldowns(serverPlayer);
            // Runs every player tick, but the check itself throttles to every tenth tick.
            checkScepterHotbar(serverPlayer);
        }
    }

    // Spirit Crusher server tick before player movement.
    private void onSpiritCrusherPreTick(PlayerTickEvent.Pre event) {
        if (event.getEntity().level().isClientSide()) return;
        if (event.getEntity() instanceof net.minecraft.server.level.ServerPlayer serverPlayer) {
            SpiritCrusherSkillHandler.preTick(serverPlayer);
        }
    }

    // Spirit Crusher server tick after player movement.
    private void onSpiritCrusherPostTick(PlayerTickEvent.Post event) {
        if (event.getEntity().level().isClientSide()) return;
        if (event.getEntity() instanceof net.minecraft.server.level.ServerPlayer serverPlayer) {
            SpiritCrusherSkillHandler.tick(serverPlayer);
        }
    }

    /**
     * Checks if the player has the Aghanim Scepter within their hotbar (0-8 slots).
     * If so, grants them the Aghanim Blessing effect; otherwise removes a non-infinite one.
     */
    private void checkScepterHotbar(net.minecraft.server.level.ServerPlayer player) {
        // Run check every 10 ticks
        if (player.tickCount % 10 != 0) return;

        // Starts false and becomes true at the first hotbar slot holding the scepter, ending the
        // scan there.
        boolean hasScepter = false;
        for (int i = 0; i < 9; i++) {
            if (player.getInventory().getItem(i).is(com.example.magicalcharacters.item.ModItems.AGHANIM_SCEPTER.get())) {
                hasScepter = true;
                break;
            }
        }

        // Wrapped for the same reason as in applyAghanimEffects: the effect calls below take a
        // Holder.
        net.minecraft.core.Holder<net.minecraft.world.effect.MobEffect> blessingHolder = 
            net.minecraft.core.registries.BuiltInRegistries.MOB_EFFECT.wrapAsHolder(ModEffects.AGHANIM_BLESSING.get());

        // A 400-tick instance is added only while none is present. It is not refreshed, so when it
        // expires the next check adds a new one; with checks every 10 ticks that gap is at most 9
        // ticks.
        if (hasScepter) {
            // Apply as a 20-second (400 ticks, 0 amplifier) effect
            if (!player.hasEffect(blessingHolder)) {
                player.addEffect(new net.minecraft.world.effect.MobEffectInstance(blessingHolder, 400, 0, false, false, true));
            }
        } else {
            // Remove if the scepter has left the hotbar, keeping infinite-duration instances
            net.minecraft.world.effect.MobEffectInstance existing = player.getEffect(blessingHolder);
            // A timed Blessing is removed as soon as a check finds no scepter, instead of running
            // out its 400 ticks; an infinite one from /sh stays.
            if (existing != null && !existing.isInfiniteDuration()) {
                player.removeEffect(blessingHolder);
            }
        }
    }

    /**
     * Every logging-in player first gets the current trail length and width, then either the
     * selection screen or their saved state.
     */
    private void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // getData on an attachment returns a default instance when the player has none, so
            // data is not null here.
            CharacterData data = player.getData(ModAttachments.CHARACTER.get());

            PacketDistributor.sendToPlayer(player, new BalanceConfigSyncPacket(
                SkillCHandler.getTrailLength(), SkillCHandler.getTrailWidth()));

            // Survival players without a character get the selection screen.
            if (player.gameMode.isSurvival() && data.character == CharacterType.NONE) {
                // Only players whose game mode isSurvival accepts and who have no character see
                // the screen; a creative player with NONE takes the other branch and is sent the
                // NONE id.
                PacketDistributor.sendToPlayer(player, new OpenCharacterSelectPacket());
            } else {
                // Sent whatever the character is. The Magician attachment is sent too: each sphere
                // becomes its int id in an array, alongside the current spell.
                PacketDistributor.sendToPlayer(player, new CharacterSyncPacket(data.character.id()));
                // Also send the magician's current sphere and spell state.
                com.example.magicalcharacters.character.MagicianData md = player.getData(ModAttachments.MAGICIAN.get());
                PacketDistributor.sendToPlayer(player, new SphereSyncPacket(
                    md.spheres.stream().mapToInt(s -> s.id()).toArray(), md.spell));
            }
        }
    }

    private void onPlayerClone(PlayerEvent.Clone event) {
        // Only death respawns continue; any other clone returns before anything is copied or
        // reset.
        if (!event.isWasDeath()) return;

        var original = event.getOriginal();
        var entity   = event.getEntity();

        // Each attachment is copied only if the old entity had it, and the new entity stores the
        // result of copy() rather than the original's object.
        if (original.hasData(ModAttachments.CHARACTER.get()))
            entity.setData(ModAttachments.CHARACTER.get(),
                original.getData(ModAttachments.CHARACTER.get()).copy());
        if (original.hasData(ModAttachments.MAGICIAN.get()))
            entity.setData(ModAttachments.MAGICIAN.get(),
                original.getData(ModAttachments.MAGICIAN.get()).copy());
        if (original.hasData(ModAttachments.COOLDOWNS.get()))
            entity.setData(ModAttachments.COOLDOWNS.get(),
                original.getData(ModAttachments.COOLDOWNS.get()).copy());

        // Last of the four copies. After it, Spirit Crusher is reset on the new entity through a
        // cast to ServerPlayer, so this listener relies on Clone being raised with server players.
        if (original.hasData(ModAttachments.CRIMSON_SEAL.get()))
            entity.setData(ModAttachments.CRIMSON_SEAL.get(),
                original.getData(ModAttachments.CRIMSON_SEAL.get()).copy());

        // Reset Spirit Crusher state on the new entity.
        SpiritCrusherSkillHandler.reset((ServerPlayer) entity);
    }
}
