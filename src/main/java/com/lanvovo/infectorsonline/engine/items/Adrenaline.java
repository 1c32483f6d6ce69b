/*
 * Defines an item that boosts a single cell. applyToCell adds a new timed Modifier that scales
 * attack, defense, regeneration and speed by the same factor, which grows with the level. The team
 * and cell-list variants have empty bodies, so only per-cell use has any effect.
 */
package com.lanvovo.infectorsonline.engine.items;

import com.lanvovo.infectorsonline.assets.Language;
import com.lanvovo.infectorsonline.engine.Cell;
import com.lanvovo.infectorsonline.engine.Item;
import com.lanvovo.infectorsonline.engine.Modifier;
import com.lanvovo.infectorsonline.engine.Team;

import java.util.ArrayList;

public class Adrenaline extends Item {

    public Adrenaline() {
        super(6);
        setName(Language.get().getDictionary("Adrenaline"));
        setDescription(Language.get().getDictionary("Increase attack, defense, regeneration and\nspeed of one cell for 30 seconds\n\n+ 20 % each per level\n30 seconds to recover"));
    }

    @Override
    public void applyToTeam(Team team) {

    }

    @Override
    public void applyToCell(Cell cell) {
        // The Modifier receives 30 * 40 = 1200. Each call adds a separate modifier instance to the
        // cell.
        Modifier modifier = new Modifier(30 * 40);
        // Level 3 gives 1 + 0.2 * 3 = 1.6 for all four stats.
        float m = 1 + 0.2f * getLevel();
        modifier.setAttack(m);
        modifier.setDefense(m);
        modifier.setRegeneration(m);
        modifier.setSpeed(m);
        cell.addModifier(modifier);
    }

    @Override
    public void applyToCells(ArrayList<Cell> cells) {

    }

}
