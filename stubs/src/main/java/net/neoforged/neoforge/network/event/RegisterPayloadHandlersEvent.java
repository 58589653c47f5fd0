// Stand-in for the host (Minecraft 1.21.1 / NeoForge): only what the mod calls.
package net.neoforged.neoforge.network.event;

import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Mod bus: the mod registers its payloads on the registrar the host gives. */
public class RegisterPayloadHandlersEvent extends net.neoforged.bus.api.Event {
    private final PayloadRegistrar registrar;

    public RegisterPayloadHandlersEvent(PayloadRegistrar registrar) {
        this.registrar = registrar;
    }

    /**
     * The version is ignored and one registrar is shared, unlike NeoForge, which returns a new
     * registrar bound to that version.
     */
    public PayloadRegistrar registrar(String version) {
        return registrar;
    }
}
