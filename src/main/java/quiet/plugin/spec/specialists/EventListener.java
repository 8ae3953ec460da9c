/*
 * Bukkit listener that provides per-service chat and police handcuffs on top of the plugin's YAML
 * storages. A chat message whose first character matches a service's prefix is relayed only to
 * that service's online members. A Police member who right-clicks a player while holding a lead
 * toggles the entry Players.<holder>.<target> in tied.yml between 1 and 0, guarded by a single
 * shared Delay flag. The three move handlers all read those same entries: a tied player's own
 * moves are cancelled, the tied player is teleported in front of the holder whenever the holder
 * moves, and the holder's pitch is kept within 20 degrees of level.
 */
package quiet.plugin.spec.specialists;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerMoveEvent;

public class EventListener implements Listener {

    @EventHandler
    public void LocalChat(PlayerChatEvent e) {
        // The first character is compared with each service's service-chat-text-prefix and the
        // rest becomes the relayed text; for example "!help me" gives prefix "!" and text "help
        // me".
        String first = e.getMessage().substring(0, 1);

        String message = e.getMessage().substring(1, e.getMessage().length());


            // Service keys are listed from services.yml, but membership comes from members.yml;
            // the sender must hold the value 1 under Services.<key>.members to use that service's
            // prefix.
            for (String key : Specialists.getCService().getConfig().getConfigurationSection("Services").getKeys(false)) {
                if(Specialists.getMembers().getConfig().getInt("Services." + key + ".members." + e.getPlayer().getName()) == 1) {
                    if(first.equalsIgnoreCase(Specialists.getCService().getConfig().getString("Services." + key + ".service-chat-text-prefix"))) {
                        // The sender is one of these members and is online, so they receive their
                        // own copy and the event is cancelled, which keeps the message out of
                        // public chat.
                        for (String player : Specialists.getMembers().getConfig().getConfigurationSection("Services." + key + ".members").getKeys(false)) {
                            if (Bukkit.getPlayer(player) != null && Specialists.getMembers().getConfig().getInt("Services." + key + ".members." + player) == 1) {
                                Player p = Bukkit.getPlayer(player);
                                String textPrime = Specialists.getInstance().GetText("minecraft-message.MessageStructure");
                                // Police takes its display name from the language file; every
                                // other service uses its name field in services.yml.
                                if (key.equalsIgnoreCase("Police")) {
                                    textPrime = textPrime.replace("{SERVICE}", Specialists.getInstance().GetText("minecraft-message.police"));
                                } else {
                                    textPrime = textPrime.replace("{SERVICE}", Specialists.getCService().getConfig().getString("Services." + key + ".name"));
                                }
                                textPrime = textPrime.replace("{PLAYER}", e.getPlayer().getDisplayName());
                                textPrime = textPrime.replace("{TEXT}", message);
                                p.sendMessage(textPrime);
                                e.setCancelled(true);
                            }
                        }
                    }
                }
            }

    }



    @EventHandler // Работоспособность наручников
    public void Handcuffs(PlayerInteractEntityEvent e) {
        // Only players with value 1 under Services.Police.members can cuff; interactions by
        // everyone else pass through untouched.
        if(Specialists.getMembers().getConfig().getInt("Services.Police.members." + e.getPlayer().getName()) == 1) {
            if (e.getRightClicked() == null) {return;}
            if (e.getRightClicked() instanceof Player) {
                Player p = (Player) e.getRightClicked();
                // Delay is one key for the whole server, so a lead click by any police member
                // blocks every other cuffing attempt until the scheduled reset below.
                if(Specialists.getTied().getConfig().getInt("Delay") == 0) {
                    if (e.getPlayer().getInventory().getItemInMainHand().getType().toString().equalsIgnoreCase("LEAD")) {
                        // Scans every holder section; if a holder other than the clicker (names
                        // compared case-insensitively) has this target at 1, the clicker may
                        // neither tie nor untie that target.
                        Boolean anotherTied = false; // Проверка, связан ли целевой игрок с кем-то еще
                        if(Specialists.getTied().getConfig().getConfigurationSection("Players") != null)
                        for(String key : Specialists.getTied().getConfig().getConfigurationSection("Players").getKeys(false)) {
                            if(Specialists.getTied().getConfig().getInt("Players." + key + "." + p.getName()) == 1) {
                                if(!e.getPlayer().getName().equalsIgnoreCase(key)) {
                                    anotherTied = true;
                                    break;
                                }
                            }
                        }

                        // getInt returns 0 for a missing entry, so the first click ties the target
                        // and a click on a target this holder already has at 1 unties it.
                        if (Specialists.getTied().getConfig().getInt("Players." + e.getPlayer().getName() + "." + p.getName()) == 0) {
                            if(anotherTied == false) {
                                Specialists.getTied().getConfig().set("Players." + e.getPlayer().getName() + "." + p.getName(), 1);
                                Specialists.getTied().save();
                                p.sendMessage(Specialists.getInstance().GetText("handcuffs.PlayerTied").replace("{PLAYER}", e.getPlayer().getDisplayName()));
                                e.getPlayer().sendMessage(Specialists.getInstance().GetText("handcuffs.PlayerTiedForTier").replace("{PLAYER}", p.getDisplayName()));
                                p.playSound(p.getLocation(), Sound.BLOCK_ANVIL_LAND, 1, 1);
                                // Levels the holder's view, as the pitch handler below does, so
                                // the tied player is placed roughly level with the holder rather
                                // than above or below.
                                if(e.getPlayer().getLocation().getPitch() > 20 || e.getPlayer().getLocation().getPitch() < -20)
                                    e.getPlayer().teleport(new Location(e.getPlayer().getWorld(), e.getPlayer().getLocation().getX(), e.getPlayer().getLocation().getY() , e.getPlayer().getLocation().getZ(), e.getPlayer().getLocation().getYaw(), 0));
                            }
                        } else {
                            if(anotherTied == false) {
                                Specialists.getTied().getConfig().set("Players." + e.getPlayer().getName() + "." + p.getName(), 0);
                                Specialists.getTied().save();
                                p.sendMessage(Specialists.getInstance().GetText("handcuffs.PlayerUnTied").replace("{PLAYER}", e.getPlayer().getDisplayName()));
                                e.getPlayer().sendMessage(Specialists.getInstance().GetText("handcuffs.PlayerUnTiedForTier").replace("{PLAYER}", p.getDisplayName()));
                            }
                        }
                        // Writing delay
                        Specialists.getTied().getConfig().set("Delay", 1);
                        // After 30 server ticks, about 1.5 seconds at the usual 20 ticks per
                        // second, Delay returns to 0 in memory; it is set even when anotherTied
                        // blocked the toggle, because both branches fall through to here.
                        Bukkit.getScheduler().scheduleSyncDelayedTask(
                                Specialists.getInstance(),
                                () -> Specialists.getTied().getConfig().set("Delay", 0),
                                30
                        );
                    }
                }
            }
        }
    }

    @EventHandler // Процесс работы наручников
    public void HandcuffsWorking(PlayerMoveEvent e) {
        // Without a Players section nobody is tied, so movement is left alone.
        if(Specialists.getTied().getConfig().getConfigurationSection("Players") == null)
            return;
        // A player is frozen if any holder has them at 1; cancelling the move keeps them in place,
        // so they change position only through the teleport done in the holder's handler.
        for(String key : Specialists.getTied().getConfig().getConfigurationSection("Players").getKeys(false)) {
            if(Specialists.getTied().getConfig().getInt("Players." + key + "." + e.getPlayer().getName()) == 1) {
                e.setCancelled(true);
                break;
            }
        }
    }
    @EventHandler // Процесс работы наручников, часть №2, передвижение
    public void HandcuffsWorkingFromTier(PlayerMoveEvent e) {
        // Only players who have a holder section, meaning they have cuffed someone at some point,
        // go on; entries reset to 0 remain in the section and are skipped below.
        if(Specialists.getTied().getConfig().getConfigurationSection("Players." + e.getPlayer().getName()) == null)
            return;
        for(String key : Specialists.getTied().getConfig().getConfigurationSection("Players." + e.getPlayer().getName()).getKeys(false)) {
            if(Specialists.getTied().getConfig().getInt("Players." + e.getPlayer().getName() + "." + key) == 1) { // Если игрок связан, то мы переносим его к тирану
                if(Bukkit.getPlayer(key) != null) {
                    Player p = Bukkit.getPlayer(key);
                    // Places the tied player one block along the holder's look vector; a holder at
                    // (0, 64, 0) with yaw 0 and pitch 0 faces +Z, so the tied player lands at (0,
                    // 64, 1), and the 20 degree pitch limit keeps the vertical offset under about
                    // 0.34 blocks.
                    p.teleport(e.getPlayer().getLocation().add(e.getPlayer().getLocation().getDirection().multiply(1)));
                }
            }
        }
    }
    @EventHandler // Процесс работы наручников, часть №2-5, перемещение головы тирана
    public void HandcuffsWorkingFromTierP2(PlayerMoveEvent e) {
        Integer cnt = 0;
        if(Specialists.getTied().getConfig().getConfigurationSection("Players." + e.getPlayer().getName()) == null)
            return;
        // Counts this holder's entries at 1; only a nonzero count triggers the pitch reset.
        for(String key : Specialists.getTied().getConfig().getConfigurationSection("Players." + e.getPlayer().getName()).getKeys(false)) // кол-во связанных
            if(Specialists.getTied().getConfig().getInt("Players." + e.getPlayer().getName() + "." + key) == 1)
                cnt += 1;
        if(cnt > 0) {
            // When the holder looks more than 20 degrees up or down, they are teleported in place
            // with pitch 0 and the same yaw, so their view snaps back to level while anyone is
            // cuffed.
            if (e.getPlayer().getLocation().getPitch() > 20 || e.getPlayer().getLocation().getPitch() < -20)
                e.getPlayer().teleport(new Location(e.getPlayer().getWorld(), e.getPlayer().getLocation().getX(), e.getPlayer().getLocation().getY(), e.getPlayer().getLocation().getZ(), e.getPlayer().getLocation().getYaw(), 0));
        }
    }
        /*
        YAML PATH
        Players.NickPlayer.NickPlayerBefore

         */




}
