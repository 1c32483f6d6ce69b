/*
 * Keeps one team's match state: a palette index with its tint, energy, item-driven values (shield
 * cap, adrenaline, sacrifice, move, extra) and three cooldown counters. Every numeric setter
 * clamps negative input to zero. Items are held in a list that addItem and remItem change, and
 * each real change calls refreshModifier, which turns each equipped item's id and level into
 * Modifier bonuses and the team's own fields. update() is a per-tick step that clears energy,
 * counts cooldowns down and refills the extra value.
 */
package com.lanvovo.infectorsonline.engine;

import com.badlogic.gdx.graphics.Color;

import java.util.ArrayList;

public class Team {

    /**
     * Palette for setColor; gray is the fallback for any index outside 0 to 5.
     */
    private static final Color colorGray = new Color(0.65f, 0.65f, 0.65f, 1);
    private static final Color colorBlue = new Color(0.3f, 0.3f, 1, 1);
    private static final Color colorRed = new Color(1, 0.3f, 0.3f, 1);
    private static final Color colorYellow = new Color(1, 1, 0.3f, 1);
    private static final Color colorGreen = new Color(0.3f, 1, 0.3f, 1);
    private static final Color colorOrange = new Color(1, 0.75f, 0.3f, 1);
    private static final Color colorPurple = new Color(1, 0.3f, 1, 1);

    private int _id;
    /**
     * Raw palette index as given to setColor, kept even when it falls back to gray.
     */
    private int _color;
    private float _energy;
    private float _maxShield;
    private float _adrenaline;
    private int _adrenalineCooldown;
    private float _sacrifice;
    private int _sacrificeCooldown;
    private float _move;
    private int _moveCooldown;
    private float _extra; // multi-pourpose extra variable
    private float _maxExtra; // multi-pourpose extra variable
    private Modifier _modifier;
    private ArrayList<Item> _items;
    /**
     * Stays null until setColor runs; the constructors never call it, so getTint returns null for
     * a fresh team.
     */
    private Color _tint;

    public Team() {
        // Default id 0, which matters in refreshModifier: only ids above 0 get a reset before
        // items are applied.
        this(0);
    }

    public Team(int id) {
        _id = id;
        _color = 0;
        _energy = 0;
        _maxShield = 0;
        _adrenaline = 0;
        _sacrifice = 0;
        _moveCooldown = 0;
        _extra = 0;
        _maxExtra = 0;

        // The team creates and owns both; the getters hand out these same objects, so edits made
        // through them skip refreshModifier.
        _modifier = new Modifier();
        _items = new ArrayList<Item>();
    }

    public void setId(int id) {
        _id = id;
    }

    public int getId() {
        return _id;
    }

    public void setColor(int color) {
        _color = color;
        // Example: setColor(3) gives the yellow tint; setColor(6) or setColor(-1) gives gray while
        // _color still stores 6 or -1.
        switch (color) {
            case 0:
                _tint = colorBlue; break;
            case 1:
                _tint = colorRed;break;
            case 2:
                _tint = colorGreen;break;
            case 3:
                _tint = colorYellow;break;
            case 4:
                _tint = colorOrange;break;
            case 5:
                _tint = colorPurple;break;
            default:
                _tint = colorGray; break;
        }
    }

    public int getColor() {
        return _color;
    }

    public void setEnergy(float value) {
        // Negative input becomes 0, so energy never goes below zero through this setter.
        _energy = (value < 0) ? 0 : value;
    }

    public float getEnergy() {
        return _energy;
    }

    public void setMaxShield(float value) {
        _maxShield = (value < 0) ? 0 : value;
    }

    public float getMaxShield() {
        return _maxShield;
    }

    public void setAdrenaline(float value) {
        _adrenaline = (value < 0) ? 0 : value;
    }

    public float getAdrenaline() {
        return _adrenaline;
    }

    public void setAdrenalineCooldown(int value) {
        _adrenalineCooldown = (value < 0) ? 0 : value;
    }

    public int getAdrenalineCooldown() {
        return _adrenalineCooldown;
    }

    public void setSacrifice(float value) {
        _sacrifice = (value < 0) ? 0 : value;
    }

    public float getSacrifice() {
        return _sacrifice;
    }

    public void setSacrificeCooldown(int value) {
        _sacrificeCooldown = (value < 0) ? 0 : value;
    }

    public int getSacrificeCooldown() {
        return _sacrificeCooldown;
    }

    public void setMove(float value) {
        _move = (value < 0) ? 0 : value;
    }

    public float getMove() {
        return _move;
    }

    public void setMoveCooldown(int value) {
        _moveCooldown = (value < 0) ? 0 : value;
    }

    public int getMoveCooldown() {
        return _moveCooldown;
    }

    public void setExtra(float value) {
        _extra = (value < 0) ? 0 : value;
    }

    public float getExtra() {
        return _extra;
    }

    public void setMaxExtra(float value) {
        _maxExtra = (value < 0) ? 0 : value;
    }

    public float getMaxExtra() {
        return _maxExtra;
    }

    public Modifier getModifier() {
        return _modifier;
    }

    /**
     * Returns the live list; adding through it skips the duplicate check in addItem and the stat
     * rebuild.
     */
    public ArrayList<Item> getItems() {
        return _items;
    }

    public Color getTint() {
        return _tint;
    }

    public void update() {
        // Energy is wiped every tick, so a value set through setEnergy lasts only until the next
        // update call.
        _energy = 0;
        if (_adrenalineCooldown > 0) _adrenalineCooldown--;
        if (_sacrificeCooldown > 0) _sacrificeCooldown--;
        if (_moveCooldown > 0) _moveCooldown--;
        // Grows in fixed steps of 4 while below the cap and can pass it: with _maxExtra 10 and
        // _extra 8 it becomes 12.
        if (_extra < _maxExtra) _extra += 4;
    }

    public void remItem(Item item) {
        // indexOf matches by equals, so an item that is not in the list leaves both the list and
        // the stats unchanged.
        int pos = _items.indexOf(item);
        if (pos >= 0) {
            _items.remove(pos);
            refreshModifier();
        }
    }

    public void addItem(Item item) {
        int pos = _items.indexOf(item);
        // An item already present is ignored, so adding it twice does not stack its bonus.
        if (pos < 0) {
            _items.add(item);
            refreshModifier();
        }
    }

    /**
     * Rebuilds stats from the item list. Only a team with id above 0 starts from a reset modifier
     * and cleared item values; otherwise the bonuses add onto the current values.
     */
    public void refreshModifier() {
        Item item;
        if (_id > 0) {
            _modifier.reset();
            // Chained assignment zeroes all five item-driven fields; energy and the cooldown
            // counters are left as they are.
            _maxShield = _adrenaline = _sacrifice = _move = _maxExtra = 0;
        }

        // The size is read again on each pass because the inner loop can shrink the list.
        for (int i = 0; i < _items.size(); i++) {
            item = _items.get(i);

            // drop later items with the same id
            for (int j = (i + 1); j < _items.size(); j++) {
                if (item.getId() == _items.get(j).getId()) {
                    // j is stepped back so the element that shifts into slot j is compared as
                    // well.
                    _items.remove(j);
                    j--;
                }
            }

            // Only items whose getEquiped() is 0 or more contribute.
            if (item.getEquiped() >= 0) {
                // Ids outside 0 to 9 add nothing. Cases 0 to 4 add onto the modifier, while body
                // and shield penetration and the team fields are overwritten. Example: a speed
                // item at level 3 adds 3 × 0.15 = 0.45.
                switch (item.getId()) {
                    case 0: // health
                        _modifier.setRegeneration(_modifier.getRegeneration() + (item.getLevel() * 0.1f));
                        break;
                    case 1: // attack
                        _modifier.setAttack(_modifier.getAttack() + (item.getLevel() * 0.1f));
                        break;
                    case 2: // speed
                        _modifier.setSpeed(_modifier.getSpeed() + (item.getLevel() * 0.15f));
                        break;
                    case 3: // defense
                        _modifier.setDefense(_modifier.getDefense() + (item.getLevel() * 0.1f));
                        // Level 2 gives 1 − 2 × 0.075 = 0.85.
                        _modifier.setBodyPenetration(1 - (item.getLevel() * 0.075f));
                        break;
                    case 4: // critic
                        _modifier.setCritical(_modifier.getCritical() + (item.getLevel() * 0.05f));
                        break;
                    case 5: // shield
                        // Level 3 gives a shield penetration of 0.55 − 0.15 = 0.40, and the next
                        // line sets a shield cap of 0.3.
                        _modifier.setShieldPenetration(0.55f - (item.getLevel() * 0.05f));
                        _maxShield = (item.getLevel() * 0.1f);
                        break;
                    case 6: // adrenaline
                        _adrenaline = (item.getLevel() * 0.2f);
                        break;
                    case 7: // sacrifice
                        _sacrifice = (item.getLevel() * 0.2f);
                        break;
                    case 8: // move
                        // Higher levels lower the value: level 4 gives 33 − 12 = 21.
                        _move = 33 - (item.getLevel() * 3);
                        break;
                    case 9: // extra
                        // Level 2 gives a cap of 20000, which update fills in steps of 4.
                        _maxExtra = (item.getLevel() * 10000);
                        break;
                }
            }
        }
    }
}
