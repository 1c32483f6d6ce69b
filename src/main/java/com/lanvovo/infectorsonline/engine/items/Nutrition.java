/*
 * Defines a team-wide item that sets the regeneration factor in the team's modifier from the item
 * level. The per-cell and cell-list methods have no effect.
 */
package com.lanvovo.infectorsonline.engine.items;

import com.lanvovo.infectorsonline.assets.Language;
import com.lanvovo.infectorsonline.engine.Cell;
import com.lanvovo.infectorsonline.engine.Item;
import com.lanvovo.infectorsonline.engine.Team;

import java.util.ArrayList;

public class Nutrition extends Item {

    public Nutrition() {
        super(0);
        setName(Language.get().getDictionary("Nutrition"));
        setDescription(Language.get().getDictionary("Increases the regeneration of all cells\n\n+ 10 % per level"));
    }

    @Override
    public void applyToTeam(Team team) {
        // Level 0 yields 1.0 and each level adds 0.1, so level 3 gives 1.3.
        team.getModifier().setRegeneration(1 + 0.1f * getLevel());
    }

    @Override
    public void applyToCell(Cell cell) {
    }

    @Override
    public void applyToCells(ArrayList<Cell> cells) {

    }

}
