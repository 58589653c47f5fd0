/*
 * Stores whether the Crimson Seal is armed as one mutable flag, with a codec for saving and a copy
 * that makes a separate instance with the same flag.
 */
package com.example.magicalcharacters.attachment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/** Whether the Heart Collector's Crimson Seal is armed. */
public class CrimsonSealData {
    /**
     * A missing "active" key decodes as false, the same as the no-argument constructor.
     */
    public static final Codec<CrimsonSealData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.BOOL.optionalFieldOf("active", false).forGetter(d -> d.active)
    ).apply(instance, CrimsonSealData::new));

    public boolean active;
    public CrimsonSealData() { this(false); }
    public CrimsonSealData(boolean active) { this.active = active; }
    public CrimsonSealData copy() { return new CrimsonSealData(active); }
}
