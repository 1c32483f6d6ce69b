/*
 * Runs a room search against the server and lists the matched players under an elapsed-time
 * counter until enough of them are ready to start a game. show registers the ask_room, cancel_room
 * and status_room calls, and the first update that finds the popup shown calls start, which sends
 * ask_room. Replies from ask_room and status_room wait in the room field until the next update
 * parses them on the render thread. updateRoom then rebuilds the player list and either schedules
 * another status poll or, after repeated full results, hands the room data to GameScreen and
 * requests the game screen. Cancelling goes through cancel_room, and hide unregisters the three
 * calls.
 */
package com.lanvovo.infectorsonline.home;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Timer;
import com.lanvovo.infectorsonline.InfectorsOnline;
import com.lanvovo.infectorsonline.assets.Language;
import com.lanvovo.infectorsonline.connection.ServerCall;
import com.lanvovo.infectorsonline.engine.GameScreen;
import com.lanvovo.infectorsonline.engine.Player;
import com.lanvovo.infectorsonline.engine.Room;
import com.lanvovo.infectorsonline.util.GdxUtils;
import com.lanvovo.infectorsonline.util.MenuBaseScreen;

import java.util.ArrayList;

public class RoomPopup extends SimplePopup {
    private Label lblTimer;
    private ImageTextButton btnCancel;
    private Image imgTimer;
    private Table tblPlayers;

    private boolean setPlayer = false;
    private long searchStart;
    /**
     * Latest reply not yet parsed, handed from the server callbacks to update. A reply that
     * arrives while another is still waiting is dropped.
     */
    private String room;
    /**
     * Last whole second written to lblTimer, so the label text only changes when the count moves
     * on.
     */
    private long timeSecs;
    private Room.Type type;
    /**
     * Number of consecutive polls that found the room full. Besides timing the switch to the game,
     * any value above zero makes the cancel button do nothing.
     */
    private long fullPolls;

    public RoomPopup(MenuBaseScreen owner) {
        super(owner, false, Language.get().getDictionary("ROOM"), true, false);
    }

    public void setPlayer() {
        this.setPlayer = false;
    }

    private void setLanguage() {
        if (Language.get().hasChanged(5)) {
            Language.get().setChanged(5, false);
            setTitle(Language.get().getDictionary("ROOM"));
            btnCancel.setText(Language.get().getDictionary("Cancel"));
        }
    }

    /**
     * Resets the search: a fresh ask_room request, the elapsed timer restarted from now, the count
     * of full polls cleared, and the cached players dropped. A non-zero searchStart marks a
     * search in progress.
     */
    private void start() {
        fullPolls = 0;
        serverCallAskRoom.setReady();
        serverCallAskRoom.doCall(type.getValue());
        searchStart = System.currentTimeMillis();
        tblPlayers.clearChildren();
        players.clear();
    }

    private void updateRoom(String data) {
        JsonReader reader = new JsonReader();
        JsonValue json = reader.parse(data);
        tblPlayers.clearChildren();
        int readyPlayers = 0;
        // Players are cached by id across polls, so a Player is built and loaded only the first
        // time its id appears. Later polls reuse it and do not reload its data.
        for (int i = 0; i < json.get("_players").size; i++) {
            JsonValue jsonPl = json.get("_players").get(i);
            String id = jsonPl.getString("_id");
            // An entry whose _id is null is skipped: it gets no row and is not counted as ready.
            if (id != null) {
                Player player = null;
                for (int j = 0; j < players.size(); j++) {
                    Player p = players.get(j);
                    if (id.equals(p.getId())) {
                        player = p;
                        break;
                    }
                }
                if (player == null) {
                    player = new Player(id);
                    player.load(jsonPl.toString());
                    players.add(player);
                }
                try {
                    tblPlayers.add(player.line(getOwner().getGame(), 0)).row();
                } catch (Exception e) {
                    tblPlayers.row();
                }
                // A player counts as ready only when the room-level _ready flag and the player's
                // own ready flag are both true. For example, with _neededPlayers 2 and two such
                // players, the room is full.
                if (json.getBoolean("_ready") && jsonPl.has("ready") && jsonPl.getBoolean("ready")) {
                    readyPlayers++;
                }
            }
        }

        // The room must be seen full on six consecutive polls. fullPolls counts from 0 to 5 with a
        // 100 ms pause before each poll, and the sixth full result switches to the game, or the
        // first full result after that once the change to home has ended (a change requested
        // while it runs would stop it). Any poll that is short of players resets the count.
        if (readyPlayers >= json.getInt("_neededPlayers")) {
            // Stored on every full poll, so the game screen receives the data of the last poll
            // before the switch.
            GameScreen.roomData = data;
            if (fullPolls < 5 || InfectorsOnline.getCurrentScreen() != InfectorsOnline.Screens.MAIN) {
                fullPolls++;
                pollStatus(0.1f);
            } else {
                InfectorsOnline.setFutureScreen(InfectorsOnline.Screens.GAME);
                // Clearing searchStart before hide stops the timer animation and makes later
                // status_room errors be ignored.
                searchStart = 0;
                hide();
                if (MathUtils.random() < 0.5f) {
                    getOwner().getGame().getSounds().playSound("sounds/fxs/infectious_f.mp3", 1, 1f, 1f);
                } else {
                    getOwner().getGame().getSounds().playSound("sounds/fxs/infectious_m.mp3", 1, 1f, 1f);
                }
            }
        } else {
            fullPolls = 0;
            // Waiting polls are spaced about half a second apart.
            pollStatus(0.5f);
        }
    }

    /**
     * Sends the next status poll after a pause on libGDX's timer, so the pause never holds up the
     * render thread that parses the replies.
     */
    private void pollStatus(float delaySeconds) {
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                serverCallStatusRoom.doCall(true);
            }
        }, delaySeconds);
    }

    public void createUi(Table table) {
        Label.LabelStyle plStyleSmall = new Label.LabelStyle();
        plStyleSmall.fontColor = new Color(1, 1, 1, 1);
        plStyleSmall.font = getFontSmall();

        // create players table
        tblPlayers = new Table();
        tblPlayers.align(Align.topLeft);
        table.add(tblPlayers).colspan(3).width(900).height(575).padTop(20);
        table.row();
        // create timer
        Table tblTimer = new Table();
        tblTimer.align(Align.right);
        TextureRegion regTimer = GdxUtils.findRegion(getAtlIcons(), "complete_time");
        imgTimer = new Image(regTimer);
        imgTimer.setOrigin(Align.center);
        tblTimer.add(imgTimer).padRight(10);
        table.add(tblTimer).width(230);
        // timer time
        lblTimer = new Label("0:00", plStyleSmall);
        lblTimer.setAlignment(Align.left);
        table.add(lblTimer).width(360);

        // cancel
        ImageTextButton.ImageTextButtonStyle btnStyle2 = new ImageTextButton.ImageTextButtonStyle();
        btnStyle2.fontColor = new Color(1, 1, 1, 1);
        btnStyle2.font = getFontSmall();
        btnStyle2.imageUp = GdxUtils.findRegionDrawable(getAtlMenus(), "btn_common_n");
        btnStyle2.imageDown = GdxUtils.findRegionDrawable(getAtlMenus(), "btn_common_f");
        btnStyle2.imageDisabled = GdxUtils.findRegionDrawable(getAtlMenus(), "btn_common_d");
        btnCancel = new ImageTextButton(Language.get().getDictionary("Cancel"), btnStyle2);
        btnCancel.getLabelCell().padLeft(-360);
        btnCancel.getLabel().setFontScale(1.5f);
        btnCancel.addListener(clickCancel);
        table.add(btnCancel);

        // The close button loses all its listeners and takes the cancel path instead, so closing
        // also waits for cancel_room rather than hiding at once.
        getBtnClose().clearListeners();
        getBtnClose().addListener(clickCancel);
    }

    public void update(float dt) {
        setLanguage();
        super.update(dt);
        if (room != null) {
            // Taken before parsing, since the parse sends the next poll, whose reply may be stored
            // at once.
            String data = room;
            room = null;
            updateRoom(data);
        }
        // A searchStart of 0 means no search is running, and the first shown frame starts one.
        if (searchStart == 0 && getStatus() == Status.Show) {
            start();
        } else if (searchStart > 0) {
            // Whole seconds since start. For example, 75 seconds gives mins 1 and secs 15, shown
            // as "1:15", and 65 seconds gives "1:05".
            long time = (System.currentTimeMillis() - searchStart) / 1000;
            if (timeSecs != time) {
                // change timer
                timeSecs = time;
                long secs = timeSecs % 60;
                long mins = timeSecs / 60;
                String value = mins + ":" + (secs < 10 ? "0" : "") + secs;
                lblTimer.setText(value);
            }
            // Swings the timer icon ±60 degrees on a 2000 ms sine cycle. At 500 ms into the cycle,
            // sin(π/2)·60 gives 60 degrees.
            float rot = MathUtils.sin(2 * MathUtils.PI * ((System.currentTimeMillis() % 2000) / 2000.0f)) * 60f;
            imgTimer.setRotation(rot);
        }
    }

    private ClickListener clickCancel = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            getOwner().getGame().getSounds().playSound("sounds/fxs/button.mp3", 1, 1, 1.0f);
            // Ignored once a full room has been seen. The popup stays until cancel_room replies,
            // because its handlers do the hiding.
            if (fullPolls <= 0)
                serverCallCancelRoom.doCall();
        }
    };

    private ServerCall serverCallAskRoom = new ServerCall("ask_room") {
        @Override
        public void success(Object... response) {
            if (room == null) {
                room = response[0].toString();
            }
        }

        @Override
        public void error(Object... response) {
            // The server does not know this player. The search stops and, if the owner is the home
            // screen, the player is requested again.
            if ("no player for this socket".equals(response[0].toString())) {
                searchStart = 0;
                hide();
                if (getOwner() instanceof HomeScreen)
                    ((HomeScreen) getOwner()).sendGetPlayer();
            } else if ("no room for this socket".equals(response[0].toString())) {
                // Without a room on the server, the search restarts with a fresh ask_room and a
                // reset timer.
                start();
            } else
                repeatCall();
        }
    };

    private ServerCall serverCallCancelRoom = new ServerCall("cancel_room") {
        @Override
        public void success(Object... response) {
            searchStart = 0;
            hide();
        }

        @Override
        public void error(Object... response) {
            // The popup closes whether or not the server confirmed the cancel.
            searchStart = 0;
            hide();
            repeatCall();
        }
    };

    private ServerCall serverCallStatusRoom = new ServerCall("status_room") {
        @Override
        public void success(Object... response) {
            // Stored for the next update like the ask_room reply: the player list is rebuilt on
            // the render thread, never while it draws.
            if (room == null) {
                room = response[0].toString();
            }
        }

        @Override
        public void error(Object... response) {
            // Errors are handled only while a search runs, so replies arriving after a cancel or
            // the switch to the game change nothing.
            if (searchStart > 0) {
                if ("no player for this socket".equals(response[0].toString())) {
                    searchStart = 0;
                    hide();
                } else if ("no room for this socket".equals(response[0].toString())) {
                    start();
                } else repeatCall();
            }
        }
    };

    /**
     * Player objects reused across polls by id. start clears them, so a new search loads every
     * player afresh.
     */
    private ArrayList<Player> players = new ArrayList<Player>();

    /**
     * Must be called with a non-null type before the popup is shown, since start sends
     * type.getValue(). The vs1, vs2 and vs3 titles show 2, 3 and 4 players.
     */
    public void setType(Room.Type type) {
        this.type = type;
        switch (type) {
            case vs1:
                setTitle("2 " + Language.get().getDictionary("Players"));
                break;
            case vs2:
                setTitle("3 " + Language.get().getDictionary("Players"));
                break;
            case vs3:
                setTitle("4 " + Language.get().getDictionary("Players"));
                break;
            default:
                setTitle(type.getValue());
                break;
        }
    }

    @Override
    public void show() {
        super.show();
        // The local player's team is cleared before a new search begins.
        Player.get().setTeam(null);
        getOwner().getGame().getServer().addCall(serverCallAskRoom);
        getOwner().getGame().getServer().addCall(serverCallCancelRoom);
        getOwner().getGame().getServer().addCall(serverCallStatusRoom);
    }

    @Override
    public void hide() {
        // Unregisters the three calls that show registered, so each showing adds them once and
        // each hide removes them.
        super.hide();
        getOwner().getGame().getServer().remCall(serverCallAskRoom);
        getOwner().getGame().getServer().remCall(serverCallCancelRoom);
        getOwner().getGame().getServer().remCall(serverCallStatusRoom);
    }
}
