/*
 * Defines a team-wide item. applyToTeam writes defense and body-penetration values, both derived
 * from the level, into the team's modifier. The per-cell and cell-list methods do nothing.
 */
package com.lanvovo.infectorsonline.engine.items;

import com.lanvovo.infectorsonline.assets.Language;
import com.lanvovo.infectorsonline.engine.Cell;
import com.lanvovo.infectorsonline.engine.Item;
import com.lanvovo.infectorsonline.engine.Team;

import java.util.ArrayList;

public class Membrane extends Item {

    public Membrane() {
        super(3);
        setName(Language.get().getDictionary("Membrane"));
        setDescription(Language.get().getDictionary("Increases the defense of all cells\n\n- 5 % damage taken per level"));
    }

    @Override
    public void applyToTeam(Team team) {
        // Defense rises by 0.1 per level and body penetration falls by 0.075 per level, so level 2
        // gives 1.2 and 0.85. Nothing here bounds the level.
        team.getModifier().setDefense(1 + 0.1f * getLevel());
        team.getModifier().setBodyPenetration(1 - 0.075f * getLevel());
    }

    @Override
    public void applyToCell(Cell cell) {
    }

    @Override
    public void applyToCells(ArrayList<Cell> cells) {

    }

}
