/*
 * Lists the selectable characters, each with a lowercase id used in saved and synced data.
 */
package com.example.magicalcharacters.character;

public enum CharacterType {
    NONE("none"), CRIP("crip"), HEART_COLLECTOR("heart_collector"), MAGICIAN("magician"),
    REALITY_SCALER("reality_scaler"), SPIRIT_CRUSHER("spirit_crusher"), SHADOW_SHAMAN("shadow_shaman");

    private final String id;
    CharacterType(String id) { this.id = id; }
    public String id() { return id; }
    public static CharacterType fromId(String id) {
        // A null or unknown id matches no value and falls through to NONE.
        for (CharacterType value : values()) if (value.id.equals(id)) return value;
        return NONE;
    }
}
