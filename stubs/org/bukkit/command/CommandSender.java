// Stand-in for the server API (stubs/).
package org.bukkit.command;

import java.util.Set;

public class CommandSender {
    private final String name;
    private final Set<String> permissions;

    /** permissions: those the sender has; null for all of them, as the server console has. */
    public CommandSender(String name, Set<String> permissions) {
        this.name = name;
        this.permissions = permissions;
    }

    public String getName() {
        return name;
    }

    public void sendMessage(String message) {
        System.out.println("[" + name + "] " + message);
    }

    public boolean hasPermission(String permission) {
        return permissions == null || permissions.contains(permission);
    }
}
