/*
 * Builds a settings popup with five on/off switches (sound, music, notifications, auto select,
 * keep selected) and a previous/next language spinner. The five booleans are read from DB when the
 * popup is created. Each switch click flips one of them, writes it back under its key, plays the
 * button sound and clears setPlayer. createUi lays out the rows and keeps references to the labels
 * and switch knob images. update relabels through setLanguage and, while the popup shows and
 * setPlayer is false, moves each knob and writes the language name; it reads fields that only
 * createUi assigns, so createUi must run first.
 */
package com.lanvovo.infectorsonline.home;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.lanvovo.infectorsonline.assets.Language;
import com.lanvovo.infectorsonline.data.DB;
import com.lanvovo.infectorsonline.util.GdxUtils;
import com.lanvovo.infectorsonline.util.MenuBaseScreen;

public class SettingPopup extends SimplePopup
{
    /**
     * DB keys for the five preferences; the same key is used for the initial read below and for
     * the write in each click listener.
     */
    public static final String
        NOTIF = "notif",
        SOUND = "sound",
        MUSIC = "music",
        AUTO  = "auto",
        KEEP  = "keep";

    /**
     * Kept as fields so setLanguage can re-text them after a language change; lblCurrLang is
     * filled by update instead.
     */
    private Label
            lblSound, lblSoundOff, lblSoundOn,
            lblMusic, lblMusicOff, lblMusicOn,
            lblNotification, lblNotificationOff, lblNotificationOn,
            lblAutoSelect, lblAutoSelectOff, lblAutoSelectOn,
            lblKeepSelected, lblKeepSelectedOff, lblKeepSelectedOn,
            lblLanguage,lblCurrLang;

    /**
     * Knob image of each switch; update moves it to x 41 for on and x 0 for off.
     */
    private Image imgSoundPoint, imgMusicPoint, imgNotificationPoint, imgAutoSelectPoint, imgKeepSelectedPoint;

    /**
     * False means the knobs and language name need syncing on the next shown update. Every click
     * listener and setPlayer() set it false, and update sets it true after syncing.
     */
    private boolean setPlayer = false;

    /**
     * Index into langs. The constructor sets it from the current language id, and clickLang passes
     * it to Langs.fromId, so each name's position in langs is treated as that language's id.
     */
    private int currLang = 0;

    /**
     * Names shown by lblCurrLang; the length of this array is the wrap range of the spinner.
     */
    private String[] langs = {"English", "Espanol", "Portugues"};

    /**
     * Each switch listener follows the same steps: flip the flag, store it in DB, play the button
     * sound, and clear setPlayer so update moves the knob.
     */
    private ClickListener clickSound = new ClickListener()
    {
        @Override
        public void clicked(InputEvent event, float x, float y)
        {
            sound = !sound;
            DB.getInstance().set(SOUND, sound);
            getOwner().getGame().getSounds().playSound("sounds/fxs/button.mp3",1f,1f,1f);
            // Without this the knob would stay where it was until something else forced a resync.
            setPlayer = false;
        }
    };

    private ClickListener clickMusic = new ClickListener()
    {
        @Override
        public void clicked(InputEvent event, float x, float y)
        {
            getOwner().getGame().getSounds().playSound("sounds/fxs/button.mp3",1f,1f,1f);
            music = !music;
            DB.getInstance().set(MUSIC, music);
            setPlayer = false;
        }
    };

    private ClickListener clickNotification = new ClickListener()
    {
        @Override
        public void clicked(InputEvent event, float x, float y)
        {
            getOwner().getGame().getSounds().playSound("sounds/fxs/button.mp3",1f,1f,1f);
            notifications = !notifications;
            DB.getInstance().set(NOTIF, notifications);
            setPlayer = false;
        }
    };

    private ClickListener clickAutoSelect = new ClickListener()
    {
        @Override
        public void clicked(InputEvent event, float x, float y)
        {
            getOwner().getGame().getSounds().playSound("sounds/fxs/button.mp3",1f,1f,1f);
            autoSelect = !autoSelect;
            DB.getInstance().set(AUTO, autoSelect);
            setPlayer = false;
        }
    };

    private ClickListener clickKeepSelected = new ClickListener()
    {
        @Override
        public void clicked(InputEvent event, float x, float y)
        {
            getOwner().getGame().getSounds().playSound("sounds/fxs/button.mp3",1f,1f,1f);
            keepSelected = !keepSelected;
            DB.getInstance().set(KEEP, keepSelected);
            setPlayer = false;
        }
    };

    private ClickListener clickLang = new ClickListener()
    {
        @Override
        public void clicked(InputEvent event, float x, float y)
        {
            getOwner().getGame().getSounds().playSound("sounds/fxs/button.mp3",1f,1f,1f);
            // The button sound has already played; when the actor or its step is missing, the
            // language is left unchanged.
            if( event.getListenerActor() == null ||
                event.getListenerActor().getUserObject() == null)
            {
                return;
            }
            // user object holds the step: -1 for previous, 1 for next
            int step = (Integer)event.getListenerActor().getUserObject();
            // Wraps in both directions: from 0 with step -1 it becomes -1, then -1 + 3 = 2
            // ("Portugues"); from 2 with step 1 it becomes 3, then 3 - 3 = 0 ("English").
            currLang += step;
            if( currLang < 0 )
            {
                currLang += langs.length;
            }
            else if( currLang >= langs.length )
            {
                currLang -= langs.length;
            }
            setPlayer = false;
            // The spinner text is refreshed by update through setPlayer; the other labels change
            // only when setLanguage sees change flag 6 set.
            Language.get().setCurrentLang(Language.Langs.fromId(currLang));
        }
    };

    /**
     * Persisted values with their defaults for a missing entry: sound, music and notifications on,
     * auto select and keep selected off.
     */
    private boolean sound = DB.getInstance().get(SOUND, true);
    private boolean music = DB.getInstance().get(MUSIC, true);
    private boolean autoSelect = DB.getInstance().get(AUTO, false);
    private boolean keepSelected = DB.getInstance().get(KEEP, false);
    private boolean notifications = DB.getInstance().get(NOTIF, true);

    public SettingPopup(MenuBaseScreen owner)
    {
        super(owner, false, Language.get().getDictionary("SETTINGS"), true, true);

        // Starts the spinner on the active language so the first synced update shows its name.
        currLang = Language.get().getCurrentLang().getId();

    }

    /**
     * Forces a resync of knobs and language name on the next shown update without changing any
     * value.
     */
    public void setPlayer()
    {
        setPlayer = false;
    }

    /**
     * Runs only when Language reports flag 6 as changed. The flag is cleared before relabelling,
     * so the work happens once per change. It updates the title and every caption and ON/OFF
     * label, but not lblCurrLang.
     */
    private void setLanguage()
    {
        if( !Language.get().hasChanged(6) )
        {
            return;
        }

        Language.get().setChanged(6, false);

        setTitle(Language.get().getDictionary("SETTINGS"));

        lblSound.setText(Language.get().getDictionary("Sound FX"));
        lblSoundOff.setText(Language.get().getDictionary("OFF"));
        lblSoundOn.setText(Language.get().getDictionary("ON"));

        lblMusic.setText(Language.get().getDictionary("Music"));
        lblMusicOff.setText(Language.get().getDictionary("OFF"));
        lblMusicOn.setText(Language.get().getDictionary("ON"));

        lblNotification.setText(Language.get().getDictionary("Notifications"));
        lblNotificationOff.setText(Language.get().getDictionary("OFF"));
        lblNotificationOn.setText(Language.get().getDictionary("ON"));

        lblAutoSelect.setText(Language.get().getDictionary("Auto select\n- for one cell"));
        lblAutoSelectOff.setText(Language.get().getDictionary("OFF"));
        lblAutoSelectOn.setText(Language.get().getDictionary("ON"));

        lblKeepSelected.setText(Language.get().getDictionary("Keep selected\n- after use an item"));
        lblKeepSelectedOff.setText(Language.get().getDictionary("OFF"));
        lblKeepSelectedOn.setText(Language.get().getDictionary("ON"));

        lblLanguage.setText(Language.get().getDictionary("Language"));

    }

    @Override
    public void createUi(Table content)
    {
        // Auto select and keep selected both use the same target icon from the icons atlas; the
        // rest come from the menus atlas.
        TextureRegion imgSound          = GdxUtils.findRegion(getAtlMenus(),"setting_icon_sound");
        TextureRegion imgMusic          = GdxUtils.findRegion(getAtlMenus(),"setting_icon_music");
        TextureRegion imgNotification   = GdxUtils.findRegion(getAtlMenus(),"setting_icon_notification");
        TextureRegion imgAutoSelect     = GdxUtils.findRegion(getAtlIcons(),"icon_target");
        TextureRegion imgKeepSelected   = GdxUtils.findRegion(getAtlIcons(),"icon_target");
        TextureRegion imgLanguage       = GdxUtils.findRegion(getAtlMenus(),"setting_icon_language");
        TextureRegion imgSpinnerNext    = GdxUtils.findRegion(getAtlMenus(),"setting_spin_next_n");
        TextureRegion imgSpinnerNextP   = GdxUtils.findRegion(getAtlMenus(),"setting_spin_next_f");
        TextureRegion imgSpinnerPrev    = GdxUtils.findRegion(getAtlMenus(),"setting_spin_prev_n");
        TextureRegion imgSpinnerPrevF   = GdxUtils.findRegion(getAtlMenus(),"setting_spin_prev_f");

        TextureRegion imgSwitchBack     = GdxUtils.findRegion(getAtlMenus(),"switch_bg");
        TextureRegion imgSwitchPoint    = GdxUtils.findRegion(getAtlMenus(),"switch_point");

        // One white small-font style is shared by every label in the popup.
        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.fontColor = new Color(1, 1, 1, 1);
        labelStyle.font = getFontSmall();

        Table settingsTable = new Table();

        // Reused temporaries; chained assignments like lblSound = label = new Label(...) store
        // each widget in its field and then add it to the table.
        Image image = null;
        Label label = null;

        // SOUND
        //
        settingsTable.add( new Image(imgSound) );
        // Each switch row has six cells: icon, caption, spacer, OFF label, switch, ON label. The
        // language row also has six cells, so the columns line up.
        lblSound = label = new Label(Language.get().getDictionary("Sound FX"), labelStyle);
        settingsTable.add(label).padLeft(50);
        // A table column takes the widest width among its cells, so this 50 spacer widens the
        // third column for every row; later rows add empty cells there.
        settingsTable.add().width(50);
        lblSoundOff = label = new Label(Language.get().getDictionary("OFF"), labelStyle);
        settingsTable.add(label);

        // The whole track is touchable and carries the listener, so tapping anywhere on the switch
        // toggles it. The knob is left-aligned and repositioned by update.
        Table tableSound = new Table();
        tableSound.setTouchable( Touchable.enabled );
        tableSound.addListener( clickSound );
        tableSound.align(Align.left);
        tableSound.setBackground( GdxUtils.toDrawable(imgSwitchBack) );
        imgSoundPoint = image = new Image(imgSwitchPoint);
        tableSound.add(image);

        // The cell is pinned to the background region width, which is the track that the knob
        // offset of 41 is measured within.
        settingsTable.add(tableSound).width(imgSwitchBack.getRegionWidth()).padLeft(25).padRight(25);
        lblSoundOn = label = new Label(Language.get().getDictionary("ON"), labelStyle);
        settingsTable.add(label);


        // MUSIC
        //
        settingsTable.row();
        // Empty cell of height 30 on its own row, used as a vertical gap between settings.
        settingsTable.add().height(30);
        settingsTable.row();

        settingsTable.add( new Image(imgMusic) );
        lblMusic = label = new Label(Language.get().getDictionary("Music"), labelStyle);
        settingsTable.add(label).padLeft(50);
        settingsTable.add();
        lblMusicOff = label = new Label(Language.get().getDictionary("OFF"), labelStyle);
        settingsTable.add(label);

        Table tableMusic = new Table();
        tableMusic.setTouchable( Touchable.enabled );
        tableMusic.addListener( clickMusic );
        tableMusic.align(Align.left);
        tableMusic.setBackground( GdxUtils.toDrawable(imgSwitchBack) );
        imgMusicPoint = image = new Image(imgSwitchPoint);
        tableMusic.add(image);

        settingsTable.add(tableMusic).width(imgSwitchBack.getRegionWidth()).padLeft(25).padRight(25);
        lblMusicOn = label = new Label(Language.get().getDictionary("ON"), labelStyle);
        settingsTable.add(label);


        // NOTIFICATION
        //
        settingsTable.row();
        settingsTable.add().height(30);
        settingsTable.row();

        settingsTable.add( new Image( imgNotification ) );
        lblNotification = label = new Label(Language.get().getDictionary("Notifications"), labelStyle);
        settingsTable.add(label).padLeft(50);
        settingsTable.add();
        lblNotificationOff = label = new Label(Language.get().getDictionary("OFF"), labelStyle);
        settingsTable.add(label);

        Table tableNotif = new Table();
        tableNotif.setTouchable( Touchable.enabled );
        tableNotif.addListener( clickNotification );
        tableNotif.align(Align.left);
        tableNotif.setBackground( GdxUtils.toDrawable(imgSwitchBack) );
        imgNotificationPoint = image = new Image(imgSwitchPoint);
        tableNotif.add(image);

        settingsTable.add(tableNotif).width(imgSwitchBack.getRegionWidth()).padLeft(25).padRight(25);
        lblNotificationOn = label = new Label(Language.get().getDictionary("ON"), labelStyle);
        settingsTable.add(label);

        // LANGUAGE
        //
        settingsTable.row();
        settingsTable.add().height(30);
        settingsTable.row();

        settingsTable.add( new Image( imgLanguage ) );
        lblLanguage = label = new Label(Language.get().getDictionary("Language"), labelStyle);
        settingsTable.add(label).padLeft(50);
        settingsTable.add();

        TextureRegionDrawable regUp = GdxUtils.toDrawable( imgSpinnerPrev );
        TextureRegionDrawable regDown = GdxUtils.toDrawable( imgSpinnerPrevF );

        ImageButton btn = new ImageButton( regUp, regDown );
        btn.addListener( clickLang );
        // The step that clickLang reads back from the user object; it is autoboxed to Integer here
        // and cast back there.
        btn.setUserObject( -1 );
        settingsTable.add(btn);
        // Left empty here; update fills it with langs[currLang].
        lblCurrLang = label = new Label("", labelStyle);
        // Given the switch width so the language name sits in the same column as the switches.
        settingsTable.add(label).width(imgSwitchBack.getRegionWidth()).padLeft(25).padRight(25);

        regUp = GdxUtils.toDrawable( imgSpinnerNext );
        regDown = GdxUtils.toDrawable( imgSpinnerNextP );

        btn = new ImageButton( regUp, regDown );
        btn.addListener( clickLang );
        btn.setUserObject( 1 );
        settingsTable.add(btn);

        // AutoSelect
        settingsTable.row();
        // A larger 50 gap separates the language row from the two item options below it.
        settingsTable.add().height(50);
        settingsTable.row();

        // Scale does not change the layout size of an actor in scene2d. So the icon is drawn at
        // twice its size from the bottom-left, while the cell is sized to the notification icon.
        // padTop(50) and padLeft(-50) shift it within that cell, and the alpha of .75 dims it.
        Image imgAutoSelectTarget = new Image(imgAutoSelect);
        imgAutoSelectTarget.setOrigin(Align.bottomLeft);
        imgAutoSelectTarget.setScale(2f);
        imgAutoSelectTarget.setColor(1,1,1,.75f);
        settingsTable.add( imgAutoSelectTarget ).size( imgNotification.getRegionWidth(), imgNotification.getRegionHeight() ).padTop(50).padLeft(-50);
        lblAutoSelect = label = new Label(Language.get().getDictionary("Auto select\n- for one cell"), labelStyle);
        settingsTable.add(label).padLeft(50);
        settingsTable.add();
        lblAutoSelectOff = label = new Label(Language.get().getDictionary("OFF"), labelStyle);
        settingsTable.add(label);

        Table tableAutoSelect = new Table();
        tableAutoSelect.setTouchable( Touchable.enabled );
        tableAutoSelect.addListener( clickAutoSelect );
        tableAutoSelect.align(Align.left);
        tableAutoSelect.setBackground( GdxUtils.toDrawable(imgSwitchBack) );
        imgAutoSelectPoint = image = new Image(imgSwitchPoint);
        tableAutoSelect.add(image);

        settingsTable.add(tableAutoSelect).width(imgSwitchBack.getRegionWidth()).padLeft(25).padRight(25);
        lblAutoSelectOn = label = new Label(Language.get().getDictionary("ON"), labelStyle);
        settingsTable.add(label);

        // KeepSelected
        settingsTable.row();
        settingsTable.add().height(30);
        settingsTable.row();

        // Same scaled, dimmed target icon and cell sizing as in the auto select row.
        Image imgKeepSelectedTarget = new Image(imgKeepSelected);
        imgKeepSelectedTarget.setOrigin(Align.bottomLeft);
        imgKeepSelectedTarget.setScale(2f);
        imgKeepSelectedTarget.setColor(1,1,1,.75f);
        settingsTable.add( imgKeepSelectedTarget ).size( imgNotification.getRegionWidth(), imgNotification.getRegionHeight() ).padTop(50).padLeft(-50);

        lblKeepSelected = label = new Label(Language.get().getDictionary("Keep selected\n- after use an item"), labelStyle);
        settingsTable.add(label).padLeft(50);
        settingsTable.add();
        lblKeepSelectedOff = label = new Label(Language.get().getDictionary("OFF"), labelStyle);
        settingsTable.add(label);

        Table tableKeepSelected = new Table();
        tableKeepSelected.setTouchable( Touchable.enabled );
        tableKeepSelected.addListener( clickKeepSelected );
        tableKeepSelected.align(Align.left);
        tableKeepSelected.setBackground( GdxUtils.toDrawable(imgSwitchBack) );
        imgKeepSelectedPoint = image = new Image(imgSwitchPoint);
        tableKeepSelected.add(image);

        settingsTable.add(tableKeepSelected).width(imgSwitchBack.getRegionWidth()).padLeft(25).padRight(25);
        lblKeepSelectedOn = label = new Label(Language.get().getDictionary("ON"), labelStyle);
        settingsTable.add(label);



        // The whole grid becomes a single cell of the content table that the popup passes in.
        content.add(settingsTable).padTop(20);
    }

    @Override
    public void update(float delta)
    {
        // Relabelling runs before super.update, so a language change appears in the same frame.
        setLanguage();
        super.update(delta);

        // Syncs only while the popup shows and a change is pending. For example, sound true puts
        // imgSoundPoint at x 41, and false puts it at x 0.
        if( !setPlayer && getStatus() == Status.Show )
        {
            setPlayer = true;
            imgSoundPoint.setX(sound?41:0);
            imgMusicPoint.setX(music?41:0);
            imgNotificationPoint.setX(notifications?41:0);
            lblCurrLang.setText(langs[currLang]);
            imgAutoSelectPoint.setX(autoSelect?41:0);
            imgKeepSelectedPoint.setX(keepSelected?41:0);
        }
    }
}
