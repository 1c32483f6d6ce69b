/*
 * Holds one player's profile (id, name, colour, coins, gems, lives, lifeLost, trophies and owned
 * items) and moves it between memory, JSON text and the local store. get() builds a shared
 * instance and fills it from the DB entry under PLAYER_KEY. save() writes reflective JSON back
 * there, while toJson() writes a plain-key form. load(String) reads either shape, trying plain
 * keys before underscore keys. Items are rebuilt through fillItemsOnList, which turns numeric ids
 * into item classes via newItemById. line() builds a leaderboard row once, keeps its widgets in
 * transient fields, and refreshes them on later calls.
 */
package com.lanvovo.infectorsonline.engine;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.lanvovo.infectorsonline.InfectorsOnline;
import com.lanvovo.infectorsonline.assets.AssetDescriptors;
import com.lanvovo.infectorsonline.data.DB;
import com.lanvovo.infectorsonline.engine.items.Adrenaline;
import com.lanvovo.infectorsonline.engine.items.Extra;
import com.lanvovo.infectorsonline.engine.items.Membrane;
import com.lanvovo.infectorsonline.engine.items.Move;
import com.lanvovo.infectorsonline.engine.items.Mutation;
import com.lanvovo.infectorsonline.engine.items.Nutrition;
import com.lanvovo.infectorsonline.engine.items.Sacrifice;
import com.lanvovo.infectorsonline.engine.items.Shield;
import com.lanvovo.infectorsonline.engine.items.Spores;
import com.lanvovo.infectorsonline.engine.items.Tallow;
import com.lanvovo.infectorsonline.util.GdxUtils;

import java.io.StringWriter;
import java.util.ArrayList;

public class Player {
    /**
     * Key under which save() stores the player JSON in DB and from which load() reads it back.
     */
    private static final String PLAYER_KEY = "player_data";
    /**
     * Static flag that load() sets; once it is true, get() returns the cached instance instead of
     * creating and loading a new one.
     */
    private static boolean loaded = false;
    private static Player player;
    //------------------------------------------------------------------------------------------------------------------
    private long _createdIn = 0;
    private long _updatedIn = 0;
    private long _accessedIn = 0;
    //------------------------------------------------------------------------------------------------------------------
    private String _id;
    /**
     * Neither load(String) nor toJson() reads or writes the team, and the constructor leaves it
     * null.
     */
    private Team _team;
    private String _name;
    private int _color;
    private int _coins;
    private int _gems;
    private int _lives;
    private long _lifeLost;
    private int _trophies;
    /**
     * Owned items; load(String) replaces the whole list only when the JSON has an "_items" key.
     */
    private ArrayList<Item> _items;
    //------------------------------------------------------------------------------------------------------------------

    public static Player get() {
        if (!loaded) {
            player = new Player();
            player.load();
        }
        return player;
    }

    /**
     * Used by get(); the id stays null until load() finds one in the stored JSON.
     */
    private Player() {
        this(null);
    }

    /**
     * Starts every counter at zero with the name "no name" and an empty item list.
     */
    public Player(String id) {
        _id = id;
        _name = "no name";
        _color = 0;
        _coins = 0;
        _gems = 0;
        _lives = 0;
        _lifeLost = 0;
        _trophies = 0;
        _items = new ArrayList<>();
    }


    public void setCreatedIn(long createdIn) { _createdIn = createdIn; }

    public long getCreatedIn() { return _createdIn; }

    public void setUpdatedIn(long timeUpdated) { _updatedIn = timeUpdated; }

    public long getUpdatedIn() { return _updatedIn; }

    public void setAccessedIn(long accessedIn) { _accessedIn = accessedIn; }

    public long getAccessedIn() { return _accessedIn; }

    public void setId(String id) {
        _id = id;
    }

    public String getId() {
        return _id;
    }

    public void setTeam(Team team) {
        _team = team;
    }

    public Team getTeam() {
        return _team;
    }

    public void setName(String name) {
        _name = name;
    }

    public String getName() {
        return _name;
    }

    public void setColor(int color) {
        _color = color;
    }

    public int getColor() {
        return _color;
    }

    /**
     * Negative input is stored as 0, so setCoins(-5) leaves 0 coins. The gems, lives, lifeLost,
     * trophies and Prize price setters clamp the same way.
     */
    public void setCoins(int coins) {
        _coins = coins >= 0 ? coins : 0;
    }

    public int getCoins() {
        return _coins;
    }

    public void setGems(int gems) {
        _gems = gems >= 0 ? gems : 0;
    }

    public int getGems() {
        return _gems;
    }

    public void setLives(int lives) {
        _lives = lives >= 0 ? lives : 0;
    }

    public int getLives() {
        return _lives;
    }

    public void setLifeLost(long lifeLost) {
        _lifeLost = lifeLost >= 0 ? lifeLost : 0;
    }

    public long getLifeLost() {
        return _lifeLost;
    }

    public void setTrophies(int trophies) {
        _trophies = trophies >= 0 ? trophies : 0;
    }

    public int getTrophies() {
        return _trophies;
    }

    /**
     * Returns the live list rather than a copy, so callers that add or remove items change this
     * player directly.
     */
    public ArrayList<Item> getItems() { return _items; }

    //------------------------------------------------------------------------------------------------------------------
    //Loads the player data stored locally
    //------------------------------------------------------------------------------------------------------------------
    public void load() {
        // With no stored entry the defaults remain, but the player is still marked as loaded.
        String json = DB.getInstance().get(PLAYER_KEY);
        if(json != null) {
            load(json);
        }
        loaded = true;
    }

    /**
     * Each field is taken from its plain key if present and non-empty, otherwise from the
     * underscore key, and otherwise keeps its current value. Any exception is printed and
     * swallowed, so fields assigned before the failure keep their new values while later ones keep
     * their old values.
     */
    public void load(String newData) {
        try {
            JsonValue jsonDoc = new JsonReader().parse(newData);
            // A plain id is accepted only when longer than three characters. Otherwise the
            // underscore form is tried.
            if(jsonDoc.has("id") && jsonDoc.getString("id").length() > 3) {
                _id = jsonDoc.getString("id");
            } else if(jsonDoc.has("_id")) {
                // When "_id" is a value with two children, its first child is taken as the id.
                // When it is a plain string, it must be longer than three characters.
                if(jsonDoc.get("_id").size == 2) {
                    _id = jsonDoc.get("_id").getString(0);
                } else if(jsonDoc.getString("_id").length() > 3) {
                    _id = jsonDoc.getString("_id");
                }
            }
            if(jsonDoc.has("name") && jsonDoc.getString("name") != null && jsonDoc.getString("name").length() > 0) {
                setName(jsonDoc.getString("name"));
            } else if(jsonDoc.has("_name") && jsonDoc.getString("_name") != null && jsonDoc.getString("_name").length() > 0) {
                setName(jsonDoc.getString("_name"));
            }

            // The getString checks skip a key whose value is an empty string. A present but
            // non-numeric value makes getInt throw, which jumps to the catch and leaves the
            // remaining fields untouched.
            if(jsonDoc.has("coins") && jsonDoc.getString("coins") != null && jsonDoc.getString("coins").length() > 0) {
                setCoins(jsonDoc.getInt("coins"));
            } else if(jsonDoc.has("_coins") && jsonDoc.getString("_coins") != null && jsonDoc.getString("_coins").length() > 0) {
                setCoins(jsonDoc.getInt("_coins"));
            }

            if(jsonDoc.has("gems") && jsonDoc.getString("gems") != null && jsonDoc.getString("gems").length() > 0) {
                setGems(jsonDoc.getInt("gems"));
            } else if(jsonDoc.has("_gems") && jsonDoc.getString("_gems") != null && jsonDoc.getString("_gems").length() > 0) {
                setGems(jsonDoc.getInt("_gems"));
            }

            if(jsonDoc.has("lives") && jsonDoc.getString("lives") != null && jsonDoc.getString("lives").length() > 0) {
                setLives(jsonDoc.getInt("lives"));
            } else if(jsonDoc.has("_lives") && jsonDoc.getString("_lives") != null && jsonDoc.getString("_lives").length() > 0) {
                setLives(jsonDoc.getInt("_lives"));
            }

            if(jsonDoc.has("lifeLost") && jsonDoc.getString("lifeLost") != null && jsonDoc.getString("lifeLost").length() > 0) {
                setLifeLost(jsonDoc.getLong("lifeLost"));
            } else if(jsonDoc.has("_lifeLost") && jsonDoc.getString("_lifeLost") != null && jsonDoc.getString("_lifeLost").length() > 0) {
                setLifeLost(jsonDoc.getLong("_lifeLost"));
            }

            if(jsonDoc.has("trophies") && jsonDoc.getString("trophies") != null && jsonDoc.getString("trophies").length() > 0) {
                setTrophies(jsonDoc.getInt("trophies"));
            } else if(jsonDoc.has("_trophies") && jsonDoc.getString("_trophies") != null && jsonDoc.getString("_trophies").length() > 0) {
                setTrophies(jsonDoc.getInt("_trophies"));
            }

            if(jsonDoc.has("color") && jsonDoc.getString("color") != null && jsonDoc.getString("color").length() > 0) {
                setColor(jsonDoc.getInt("color"));
            } else if(jsonDoc.has("_color") && jsonDoc.getString("_color") != null && jsonDoc.getString("_color").length() > 0) {
                setColor(jsonDoc.getInt("_color"));
            }

            // Clears before filling because fillItemsOnList only appends. Without the clear, every
            // load would duplicate the items.
            if(jsonDoc.has("_items") && jsonDoc.get("_items") != null) {
                getItems().clear();
                fillItemsOnList(getItems(),jsonDoc.get("_items"));
            }
        } catch(Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * Writes the plain key names, which load(String) checks before the underscore ones, and the
     * items under "_items", the one key load(String) reads them from.
     */
    public String toJson() {
        StringWriter text = new StringWriter();
        // OutputType.json produces standard JSON with quoted keys.
        Json json = new Json(JsonWriter.OutputType.json);
        json.setWriter(text);
        json.writeObjectStart();
        json.writeValue("id", getId());
        json.writeValue("name", getName());
        json.writeValue("coins", getCoins());
        json.writeValue("gems", getGems());
        json.writeValue("lives", getLives());
        json.writeValue("lifeLost", getLifeLost());
        json.writeValue("trophies", getTrophies());
        json.writeValue("color", getColor());
        json.writeArrayStart("_items");
        for (int index = 0; index < getItems().size(); index++) {
            Item item = getItems().get(index);
            json.writeObjectStart();
            // These four plain keys match the "id" branch of fillItemsOnList, so toJson output
            // loads back into the same items.
            json.writeValue("id", item.getId());
            json.writeValue("level", item.getLevel());
            json.writeValue("amount", item.getAmount());
            json.writeValue("equiped", item.getEquiped());
            json.writeObjectEnd();
        }
        json.writeArrayEnd();
        json.writeObjectEnd();
        return text.toString();
    }


    /**
     * Stores the reflective JSON under PLAYER_KEY and also returns the text to the caller.
     */
    public String save() {
        // Reflective serialization writes field names such as "_name" and "_coins", which is why
        // load(String) also accepts underscore keys.
        String toSave = new Json().toJson(this);
        DB.getInstance().set(PLAYER_KEY, toSave);
        return toSave;
    }

    //------------------------------------------------------------------------------------------------------------------
    // Transient, so save() leaves the row's widgets out.
    private transient Table tblLine;
    private transient Image imgRank;
    private transient Label lblRank;
    private transient Label lblName;
    private transient Label lblTrophies;

    /**
     * The first call builds the row. Later calls reuse it and update only the name, the trophies
     * and the rank cell. A rank of zero or less shows a level badge, 1 to 3 a medal icon, and
     * anything higher a number.
     */
    public Table line(InfectorsOnline game, int rank) {
        AssetManager manager = game.getAssetManager();
        TextureAtlas atlas = manager.get(AssetDescriptors.ATLAS_MENU);
        if (tblLine == null) {
            Label.LabelStyle style = new Label.LabelStyle();
            style.fontColor = new Color(1, 1, 1, 1);
            style.font = manager.get(AssetDescriptors.FNT_ELECTROLIZE_32);

            TextureRegion defaultRank = GdxUtils.findRegion(atlas, "icon_rank_default");
            TextureRegion trophy = GdxUtils.findRegion(atlas, "trophy");

            tblLine = new Table();
            imgRank = new Image(defaultRank);
            imgRank.setOrigin(Align.center);
            // The second size() call replaces the first, so the icon cell is 1.2 times the default
            // rank icon's region size.
            tblLine.add(imgRank).size(defaultRank.getRegionWidth(), defaultRank.getRegionHeight())
                    .size(defaultRank.getRegionWidth() * 1.2f, defaultRank.getRegionHeight() * 1.2f);

            lblRank = new Label("", style);
            // The user object stores the rank from the previous call. The initial 10 (above 3)
            // means a first numeric rank does not reset an icon that is already the default.
            lblRank.setUserObject(10);
            lblRank.setFontScale(1.4f);
            // Negative left padding pulls the rank label back over the icon cell so the two
            // overlap.
            tblLine.add(lblRank).padLeft(-166.8f);
            lblName = new Label(getName(), style);
            lblName.setFontScale(1.4f);
            tblLine.add(lblName).padLeft(25).minWidth(400);
            Image imgTrophy = new Image(trophy);
            tblLine.add(imgTrophy).padLeft(25);
            String txtTrophies = "" + getTrophies();
            // Inserts one space before the last three digits, so 12345 becomes "12 345" and
            // 1234567 becomes "1234 567".
            if (txtTrophies.length() >= 4) {
                txtTrophies = txtTrophies.substring(0, txtTrophies.length() - 3) + " " + txtTrophies.substring(txtTrophies.length() - 3);
            }
            lblTrophies = new Label(txtTrophies, style);
            lblTrophies.setAlignment(Align.right);
            lblTrophies.setFontScale(1.4f);
            tblLine.add(lblTrophies).padRight(25).minWidth(110);
        } else {
            lblName.setText(getName());
            String txtTrophies = "" + getTrophies();
            if (txtTrophies.length() >= 4) {
                txtTrophies = txtTrophies.substring(0, txtTrophies.length() - 3) + " " + txtTrophies.substring(txtTrophies.length() - 3);
            }
            lblTrophies.setText(txtTrophies);
        }
        // Only the level badge is scaled and dark; a rank shows at full size in white.
        imgRank.setScale(1);
        lblRank.setColor(1, 1, 1, 1);
        if (rank <= 0) {
            int level = 0;
            for (int index = 0; index < _items.size(); index++) {
                Item item = _items.get(index);
                // The level shown is the sum of the levels of items whose getEquiped() value is >=
                // 0.
                if (item.getEquiped() >= 0) {
                    level += item.getLevel();
                }
            }

            // Picks the badge from trophies: under 500 gives 1, 500 to 1499 gives 2, 1500 to 2999
            // gives 3, and 3000 or more gives 4.
            int levelIndex = 2;
            if(this.getTrophies() >= 3000) { levelIndex = 4; }
            else if(this.getTrophies() >= 1500) { levelIndex = 3; }
            else if(this.getTrophies() < 500) { levelIndex = 1; }

            TextureRegion defaultRank = GdxUtils.findRegion(atlas, "icon_rank_default");
            TextureRegion iconLevel = GdxUtils.findRegion(atlas, "icon_level", levelIndex);

            // Scales the badge so its larger ratio to the default icon becomes 1, keeping its
            // aspect. For example, with a 100x100 default and a 120x90 badge, rateX is 1.2 and
            // rateY is 0.9, rate is 1/1.2, and the scale becomes 1.0 by 0.75.
            float rateX = ((float) iconLevel.getRegionWidth() / (float) defaultRank.getRegionWidth());
            float rateY = ((float) iconLevel.getRegionHeight() / (float) defaultRank.getRegionHeight());
            float rate = 1;
            if (rateX < rateY) {
                rate = 1 / rateY;
            } else {
                rate = 1 / rateX;
            }
            rateX *= rate;
            rateY *= rate;
            imgRank.setDrawable(GdxUtils.toDrawable(iconLevel));
            imgRank.setScale(rateX, rateY);
            lblRank.setText("" + level);
            lblRank.setColor(0, 0, 0, 1);
            // Two-digit levels get a smaller font so they still fit on the badge.
            if (level < 10) {
                lblRank.setFontScale(1.4f);
            } else {
                lblRank.setFontScale(1.25f);
            }
        } else if (rank <= 3) {
            TextureRegion iconRank = GdxUtils.findRegion(atlas, "icon_rank_default");
            switch (rank) {
                case 1:
                    iconRank = GdxUtils.findRegion(atlas, "icon_rank_gold");
                    break;
                case 2:
                    iconRank = GdxUtils.findRegion(atlas, "icon_rank_silver");
                    break;
                case 3:
                    iconRank = GdxUtils.findRegion(atlas, "icon_rank_bronze");
                    break;
            }
            lblRank.setText("");
            imgRank.setDrawable(GdxUtils.toDrawable(iconRank));
        } else {
            // The font shrinks as the rank gains digits, so rank 42 uses 1.25 and rank 12345 uses
            // 0.60.
            if (rank < 10) {
                lblRank.setFontScale(1.4f);
            } else if (rank < 100) {
                lblRank.setFontScale(1.25f);
            } else if (rank < 1000) {
                lblRank.setFontScale(1f);
            } else if (rank < 10000) {
                lblRank.setFontScale(0.8f);
            } else if (rank < 100000) {
                lblRank.setFontScale(0.60f);
            } else {
                lblRank.setFontScale(0.40f);
            }
            lblRank.setText("" + rank);
            // The previous rank was a medal, so restore the default icon
            if ((int) lblRank.getUserObject() <= 3) {
                imgRank.setDrawable(GdxUtils.toDrawable(GdxUtils.findRegion(atlas, "icon_rank_default")));
            }
        }
        // Records this rank so the next call can tell whether a medal or badge icon needs
        // replacing.
        lblRank.setUserObject(rank);
        return tblLine;
    }

    //------------------------------------------------------------------------------------------------------------------
    public static void fillItemsOnList(ArrayList<Item> list, JsonValue value) {
        for (int index = 0; index < value.size; index++) {
            JsonValue data = value.get(index);
            if (data.has("_id")) {
                Item item = newItemById(data.getInt("_id"));
                if(item != null) {
                    // The level and amount keys are required: getInt throws when a named value is
                    // missing. That exception reaches the catch in load(String). The equiped key
                    // is optional.
                    item.setLevel(data.getInt("_level"));
                    item.setAmount(data.getInt("_amount"));
                    if (data.has("_equiped")) {
                        item.setEquiped(data.getInt("_equiped"));
                    }
                    list.add(item);
                }
            } else if (data.has("id")) {
                Item item = newItemById(data.getInt("id"));
                if(item != null) {
                    item.setLevel(data.getInt("level"));
                    item.setAmount(data.getInt("amount"));
                    if (data.has("equiped")) {
                        item.setEquiped(data.getInt("equiped"));
                    }
                    list.add(item);
                }
            } else {
                // Entries with neither id key are handed to reflective Json, which builds an Item
                // from the entry's JSON text.
                Item item = new Json().fromJson(Item.class, data.toString());
                if(item != null) {
                    list.add(item);
                }
            }
        }
    }
    /**
     * Maps ids 0 to 9 to their item classes. Any other id returns null, which fillItemsOnList
     * skips.
     */
    public static Item newItemById(int id) {
        Item item = null;
        switch (id) {
            case 0:
                item = new Nutrition();
                break;
            case 1:
                item = new Spores();
                break;
            case 2:
                item = new Tallow();
                break;
            case 3:
                item = new Membrane();
                break;
            case 4:
                item = new Mutation();
                break;
            case 5:
                item = new Shield();
                break;
            case 6:
                item = new Adrenaline();
                break;
            case 7:
                item = new Sacrifice();
                break;
            case 8:
                item = new Move();
                break;
            case 9:
                item = new Extra();
                break;
        }
        return item;
    }

}
