/*
 * Defines a team-wide item that sets the attack factor in the team's modifier from the item level.
 * The per-cell and cell-list methods leave everything unchanged.
 */
package com.lanvovo.infectorsonline.engine.items;

import com.lanvovo.infectorsonline.assets.Language;
import com.lanvovo.infectorsonline.engine.Cell;
import com.lanvovo.infectorsonline.engine.Item;
import com.lanvovo.infectorsonline.engine.Team;

import java.util.ArrayList;

public class Spores extends Item {

    public Spores() {
        super(1);
        setName(Language.get().getDictionary("Spores"));
        setDescription(Language.get().getDictionary("Increases the attack of all cells\n\n+ 10 % per level"));
    }

    @Override
    public void applyToTeam(Team team) {
        // Level 0 yields 1.0 and each level adds 0.1, so level 4 gives 1.4.
        team.getModifier().setAttack(1 + 0.1f * getLevel());
    }

    @Override
    public void applyToCell(Cell cell) {
    }

    @Override
    public void applyToCells(ArrayList<Cell> cells) {
    }

}
