// Stand-in for the server API (stubs/).
package org.bukkit.plugin;

public interface Plugin {
}
