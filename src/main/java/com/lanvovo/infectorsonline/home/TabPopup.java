/*
 * Builds and animates a popup on the owner's stage with a title, a row of tab buttons and one
 * scrollable content table per tab key. On the first update it loads the assets, asks the subclass
 * to fill every tab's table, and selects tab 0. From then on, each update runs a show/hide status
 * machine that slides the popup down from the top edge and fades an optional dark overlay. Tab
 * buttons and setTab swap which scroll pane sits in the single content cell. A language flag makes
 * update relabel the tabs from the dictionary.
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
import com.badlogic.gdx.scenes.scene2d.ui.Image;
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

/**
 * Base for a popup with one tab per entry of tabKeys. All tab contents are built once on the first
 * update, and only the selected tab's scroll pane is in the layout at a time. Getters return null
 * before that update.
 */
public abstract class TabPopup {
    /**
     * Show and Hide are the settled states; Showing and Hiding are advanced in update. show() only
     * acts from Hide and hide() only from Show, so calls during an animation are ignored.
     */
    public enum Status {
        Show,Showing,Hide,Hiding
    }
    private final MenuBaseScreen owner;
    private String title;
    private String[] tabKeys;
    private TextureAtlas atlMenus,atlIcons;
    private boolean darkBg;
    private BitmapFont fontSmall,fontLarge;
    private boolean uiCreated=false;
    private Status status;
    private Table window,tblDark,tblPopup;
    /**
     * Parallel arrays indexed by tab number: tblContent[i] is wrapped by sclContent[i].
     */
    private Table[] tblContent;
    private Cell<Table> tblCellPopup;
    private ImageTextButton[] btnTabs;
    private Label lblTitle;
    private float changing;
    private ScrollPane[] sclContent;
    /**
     * This is the single layout cell whose actor setTab replaces, so only one tab's pane is ever
     * laid out.
     */
    private Cell<ScrollPane> cllContent;
    /**
     * The index of the selected tab. It stays 0 until setTab changes it, which is why the build
     * first places sclContent[0].
     */
    private int tab;

    /**
     * tabKeys must hold at least one key. With none, the setTab(0) call during the build would
     * index -1.
     */
    public TabPopup(MenuBaseScreen owner, String title, String[] tabKeys, boolean darkBg) {
        this.status=Status.Hide;
        this.owner = owner;
        this.title = title;
        this.tabKeys=tabKeys;
        this.darkBg = darkBg;
    }

    public MenuBaseScreen getOwner() {
        return owner;
    }

    public String getTitle() {
        return title;
    }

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

    public int getTabCount() {
        return tabKeys.length;
    }

    public Table[] getTableContent() {
        return tblContent;
    }

    private float baseY;

    public float getBaseY() {
        return baseY;
    }

    /**
     * Clamps the value to the range 0 to HUD_HEIGHT minus the popup height. For example, with a
     * HUD height of 1000 and a popup height of 800, 250 becomes 200. It reads tblPopup, so it
     * needs the UI built by the first update.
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
     * When change flag 9 is set, it clears the flag and reloads every tab label from the
     * dictionary by its key. It reads btnTabs, so update calls it only after createUi.
     */
    private void setLanguage(){
        if (Language.get().hasChanged(9)){
            Language.get().setChanged(9,false);
            for (int i = 0; i < tabKeys.length; i++) {
                btnTabs[i].setText(Language.get().getDictionary(tabKeys[i]));
            }
        }
    }

    /**
     * Builds the whole widget tree once. The layout has tabKeys.length + 1 columns: the title
     * column plus one per tab. The close, divider and content rows span all of them.
     */
    private void createUi() {
        Texture pixel=owner.getAssetManager().get(AssetDescriptors.TEX_POINT);
        atlMenus=owner.getAssetManager().get(AssetDescriptors.ATLAS_MENU);
        atlIcons=owner.getAssetManager().get(AssetDescriptors.ATLAS_ICONS);

        fontSmall=owner.getAssetManager().get(AssetDescriptors.FNT_ELECTROLIZE_32);
        fontSmall.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        fontLarge=owner.getAssetManager().get(AssetDescriptors.FNT_ELECTROLIZE_72);
        fontLarge.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        Label.LabelStyle styleTitle=new Label.LabelStyle();
        styleTitle.fontColor=new Color(1,1,1,1);
        styleTitle.font=fontLarge;

        TextureRegion regBg=GdxUtils.findRegion(atlMenus,"popup1_bg");

        baseY=(Configurations.HUD_HEIGHT-regBg.getRegionHeight())/2f;

        window=new Table();
        window.setFillParent(true);
        window.align(Align.center);

        tblDark=new Table();
        tblDark.setFillParent(true);
        tblDark.align(Align.center);
        // Clicks on the overlay always start hiding here, whatever darkBg is.
        tblDark.addListener(clickClose);
        if (darkBg){
            TextureRegion region=new TextureRegion(pixel);
            TextureRegionDrawable backgroundResource= GdxUtils.toDrawable(region);

            tblDark.setBackground(backgroundResource);
            tblDark.setColor(0,0,0,.75f);
        }

        window.addActor(tblDark);


        tblPopup=new Table();

        TextureRegionDrawable backgroundResource= GdxUtils.toDrawable(regBg);

        tblPopup.setBackground(backgroundResource);

        Table tblClose=new Table();

        tblClose.addListener(clickClose);
        tblClose.setTouchable(Touchable.enabled);

        // For example, with three tabs the close button spans 4 columns: the title plus three tab
        // buttons.
        tblPopup.add(tblClose).align(Align.right).colspan(tabKeys.length+1).size(100).padRight(30).padTop(50).expandX();
        tblPopup.row();

        lblTitle=new Label(title,styleTitle);

        // Left padding and a negative top padding place the title in the first column, pulled up
        // toward the close button's row.
        tblPopup.add(lblTitle).align(Align.left).padLeft(100).padTop(-60).expandX();

        TextureRegion regTabOn=GdxUtils.findRegion(atlMenus,"popup_tab_on");
        TextureRegion regTabOff=GdxUtils.findRegion(atlMenus,"popup_tab_off");

        TextureRegionDrawable drawTabOn=GdxUtils.toDrawable(regTabOn);
        TextureRegionDrawable drawTabOff=GdxUtils.toDrawable(regTabOff);

        ImageTextButton.ImageTextButtonStyle styleTab=new ImageTextButton.ImageTextButtonStyle();
        styleTab.fontColor=new Color(0.8f,0.8f,0.8f,1);
        styleTab.font=fontSmall;

        styleTab.imageUp=drawTabOff;
        styleTab.imageChecked=drawTabOn;

        btnTabs=new ImageTextButton[tabKeys.length];

        for (int i = 0; i < btnTabs.length; i++) {
            btnTabs[i]=new ImageTextButton(Language.get().getDictionary(tabKeys[i]),styleTab);

            btnTabs[i].getStyle().imageChecked=drawTabOn;
            // The negative label padding pulls the tab text left, over the tab image.
            btnTabs[i].getLabelCell().padLeft(-240);

            btnTabs[i].addListener(clickTab);
            // The index is stored on the button so that clickTab can tell which tab was pressed.
            btnTabs[i].setUserObject(i);

            // Tabs overlap their neighbours by 20 pixels, and the last tab keeps a 50-pixel gap on
            // its right.
            tblPopup.add(btnTabs[i]).padRight(i<btnTabs.length-1?-20:50);
        }

        tblPopup.row();

        TextureRegion regLine=GdxUtils.findRegion(atlMenus,"popup1_line");

        Image imgLine=new Image(regLine);

        // The divider line spans every column, and the negative padding shifts it to meet the tab
        // row.
        tblPopup.add(imgLine).colspan(tabKeys.length+1).expandX().padRight(-38).padTop(-4);
        tblPopup.row();

        tblContent=new Table[tabKeys.length];
        sclContent=new ScrollPane[tabKeys.length];

        // Every tab's content is built and wrapped now, not when it is first opened.
        for (int i = 0; i < tblContent.length; i++) {
            tblContent[i]=new Table();

            createUi(i,tblContent[i]);

            sclContent[i]=new ScrollPane(tblContent[i]);
            sclContent[i].setScrollingDisabled(true,false);
        }

        // The content cell starts with the current tab's pane, which setTab(0) below then
        // re-selects.
        cllContent = tblPopup.add(sclContent[tab]).colspan(tabKeys.length+1).expand().padBottom(60);

        // The cell is sized to the background region. Its -3000 top padding is kept while hidden
        // and set to 0 once the popup is fully shown.
        tblCellPopup=window.add(tblPopup).size(regBg.getRegionWidth(),regBg.getRegionHeight()).padTop(-3000);
        if (darkBg){
            tblDark.getColor().a=0;
        }
        // The popup starts at the top edge, where the showing slide begins.
        tblPopup.setY(Configurations.HUD_HEIGHT);

        // This checks the first tab's button. Because tab is already 0, the same button is
        // unchecked and then checked again.
        setTab(0);

        owner.getStage().addActor(window);
        window.setVisible(false);
    }

    /**
     * Clamps the index into range, unchecks the old tab's button, and puts the chosen pane into
     * the content cell. For example, with three tabs, 5 selects tab 2 and -1 selects tab 0.
     */
    public void setTab(int index) {
        if (index<0){
            index=0;
        }
        else if (index>=btnTabs.length){
            index=btnTabs.length-1;
        }
        btnTabs[tab].setChecked(false);
        cllContent.clearActor();
        tab=index;
        btnTabs[index].setChecked(true);
        cllContent.setActor(sclContent[index]);
    }

    public abstract void createUi(int tab,Table table);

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

    private ClickListener clickClose=new ClickListener(){
        @Override
        public void clicked(InputEvent event, float x, float y) {
            owner.getGame().getSounds().playSound("sounds/fxs/button.mp3",1,1,1);
            hide();
        }
    };

    /**
     * Reads the tab index stored as the button's user object and selects that tab. Events from
     * actors without that object only play the sound.
     */
    private ClickListener clickTab=new ClickListener(){
        @Override
        public void clicked(InputEvent event, float x, float y) {
            owner.getGame().getSounds().playSound("sounds/fxs/button.mp3",1,1,1);

            if (event.getListenerActor()!=null&&event.getListenerActor().getUserObject()!=null) {
                int index = (Integer) event.getListenerActor().getUserObject();
                setTab(index);
            }
        }
    };

    /**
     * The order matters here: the UI must exist before setLanguage touches btnTabs. Each
     * transition step adds four times the delta, so it ends once the deltas sum to 0.25.
     */
    public void update(float delta) {
        if (!uiCreated){
            uiCreated = true;
            createUi();
        }
        setLanguage();

        switch (status){
            case Hide:
                window.setVisible(false);
                // Resetting Y on every hidden frame means the next show always slides down from
                // the top edge.
                tblPopup.setY(Configurations.HUD_HEIGHT);
                break;
            case Hiding:
                changing+=delta*4;
                if (changing>=1){
                    if (darkBg) {
                        tblDark.setTouchable(Touchable.disabled);
                    }
                    tblCellPopup.padTop(-3000);
                    status=Status.Hide;
                    changing=1;
                }
                if (darkBg) {
                    tblDark.getColor().a = .75f * (1 - changing);
                }
                // The popup moves up from baseY to HUD_HEIGHT. For example, with baseY 200, a HUD
                // height of 1000 and changing 0.25, Y is 200 + 0.25 × 800 = 400.
                tblPopup.setY(baseY+changing*(Configurations.HUD_HEIGHT-baseY));
                break;
            case Showing:
                window.setVisible(true);
                changing+=delta*4;
                if (darkBg) {
                    // The overlay is made touchable while showing and disabled when hiding
                    // completes, so its close listener only fires while the popup is up.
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
                // This is the mirror of hiding: at changing 0 Y is HUD_HEIGHT, and at 1 it is
                // baseY.
                tblPopup.setY(baseY+(1-changing)*(Configurations.HUD_HEIGHT-baseY));
                break;
        }
    }
}
