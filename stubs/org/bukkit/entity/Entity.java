// Stand-in for the server API (stubs/).
package org.bukkit.entity;

public interface Entity {
}
