// Stand-in for the server API (stubs/).
package org.bukkit.entity;

import java.util.Set;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public class Player extends CommandSender implements Entity {
    private final PlayerInventory inventory = new PlayerInventory();
    private Location location;

    public Player(String name, Set<String> permissions, Location location) {
        super(name, permissions);
        this.location = location;
    }

    public String getDisplayName() {
        // Always the name; Bukkit lets the display name be changed apart from it.
        return getName();
    }

    /** A copy, as the server hands it out. */
    public Location getLocation() {
        return location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    public boolean teleport(Location to) {
        location = to.clone();
        // Printing the new place is the stub's own; Bukkit's teleport prints nothing.
        System.out.println(getName() + " at " + location);
        return true;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        System.out.println("[" + getName() + "] sound " + sound);
    }

    public Spigot spigot() {
        return new Spigot();
    }

    public class Spigot {
        public void sendMessage(BaseComponent component) {
            ClickEvent click = component.getClickEvent();
            Player.this.sendMessage(component.toPlainText() + (click == null ? ""
                    : " (click: " + click.getAction().name().toLowerCase() + " " + click.getValue() + ")"));
        }
    }
}
