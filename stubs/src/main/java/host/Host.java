// Stand-in for the host (Minecraft 1.21.1 / NeoForge): loads the mod and runs one player's actions.
package host;

import java.io.File;
import java.lang.reflect.RecordComponent;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.lwjgl.glfw.GLFW;

/**
 * The host's part: finds the mod's @Mod classes, builds them with a mod bus, posts the
 * registration and setup events, starts a server with a flat level and one player, and a client
 * for that player. {@link #act} runs one line of player input and returns what came back.
 */
public final class Host {
    public final IEventBus modBus = BusBuilder.builder().build();
    public final List<Object> mods = new ArrayList<>();
    public final PayloadRegistrar payloads = new PayloadRegistrar();
    public final RegisterKeyMappingsEvent keys = new RegisterKeyMappingsEvent();
    public final EntityRenderersEvent.RegisterRenderers renderers = new EntityRenderersEvent.RegisterRenderers();
    public final RegisterParticleProvidersEvent particles = new RegisterParticleProvidersEvent();
    public final List<BuildCreativeModeTabContentsEvent> tabs = List.of(
            new BuildCreativeModeTabContentsEvent(CreativeModeTabs.BUILDING_BLOCKS),
            new BuildCreativeModeTabContentsEvent(CreativeModeTabs.TOOLS_AND_UTILITIES));
    public final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();
    public final MinecraftServer server = new MinecraftServer();
    public final ServerLevel level = new ServerLevel(server, 0);
    public final Minecraft mc = Minecraft.getInstance();
    public ServerPlayer player;
    /** The player's operator level; a single-player world with cheats gives 4. */
    public int permissionLevel = 4;
    /** The last `save`: the player's attachments as plain values. */
    public Map<String, Object> saved;
    private final List<String> out = new ArrayList<>();
    private int chatSeen;
    private Object lastScreen;

    private Host() {
    }

    /** Loads the mod and logs the player in. */
    public static Host start() throws Exception {
        Host host = new Host();
        host.loadMods();
        host.startServer();
        host.out.clear();
        return host;
    }

    // ===== Mod loading =====

    private void loadMods() throws Exception {
        List<Class<?>> modClasses = new ArrayList<>();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        Enumeration<URL> tomls = loader.getResources("META-INF/neoforge.mods.toml");
        while (tomls.hasMoreElements()) {
            for (String name : classNames(tomls.nextElement())) {
                Class<?> type = Class.forName(name, false, loader);
                if (type.isAnnotationPresent(Mod.class)) modClasses.add(type);
            }
        }
        // Common entry points first, then the client ones: this is a client with its own server.
        modClasses.sort(Comparator.comparing(type -> type.getAnnotation(Mod.class).dist().length == 1 ? 1 : 0));
        for (String vanilla : List.of("net.minecraft.world.level.block.Blocks", "net.minecraft.world.effect.MobEffects",
                "net.minecraft.core.particles.ParticleTypes", "net.minecraft.sounds.SoundEvents",
                "net.minecraft.world.entity.EntityType", "net.minecraft.world.damagesource.DamageTypes")) {
            Class.forName(vanilla, true, loader);
        }
        for (Class<?> type : modClasses) {
            List<Dist> dists = List.of(type.getAnnotation(Mod.class).dist());
            // Only a constructor taking exactly one IEventBus is looked up, so a mod class without
            // one fails to load here. NeoForge's loader also accepts constructors that take a
            // ModContainer or a Dist, in any order.
            if (!dists.contains(Dist.CLIENT)) continue;
            mods.add(type.getConstructor(IEventBus.class).newInstance(modBus));
        }
        List<Registry<?>> registries = new ArrayList<>();
        BuiltInRegistries.all().forEach(registries::add);
        registries.add(NeoForgeRegistries.ATTACHMENT_TYPES);
        for (Registry<?> registry : registries) modBus.post(new RegisterEvent(registry));
        modBus.post(new RegisterPayloadHandlersEvent(payloads));
        modBus.post(new FMLClientSetupEvent());
        modBus.post(keys);
        modBus.post(renderers);
        modBus.post(particles);
        for (BuildCreativeModeTabContentsEvent tab : tabs) modBus.post(tab);
        ClientHost.setParticleProviders(particles);
        ClientHost.setRenderers(renderers);
    }

    /** The classes beside a mods.toml, in its folder or jar. */
    private static List<String> classNames(URL toml) throws Exception {
        List<String> names = new ArrayList<>();
        String path = toml.toString();
        if (path.startsWith("jar:file:")) {
            try (JarFile jar = new JarFile(new File(new URL(path.substring(4, path.indexOf("!/"))).toURI()))) {
                jar.stream().map(e -> e.getName()).filter(n -> n.endsWith(".class")).forEach(n -> names.add(toClassName(n)));
            }
        } else {
            Path root = Path.of(toml.toURI()).getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                files.filter(p -> p.toString().endsWith(".class"))
                        .forEach(p -> names.add(toClassName(root.relativize(p).toString().replace(File.separatorChar, '/'))));
            }
        }
        return names;
    }

    private static String toClassName(String file) {
        return file.substring(0, file.length() - ".class".length()).replace('/', '.');
    }

    // ===== Server, client and network =====

    private void startServer() {
        server.levels.add(level);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands));
        mc.level = new ClientLevel(0);
        mc.player = new LocalPlayer(mc.level);
        mc.level.addFreshEntity(mc.player);
        mc.setConnection(new ClientPacketListener(this::toServer));
        PacketDistributor.toClient = this::toClient;
        login(new ServerPlayer(level));
    }

    private void login(ServerPlayer newPlayer) {
        player = newPlayer;
        player.setPos(0.5, 1, 0.5);
        level.addFreshEntity(player);
        server.getPlayerList().getPlayers().add(player);
        ClientHost.mirror(mc.player, player);
        chatSeen = 0;
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    private void toServer(CustomPacketPayload payload) {
        deliver(payload, true, player);
    }

    private void toClient(ServerPlayer target, CustomPacketPayload payload) {
        // The target argument is ignored, so every clientbound payload goes to the one client
        // player. NeoForge sends it only over the chosen player's connection.
        deliver(payload, false, mc.player);
    }

    /** Sends the payload through its registered STREAM_CODEC into a byte buffer and hands the copy read back to its handler. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void deliver(CustomPacketPayload payload, boolean toServer, Player receiver) {
        for (PayloadRegistrar.Registration registration : payloads.getRegistrations()) {
            if (registration.toServer() != toServer || !registration.type().equals(payload.type())) continue;
            ByteBuf buffer = Unpooled.buffer();
            registration.codec().encode(buffer, payload);
            CustomPacketPayload received = (CustomPacketPayload) registration.codec().decode(buffer);
            out.add((toServer ? "[to server] " : "[to client] ") + show(received));
            registration.handler().handle(received, new IPayloadContext() {
                @Override
                public Player player() {
                    return receiver;
                }

                @Override
                public void enqueueWork(Runnable work) {
                    // The work runs at once, on the calling thread, before the handler returns.
                    // NeoForge instead hands it to the main game thread's task queue and returns a
                    // future.
                    work.run();
                }
            });
            return;
        }
        throw new IllegalStateException("No " + (toServer ? "serverbound" : "clientbound") + " payload registered for " + payload.type());
    }

    /** One game tick: the server, the particles it sent, then the client. */
    public void tick() {
        server.tickServer();
        ClientHost.receiveParticles(mc, level);
        ClientHost.tick(mc, player);
    }

    // ===== Player actions =====

    /** Runs one line of input and returns what came back, one line each. */
    public List<String> act(String line) {
        out.clear();
        String[] a = line.trim().split("\\s+");
        try {
            switch (a[0]) {
                case "tick" -> repeat(a.length > 1 ? Integer.parseInt(a[1]) : 1);
                case "key" -> hold(a[1], 0);
                case "hold" -> hold(a[1], Integer.parseInt(a[2]));
                case "shift" -> mc.player.input.shiftKeyDown = a[1].equals("on");
                case "click" -> click(line.trim().substring("click".length()).trim());
                case "esc" -> {
                    if (mc.screen != null) mc.screen.keyPressed(GLFW.GLFW_KEY_ESCAPE, 0, 0);
                }
                case "spawn" -> spawn(a);
                case "look" -> look(new Vec3(d(a[1]), d(a[2]), d(a[3])));
                case "give" -> give(a[1], a.length > 2 ? Integer.parseInt(a[2]) : 1);
                case "select" -> player.getInventory().selected = Integer.parseInt(a[1]);
                case "clear" -> player.getInventory().items.replaceAll(stack -> ItemStack.EMPTY);
                case "use" -> use();
                case "setblock" -> level.setBlock(pos(a), byName(BuiltInRegistries.BLOCK, a[4]).defaultBlockState(), 3);
                case "useblock" -> useBlock(pos(a));
                // Only the event's cancellation is reported, and no block breaking starts
                // afterwards. In the game, an uncancelled left click goes on to begin mining the
                // block.
                case "hit" -> out.add("left click " + (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(player, pos(a))).isCanceled() ? "cancelled" : "starts mining"));
                case "attack" -> {
                    Entity target = target(a[1]);
                    player.attack(target);
                    out.add("attacked " + describe(target));
                }
                case "interact" -> {
                    target(a[1]);
                    out.add("interaction " + (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(player)).isCanceled() ? "cancelled" : "allowed"));
                }
                case "die" -> die();
                case "save" -> {
                    saved = player.saveAttachments();
                    out.add("saved " + saved);
                }
                case "load" -> load(saved);
                case "frame" -> out.addAll(ClientHost.frame(mc));
                case "status" -> status();
                case "op" -> permissionLevel = Integer.parseInt(a[1]);
                case "food" -> {
                    int food = Integer.parseInt(a[1]);
                    if (food < 0 || food > 20) throw new IllegalArgumentException("food level " + food + " is not in 0-20");
                    player.getFoodData().setFoodLevel(food);
                    out.add("food level " + food);
                }
                case "console" -> {
                    if (a.length < 2 || !a[1].startsWith("/")) throw new IllegalArgumentException("console runs a /command");
                    execute(line.trim().substring("console".length()).trim().substring(1), new CommandSourceStack(null, 4));
                }
                default -> {
                    if (!line.startsWith("/")) throw new IllegalArgumentException("unknown action: " + a[0]);
                    command(line.substring(1));
                }
            }
        } catch (RuntimeException e) {
            out.add("error: " + e);
        }
        report();
        return new ArrayList<>(out);
    }

    private void repeat(int ticks) {
        for (int i = 0; i < ticks; i++) tick();
    }

    private KeyMapping key(String name) {
        int code = switch (name) {
            case "m4" -> GLFW.GLFW_MOUSE_BUTTON_4;
            case "m5" -> GLFW.GLFW_MOUSE_BUTTON_5;
            default -> GLFW.GLFW_KEY_A + (Character.toUpperCase(name.charAt(0)) - 'A');
        };
        return keys.mappings.stream().filter(k -> k.keyCode == code).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no key mapping on " + name));
    }

    /**
     * Holds the key down over the given number of game ticks (none: a click), then lets it go; the
     * next client tick reads it. While a screen is open, the screen gets the key instead.
     */
    private void hold(String name, int ticks) {
        KeyMapping key = key(name);
        if (mc.screen != null) mc.screen.keyPressed(key.keyCode, 0, 0);
        else key.setDown(true);
        repeat(ticks);
        key.setDown(false);
        ClientHost.tick(mc, player);
    }

    private void click(String text) {
        if (mc.screen == null) throw new IllegalStateException("no screen is open");
        mc.screen.renderables.stream()
                .filter(r -> r instanceof Button b && b.getMessage().getString().equals(text)).map(r -> (Button) r)
                .findFirst().orElseThrow(() -> new IllegalArgumentException("no button " + text)).onPress();
    }

    private void spawn(String[] a) {
        Entity entity = byName(BuiltInRegistries.ENTITY_TYPE, a[1]).create(level);
        entity.setPos(d(a[2]), d(a[3]), d(a[4]));
        if (a.length > 5) {
            if (!(entity instanceof LivingEntity living)) throw new IllegalArgumentException(a[1] + " has no health");
            living.getAttribute(Attributes.MAX_HEALTH).setBaseValue(d(a[5]));
            living.setHealth((float) d(a[5]));
        }
        level.addFreshEntity(entity);
        out.add("spawned " + describe(entity));
    }

    /** Turns the player to face the point, as the mouse would. */
    private void look(Vec3 at) {
        Vec3 d = at.subtract(player.getEyePosition(1.0F));
        player.setYRot((float) Math.toDegrees(Math.atan2(-d.x, d.z)));
        player.setXRot((float) Math.toDegrees(-Math.atan2(d.y, Math.sqrt(d.x * d.x + d.z * d.z))));
        ClientHost.tick(mc, player);
    }

    private void give(String name, int count) {
        Item item = byName(BuiltInRegistries.ITEM, name);
        List<ItemStack> items = player.getInventory().items;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isEmpty()) {
                items.set(i, new ItemStack(item, count));
                out.add("gave " + name + " in slot " + i);
                return;
            }
        }
        throw new IllegalStateException("inventory full");
    }

    /** Right click with the main hand item. */
    private void use() {
        if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player)).isCanceled()) {
            out.add("item use cancelled");
            return;
        }
        ItemStack stack = player.getItemInHand(InteractionHand.MAIN_HAND);
        if (stack.isEmpty()) throw new IllegalStateException("main hand is empty");
        out.add("use " + BuiltInRegistries.ITEM.getKey(stack.getItem()) + ": " + stack.getItem().use(level, player, InteractionHand.MAIN_HAND).getResult());
    }

    private void useBlock(BlockPos pos) {
        boolean cancelled = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, pos)).isCanceled();
        out.add("right click on " + level.getBlockState(pos).getBlock() + (cancelled ? " cancelled" : " allowed"));
    }

    /** The entity with this id, or the nearest one of this type. */
    private Entity target(String what) {
        if (what.matches("\\d+")) return level.getEntity(Integer.parseInt(what));
        EntityType<?> type = byName(BuiltInRegistries.ENTITY_TYPE, what);
        return level.getEntities(player, new AABB(player.position(), player.position()).inflate(64), e -> e.getType() == type)
                .stream().min(Comparator.comparingDouble(e -> e.distanceToSqr(player)))
                .orElseThrow(() -> new IllegalArgumentException("no " + what + " near"));
    }

    /** Death, then the respawn the player asks for on the death screen. */
    private void die() {
        player.setHealth(0.0F);
        player.die(player.damageSources().magic());
        out.add("died");
        player = server.getPlayerList().respawn(player);
        ClientHost.mirror(mc.player, player);
        out.add("respawned");
        chatSeen = 0;
    }

    /** Leaves and joins again with the saved attachments. */
    public void load(Map<String, Object> data) {
        if (data == null) throw new IllegalStateException("nothing saved");
        // The rejoined player keeps only its UUID, its survival flag and the saved attachments.
        // login then always places it at (0.5, 1, 0.5). A real rejoin restores the full saved
        // player data, including position, inventory and health.
        ServerPlayer loaded = new ServerPlayer(level);
        loaded.setUUID(player.getUUID());
        loaded.gameMode.setSurvival(player.gameMode.isSurvival());
        loaded.loadAttachments(data);
        player.discard();
        server.getPlayerList().getPlayers().remove(player);
        login(loaded);
        out.add("loaded");
    }

    private void command(String input) {
        String[] a = input.split("\\s+");
        // gamerule is handled here and never reaches the dispatcher. Every rule is treated as a
        // boolean keyed under the PLAYER category, and any text other than "true" parses as false.
        // Vanilla's /gamerule parses each rule by its own type and rejects a bad value.
        if (a[0].equals("gamerule") && a.length == 3) {
            GameRules.BooleanValue rule = level.getGameRules().getRule(new GameRules.Key<>(a[1], GameRules.Category.PLAYER));
            rule.set(Boolean.parseBoolean(a[2]), server);
            out.add("game rule " + a[1] + " is now " + rule.get());
            return;
        }
        // Any mode name other than "survival" turns survival off without an error. Vanilla's
        // /gamemode accepts only survival, creative, adventure and spectator, and refuses anything
        // else.
        if (a[0].equals("gamemode") && a.length == 2) {
            player.gameMode.setSurvival(a[1].equals("survival"));
            out.add("game mode " + a[1]);
            return;
        }
        execute(input, new CommandSourceStack(player, permissionLevel));
    }

    /** What the command gives back to its source: the console's (no entity) marked as such. */
    private void execute(String input, CommandSourceStack source) {
        String to = source.getEntity() == null ? "[console] " : "";
        try {
            out.add(to + "command returned " + commands.execute(input, source));
        } catch (CommandSyntaxException e) {
            out.add(to + "refused: " + e.getMessage());
        }
    }

    private void status() {
        out.add(String.format("health %.1f/%.1f absorption %.1f at %s, game time %d", player.getHealth(), player.getMaxHealth(),
                player.getAbsorptionAmount(), vec(player.position()), level.getGameTime()));
        for (MobEffectInstance effect : player.getActiveEffects()) {
            out.add("effect " + BuiltInRegistries.MOB_EFFECT.getKey(effect.getEffect().value()) + " amplifier "
                    + effect.getAmplifier() + (effect.isInfiniteDuration() ? " infinite" : ""));
        }
        player.saveAttachments().forEach((id, value) -> out.add(id + " " + value));
        for (Entity e : level.getEntities(player, player.getBoundingBox().inflate(32))) out.add("near: " + describe(e));
    }

    /** New chat lines and a screen change since the last action. */
    private void report() {
        List<Component> chat = player.receivedMessages;
        for (; chatSeen < chat.size(); chatSeen++) out.add("[chat] " + chat.get(chatSeen).getString());
        if (mc.screen != lastScreen) {
            lastScreen = mc.screen;
            if (mc.screen == null) {
                out.add("screen closed");
            } else {
                StringBuilder s = new StringBuilder("screen " + mc.screen.getClass().getSimpleName() + ":");
                mc.screen.renderables.forEach(r -> {
                    if (r instanceof Button b) s.append(" [").append(b.getMessage().getString()).append(']');
                });
                out.add(s.toString());
            }
        }
    }

    /** A payload record with its fields, arrays written out. */
    private static String show(CustomPacketPayload payload) {
        if (!payload.getClass().isRecord()) return payload.getClass().getSimpleName();
        StringBuilder s = new StringBuilder(payload.getClass().getSimpleName()).append('[');
        try {
            for (RecordComponent c : payload.getClass().getRecordComponents()) {
                Object value = c.getAccessor().invoke(payload);
                s.append(c.getName()).append('=').append(value instanceof int[] ids ? Arrays.toString(ids) : value).append(' ');
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return s.toString().trim() + ']';
    }

    public static String describe(Entity e) {
        String s = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()) + " #" + e.getId() + " at " + vec(e.position());
        if (e instanceof LivingEntity living) {
            s += String.format(" health %.1f/%.1f", living.getHealth(), living.getMaxHealth());
            for (MobEffectInstance effect : living.getActiveEffects()) {
                s += " effect " + BuiltInRegistries.MOB_EFFECT.getKey(effect.getEffect().value()) + " amplifier " + effect.getAmplifier()
                        + (effect.isInfiniteDuration() ? " infinite" : " " + effect.getDuration() + " ticks");
            }
        }
        if (e instanceof Mob mob && mob.isNoAi()) s += " NoAI";
        if (!e.getTags().isEmpty()) s += " tags " + e.getTags();
        return s;
    }

    private static String vec(Vec3 v) {
        return String.format("(%.2f, %.2f, %.2f)", v.x, v.y, v.z);
    }

    private static double d(String s) {
        return Double.parseDouble(s);
    }

    private static BlockPos pos(String[] a) {
        return new BlockPos(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
    }

    /** The registry entry with this id, or with this path when no namespace is given. */
    private static <T> T byName(Registry<T> registry, String name) {
        for (T value : registry) {
            ResourceLocation key = registry.getKey(value);
            if (key.toString().equals(name) || key.getPath().equals(name)) return value;
        }
        throw new IllegalArgumentException("unknown " + registry.key().location().getPath() + " " + name);
    }
}
