/*
 * Holds the player's chosen character type, saved as its string id.
 */
package com.example.magicalcharacters.character;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/** Persistent character selection. */
public class CharacterData {
    /**
     * The field is required, but an unknown id decodes to NONE through fromId instead of failing,
     * which resets the player to no character.
     */
    public static final Codec<CharacterData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.fieldOf("character").forGetter(d -> d.character.id())
    ).apply(instance, id -> new CharacterData(CharacterType.fromId(id))));

    public CharacterType character;
    public CharacterData() { this(CharacterType.NONE); }
    public CharacterData(CharacterType character) { this.character = character; }
    public CharacterData copy() { return new CharacterData(character); }
}
