/*
 * Declares the mod's items through a NeoForge deferred register and places some of them in vanilla
 * creative tabs. The suppliers hold nothing until register has attached ITEMS to the mod event bus
 * and registration has run. Calling get() on one before then fails. register also subscribes the
 * tab listener, which adds four of the six items to tabs. The two visual items stay out of every
 * tab.
 */
package com.example.magicalcharacters.item;

import com.example.magicalcharacters.block.ModBlocks;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModItems {
    /**
     * Its namespace must match the one the rest of the mod uses for its resources.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, "magicalcharacters");

    public static final Supplier<Item> AGHANIM_SHARD = ITEMS.register("aghanim_shard", () -> new AghanimShardItem(new Item.Properties().stacksTo(1)));
    public static final Supplier<Item> AGHANIM_SCEPTER = ITEMS.register("aghanim_scepter", () -> new AghanimScepterItem(new Item.Properties().stacksTo(1)));
    public static final Supplier<Item> AGHANIM_BLESSING = ITEMS.register("aghanim_blessing", () -> new AghanimBlessingItem(new Item.Properties().stacksTo(1)));

    /**
     * These plain items have no behaviour of their own and are left out of the creative tabs.
     */
    public static final Supplier<Item> METEOR_VISUAL = ITEMS.register("meteor_visual", () -> new Item(new Item.Properties().stacksTo(1)));
    public static final Supplier<Item> TORNADO_VISUAL = ITEMS.register("tornado_visual", () -> new Item(new Item.Properties().stacksTo(1)));
    /**
     * The block lookup sits inside the lambda, so ModBlocks.AETHER_HEART is only read when item
     * registration runs. It gets the default stack size, not 1.
     */
    public static final Supplier<Item> AETHER_HEART = ITEMS.register("aether_heart", () -> new BlockItem(ModBlocks.AETHER_HEART.get(), new Item.Properties()));

    public static void register(IEventBus eventBus) {
        ITEMS.register(eventBus);
        eventBus.addListener(ModItems::addCreativeItems);
    }

    /**
     * Runs once for each tab being built. The key comparisons choose which of the mod's items go
     * into that tab.
     */
    private static void addCreativeItems(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == CreativeModeTabs.BUILDING_BLOCKS) {
            event.accept(AETHER_HEART.get());
        }
        if (event.getTabKey() == CreativeModeTabs.TOOLS_AND_UTILITIES) {
            event.accept(AGHANIM_SHARD.get());
            event.accept(AGHANIM_SCEPTER.get());
            event.accept(AGHANIM_BLESSING.get());
        }
    }
}
