// Stand-in for the server API (stubs/).
package org.bukkit.inventory;

import org.bukkit.Material;

public class PlayerInventory {
    /**
     * Only a main-hand slot here.
     */
    private ItemStack itemInMainHand = new ItemStack(Material.AIR);

    public ItemStack getItemInMainHand() {
        return itemInMainHand;
    }

    public void setItemInMainHand(ItemStack item) {
        itemInMainHand = item;
    }
}
