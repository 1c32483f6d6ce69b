/*
 * Builds and animates a modal popup window on the owner's stage, with a title, one scrollable
 * content area and an optional sub-menu row, all filled in by a subclass. Construction only stores
 * settings; the widgets are built on the first update call, so the getters for atlases, fonts and
 * tables return null until then. After that, each update advances a status machine driven by
 * show() and hide(). Each transition slides the popup vertically, over the accumulated progress
 * value changing, and fades an optional dark overlay.
 */
package com.lanvovo.infectorsonline.home;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.lanvovo.infectorsonline.Configurations;
import com.lanvovo.infectorsonline.assets.AssetDescriptors;
import com.lanvovo.infectorsonline.assets.Language;
import com.lanvovo.infectorsonline.util.GdxUtils;
import com.lanvovo.infectorsonline.util.MenuBaseScreen;

public abstract class SimplePopup {
    /**
     * Show and Hide are the settled states; Showing and Hiding are advanced frame by frame in
     * update. show() only starts from Hide and hide() only from Show, so a call during an
     * animation is ignored.
     */
    public enum Status {
        Show,Showing,Hide,Hiding
    }
    private final MenuBaseScreen owner;
    private boolean bgType2;
    private String title;
    private TextureAtlas atlMenus,atlIcons;
    private boolean darkBg;
    private BitmapFont fontSmall,fontLarge;
    /**
     * Makes createUi run exactly once, on the first update rather than in the constructor.
     */
    private boolean uiCreated=false;
    private Status status;
    private Table window,tblDark,tblPopup,tblContent;
    private Cell<Table> tblCellPopup;
    private Label lblTitle;
    private ScrollPane sclContent;
    private Table btnClose;
    /**
     * Animation progress from 0 to 1. show() and hide() reset it to 0, and it is clamped to 1 when
     * a transition ends.
     */
    private float changing;
    private boolean bgCloses;

    public SimplePopup(MenuBaseScreen owner, boolean bgType2, String title, boolean darkBg, boolean bgCloses) {
        this.status=Status.Hide;
        this.owner = owner;
        this.bgType2 = bgType2;
        this.title = title;
        this.darkBg = darkBg;
        this.bgCloses = bgCloses;
    }

    public MenuBaseScreen getOwner() {
        return owner;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Before the first update the label does not exist yet, so only the field is stored and the
     * label is later built with it.
     */
    public void setTitle(String title) {
        this.title = title;
        if (lblTitle!=null){
            lblTitle.setText(title);
        }
    }

    public TextureAtlas getAtlMenus() {
        return atlMenus;
    }

    public TextureAtlas getAtlIcons() {
        return atlIcons;
    }

    public BitmapFont getFontSmall() {
        return fontSmall;
    }

    public BitmapFont getFontLarge() {
        return fontLarge;
    }

    public Status getStatus() {
        return status;
    }

    protected void setStatus(Status status) {
        this.status = status;
    }

    public Table getWindow() {
        return window;
    }

    public Table getTablePopup() {
        return tblPopup;
    }

    public Table getTableContent() {
        return tblContent;
    }

    public boolean isDarkBg() {
        return darkBg;
    }

    public Table getBtnClose() {
        return btnClose;
    }

    private float baseY;

    public float getBaseY() {
        return baseY;
    }

    /**
     * Clamps the value to the range 0 to HUD_HEIGHT minus the popup height. For example, with a
     * HUD height of 1000 and a popup height of 800, 250 becomes 200 and -5 becomes 0. It reads
     * tblPopup, so it needs the UI built by the first update.
     */
    public void setBaseY(float baseY) {
        if (baseY<0){
            baseY = 0;
        }
        else if(baseY>Configurations.HUD_HEIGHT-tblPopup.getHeight()){
            baseY = Configurations.HUD_HEIGHT-tblPopup.getHeight();
        }
        this.baseY = baseY;
    }

    /**
     * Only clears change flag 7. No text is refreshed here; the title changes only through
     * setTitle.
     */
    private void setLanguage(){
        if (Language.get().hasChanged(7)){
            Language.get().setChanged(7,false);
        }
    }

    /**
     * Loads shared assets from the owner's asset manager and builds the widget tree. It calls the
     * subclass hooks createUi(Table) and createSubMenu, then attaches the window to the stage,
     * hidden.
     */
    private void createUi() {
        Texture pixel=owner.getAssetManager().get(AssetDescriptors.TEX_POINT);
        atlMenus=owner.getAssetManager().get(AssetDescriptors.ATLAS_MENU);
        atlIcons=owner.getAssetManager().get(AssetDescriptors.ATLAS_ICONS);

        fontSmall=owner.getAssetManager().get(AssetDescriptors.FNT_ELECTROLIZE_32);
        // Linear filtering keeps the font smooth when it is drawn scaled, as the title is at 0.7.
        fontSmall.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        fontLarge=owner.getAssetManager().get(AssetDescriptors.FNT_ELECTROLIZE_72);
        fontLarge.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        Label.LabelStyle styleTitle=new Label.LabelStyle();
        styleTitle.fontColor=new Color(1,1,1,1);
        styleTitle.font=fontLarge;

        // The chosen background region fixes the popup's size and its centred resting Y. For
        // example, with a region 600 high and a HUD height of 1000, baseY is (1000 - 600) / 2 =
        // 200.
        TextureRegion regBg=GdxUtils.findRegion(atlMenus,bgType2?"popup3_bg":"popup2_bg");

        baseY=(Configurations.HUD_HEIGHT-regBg.getRegionHeight())/2f;

        window=new Table();
        window.setFillParent(true);
        window.align(Align.center);

        tblDark=new Table();
        tblDark.setFillParent(true);
        tblDark.align(Align.center);

        // Clicks on the overlay close the popup only when bgCloses is set; the close button below
        // always gets the listener.
        if (bgCloses){
            tblDark.addListener(clickClose);
        }

        if (darkBg){
            TextureRegion region=new TextureRegion(pixel);
            TextureRegionDrawable backgroundResource= GdxUtils.toDrawable(region);

            tblDark.setBackground(backgroundResource);
            // The overlay is drawn black at 0.75 alpha; update later overwrites this alpha during
            // transitions.
            tblDark.setColor(0,0,0,.75f);
        }

        window.addActor(tblDark);

        tblPopup=new Table();

        TextureRegionDrawable backgroundResource= GdxUtils.toDrawable(regBg);

        tblPopup.setBackground(backgroundResource);

        btnClose=new Table();

        btnClose.addListener(clickClose);
        btnClose.setTouchable(Touchable.enabled);

        // The close button is an empty 100-pixel table in the top-right corner, spanning both
        // columns. Touchable.enabled is set so that it receives clicks.
        tblPopup.add(btnClose).align(Align.right).colspan(2).size(100).padRight(30).padTop(50).expandX();
        tblPopup.row();

        lblTitle=new Label(title,styleTitle);
        lblTitle.setFontScale(.7f);

        // The negative top padding pulls the title up into the close button's row.
        tblPopup.add(lblTitle).padTop(-120).expandX();

        TextureRegion regTabOn=GdxUtils.findRegion(atlMenus,"popup_tab_on");
        TextureRegion regTabOff=GdxUtils.findRegion(atlMenus,"popup_tab_off");

        TextureRegionDrawable drawTabOn=GdxUtils.toDrawable(regTabOn);
        TextureRegionDrawable drawTabOff=GdxUtils.toDrawable(regTabOff);

        ImageTextButton.ImageTextButtonStyle styleTab=new ImageTextButton.ImageTextButtonStyle();
        styleTab.fontColor=new Color(0.8f,0.8f,0.8f,1);
        styleTab.font=fontSmall;

        styleTab.imageUp=drawTabOff;
        styleTab.imageChecked=drawTabOn;

        // An empty cell fills the second column, so this row matches the colspan(2) used by the
        // rows around it.
        tblPopup.add();
        tblPopup.row();

        tblContent=new Table();
        tblContent.align(Align.top);
        // The scroll pane sizes the content: at least the pane's area, taller content scrolls.
        tblContent.setFillParent(false);

        // The subclass fills the content table before it is wrapped in the scroll pane.
        createUi(tblContent);

        sclContent=new ScrollPane(tblContent);
        // Only vertical scrolling is allowed; horizontal scrolling is disabled.
        sclContent.setScrollingDisabled(true,false);

        tblPopup.add(sclContent).colspan(2).align(Align.top).expand();
        tblPopup.row();

        Table tblSubMenu=new Table();

        createSubMenu(tblSubMenu);

        // The optional sub-menu row sits below the content and spans both columns; by default it
        // stays empty.
        getTablePopup().add(tblSubMenu).colspan(2);

        // The cell is sized to the background region. Its -3000 top padding stays while the popup
        // is hidden, update sets it to 0 once the popup is fully shown, and sets it back after
        // hiding.
        tblCellPopup=window.add(tblPopup).size(regBg.getRegionWidth(),regBg.getRegionHeight()).padTop(-3000);
        if (darkBg){
            // Starting the overlay alpha at 0 makes the first show fade in from transparent.
            tblDark.getColor().a=0;
        }

        owner.getStage().addActor(window);
        // The window is added to the stage once here and stays invisible until update enters
        // Showing.
        window.setVisible(false);
    }

    public void hide() {
        if (status== Status.Show) {
            status = Status.Hiding;
            changing = 0;
        }
    }

    public void show() {
        if (status==Status.Hide){
            status=Status.Showing;
            changing = 0;
        }
    }

    /**
     * Plays a click sound and starts hiding. When bgType2 is set, clicks do nothing, so neither
     * the close button nor the overlay closes the popup.
     */
    private ClickListener clickClose=new ClickListener(){
        @Override
        public void clicked(InputEvent event, float x, float y) {
            if (!bgType2) {
                owner.getGame().getSounds().playSound("sounds/fxs/button.mp3", 1, 1, 1);
                hide();
            }
        }
    };

    /**
     * Must run every frame. The first call builds the UI, then the current status decides
     * visibility, overlay alpha and the popup's Y.
     */
    public void update(float delta) {
        setLanguage();
        if (!uiCreated){
            uiCreated = true;
            createUi();
        }

        switch (status){
            case Hide:
                window.setVisible(false);
                break;
            case Hiding:
                // Progress grows at four times the delta, so a transition ends once the deltas sum
                // to 0.25.
                changing+=delta*4;
                if (changing>=1){
                    if (darkBg) {
                        tblDark.setTouchable(Touchable.disabled);
                    }
                    tblCellPopup.padTop(-3000);
                    status = Status.Hide;
                    changing = 1;
                }
                if (darkBg) {
                    tblDark.getColor().a = .75f * (1 - changing);
                }
                // With darkBg the popup slides up to HUD_HEIGHT; without it, it slides down by the
                // same distance. For example, with baseY 200, a HUD height of 1000 and changing
                // 0.5, Y is 200 + 800 × 0.5 = 600 with darkBg, or 200 - 400 = -200 without it.
                tblPopup.setY(baseY+(Configurations.HUD_HEIGHT-baseY)*changing* (darkBg?1:-1));
                break;
            case Showing:
                window.setVisible(true);
                changing+=delta*4;
                if (darkBg) {
                    // The overlay is made touchable while showing and disabled again when hiding
                    // completes, so its listener only fires while the popup is up.
                    tblDark.setTouchable(Touchable.enabled);
                }
                if (changing>=1){
                    tblCellPopup.padTop(0);
                    status=Status.Show;
                    changing=1;
                }
                if (darkBg){
                    tblDark.getColor().a=changing*.75f;
                }
                // This is the mirror of the hiding formula. At changing 0 the popup starts a full
                // distance away from baseY, and at 1 it rests on baseY.
                tblPopup.setY(baseY+(1-changing)*(Configurations.HUD_HEIGHT-baseY)* (darkBg?1:-1));
                break;
        }
    }

    /**
     * An optional hook that is empty by default. Subclasses may fill the table placed below the
     * content.
     */
    public void createSubMenu(Table table) {
    }

    /**
     * Called once during the build with the content table, before that table is wrapped in the
     * scroll pane.
     */
    public abstract void createUi(Table table);
}
