// Stand-in for the host (Minecraft 1.21.1 / NeoForge): only what the mod calls.
package net.minecraft.commands;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

/** Who runs a command: an entity (null for the console) and a permission level (0-4). */
public class CommandSourceStack {
    private final Entity entity;
    private final int permissionLevel;
    private final List<Component> failures = new ArrayList<>();

    public CommandSourceStack(Entity entity, int permissionLevel) {
        this.entity = entity;
        this.permissionLevel = permissionLevel;
    }

    public Entity getEntity() {
        return entity;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    // The host reports a refused command here.
    public void sendFailure(Component message) {
        failures.add(message);
    }

    public List<Component> getFailures() {
        return failures;
    }
}
