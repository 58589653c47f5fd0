/*
 * Drives the player through launcher action lines and checks the text log of one rendered frame:
 * GUI fills, texts and blits, vertex counts per render type, spell visuals and live particle
 * counts. A test picks a character with its select button, acts and ticks the world, and then ends
 * with a "frame" line whose output the assertions read. play keeps only the output of its last
 * line, and lines counts matching log lines. openScreen puts a game screen on the client so the
 * overlays can be checked while it is open.
 */
package com.example.magicalcharacters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.Test;

/** What a frame shows of the HUD overlays, the entity renderers and the particles. */
class ClientJobsTest extends PlayerTestBase {
    /**
     * Texture suffix of the render type lines; GLOW joins it to the emissive translucent type, so
     * ": 640" + GLOW matches one glowing draw of 640 vertices.
     */
    private static final String WHITE = "[magicalcharacters:textures/misc/solid_white.png]";
    private static final String GLOW = " vertices in entity_translucent_emissive" + WHITE;

    /**
     * Earlier outputs are thrown away, so a check on an intermediate line needs its own act call.
     */
    private static String play(String... lines) {
        String out = "";
        for (String line : lines) out = act(line);
        return out;
    }

    /**
     * For example, ten soul cubes in one frame give a count of ten for their vertex line.
     */
    private static long lines(String out, String part) {
        return out.lines().filter(l -> l.contains(part)).count();
    }

    /** The player opens a screen of the game (the inventory, say). */
    private static void openScreen() {
        // The empty anonymous subclass adds nothing; the test only needs some screen to be open.
        host.mc.setScreen(new Screen(Component.literal("Inventory")) {
        });
    }

    /**
     * The first Z casts on the endermite, and the second, still on cooldown, puts "Z: 14s" on the
     * overlay.
     */
    @Test
    void cooldownOverlayShowsTheSkillAboveTheHotbarForTwentyFrames() {
        String f = play("click 6 - Shadow Shaman", "spawn endermite 3 1 0", "look 3 1.2 0", "key z", "key z", "frame");
        // Half-transparent black box, 44 by 13, behind the text.
        assertTrue(f.contains("gui: fill 191,170 44x13 #AA000000"), f);
        // The text is drawn twice: a black copy one pixel right and down, then the red text on
        // top.
        assertTrue(f.contains("gui: text \"Z: 14s\" at 196,173 #FF000000"), f);
        assertTrue(f.contains("gui: text \"Z: 14s\" at 195,172 #FFFF5555"), f);
        // Nineteen more frames, so with the first one the overlay has shown for twenty frames.
        for (int i = 1; i < 20; i++) f = act("frame");
        assertTrue(f.contains("Z: 14s"), "the twentieth frame still shows it");
        // The twenty-first frame no longer has it.
        assertFalse(act("frame").contains("Z: 14s"));
    }

    /**
     * The panel names the selected spell, and the sphere orbs appear only after "key m4" has made
     * the player invisible.
     */
    @Test
    void magicianOverlayShowsTheSpellAndTheSpheresWhileInvisible() {
        String f = play("click 3 - Magician", "frame");
        assertTrue(f.contains("gui: fill 138,162 150x28 #AA090512"), f);
        assertTrue(f.contains("gui: text \"No spell selected\" at 162,171 #FFFFFFFF"), f);
        f = play("key z", "key z", "key x", "key v", "frame");
        // Going by the orbs drawn further down, Z adds Quas and X adds Wex, so Z Z X then V
        // selects Ghost Walk.
        assertTrue(f.contains("gui: text \"Ghost Walk\" at 183,171 #FFFFFFFF"), f);
        assertFalse(f.contains("blit"), "no orbs while visible");

        f = play("look 6 0 0.5", "key m4", "tick 1", "frame");
        // The orbs sit 22 pixels apart (347, 369, 391), each 18 by 18, in the order the spheres
        // were added.
        assertTrue(f.contains("gui: blit magicalcharacters:textures/gui/quas.png at 347,178 18x18"), f);
        assertTrue(f.contains("gui: blit magicalcharacters:textures/gui/quas.png at 369,178 18x18"), f);
        assertTrue(f.contains("gui: blit magicalcharacters:textures/gui/wex.png at 391,178 18x18"), f);
    }

    /**
     * The soul count is (health − 1) / 2 rounded up: 20 health gives 10, and after Z's cost of 2,
     * 18 health gives 9.
     */
    @Test
    void requiemOverlayCountsTheSoulsEvenWithAScreenOpen() {
        String f = play("click 2 - Heart Collector", "frame");
        assertTrue(f.contains("gui: blit magicalcharacters:textures/gui/soul_icon.png at 202,188 22x22"), f);
        assertTrue(f.contains("gui: text \"10\" at 207,195 #FFFFFFFF"), f);
        play("spawn endermite 3 1 0.5", "look 3 1.2 0.5", "key z");
        // With a screen open the count still updates on the next tick, unlike the cooldown and
        // Magician overlays.
        openScreen();
        f = play("tick 1", "frame");
        // The one-digit count is drawn at x 210, three pixels right of the two-digit count's 207.
        assertTrue(f.contains("gui: text \"9\" at 210,195 #FFFFFFFF"), "Z cost 2 health: " + f);
    }

    @Test
    void requiemSoulsDrawTheirCubesAndTrails() {
        // Shift held with C for 40 ticks releases all ten souls at 20 health; three ticks later
        // each of them is drawn.
        String f = play("click 2 - Heart Collector", "look 5 1.6 0.5", "shift on", "hold c 40", "shift off", "tick 3", "frame");
        // Each soul draws one 24-vertex translucent cube and one 32-vertex glowing core and trail.
        assertEquals(10, lines(f, "24 vertices in entity_translucent" + WHITE), f);
        assertEquals(10, lines(f, "32" + GLOW), "the core and the trail glow");
    }

    @Test
    void spellVisualsDrawAndSunStrikesWaitForTheWeatherStage() {
        // The Z X X combination is cast while invisible, and its one spell visual is a 640-vertex
        // glowing funnel.
        String f = play("click 3 - Magician", "key z", "key x", "key x", "key v", "look 6 0 0.5", "key m4", "tick 1", "frame");
        assertEquals(1, lines(f, "spell_visual #"), f);
        assertTrue(f.contains(": 640" + GLOW), "the tornado funnel: " + f);

        // The sun strike's renderer returns false from shouldRender, and the strike is drawn in
        // the level's after_weather stage instead: 528 vertices at first, 288 sixteen ticks later,
        // and none after ten more.
        f = play("key c", "key c", "key c", "key v", "key m4", "tick 1", "frame");
        assertTrue(f.contains("not drawn (shouldRender false)"), "the sun strike is left to the level stage");
        assertTrue(f.contains("level after_weather: 528" + GLOW), f);
        f = play("tick 16", "frame");
        assertTrue(f.contains("level after_weather: 288" + GLOW), "the strike beams");
        assertTrue(play("tick 10", "frame").contains("level after_weather: 0 vertices"));

        // The X X X combination's visual is still there 83 ticks after the cast, and four more
        // ticks later it is gone along with the server's.
        f = play("key x", "key x", "key x", "key v", "key m4", "tick 83", "frame");
        assertEquals(1, lines(f, "spell_visual #"), "the EMP's lightning, 4 of its 6 ticks in: " + f);
        assertTrue(f.contains(": 1792" + GLOW), f);
        assertEquals(0, lines(play("tick 4", "frame"), "spell_visual #"), "gone with the server's");
    }

    @Test
    void realityFieldDrawsThroughItsLife() {
        // The field lasts 440 ticks, so 220 ticks is half-way; 221 more ticks take it to 441, past
        // its end.
        String f = play("click 4 - Reality Scaler", "spawn endermite 4 1 0.5", "look 4 1.2 0.5", "key z", "tick 220", "frame");
        assertTrue(f.contains(": 608" + GLOW), "half-way through its 440 ticks: " + f);
        assertEquals(0, lines(play("tick 221", "frame"), "spell_visual #"), "gone with the server's");
    }

    @Test
    void wardDrawsItsBodyAndHead() {
        // The body is 40 vertices, and the head is one 4-vertex quad.
        String f = play("spawn magicalcharacters:shaman_ward 0.5 1 4", "tick 1", "frame");
        assertTrue(f.contains(": 40 vertices in entity_cutout_no_cull[magicalcharacters:textures/entity/shaman_ward/body.png]"), f);
        assertTrue(f.contains(": 4 vertices in entity_cutout_no_cull[magicalcharacters:textures/entity/shaman_ward/head.png]"), f);
    }

    @Test
    void shackleLightningDrawsItsBolts() {
        // C on the endermite draws two beams of 160 glowing vertices each.
        String f = play("click 6 - Shadow Shaman", "spawn endermite 4 1 0.5", "look 4 1.2 0.5", "key c", "tick 1", "frame");
        assertEquals(2, lines(f, "shaman_lightning_beam"), f);
        assertEquals(2, lines(f, ": 160" + GLOW), f);
    }

    @Test
    void wardSpitDrawsItsGlob() {
        // V, with an endermite placed afterwards, has the ward spit; each spit line must be
        // matched by one 112-vertex glow line.
        String f = play("click 6 - Shadow Shaman", "look 5 1.2 0.5", "key v", "spawn endermite 7 1 0.5", "tick 12", "frame");
        assertTrue(lines(f, "shaman_spit") > 0, f);
        assertEquals(lines(f, "shaman_spit"), lines(f, ": 112" + GLOW), f);
    }

    @Test
    void smokeIsMadeByTheModsProvidersAndEnds() {
        // The server's smoke (cast ticks 0-8) has ended 34 ticks after the cast; the souls' client
        // copies puff their own while they are in the first 65% of their way (to tick 16).
        String f = play("click 2 - Heart Collector", "look 5 1.6 0.5", "shift on", "hold c 40", "shift off", "tick 28", "frame");
        // (?s) lets .* run across the frame's many lines.
        assertTrue(f.matches("(?s).*particles magicalcharacters:requiem_black_smoke: \\d+ live.*"), f);
        // Ten ticks later no black smoke is left.
        assertFalse(play("tick 10", "frame").contains("requiem_black_smoke"));

        // /character clears the Heart Collector so that Shadow Shaman can be picked; V makes
        // exactly 100 smoke particles, and none are left 25 ticks on.
        f = play("/character", "click 6 - Shadow Shaman", "key v", "tick 1", "frame");
        assertTrue(f.contains("particles magicalcharacters:voodoo_smoke_cloud: 100 live"), f);
        assertFalse(play("tick 25", "frame").contains("voodoo_smoke_cloud"));
    }

    /**
     * While a screen is open both overlays draw nothing and their countdowns do not advance.
     */
    @Test
    void cooldownAndMagicianOverlaysDrawNothingWhileAScreenIsOpen() {
        play("click 3 - Magician", "key z", "key z", "key x", "key v", "look 6 0 0.5", "key m4", "key m4");
        openScreen();
        // Twenty frames, which by the first test would be enough for a countdown that was still
        // running to expire.
        for (int i = 0; i < 20; i++) assertFalse(act("frame").contains("gui:"));
        String f = play("esc", "frame");
        // After Esc the G cooldown still reads its full 30s.
        assertTrue(f.contains("\"G: 30s\""), "skipped frames do not count down: " + f);
        assertTrue(f.contains("\"Ghost Walk\""), f);
    }
}
