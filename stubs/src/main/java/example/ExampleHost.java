// The example host (stands in for the game that loads the mod): loads the mod, runs the stand-in server and client, reads verbs.
package example;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.npc.NPCClass;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.entity.npc.NPCEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_339;
import net.minecraft.class_746;
import net.minecraft.server.MinecraftServer;

/**
 * In place of a game loop, each input line is one step: handle() applies one verb to the server or
 * to its single client. report() then prints only what the current player received since the last
 * line, using the per-player counters in seen along with clientChatSeen, lastScreen and lastHud.
 */
public class ExampleHost {
    private final MinecraftServer server = new MinecraftServer();
    private final class_310 client = class_310.method_1551();
    private final StringBuilder out = new StringBuilder();
    private class_3222 player;
    // chat and action-bar lines printed, by player
    private final Map<class_3222, int[]> seen = new HashMap<>();
    private int clientChatSeen;
    private Object lastScreen;
    private List<String> lastHud = List.of();

    /** Loads the mod through the loader (main, then client entrypoints) and starts the server. */
    public ExampleHost() {
        FabricLoader loader = FabricLoader.getInstance();
        loader.getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        loader.getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
        server.clientConnection = client::connect;
        server.start();
    }

    public MinecraftServer server() { return server; }

    public class_3222 player() { return player; }

    /** Runs one line and returns what the current player saw. */
    public String handle(String line) {
        out.setLength(0);
        line = line.strip();
        String[] words = line.split("\\s+");
        String verb = words[0];
        String rest = line.substring(verb.length()).strip();
        if (line.startsWith("/")) {
            if (need()) server.runCommand(player, line.substring(1));
        } else switch (verb) {
            case "join" -> {
                player = server.join(words[1], words.length > 2 && words[2].equals("op"));
                resetSeen();
            }
            case "as" -> {
                class_3222 other = server.method_3760().method_14566(rest);
                if (other == null) say("no player " + rest);
                else switchTo(other);
            }
            case "leave" -> {
                if (need()) {
                    client.disconnect();
                    server.leave(player);
                    player = null;
                }
            }
            case "tick" -> {
                int n = rest.isEmpty() ? 1 : Integer.parseInt(rest);
                for (int i = 0; i < n; i++) {
                    // Each tick runs the server and then the client once, back to back, instead of
                    // on the game's timed loop.
                    server.tick();
                    client.tick();
                }
            }
            case "use" -> { if (need()) use(); }
            case "screen" -> screen();
            case "click" -> {
                List<class_339> buttons = client.buttons();
                if (rest.matches("\\d+")) {
                    int n = Integer.parseInt(rest);
                    if (n < 1 || n > buttons.size()) say("no button " + n);
                    else if (!client.click(buttons.get(n - 1))) say("nothing happened");
                } else {
                    double[] at = client.textAt(rest);
                    if (at == null) say("no text " + rest);
                    else if (!client.clickAt(at[0], at[1])) say("nothing happened");
                }
            }
            case "type" -> { if (!client.type(rest)) say("no text field"); }
            case "close" -> { if (client.field_1755 != null) client.field_1755.method_25419(); }
            case "inv" -> { if (need()) inventory(); }
            case "quit" -> server.stop();
            case "npc" -> {
                if (need()) {
                    NPCEntity npc = new NPCEntity(server.world());
                    npc.setNpc(new NPCClass(class_2960.method_60654(rest)));
                    npc.method_5808(player.method_23317() + 2, player.method_23318(), player.method_23321(), 180f, 0f);
                    server.world().method_8649(npc);
                    say("placed NPC " + rest);
                }
            }
            case "party" -> {
                if (need()) {
                    List<String> mons = new ArrayList<>();
                    for (Pokemon p : party()) mons.add(p + " " + p.getCurrentHealth() + "/" + p.getMaxHealth() + " HP");
                    say(mons.isEmpty() ? "party empty" : String.join(", ", mons));
                }
            }
            case "catch" -> {
                if (need()) {
                    Species species = PokemonSpecies.getByName(words[1]);
                    if (species == null) say("no species " + words[1]);
                    else say(party().add(species.create(Integer.parseInt(words[2]))) ? "caught " + species.getName() : "party full");
                }
            }
            case "evolve" -> {
                if (need()) {
                    Pokemon p = party().get(Integer.parseInt(rest) - 1);
                    Species into = p == null ? null : p.evolveForHost();
                    say(into == null ? "nothing evolves" : "evolved into " + into.getName());
                }
            }
            // Turns and the outcome are forced by these verbs, whereas in a real battle they
            // follow the moves of the players and the AI.
            case "turn", "win", "lose" -> {
                PokemonBattle battle = player == null ? null : BattleRegistry.getBattleByParticipatingPlayer(player);
                if (battle == null) say("not in a battle");
                else if (verb.equals("turn")) {
                    for (int i = rest.isEmpty() ? 1 : Integer.parseInt(rest); i > 0; i--) battle.nextTurn();
                    say("turn " + battle.getTurn());
                } else battle.finish(verb.equals("win"));
            }
            default -> say("unknown verb: " + verb);
        }
        report();
        return out.toString();
    }

    private PlayerPartyStore party() { return Cobblemon.INSTANCE.getStorage().getParty(player); }

    void say(String line) { out.append(line).append('\n'); }

    boolean need() {
        if (player == null) say("join a player first");
        return player != null;
    }

    /** The one client follows the other player; nobody left the server. What reached that player since is printed. */
    private void switchTo(class_3222 other) {
        player = other;
        client.connect(other);
        clientChatSeen = 0;
    }

    private void resetSeen() {
        seen.put(player, new int[] {player.chat.size(), player.actionBar.size()});
        clientChatSeen = client.field_1724 == null ? 0 : client.field_1724.chat.size();
    }

    /** Right-clicks the nearest other entity, on the client and then on the server, as the game does. */
    private void use() {
        class_746 self = client.field_1724;
        // Picks the nearest entity that is not a player, at any distance; the game targets only
        // what the crosshair hits within reach.
        class_1297 target = client.field_1687.entities().stream()
                .filter(e -> e.method_5628() != self.method_5628() && !(e instanceof class_1657))
                .min(Comparator.comparingDouble(e -> e.method_5858(self))).orElse(null);
        if (target == null) {
            say("nothing to use");
            return;
        }
        class_1269 result = UseEntityCallback.EVENT.invoker().interact(self, client.field_1687, class_1268.field_5808, target, null);
        if (result == class_1269.field_5811) target.method_5688(self, class_1268.field_5808);
        class_1297 serverTarget = server.world().method_8469(target.method_5628());
        if (serverTarget == null) return;
        result = UseEntityCallback.EVENT.invoker().interact(player, server.world(), class_1268.field_5808, serverTarget, null);
        if (result == class_1269.field_5811) serverTarget.method_5688(player, class_1268.field_5808);
    }

    private void screen() {
        if (client.field_1755 == null) say("no screen open");
        for (String line : client.render()) say("  " + line);
        List<class_339> buttons = client.buttons();
        for (int i = 0; i < buttons.size(); i++) {
            class_339 b = buttons.get(i);
            say("  [" + (i + 1) + "] " + b.method_25369().getString() + (b.field_22763 ? "" : " (inactive)"));
        }
    }

    private void inventory() {
        List<String> stacks = new ArrayList<>();
        for (class_1799 stack : player.method_31548().field_7547) if (!stack.method_7960()) stacks.add(stack.toString());
        for (class_1799 stack : player.method_31548().field_7544) if (!stack.method_7960()) stacks.add(stack + " (off hand)");
        say(stacks.isEmpty() ? "inventory empty" : String.join(", ", stacks));
    }

    /** Prints what the current player saw since the last line: chat, action bar, client messages, the screen, the HUD. */
    private void report() {
        if (player == null) return;
        if (client.field_1687 != null) client.field_1687.sync(); // entity updates reach the client
        int[] printed = seen.get(player);
        for (; printed[0] < player.chat.size(); printed[0]++) say("[chat] " + player.chat.get(printed[0]).getString());
        for (; printed[1] < player.actionBar.size(); printed[1]++) say("[action bar] " + player.actionBar.get(printed[1]).getString());
        if (client.field_1724 != null)
            for (; clientChatSeen < client.field_1724.chat.size(); clientChatSeen++) say("[client] " + client.field_1724.chat.get(clientChatSeen).getString());
        if (client.field_1755 != lastScreen) {
            lastScreen = client.field_1755;
            say(lastScreen == null ? "[screen closed]" : "[screen] " + lastScreen.getClass().getSimpleName());
        }
        List<String> hud = client.renderHud();
        if (!hud.equals(lastHud) && !hud.isEmpty()) say("[hud] " + String.join(" | ", hud));
        lastHud = hud;
    }

    public static void main(String[] args) throws Exception {
        ExampleHost host = new ExampleHost();
        System.out.println("Example host ready. Verbs: join NAME [op], as NAME, leave, /command, tick [N], use, screen, click N|TEXT, type TEXT, close,"
                + " npc CLASS_ID, party, catch SPECIES LEVEL, evolve SLOT, inv, turn [N], win, lose, quit");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (line.isBlank() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            System.out.print(host.handle(line));
            if (line.strip().equals("quit")) break;
        }
        if (line == null) host.handle("quit");
    }
}
