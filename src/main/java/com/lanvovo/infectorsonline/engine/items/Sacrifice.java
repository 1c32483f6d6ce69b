/*
 * Defines an item named and described through Language dictionary lookups. Its team, cell and
 * cell-list apply methods all have empty bodies, so calling them alters nothing in this code.
 */
package com.lanvovo.infectorsonline.engine.items;

import com.lanvovo.infectorsonline.assets.Language;
import com.lanvovo.infectorsonline.engine.Cell;
import com.lanvovo.infectorsonline.engine.Item;
import com.lanvovo.infectorsonline.engine.Team;

import java.util.ArrayList;

public class Sacrifice extends Item {

    public Sacrifice() {
        super(7);
        setName(Language.get().getDictionary("Sacrifice"));
        setDescription(Language.get().getDictionary("Make a cell use all its energy on one attack\n\n+ 20 % bonus damage per level\nGenerates two attacks"));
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
