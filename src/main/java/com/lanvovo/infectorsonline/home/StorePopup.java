package com.lanvovo.infectorsonline.home;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.pay.Offer;
import com.badlogic.gdx.pay.OfferType;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.lanvovo.infectorsonline.Configurations;
import com.lanvovo.infectorsonline.ads.AdService;
import com.lanvovo.infectorsonline.analytics.GA;
import com.lanvovo.infectorsonline.assets.Language;
import com.lanvovo.infectorsonline.connection.ServerCall;
import com.lanvovo.infectorsonline.engine.Player;
import com.lanvovo.infectorsonline.engine.Prize;
import com.lanvovo.infectorsonline.util.GdxUtils;

import java.util.Arrays;

/**
 * The shop. Tab 0 sells coins for gems, tab 1 gems for real money through the PurchaseManager, and
 * tab 2 a refill to full lives for gems and one life per rewarded video. Coins, gems and lives are
 * only ever changed by the server: every purchase is one buy_store(tab, index) call, answered by
 * buy_store with no values or by buy_store_error with a reason.
 */
public class StorePopup extends TabPopup {

    private static final long LIFE_MILLIS = 30 * 60000;
    /**
     * Coin packs of tab 0, in offer order. Offers priced in gems are of type Coin; the video is of
     * type Video.
     */
    private static final Prize[] COINS = {
            prize(Prize.Type.Coin, 10, Prize.Reward.Coin, 1000),
            prize(Prize.Type.Coin, 50, Prize.Reward.Coin, 6000),
            prize(Prize.Type.Coin, 100, Prize.Reward.Coin, 13000),
    };
    /**
     * Gem packs of tab 1 and their billing identifiers, in the same order. Prize has no gem
     * reward, so gems stay plain counts.
     */
    private static final int[] GEMS = {100, 550, 1200};
    private static final String[] SKUS = {"gems_100", "gems_550", "gems_1200"};
    private static final Prize REFILL = prize(Prize.Type.Coin, 20, Prize.Reward.Life, Configurations.FULL_LIVES);
    private static final Prize VIDEO = prize(Prize.Type.Video, 0, Prize.Reward.Life, 1);

    private final HomeScreen home;
    /**
     * Indexed by offer: tab * 3 + index, so 0-2 coins, 3-5 gems, 6 refill and 7 video.
     */
    private ImageTextButton[] btnOffers = new ImageTextButton[8];
    private Label lblLives;
    private Label lblTime;
    private Label lblRefill;
    private Table tblTimer;

    private boolean setPlayer = false;
    private boolean full;
    private long shownSecond;
    /**
     * Tab asked for before the first update built the tabs, or -1.
     */
    private int pendingTab = -1;
    private PurchaseManager installedManager;

    public StorePopup(HomeScreen owner) {
        super(owner, Language.get().getDictionary("SHOP"), new String[]{"Coins", "Gems", "Lives"}, true);
        this.home = owner;
    }

    private static Prize prize(Prize.Type type, int price, Prize.Reward reward, int amount) {
        Prize prize = new Prize(type);
        prize.setPrice(price);
        prize.getRewards().add(reward);
        prize.getAmounts().add(amount);
        return prize;
    }

    /**
     * Only clears the flag, because it also runs on the socket thread. The next update redraws
     * the offers from Player.get().
     */
    public void setPlayer() {
        setPlayer = false;
    }

    /**
     * HomeScreen calls this right after show(), possibly before the first update has built the
     * tabs. The index is then kept and applied by that update.
     */
    @Override
    public void setTab(int index) {
        if (getTableContent() == null) pendingTab = index;
        else super.setTab(index);
    }

    @Override
    public void hide() {
        super.hide();
        release();
    }

    /**
     * buy_store is dropped once the popup closes with no reply pending; a pending reply drops it
     * when it arrives.
     */
    private void release() {
        if ((getStatus() == Status.Hide || getStatus() == Status.Hiding) && !serverCallBuyStore.isWaiting()) {
            home.getGame().getServer().remCall(serverCallBuyStore);
        }
    }

    /**
     * Runs on the render thread, since billing and ad callbacks come on others. buy_store is
     * registered here, as those may arrive while the popup is hidden.
     */
    private void send(final int tab, final int index) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                GA.getInstance().event("Home", "Store", "Buy", tab + "-" + index, 1f);
                home.getGame().getServer().addCall(serverCallBuyStore);
                serverCallBuyStore.setReady();
                serverCallBuyStore.doCall(tab, index);
            }
        });
    }

    /**
     * Server, billing and ad callbacks come on other threads, so the outcome runs on the render
     * thread. A null key is a purchase done; any other key is the message to show.
     */
    private void done(final String key) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (key == null) {
                    // The server changed the player: fetching it refreshes the header and popups.
                    home.sendGetPlayer();
                    home.getGame().getSounds().playSound("sounds/fxs/buy_item.mp3", 1, 1, 1);
                } else {
                    home.openMessage(Language.get().getDictionary("SHOP"), Language.get().getDictionary(key), false);
                }
                release();
            }
        });
    }

    private void setLanguage() {
        // The flag is cleared so texts are reset once per language change. Button texts follow
        // on the refresh it triggers.
        if (Language.get().hasChanged(8)) {
            Language.get().setChanged(8, false);
            setTitle(Language.get().getDictionary("SHOP"));
            lblRefill.setText(Language.get().getDictionary("Refill"));
            setPlayer = false;
        }
    }

    /**
     * Tabs are built in order from 0, once. Each offer is a row: icon, amount, button.
     */
    @Override
    public void createUi(int tab, Table table) {
        Label.LabelStyle style = new Label.LabelStyle(getFontLarge(), new Color(1, 1, 1, 1));
        switch (tab) {
            case 0:
                for (int i = 0; i < COINS.length; i++) {
                    addOffer(table, "shop_img_coin", new Label("" + COINS[i].getAmounts().get(0), style), "shop_btn_gem", i);
                }
                break;
            case 1:
                for (int i = 0; i < GEMS.length; i++) {
                    addOffer(table, "shop_img_gem", new Label("" + GEMS[i], style), "shop_btn_dollar", 3 + i);
                }
                break;
            case 2:
                // Lives now, and the time to the next regenerated one while not full
                lblLives = new Label("", style);
                lblTime = new Label("", style);
                tblTimer = new Table();
                tblTimer.add(new Image(GdxUtils.findRegion(getAtlIcons(), "icon_timer")));
                tblTimer.add(lblTime);
                table.add(new Image(GdxUtils.findRegion(getAtlIcons(), "shop_life_life"))).pad(20);
                table.add(lblLives).expandX().align(Align.left);
                table.add(tblTimer);
                table.row();
                lblRefill = new Label(Language.get().getDictionary("Refill"), style);
                addOffer(table, "shop_life_life", lblRefill, "shop_btn_gem", 6);
                addOffer(table, "shop_life_life", new Label("+" + VIDEO.getAmounts().get(0), style), null, 7);
                break;
        }
    }

    /**
     * The button shows icon + "_n" (pressed: "_f") before its text, or no icon when icon is null.
     */
    private void addOffer(Table table, String img, Label label, String icon, int offer) {
        ImageTextButton.ImageTextButtonStyle style = new ImageTextButton.ImageTextButtonStyle();
        style.font = getFontSmall();
        style.fontColor = new Color(1, 1, 1, 1);
        style.disabledFontColor = new Color(0.3f, 0.3f, 0.3f, 1);
        style.up = GdxUtils.findRegionDrawable(getAtlMenus(), "btn_common_n");
        style.down = GdxUtils.findRegionDrawable(getAtlMenus(), "btn_common_f");
        style.disabled = GdxUtils.findRegionDrawable(getAtlMenus(), "btn_common_d");
        if (icon != null) {
            style.imageUp = GdxUtils.findRegionDrawable(getAtlIcons(), icon + "_n");
            style.imageDown = GdxUtils.findRegionDrawable(getAtlIcons(), icon + "_f");
        }
        btnOffers[offer] = new ImageTextButton("", style);
        btnOffers[offer].setUserObject(offer);
        btnOffers[offer].addListener(clickBuy);

        table.add(new Image(GdxUtils.findRegion(getAtlIcons(), img))).pad(20);
        table.add(label).expandX().align(Align.left);
        table.add(btnOffers[offer]).pad(20);
        table.row();
    }

    /**
     * Redraws every offer from the player, the billing and the ads.
     */
    private void refresh() {
        int gems = Player.get().getGems();
        for (int i = 0; i < COINS.length; i++) {
            btnOffers[i].setText(" " + COINS[i].getPrice());
            btnOffers[i].setDisabled(gems < COINS[i].getPrice());
        }

        PurchaseManager manager = home.getGame().getPurchaseManager();
        // Installed once, with the gem packs as consumables
        if (manager != null && manager != installedManager) {
            installedManager = manager;
            PurchaseManagerConfig config = new PurchaseManagerConfig();
            for (String sku : SKUS) {
                config.addOffer(new Offer().setType(OfferType.CONSUMABLE).setIdentifier(sku));
            }
            manager.install(purchaseObserver, config, true);
        }
        boolean billing = manager != null && manager.installed();
        for (int i = 0; i < SKUS.length; i++) {
            // The store's local price once known, else a plain label
            Information info = billing ? manager.getInformation(SKUS[i]) : null;
            String price = info != null ? info.getLocalPricing() : null;
            btnOffers[3 + i].setText(" " + (price != null ? price : Language.get().getDictionary(billing ? "Buy" : "Not available")));
            btnOffers[3 + i].setDisabled(!billing);
        }

        // Lives count as HomeScreen counts them: one more per 30 minutes since the last loss, up
        // to full.
        Player p = Player.get();
        long seg = System.currentTimeMillis() - p.getLifeLost();
        boolean regen = p.getLives() < Configurations.FULL_LIVES && p.getLifeLost() > 0 && seg > 0;
        int lives = regen ? Math.min(Configurations.FULL_LIVES, p.getLives() + (int) ((seg - 1) / LIFE_MILLIS)) : p.getLives();
        full = lives >= Configurations.FULL_LIVES;
        lblLives.setText(lives + " / " + Configurations.FULL_LIVES);
        tblTimer.setVisible(regen && !full);
        if (regen && !full) {
            // Time left of the running period, shown as mm:ss
            long left = LIFE_MILLIS - (seg - 1) % LIFE_MILLIS - 1;
            int min = (int) (left / 60000);
            int sec = (int) (left / 1000 % 60);
            lblTime.setText((min < 10 ? "0" : "") + min + ":" + (sec < 10 ? "0" : "") + sec);
        }
        btnOffers[6].setText(" " + (full ? Language.get().getDictionary("Full") : "" + REFILL.getPrice()));
        btnOffers[6].setDisabled(full || gems < REFILL.getPrice());

        AdService ads = home.getGame().getAdService();
        boolean video = ads != null && ads.isRewardedLoaded();
        btnOffers[7].setText(Language.get().getDictionary(full ? "Full" : video ? "Watch a video" : "Not available"));
        btnOffers[7].setDisabled(full || !video);
    }

    @Override
    public void update(float delta) {
        super.update(delta);
        setLanguage();

        if (pendingTab >= 0) {
            setTab(pendingTab);
            pendingTab = -1;
        }

        // Redrawn after setPlayer(), and once a second while open for the lives timer, the video
        // availability and prices that billing learns late.
        long second = System.currentTimeMillis() / 1000;
        if (!setPlayer || (getStatus() != Status.Hide && second != shownSecond)) {
            setPlayer = true;
            shownSecond = second;
            refresh();
        }
    }

    private ClickListener clickBuy = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            home.getGame().getSounds().playSound("sounds/fxs/button.mp3", 1, 1, 1);
            if (event.getListenerActor() == null || event.getListenerActor().getUserObject() == null) return;

            // Disabled buttons still report clicks, so the rules of refresh are checked again here
            // (full as refresh last counted it).
            int offer = (Integer) event.getListenerActor().getUserObject();
            int gems = Player.get().getGems();
            PurchaseManager manager = home.getGame().getPurchaseManager();
            AdService ads = home.getGame().getAdService();
            if (offer < 3) {
                if (gems < COINS[offer].getPrice()) done("Not enough gems");
                else send(0, offer);
            } else if (offer < 6) {
                if (manager != null && manager.installed()) manager.purchase(SKUS[offer - 3]);
            } else if (offer == 6 && !full) {
                if (gems < REFILL.getPrice()) done("Not enough gems");
                else send(2, 0);
            } else if (offer == 7 && !full && ads != null && ads.isRewardedLoaded()) {
                ads.setAdRewardedListener(adRewardedListener);
                ads.showRewarded();
            }
        }
    };

    private PurchaseObserver purchaseObserver = new PurchaseObserver() {
        @Override
        public void handleInstall() {
            // Local prices are known from now on.
            setPlayer();
        }
        @Override
        public void handleInstallError(Throwable e) {
            setPlayer();
        }
        @Override
        public void handleRestore(Transaction[] transactions) {
        }
        @Override
        public void handleRestoreError(Throwable e) {
        }
        @Override
        public void handlePurchase(Transaction transaction) {
            // The gems are credited by the server, for the pack this identifier names.
            int index = Arrays.asList(SKUS).indexOf(transaction.getIdentifier());
            if (index >= 0 && transaction.isPurchased()) send(1, index);
            else done("Purchase failed");
        }
        @Override
        public void handlePurchaseError(Throwable e) {
            done("Purchase failed");
        }
        @Override
        public void handlePurchaseCanceled() {
            done("Purchase cancelled");
        }
    };

    private AdService.AdRewardedListener adRewardedListener = new AdService.AdRewardedListener() {
        @Override
        public void onReward(int amount, String type) {
            send(2, 1);
        }
        @Override
        public void onClosed() {
            // The video offer follows isRewardedLoaded on the next refresh.
            setPlayer();
        }
    };

    private ServerCall serverCallBuyStore = new ServerCall("buy_store") {
        @Override
        public void success(Object... values) {
            done(null);
        }
        @Override
        public void error(Object... values) {
            // Too few gems is the only refusal told apart; any other is a failed purchase.
            done(values.length > 0 && ServerCall.NO_COINS.equals(String.valueOf(values[0])) ? "Not enough gems" : "Purchase failed");
        }
    };
}
