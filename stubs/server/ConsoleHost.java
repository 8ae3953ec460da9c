// Stand-in for a server (stubs/): a console host that loads the plugin that plugin.yml names, enables it,
// and plays the players' actions read from standard input, a line each, printing what comes back.
package server;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * Resets the shared static Bukkit players, plugin manager and scheduler, reads plugin.yml from the
 * classpath, sets JavaPlugin's static loading description and data folder, then constructs the
 * main class reflectively and enables it. main feeds each standard-input line to perform until
 * stop or end of input, printing runtime exceptions, then disables the plugin. perform handles
 * join, wait (advancing the scheduler) and quit itself, routes slash commands and tab completion
 * to the plugin's command, broadcasts chat unless cancelled, and applies a move only when its
 * event is neither cancelled nor followed by a teleport.
 */
public class ConsoleHost {
    private final World world = new World();
    private final CommandSender console = new CommandSender("CONSOLE", null);
    private final JavaPlugin plugin;

    public ConsoleHost(File serverFolder) throws ReflectiveOperationException {
        Bukkit.players.clear();
        Bukkit.pluginManager = new PluginManager();
        Bukkit.scheduler = new BukkitScheduler();
        Map<String, Object> description = new Yaml().load(ConsoleHost.class.getClassLoader().getResourceAsStream("plugin.yml"));
        JavaPlugin.loadingDescription = description;
        JavaPlugin.loadingDataFolder = new File(serverFolder, "plugins/" + description.get("name"));
        JavaPlugin.loadingDataFolder.getParentFile().mkdirs();
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.onEnable();
    }

    public static void main(String[] args) throws Exception {
        ConsoleHost host = new ConsoleHost(new File(args.length > 0 ? args[0] : "run"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.equals("stop"); line = in.readLine()) {
            try {
                host.perform(line);
            } catch (RuntimeException e) {
                e.printStackTrace(System.out);
            }
        }
        host.plugin.onDisable();
    }

    /** One line: join NAME [PERMISSION...], wait TICKS, quit NAME, or NAME (or console) followed by
     *  /COMMAND ARGS, tab /COMMAND ARGS, chat TEXT, hold MATERIAL, click OTHER, move X Y Z [YAW PITCH]. */
    public void perform(String line) {
        String[] words = line.split(" ");
        if (words[0].equals("join")) {
            Set<String> permissions = Set.copyOf(Arrays.asList(words).subList(2, words.length));
            Bukkit.players.put(words[1], new Player(words[1], permissions, new Location(world, 0, 64, 0, 0, 0)));
            return;
        }
        if (words[0].equals("wait")) {
            Bukkit.scheduler.tick(Long.parseLong(words[1]));
            return;
        }
        if (words[0].equals("quit")) {
            Bukkit.players.remove(words[1]);
            return;
        }
        CommandSender sender = words[0].equals("console") ? console : Bukkit.getPlayer(words[0]);
        if (sender == null || words.length < 2) {
            System.out.println("Not understood: " + line);
            return;
        }
        String rest = line.substring(words[0].length() + 1);
        if (rest.startsWith("/") || rest.startsWith("tab /")) {
            boolean tab = rest.startsWith("tab ");
            String[] command = rest.substring(tab ? 5 : 1).split(" ", tab ? -1 : 0);
            PluginCommand pluginCommand = plugin.getCommand(command[0]);
            String[] args = Arrays.copyOfRange(command, 1, command.length);
            if (tab) {
                sender.sendMessage("tab " + pluginCommand.tabComplete(sender, command[0], args));
            } else {
                pluginCommand.execute(sender, command[0], args);
            }
            return;
        }
        Player player = (Player) sender;
        switch (words[1]) {
            case "chat" -> {
                PlayerChatEvent event = new PlayerChatEvent(player, rest.substring(5));
                Bukkit.pluginManager.callEvent(event);
                if (!event.isCancelled()) {
                    Bukkit.players.values().forEach(p -> p.sendMessage("<" + player.getName() + "> " + event.getMessage()));
                }
            }
            case "hold" -> player.getInventory().setItemInMainHand(new ItemStack(Material.valueOf(words[2])));
            case "click" -> Bukkit.pluginManager.callEvent(new PlayerInteractEntityEvent(player, Bukkit.getPlayer(words[2])));
            case "move" -> {
                Location from = player.getLocation();
                Location to = new Location(world, Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]),
                        words.length > 6 ? Float.parseFloat(words[5]) : from.getYaw(), words.length > 6 ? Float.parseFloat(words[6]) : from.getPitch());
                PlayerMoveEvent event = new PlayerMoveEvent(player);
                Bukkit.pluginManager.callEvent(event);
                // a cancelled move, or a teleport that a handler made, wins over the move
                if (event.isCancelled() || !from.toString().equals(player.getLocation().toString())) {
                    System.out.println(player.getName() + " at " + player.getLocation());
                } else {
                    player.teleport(to);
                }
            }
            default -> System.out.println("Not understood: " + line);
        }
    }
}
