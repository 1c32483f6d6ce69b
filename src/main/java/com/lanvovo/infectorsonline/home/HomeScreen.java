/*
 * Runs the home menu in libGDX scene2d. The header shows lives, coins and gems, and the body shows
 * the level badge, four equipment slots, trophies, the name, a ranking list, colour runes,
 * match-type radio buttons and the start, store and settings buttons. createUi builds the widgets.
 * After that, each render first creates the five popups once, copies Player data into the widgets,
 * counts down life regeneration, rebuilds the ranking from JSON handed over by the ranking call,
 * and may open popups on its own. show registers five ServerCall handlers and dispose removes
 * them. A successful get_player reloads Player and re-arms the widget refresh, and update, evolve
 * and buy each end by requesting get_player again.
 */
package com.lanvovo.infectorsonline.home;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.lanvovo.infectorsonline.Configurations;
import com.lanvovo.infectorsonline.InfectorsOnline;
import com.lanvovo.infectorsonline.analytics.GA;
import com.lanvovo.infectorsonline.assets.AssetDescriptors;
import com.lanvovo.infectorsonline.assets.Language;
import com.lanvovo.infectorsonline.connection.ServerCall;
import com.lanvovo.infectorsonline.data.DB;
import com.lanvovo.infectorsonline.engine.Item;
import com.lanvovo.infectorsonline.engine.Player;
import com.lanvovo.infectorsonline.engine.Room;
import com.lanvovo.infectorsonline.util.GdxUtils;
import com.lanvovo.infectorsonline.util.MenuBaseScreen;

import java.util.ArrayList;

/**
 * Uses getGame(), getAssetManager() and getExtraHeight() from MenuBaseScreen, and the window that
 * createUi returns.
 */
public class HomeScreen extends MenuBaseScreen {
    /**
     * Static, so every instance shares it. When it is true and the equipment check has already
     * run, processAutomations clears it and calls openRoom once.
     */
    public static boolean repeat = false;

    private TextureAtlas atlMenus;
    private TextureAtlas atlIcons;
    private TextureAtlas atlTexts;
    private BitmapFont fontLarge;
    private BitmapFont fontSmall;

    /**
     * <h1>Atributes</h1>
     * */
    private boolean createPopups = false;
    /**
     * Same name as the setPlayer() method. When false, the next render copies Player data into the
     * labels and slots and then sets it back to true.
     */
    private boolean setPlayer = false;
    /**
     * Gates processAutomations. show clears it, setPlayer() sets it once fresh player data has
     * arrived, and processAutomations clears it after its last step.
     */
    private boolean mayAutomate = false;
    /**
     * Cleared in show, so the equipment check in processAutomations runs once each time the screen
     * is shown.
     */
    private boolean showEquip = false;
    /**
     * Never reset in show, so the rating prompt is considered at most once for the life of this
     * screen object.
     */
    private boolean showLike = false;
    /**
     * 0 means the ranking scroll target is not computed yet, and a positive value is a target
     * still waiting to be applied. -1 means the pane has scrolled, which stops both reapplying the
     * target and recomputing it.
     */
    private int scrollPosition = 0;
    private ItemsPopup itemsPopup;
    private RoomPopup roomPopup;
    private SettingPopup settingPopup;
    private StorePopup storePopup;
    private MessagePopup messagePopup;
    /**
     * A yes opens a second yes/no message about leaving a comment, handled by reviewPopupResults.
     * The other answers do nothing.
     */
    private MessagePopup.MessagePopupResults enjoyingPopupResults = new MessagePopup.MessagePopupResults() {
        @Override
        public void yes() {
            openMessage(Language.get().getDictionary("Review?"),Language.get().getDictionary("Would you leave a comment?"),true,reviewPopupResults);
        }
        @Override
        public void no() {
        }
        @Override
        public void cancel() {
        }
        @Override
        public void ok() {
        }
    };
    /**
     * Only yes does anything: it asks the game object to open the store.
     */
    private MessagePopup.MessagePopupResults reviewPopupResults = new MessagePopup.MessagePopupResults() {
        @Override
        public void yes() {
            getGame().openStore();
        }
        @Override
        public void no() {
        }
        @Override
        public void cancel() {
        }
        @Override
        public void ok() {
        }
    };
    /**
     * Used with an OK-only message from openVersionError, so ok is the only answer that can
     * arrive, and it opens the store.
     */
    private MessagePopup.MessagePopupResults versionPopupResults = new MessagePopup.MessagePopupResults() {
        @Override
        public void ok() {
            getGame().openStore();
        }
        @Override
        public void no() {
        }
        @Override
        public void cancel() {
        }
        @Override
        public void yes() {
        }
    };

    /**
     * <h1>Get window</h1>
     * Returns the root table of the home screen
     * */
    public Table getWindow() {
        // Holds the table built in createUi, so this returns null before createUi has run.
        return window;
    }

    /**
     * <h1>Window</h1>
     * Used to store the home window
     * */
    private Table window;
    private Table tblHeader;
    private Table tblBody;
    private Label lblName;
    private Label lblLevel;
    private Label lblLevelShadow;
    private Label lblLevelName;
    private Label lblTrophies;
    private Label lblLives;
    private Label lblLivesTime;
    private Label lblCoins;
    private Label lblGems;
    private Image imgLife;
    private Image imgLevel;
    private Image imgLevelName;
    /**
     * Four badge regions indexed by trophy tier 0 to 3. texLevelName follows the same index.
     */
    private TextureRegion[] texLevel;
    private TextureRegion[] texLevelName;
    /**
     * Four equipment slots. imgLevels, lblLevels and imgEvolve are parallel arrays of the same
     * length, and an item's getEquiped value is the index into all four.
     */
    private Image[] imgEquips;
    private Image[] imgLevels;
    private Label[] lblLevels;
    private Image[] imgEvolve;
    private Table tblRanking;
    private ScrollPane scrRanking;
    private Label lblColor;
    private Label lblStore;
    private Label lblSetting;
    /**
     * The index of each rune button equals the colour index stored in its user object and in
     * Player.
     */
    private ImageButton[] btnColors;
    private ImageTextButton btnStart;
    /**
     * Rebuilt in setLanguage so the player-count labels follow the current dictionary.
     */
    private String[] typeNames;
    private Label[] lblTypes;
    /**
     * Index 0 exists in the array and can be selected by setType, but createBody adds only indexes
     * 1 to 3 to the layout.
     */
    private ImageButton[] btnTypes;

    /**
     * <h1>Values</h1>
     * Attributes used by internal process
     * */
    private int lives;
    /**
     * Index into btnTypes, 0 to 3. openRoom maps it to a Room.Type.
     */
    private int type;
    /**
     * Index of the enlarged rune in btnColors. It starts at 0, so the first setColor call resets
     * button 0.
     */
    private int color;
    /**
     * Time in milliseconds when a life was lost. Zero turns off the countdown block in render.
     */
    private long timeLifeLost;
    /**
     * timeMin and timeSec hold the last minutes and seconds written to lblLivesTime, so the label
     * text changes only when one of them changes.
     */
    private long timeMin;
    private long timeSec;

    /**
     * <h1>Constructor</h1>
     * */
    public HomeScreen(InfectorsOnline infectorsOnline) {
        // Only forwards the game object. Widgets are built later by createUi, and popups are built
        // on the first render.
        super(infectorsOnline);
    }

    /**
     * <h1>Set color</h1>
     * Set the color
     * @param color index of the selected color
     * */
    public void setColor(int color) {
        // Clamps the index into 0 to btnColors.length - 1, so -3 becomes 0 and 9 becomes 3 with
        // four runes. btnColors must already exist, so this needs createUi to have run.
        if(color < 0) {
            color = 0;
        } else if(color >= btnColors.length) {
            color = btnColors.length - 1;
        }
        // Shrinks the previously selected rune back before switching, so only one rune stays
        // enlarged.
        btnColors[this.color].getImage().setScale(1f);
        btnColors[this.color].getImage().setPosition(0,0);
        this.color = color;
        btnColors[this.color].getImage().setScale(1.5f);
        // Scaling by 1.5 grows the image right and up from its origin, so shifting it by a quarter
        // of its size keeps it centred. A 100 by 100 button draws 150 wide starting at x = -25,
        // spilling 25 on each side.
        btnColors[this.color].getImage().setPosition(btnColors[this.color].getWidth() * -0.25f,btnColors[this.color].getHeight() * -0.25f);
    }

    /**
     * <h1>Set type</h1>
     * Set the type of game
     * @param type of game
     * */
    public void setType(int type) {
        // Clamps like setColor, so 7 becomes 3 with four types.
        if(type < 0) {
            type = 0;
        } else if(type >= btnTypes.length) {
            type = btnTypes.length - 1;
        }
        // Unchecks the old radio before checking the new one, so exactly one type button stays
        // checked.
        btnTypes[this.type].setChecked(false);
        this.type = type;
        btnTypes[this.type].setChecked(true);
    }

    /**
     * <h1>Set player</h1>
     * Refreshes the popups with the player data and stores when the lives will be full again
     * */
    public void setPlayer() {
        // Clearing the flag makes the next render copy the freshly loaded Player into the widgets.
        setPlayer = false;
        // The popups are created on the first render, so a response that arrives earlier skips
        // their refresh. The message popup is not refreshed here.
        if(itemsPopup != null && roomPopup != null && settingPopup != null && storePopup != null) {
            itemsPopup.setPlayer();
            roomPopup.setPlayer();
            settingPopup.setPlayer();
            storePopup.setPlayer();
        }
        // When lives are below 5, this stores the wall-clock time at which all 5 will be back,
        // under "5lives". It stores 0 if that time has already passed. For example, 3 lives give
        // untilFull = 2 * 30 * 60000 = 3,600,000 ms. If the loss was 10 minutes ago, the stored time
        // is now plus 50 minutes. Nothing is written when lives are 5 or more.
        if(Player.get().getLives() < Configurations.FULL_LIVES) {
            // seg is the number of milliseconds since the stored life-loss time.
            long seg = System.currentTimeMillis() - Player.get().getLifeLost();
            long untilFull = (Configurations.FULL_LIVES - Player.get().getLives()) * 30 * 60000;
            if(seg < untilFull) {
                DB.getInstance().set("5lives", "" + (System.currentTimeMillis() + (untilFull - seg)));
            } else {
                DB.getInstance().set("5lives", 0);
            }
        }
        // Lets processAutomations run now that player data is current.
        mayAutomate = true;
    }

    /**
     * <h1>Show</h1>
     * Called when changed to the screen
     * */
    @Override
    public void show() {
        // Registers the five handlers before sendGetPlayer, so the first responses already have
        // receivers.
        super.show();
        getGame().getServer().addCall(serverCallGetPlayer);
        getGame().getServer().addCall(serverCallUpdatePlayer);
        getGame().getServer().addCall(serverCallEvolveItem);
        getGame().getServer().addCall(serverCallBuyItem);
        getGame().getServer().addCall(serverCallGetRanking);
        // Automation waits for the fresh player data that sendGetPlayer requests, and the
        // equipment check is armed again for this showing.
        mayAutomate = false;
        showEquip = false;
        sendGetPlayer();
    }

    /**
     * <h1>Resume</h1>
     * Sends a screen view to the analytics
     * */
    @Override
    public void resume() {
        // Only reports the screen view. It does not request new data.
        GA.getInstance().screenView("Home");
    }

    /**
     * <h1>Open items</h1>
     * Call item Popup
     * */
    public void openItems() {
        // itemsPopup is created on the first render, so this relies on at least one frame having
        // run.
        GA.getInstance().event("Home","Popup","Open","Items",1f);
        itemsPopup.show();
    }

    /**
     * <h1>Open room</h1>
     * Call room Popup
     * */
    public void openRoom() {
        // Uses the regenerated count in lives, not Player's stored value. With no lives left, it
        // opens store tab 2, the same tab as the lives group in the header.
        if(lives > 0) {
            GA.getInstance().event("Home","Popup","Open","Room",1f);
            roomPopup.show();
            // Maps the type index to a room type: 0 gives vsAi, 1 vs1, 2 vs2 and 3 vs3. Any other
            // value leaves the popup's current type, which cannot happen after setType's clamping.
            switch (type) {
                case 0:
                    roomPopup.setType(Room.Type.vsAi);
                    break;
                case 1:
                    roomPopup.setType(Room.Type.vs1);
                    break;
                case 2:
                    roomPopup.setType(Room.Type.vs2);
                    break;
                case 3:
                    roomPopup.setType(Room.Type.vs3);
                    break;
            }
        } else {
            openStore(2);
        }
    }

    /**
     * <h1>Open settings</h1>
     * Call settings Popup
     * */
    public void openSettings() {
        GA.getInstance().event("Home","Popup","Open","Settings",1f);
        settingPopup.show();
    }

    /**
     * <h1>Open store</h1>
     * Call store Popup
     * */
    public void openStore(int tab) {
        // A negative tab, such as the -1 on the shop button, opens the store on whatever tab it
        // already shows.
        GA.getInstance().event("Home","Popup","Open","Store",1f);
        storePopup.show();
        if(tab >= 0) {
            storePopup.setTab(tab);
        }
    }

    /**
     * <h1>Open message</h1>
     * Open a message popup to alert/notify the user
     * */
    public void openMessage(String title,String message,boolean yesNo) {
        // Passes null results, so answers from this message trigger no callback here.
        openMessage(title,message,yesNo,null);
    }
    public void openMessage(String title,String message,boolean yesNo,MessagePopup.MessagePopupResults messagePopupResults) {
        GA.getInstance().event("Home","Popup","Open","Message",1f);
        // The popup is shown first and then filled with the title, the message, the button set and
        // the result handler.
        messagePopup.show();
        messagePopup.setMessage(title,message);
        if(yesNo) {
            messagePopup.setToYesNo();
        } else {
            messagePopup.setToOk();
        }
        messagePopup.setMessagePopupResults(messagePopupResults);
    }

    /**
     * <h1>Methods</h1>
     * */
    public void sendGetPlayer() {
        // Requests the player and the ranking together, both keyed by the current player's id.
        // Every other send method ends up here after it succeeds.
        serverCallGetPlayer.doCall(Player.get().getId());
        serverCallGetRanking.doCall(Player.get().getId());
    }

    public void sendUpdatePlayer() {
        // Collects at most one item id per slot, in slot order 0 to 3, taking the first item found
        // for each slot. An empty slot adds nothing, so items in slots 0 and 2 give a list of two
        // ids, slot 0's first.
        ArrayList<Integer> itemIds = new ArrayList<Integer>();
        for(int i = 0; i < 4; i = i + 1) {
            for(int j = 0; j < Player.get().getItems().size(); j = j + 1) {
                Item item = Player.get().getItems().get(j);
                if(item.getEquiped() == i) {
                    itemIds.add(item.getId());
                    break;
                }
            }
        }
        // Each of the three write requests calls setReady on its ServerCall before doCall, while
        // the two reads in sendGetPlayer do not.
        serverCallUpdatePlayer.setReady();
        serverCallUpdatePlayer.doCall(Player.get().getName(),Player.get().getColor(),itemIds);
    }

    public void sendEvolveItem(int id) {
        serverCallEvolveItem.setReady();
        serverCallEvolveItem.doCall(id);
    }

    public void sendBuyItem(int id) {
        serverCallBuyItem.setReady();
        serverCallBuyItem.doCall(id,1);
    }

    /**
     * <h1>Render</h1>
     * Do the game drawing and process
     * @param delta time elapsed
     * */
    @Override
    public void render(float delta) {
        // The labels are relabelled before super.render, so text from a language switch appears in
        // the same frame.
        setLanguage();
        super.render(delta);
        // The popups are created on the first frame rather than in createUi. Everything below
        // assumes all five exist.
        if(!createPopups) {
            createPopups = true;
            createItems();
            createRoom();
            createSettings();
            createStore();
            createMessage();
        }
        // Waits until the items popup exposes its item textures, because the slot images below are
        // looked up in that array by item id.
        if(!setPlayer && itemsPopup.getTexEquipItemN() != null) {
            setPlayer = true;
            Player player = Player.get();
            lblName.setText(player.getName());
            String temp = "" + player.getTrophies();
            // Inserts one space before the last three digits: 12345 shows as "12 345", and 1234567
            // as "1234 567".
            if(temp.length() >= 4) {
                temp = temp.substring(0,temp.length() - 3) + " " + temp.substring(temp.length() - 3);
            }
            lblTrophies.setText(temp);
            lives = player.getLives();
            lblLives.setText("" + player.getLives());
            // timeLifeLost is replaced only while lives are below full. Otherwise it keeps its
            // previous value, which the countdown below sets back to 0 once lives are full.
            if(player.getLives() < Configurations.FULL_LIVES) {
                timeLifeLost = player.getLifeLost();
            }
            lblCoins.setText("" + player.getCoins());
            lblGems.setText("" + player.getGems());
            setColor(Player.get().getColor());
            // Every slot is reset to the empty texture with its markers hidden, so a slot whose
            // item was removed does not keep its old picture.
            for(int i = 0; i < imgEquips.length; i = i + 1) {
                imgEquips[i].setDrawable(GdxUtils.toDrawable(itemsPopup.getTexEquipEmpty()));
                imgLevels[i].setVisible(false);
                lblLevels[i].setVisible(false);
                imgEvolve[i].setVisible(false);
            }
            // The level shown on the badge is the sum of the levels of the items in slots 0 to 3.
            int level = 0;
            for(int i = 0; i < player.getItems().size(); i = i + 1) {
                Item item = player.getItems().get(i);
                // getEquiped() is used as the slot index. Negative or out-of-range values mean the
                // item is not shown in a slot and adds nothing to the level sum.
                if(item.getEquiped() >= 0 && item.getEquiped() < imgEquips.length) {
                    level = level + item.getLevel();
                    imgEquips[item.getEquiped()].setDrawable(GdxUtils.toDrawable(itemsPopup.getTexEquipItemN()[item.getId()]));
                    // Shows the evolve marker when the item's amount reaches (level + 1) squared,
                    // and the level badge otherwise. A level 2 item needs 9, and a level 0 item
                    // needs 1.
                    if(item.getAmount() >= Math.pow((item.getLevel() + 1),2)) {
                        imgEvolve[item.getEquiped()].setVisible(true);
                    } else {
                        imgLevels[item.getEquiped()].setVisible(true);
                        lblLevels[item.getEquiped()].setVisible(true);
                        lblLevels[item.getEquiped()].setText("" + item.getLevel());
                    }
                }
            }
            lblLevel.setText("" + level);
            lblLevelShadow.setText("" + level);
            // Trophy tiers are below 500, 500 to 1499, 1500 to 2999, and 3000 or more. For
            // example, 1500 trophies gives tier 2 with the "Master" text.
            int lv = 0;
            if(player.getTrophies() < 500) {
                lv = 0;
            } else if(player.getTrophies() < 1500) {
                lv = 1;
            } else if(player.getTrophies() < 3000) {
                lv = 2;
            } else {
                lv = 3;
            }
            imgLevel.setDrawable(GdxUtils.toDrawable(texLevel[lv]));
            imgLevelName.setDrawable(GdxUtils.toDrawable(texLevelName[lv]));
            switch(lv) {
                case 0:lblLevelName.setText(Language.get().getDictionary("Newbie"));break;
                case 1:lblLevelName.setText(Language.get().getDictionary("Player"));break;
                case 2:lblLevelName.setText(Language.get().getDictionary("Master"));break;
                case 3:lblLevelName.setText(Language.get().getDictionary("Legend"));break;
            }
        }
        // Lives come back one every 30 minutes (1,800,000 ms) after the stored loss time. The loop
        // starts count at -1 and subtracts one period while time is left. For example, 70 minutes
        // elapsed is 4,200,000 ms, which steps to 2,400,000, then 600,000, then -1,200,000. That
        // gives count 2, and untilNextLife = 1,200,000 ms, or 20:00 until the next life.
        if(timeLifeLost > 0) {
            long seg = System.currentTimeMillis() - timeLifeLost;
            int count = -1;
            while(seg > 0) {
                seg = seg - (30 * 60000);
                count++;
            }
            long untilNextLife = seg * -1;
            // Adds the regained lives to Player's count and caps the sum at FULL_LIVES, so 1 life
            // plus 2 regained shows 3.
            int finalLives = Math.min(Configurations.FULL_LIVES,Player.get().getLives() + count);
            // A result of 0 leaves the label as it was.
            if(finalLives > 0) {
                lblLives.setText("" + finalLives);
            }
            if(finalLives < Configurations.FULL_LIVES) {
                // untilNextLife is always under one period here, so minutes stay below 30. For example,
                // 1,234,000 ms shows as "20:34".
                int min = (int)(untilNextLife / 60000 % 60);
                int sec = (int)(untilNextLife / 1000 % 60);
                // The text is rebuilt only when the minute or second changes, not on every frame.
                if(timeMin != min || timeSec != sec) {
                    timeMin = min;
                    timeSec = sec;
                    String text = (min < 10?"0":"") + min + ":" + (sec < 10?"0":"") + sec;
                    lblLivesTime.setText(text);
                }
            } else {
                // Once full, clearing timeLifeLost skips this block on later frames, and the timer
                // shows 00:00.
                timeLifeLost = 0;
                lblLivesTime.setText("00:00");
            }
            // Only the screen's copy changes here, and Player's own life count is not written.
            lives = finalLives;
        }
        // The target is applied while the pane is still at the top. On the next frame the pane
        // reports a positive scroll, so scrollPosition becomes -1 and the target is neither
        // applied nor computed again.
        if(scrollPosition > 0 && scrRanking.getScrollY() == 0) {
            scrRanking.setScrollY(scrollPosition);
        } else if(scrRanking.getScrollY() > 0) {
            scrollPosition = -1;
        }
        // rankJson hands the ranking from the server callback to this frame. It is rebuilt once
        // here and then cleared.
        if(rankJson != null) {
            // Clears everything, including the "Ranking" title and the loading text added in
            // createBody, before adding one row per player.
            tblRanking.clearChildren();
            for(int i = 0; i < rankJson.size; i = i + 1) {
                JsonValue playerJson = rankJson.get(i);
                String id = playerJson.getString("id");
                if(id != null) {
                    Player rankPlayer = null;
                    // rankPlayer is reset to null after each mismatch, so it is only non-null after the
                    // loop when a cached entry with this id exists.
                    for(int x = 0; x < rankPlayers.size(); x = x + 1) {
                        rankPlayer = rankPlayers.get(x);
                        if(id.equals(rankPlayer.getId())) {
                            break;
                        }
                        rankPlayer = null;
                    }
                    // Players are cached in rankPlayers by id, so a repeated ranking reloads the
                    // existing objects. New ids are appended and the list never shrinks.
                    if(rankPlayer == null) {
                        rankPlayer = new Player(id);
                        rankPlayer.load(playerJson.toString());
                        rankPlayers.add(rankPlayer);
                    } else {
                        rankPlayer.load(playerJson.toString());
                    }
                    Table line = null;
                    // If building a line throws, that player gets no line, but row() still runs so
                    // the following rows stay in order.
                    try {
                        line = rankPlayer.line(getGame(),playerJson.getInt("position"));
                        tblRanking.add(line);
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                    tblRanking.row();
                    // Marks the current player's row and computes the scroll target only while
                    // scrollPosition is still 0, treating each row as 155 units. At index 10 with
                    // no extra height this gives 1550 - 365 / 2 = 1550 - 182 = 1368 with integer
                    // division.
                    if(scrollPosition == 0 && Player.get().getId().equals(rankPlayer.getId())) {
                        scrollPosition = (i * 155) - ((int)getExtraHeight() + 365) / 2;
                        if(line != null) {
                            line.setBackground(GdxUtils.findRegionDrawable(atlMenus,"switch_bg"));
                        }
                    }
                }
            }
            rankJson = null;
        }
        // Automations run after the widgets are refreshed, and every popup is then advanced by
        // delta on each frame.
        processAutomations();
        itemsPopup.update(delta);
        roomPopup.update(delta);
        settingPopup.update(delta);
        storePopup.update(delta);
        messagePopup.update(delta);
        // The sine wave has a 2000 ms period and is mapped to 0..1, then scaled by the share of
        // lives missing, and green and blue are lowered by that amount. With 5 full and 2 left,
        // the depth peaks at 0.6, taking green and blue down to 0.4.
        if(lives < Configurations.FULL_LIVES) {
            float sin = (MathUtils.sin((System.currentTimeMillis() % 2000) / 2000f * MathUtils.PI2) + 1f) / 2f;
            float redDepth = sin * (Configurations.FULL_LIVES - lives) / Configurations.FULL_LIVES;
            imgLife.setColor(1f,1f - redDepth,1f - redDepth,1f);
        } else {
            imgLife.setColor(1f,1f,1f,1f);
        }
    }

    /**
     * <h1>Dispose</h1>
     * Call when the screen will be destroyed
     * */
    @Override
    public void dispose() {
        // Removes the same five handlers that show registered. The popups are not disposed here.
        super.dispose();
        getGame().getServer().remCall(serverCallGetPlayer);
        getGame().getServer().remCall(serverCallUpdatePlayer);
        getGame().getServer().remCall(serverCallEvolveItem);
        getGame().getServer().remCall(serverCallBuyItem);
        getGame().getServer().remCall(serverCallGetRanking);
    }

    /**
     * <h1>Set language</h1>
     * Set language
     * */
    private void setLanguage() {
        // Checks and clears the change flag at index 1, so the relabelling runs once per language
        // change and not on every frame.
        if(Language.get().hasChanged(1)) {
            Language.get().setChanged(1, false);
            lblColor.setText(Language.get().getDictionary("COLOR"));
            lblStore.setText(Language.get().getDictionary("SHOP"));
            lblSetting.setText(Language.get().getDictionary("SETTINGS"));
            btnStart.setText(Language.get().getDictionary("START"));
            // "vs AI" stays as a literal, while the other three names combine a count with the
            // translated word.
            typeNames = new String[]{ "vs AI"," 2 " + Language.get().getDictionary("Players")," 3 " + Language.get().getDictionary("Players")," 4 " + Language.get().getDictionary("Players") };
            for(int i = 0; i < lblTypes.length; i = i + 1) {
                lblTypes[i].setText(typeNames[i]);
            }
        }
    }

    /**
     * <h1>Create ui</h1>
     * Builds the home screen UI
     * @return Actor
     * */
    @Override
    protected Actor createUi() {
        // The atlases and fonts come from the asset manager and must already be loaded. Linear
        // filtering keeps the scaled label fonts smooth.
        atlMenus = getAssetManager().get(AssetDescriptors.ATLAS_MENU);
        atlIcons = getAssetManager().get(AssetDescriptors.ATLAS_ICONS);
        atlTexts = getAssetManager().get(AssetDescriptors.ATLAS_TEXTS);
        fontSmall = getAssetManager().get(AssetDescriptors.FNT_ELECTROLIZE_32);
        fontSmall.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear,Texture.TextureFilter.Linear);
        fontLarge = getAssetManager().get(AssetDescriptors.FNT_ELECTROLIZE_72);
        fontLarge.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear,Texture.TextureFilter.Linear);
        Table table1 = new Table();
        table1.setFillParent(true);
        table1.align(Align.top);
        table1.setBackground(GdxUtils.findRegionDrawable(atlMenus,"bg"));
        // window must be set before createHeader and createBody, because both add their tables to
        // it.
        window = table1;
        createHeader();
        createBody();
        return table1;
    }

    @Override
    public void reload() {
        sendUpdatePlayer();
    }

    /**
     * <h1>Create header</h1>
     * Creates all elements of the header
     * */
    private void createHeader() {
        // Builds three pill-shaped groups for lives, coins and gems. Each group has a left cap, a
        // label, an add button on the middle texture and a right cap. The whole group opens the
        // store on the tab held in its user object.
        TextureRegion trLeft = GdxUtils.findRegion(atlMenus,"status_gage_common_l");
        TextureRegion trMidd = GdxUtils.findRegion(atlMenus,"status_gage_common_c");
        TextureRegion trRight = GdxUtils.findRegion(atlMenus,"status_gage_common_r");
        TextureRegionDrawable trdLeft = GdxUtils.toDrawable(trLeft);
        TextureRegionDrawable trdMidd = GdxUtils.toDrawable(trMidd);
        TextureRegionDrawable trdRight = GdxUtils.toDrawable(trRight);
        Label.LabelStyle style0 = new Label.LabelStyle();
        style0.fontColor = new Color(0.8f,0.8f,0.8f,1f);
        style0.font = fontSmall;
        Label.LabelStyle style1 = new Label.LabelStyle();
        style1.fontColor = new Color(0.8f,0.8f,0.8f,1f);
        style1.font = fontSmall;
        style1.background = trdMidd;
        tblHeader = new Table();
        tblHeader.align(Align.center);
        TextureRegion tr1 = GdxUtils.findRegion(atlMenus,"status_icon_life");
        imgLife = new Image(tr1);
        tblHeader.add(imgLife).size(86f);
        Table sub2 = new Table();
        Image sub2img1 = new Image(trLeft);
        sub2.add(sub2img1).size(17f,64f);
        lblLives = new Label("5",style0);
        lblLives.setAlignment(Align.center);
        sub2.add(lblLives).height(64f).minWidth(110f).padLeft(-130f).padBottom(10f);
        lblLivesTime = new Label("00:00",style1);
        lblLivesTime.setAlignment(Align.center);
        sub2.add(lblLivesTime).height(64f).minWidth(110f);
        Table sub1 = new Table();
        sub1.add(new ImageButton(GdxUtils.findRegionDrawable(atlMenus,"btn_add_n"))).padLeft(-5f).padRight(-5f);
        sub1.setBackground(trdMidd);
        sub2.add(sub1).height(64f);
        sub2.add(new Image(trRight)).size(17f,64f);
        tblHeader.add(sub2).padLeft(5f).padRight(80f);
        // A scene2d Table only passes touches to its children by default. Enabling touch lets a
        // tap anywhere on the group reach clickStore.
        sub2.setTouchable(Touchable.enabled);
        sub2.addListener(clickStore);
        // The store tabs are 2 for the lives group, 0 for coins and 1 for gems, read back by
        // clickStore.
        sub2.setUserObject(2);
        tr1 = GdxUtils.findRegion(atlMenus,"status_icon_coin");
        Image img1 = new Image(tr1);
        tblHeader.add(img1).size(86f);
        sub2 = new Table();
        sub2img1 = new Image(trLeft);
        sub2.add(sub2img1).size(17f,64f);
        lblCoins = new Label("50",style1);
        lblCoins.setAlignment(Align.center);
        sub2.add(lblCoins).height(64f).minWidth(100f);
        sub1 = new Table();
        sub1.add(new ImageButton(GdxUtils.findRegionDrawable(atlMenus,"btn_add_n"))).padLeft(-5f).padRight(-5f);
        sub1.setBackground(trdMidd);
        sub2.add(sub1).height(64f);
        sub2.add(new Image(trRight)).size(17f,64f);
        tblHeader.add(sub2).padLeft(5f).padRight(80f);
        sub2.setTouchable(Touchable.enabled);
        sub2.addListener(clickStore);
        sub2.setUserObject(0);
        tr1 = GdxUtils.findRegion(atlMenus,"status_gem");
        img1 = new Image(tr1);
        tblHeader.add(img1).size(86f);
        sub2 = new Table();
        sub2img1 = new Image(trLeft);
        sub2.add(sub2img1).size(17f,64f);
        lblGems = new Label("0",style1);
        lblGems.setAlignment(Align.center);
        sub2.add(lblGems).height(64f).minWidth(100f);
        sub1 = new Table();
        sub1.add(new ImageButton(GdxUtils.findRegionDrawable(atlMenus,"btn_add_n"))).padLeft(-5f).padRight(-5f);
        sub1.setBackground(trdMidd);
        sub2.add(sub1).height(64f);
        sub2.add(new Image(trRight)).size(17f,64f);
        tblHeader.add(sub2).padLeft(5f);
        sub2.setTouchable(Touchable.enabled);
        sub2.addListener(clickStore);
        sub2.setUserObject(1);
        window.add(tblHeader).padTop(48f);
        window.row();
        tr1 = GdxUtils.findRegion(atlMenus,"_line");
        img1 = new Image(tr1);
        // A divider as wide as the HUD separates the header from the body.
        window.add(img1).width(Configurations.HUD_WIDTH).padTop(12f).padBottom(12f);
        window.row();
    }

    /**
     * <h1>Create body</h1>
     * Creates all elements of the body
     * */
    private void createBody() {
        // Stacks, from the top: the level badge beside the slots, trophies and name, the ranking
        // pane between two divider lines, the colour runes, the match-type radios, and the bottom
        // bar with the store, settings and start buttons. The negative paddings overlap widgets on
        // the images beneath them.
        TextureRegion trLeft = GdxUtils.findRegion(atlMenus,"status_gage_common_l");
        TextureRegion trMidd = GdxUtils.findRegion(atlMenus,"status_gage_common_c");
        TextureRegion trRight = GdxUtils.findRegion(atlMenus,"status_gage_common_r");
        TextureRegionDrawable trdLeft = GdxUtils.toDrawable(trLeft);
        TextureRegionDrawable trdMidd = GdxUtils.toDrawable(trMidd);
        TextureRegionDrawable trdRight = GdxUtils.toDrawable(trRight);
        Label.LabelStyle style0 = new Label.LabelStyle();
        style0.fontColor = new Color(0.8f,0.8f,0.8f,1f);
        style0.font = fontSmall;
        Label.LabelStyle style1 = new Label.LabelStyle();
        style1.fontColor = new Color(0xffffffff);
        style1.font = fontLarge;
        Label.LabelStyle style2 = new Label.LabelStyle();
        style2.fontColor = new Color(0x000000ff);
        style2.font = fontSmall;
        Label.LabelStyle style3 = new Label.LabelStyle();
        style3.fontColor = new Color(0.8f,0.8f,0.8f,1f);
        style3.font = fontSmall;
        style3.background = trdMidd;
        Label.LabelStyle style4 = new Label.LabelStyle();
        style4.fontColor = new Color(0.8f,0.9f,1f,1f);
        style4.font = fontLarge;
        Label.LabelStyle style6 = new Label.LabelStyle();
        style6.fontColor = new Color(0.4f,0.5f,0.6f,1f);
        style6.font = fontLarge;
        tblBody = new Table();
        tblBody.setFillParent(true);
        tblBody.align(Align.bottom);
        Table sub1 = new Table();
        Table sub2 = new Table();
        // The regions are looked up with suffixes 1 to 4 for tiers 0 to 3.
        texLevel = new TextureRegion[4];
        texLevelName = new TextureRegion[4];
        for(int i = 0; i < texLevel.length; i = i + 1) {
            texLevel[i] = GdxUtils.findRegion(atlMenus,"icon_level",i + 1);
            texLevelName[i] = GdxUtils.findRegion(atlMenus,"icon_level_name",i + 1);
        }
        imgLevel = new Image(texLevel[0]);
        sub2.add(imgLevel).row();
        lblLevelShadow = new Label("1",style6);
        lblLevelShadow.setFontScale(1.25f);
        lblLevelShadow.setVisible(false);
        // The negative top padding pulls the level numbers up over the badge image. The shadow
        // label is created but kept hidden.
        sub2.add(lblLevelShadow).padTop(-325f).align(Align.center).row();
        lblLevel = new Label("1",style4);
        lblLevel.setFontScale(1.15f);
        lblLevel.setColor(0.2f,0.2f,0.2f,1f);
        sub2.add(lblLevel).padTop(-325f).padRight(5).align(Align.center).row();
        imgLevelName = new Image(texLevelName[0]);
        sub2.add(imgLevelName).padTop(-15f).row();
        lblLevelName = new Label(Language.get().getDictionary("Newbie"),style0);
        lblLevelName.setFontScale(1.25f);
        sub2.add(lblLevelName).padTop(-75f);
        sub1.add(sub2);
        sub2 = new Table();
        imgEquips = new Image[4];
        imgLevels = new Image[imgEquips.length];
        lblLevels = new Label[imgEquips.length];
        imgEvolve = new Image[imgEquips.length];
        TextureRegion tr2 = GdxUtils.findRegion(atlIcons,"status_icon_bg");
        TextureRegion tr3 = GdxUtils.findRegion(atlIcons,"count_bg");
        TextureRegion tr4 = GdxUtils.findRegion(atlIcons,"notice_icon");
        // Each slot stacks the slot image, the level background, the level label and the evolve
        // marker in one small table. Negative padding moves the last three over the image's top
        // left, and all four open the items popup when tapped.
        for(int i = 0; i < imgEquips.length; i = i + 1) {
            Table tbl1 = new Table();
            imgEquips[i] = new Image(tr2);
            imgEquips[i].setTouchable(Touchable.enabled);
            imgEquips[i].addListener(clickItems);
            tbl1.add(imgEquips[i]);
            imgLevels[i] = new Image(tr3);
            imgLevels[i].setVisible(false);
            imgLevels[i].setTouchable(Touchable.enabled);
            imgLevels[i].addListener(clickItems);
            tbl1.add(imgLevels[i]).padTop(-60f).padLeft(-250f);
            lblLevels[i] = new Label("0",style2);
            lblLevels[i].setVisible(false);
            lblLevels[i].setTouchable(Touchable.enabled);
            lblLevels[i].addListener(clickItems);
            tbl1.add(lblLevels[i]).padTop(-60f).padLeft(-250f);
            imgEvolve[i] = new Image(tr4);
            imgEvolve[i].setVisible(false);
            imgEvolve[i].setTouchable(Touchable.enabled);
            imgEvolve[i].addListener(clickItems);
            tbl1.add(imgEvolve[i]).padTop(-60f).padLeft(-250f);
            sub2.add(tbl1).size(153f,142f);
        }
        sub2.row();
        TextureRegion tr1 = GdxUtils.findRegion(atlMenus,"trophy");
        Image img1 = new Image(tr1);
        sub2.add(img1).padTop(25f);
        lblTrophies = new Label("0",style1);
        sub2.add(lblTrophies).align(Align.left).padLeft(0f).padTop(50f).colspan(3);
        sub2.row();
        Table sub3 = new Table();
        sub3.setTouchable(Touchable.enabled);
        sub3.addListener(clickName);
        Image img2 = new Image(trLeft);
        sub3.add(img2).size(17f,64f);
        lblName = new Label(Language.get().getDictionary("No name"),style3);
        lblName.setFontScale(1.25f);
        lblName.setAlignment(Align.center);
        sub3.add(lblName).height(64f).minWidth(500f);
        img2 = new Image(trRight);
        sub3.add(img2).size(17f,64f);
        sub2.add(sub3).align(Align.center).padTop(25f).colspan(4);
        sub1.add(sub2).padLeft(20f).align(Align.center);
        // The badge and slot block is pinned to the top of the body by expand with a top
        // alignment.
        tblBody.add(sub1).colspan(3).align(Align.top).width(Configurations.HUD_WIDTH).padTop(200f).expand();
        tblBody.row();
        tr1 = GdxUtils.findRegion(atlTexts,"txt_victory_line",1);
        img1 = new Image(tr1);
        tblBody.add(img1).colspan(3).width(1000f).row();
        Label lblRanking;
        tblRanking = new Table();
        lblRanking = new Label(Language.get().getDictionary("Ranking"),style6);
        tblRanking.add(lblRanking).padBottom(20f).align(Align.top);
        tblRanking.row();
        lblRanking = new Label(Language.get().getDictionary("[ loading ... ]"),style0);
        tblRanking.add(lblRanking).padBottom(50f);
        tblRanking.row();
        // Disables horizontal scrolling only, so the ranking scrolls vertically.
        scrRanking = new ScrollPane(tblRanking);
        scrRanking.setScrollingDisabled(true,false);
        Table sub3scr = new Table();
        sub3scr.setBackground(GdxUtils.findRegionDrawable(atlTexts,"txt_victory_bg"));
        sub3scr.add(scrRanking);
        // The pane's height grows with getExtraHeight, the same value used when render centres the
        // current player's row.
        tblBody.add(sub3scr).colspan(3).width(900f).height(520f + getExtraHeight()).padBottom(-20f).padTop(-20f);
        tblBody.row();
        tr1 = GdxUtils.findRegion(atlTexts,"txt_victory_line",1);
        img1 = new Image(tr1);
        tblBody.add(img1).colspan(3).width(1000f).padBottom(40f).row();
        sub1 = new Table();
        TextureRegion[] trRunes = new TextureRegion[]{
                GdxUtils.findRegion(atlIcons,"rune_water"),
                GdxUtils.findRegion(atlIcons,"rune_fire"),
                GdxUtils.findRegion(atlIcons,"rune_leaf"),
                GdxUtils.findRegion(atlIcons,"rune_day")
        };
        lblColor = new Label(Language.get().getDictionary("COLOR"),style0);
        sub1.add(lblColor).colspan(trRunes.length).padBottom(20f);
        sub1.row();
        btnColors = new ImageButton[trRunes.length];
        for(int i = 0; i < btnColors.length; i = i + 1) {
            TextureRegionDrawable trdRegion = GdxUtils.toDrawable(trRunes[i]);
            btnColors[i] = new ImageButton(trdRegion);
            // Sizes each button from its region times the image scale, which is still 1 here.
            // Later 1.5 scaling by setColor therefore enlarges the image without resizing the
            // cell.
            btnColors[i].setSize(trRunes[i].getRegionWidth() * btnColors[i].getImage().getScaleX(),trRunes[i].getRegionHeight() * btnColors[i].getImage().getScaleY());
            btnColors[i].setUserObject(i);
            btnColors[i].addListener(clickColor);
            // Adds 30 units of padding only between runes, with none on the outer edges.
            sub1.add(btnColors[i]).padLeft(i > 0?30:0).padRight((i < btnColors.length - 1?30:0)).padTop(30f).size(btnColors[i].getWidth(),btnColors[i].getHeight());
        }
        tblBody.add(sub1).colspan(3).padBottom(100f);
        tblBody.row();
        sub1 = new Table();
        tr1 = GdxUtils.findRegion(atlMenus,"radio_on");
        tr2 = GdxUtils.findRegion(atlMenus,"radio_off");
        btnTypes = new ImageButton[4];
        lblTypes = new Label[btnTypes.length];
        typeNames = new String[]{ "vs AI"," 2 " + Language.get().getDictionary("Players")," 3 " + Language.get().getDictionary("Players")," 4 " + Language.get().getDictionary("Players") };
        TextureRegionDrawable trdRadio1 = GdxUtils.toDrawable(tr2);
        TextureRegionDrawable trdRadio2 = GdxUtils.toDrawable(tr1);
        // Each radio shows radio_off and swaps to radio_on when checked. Its label shares the same
        // user object and listener, so tapping either one selects the type.
        for(int i = 0; i < btnTypes.length; i = i + 1) {
            btnTypes[i] = new ImageButton(trdRadio1);
            btnTypes[i].getStyle().imageChecked = trdRadio2;
            btnTypes[i].setUserObject(i);
            btnTypes[i].addListener(clickType);
            if(i > 0) sub1.add(btnTypes[i]);
            lblTypes[i] = new Label(typeNames[i],style0);
            lblTypes[i].setTouchable(Touchable.enabled);
            lblTypes[i].setUserObject(i);
            lblTypes[i].addListener(clickType);
            if(i > 0) sub1.add(lblTypes[i]).padRight((i < btnTypes.length - 1?25f:0f));
        }
        // Starts with type 1. Because this.type is still 0, this unchecks button 0 and checks
        // button 1.
        setType(1);
        tblBody.add(sub1).colspan(3).padBottom(50f);
        tblBody.row();
        tr1 = GdxUtils.findRegion(atlMenus,"bg_bottom");
        img1 = new Image(tr1);
        tblBody.add(img1).colspan(3);
        tblBody.row();
        tr1 = GdxUtils.findRegion(atlMenus,"menu_icon_store_n");
        tr2 = GdxUtils.findRegion(atlMenus,"menu_icon_store_f");
        trdRadio1 = GdxUtils.toDrawable(tr1);
        trdRadio2 = GdxUtils.toDrawable(tr2);
        ImageButton btn1 = new ImageButton(trdRadio1,trdRadio2);
        btn1.addListener(clickStore);
        // A user object of -1 makes openStore keep the store's current tab.
        btn1.setUserObject(-1);
        tblBody.add(btn1).padTop(-300f).align(Align.left);
        tblBody.add();
        tr1 = GdxUtils.findRegion(atlMenus,"menu_icon_setting_n");
        tr2 = GdxUtils.findRegion(atlMenus,"menu_icon_setting_f");
        trdRadio1 = GdxUtils.toDrawable(tr1);
        trdRadio2 = GdxUtils.toDrawable(tr2);
        ImageButton btn2 = new ImageButton(trdRadio1,trdRadio2);
        btn2.addListener(clickSetting);
        tblBody.add(btn2).padTop(-300f).align(Align.right);
        tblBody.row();
        lblStore = new Label(Language.get().getDictionary("SHOP"),style0);
        tblBody.add(lblStore).padTop(-80f).padLeft(60f).align(Align.topLeft);
        tblBody.add();
        lblSetting = new Label(Language.get().getDictionary("SETTINGS"),style0);
        tblBody.add(lblSetting).padTop(-80f).padRight(20f).align(Align.topRight);
        tblBody.row();
        ImageTextButton.ImageTextButtonStyle startBtnStyle = new ImageTextButton.ImageTextButtonStyle();
        startBtnStyle.fontColor = new Color(0.8f,0.9f,1f,1f);
        startBtnStyle.font = fontLarge;
        TextureRegion tr11 = GdxUtils.findRegion(atlMenus,"btn_start_n");
        TextureRegion tr12 = GdxUtils.findRegion(atlMenus,"btn_start_f");
        TextureRegionDrawable trd1 = GdxUtils.toDrawable(tr11);
        TextureRegionDrawable trd2 = GdxUtils.toDrawable(tr12);
        btnStart = new ImageTextButton(Language.get().getDictionary("START"),startBtnStyle);
        btnStart.getStyle().imageUp = trd1;
        btnStart.getStyle().imageDown = trd2;
        // The negative left padding moves the START text over the button image.
        btnStart.getLabelCell().padLeft(-685f);
        btnStart.addListener(clickStart);
        // The negative top padding overlays the start button on the bottom bar image.
        tblBody.add(btnStart).colspan(3).padTop(-376f);
        window.add(tblBody).expand().align(Align.bottom);
    }

    /**
     * <h1>Create items popup</h1>
     * */
    private void createItems() {
        // Each popup is built with a reference to this screen. All five are built together from
        // render.
        itemsPopup = new ItemsPopup(this);
    }

    /**
     * <h1>Create room popup</h1>
     * */
    private void createRoom() {
        roomPopup = new RoomPopup(this);
    }

    /**
     * <h1>Create settings popup</h1>
     * */
    private void createSettings() {
        settingPopup = new SettingPopup(this);
    }

    /**
     * <h1>Create store popup</h1>
     * */
    private void createStore() {
        storePopup = new StorePopup(this);
    }

    /**
     * <h1>Create message popup</h1>
     * */
    private void createMessage() {
        messagePopup = new MessagePopup(this);
    }

    /**
     * <h1>Process automations</h1>
     * Opens popups automatically when all popups are hidden
     * */
    private void processAutomations() {
        // Runs at most one step per call, in this order: the equipment check, then the repeat
        // request, then the rating prompt, and finally it switches itself off.
        if(!mayAutomate) {
            return;
        }
        // Any popup that is not hidden postpones automation to a later frame.
        if(itemsPopup.getStatus() != SimplePopup.Status.Hide || roomPopup.getStatus() != SimplePopup.Status.Hide || settingPopup.getStatus() != SimplePopup.Status.Hide || storePopup.getStatus() != TabPopup.Status.Hide || messagePopup.getStatus() != SimplePopup.Status.Hide) {
            return;
        }
        if(!showEquip) {
            showEquip = true;
            // Counts the items with a level above 0 and the items in any slot. It opens the items
            // popup when fewer than 4 slots are used and more levelled items exist than equipped
            // ones, as with 3 levelled and 1 equipped.
            int equiped = 0;
            int levels = 0;
            for(int i = 0; i < Player.get().getItems().size(); i = i + 1) {
                Item item = Player.get().getItems().get(i);
                if(item.getLevel() > 0) {
                    levels++;
                }
                if(item.getEquiped() >= 0) {
                    equiped++;
                }
            }
            if(equiped < 4 && equiped < levels) {
                openItems();
            }
        } else if(repeat) {
            repeat = false;
            openRoom();
        } else if(!showLike) {
            showLike = true;
            // Thresholds are checked in ascending order and the loop stops at the first one not
            // reached. The first reached threshold whose "like" flag is still true has its flag
            // cleared and shows the prompt. For example, 1300 trophies with like250 already false
            // prompts for 1250.
            int[] trophies = new int[]{ 250,1250,4000 };
            for(int i = 0; i < trophies.length; i = i + 1) {
                if(Player.get().getTrophies() < trophies[i]) {
                    break;
                }
                if(DB.getInstance().get("like" + trophies[i],true)) {
                    DB.getInstance().set("like" + trophies[i],false);
                    openMessage(Language.get().getDictionary("Enjoying"),Language.get().getDictionary("Are you enjoying Infectors?"),true,enjoyingPopupResults);
                    break;
                }
            }
        } else {
            // When every step has run, automation stays off until setPlayer() turns it on again.
            mayAutomate = false;
        }
    }

    /**
     * <h1>Open version error</h1>
     * */
    private void openVersionError() {
        // Shows an OK-only message. Its ok answer, through versionPopupResults, opens the store.
        openMessage(Language.get().getDictionary("Version"),Language.get().getDictionary("Your game is out of date\nUpdate it, please"),false,versionPopupResults);
    }

    /**
     * <h1>Click name</h1>
     * Listener to process touch on the player name
     * @see Actor
     * */
    private ClickListener clickName = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            getGame().getSounds().playSound("sounds/fxs/button.mp3", 1.0f, 1.0f, 1.0f);
            // Opens the platform text-input dialog prefilled with the name currently shown. The
            // reply arrives in textInputListener.
            Gdx.input.getTextInput(textInputListener,Language.get().getDictionary("Your name"),lblName.getText().toString(),"");
        }
    };

    /**
     * <h1>Name input</h1>
     * Used to receive the name the user typed
     * @see Input
     * */
    private Input.TextInputListener textInputListener = new Input.TextInputListener() {
        @Override
        public void input(String text) {
            // Accepts only names of 3 to 16 characters inclusive, and a null reply is treated as
            // invalid.
            if(text == null || text.length() < 3 || text.length() > 16) {
                openMessage(Language.get().getDictionary("Invalid"),Language.get().getDictionary("Your name need to be\nbewteen 3 and 16 chars"),false,new MessagePopup.MessagePopupResults() {
                    @Override
                    public void ok() {
                        // After the warning is dismissed, the input dialog reopens prefilled with
                        // the rejected text so it can be edited.
                        Gdx.input.getTextInput(textInputListener,Language.get().getDictionary("Your name"),text,"");
                    }
                    @Override
                    public void no() {
                    }
                    @Override
                    public void cancel() {
                    }
                    @Override
                    public void yes() {
                    }
                });
                return;
            }
            // Player, the label and the server are updated together. The update's success then
            // triggers a fresh get_player.
            Player.get().setName(text);
            lblName.setText(text);
            sendUpdatePlayer();
        }
        @Override
        public void canceled() {
        }
    };

    /**
     * <h1>Click items</h1>
     * Listener to process touch on the items
     * @see Actor
     * */
    private ClickListener clickItems = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            getGame().getSounds().playSound("sounds/fxs/button.mp3", 1.0f, 1.0f, 1.0f);
            openItems();
        }
    };

    /**
     * <h1>Click store</h1>
     * Listener to process touch on the store buttons
     * @see Actor
     * */
    private ClickListener clickStore = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            getGame().getSounds().playSound("sounds/fxs/button.mp3", 1.0f, 1.0f, 1.0f);
            // The tab is read from the actor that owns the listener, meaning the header group or
            // shop button, not the child that was hit. The cast unboxes the stored Integer.
            if(event.getListenerActor() != null && event.getListenerActor().getUserObject() != null) {
                int tab = (int)event.getListenerActor().getUserObject();
                openStore(tab);
            }
        }
    };

    /**
     * <h1>Click settings</h1>
     * Listener to process touch on the settings
     * @see Actor
     * */
    private ClickListener clickSetting = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            getGame().getSounds().playSound("sounds/fxs/button.mp3", 1.0f, 1.0f, 1.0f);
            openSettings();
        }
    };

    /**
     * <h1>Click color</h1>
     * Listener to process touch on the color
     * @see Actor
     * */
    private ClickListener clickColor = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            getGame().getSounds().playSound("sounds/fxs/button.mp3", 1.0f, 1.0f, 1.0f);
            if(event.getListenerActor() != null && event.getListenerActor().getUserObject() != null) {
                int colorIndex = (int)event.getListenerActor().getUserObject();
                // Tapping the colour already in use does nothing, so no update request is sent.
                if(colorIndex != Player.get().getColor()) {
                    setColor(colorIndex);
                    Player.get().setColor(colorIndex);
                    sendUpdatePlayer();
                }
            }
        }
    };

    /**
     * <h1>Click type</h1>
     * Listener to process touch on the type of game
     * @see Actor
     * */
    private ClickListener clickType = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            getGame().getSounds().playSound("sounds/fxs/button.mp3", 1.0f, 1.0f, 1.0f);
            if(event.getListenerActor() != null && event.getListenerActor().getUserObject() != null) {
                // Buttons and labels share this listener, and setType clamps the index.
                setType((int)event.getListenerActor().getUserObject());
            }
        }
    };

    /**
     * <h1>Click start</h1>
     * Start button
     * */
    private ClickListener clickStart = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            getGame().getSounds().playSound("sounds/fxs/button.mp3", 1.0f, 1.0f, 1.0f);
            // openRoom checks lives first and falls back to the store's lives tab.
            openRoom();
        }
    };

    /**
     * <h1>Server calls</h1>
     * */
    private ServerCall serverCallGetPlayer = new ServerCall("get_player") {
        @Override
        public void success(Object... values) {
            // values[0] holds the player data. Loading, saving and refreshing the widgets share
            // one try block, so a failure skips the rest of that chain.
            try {
                Player.get().load(values[0].toString());
                Player.get().save();
                setPlayer();
            } catch(Exception e) {
                e.printStackTrace();
            }
            // The version check is in its own try block, so it runs even when loading failed. A
            // missing or unparseable values[1] also opens the version message.
            try {
                if(Integer.parseInt(values[1].toString()) > 15) {
                    openVersionError();
                }
            } catch(Exception e) {
                e.printStackTrace();
                openVersionError();
            }
        }
        @Override
        public void error(Object... values) {
            // Each failing call calls repeatCall.
            repeatCall();
        }
    };
    private ServerCall serverCallUpdatePlayer = new ServerCall("update_player") {
        @Override
        public void success(Object... values) {
            // After a successful write, the player and ranking are fetched again so the screen
            // shows server state.
            sendGetPlayer();
        }
        @Override
        public void error(Object... values) {
            repeatCall();
        }
    };
    private ServerCall serverCallEvolveItem = new ServerCall("evolve_item") {
        @Override
        public void success(Object... values) {
            // Like the other write calls, success re-fetches the player and ranking.
            sendGetPlayer();
        }
        @Override
        public void error(Object... values) {
            repeatCall();
        }
    };
    private ServerCall serverCallBuyItem = new ServerCall("buy_item") {
        @Override
        public void success(Object... values) {
            // Like the other write calls, success re-fetches the player and ranking.
            sendGetPlayer();
        }
        @Override
        public void error(Object... values) {
            repeatCall();
        }
    };
    private ServerCall serverCallGetRanking = new ServerCall("get_ranking") {
        @Override
        public void success(Object... values) {
            // A response is parsed only when render has used up the previous one. One that arrives
            // before render clears rankJson is dropped.
            if(rankJson == null) {
                rankJson = new JsonReader().parse(values[0].toString());
            }
        }
        @Override
        public void error(Object... values) {
            repeatCall();
        }
    };
    /**
     * Hand-off from the ranking callback to render, which rebuilds the table from it and sets it
     * back to null.
     */
    private JsonValue rankJson;
    /**
     * Cache of ranking entries keyed by player id, reused across ranking refreshes.
     */
    private ArrayList<Player> rankPlayers = new ArrayList<Player>();
}
