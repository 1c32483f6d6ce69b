/*
 * Defines a team-wide item whose applyToTeam sets the critical value in the team's modifier from
 * the item level. The per-cell and cell-list methods do nothing.
 */
package com.lanvovo.infectorsonline.engine.items;

import com.lanvovo.infectorsonline.assets.Language;
import com.lanvovo.infectorsonline.engine.Cell;
import com.lanvovo.infectorsonline.engine.Item;
import com.lanvovo.infectorsonline.engine.Team;

import java.util.ArrayList;

public class Mutation extends Item {

    public Mutation() {
        super(4);
        setName(Language.get().getDictionary("Mutation"));
        setDescription(Language.get().getDictionary("Chance to do a attack x3 for all cells\n\n+ 5 % chances per level"));
    }

    @Override
    public void applyToTeam(Team team) {
        // The value is linear in level with no base term, so level 0 gives 0 and level 4 gives
        // 0.2.
        team.getModifier().setCritical(0.05f * getLevel());
    }

    @Override
    public void applyToCell(Cell cell) {
    }

    @Override
    public void applyToCells(ArrayList<Cell> cells) {

    }

}
