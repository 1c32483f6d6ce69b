package com.lanvovo.infectorsonline.engine;

import java.util.ArrayList;

/**
 * Base of the ten items. Id, level, amount and equip slot are saved with the player under these
 * field names (Player.fillItemsOnList reads them back); name and description are translated in
 * each item's constructor, so they are not saved.
 */
public abstract class Item {
    private int _id;
    private int _level;
    private int _amount;
    /**
     * Equip slot 0 to 3, or -1 when not equipped.
     */
    private int _equiped = -1;
    private transient String _name;
    private transient String _description;

    public Item(int id) {
        this._id = id;
    }

    public int getId() { return _id; }

    public int getLevel() { return _level; }
    public void setLevel(int level) { _level = level; }

    public int getAmount() { return _amount; }
    public void setAmount(int amount) { _amount = amount; }

    public int getEquiped() { return _equiped; }
    public void setEquiped(int equiped) { _equiped = equiped; }

    public String getName() { return _name; }
    public void setName(String name) { _name = name; }

    public String getDescription() { return _description; }
    public void setDescription(String description) { _description = description; }

    public abstract void applyToTeam(Team team);

    public abstract void applyToCell(Cell cell);

    public abstract void applyToCells(ArrayList<Cell> cells);
}
