// Stand-in for the host (Minecraft 1.21.1 / NeoForge): only what the mod calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A world: blocks by position and a list of entities. A position never set holds stone from the
 * bottom of the build height up to floorY, and air above it (and outside the build height).
 */
public abstract class Level {
    private static final int MIN_BUILD_HEIGHT = -64;
    private static final int MAX_BUILD_HEIGHT = 320;
    public final boolean isClientSide;
    public final int floorY;
    public final RandomSource random = RandomSource.create();
    /** What destroyBlock(pos, true, ...) dropped; the stand-in makes no item entities. */
    public final List<ItemStack> drops = new ArrayList<>();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final List<Entity> added = new ArrayList<>();
    private final GameRules gameRules = new GameRules();
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final DamageSources damageSources = new DamageSources(registryAccess);
    private long gameTime;

    protected Level(boolean isClientSide, int floorY) {
        this.isClientSide = isClientSide;
        this.floorY = floorY;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public long getGameTime() {
        return gameTime;
    }

    /** The host's tick loop moves time on. */
    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public DamageSources damageSources() {
        return damageSources;
    }

    public int getMinBuildHeight() {
        return MIN_BUILD_HEIGHT;
    }

    public int getMaxBuildHeight() {
        return MAX_BUILD_HEIGHT;
    }

    /** The stand-in's world is loaded everywhere. */
    public boolean hasChunkAt(BlockPos pos) {
        return true;
    }

    // ── Blocks ──

    public BlockState getBlockState(BlockPos pos) {
        BlockState set = blocks.get(pos);
        if (set != null) return set;
        boolean floor = pos.getY() >= MIN_BUILD_HEIGHT && pos.getY() <= floorY;
        // Minecraft gives VOID_AIR outside the build height; this stub gives AIR.
        return (floor ? Blocks.STONE : Blocks.AIR).defaultBlockState();
    }

    /** Flags (neighbour updates, client sync) mean nothing here; outside the build height fails. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (pos.getY() < MIN_BUILD_HEIGHT || pos.getY() >= MAX_BUILD_HEIGHT) return false;
        blocks.put(pos.immutable(), state);
        return true;
    }

    public boolean destroyBlock(BlockPos pos, boolean drop) {
        return destroyBlock(pos, drop, null);
    }

    /** Makes the block air; with drop, its item (the BlockItem of that block, if any) goes to drops. */
    public boolean destroyBlock(BlockPos pos, boolean drop, Entity breaker) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (drop) {
            // Minecraft drops by loot table; this stub takes the first matching BlockItem in
            // registry order.
            for (Item item : BuiltInRegistries.ITEM) {
                if (item instanceof BlockItem blockItem && blockItem.getBlock() == state.getBlock()) {
                    drops.add(new ItemStack(item));
                    break;
                }
            }
        }
        // Minecraft leaves the block's fluid, such as water, in its place; this stub always leaves
        // air.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    /** Collision boxes (in world coordinates) of the blocks whose collision overlaps the box. */
    public Iterable<VoxelShape> getBlockCollisions(Entity entity, AABB box) {
        List<VoxelShape> shapes = new ArrayList<>();
        for (int x = (int) Math.floor(box.minX); x <= (int) Math.floor(box.maxX); x++)
            for (int y = (int) Math.floor(box.minY); y <= (int) Math.floor(box.maxY); y++)
                for (int z = (int) Math.floor(box.minZ); z <= (int) Math.floor(box.maxZ); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    VoxelShape shape = getBlockState(pos).getCollisionShape(this, pos);
                    if (shape.isEmpty()) continue;
                    AABB placed = shape.bounds().move(x, y, z);
                    if (placed.intersects(box)) shapes.add(new VoxelShape(placed));
                }
        return shapes;
    }

    /** No block collision overlaps the box (entities do not block here). */
    public boolean noCollision(Entity entity, AABB box) {
        return !getBlockCollisions(entity, box).iterator().hasNext();
    }

    /** One above the top block with collision that is not leaves; the bottom if there is none. */
    public BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        // The heightmap type is ignored here, unlike Minecraft.
        for (int y = MAX_BUILD_HEIGHT - 1; y >= MIN_BUILD_HEIGHT; y--) {
            BlockPos at = new BlockPos(pos.getX(), y, pos.getZ());
            BlockState state = getBlockState(at);
            if (!state.getCollisionShape(this, at).isEmpty() && !state.is(BlockTags.LEAVES)) return at.above();
        }
        return new BlockPos(pos.getX(), MIN_BUILD_HEIGHT, pos.getZ());
    }

    /**
     * Walks the blocks along the segment in order and hits the first one with an outline shape,
     * where the ray enters it. The block the ray starts in is not hit (the ray never enters it).
     */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.from;
        Vec3 delta = context.to.subtract(from);
        double[] start = {from.x, from.y, from.z};
        double[] d = {delta.x, delta.y, delta.z};
        int[] cell = new int[3];
        int[] step = new int[3];
        double[] next = new double[3];
        double[] span = new double[3];
        for (int i = 0; i < 3; i++) {
            cell[i] = (int) Math.floor(start[i]);
            step[i] = (int) Math.signum(d[i]);
            span[i] = step[i] == 0 ? Double.POSITIVE_INFINITY : 1.0 / Math.abs(d[i]);
            double toBorder = step[i] > 0 ? cell[i] + 1 - start[i] : start[i] - cell[i];
            next[i] = step[i] == 0 ? Double.POSITIVE_INFINITY : toBorder * span[i];
        }
        while (true) {
            int axis = next[0] <= next[1] && next[0] <= next[2] ? 0 : next[1] <= next[2] ? 1 : 2;
            double t = next[axis];
            if (t > 1.0) break;
            cell[axis] += step[axis];
            next[axis] += span[axis];
            BlockPos pos = new BlockPos(cell[0], cell[1], cell[2]);
            // Any block with a shape in the cell stops the ray here; Minecraft tests the shape
            // itself, so a ray can pass through the empty half of a slab.
            if (!getBlockState(pos).getShape(this, pos).isEmpty()) return new BlockHitResult(from.add(delta.scale(t)), pos);
        }
        return BlockHitResult.miss(context.to, BlockPos.containing(context.to));
    }

    // ── Entities ──

    /** The entity joins the level's list at the host's next call of entities(). */
    public boolean addFreshEntity(Entity entity) {
        // NeoForge posts EntityJoinLevelEvent, which can cancel the add; here adding always
        // succeeds.
        added.add(entity);
        return true;
    }

    /** For the host's tick: entities added since the last call join, removed ones leave; a copy. */
    public List<Entity> entities() {
        entities.addAll(added);
        added.clear();
        entities.removeIf(Entity::isRemoved);
        return new ArrayList<>(entities);
    }

    /** Every entity in the level that is not removed, including ones added this tick. */
    public List<Entity> getAllEntities() {
        List<Entity> all = new ArrayList<>(entities);
        all.addAll(added);
        all.removeIf(Entity::isRemoved);
        return all;
    }

    public Entity getEntity(int id) {
        for (Entity e : getAllEntities()) if (e.getId() == id) return e;
        return null;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        // Minecraft's form without a filter skips spectators; this stub skips none.
        return getEntitiesOfClass(type, box, e -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity e : getAllEntities()) {
            if (type.isInstance(e) && e.getBoundingBox().intersects(box) && filter.test(type.cast(e))) found.add(type.cast(e));
        }
        return found;
    }

    public List<Entity> getEntities(Entity except, AABB box) {
        // The same holds here: Minecraft skips spectators by default, this stub does not.
        return getEntities(except, box, e -> true);
    }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> found = getEntitiesOfClass(Entity.class, box, filter);
        found.remove(except);
        return found;
    }

    // ── Sounds and particles: nothing to hear or see on this side ──

    public void playSound(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void playSound(Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    /** Made only by the client level (ClientLevel). */
    public void addParticle(ParticleOptions options, double x, double y, double z, double dx, double dy, double dz) {
    }
}
