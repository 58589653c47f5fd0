/*
 * Registers sixteen particle types for the mod, all in one deferred register under the
 * "magicalcharacters" namespace. Each field is a lazy handle returned by the register, and it
 * resolves to its SimpleParticleType only once the register has run on the mod event bus. So
 * register(IEventBus) must be called during mod setup, and code should call get() on a field only
 * after registration. Every type is built with the flag false, so none of them asks to override
 * the client's particle limiter.
 */
package com.example.magicalcharacters.particle;

import java.util.function.Supplier;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModParticles {
    /**
     * Each name passed to register below becomes the path of a namespaced id such as
     * magicalcharacters:requiem_soul, so the names must be unique within this register.
     */
    public static final DeferredRegister<ParticleType<?>> PARTICLES =
            DeferredRegister.create(Registries.PARTICLE_TYPE, "magicalcharacters");

    /**
     * The factory lambda runs when the registry event fires, not when the class loads, which is
     * why the field is a Supplier and not the type itself.
     */
    public static final Supplier<SimpleParticleType> REQUIEM_SOUL = PARTICLES.register(
            "requiem_soul", () -> new SimpleParticleType(false)
    );

    public static final Supplier<SimpleParticleType> REQUIEM_SOUL_TRAIL = PARTICLES.register(
            "requiem_soul_trail", () -> new SimpleParticleType(false)
    );

    public static final Supplier<SimpleParticleType> REQUIEM_BLACK_SMOKE = PARTICLES.register(
            "requiem_black_smoke", () -> new SimpleParticleType(false)
    );

    public static final Supplier<SimpleParticleType> MAGICIAN_QUAS = PARTICLES.register(
            "magician_quas", () -> new SimpleParticleType(false)
    );

    public static final Supplier<SimpleParticleType> MAGICIAN_WEX = PARTICLES.register(
            "magician_wex", () -> new SimpleParticleType(false)
    );

    public static final Supplier<SimpleParticleType> MAGICIAN_EXORT = PARTICLES.register(
            "magician_exort", () -> new SimpleParticleType(false)
    );

    public static final Supplier<SimpleParticleType> SPELL_TORNADO = PARTICLES.register(
            "spell_tornado", () -> new SimpleParticleType(false)
    );

    public static final Supplier<SimpleParticleType> SPELL_EMP = PARTICLES.register(
            "spell_emp", () -> new SimpleParticleType(false)
    );

    public static final Supplier<SimpleParticleType> SPELL_BLAST = PARTICLES.register(
            "spell_blast", () -> new SimpleParticleType(false)
    );

    public static final Supplier<SimpleParticleType> SPELL_BLAST_SHARD = PARTICLES.register(
            "spell_blast_shard", () -> new SimpleParticleType(false)
    );

    public static final Supplier<SimpleParticleType> SPELL_SUN_STRIKE = PARTICLES.register(
            "spell_sun_strike", () -> new SimpleParticleType(false)
    );

    public static final Supplier<SimpleParticleType> SHAMAN_LIGHTNING_SPARK = PARTICLES.register(
            "shaman_lightning_spark", () -> new SimpleParticleType(false)
    );

    public static final Supplier<SimpleParticleType> VOODOO_SMOKE_CLOUD = PARTICLES.register(
            "voodoo_smoke_cloud", () -> new SimpleParticleType(false)
    );

    public static final Supplier<SimpleParticleType> VOODOO_GLYPH = PARTICLES.register(
            "voodoo_glyph", () -> new SimpleParticleType(false)
    );

    public static final Supplier<SimpleParticleType> BLOOD_BIND_RUNE = PARTICLES.register(
            "blood_bind_rune", () -> new SimpleParticleType(false)
    );

    public static final Supplier<SimpleParticleType> VENOM_SPIT_PARTICLE = PARTICLES.register(
            "venom_spit_particle", () -> new SimpleParticleType(false)
    );

    /**
     * Attaches the deferred register to the given bus so its entries are created during
     * registration; call it once, with the mod event bus.
     */
    public static void register(IEventBus eventBus) {
        PARTICLES.register(eventBus);
    }
}
