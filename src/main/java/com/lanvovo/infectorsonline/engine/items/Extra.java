/*
 * Defines an item whose name and description come from Language dictionary lookups. All three
 * apply methods have empty bodies, so applying it here changes no team, cell or cell list.
 */
package com.lanvovo.infectorsonline.engine.items;

import com.lanvovo.infectorsonline.assets.Language;
import com.lanvovo.infectorsonline.engine.Cell;
import com.lanvovo.infectorsonline.engine.Item;
import com.lanvovo.infectorsonline.engine.Team;

import java.util.ArrayList;

public class Extra extends Item {

    public Extra() {
        super(9);
        setName(Language.get().getDictionary("Extra"));
        setDescription(Language.get().getDictionary("Regenerate extra amount of energy to be used\nat any moment\n\n+ 100 energy hold per level"));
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
