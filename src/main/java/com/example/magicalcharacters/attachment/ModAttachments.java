/*
 * Registers four per-player data attachments under the mod's namespace: cooldowns, crimson seal,
 * character choice and magician state. Each attachment starts from its class's no-argument
 * constructor, is saved with that class's CODEC, and is marked copyOnDeath. The Supplier fields
 * resolve only after ATTACHMENT_TYPES has been registered on the mod event bus.
 */
package com.example.magicalcharacters.attachment;

import com.example.magicalcharacters.character.CharacterData;
import com.example.magicalcharacters.character.MagicianData;

import java.util.function.Supplier;

import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public class ModAttachments {
    public static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES = DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "magicalcharacters");

    /**
     * copyOnDeath carries the stored timestamps over to the respawned player, so dying does not
     * reset any cooldown.
     */
    public static final Supplier<AttachmentType<PlayerCooldownData>> COOLDOWNS = ATTACHMENT_TYPES.register("cooldowns",
            () -> AttachmentType.builder(PlayerCooldownData::new)
                    .serialize(PlayerCooldownData.CODEC)
                    .copyOnDeath()
                    .build());

    public static final Supplier<AttachmentType<CrimsonSealData>> CRIMSON_SEAL = ATTACHMENT_TYPES.register("crimson_seal",
            () -> AttachmentType.builder(CrimsonSealData::new)
                    .serialize(CrimsonSealData.CODEC)
                    .copyOnDeath()
                    .build());

    /**
     * The chosen character is copied on death as well, so a respawned player keeps it without
     * choosing again.
     */
    public static final Supplier<AttachmentType<CharacterData>> CHARACTER = ATTACHMENT_TYPES.register("character",
            () -> AttachmentType.builder(CharacterData::new)
                    .serialize(CharacterData.CODEC)
                    .copyOnDeath()
                    .build());

    /**
     * Sphere and spell state also survives death, because the MagicianData attachment is marked
     * copyOnDeath too.
     */
    public static final Supplier<AttachmentType<MagicianData>> MAGICIAN = ATTACHMENT_TYPES.register("magician",
            () -> AttachmentType.builder(MagicianData::new)
                    .serialize(MagicianData.CODEC)
                    .copyOnDeath()
                    .build());
}
