// Stand-in for the server API (stubs/).
package org.bukkit;

public enum Sound {
    BLOCK_ANVIL_LAND
}
