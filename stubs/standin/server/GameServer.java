/*
 * Stand-in for the game's socket.io server, the one connection/Server talks to (socket.io v2
 * protocol, netty-socketio). It keeps players and rooms in memory and answers every event the
 * client sends, applying each change for real. It runs NO match simulation: it passes actions
 * between the players of a room, and a match's result is the operator's word (winner(id), or the
 * console line "winner <player id>"). The AI players that fill free seats are passive: they never
 * act.
 */
package standin.server;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class GameServer {
    // ServerCall's error strings
    static final String NO_ROOM = "no room for this socket";
    static final String NO_PLAYER = "no player for this socket";
    static final String NO_TYPE = "type not found";
    static final String NO_COINS = "not enought coins";
    static final int VERSION = 15;
    static final long LIFE_MILLIS = 30 * 60000L;
    // ItemDetailPopup: evolve prices by level; a copy costs 50 gems at level 0, else 10
    static final int[] EVOLVE_PRICES = {0, 400, 800, 1600, 3200, 6400, 12800, 25000, 50000, 100000};
    // The store: tab 0 {coins, gems}, tab 1 gems (paid through billing), tab 2 refill for 20 gems
    static final int[][] COIN_PACKS = {{1000, 10}, {6000, 50}, {13000, 100}};
    static final int[] GEM_PACKS = {100, 550, 1200};
    static final int REFILL_GEMS = 20;
    static final List<String> TYPES = List.of("vs1", "vs2", "vs3"); // 2, 3 and 4 players
    static final int WIN_COINS = 100, WIN_TROPHIES = 30, LOSE_COINS = 20, LOSE_TROPHIES = 0;
    static final String[] EVENTS = {"get_id", "get_player", "update_player", "buy_item", "evolve_item",
            "get_ranking", "buy_store", "ask_room", "status_room", "cancel_room", "action_room", "get_print_room"};

    private final int port;
    private SocketIOServer server;
    private long aiWait = 5000;
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<UUID, String> sockets = new HashMap<>();
    private final List<Room> openRooms = new ArrayList<>();
    private int roomCount = 0;
    private final Random random = new Random();

    public GameServer(int port) {
        if (port == 0) {
            try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
                port = free.getLocalPort();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        this.port = port;
    }

    public int getPort() {
        return port;
    }

    public void setAiWait(long millis) {
        aiWait = millis;
    }

    public synchronized Player player(String id) {
        return players.get(id);
    }

    public void start() {
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        config.getSocketConfig().setReuseAddress(true);
        server = new SocketIOServer(config);
        server.addDisconnectListener(this::disconnected);
        for (String event : EVENTS) {
            // five Object slots: a multi-type listener sees every argument (up to five)
            server.addMultiTypeEventListener(event, (client, data, ack) -> on(client, event, data.getArgs()),
                    Object.class, Object.class, Object.class, Object.class, Object.class);
        }
        server.start();
        log("listening on 127.0.0.1:" + port);
    }

    public void stop() {
        if (server != null)
            server.stop();
        server = null;
    }

    /**
     * The operator's word: the player wins the match of the room it sits in. Prizes and lost
     * lives are applied, and every member gets the final print at once.
     */
    public synchronized void winner(String playerId) {
        Player winner = players.get(playerId);
        Room room = winner == null ? null : winner.room;
        // an AI player sits only in its room's seats: look for it in the humans' rooms
        for (Player p : winner == null ? players.values() : List.<Player>of()) {
            for (Player seat : p.room == null ? new Player[0] : p.room.seats) {
                if (seat != null && seat.id.equals(playerId)) {
                    winner = seat;
                    room = p.room;
                }
            }
        }
        if (room == null || !room.full() || room.winner != null) {
            log("winner " + playerId + ": no running match for that player");
            return;
        }
        room.winner = winner;
        long now = System.currentTimeMillis();
        for (Player p : room.seats) {
            if (p == winner) {
                p.coins += WIN_COINS;
                p.trophies += WIN_TROPHIES;
            } else if (!p.ai) {
                p.coins += LOSE_COINS;
                p.trophies += LOSE_TROPHIES;
                normaliseLives(p, now);
                if (p.lives > 0) {
                    if (p.lives == 5)
                        p.lifeLost = now;
                    p.lives--;
                }
            }
        }
        String print = json(roomJson(room, true, room.turnNow(now)));
        for (SocketIOClient c : members(room))
            c.sendEvent("get_print_room", print);
        log("room " + room.id + ": winner " + playerId);
    }

    /**
     * A player with no socket left gives up its seat in an open room (a started match keeps it).
     */
    private synchronized void disconnected(SocketIOClient client) {
        Player p = players.get(sockets.remove(client.getSessionId()));
        if (p != null && p.room != null && !p.room.full() && !sockets.containsValue(p.id))
            leave(p);
    }

    private synchronized void on(SocketIOClient client, String event, List<Object> a) {
        for (Object arg : a) {
            if (broken(arg))
                return;
        }
        Player p = players.get(sockets.get(client.getSessionId()));
        long now = System.currentTimeMillis();
        int n = a.size();
        switch (event) {
            case "get_id": {
                if (n != 0)
                    return;
                String id;
                do {
                    id = "p" + Long.toHexString(0x10000000000L + (random.nextLong() & 0xffffffffffL)).substring(1);
                } while (players.containsKey(id));
                players.put(id, new Player(id));
                sockets.put(client.getSessionId(), id);
                log("new player " + id);
                client.sendEvent("get_id", id);
                return;
            }
            case "get_player": {
                String id = str(a, 0);
                if (n < 1 || n > 2 || id == null || id.isEmpty() || (n == 2 && !(a.get(1) instanceof Boolean)))
                    return;
                p = players.computeIfAbsent(id, Player::new);
                sockets.put(client.getSessionId(), id);
                Room room = p.room;
                if (n == 2 && (Boolean) a.get(1) && room != null && room.full() && room.winner == null)
                    client.sendEvent("in_room", json(roomJson(room, false, room.turnNow(now))));
                client.sendEvent("get_player", json(playerJson(p)), VERSION);
                return;
            }
            case "get_ranking": {
                if (n != 1 || str(a, 0) == null)
                    return;
                List<Player> ranked = new ArrayList<>(players.values());
                ranked.sort((x, y) -> y.trophies - x.trophies);
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < ranked.size(); i++) {
                    Player r = ranked.get(i);
                    list.add(map("id", r.id, "position", i + 1, "name", r.name, "trophies", r.trophies,
                            "color", r.color, "_items", itemsJson(r, false)));
                }
                client.sendEvent("get_ranking", json(list));
                return;
            }
        }
        if (!valid(event, a))
            return;
        if (p == null) {
            client.sendEvent(event + "_error", NO_PLAYER);
            return;
        }
        switch (event) {
            case "update_player": {
                List<Integer> ids = idList(a.get(2));
                p.name = (String) a.get(0);
                p.color = (int) (long) num(a, 1);
                for (Player.Item item : p.items)
                    item.equiped = ids.indexOf(item.id);
                client.sendEvent(event);
                return;
            }
            case "buy_item": {
                int id = (int) (long) num(a, 0), count = (int) (long) num(a, 1);
                Player.Item item = p.item(id);
                boolean first = item == null || item.level == 0;
                int price = first ? 50 + 10 * (count - 1) : 10 * count;
                if (p.gems < price) {
                    client.sendEvent(event + "_error", NO_COINS);
                    return;
                }
                p.gems -= price;
                if (item == null)
                    p.items.add(item = new Player.Item(id, 0, 0));
                if (first) {
                    // the first copy unlocks the item: level 1, as a free evolve from level 0
                    item.level = 1;
                    count--;
                }
                item.amount += count;
                log(p.id + " bought item " + id + " for " + price + " gems");
                client.sendEvent(event);
                return;
            }
            case "evolve_item": {
                Player.Item item = p.item((int) (long) num(a, 0));
                // level 10 is the top: ItemDetailPopup's prices has 10 entries, for levels 0 to 9
                if (item == null || item.level >= EVOLVE_PRICES.length || item.amount < (item.level + 1) * (item.level + 1)
                        || p.coins < EVOLVE_PRICES[item.level]) {
                    client.sendEvent(event + "_error", NO_COINS);
                    return;
                }
                item.amount -= (item.level + 1) * (item.level + 1);
                p.coins -= EVOLVE_PRICES[item.level];
                item.level++;
                log(p.id + " evolved item " + item.id + " to level " + item.level);
                client.sendEvent(event);
                return;
            }
            case "buy_store": {
                int tab = (int) (long) num(a, 0), index = (int) (long) num(a, 1);
                int gems = tab == 0 ? COIN_PACKS[index][1] : tab == 2 && index == 0 ? REFILL_GEMS : 0;
                if (p.gems < gems) {
                    client.sendEvent(event + "_error", NO_COINS);
                    return;
                }
                p.gems -= gems;
                normaliseLives(p, now);
                if (tab == 0)
                    p.coins += COIN_PACKS[index][0];
                else if (tab == 1)
                    p.gems += GEM_PACKS[index];
                else
                    p.lives = index == 0 ? 5 : Math.min(5, p.lives + 1);
                if (p.lives >= 5)
                    p.lifeLost = 0;
                log(p.id + " bought store " + tab + "/" + index);
                client.sendEvent(event);
                return;
            }
            case "ask_room": {
                String type = (String) a.get(0);
                if (!TYPES.contains(type)) {
                    client.sendEvent(event + "_error", NO_TYPE);
                    return;
                }
                Room room = p.room;
                if (room == null || room.full() || !room.type.equals(type)) {
                    leave(p);
                    room = null;
                    for (Room open : openRooms) {
                        if (open.type.equals(type)) {
                            room = open;
                            break;
                        }
                    }
                    if (room == null) {
                        room = new Room("r" + (++roomCount), type, TYPES.indexOf(type) + 2, now);
                        openRooms.add(room);
                    }
                    for (int i = 0; i < room.seats.length; i++) {
                        if (room.seats[i] == null) {
                            room.seats[i] = p;
                            break;
                        }
                    }
                    p.room = room;
                    log(p.id + " joined room " + room.id + " (" + type + ")");
                }
                client.sendEvent(event, json(roomJson(fill(room, now), false, room.turnNow(now))));
                return;
            }
        }
        Room room = p.room;
        if (room == null) {
            client.sendEvent(event + "_error", NO_ROOM);
            return;
        }
        switch (event) {
            case "status_room":
                client.sendEvent(event, json(roomJson(fill(room, now), false, room.turnNow(now))));
                return;
            case "cancel_room":
                leave(p);
                client.sendEvent(event);
                return;
            case "action_room": {
                if (num(a, 2) == 0 && (num(a, 4) == null || num(a, 4) < 1 || num(a, 4) > cells(room).size()))
                    return; // an attack on a cell that does not exist
                Object[] action = a.toArray();
                for (SocketIOClient c : members(room))
                    c.sendEvent(event, action);
                return;
            }
            case "get_print_room": {
                long turn = num(a, 0);
                room.heard(turn, now);
                if ((Boolean) a.get(1) && room.winner != null)
                    client.sendEvent(event, json(roomJson(room, true, Math.max(turn, room.turnNow(now)))));
                else
                    client.sendEvent(event);
            }
        }
    }

    /**
     * The argument counts and types each event needs (get_id, get_player and get_ranking are
     * checked where they are handled).
     */
    private static boolean valid(String event, List<Object> a) {
        int n = a.size();
        switch (event) {
            case "update_player":
                return n == 3 && a.get(0) instanceof String && num(a, 1) != null && idList(a.get(2)) != null;
            case "buy_item":
                return n == 2 && in(num(a, 0), 0, 9) && in(num(a, 1), 1, 100);
            case "evolve_item":
                return n == 1 && in(num(a, 0), 0, 9);
            case "buy_store":
                return n == 2 && in(num(a, 0), 0, 2) && in(num(a, 1), 0, num(a, 0) == 2 ? 1 : 2);
            case "ask_room":
                return n == 1 && a.get(0) instanceof String;
            case "status_room":
                return n == 0 || (n == 1 && a.get(0) instanceof Boolean);
            case "cancel_room":
                return n == 0;
            case "action_room":
                return n == 5 && num(a, 0) != null && num(a, 1) != null && num(a, 2) != null && idList(a.get(3)) != null;
            case "get_print_room":
                return n == 2 && num(a, 0) != null && a.get(1) instanceof Boolean;
        }
        return false;
    }

    /**
     * A retried call's single wrapped argument: Object[].toString() (Android) or a nested array.
     */
    private static boolean broken(Object arg) {
        if (arg instanceof String)
            return ((String) arg).matches("^\\[L[\\w.$]+;@.*");
        if (arg instanceof List) {
            for (Object o : (List<?>) arg) {
                if (o instanceof List || o instanceof Map)
                    return true;
            }
        }
        return arg instanceof Map;
    }

    /**
     * Lives come back one per full 30 minutes after lifeLost, up to 5, counted as the home
     * screen's loop counts them.
     */
    private static void normaliseLives(Player p, long now) {
        if (p.lives < 5 && p.lifeLost > 0 && now > p.lifeLost) {
            long back = (now - p.lifeLost - 1) / LIFE_MILLIS;
            if (back > 0) {
                p.lives = (int) Math.min(5, p.lives + back);
                p.lifeLost = p.lives >= 5 ? 0 : p.lifeLost + back * LIFE_MILLIS;
            }
        }
    }

    private void leave(Player p) {
        Room room = p.room;
        p.room = null;
        if (room != null && !room.full()) {
            for (int i = 0; i < room.seats.length; i++) {
                if (room.seats[i] == p)
                    room.seats[i] = null;
            }
            if (room.humans() == 0)
                openRooms.remove(room);
            log(p.id + " left room " + room.id);
        }
    }

    /**
     * Once an open room has waited aiWait, passive AI players take its free seats.
     */
    private Room fill(Room room, long now) {
        if (!room.full() && now - room.created >= aiWait) {
            for (int i = 0; i < room.seats.length; i++) {
                if (room.seats[i] == null) {
                    Player ai = room.seats[i] = new Player("ai-" + room.id + "-" + (i + 1));
                    ai.name = "ai";
                    ai.coins = ai.gems = 0;
                    ai.ai = true;
                }
            }
        }
        if (room.full() && openRooms.remove(room))
            log("room " + room.id + " is full: the match starts");
        return room;
    }

    private List<SocketIOClient> members(Room room) {
        List<SocketIOClient> list = new ArrayList<>();
        for (SocketIOClient c : server.getAllClients()) {
            Player p = players.get(sockets.get(c.getSessionId()));
            if (p != null && p.room == room)
                list.add(c);
        }
        return list;
    }

    // JSON ----------------------------------------------------------------------------------------

    private static Map<String, Object> playerJson(Player p) {
        return map("_id", p.id, "_name", p.name, "_color", p.color, "_coins", p.coins, "_gems", p.gems,
                "_lives", p.lives, "_lifeLost", p.lifeLost, "_trophies", p.trophies, "_items", itemsJson(p, false));
    }

    private static List<Object> itemsJson(Player p, boolean equipedOnly) {
        List<Object> list = new ArrayList<>();
        for (Player.Item i : p.items) {
            if (!equipedOnly || i.equiped >= 0)
                list.add(map("_id", i.id, "_level", i.level, "_amount", i.amount, "_equiped", i.equiped));
        }
        return list;
    }

    /**
     * The room as RoomPopup and Room.sync read it. The final print leaves out teams, players and
     * cells (empty lists), so the client's match state stays as it is.
     */
    private static Map<String, Object> roomJson(Room room, boolean finalPrint, long turn) {
        boolean ai = false;
        for (Player p : room.seats)
            ai |= p != null && p.ai;
        Map<String, Object> m = map("_id", room.id, "_type", room.type, "_scenario", "1", "_ai", ai,
                "_neededPlayers", room.seats.length, "_ready", room.full(), "_turn", turn,
                "_finished", room.winner != null, "_winner", room.winner == null ? null : map("_id", room.winner.id));
        if (room.winner != null) {
            m.put("winnerPrize", map("type", 0, "price", 0, "rewards", List.of(0, 3), "amounts", List.of(WIN_COINS, WIN_TROPHIES)));
            m.put("loserPrize", map("type", 1, "price", 0, "rewards", List.of(0, 3), "amounts", List.of(LOSE_COINS, LOSE_TROPHIES)));
        }
        List<Object> teams = new ArrayList<>(), players = new ArrayList<>();
        if (!finalPrint) {
            // distinct colours: a player keeps its own (0-3) when free, the others take a free one
            int[] colors = new int[room.seats.length];
            boolean[] used = new boolean[6];
            for (int t = 0; t < colors.length; t++) {
                Player p = room.seats[t];
                colors[t] = p != null && !p.ai && p.color >= 0 && p.color < 6 && !used[p.color] ? p.color : -1;
                if (colors[t] >= 0)
                    used[colors[t]] = true;
            }
            teams.add(teamJson(0, -1, null));
            for (int t = 0; t < colors.length; t++) {
                for (int c = 0; colors[t] < 0; c++) {
                    if (!used[c]) {
                        used[colors[t] = c] = true;
                    }
                }
                Player p = room.seats[t];
                teams.add(teamJson(t + 1, colors[t], p));
                if (p != null) {
                    String name = p.name == null || p.name.isEmpty() ? "no name" : p.name;
                    players.add(map("_id", p.id, "_name", name, "_color", p.color, "_coins", p.coins,
                            "_trophies", p.trophies, "_items", itemsJson(p, false), "team", map("_id", t + 1), "ready", true));
                }
            }
        }
        m.put("_teams", teams);
        m.put("_players", players);
        m.put("_cells", finalPrint ? List.of() : cells(room));
        m.put("_attacks", List.of());
        return m;
    }

    /**
     * Team values from the owner's equipped items, as Team.refreshModifier computes them (the
     * client does not compute them in an online match).
     */
    private static Map<String, Object> teamJson(int id, int color, Player owner) {
        double attack = 1, defense = 1, critical = 0, regeneration = 1, speed = 1, body = 1, shieldPen = 0.6;
        double maxShield = 0, adrenaline = 0, sacrifice = 0, maxExtra = 0;
        int move = 0;
        List<Object> items = owner == null ? List.of() : itemsJson(owner, true);
        for (Player.Item i : owner == null ? List.<Player.Item>of() : owner.items) {
            int l = i.level;
            if (i.equiped < 0)
                continue;
            switch (i.id) {
                case 0: regeneration += 0.1 * l; break;
                case 1: attack += 0.1 * l; break;
                case 2: speed += 0.15 * l; break;
                case 3: defense += 0.1 * l; body = 1 - 0.075 * l; break;
                case 4: critical += 0.05 * l; break;
                case 5: shieldPen = 0.55 - 0.05 * l; maxShield = 0.1 * l; break;
                case 6: adrenaline = 0.2 * l; break;
                case 7: sacrifice = 0.2 * l; break;
                case 8: move = 33 - 3 * l; break;
                case 9: maxExtra = 10000 * l; break;
            }
        }
        return map("_id", id, "_color", color, "_maxShield", r(maxShield), "_adrenaline", r(adrenaline),
                "_adrenalineCooldown", 0, "_sacrifice", r(sacrifice), "_sacrificeCooldown", 0, "_move", move,
                "_moveCooldown", 0, "_extra", 0, "_maxExtra", r(maxExtra),
                "_modifier", map("_attack", r(attack), "_defense", r(defense), "_critical", r(critical),
                        "_regeneration", r(regeneration), "_speed", r(speed), "_bodyPenetration", r(body),
                        "_shieldPenetration", r(shieldPen)),
                "_items", items);
    }

    private static double r(double value) {
        return Math.round(value * 10000) / 10000.0;
    }

    /**
     * A plain scenario in the 1000x1750 world: one start cell per team (ids 1..N), then neutral
     * cells of team 0.
     */
    private static List<Object> cells(Room room) {
        int[][][] starts = {
                {{500, 250}, {500, 1500}},
                {{500, 250}, {200, 1500}, {800, 1500}},
                {{200, 250}, {800, 250}, {200, 1500}, {800, 1500}}};
        int[][] neutrals = {{250, 650}, {750, 650}, {500, 875}, {250, 1100}, {750, 1100}};
        List<Object> list = new ArrayList<>();
        for (int[] xy : starts[room.seats.length - 2])
            list.add(cell(list.size() + 1, xy, 70, list.size() + 1));
        for (int[] xy : neutrals)
            list.add(cell(list.size() + 1, xy, 45, 0));
        return list;
    }

    private static Map<String, Object> cell(int id, int[] xy, int ray, int team) {
        return map("_id", id, "_x", xy[0], "_y", xy[1], "_xSpeed", 0, "_ySpeed", 0, "_ray", ray,
                "_energy", Math.round(Math.PI * ray * ray), "_shield", 0, "_team", map("_id", team));
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2)
            m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String json(Object o) {
        StringBuilder b = new StringBuilder();
        write(b, o);
        return b.toString();
    }

    private static void write(StringBuilder b, Object o) {
        if (o instanceof Map) {
            String sep = "{";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                b.append(sep);
                write(b, e.getKey());
                b.append(':');
                write(b, e.getValue());
                sep = ",";
            }
            b.append(sep.equals("{") ? "{}" : "}");
        } else if (o instanceof List) {
            String sep = "[";
            for (Object e : (List<?>) o) {
                b.append(sep);
                write(b, e);
                sep = ",";
            }
            b.append(sep.equals("[") ? "[]" : "]");
        } else if (o instanceof String) {
            b.append('"');
            for (char c : ((String) o).toCharArray()) {
                if (c == '"' || c == '\\')
                    b.append('\\').append(c);
                else if (c < 0x20)
                    b.append(String.format("\\u%04x", (int) c));
                else
                    b.append(c);
            }
            b.append('"');
        } else {
            b.append(o); // numbers, booleans, null
        }
    }

    // Arguments -----------------------------------------------------------------------------------

    private static String str(List<Object> a, int i) {
        return i < a.size() && a.get(i) instanceof String ? (String) a.get(i) : null;
    }

    /**
     * A whole number, or null.
     */
    private static Long num(List<Object> a, int i) {
        Object o = i < a.size() ? a.get(i) : null;
        if (o instanceof Number && ((Number) o).doubleValue() == Math.floor(((Number) o).doubleValue()))
            return ((Number) o).longValue();
        return null;
    }

    private static boolean in(Long value, long min, long max) {
        return value != null && value >= min && value <= max;
    }

    /**
     * A list of whole numbers: a JSON array, or its Android string form "[5, 8]".
     */
    private static List<Integer> idList(Object o) {
        List<Object> values = new ArrayList<>();
        if (o instanceof List) {
            values.addAll((List<?>) o);
        } else if (o instanceof String && ((String) o).matches("\\[[-\\d, ]*\\]")) {
            for (String s : ((String) o).replaceAll("[\\[\\] ]", "").split(",")) {
                if (!s.isEmpty())
                    values.add(Long.parseLong(s));
            }
        } else {
            return null;
        }
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < values.size(); i++) {
            Long id = num(values, i);
            if (id == null)
                return null;
            ids.add((int) (long) id);
        }
        return ids;
    }

    private static void log(String line) {
        System.out.println("[game server] " + line);
    }

    /**
     * A room of one type: seat i plays as team i + 1. It is open until every seat is taken.
     */
    static class Room {
        final String id;
        final String type;
        final Player[] seats;
        final long created;
        Player winner;
        long turn, turnAt;

        Room(String id, String type, int size, long created) {
            this.id = id;
            this.type = type;
            this.seats = new Player[size];
            this.created = created;
        }

        boolean full() {
            return !Arrays.asList(seats).contains(null);
        }

        int humans() {
            int count = 0;
            for (Player p : seats)
                count += p != null && !p.ai ? 1 : 0;
            return count;
        }

        /**
         * The match's turn now, from the latest turn a member asked about (one turn = 25 ms).
         */
        long turnNow(long now) {
            return turnAt == 0 ? turn : turn + (now - turnAt) / 25;
        }

        void heard(long t, long now) {
            if (t > turnNow(now)) {
                turn = t;
                turnAt = now;
            }
        }
    }

    public static void main(String[] args) throws IOException {
        GameServer server = new GameServer(args.length > 0 ? Integer.parseInt(args[0]) : 5000);
        server.start();
        System.out.println("[game server] console: winner <player id>");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+");
            if (words.length == 2 && words[0].equals("winner"))
                server.winner(words[1]);
            else if (!line.isBlank())
                System.out.println("[game server] unknown command; use: winner <player id>");
        }
    }
}
