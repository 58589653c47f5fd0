package com.example.magicalcharacters.character;

/** Magician sphere; ids 0, 1, 2 are what keys Z, X and C send. */
public enum SphereType {
    QUAS(0), WEX(1), EXORT(2);

    /**
     * fromId matches on this id, not the ordinal, so ids must stay distinct; with a duplicate,
     * only the first value is ever returned.
     */
    private final int id;
    SphereType(int id) { this.id = id; }
    public int id() { return id; }
    /**
     * Unknown ids give QUAS, so saved data and received bytes never produce null.
     */
    public static SphereType fromId(int id) {
        for (SphereType value : values()) if (value.id == id) return value;
        return QUAS;
    }
}
