/*
 * Holds up to three spheres, oldest first, plus the name of the last invoked spell. Sphere order
 * is kept through saving, copying and push.
 */
package com.example.magicalcharacters.character;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

/** Magician sphere inventory (stored as sphere ids) and last invoked spell. */
public class MagicianData {
    public static final Codec<MagicianData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.list(Codec.INT).fieldOf("spheres").forGetter(d -> d.spheres.stream().map(SphereType::id).toList()),
            Codec.STRING.optionalFieldOf("spell", "none").forGetter(d -> d.spell)
    ).apply(instance, (ids, spell) -> {
        MagicianData data = new MagicianData();
        // Only the first three saved ids are kept, so the loaded list never exceeds push's limit
        // of three.
        for (int id : ids) {
            if (data.spheres.size() >= 3) break;
            data.spheres.add(SphereType.fromId(id));
        }
        data.spell = spell;
        return data;
    }));

    public final List<SphereType> spheres = new ArrayList<>(3);
    public String spell = "none";

    public MagicianData copy() { MagicianData c = new MagicianData(); c.spheres.addAll(spheres); c.spell = spell; return c; }
    /**
     * Acts as a fixed-size queue: with [A, B, C], push(D) drops A and leaves [B, C, D].
     */
    public void push(SphereType sphere) { if (spheres.size() >= 3) spheres.remove(0); spheres.add(sphere); }
}
