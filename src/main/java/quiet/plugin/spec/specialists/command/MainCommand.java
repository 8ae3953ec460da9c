/*
 * Implements the /spec command as a dispatcher on the first argument. It records service calls in
 * requests.yml, alerts online service members in chat and optionally through a Discord webhook,
 * lets a sender take an open request by its id, manages membership in members.yml and clears
 * handcuff entries in tied.yml. Calls and takes form a two-step flow: call or call-police stores a
 * request under a random UUID with status 1 and gives members a clickable button that suggests
 * /spec take with that id, and take sets the status to 0 and records the taker, so each request
 * can be taken once. Tab completion offers the subcommand names.
 */
package quiet.plugin.spec.specialists.command;

import com.google.common.collect.Lists;

import java.awt.Color;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import quiet.plugin.spec.specialists.DiscordWebhook;
import quiet.plugin.spec.specialists.Specialists;

public class MainCommand
        extends AbstractCommand {

    /**
     *
     * ALL COMMANDS:
     *   Police:
     *   /spec call-police
     *   /spec untied-all
     *   Custom service:
     *   /spec call
     *   /spec service-add     adding to service
     *   /spec service-remove  removing from service
     *   Any service:
     *   /spec take
     */

    public MainCommand() {
        // Hands the label spec to AbstractCommand; the help text and the take button both assume
        // this label.
        super("spec");
    }

    /**
     * Sends one embed with the given title, description, colour and author to the webhook at url.
     * An IOException from the send is not rethrown; instead every online player holding spec.admin
     * gets the plugin.tooManyRequestsDiscord text in red, and the calling command carries on
     * normally.
     */
    public void sendDiscordWebhook(String title, String descr, String url, Color color, String authorNick, String authorUrl, String authorImageUrl) {
        DiscordWebhook dw = new DiscordWebhook(url);
        dw.addEmbed(new DiscordWebhook.EmbedObject()
                .setTitle(title)
                .setDescription(descr)
                .setColor(color)
                .setAuthor(authorNick, authorUrl, authorImageUrl));
        try {
            dw.execute();
        } catch (IOException e) {
            for(Player p : Bukkit.getOnlinePlayers()) {
                if(p.hasPermission("spec.admin"))
                    p.sendMessage(ChatColor.RED + "[Specialists] " + Specialists.getInstance().GetText("plugin.tooManyRequestsDiscord"));
            }
        }
    }

    @Override
    public void execute(CommandSender sender, String label, String[] args) {
        // With no subcommand the sender gets plugin.notArgument; every branch below returns after
        // handling, so only an unmatched first argument reaches the unknownCommand message at the
        // end.
        if (args.length == 0) {
            sender.sendMessage(Specialists.getInstance().GetText("plugin.notArgument"));
            return;
        }





        /////////////////////
        // RELOAD COMMANDS //
        ///////////////////
        if(args[0].equalsIgnoreCase("reload")) {
            if(!sender.hasPermission("spec.reload")) {
                sender.sendMessage(Specialists.getInstance().GetText("plugin.dontHavePermissions"));
                return;
            }
            // Only config.yml is re-read; the Storage files keep their in-memory contents, while
            // GetText picks up a changed language on its next call.
            Specialists.getInstance().reloadConfig();
            sender.sendMessage(Specialists.getInstance().GetText("plugin.reloadedPlugin"));
            return;
        }
        /////////////////////
        // HELP COMMAND    //
        ///////////////////
        if(args[0].equalsIgnoreCase("help")) {
            sender.sendMessage(ChatColor.GREEN + Specialists.getInstance().GetText("commands.help.main"));
            sender.sendMessage(ChatColor.YELLOW + "/spec call-police " + Specialists.getInstance().GetText("commands.help.call-police"));
            // The custom call line is shown only when enable-custom-sevice is exactly 1 in
            // config.yml.
            if(Specialists.getInstance().getConfig().getInt("enable-custom-sevice") == 1){
                sender.sendMessage(ChatColor.YELLOW + "/spec call " + Specialists.getInstance().GetText("commands.help.call-customs"));
            }
            sender.sendMessage(ChatColor.YELLOW + "/spec service-add " + Specialists.getInstance().GetText("commands.help.service-add"));
            sender.sendMessage(ChatColor.YELLOW + "/spec service-remove " + Specialists.getInstance().GetText("commands.help.service-remove"));
            sender.sendMessage(ChatColor.YELLOW + "/spec take " + Specialists.getInstance().GetText("commands.help.take"));
            sender.sendMessage(ChatColor.YELLOW + "/spec untied-all " + Specialists.getInstance().GetText("commands.help.untied-all"));
            return;
        }
        /////////////////////
        // CALLPOLICE CMD  //
        ///////////////////
        if(args[0].equalsIgnoreCase("call-police")) {
            // Collect information:
            StringBuilder stringBuilder = new StringBuilder();
            // Joins every argument after the subcommand, each followed by a space, e.g. /spec
            // call-police near spawn gives place "near spawn "; with no extra arguments place is
            // empty.
            for (int i = 1; i< args.length; i++) { // Сбор информации
                stringBuilder.append(args[i] + " ");
            }
            String place = stringBuilder.toString();
            // UUID
            String requestId = UUID.randomUUID().toString();
            // Sending information:
            Specialists.getRequest().getConfig().set("Requests." + requestId + ".status", 1); // Writing status
            Specialists.getRequest().getConfig().set("Requests." + requestId + ".caller", sender.getName()); // Writing caller
            // Setting a key to null removes it in a Bukkit configuration, so an open request has
            // no taker entry until take writes one.
            Specialists.getRequest().getConfig().set("Requests." + requestId + ".taker", null); // Writing taker
            Specialists.getRequest().getConfig().set("Requests." + requestId + ".service", "Police"); // Writing police service
            // Saved before any notification, so the request exists in requests.yml even when no
            // member is online and the sender is later told the call failed.
            Specialists.getRequest().save(); // SAVE INFO
            // Discord Webhook
            if(Specialists.getCService().getConfig().getBoolean("Services.Police.discord-webhook-notification")) {
                String titleD = Specialists.getInstance().GetText("discord-webhook-text.title-police");
                // The description carries the place followed by the take command with the request
                // id, so a reader of the webhook can take the call in game; the author name, link
                // and icon are all built from the sender's name.
                sendDiscordWebhook(titleD, place + "\n/spec take " + requestId, Specialists.getCService().getConfig().getString("Services.Police.discord-webhook-notification-url"), Color.BLUE, sender.getName(), "https://minotar.net/avatar/" + sender.getName(), "https://minotar.net/avatar/" + sender.getName());
            }


            // Sending to players
            Integer cnt = 0;
            // Only online players with value 1 under Services.Police.members get the alert; cnt
            // counts them to decide what the caller is told.
            for(Player p : Bukkit.getOnlinePlayers()) {
                if(Specialists.getMembers().getConfig().getInt("Services.Police.members." + p.getName()) == 1) {
                    cnt += 1; // CCOUNTER
                    // Sending elements
                    p.sendMessage("§7---------------------");
                    String tit = Specialists.getInstance().GetText("minecraft-message.title");
                    tit = tit.replace("{SERVICE}", Specialists.getInstance().GetText("minecraft-message.police"));
                    p.sendMessage("§8| §f" + tit);
                    p.sendMessage("§8| §f" + Specialists.getInstance().GetText("minecraft-message.caller") + "§e" + sender.getName());
                    p.sendMessage("§8| §f" + Specialists.getInstance().GetText("minecraft-message.description") + "§e" + place);
                    p.sendMessage("§7");
                    // Button
                    TextComponent t =  new TextComponent(Specialists.getInstance().GetText("minecraft-message.accept"));
                    // SUGGEST_COMMAND puts /spec take <id> into the member's chat box without
                    // running it, so the member still has to send it.
                    t.setClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/spec take " + requestId));
                    t.setHoverEvent( new HoverEvent( HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(Specialists.getInstance().GetText("minecraft-message.HowerAcceptingText")).create() ));
                    p.spigot().sendMessage(t);

                    // End player message sending...
                    p.sendMessage("§7---------------------");
                }
            }
            // The caller is told of failure only when no member was online and the webhook is off;
            // with the webhook on, success is reported even if nobody in game was alerted.
            if(cnt <= 0) {
                if(!Specialists.getCService().getConfig().getBoolean("Services.Police.discord-webhook-notification")) {
                    sender.sendMessage(Specialists.getInstance().GetText("minecraft-message.forSenderNotSuccess"));
                    return;
                }
            }
            sender.sendMessage(Specialists.getInstance().GetText("minecraft-message.forSenderSuccess"));
            return;
        }
        /////////////////////
        // CALL CMD        //
        ///////////////////
        if(args[0].equalsIgnoreCase("call")) {
            // A service key is required; args[1] is used exactly as typed, so it must match the
            // key in services.yml, including case.
            if(args.length < 2) { sender.sendMessage(Specialists.getInstance().GetText("plugin.notArgument")); return; }
            String service = args[1];
            // getBoolean yields false for a missing key, so unknown services and services whose
            // active flag is false both produce UnknownService.
            if(!Specialists.getCService().getConfig().getBoolean("Services." + service + ".active")) {
                sender.sendMessage(Specialists.getInstance().GetText("minecraft-message.UnknownService"));
                return;
            } else {
                // Collect information:
                StringBuilder stringBuilder = new StringBuilder();
                // Same join as call-police, starting after the service name.
                for (int i = 2; i< args.length; i++) { // Сбор информации
                    stringBuilder.append(args[i] + " ");
                }
                String place = stringBuilder.toString();
                // UUID
                String requestId = UUID.randomUUID().toString();
                // Sending information
                Specialists.getRequest().getConfig().set("Requests." + requestId + ".status", 1); // Writing status
                Specialists.getRequest().getConfig().set("Requests." + requestId + ".caller", sender.getName()); // Writing caller
                Specialists.getRequest().getConfig().set("Requests." + requestId + ".taker", null); // Writing taker
                // The service key, not its display name, is stored so that take can find the
                // members to notify.
                Specialists.getRequest().getConfig().set("Requests." + requestId + ".service", service); // Writing service
                Specialists.getRequest().save(); // SAVE INFO
                // Discord Webhook
                if(Specialists.getCService().getConfig().getBoolean("Services." + service + ".discord-webhook-notification")) {
                    String titleD = Specialists.getInstance().GetText("discord-webhook-text.title-custom-service");
                    // The {SERVICE} placeholder in the title becomes the service's name field;
                    // this alert uses green where the police alert uses blue.
                    titleD = titleD.replace("{SERVICE}", Specialists.getCService().getConfig().getString("Services." + service + ".name"));
                    sendDiscordWebhook(titleD, place + "\n/spec take " + requestId, Specialists.getCService().getConfig().getString("Services." + service + ".discord-webhook-notification-url"), Color.GREEN, sender.getName(), "https://minotar.net/avatar/" + sender.getName(), "https://minotar.net/avatar/" + sender.getName());
                }


                // Sending to players
                Integer cnt = 0;
                for(Player p : Bukkit.getOnlinePlayers()) {
                    if(Specialists.getMembers().getConfig().getInt("Services." + service + ".members." + p.getName()) == 1) {
                        cnt += 1; // CCOUNTER
                        // Sending elements
                        p.sendMessage("§7---------------------");
                        String tit = Specialists.getInstance().GetText("minecraft-message.title");
                        // In chat, custom services show their name field, whereas Police shows the
                        // language file's police text.
                        tit = tit.replace("{SERVICE}", Specialists.getCService().getConfig().getString("Services." + service + ".name"));
                        p.sendMessage("§8| §f" + tit);
                        p.sendMessage("§8| §f" + Specialists.getInstance().GetText("minecraft-message.caller") + "§e" + sender.getName());
                        p.sendMessage("§8| §f" + Specialists.getInstance().GetText("minecraft-message.description") + "§e" + place);
                        p.sendMessage("§7");
                        // Button
                        TextComponent t =  new TextComponent(Specialists.getInstance().GetText("minecraft-message.accept"));
                        t.setClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/spec take " + requestId));
                        t.setHoverEvent( new HoverEvent( HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(Specialists.getInstance().GetText("minecraft-message.HowerAcceptingText")).create() ));
                        p.spigot().sendMessage(t);

                        // End player message sending...
                        p.sendMessage("§7---------------------");
                    }
                }
                // Same rule as call-police, using this service's own webhook flag.
                if(cnt <= 0) {
                    if(!Specialists.getCService().getConfig().getBoolean("Services." + service + ".discord-webhook-notification")) {
                        sender.sendMessage(Specialists.getInstance().GetText("minecraft-message.forSenderNotSuccess"));
                        return;
                    }
                }
                sender.sendMessage(Specialists.getInstance().GetText("minecraft-message.forSenderSuccess"));
                return;

            }
        }


        /////////////////////
        // SERVICE-ADD CMD //
        ///////////////////
        if(args[0].equalsIgnoreCase("service-add")) {
            // Both a service key and a player name are required; the name is stored as typed, and
            // the player does not have to be online.
            if(args.length < 3) { sender.sendMessage(Specialists.getInstance().GetText("plugin.notArgument")); return; }
            String service = args[1];
            String playerName = args[2];
            // Leadership is a permission per service, e.g. spec.leader.Police for the police
            // service; without it the sender gets NotALeader.
            if(sender.hasPermission("spec.leader." + service)) {
                    // Membership is the integer 1 at Services.<service>.members.<name>; adding
                    // writes 1 and saves members.yml straight away.
                    if(Specialists.getMembers().getConfig().getInt("Services." + service + ".members." + playerName) == 1) {
                        sender.sendMessage(Specialists.getInstance().GetText("commands.service-add.already-in"));
                    } else {
                        Specialists.getMembers().getConfig().set("Services." + service + ".members." + playerName, 1);
                        Specialists.getMembers().save();
                        sender.sendMessage(Specialists.getInstance().GetText("commands.service-add.success"));
                    }
            } else {
                sender.sendMessage(Specialists.getInstance().GetText("minecraft-message.NotALeader"));
            }
            return;
        }
        /////////////////////
        // SERVICE-REMOVE  //
        ///////////////////
        if(args[0].equalsIgnoreCase("service-remove")) {
            if(args.length < 3) { sender.sendMessage(Specialists.getInstance().GetText("plugin.notArgument")); return; }
            String service = args[1];
            String playerName = args[2];
            if(sender.hasPermission("spec.leader." + service)) {
                // A missing entry reads as 0 and is reported as not-in; removal writes 0 rather
                // than deleting the key, so the name stays listed under members and is skipped by
                // every check that requires 1.
                if(Specialists.getMembers().getConfig().getInt("Services." + service + ".members." + playerName) == 0) {
                    sender.sendMessage(Specialists.getInstance().GetText("commands.service-remove.not-in"));
                } else {
                    Specialists.getMembers().getConfig().set("Services." + service + ".members." + playerName, 0);
                    Specialists.getMembers().save();
                    sender.sendMessage(Specialists.getInstance().GetText("commands.service-remove.success"));
                }
            } else {
                sender.sendMessage(Specialists.getInstance().GetText("minecraft-message.NotALeader"));
            }
            return;
        }

        /////////////////////
        // TAKE CMD        //
        ///////////////////
        if(args[0].equalsIgnoreCase("take")) {
            if(args.length < 2) { sender.sendMessage(Specialists.getInstance().GetText("plugin.notArgument")); return; }
            String requestId = args[1];
            // Only status 1 counts as open; an unknown id reads as 0, so mistyped ids and already
            // taken requests both end in ErrorAccept.
            if(Specialists.getRequest().getConfig().getInt("Requests." + requestId + ".status") == 1) {
                // Sending to caller
                if(Bukkit.getPlayer(Specialists.getRequest().getConfig().getString("Requests." + requestId + ".caller")) != null) {
                    Player caller = Bukkit.getPlayer(Specialists.getRequest().getConfig().getString("Requests." + requestId + ".caller"));
                    caller.sendMessage(Specialists.getInstance().GetText("minecraft-message.ToCaller").replace("{PLAYER}", sender.getName()));
                }
                // Sending to service
                for(Player p : Bukkit.getOnlinePlayers()) {
                    // Recipients are the online members of the service stored on the request, so
                    // taking a police call alerts police members and taking a custom call alerts
                    // that service's members.
                    if(Specialists.getMembers().getConfig().getInt("Services." + Specialists.getRequest().getConfig().getString("Requests." + requestId + ".service") + ".members." + p.getName()) == 1) {
                        p.sendMessage(Specialists.getInstance().GetText("minecraft-message.AcceptToSevice").replace("{PLAYER}", sender.getName()).replace("{CALLER}", Specialists.getRequest().getConfig().getString("Requests." + requestId + ".caller")));
                    }
                }
                // Changing request
                Specialists.getRequest().getConfig().set("Requests." + requestId + ".status", 0); // Writing status
                // Closing the request after the notifications makes any later take with this id
                // fail at the status check.
                Specialists.getRequest().getConfig().set("Requests." + requestId + ".taker", sender.getName()); // Writing taker
                Specialists.getRequest().save(); // SAVE INFO


                return;
            } else {
                sender.sendMessage(Specialists.getInstance().GetText("minecraft-message.ErrorAccept"));
                return;
            }
        }

        /////////////////////////////
        // UNTIED ALL COMMANDS     //
        ///////////////////////////
        if(args[0].equalsIgnoreCase("untied-all")) {
            // Only police members may release, and only the sender's own holder section is
            // cleared; entries held by other officers are untouched.
            if(Specialists.getMembers().getConfig().getInt("Services.Police.members." + sender.getName()) == 1) {
                if(Specialists.getTied().getConfig().getConfigurationSection("Players." + sender.getName()) != null) {
                    for(String key : Specialists.getTied().getConfig().getConfigurationSection("Players." + sender.getName()).getKeys(false)) {
                        // Entries are set to 0 rather than removed, so the section remains and the
                        // move handlers still scan it but find nobody tied.
                        Specialists.getTied().getConfig().set("Players." + sender.getName() + "." + key, 0);
                    }
                }
                // tied.yml is saved even when the sender had no holder section.
                Specialists.getTied().save();
                sender.sendMessage(Specialists.getInstance().GetText("commands.untied-all"));
                return;
            }
            sender.sendMessage(Specialists.getInstance().GetText("plugin.dontHavePermissions"));
            return;
        }





        ///////////////////////
        // UNDEFINNED COMMAND//
        /////////////////////
        sender.sendMessage(Specialists.getInstance().GetText("plugin.unknownCommand"));
        return;
    }

    @Override
    public List<String> complete(CommandSender sender, String[] args) {
        // Subcommand names are suggested only while the first argument is typed; any later
        // position gets an empty list.
        if(args.length == 1) {
            return Lists.newArrayList("reload", "help", "call-police", "call", "service-add", "service-remove", "take", "untied-all");
        }
        return Lists.newArrayList();
    }
}
