/*
 * Base for the plugin's commands: the constructor binds the object as both executor and tab
 * completer of the named command, and both callbacks forward to execute and complete, which
 * subclasses fill in.
 */
package quiet.plugin.spec.specialists.command;

import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;

import quiet.plugin.spec.specialists.Specialists;

public abstract class AbstractCommand implements CommandExecutor, TabCompleter {

    public AbstractCommand(String command) {
        PluginCommand pluginCommand = Specialists.getInstance().getCommand(command);
        // The name must be declared in plugin.yml; otherwise getCommand gives null and this line
        // throws.
        pluginCommand.setExecutor(this);
        pluginCommand.setTabCompleter(this);
    }

    public abstract void execute(CommandSender sender, String label, String[] args);

    public List<String> complete(CommandSender sender, String[] args) {
        return null;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        execute(sender, label, args);
        // Always true, so Bukkit never answers with the command's usage text.
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        return complete(sender, args);
    }
}
