/*
 * Builds a Discord webhook message from embeds and posts it as JSON. Callers fill EmbedObject
 * values through the chained setters, pass each one to addEmbed, then call execute. execute sends
 * every embed added so far in one POST body of the form {"embeds":[...]} to url. The list is never
 * cleared, so a second execute sends the same embeds again.
 */
package quiet.plugin.spec.specialists;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class DiscordWebhook {
    private final String url;
    private final JsonArray embeds = new JsonArray();

    public DiscordWebhook(String url) {
        this.url = url;
    }

    public void addEmbed(EmbedObject embed) {
        embeds.add(embed.json);
    }

    public void execute() throws IOException {
        JsonObject body = new JsonObject();
        body.add("embeds", embeds);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        int code = connection.getResponseCode();
        connection.disconnect();
        // Only a 2xx status passes: 204 / 100 = 2, while 404 / 100 = 4 throws, and the answer body
        // is never read.
        if (code / 100 != 2) {
            throw new IOException("Discord answered " + code);
        }
    }

    public static class EmbedObject {
        private final JsonObject json = new JsonObject();

        public EmbedObject setTitle(String title) {
            json.addProperty("title", title);
            return this;
        }

        public EmbedObject setDescription(String description) {
            json.addProperty("description", description);
            return this;
        }

        public EmbedObject setColor(Color color) {
            // getRGB packs alpha into the top byte; the mask keeps the 24-bit RGB value, so an
            // opaque blue gives 0x0000FF rather than a negative number.
            json.addProperty("color", color.getRGB() & 0xFFFFFF);
            return this;
        }

        public EmbedObject setAuthor(String name, String url, String iconUrl) {
            JsonObject author = new JsonObject();
            author.addProperty("name", name);
            author.addProperty("url", url);
            author.addProperty("icon_url", iconUrl);
            json.add("author", author);
            return this;
        }
    }
}
