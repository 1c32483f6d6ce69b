/*
 * Defines a team-wide item. applyToTeam sets the shield penetration in the team modifier and the
 * team's maximum shield, both from the level. The per-cell and cell-list methods do nothing.
 */
package com.lanvovo.infectorsonline.engine.items;

import com.lanvovo.infectorsonline.assets.Language;
import com.lanvovo.infectorsonline.engine.Cell;
import com.lanvovo.infectorsonline.engine.Item;
import com.lanvovo.infectorsonline.engine.Team;

import java.util.ArrayList;

public class Shield extends Item {

    public Shield() {
        super(5);
        setName(Language.get().getDictionary("Shield"));
        setDescription(Language.get().getDictionary("Create an extra membrane for cells\n\nTakes damage 45 % slowly, + 5 % per level\n+ 10 % of cell capacity per level"));
    }

    @Override
    public void applyToTeam(Team team) {
        // Penetration falls from 0.55 by 0.05 per level while the maximum shield rises by 0.1 per
        // level. Level 3 gives 0.40 and 0.3, and level 0 gives 0.55 and 0.
        team.getModifier().setShieldPenetration(0.55f - 0.05f * getLevel());
        team.setMaxShield(0.1f * getLevel());
    }

    @Override
    public void applyToCell(Cell cell) {
    }

    @Override
    public void applyToCells(ArrayList<Cell> cells) {

    }

}
