/*
 * Holds one long timestamp per skill in public fields, which other code reads and writes directly.
 * CODEC saves these fields, and copy duplicates them. Each codec key is optional and defaults to
 * the same value as its field initializer. Saved data without a key therefore loads that skill as
 * ready, just like a new player.
 */
package com.example.magicalcharacters.attachment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * Stores per-player skill cooldown timestamps. Defaults lie in the past so every
 * skill is ready from the start.
 */
public class PlayerCooldownData {

    /**
     * The apply lambda's fourteen parameters follow the order of this group. A new field must be
     * added to the group, the lambda and copy together. RecordCodecBuilder groups allow at most
     * sixteen fields, so two more keys fit.
     */
    public static final Codec<PlayerCooldownData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.LONG.optionalFieldOf("skillZ", -280L).forGetter(d -> d.skillZ),
            Codec.LONG.optionalFieldOf("skillX", -260L).forGetter(d -> d.skillX),
            Codec.LONG.optionalFieldOf("skillC", -600L).forGetter(d -> d.skillC),
            Codec.LONG.optionalFieldOf("coldSnap", -600L).forGetter(d -> d.coldSnap),
            Codec.LONG.optionalFieldOf("ghostWalk", -600L).forGetter(d -> d.ghostWalk),
            Codec.LONG.optionalFieldOf("iceWall", -600L).forGetter(d -> d.iceWall),
            Codec.LONG.optionalFieldOf("tornado", -600L).forGetter(d -> d.tornado),
            Codec.LONG.optionalFieldOf("emp", -600L).forGetter(d -> d.emp),
            Codec.LONG.optionalFieldOf("alacrity", -600L).forGetter(d -> d.alacrity),
            Codec.LONG.optionalFieldOf("sunStrike", -600L).forGetter(d -> d.sunStrike),
            Codec.LONG.optionalFieldOf("chaosMeteor", -600L).forGetter(d -> d.chaosMeteor),
            Codec.LONG.optionalFieldOf("deafeningBlast", -600L).forGetter(d -> d.deafeningBlast),
            Codec.LONG.optionalFieldOf("refresherUntil", -600L).forGetter(d -> d.refresherUntil),
            Codec.LONG.optionalFieldOf("skillV", -2400L).forGetter(d -> d.skillV)
    ).apply(instance, (z, x, c, cs, gw, iw, to, em, al, ss, cm, db, rf, v) -> {
        // Fields are set on a fresh instance, so any field the lambda left unassigned would keep
        // its initializer value.
        PlayerCooldownData data = new PlayerCooldownData();
        data.skillZ = z;
        data.skillX = x;
        data.skillC = c;
        data.coldSnap = cs;
        data.ghostWalk = gw;
        data.iceWall = iw;
        data.tornado = to;
        data.emp = em;
        data.alacrity = al;
        data.sunStrike = ss;
        data.chaosMeteor = cm;
        data.deafeningBlast = db;
        data.refresherUntil = rf;
        data.skillV = v;
        return data;
    }));

    /**
     * Timestamps sit in the past by at least each skill's cooldown, e.g. skillX at -260 is ready
     * from tick 0 if its cooldown is 260 ticks or less.
     */
    public long skillZ = -280L, skillX = -260L, skillC = -600L;
    public long coldSnap = -600L, ghostWalk = -600L, iceWall = -600L, tornado = -600L, emp = -600L;
    public long alacrity = -600L, sunStrike = -600L, chaosMeteor = -600L, deafeningBlast = -600L;
    public long refresherUntil = -600L;
    /**
     * skillV starts furthest back, so it is ready from tick 0 for any cooldown of up to 2400
     * ticks.
     */
    public long skillV = -2400L;

    /**
     * Each of the fourteen fields is copied by hand. A field missed here would silently fall back
     * to its default on the copy.
     */
    public PlayerCooldownData copy() {
        PlayerCooldownData c = new PlayerCooldownData();
        c.skillZ = skillZ; c.skillX = skillX; c.skillC = skillC;
        c.coldSnap = coldSnap; c.ghostWalk = ghostWalk; c.iceWall = iceWall; c.tornado = tornado; c.emp = emp;
        c.alacrity = alacrity; c.sunStrike = sunStrike; c.chaosMeteor = chaosMeteor; c.deafeningBlast = deafeningBlast;
        c.refresherUntil = refresherUntil; c.skillV = skillV;
        return c;
    }
}
