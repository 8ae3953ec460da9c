/*
 * Plugin entry point that, on enable, creates five YAML-backed Storage objects (languages,
 * services, requests, members, tied), builds the spec command and registers the chat and handcuff
 * listener. Other classes reach these storages through the static getters, which read them from
 * instance and so work only after onEnable has run.
 */
package quiet.plugin.spec.specialists;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

import quiet.plugin.spec.specialists.command.MainCommand;
import quiet.plugin.spec.specialists.command.Storage;

public final class Specialists extends JavaPlugin {
    private static Specialists instance;
    public Storage lang;        // Languages
    public Storage customs;     // Custom Services
    public Storage requests;    // Requests
    public Storage members;     // Members of Service
    public Storage tied;        // Members who tied
    FileConfiguration config = getConfig();


    @Override
    public void onEnable() {
        getDataFolder().mkdir();
        saveDefaultConfig();
        // instance is set before the storages, command and listener are built, so any of them that
        // calls getInstance() during construction sees this plugin.
        instance = this;
        lang = new Storage("languages.yml");
        customs = new Storage("services.yml");
        requests = new Storage("requests.yml");
        members = new Storage("members.yml");
        tied = new Storage("tied.yml");
        new MainCommand();
        Bukkit.getPluginManager().registerEvents(new EventListener(), this);
    }

    public static Specialists getInstance() {
        return instance;
    }

    /**
     * Two-step lookup: the language value from config.yml selects the top-level section in
     * languages.yml, e.g. language en with path plugin.notArgument reads en.plugin.notArgument.
     * The language is read on every call, so reloading config.yml switches it at once.
     */
    public String GetText(String path) {
        String language = getInstance().getConfig().getString("language");
        return getText().getConfig().getString(language + "." + path);
    }

    @Override
    public void onDisable()  {
    }


    public static Storage getText() {
        return instance.lang;
    }
    public static Storage getCService() {
        return instance.customs;
    }
    public static Storage getRequest() {
        return instance.requests;
    }
    public static Storage getMembers() {
        return instance.members;
    }
    public static Storage getTied() {
        return instance.tied;
    }
}
