package standin.server;

import java.util.ArrayList;
import java.util.List;

/**
 * One player as the stand-in game server (GameServer) stores it in memory: what get_player sends
 * and what the server's events change. A test may read or set these fields as an operator would.
 */
public class Player {
    public String id;
    public String name = "";
    public int color = 0;
    public int coins = 1000;
    public int gems = 100;
    public int lives = 5;
    public long lifeLost = 0;
    public int trophies = 0;
    public List<Item> items = new ArrayList<>();

    boolean ai;
    GameServer.Room room;

    public Player(String id) {
        this.id = id;
    }

    public Item item(int id) {
        for (Item item : items) {
            if (item.id == id)
                return item;
        }
        return null;
    }

    /**
     * One item the player owns; equiped is its slot 0 to 3, or -1.
     */
    public static class Item {
        public int id;
        public int level;
        public int amount;
        public int equiped = -1;

        public Item(int id, int level, int amount) {
            this.id = id;
            this.level = level;
            this.amount = amount;
        }
    }
}
