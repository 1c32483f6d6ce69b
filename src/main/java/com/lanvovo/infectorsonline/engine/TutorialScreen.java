/*
 * Runs a scripted tutorial on top of GameScreen. It loads room JSON from an internal file and puts
 * the player's id into it. Step 0 draws four rune icons and waits for a tap on one; the chosen
 * index goes into the room data and the player's color before loadRoomData. Later steps find cells
 * by id 1 to 4, park the cells not yet in play at x 3000, highlight the cell to tap with
 * setDestak, and move forward or back based on selection, pending attacks, cooldowns and cell
 * ownership. Step 8 grants a 50-coin win, finishes the room and stores the "tutorial" flag as
 * false in DB. Each frame, update runs before renderSteps.
 */
package com.lanvovo.infectorsonline.engine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.lanvovo.infectorsonline.InfectorsOnline;
import com.lanvovo.infectorsonline.assets.AssetDescriptors;
import com.lanvovo.infectorsonline.assets.Language;
import com.lanvovo.infectorsonline.data.DB;
import com.lanvovo.infectorsonline.util.GdxUtils;

public class TutorialScreen extends GameScreen {

    private SpriteBatch batch;

    /**
     * color stays -1 until a rune is tapped; step is the state shared by update and renderSteps.
     */
    private int color = -1;
    private int step = 0;
    private String strColor;
    private GlyphLayout glyColor;
    private TextureRegion[] texColors;

    private Vector2 tmpTap = new Vector2();
    /**
     * All four are null until the first frame of step 1 finds them by id; steps 2 onward
     * dereference them without checks.
     */
    private Cell cell1;// green
    private Cell cell2;// gray
    private Cell cell3;// fadden
    private Cell cell4;// crazy
    private String tapToSelect;
    private String tapToAttack;

    public TutorialScreen(InfectorsOnline game) {
        super(game);

        setTutorial(true);

        batch = game.getBatch();

        // roomData is the inherited room description; its placeholder is swapped for the player's
        // id here, and the "998" marker is replaced later in step 0.
        roomData = Gdx.files.internal("tutorial/999.json").readString();
        roomData = roomData.replace("<no id>", Player.get().getId());
    }

    @Override
    public void show() {
        super.show();

        TextureAtlas atlas = getAssetManager().get(AssetDescriptors.ATLAS_ICONS);

        strColor = Language.get().getDictionary("Pick a color");

        // Array order sets the color number: the tapped index i is passed to Player.setColor and
        // written into the room data.
        texColors = new TextureRegion[4];
        texColors[0] = atlas.findRegion("rune_water");
        texColors[1] = atlas.findRegion("rune_fire");
        texColors[2] = atlas.findRegion("rune_leaf");
        texColors[3] = atlas.findRegion("rune_day");
    }

    @Override
    public void render(float delta) {
        // No room is loaded before a color is chosen, so step 0 skips the base render and only
        // clears the screen.
        if (step > 0) super.render(delta);
        else GdxUtils.clearScreen();

        update();
        renderSteps();
    }

    private void update() {
        float left;

        switch(step) {
            case 0: // select color
                // if no user input
                if (getPlayability() == null) {
                    // With no input source yet, one is set up and the rest of this frame's step
                    // logic is skipped.
                    processPlayability();
                    break;
                }
                // if tapped
                if (getPlayability().isTap()) {

                    // get tap position
                    tmpTap.x = getPlayability().tapPosition().x;
                    tmpTap.y = getPlayability().tapPosition().y;
                    // Converts the tap from screen to world coordinates, the same units the icons
                    // are drawn in.
                    getViewportWorld().unproject(tmpTap);
                    // if not tapped a color
                    if (tmpTap.y <= (getViewportWorld().getWorldHeight() / 3)
                    || tmpTap.y >= (getViewportWorld().getWorldHeight() / 3) + (texColors[0].getRegionHeight() * 2))
                        break;

                    // verify if touch a color
                    for (int i=0; i<texColors.length; i++) {
                        // Icons are drawn at twice their size, so each is centered at 200·(i+1).
                        // Example: width 64 and i = 1 give a span of 336 to 464.
                        left = 200 - texColors[i].getRegionWidth() + (i*200);
                        if (tmpTap.x > left && tmpTap.x < left + texColors[i].getRegionWidth()*2) {
                            color = i;
                            step++;
                            // String.replace swaps every occurrence of the marker for the chosen
                            // index before the room is loaded.
                            roomData = roomData.replace("998", ""+color);
                            Player.get().setColor(color);
                            loadRoomData();
                            // Leaves only the icon loop; the outer case ends at the break below.
                            break;
                        }
                    }
                }
                break;

            case 1: // select green
                // On the first frame the cells are only looked up; the advance check is an else
                // branch and starts on the next frame.
                if (cell1 == null) {
                    for (int i=0; i < getRoom().getCells().size(); i++) {
                        Cell cell = getRoom().getCells().get(i);
                        switch(cell.getId()) {
                            case 1: cell1 = cell; break;
                            case 2: cell2 = cell; break;
                            case 3: cell3 = cell; break;
                            case 4: cell4 = cell; break;
                        }
                    }
                }
                // verify if selected cell
                else if (getSelected().contains(cell1) || getRoom().getAttacks().size() > 0 ||
                        cell1.getCooldownPortion(getRoom().getTurn()) > 0) {
                    step++;
                    break;
                }
                // Cells 3 and 4 are pushed out to x 3000 on every frame until steps 4 and 7 place
                // them at 300 and 700.
                cell3.setX(3000);
                cell4.setX(3000);

                break;

            case 2: // selected green (attack) gray
                // verify if attacked gray
                if (getRoom().getAttacks().size() > 0 || cell1.getCooldownPortion(getRoom().getTurn()) > 0
                || cell2.getTeam().getId() > 0) {
                    step++;
                }
                else if (getSelected().size() == 0 && cell1.getCooldownPortion(getRoom().getTurn()) == 0 && getRoom().getAttacks().size() == 0) {
                    step--;
                }
                else {
                    cell3.setX(3000);
                    cell4.setX(3000);
                }
                break;

            case 3: // attacking gray
                // verify if gray was taken
                if (cell2.getTeam().getId() > 0) {
                    step++;
                }
                else {
                    cell3.setX(3000);
                    cell4.setX(3000);
                }
                break;

            case 4: // select green and gray
                // Fadden is set into place on every frame from this step on.
                cell3.setX(300);
                // if green and gray are selected, or fadden was taken; next step
                if ((getSelected().contains(cell1) && getSelected().contains(cell2))
                || cell3.getTeam().getId() > 0) {
                    step++;
                }
                else {
                    cell4.setX(3000);
                }
                break;

            case 5: // selected green and gray (attack) fadden
                // verify if attacked fadden
                if (getRoom().getAttacks().size() > 0 || cell1.getCooldownPortion(getRoom().getTurn()) > 0 ||
                cell2.getCooldownPortion(getRoom().getTurn()) > 0 || cell3.getTeam().getId() > 0) {
                    step++;
                }
                else if (getRoom().getAttacks().size() == 0 && cell1.getCooldownPortion(getRoom().getTurn()) == 0 &&
                cell2.getCooldownPortion(getRoom().getTurn()) == 0 &&
                (!getSelected().contains(cell1) || !getSelected().contains(cell2))) {
                    step--;
                }
                else {
                    cell4.setX(3000);
                }
                break;

            case 6: // attacking fadden
                // verify if fadden was taken
                if (cell3.getTeam().getId() > 0) {
                    step++;
                }
                else if (getRoom().getAttacks().size() == 0 && cell1.getCooldownPortion(getRoom().getTurn()) == 0
                && cell2.getCooldownPortion(getRoom().getTurn()) == 0) {
                    step--;
                }
                else {
                    cell4.setX(3000);
                }
                break;

            case 7: // attack crazy
                // Crazy is placed in play only from this step.
                cell4.setX(700);
                // verify if crazy was taken
                if (cell4.getTeam().getId() > 0) {
                    step++;
                }
                break;

            case 8: // player wins (end tutorial)
                // Nothing moves step past 8, so this block runs again on every later frame.
                Prize prize = new Prize(Prize.Type.Win);
                prize.getRewards().add(Prize.Reward.Coin);
                prize.getAmounts().add(50);
                getRoom().setWinnerPrize(prize);

                getRoom().setFinished(true);
                getRoom().setWinner(true);
                getRoom().setShowEnding(true);

                DB.getInstance().set("tutorial", false);
                break;
        }
    }

    private void renderSteps() {
        // The dictionary strings are fetched once, on the first render.
        if (tapToSelect == null) {
            tapToSelect = Language.get().getDictionary("Tap to select");
            tapToAttack = Language.get().getDictionary("Tap to attack");
        }

        // Draws in world units so the icons line up with the unprojected tap test in update.
        getViewportWorld().apply();
        batch.setProjectionMatrix(getViewportWorld().getCamera().combined);
        batch.begin();
        batch.setColor(1, 1, 1, 1);

        switch (step) {
            case 0: // select color
                if (glyColor == null) {
                    // The layout is built once and only its width is used, to center the prompt.
                    glyColor = new GlyphLayout(getFontLarge(), strColor);
                }
                getFontLarge().draw(batch, strColor,
                (getViewportWorld().getWorldWidth() - glyColor.width) / 2,
                getViewportWorld().getWorldHeight() / 3 * 2);

                for (int i = 0; i < texColors.length; i++) {
                    // Same position and 2× size as the hit test in update; a change to one must be
                    // made to the other.
                    batch.draw(texColors[i],
                    200 - texColors[i].getRegionWidth() + (i * 200),
                    getViewportWorld().getWorldHeight() / 3,
                    texColors[i].getRegionWidth() * 2,
                    texColors[i].getRegionHeight() * 2);
                }
                batch.end();
                // Returns after end() so the shared end() below is not called a second time.
                return;

            case 1: // select green
                // Null check is needed on the frame step becomes 1, because update has not looked
                // up the cells yet.
                if (cell1 != null) cell1.setDestak(true, tapToSelect);
                break;

            case 2: // attack gray
                // Highlights persist on cells, so each step switches off the ones left over from
                // earlier steps.
                cell1.setDestak(false);
                cell2.setDestak(true, tapToAttack);
                break;

            case 3:
                cell1.setDestak(false);
                cell2.setDestak(false);
                break;

            case 4: // select green and gray
                // if not selected green
                if (!getSelected().contains(cell1)) {
                    cell1.setDestak(true, tapToSelect);
                }
                else {
                    cell1.setDestak(false);
                }
                // if not selected gray
                if (!getSelected().contains(cell2)) {
                    cell2.setDestak(true, tapToSelect);
                }
                else {
                    cell2.setDestak(false);
                }
                cell3.setDestak(false);
                break;

            case 5: // attack fadden
                cell1.setDestak(false);
                cell2.setDestak(false);
                cell3.setDestak(true, tapToAttack);
                break;

            case 6:
                cell1.setDestak(false);
                cell2.setDestak(false);
                cell3.setDestak(false);
                break;

            case 7: // attack crazy
                // In this step no cell is highlighted; crazy is only moved into view by update.
                cell1.setDestak(false);
                cell2.setDestak(false);
                cell3.setDestak(false);
                break;
        }

        batch.end();
    }
}
