// Stand-in for the host (Minecraft 1.21.1 / NeoForge): only what the mod calls.
package net.minecraft.client;

public class Options {
    public boolean hideGui;
    /**
     * Fixed at first person; in Minecraft it cycles with the perspective key.
     */
    private final CameraType cameraType = CameraType.FIRST_PERSON;

    public CameraType getCameraType() {
        return cameraType;
    }
}
