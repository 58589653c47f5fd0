/*
 * Plain item with no behaviour of its own beyond Item.
 */
package com.example.magicalcharacters.item;

import net.minecraft.world.item.Item;

public class AghanimScepterItem extends Item {
    public AghanimScepterItem(Properties properties) {
        super(properties);
    }
}
