// Stand-in for the host (Minecraft 1.21.1 / NeoForge): only what the mod calls.
package net.minecraft.client;

public enum CameraType {
    /**
     * Only first person exists here; Minecraft also has two third-person views.
     */
    FIRST_PERSON;

    public boolean isFirstPerson() {
        return this == FIRST_PERSON;
    }
}
