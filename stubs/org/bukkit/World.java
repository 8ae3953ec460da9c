// Stand-in for the server API (stubs/).
package org.bukkit;

public class World {
}
