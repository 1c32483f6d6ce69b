/*
 * Defines an item with a dictionary-looked-up name and description. All three of its apply methods
 * have empty bodies, so calling any of them changes no team, cell or list of cells in this code.
 */
package com.lanvovo.infectorsonline.engine.items;

import com.lanvovo.infectorsonline.assets.Language;
import com.lanvovo.infectorsonline.engine.Cell;
import com.lanvovo.infectorsonline.engine.Item;
import com.lanvovo.infectorsonline.engine.Team;

import java.util.ArrayList;

public class Move extends Item {

    public Move() {
        super(8);
        setName(Language.get().getDictionary("Move"));
        setDescription(Language.get().getDictionary("Make cells movable\n\n33 seconds to recover\n- 3 seconds per level\nOne cell at time"));
    }

    @Override
    public void applyToTeam(Team team) {

    }

    @Override
    public void applyToCell(Cell cell) {

    }

    @Override
    public void applyToCells(ArrayList<Cell> cells) {

    }

}
