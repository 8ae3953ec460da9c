/*
 * Drives the plugin end to end through ConsoleHost. Each test gets a new temporary server folder
 * and host, plays scripted lines such as joins, commands, chat, clicks, moves and waits, and
 * compares the exact console output and the YAML files written to plugins/Specialists. run
 * captures System.out while the lines play, since messages, sounds and teleports all come out
 * there. Tests that edit data files with set call start again so that a new host reads the edited
 * files.
 */
package quiet.plugin.spec.specialists;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import server.ConsoleHost;

/** Each command and event as a player meets it: the plugin started by the console host in a fresh server folder. */
class SpecialistsTest {
    /**
     * JUnit makes a new folder for every test and deletes it afterwards; file() resolves data
     * files under plugins/Specialists inside it.
     */
    @TempDir
    File server;
    ConsoleHost host;

    @BeforeEach
    void start() throws ReflectiveOperationException {
        host = new ConsoleHost(server);
    }

    /** Plays the host lines and gives what they printed. */
    String run(String... lines) {
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush sends every println straight into the buffer, and UTF-8 on both ends keeps the
        // § colour sign intact.
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            for (String line : lines) {
                host.perform(line);
            }
        } finally {
            // Restored in finally, so a line that throws doesn't leave output captured for later
            // tests.
            System.setOut(console);
        }
        return printed.toString(StandardCharsets.UTF_8);
    }

    File file(String name) {
        return new File(server, "plugins/Specialists/" + name);
    }

    YamlConfiguration data(String name) {
        return YamlConfiguration.loadConfiguration(file(name));
    }

    /**
     * Edits the file on disk only; tests call start() afterwards when the plugin has to read the
     * change as it starts.
     */
    void set(String name, String path, Object value) throws IOException {
        YamlConfiguration config = data(name);
        config.set(path, value);
        config.save(file(name));
    }

    String firstRequest() {
        // The first key, in file order, of the Requests section; this throws if the section is
        // missing or has no keys.
        return data("requests.yml").getConfigurationSection("Requests").getKeys(false).iterator().next();
    }

    @Test
    void enableWritesTheDataFolderAndAnswers() {
        // Starting the host alone must have written all six files, before any line is played.
        for (String name : List.of("config.yml", "languages.yml", "services.yml", "requests.yml", "members.yml", "tied.yml")) {
            assertTrue(file(name).isFile(), name);
        }
        assertTrue(run("join Alice", "Alice /spec help").startsWith("[Alice] §aSpecialists commands:\n"));
    }

    @Test
    void wrongUseOfSpecIsExplained() {
        assertEquals("[Alice] Not enough arguments: /spec help\n", run("join Alice", "Alice /spec"));
        assertEquals("[Alice] Unknown command: /spec help\n", run("Alice /spec nonsense"));
        // Each of these four is short of an argument and gets the same answer, hence repeat(4).
        assertEquals("[Alice] Not enough arguments: /spec help\n".repeat(4),
                run("Alice /spec call", "Alice /spec service-add Police", "Alice /spec service-remove", "Alice /spec take"));
    }

    @Test
    void reloadReadsConfigAgainOnlyWithPermission() throws Exception {
        set("languages.yml", "de.plugin.reloadedPlugin", "Neu geladen");
        // Restarts so the edited languages.yml is read; config.yml is changed only afterwards, so
        // only the reload below can see those edits.
        start();
        set("config.yml", "language", "de");
        set("config.yml", "enable-custom-sevice", 0);
        assertEquals("[Alice] You don't have permission to do that.\n", run("join Alice", "Alice /spec reload"));
        // The German text shows that the reload picked up language de from config.yml.
        assertEquals("[CONSOLE] Neu geladen\n", run("console /spec reload"));
        String help = run("Alice /spec help");
        // With enable-custom-sevice at 0, help keeps call-police but loses the generic call line;
        // the space after call keeps call-police from matching.
        assertTrue(help.contains("/spec call-police"));
        assertFalse(help.contains("/spec call "));
    }

    @Test
    void helpListsTheCommands() {
        String help = run("join Alice", "Alice /spec help");
        assertTrue(help.startsWith("[Alice] §aSpecialists commands:\n[Alice] §e/spec call-police TEXT - call the police\n"));
        assertTrue(help.contains("[Alice] §e/spec call SERVICE TEXT - call a service\n"));
        assertTrue(help.endsWith("[Alice] §e/spec untied-all - free everyone you tied\n"));
        assertEquals(7, help.lines().count());
    }

    @Test
    void callPoliceReachesOnlineMembers() {
        // With no service member online the call is refused; once Alice joins Police, the same
        // call reaches her.
        assertEquals("[Bob] Nobody from the service is online.\n", run("join Bob", "Bob /spec call-police bank robbery"));
        String seen = run("join Alice", "console /spec service-add Police Alice", "Bob /spec call-police bank robbery");
        YamlConfiguration requests = data("requests.yml");
        // The second key is taken as this call's id; the refused call above is expected to hold
        // the first.
        String id = requests.getConfigurationSection("Requests").getKeys(false).toArray()[1].toString();
        assertTrue(seen.contains("[Alice] §8| §fNew call to Police\n[Alice] §8| §fCaller: §eBob\n[Alice] §8| §fDescription: §ebank robbery \n"));
        assertTrue(seen.contains("[Alice] [Accept] (click: suggest_command /spec take " + id + ")\n"));
        assertTrue(seen.endsWith("[Bob] Your call has been sent.\n"));
        // Status 1 marks an open request; take sets it to 0, as takeClosesAnOpenRequestOnce
        // checks.
        assertEquals(1, requests.getInt("Requests." + id + ".status"));
        assertEquals("Bob", requests.getString("Requests." + id + ".caller"));
        assertEquals("Police", requests.getString("Requests." + id + ".service"));
    }

    @Test
    void callCustomServiceNeedsAnActiveOne() {
        String seen = run("join Alice", "join Bob", "console /spec service-add Medics Alice", "Bob /spec call Medics broken leg");
        assertTrue(seen.contains("[Alice] §8| §fNew call to Medics\n"));
        assertTrue(seen.endsWith("[Bob] Your call has been sent.\n"));
        assertEquals("Medics", data("requests.yml").getString("Requests." + firstRequest() + ".service"));
        assertEquals("[Bob] There is no such service.\n", run("Bob /spec call Police help"));
    }

    @Test
    void serviceAddNeedsLeaderAndNewMember() {
        // Bob lacks spec.leader.Police, so even adding himself is refused; Alice joins holding
        // that permission.
        assertEquals("[Bob] You are not a leader of this service.\n", run("join Bob", "Bob /spec service-add Police Bob"));
        assertEquals("[Alice] The player has joined the service.\n", run("join Alice spec.leader.Police", "Alice /spec service-add Police Bob"));
        // Membership is stored as 1 under Services.<service>.members.<player>.
        assertEquals(1, data("members.yml").getInt("Services.Police.members.Bob"));
        assertEquals("[Alice] That player is already in the service.\n", run("Alice /spec service-add Police Bob"));
    }

    @Test
    void serviceRemoveNeedsLeaderAndMember() {
        run("join Alice spec.leader.Police", "join Bob", "Alice /spec service-add Police Bob");
        assertEquals("[Bob] You are not a leader of this service.\n", run("Bob /spec service-remove Police Bob"));
        assertEquals("[Alice] The player has left the service.\n", run("Alice /spec service-remove Police Bob"));
        // getInt also gives 0 for a missing key, so this holds whether removal deletes the entry
        // or sets it to 0.
        assertEquals(0, data("members.yml").getInt("Services.Police.members.Bob"));
        assertEquals("[Alice] That player is not in the service.\n", run("Alice /spec service-remove Police Bob"));
    }

    @Test
    void takeClosesAnOpenRequestOnce() {
        run("join Alice", "join Bob", "console /spec service-add Police Alice", "Bob /spec call-police fire");
        String id = firstRequest();
        assertEquals("[Bob] Alice has taken your call.\n[Alice] Alice has taken the call of Bob.\n", run("Alice /spec take " + id));
        assertEquals(0, data("requests.yml").getInt("Requests." + id + ".status"));
        assertEquals("Alice", data("requests.yml").getString("Requests." + id + ".taker"));
        // Once taken, the id gets the same answer as one that never existed.
        assertEquals("[Alice] This call does not exist or has already been taken.\n", run("Alice /spec take " + id));
    }

    @Test
    void untiedAllFreesWhomThePoliceMemberTied() {
        run("join Alice", "join Bob", "console /spec service-add Police Alice", "Alice hold LEAD", "Alice click Bob");
        // Holding a LEAD and clicking Bob tied him, and this is stored as 1 under
        // Players.<tier>.<tied>.
        assertEquals(1, data("tied.yml").getInt("Players.Alice.Bob"));
        assertEquals("[Bob] You don't have permission to do that.\n", run("Bob /spec untied-all"));
        assertEquals("[Alice] Everyone you tied is free.\n", run("Alice /spec untied-all"));
        assertEquals(0, data("tied.yml").getInt("Players.Alice.Bob"));
    }

    @Test
    void tabGivesTheSubCommands() {
        assertEquals("[Alice] tab [reload, help, call-police, call, service-add, service-remove, take, untied-all]\n",
                run("join Alice", "Alice tab /spec "));
    }

    @Test
    void webhookPostsTheCallAndWarnsAdminsWhenItFails() throws Exception {
        List<String> bodies = new ArrayList<>();
        // Port 0 takes any free local port; the handler records the Content-Type and body, then
        // answers 204 with no body, which is what -1 means.
        HttpServer discord = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        discord.createContext("/hook", exchange -> {
            bodies.add(exchange.getRequestHeaders().getFirst("Content-Type") + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        discord.start();
        set("services.yml", "Services.Police.discord-webhook-notification", true);
        set("services.yml", "Services.Police.discord-webhook-notification-url", "http://127.0.0.1:" + discord.getAddress().getPort() + "/hook");
        set("services.yml", "Services.Medics.discord-webhook-notification", true);
        set("services.yml", "Services.Medics.discord-webhook-notification-url", "http://127.0.0.1:" + discord.getAddress().getPort() + "/hook");
        // A new host, so the plugin reads the webhook settings just written for Police and Medics.
        start();
        assertEquals("[Bob] Your call has been sent.\n", run("join Admin spec.admin", "join Bob", "Bob /spec call-police bank robbery"));
        run("Bob /spec call Medics x");
        // Stopping the endpoint makes the third call's post fail, which the last assertion checks.
        discord.stop(0);
        assertTrue(bodies.get(0).startsWith("application/json "));
        // substring(17) drops the 16-character application/json and the space after it.
        JsonObject embed = JsonParser.parseString(bodies.get(0).substring(17)).getAsJsonObject().getAsJsonArray("embeds").get(0).getAsJsonObject();
        assertEquals("New call to the police", embed.get("title").getAsString());
        assertEquals("bank robbery \n/spec take " + firstRequest(), embed.get("description").getAsString());
        assertTrue(bodies.get(1).contains("\"title\":\"New call to Medics\""));
        // The colour arrives as a plain 24-bit RGB number, as setColor's mask leaves it.
        assertEquals(0x0000FF, embed.get("color").getAsInt());
        assertEquals("Bob", embed.getAsJsonObject("author").get("name").getAsString());
        // Only Admin, who has spec.admin, is warned, and Bob's call still counts as sent.
        assertEquals("[Admin] §c[Specialists] The Discord webhook did not take the notice.\n[Bob] Your call has been sent.\n",
                run("Bob /spec call-police again"));
    }

    @Test
    void serviceChatGoesOnlyToMembers() {
        // Bob is added and removed again, so Alice alone is a member when the chat starts.
        run("join Alice", "join Bob", "console /spec service-add Police Alice", "console /spec service-add Police Bob", "console /spec service-remove Police Bob");
        // A leading ! sends to service chat, which reaches members only, is tagged [Police] and
        // drops the !; plain text goes to everyone.
        assertEquals("[Alice] [Police] Alice: hello\n", run("Alice chat !hello"));
        assertEquals("[Alice] <Alice> hello\n[Bob] <Alice> hello\n", run("Alice chat hello"));
        assertEquals("[Alice] <Bob> !hi\n[Bob] <Bob> !hi\n", run("Bob chat !hi"));
    }

    @Test
    void handcuffsTieAndUntieWithLeadAndCooldown() {
        // The last line turns Alice to pitch 45; the teleport after handcuffing shows her pitch
        // back at 0.
        run("join Alice", "join Bob", "join Carol", "console /spec service-add Police Alice", "console /spec service-add Police Carol", "Alice move 0 64 0 0 45");
        // Nothing prints: Alice holds no lead yet, and Bob has one but is not in Police.
        assertEquals("", run("Alice click Bob", "Bob hold LEAD", "Bob click Alice", "Alice hold LEAD"));
        assertEquals("[Bob] You have been handcuffed by Alice.\n[Alice] You have handcuffed Bob.\n[Bob] sound BLOCK_ANVIL_LAND\n"
                + "Alice at 0.00 64.00 0.00 0.0 0.0\n", run("Alice click Bob"));
        // Neither an immediate click nor one 29 waits later undoes the tie.
        assertEquals("", run("Alice click Bob", "wait 29", "Alice click Bob"));
        // At 30 waits, Carol, also in Police and holding a lead, still has no effect on Bob.
        assertEquals("", run("wait 1", "Carol hold LEAD", "Carol click Bob"));
        assertEquals("[Bob] Alice has taken off your handcuffs.\n[Alice] You have taken the handcuffs off Bob.\n", run("wait 30", "Alice click Bob"));
    }

    @Test
    void tiedPlayerIsLedByTheTier() throws Exception {
        set("tied.yml", "Players", null);
        start();
        run("join Alice", "join Bob", "join Carol", "console /spec service-add Police Alice", "Alice hold LEAD", "Alice click Bob", "wait 30", "Alice click Carol");
        // A tied player's own move is undone: Bob is put back at 0 64 0.
        assertEquals("Bob at 0.00 64.00 0.00 0.0 0.0\n", run("Bob move 5 64 0"));
        // When Alice moves, Bob and Carol are teleported to her new spot, then she is teleported
        // there too with her new pitch.
        assertEquals("Bob at 0.00 64.00 1.00 0.0 0.0\nCarol at 0.00 64.00 1.00 0.0 0.0\nAlice at 0.00 64.00 1.00 0.0 50.0\n", run("Alice move 0 64 1 0 50"));
        assertTrue(run("Alice move 0 64 2").endsWith("Alice at 0.00 64.00 1.00 0.0 0.0\n"));
    }
}
