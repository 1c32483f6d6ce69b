/*
 * Shows the end-of-match popup: a win or loss image, the summed coin, trophy and item rewards, and
 * back and repeat controls. createUi builds the six-column reward table and the rotating effect
 * image, and createSubMenu adds the controls. setPrize must run after createUi because it writes
 * into the widgets that createUi creates. Both controls request the main screen and differ only in
 * the HomeScreen.repeat flag they set. update relabels texts after a language change and turns the
 * effect image each tick.
 */
package com.lanvovo.infectorsonline.engine;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.lanvovo.infectorsonline.Configurations;
import com.lanvovo.infectorsonline.InfectorsOnline;
import com.lanvovo.infectorsonline.assets.Language;
import com.lanvovo.infectorsonline.home.HomeScreen;
import com.lanvovo.infectorsonline.home.SimplePopup;
import com.lanvovo.infectorsonline.util.GdxUtils;
import com.lanvovo.infectorsonline.util.MenuBaseScreen;

public class FinishPopup extends SimplePopup {
	
	private TextureRegion texStar, texKill;
	/**
	 * Item icons indexed by the item id carried in a prize amount; the array order in createUi
	 * decides which id maps to which icon.
	 */
	private TextureRegion[] texEquipItemN;
	private Prize prize;
	private Image imgState;
	private Image imgCoin;
	private Image imgTrophy;
	private Image imgEffect;
	private Image imgItem;
	private Label lblTrophys;
	private Label lblCoins;
	private Label lblItems;
	private Label lblMessage;
	private Label lblBack;
	private Label lblRepeat;
	/**
	 * Remembered so setLanguage can choose the matching title again after a language change.
	 */
	private boolean winner;
	/**
	 * Shared by the back button and its label, so clicking either one triggers it.
	 */
	private ClickListener clickListenerBack = new ClickListener(){
		
		@Override
		public void clicked (InputEvent event, float x, float y) {
			HomeScreen.repeat = false;
			InfectorsOnline.setFutureScreen(InfectorsOnline.Screens.MAIN);
		}
		
	};
	private ClickListener clickListenerRepeat = new ClickListener(){
		
		@Override
		public void clicked (InputEvent event, float x, float y) {
			HomeScreen.repeat = true;
			InfectorsOnline.setFutureScreen(InfectorsOnline.Screens.MAIN);
		}
		
	};

	public FinishPopup(MenuBaseScreen main) {
		// The title starts as the winner text; setPrize replaces it on a loss.
		super(main, true, Language.get().getDictionary("Winner") + "!", true, false);
	}

	public void setPrize(boolean win, Prize prize) {
		this.winner = win; 
		if(win) {
			setTitle(Language.get().getDictionary("Winner") + "!");
			imgState.setDrawable(GdxUtils.toDrawable(texStar));
			imgEffect.setVisible(true);
		} else {
			setTitle(Language.get().getDictionary("Loser"));
			imgState.setDrawable(GdxUtils.toDrawable(texKill));
			imgEffect.setVisible(false);
		}
		
		// Rewards and amounts are parallel lists read at the same index. Coin and trophy amounts
		// are summed. For an item, the amount is an item id, and only entries with the first id
		// seen are counted: items 3, 3, 5 give itemId 3 and items 2. Reward values not listed in
		// the switch are skipped.
		int coins = 0, trophys = 0, itemId = -1, items = 0;
		for (int i=0; i < prize.getRewards().size(); i++) {
			switch (prize.getRewards().get(i)) {
			case Coin:
				coins += prize.getAmounts().get(i);
				break;
			case Trophy:
				trophys += prize.getAmounts().get(i);
				break;
			case Item:
				if(itemId == -1 || itemId == prize.getAmounts().get(i)) {
					itemId = prize.getAmounts().get(i);
					items++;
				}
				break;
			}
		}
		
		// A zero total hides the icon and blanks its label instead of showing x0.
		if(coins != 0) {
			imgCoin.setVisible(true);
			lblCoins.setText("x" + coins);
		}
		else {
			imgCoin.setVisible(false);
			lblCoins.setText("");
		}
		
		if(trophys != 0) {
			imgTrophy.setVisible(true);
			lblTrophys.setText("x" + trophys);
		}
		else {
			imgTrophy.setVisible(false);
			lblTrophys.setText("");
		}
		
		
		// itemId stays -1 when no item reward was found, and that hides the item column.
		if(itemId >= 0) {
			imgItem.setVisible(true);
			imgItem.setDrawable(GdxUtils.toDrawable(texEquipItemN[itemId]));
			
			lblItems.setText("x" + items);
		} else {
			imgItem.setVisible(false);
			lblItems.setText("");
		}
		
		this.prize = prize;
	}

	@Override
	public void createUi(Table table) {
		Label.LabelStyle pStyle = new Label.LabelStyle();
		pStyle.fontColor = new Color(1, 1, 1, 1);
		pStyle.font = getFontLarge();
		Label.LabelStyle iStyle = new Label.LabelStyle();
		iStyle.fontColor = new Color(1, 1, 1, 1);
		iStyle.font = getFontSmall();
		
		texStar = GdxUtils.findRegion(getAtlMenus(), "complete_star1");
		texKill = GdxUtils.findRegion(getAtlMenus(), "complete_kill");
		texEquipItemN = new TextureRegion[] { 
				GdxUtils.findRegion(getAtlIcons(), "nutrition_n"),
				GdxUtils.findRegion(getAtlIcons(), "spores_n"),
				GdxUtils.findRegion(getAtlIcons(), "tallow_n"),
				GdxUtils.findRegion(getAtlIcons(), "membrane_n"),
				GdxUtils.findRegion(getAtlIcons(), "mutation_n"),
				GdxUtils.findRegion(getAtlIcons(), "shield_n"),
				GdxUtils.findRegion(getAtlIcons(), "adrenaline_n"),
				GdxUtils.findRegion(getAtlIcons(), "sacrifice_n"),
				GdxUtils.findRegion(getAtlIcons(), "move_n"),
				GdxUtils.findRegion(getAtlIcons(), "extra_n")
		};
		
		// texItem only sizes the item column; setPrize swaps in the real icon.
		TextureRegion texItem = GdxUtils.findRegion(getAtlIcons(), "extra_n");
		TextureRegion texCoin = GdxUtils.findRegion(getAtlMenus(), "status_icon_coin");
		TextureRegion texTrophy = GdxUtils.findRegion(getAtlMenus(), "trophy");
		
		// Each reward icon is scaled to the narrowest of the three widths, keeping its aspect
		// ratio.
		float minWidth = Math.min(Math.min(texItem.getRegionWidth(), texCoin.getRegionWidth()), texTrophy.getRegionWidth());
		
		// Starts with the kill image, but its cell is sized from the star image, so the cell keeps
		// the same size whichever image setPrize shows.
		imgState = new Image(texKill);
		table.add(imgState)
			.size(texStar.getRegionWidth(), texStar.getRegionHeight())
			.colspan(6).pad(25.0f);
		table.row();
		
		lblMessage = new Label(Language.get().getDictionary(
									"Your prizes") +":", pStyle);
		lblMessage.setAlignment(Align.center);
		lblMessage.setFontScale(0.66f);
		table.add(lblMessage)
			.colspan(6)
			.padTop(50).padBottom(30);
		table.row();
		
		// Height after scaling to minWidth: a 120 by 90 region with minWidth 60 gives 90 / (120 /
		// 60) = 45. The item and trophy cells then get 1.1 and 1.05 times that size.
		float imgH = texItem.getRegionHeight() / (texItem.getRegionWidth() / minWidth);
		imgItem = new Image(texItem);
		table.add(imgItem).width(minWidth * 1.1f).height(imgH * 1.1f);
		lblItems = new Label("x1", iStyle);
		table.add(lblItems).align(Align.left).padLeft(10f).padRight(20f).width(80);
		
		imgH = texCoin.getRegionHeight() / (texCoin.getRegionWidth() / minWidth);
		imgCoin = new Image(texCoin);
		table.add(imgCoin).width(minWidth).height(imgH);
		lblCoins = new Label("x50", iStyle);
		table.add(lblCoins).align(Align.left).padLeft(10f).padRight(20f).width(80);
		
		imgH = texTrophy.getRegionHeight() / (texTrophy.getRegionWidth() / minWidth);
		imgTrophy = new Image(texTrophy);
		table.add(imgTrophy).width(minWidth * 1.05f).height(imgH * 1.05f);
		lblTrophys = new Label("x5", iStyle);
		table.add(lblTrophys).align(Align.left).padLeft(10f).padRight(0).width(80);
		
		TextureRegion texEffect = GdxUtils.findRegion(getAtlMenus(), "levelup_effect");
		imgEffect = new Image(texEffect);
		// imgEffect goes onto the window itself, not the table, centred in HUD coordinates. The
		// centre origin makes the scale and the rotation in update turn it in place.
		imgEffect.setX((Configurations.HUD_WIDTH - texEffect.getRegionWidth()) / 2.0f);
		imgEffect.setY((Configurations.HUD_HEIGHT - texEffect.getRegionHeight()) / 2.0f);
		imgEffect.setScale(2f);
		imgEffect.setOrigin(Align.center);
		imgEffect.setAlign(Align.center);
		getWindow().addActor(imgEffect);
		// Index 1 draws it after the window's first child and before the rest.
		imgEffect.setZIndex(1);
		imgEffect.setVisible(false);
	}

	@Override
	public void createSubMenu(Table table) {
		Label.LabelStyle bStyle = new Label.LabelStyle();
		bStyle.fontColor = new Color(1, 1, 1, 1);
		bStyle.font = getFontSmall();
		
		ImageButton button = new ImageButton(
					GdxUtils.findRegionDrawable(getAtlMenus(), "btn_common_back_n"), 
					GdxUtils.findRegionDrawable(getAtlMenus(), "btn_common_back_f")
				);
		button.addListener(clickListenerBack);
		table.add(button).padTop(-380);
		
		button = new ImageButton(
				GdxUtils.findRegionDrawable(getAtlMenus(), "btn_restart_n"), 
				GdxUtils.findRegionDrawable(getAtlMenus(), "btn_restart_f")
			);
		button.addListener(clickListenerRepeat);
		table.add(button).padTop(-380).padLeft(50);
		table.row();
		
		// Each label sits in the column under its button and shares that button's listener.
		lblBack = new Label(Language.get().getDictionary("Back"), bStyle);
		lblBack.setTouchable(Touchable.enabled);
		lblBack.addListener(clickListenerBack);
		table.add(lblBack).padTop(-220);
		
		lblRepeat = new Label(Language.get().getDictionary("Repeat"), bStyle);
		lblRepeat.setTouchable(Touchable.enabled);
		lblRepeat.addListener(clickListenerRepeat);
		table.add(lblRepeat).padTop(-220).padLeft(50);
	}
	
	@Override
	public void update(float delta) {
		// Language is checked before the base update, so the base update already sees the new
		// texts.
		setLanguage();
		
		super.update(delta);
		
		// Turns one degree per update, even while the image is hidden.
		imgEffect.rotateBy(1);
	}
	
	private void setLanguage() {
		// The flag is cleared as soon as it is read, so the relabel runs once per language change.
		// The coin, trophy and item labels hold only numbers and are left as they are.
		if(Language.get().hasChanged(10)) {
			Language.get().setChanged(10, false);
			
			if(this.winner) {
				setTitle(Language.get().getDictionary("Winner") + "!");
				
			} else {
				setTitle(Language.get().getDictionary("Loser"));
			}
			
			lblMessage.setText(Language.get().getDictionary("Your prizes") +":");
			
			lblBack.setText(Language.get().getDictionary("Back"));
			lblRepeat.setText(Language.get().getDictionary("Repeat"));
		}
	}
}
