/*
 * Keeps a client-side light block of level 15 next to a Magician who holds exactly three EXORT
 * spheres. It moves the light when the player enters a new block and removes it once that
 * condition ends. tick is meant to run repeatedly. It shares two static fields between calls:
 * where the light is now, and the player block at the last search. Only the client's copy of the
 * level is changed.
 */
package com.example.magicalcharacters.client;

import com.example.magicalcharacters.character.CharacterType;
import com.example.magicalcharacters.character.SphereType;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.state.BlockState;

public final class MagicianExortTorchLight {
    /**
     * The light's current position, or null when none is placed.
     */
    private static BlockPos activePos;
    private static BlockPos lastPlayerBlock;

    private MagicianExortTorchLight() {}

    public static void tick() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null || !isTripleExort()) {
            clear(mc);
            return;
        }

        BlockPos playerBlock = mc.player.blockPosition();
        // The search runs only when there is no light yet or the player has moved into a different
        // block.
        if (activePos == null || !playerBlock.equals(lastPlayerBlock)) {
            BlockPos desired = findAnchor(mc, playerBlock);
            if (desired != null && !desired.equals(activePos)) {
                // The new light is placed before the old one is removed, so one light stays
                // present during the move.
                placeLight(mc, desired);
                if (activePos != null && mc.level.getBlockState(activePos).is(Blocks.LIGHT)) {
                    mc.level.setBlock(activePos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                }
                activePos = desired.immutable();
            }
            lastPlayerBlock = playerBlock.immutable();
        }

        // Puts the light back if something replaced it while the player stood still.
        if (activePos != null && !mc.level.getBlockState(activePos).is(Blocks.LIGHT)) {
            placeLight(mc, activePos);
        }
    }

    private static BlockPos findAnchor(Minecraft mc, BlockPos base) {
        BlockPos[] candidates = new BlockPos[] {
                base.above(1),
                base.above(2),
                base.offset(1, 1, 0),
                base.offset(-1, 1, 0),
                base.offset(0, 1, 1),
                base.offset(0, 1, -1)
        };

        for (BlockPos pos : candidates) {
            BlockState state = mc.level.getBlockState(pos);
            // && binds tighter than ||, so a candidate is taken if it is air, or if it is the
            // light block already at activePos.
            if (state.isAir() || state.is(Blocks.LIGHT) && pos.equals(activePos)) {
                return pos.immutable();
            }
        }

        // With no free candidate, the current position is kept, which may be null.
        return activePos;
    }

    private static void placeLight(Minecraft mc, BlockPos pos) {
        if (pos == null) {
            return;
        }
        BlockState state = mc.level.getBlockState(pos);
        if (state.isAir()) {
            // Only air is replaced, so the light never overwrites an existing block.
            mc.level.setBlock(pos, Blocks.LIGHT.defaultBlockState().setValue(LightBlock.LEVEL, 15), Block.UPDATE_ALL);
        }
    }

    private static void clear(Minecraft mc) {
        if (mc.level != null && activePos != null && mc.level.getBlockState(activePos).is(Blocks.LIGHT)) {
            mc.level.setBlock(activePos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }
        activePos = null;
        lastPlayerBlock = null;
    }

    private static boolean isTripleExort() {
        if (CharacterClientData.get() != CharacterType.MAGICIAN) {
            return false;
        }
        List<SphereType> spheres = CharacterClientData.spheres();
        return spheres.size() == 3 && spheres.stream().allMatch(s -> s == SphereType.EXORT);
    }
}
