// Stand-in for the host (Minecraft 1.21.1 / NeoForge): the start command; one player action a line from standard input.
package host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.stream.StreamSupport;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class Launcher {
    public static void main(String[] args) throws Exception {
        Host host = Host.start();
        System.out.println("Loaded " + host.mods.size() + " mod entry points: "
                + host.mods.stream().map(m -> m.getClass().getSimpleName()).toList());
        BuiltInRegistries.all().forEach(r -> System.out.println("  " + r.key().location() + ": " + fromMod(r) + " from the mod"));
        System.out.println("  attachment types: " + fromMod(NeoForgeRegistries.ATTACHMENT_TYPES)
                + ", payloads: " + host.payloads.getRegistrations().size() + ", key mappings: " + host.keys.mappings.size()
                + ", entity renderers: " + host.renderers.renderers.size() + ", particle providers: " + host.particles.providers.size());
        host.act("status").forEach(System.out::println);
        System.out.println("Ready: one action a line (/command, key z, hold c 40, shift on, click <text>, tick 20, spawn endermite 3 1 0, look x y z, give aghanim_shard, use, attack endermite, die, save, load, frame, status).");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank()) continue;
            System.out.println("> " + line);
            host.act(line).forEach(s -> System.out.println("  " + s));
        }
    }

    private static <T> long fromMod(Registry<T> registry) {
        return StreamSupport.stream(registry.spliterator(), false)
                .filter(v -> "magicalcharacters".equals(registry.getKey(v).getNamespace())).count();
    }
}
