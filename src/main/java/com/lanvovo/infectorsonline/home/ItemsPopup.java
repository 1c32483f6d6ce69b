/*
 * Shows the player's items as four equip slots above a grid of every item button, and lets the
 * player inspect or equip them through an ItemDetailPopup. Clicking an item button calls
 * openDetail, which records the selection and shows the detail popup. While an owned item is
 * selected, the slots wobble, and clicking a slot moves that item into it and pushes the change to
 * the HomeScreen. update rebuilds slots, level badges and progress bars from Player.get() only
 * while the setPlayer flag is false. It also drives the detail popup and clears the selection once
 * that popup stops showing.
 */
package com.lanvovo.infectorsonline.home;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.lanvovo.infectorsonline.analytics.GA;
import com.lanvovo.infectorsonline.assets.Language;
import com.lanvovo.infectorsonline.engine.Item;
import com.lanvovo.infectorsonline.engine.Player;
import com.lanvovo.infectorsonline.util.GdxUtils;
import com.lanvovo.infectorsonline.util.MenuBaseScreen;

public class ItemsPopup extends SimplePopup {

    /**
     * Both arrays are indexed by item id, in the order built in createUi. The N regions draw the
     * item buttons and filled slots; the F regions are the buttons' down and checked images.
     */
    private TextureRegion[] texEquipItemN;
    private TextureRegion[] texEquipItemF;
    private TextureRegion texEquipEmpty;
    private ImageButton[] btnItems;
    private Image[] imgLevels;
    private Label[] lblLevels;
    private Image[] imgEvolve;
    private Image[] imgBarEvolve;

    private Label lblEquip;
    private Label lblAll;

    /**
     * Id of the item whose detail popup is open, or -1 when nothing is selected; it also indexes
     * btnItems.
     */
    private int selectedId = -1;
    private int selectedLevel = -1;
    /**
     * Phase accumulator for the slot wobble. It grows by three per second while an owned item is
     * selected and is never reset.
     */
    private float shake;

    /**
     * Item id shown in each equip slot, or -1 for an empty slot; clickEquip reads it to open a
     * slot's item.
     */
    private int[] equips;
    private Image[] imgEquips;
    private Image[] imgEquipsLevels;
    private Label[] lblEquipsLevels;
    private Image[] imgEquipsEvolve;

    /**
     * False means the next update must redraw everything from Player; setPlayer() clears it and
     * update sets it after redrawing.
     */
    private boolean setPlayer = false;

    /**
     * Created lazily by the first openDetail, so the null checks elsewhere mean no item has been
     * opened yet.
     */
    private ItemDetailPopup itemDetailPopup;

    public ItemsPopup(MenuBaseScreen owner) {
        super(owner, false, Language.get().getDictionary("ITEMS"), true, true);
    }

    public TextureRegion getTexEquipEmpty() {
        return texEquipEmpty;
    }

    public TextureRegion[] getTexEquipItemN() {
        return texEquipItemN;
    }

    public TextureRegion[] getTexEquipItemF() {
        return texEquipItemF;
    }

    /**
     * Forces the next update to redraw from Player. It also rebinds the open detail popup to the
     * Item now in the player's list with the same id, so it shows current data; if no such item
     * exists, the popup keeps its old one.
     */
    public void setPlayer() {
        setPlayer = false;

        if (itemDetailPopup != null) {
            Item item = itemDetailPopup.getItem();
            if (item != null) {
                Item newItem = null;
                for (int i = 0; i < Player.get().getItems().size(); i++) {
                    newItem = Player.get().getItems().get(i);
                    if (newItem.getId() == item.getId()) {
                        break;
                    }
                    newItem = null;
                }
                if (newItem != null) {
                    itemDetailPopup.setItem(newItem);
                }
            }
        }
    }

    /**
     * Slot click: with no selection, or a selected item of level 0 or below, it opens the detail
     * of the item in the slot. Otherwise it equips the selected item into the clicked slot.
     */
    private ClickListener clickEquip = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            getOwner().getGame().getSounds().playSound("sounds/fxs/button.mp3", 1, 1, 1);

            if (selectedId == -1 || selectedLevel <= 0) {
                int e = (Integer) event.getListenerActor().getUserObject();
                if (e >= 0 && e < equips.length) {
                    // An empty slot holds -1, so clicking it does nothing.
                    if (equips[e] >= 0) {
                        openDetail(equips[e]);
                    }
                }
            } else {
                if (event.getListenerActor() != null && event.getListenerActor().getUserObject() != null) {
                    int e = (Integer) event.getListenerActor().getUserObject();
                    // The detail popup closes at once. The next update then sees it leave
                    // Show/Showing and clears the selection and the wobble.
                    itemDetailPopup.hide();
                    setStatus(Status.Showing);

                    // equip the selected item into slot e, freeing the slot from any other item
                    for (int i = 0; i < Player.get().getItems().size(); i++) {
                        Item playerItem = Player.get().getItems().get(i);
                        if (playerItem.getId() == selectedId) {
                            playerItem.setEquiped(e);
                            setEquip(e, playerItem);
                        } else if (playerItem.getEquiped() == e) {
                            playerItem.setEquiped(-1);
                        }
                    }

                    // Only a HomeScreen owner gets the refresh and the server update; under any
                    // other owner the change stays local to the Item objects.
                    if (getOwner() instanceof HomeScreen) {
                        ((HomeScreen) getOwner()).setPlayer();
                        ((HomeScreen) getOwner()).sendUpdatePlayer();
                    }
                }
            }
        }
    };

    /**
     * Shared by the item buttons and by every badge, evolve icon and bar overlay. The overlays
     * carry no user object, so with no selection they only uncheck buttons.
     */
    private ClickListener clickItems = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            getOwner().getGame().getSounds().playSound("sounds/fxs/button.mp3", 1, 1, 1);
            // ImageButton toggles its own checked state on click; this keeps at most the selected
            // button checked.
            for (int i = 0; i < btnItems.length; i++) {
                if (i != selectedId) {
                    btnItems[i].setChecked(false);
                }
            }

            // A second click while an item is selected closes the detail instead of switching
            // items; update then clears selectedId.
            if (selectedId != -1) {
                if (itemDetailPopup != null) {
                    itemDetailPopup.hide();
                }
            } else if (event.getListenerActor() != null && event.getListenerActor().getUserObject() != null) {
                int i = (Integer) event.getListenerActor().getUserObject();
                openDetail(i);
            }
        }
    };

    /**
     * Shows item playerItem in slot e and records its id in equips. Any other slot still holding
     * the same id is emptied, so an item appears in at most one slot. An out-of-range slot or a
     * null item is ignored.
     */
    public void setEquip(int e, Item playerItem) {
        if (e < 0 || e >= equips.length || playerItem == null) return;
        for (int i = 0; i < equips.length; i++) {
            if (e != i && equips[i] == playerItem.getId()) {
                equips[i] = -1;
                imgEquips[i].setDrawable(GdxUtils.toDrawable(texEquipEmpty));
                imgEquipsLevels[i].setVisible(false);
                lblEquipsLevels[i].setVisible(false);
                imgEquipsEvolve[i].setVisible(false);
            }
        }
        // The slot's previous id is simply overwritten; clickEquip has already set that item's
        // equip field to -1.
        equips[e] = playerItem.getId();
        imgEquips[e].setDrawable(GdxUtils.toDrawable(texEquipItemN[playerItem.getId()]));
        lblEquipsLevels[e].setText("" + playerItem.getLevel());

        // enough amount for the next level: show the evolve notice instead of the level
        if (playerItem.getAmount() >= Math.pow(playerItem.getLevel() + 1, 2)) {
            imgEquipsLevels[e].setVisible(false);
            lblEquipsLevels[e].setVisible(false);
            imgEquipsEvolve[e].setVisible(true);
        } else {
            imgEquipsLevels[e].setVisible(true);
            lblEquipsLevels[e].setVisible(true);
            imgEquipsEvolve[e].setVisible(false);
        }
    }

    /**
     * Empties all four slots, then draws each item whose equip index is in range. It does not fill
     * equips, which is why update follows it with setEquip.
     */
    private void updateEquip(Player p) {
        for (int e = 0; e < imgEquips.length; e++) {
            equips[e] = -1;
            imgEquips[e].setDrawable(GdxUtils.toDrawable(texEquipEmpty));
            imgEquipsLevels[e].setVisible(false);
            lblEquipsLevels[e].setVisible(false);
            imgEquipsEvolve[e].setVisible(false);
        }
        for (int i = 0; i < p.getItems().size(); i++) {
            Item playerItem = p.getItems().get(i);
            if (playerItem.getEquiped() >= 0 && playerItem.getEquiped() < imgEquips.length) {
                imgEquips[playerItem.getEquiped()].setDrawable(GdxUtils.toDrawable(texEquipItemN[playerItem.getId()]));
                // Same evolve threshold as setEquip: the notice replaces the level badge once
                // amount reaches (level + 1) squared.
                if (playerItem.getAmount() >= Math.pow(playerItem.getLevel() + 1, 2)) {
                    imgEquipsEvolve[playerItem.getEquiped()].setVisible(true);
                } else {
                    imgEquipsLevels[playerItem.getEquiped()].setVisible(true);
                    lblEquipsLevels[playerItem.getEquiped()].setVisible(true);
                    lblEquipsLevels[playerItem.getEquiped()].setText("" + playerItem.getLevel());
                }
            }
        }
    }

    /**
     * Runs on every update but does work only when language flag 3 is set. It clears the flag so
     * the title and section labels are re-read once per change.
     */
    private void setLanguage() {
        if (Language.get().hasChanged(3)) {
            Language.get().setChanged(3, false);
            setTitle(Language.get().getDictionary("ITEMS"));
            lblEquip.setText(Language.get().getDictionary("Equipped"));
            lblAll.setText(Language.get().getDictionary("All"));
        }
    }

    /**
     * Selects item id i and shows its detail. It uses the player's own Item when one with that id
     * exists, and otherwise a new item from Player.newItemById. The id must index btnItems, so it
     * must be below the number of item textures.
     */
    private void openDetail(int i) {
        if (itemDetailPopup == null) {
            this.itemDetailPopup = new ItemDetailPopup(getOwner(), this);
        }

        Item playerItem = null;
        for (int j = 0; j < Player.get().getItems().size(); j++) {
            playerItem = Player.get().getItems().get(j);
            if (playerItem.getId() == i) {
                break;
            }
            playerItem = null;
        }
        if (playerItem == null) {
            playerItem = Player.newItemById(i);
        }

        // Set before the popup shows so that the next update already sees the selection and, for
        // owned items, starts the wobble.
        selectedId = i;
        // selectedLevel decides whether a later slot click equips this item or only opens the slot's
        // detail.
        selectedLevel = playerItem.getLevel();
        btnItems[selectedId].setChecked(true);

        // The same popup instance is reused; a second openDetail just swaps its item.
        itemDetailPopup.setItem(playerItem);
        itemDetailPopup.show();

        // Logs each detail opening to analytics.
        GA.getInstance().event("Home", "Popup", "Open", "ItemDetail", 1.0f);
    }

    /**
     * Builds the layout once: an "Equipped" header row, one row of four slots, an "All" header
     * row, then the item grid four per row. Each cell stacks its badges on the icon through
     * negative padding.
     */
    @Override
    public void createUi(Table container) {
        texEquipEmpty = GdxUtils.findRegion(getAtlIcons(), "status_icon_bg");

        // The array position is the item id, and its length (ten) sizes every per-item array
        // below.
        texEquipItemN = new TextureRegion[]{
                GdxUtils.findRegion(getAtlIcons(), "nutrition_n"),
                GdxUtils.findRegion(getAtlIcons(), "spores_n"),
                GdxUtils.findRegion(getAtlIcons(), "tallow_n"),
                GdxUtils.findRegion(getAtlIcons(), "membrane_n"),
                GdxUtils.findRegion(getAtlIcons(), "mutation_n"),
                GdxUtils.findRegion(getAtlIcons(), "shield_n"),
                GdxUtils.findRegion(getAtlIcons(), "adrenaline_n"),
                GdxUtils.findRegion(getAtlIcons(), "sacrifice_n"),
                GdxUtils.findRegion(getAtlIcons(), "move_n"),
                GdxUtils.findRegion(getAtlIcons(), "extra_n"),
        };

        texEquipItemF = new TextureRegion[]{
                GdxUtils.findRegion(getAtlIcons(), "nutrition_f"),
                GdxUtils.findRegion(getAtlIcons(), "spores_f"),
                GdxUtils.findRegion(getAtlIcons(), "tallow_f"),
                GdxUtils.findRegion(getAtlIcons(), "membrane_f"),
                GdxUtils.findRegion(getAtlIcons(), "mutation_f"),
                GdxUtils.findRegion(getAtlIcons(), "shield_f"),
                GdxUtils.findRegion(getAtlIcons(), "adrenaline_f"),
                GdxUtils.findRegion(getAtlIcons(), "sacrifice_f"),
                GdxUtils.findRegion(getAtlIcons(), "move_f"),
                GdxUtils.findRegion(getAtlIcons(), "extra_f"),
        };

        TextureRegion trLine = GdxUtils.findRegion(getAtlMenus(), "_line");
        TextureRegion tempCount = GdxUtils.findRegion(getAtlIcons(), "count_bg");
        TextureRegion tempEvolve = GdxUtils.findRegion(getAtlIcons(), "notice_icon");
        // Fill and background bars use the same white region. The fill is tinted and scaled
        // horizontally in update, while the background stays full width.
        TextureRegion trBar = GdxUtils.findRegion(getAtlMenus(), "status_gage_bar_white");
        TextureRegion trBarBg = GdxUtils.findRegion(getAtlMenus(), "status_gage_bar_white");

        Table r = new Table();
        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.fontColor = new Color(1, 1, 1, 1);
        labelStyle.font = getFontSmall();

        Label.LabelStyle labelStyle2 = new Label.LabelStyle();
        labelStyle2.fontColor = new Color(0, 0, 0, 1);
        labelStyle2.font = getFontSmall();

        lblEquip = new Label(Language.get().getDictionary("Equipped"), labelStyle);

        r.add(lblEquip).align(Align.left).padTop(-5).padBottom(-5);
        r.add(new Image(trLine)).colspan(3).padTop(-5).padBottom(-5);

        r.row();

        // Four equip slots; every slot array is sized from equips so they stay parallel.
        equips = new int[4];
        imgEquips = new Image[equips.length];
        imgEquipsLevels = new Image[equips.length];
        lblEquipsLevels = new Label[equips.length];
        imgEquipsEvolve = new Image[equips.length];

        for (int i = 0; i < imgEquips.length; i++) {

            equips[i] = -1;

            Table t = new Table();
            imgEquips[i] = new Image(texEquipEmpty);
            imgEquips[i].setTouchable(Touchable.enabled);
            imgEquips[i].addListener(clickEquip);
            // The slot index travels as the user object; clickEquip casts it back to an Integer.
            imgEquips[i].setUserObject(i);
            imgEquips[i].setScale(1.25f);
            imgEquips[i].setOrigin(Align.center);
            t.add(imgEquips[i]);

            // Level badge, level label and evolve notice share one cell offset, so only one of the
            // badge/label pair or the notice is made visible at a time.
            imgEquipsLevels[i] = new Image(tempCount);
            imgEquipsLevels[i].setVisible(false);
            imgEquipsLevels[i].setTouchable(Touchable.enabled);
            imgEquipsLevels[i].addListener(clickItems);
            t.add(imgEquipsLevels[i]).padTop(-125f).padLeft(-250f);

            lblEquipsLevels[i] = new Label("0", labelStyle2);
            lblEquipsLevels[i].setVisible(false);
            lblEquipsLevels[i].setTouchable(Touchable.enabled);
            lblEquipsLevels[i].addListener(clickItems);
            t.add(lblEquipsLevels[i]).padTop(-125f).padLeft(-250f);

            imgEquipsEvolve[i] = new Image(tempEvolve);
            imgEquipsEvolve[i].setVisible(false);
            imgEquipsEvolve[i].setTouchable(Touchable.enabled);
            imgEquipsEvolve[i].addListener(clickItems);
            t.add(imgEquipsEvolve[i]).padTop(-125f).padLeft(-250f);

            r.add(t).padRight(40f).padTop(40f);
        }

        r.row();
        lblAll = new Label(Language.get().getDictionary("All"), labelStyle);
        lblAll.rotateBy(90);
        r.add(lblAll).align(Align.left).padTop(-5).padBottom(-5);
        r.add(new Image(trLine)).colspan(3).padTop(-5).padBottom(-5);

        r.row();
        btnItems = new ImageButton[texEquipItemN.length];
        imgLevels = new Image[texEquipItemN.length];
        lblLevels = new Label[texEquipItemN.length];
        imgEvolve = new Image[texEquipItemN.length];
        imgBarEvolve = new Image[texEquipItemN.length];
        for (int i = 0; i < texEquipItemN.length; i++) {
            Table t = new Table();
            TextureRegionDrawable dN = GdxUtils.toDrawable(texEquipItemN[i]);
            TextureRegionDrawable dF = GdxUtils.toDrawable(texEquipItemF[i]);

            btnItems[i] = new ImageButton(dN, dF);
            // Setting imageChecked keeps the F image while the button is checked, which is how the
            // selected item stays highlighted.
            btnItems[i].getStyle().imageChecked = dF;
            btnItems[i].addListener(clickItems);
            btnItems[i].setUserObject(i);
            btnItems[i].getImage().setScale(1.25f);
            t.add(btnItems[i]);

            imgLevels[i] = new Image(tempCount);
            imgLevels[i].setVisible(false);
            imgLevels[i].setTouchable(Touchable.enabled);
            imgLevels[i].addListener(clickItems);
            t.add(imgLevels[i]).padTop(-125f).padLeft(-250f);

            lblLevels[i] = new Label("0", labelStyle2);
            lblLevels[i].setVisible(false);
            lblLevels[i].setTouchable(Touchable.enabled);
            lblLevels[i].addListener(clickItems);
            t.add(lblLevels[i]).padTop(-125f).padLeft(-250f);

            imgEvolve[i] = new Image(tempEvolve);
            imgEvolve[i].setVisible(false);
            imgEvolve[i].setTouchable(Touchable.enabled);
            imgEvolve[i].addListener(clickItems);
            t.add(imgEvolve[i]).padTop(-125f).padLeft(-250f);

            Image bgBar = new Image(trBarBg);
            bgBar.setTouchable(Touchable.enabled);
            bgBar.addListener(clickItems);
            t.add(bgBar).padTop(110f).padLeft(-115f).width(92f);

            imgBarEvolve[i] = new Image(trBar);
            imgBarEvolve[i].setVisible(false);
            // Blue tint for the progress fill; its horizontal scale is the fraction toward the
            // next level.
            imgBarEvolve[i].setColor(0f, 0.5f, 1f, 0.95f);
            imgBarEvolve[i].setTouchable(Touchable.enabled);
            imgBarEvolve[i].addListener(clickItems);
            t.add(imgBarEvolve[i]).padTop(110f).padLeft(-115f).width(92f);

            r.add(t).padRight(40f).padTop(30f);

            // Breaks the row after every fourth item, so ten items lay out as rows of 4, 4 and 2.
            if (i % 4 == 3) {
                r.row();
            }
        }

        container.add(r);

        // Raises the popup's base position to fit the taller content; it is applied on each
        // createUi call.
        setBaseY(getBaseY() * 1.7f);
    }

    /**
     * Closing this popup also closes the detail popup so it is not left showing on its own.
     */
    @Override
    public void hide() {
        super.hide();
        if (itemDetailPopup != null)
            itemDetailPopup.hide();
    }

    /**
     * Order matters: labels are refreshed first, then the base popup animates, then the one-shot
     * redraw runs, then the detail popup is driven and the selection is synced with it.
     */
    @Override
    public void update(float delta) {

        setLanguage();

        super.update(delta);

        if (!setPlayer) {
            setPlayer = true;

            Player p = Player.get();
            updateEquip(p);

            for (int i = 0; i < p.getItems().size(); i++) {
                Item item = p.getItems().get(i);
                // updateEquip blanks the slots and their ids. setEquip records the id in equips,
                // which slot clicks read.
                if (item.getEquiped() >= 0) {
                    // Called for every equipped item, including indexes past the slot count, which
                    // setEquip ignores.
                    setEquip(item.getEquiped(), item);
                }

                // Level 0 or below hides all of the item's overlays. Items missing from the
                // player's list are not touched here and keep whatever they showed before.
                if (item.getLevel() > 0) {
                    lblLevels[item.getId()].setText("" + item.getLevel());
                    // Example: level 2 needs (2 + 1)² = 9. An amount of 9 shows the notice and a
                    // full bar, while an amount of 5 shows badge "2" and a bar scaled 5/9, about
                    // 0.56.
                    if (item.getAmount() >= Math.pow(item.getLevel() + 1, 2)) {
                        imgLevels[item.getId()].setVisible(false);
                        lblLevels[item.getId()].setVisible(false);
                        imgEvolve[item.getId()].setVisible(true);
                        imgBarEvolve[item.getId()].setScaleX(1);
                    } else {
                        imgLevels[item.getId()].setVisible(true);
                        lblLevels[item.getId()].setVisible(true);
                        imgEvolve[item.getId()].setVisible(false);
                        float maxV = (float) Math.pow(item.getLevel() + 1, 2);
                        imgBarEvolve[item.getId()].setScaleX(item.getAmount() / maxV);
                    }
                    imgBarEvolve[item.getId()].setVisible(true);
                } else {
                    imgLevels[item.getId()].setVisible(false);
                    lblLevels[item.getId()].setVisible(false);
                    imgEvolve[item.getId()].setVisible(false);
                    imgBarEvolve[item.getId()].setVisible(false);
                }
            }
            // The redraw is done, so a popup still at Show is moved to Showing.
            if (getStatus() == Status.Show) {
                setStatus(Status.Showing);
            }
        }

        if (itemDetailPopup != null) {

            itemDetailPopup.update(delta);

            // Once the detail popup leaves Show/Showing, the selection is cleared and the slot
            // wobble is reset. This is the only place selectedId returns to -1 while the popup exists.
            if (itemDetailPopup.getStatus() != Status.Show && itemDetailPopup.getStatus() != Status.Showing) {
                // Also restores the slots' resting scale of 1.25 and zero rotation that the wobble
                // overwrote.
                if (selectedId >= 0) {
                    btnItems[selectedId].setChecked(false);
                    selectedId = -1;

                    for (int i = 0; i < imgEquips.length; i++) {
                        imgEquips[i].setRotation(0);
                        imgEquips[i].setScale(1.25f);
                    }
                }
            } else if (selectedId >= 0 && selectedLevel > 0) {
                // wobble the equip slots while an owned item is selected
                shake += delta * 3;
                // Rotation swings ±10 degrees with a period of one third of a second. Scale swings
                // between 0.9 and 1.1 with a period of 1 / (3 × 0.6), about 0.56 s, below the
                // resting 1.25.
                float rotation = MathUtils.cos(shake * MathUtils.PI2) * 10;
                float scale = 1 + MathUtils.cos(shake * MathUtils.PI2 * 0.6f) / 10;
                for (int i = 0; i < imgEquips.length; i++) {
                    imgEquips[i].setRotation(rotation);
                    imgEquips[i].setScale(scale);
                }
            }
        } else {
            // Without a detail popup nothing can be selected, so the selection is forced back to
            // -1.
            selectedId = -1;
        }
    }
}
