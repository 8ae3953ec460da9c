// Stand-in for the server API (stubs/).
package org.bukkit.event;

public interface Listener {
}
