/*
 * Client-side mirror of the current character, spheres and spell, kept in static fields. set wipes
 * the sphere and spell state whenever the type is not MAGICIAN. setSpheres replaces that state
 * with incoming ids, and clear resets all three fields.
 */
package com.example.magicalcharacters.client;

import com.example.magicalcharacters.character.CharacterType;
import com.example.magicalcharacters.character.SphereType;

import java.util.ArrayList;
import java.util.List;

public final class CharacterClientData {
    private static CharacterType character = CharacterType.NONE;
    private static final List<SphereType> spheres = new ArrayList<>(3);
    private static String spell = "none";

    private CharacterClientData() {}
    public static CharacterType get() { return character; }
    public static void clear() { character = CharacterType.NONE; spheres.clear(); spell = "none"; }
    public static void set(CharacterType type) {
        character = type;
        if (type != CharacterType.MAGICIAN) { spheres.clear(); spell = "none"; }
    }
    /**
     * Callers get an unmodifiable snapshot, so they cannot change the stored list.
     */
    public static List<SphereType> spheres() { return List.copyOf(spheres); }
    public static String spell() { return spell; }
    public static void setSpheres(int[] ids, String invokedSpell) {
        spheres.clear();
        // A null array leaves the list empty, and any ids after the third are ignored. For
        // example, five ids yield three spheres.
        if (ids != null) for (int i = 0; i < Math.min(ids.length, 3); i++) spheres.add(SphereType.fromId(ids[i]));
        // A null spell becomes "none", so spell() never returns null.
        spell = invokedSpell == null ? "none" : invokedSpell;
    }
}
