/*
 * Defines a team-wide item that sets the speed factor in the team's modifier from the item level.
 * The per-cell and cell-list methods have empty bodies.
 */
package com.lanvovo.infectorsonline.engine.items;

import com.lanvovo.infectorsonline.assets.Language;
import com.lanvovo.infectorsonline.engine.Cell;
import com.lanvovo.infectorsonline.engine.Item;
import com.lanvovo.infectorsonline.engine.Team;

import java.util.ArrayList;

public class Tallow extends Item {

    public Tallow() {
        super(2);
        setName(Language.get().getDictionary("Tallow"));
        setDescription(Language.get().getDictionary("Increases the speed of all cells\n\n+ 10 % per level\n+ 10 % friction damage per level"));
    }

    @Override
    public void applyToTeam(Team team) {
        // The speed factor grows by 0.15 per level, so level 2 gives 1 + 0.3 = 1.3.
        team.getModifier().setSpeed(1 + 0.15f * getLevel());
    }

    @Override
    public void applyToCell(Cell cell) {
    }

    @Override
    public void applyToCells(ArrayList<Cell> cells) {

    }

}
