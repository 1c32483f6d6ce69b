/*
 * Shows one item in a popup with its picture, level, description and two buttons, and sends buy or
 * evolve requests to the home screen. setItem only stores the item and clears a dirty flag. The
 * next update then rewrites every widget once and sets the flag, so the widgets built in createUi
 * must exist before that happens. A language change clears the same flag so the price text is
 * written again. The gem and coin checks in update enable or disable the buttons, and the click
 * listeners repeat those checks before calling the screen.
 */
package com.lanvovo.infectorsonline.home;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton.ImageTextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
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

public class ItemDetailPopup extends SimplePopup
{
	/**
	 * Evolve costs are indexed by the item's current level, so only levels 0 to 9 have a price
	 * and level 10 is the top. For example, prices[2] = 40 * 20 = 800 coins.
	 */
	private static final int pricesMult = 20;
	private static final int[] prices = { 0, 20 * pricesMult, 40 * pricesMult, 80 * pricesMult, 160 * pricesMult, 320 * pricesMult, 640 * pricesMult,
			1250 * pricesMult, 2500 * pricesMult, 5000 * pricesMult };

	private Image imgItem;
	private Label lblLevel;
	private Label lblDescription;
	private Image imgItemBuy;
	private Label lblCost;
	private Image imgGem;
	private ImageTextButton btnBuy;
	private ImageTextButton btnEvolve;

	private Item item;
	/**
	 * False means the widgets no longer match the item; update sets it to true after it rewrites
	 * them.
	 */
	private boolean setItem = false;
	/**
	 * Supplies the empty-slot texture and the item textures indexed by item id.
	 */
	private ItemsPopup itemsPopup;

	public ItemDetailPopup(MenuBaseScreen owner, ItemsPopup parent)
	{
		// Placeholder title; the first refresh in update replaces it with the item name.
		super(owner, false, "? Item ?", false, false);
		this.itemsPopup = parent;
	}

	public Item getItem()
	{
		return item;
	}

	public void setItem(Item item)
	{
		// A null argument is ignored, so the item already shown stays and no refresh is requested.
		if (item == null) return;
		this.item = item;
		setItem = false;
	}

	private void setLanguage()
	{
		// Acts only when the language reports a change under index 2, and clears that flag so the
		// text is set once per change.
		if (Language.get().hasChanged(2))
		{
			Language.get().setChanged(2, false);

			lblCost.setText(Language.get().getDictionary("Price"));
			btnEvolve.setText(Language.get().getDictionary("Evolve"));
			// The shown item's copies and price are written again over the word.
			setItem = false;
		}
	}

	@Override
	public void createUi(Table mainTable)
	{
		LabelStyle style = new LabelStyle();
		style.fontColor = new Color(1.0f, 1.0f, 1.0f, 1.0f);
		style.font = getFontSmall();

		Table table = new Table();
		table.align(Align.topLeft);
		table.setFillParent(true);

		// Starts with the empty-slot texture at 1.5 times its size until update puts in the item's
		// drawable.
		imgItem = new Image(itemsPopup.getTexEquipEmpty());
		table.add(imgItem).size(itemsPopup.getTexEquipEmpty().getRegionWidth() * 1.5f, itemsPopup.getTexEquipEmpty().getRegionHeight() * 1.5f);
		lblLevel = new Label("Level: 0", style);
		lblLevel.setFontScale(1.5f);
		table.add(lblLevel).colspan(2).align(Align.bottomLeft);
		table.row();

		TextureRegion line = GdxUtils.findRegion(getAtlMenus(), "_line");
		table.add(new Image(line)).colspan(3).expandX();
		table.row();

		lblDescription = new Label("Can do!", style);
		lblDescription.setFontScale(1.25f);
		lblDescription.setAlignment(Align.topLeft);
		table.add(lblDescription).colspan(3).size(880, 325).padLeft(10);
		table.row();

		table.add(new Image(line)).colspan(3).expandX();
		table.row();

		ImageTextButtonStyle btnBuyStyle = new ImageTextButtonStyle();
		btnBuyStyle.fontColor = new Color(1.0f, 1.0f, 1.0f, 1.0f);
		btnBuyStyle.disabledFontColor = new Color(0.3f, 0.3f, 0.3f, 1.0f);
		btnBuyStyle.font = getFontSmall();
		btnBuyStyle.imageUp = GdxUtils.findRegionDrawable(getAtlMenus(), "btn_common_n");
		btnBuyStyle.imageDown = GdxUtils.findRegionDrawable(getAtlMenus(), "btn_common_f");
		btnBuyStyle.imageDisabled = GdxUtils.findRegionDrawable(getAtlMenus(), "btn_common_d");

		// Placeholder text that update replaces; the negative label padding, like the pads on the
		// images added below, makes the label and images overlap inside the button.
		btnBuy = new ImageTextButton(" 1 x 10", btnBuyStyle);
		btnBuy.getLabelCell().padLeft(-375);
		btnBuy.addListener(clickBuy);
		table.add(btnBuy).align(Align.right).padTop(-20);

		imgItemBuy = new Image(itemsPopup.getTexEquipEmpty());
		imgItemBuy.setOrigin(Align.center);
		imgItemBuy.setScale(0.5f);
		btnBuy.add(imgItemBuy).padLeft(-525);

		imgGem = new Image(GdxUtils.findRegion(getAtlIcons(), "shop_btn_gem_f"));
		btnBuy.add(imgGem).padLeft(-200);

		lblCost = new Label(Language.get().getDictionary("Price"), style);
		lblCost.setFontScale(1.25f);
		table.add(lblCost);

		btnEvolve = new ImageTextButton(Language.get().getDictionary("Evolve"), btnBuyStyle);
		btnEvolve.getLabelCell().padLeft(-375);
		btnEvolve.getLabel().setFontScale(1.5f);
		btnEvolve.addListener(clickEvolve);
		table.add(btnEvolve).align(Align.right).padTop(-20);

		mainTable.add(table);

		// The content table is made touchable so the buttons in it receive clicks.
		getTableContent().setTouchable(Touchable.enabled);
	}

	@Override
	public void update(float delta)
	{
		setLanguage();
		// A null lblLevel means createUi has not run yet, so the refresh waits and the flag stays
		// false.
		if (!setItem && item != null && lblLevel != null)
		{
			setItem = true;
			setTitle(item.getName());

			// The texture array is indexed by item id, so the id must be within its length.
			TextureRegionDrawable drawableItem = GdxUtils.toDrawable(itemsPopup.getTexEquipItemN()[item.getId()]);
			imgItem.setDrawable(drawableItem);
			imgItemBuy.setDrawable(drawableItem);

			lblLevel.setText(Language.get().getDictionary("Level") + ": " + item.getLevel());

			lblDescription.setText(item.getDescription());

			// Buy Button
			if (item.getLevel() == 0)
			{
				btnBuy.setText(" 1 x 50");
			}
			else
			{
				btnBuy.setText(" 1 x 10");
			}
			// The first copy costs 50 gems and later copies cost 10. For example, a level 0 item
			// with 30 gems greys both images and disables the button.
			if (Player.get().getGems() >= (item.getLevel() == 0 ? 50 : 10))
			{
				imgItemBuy.setColor(1f, 1f, 1f, 1f);
				imgGem.setColor(1f, 1f, 1f, 1f);
				btnBuy.setDisabled(false);
			}
			else
			{
				imgItemBuy.setColor(0.5f, 0.5f, 0.5f, 1f);
				imgGem.setColor(0.5f, 0.5f, 0.5f, 1f);
				btnBuy.setDisabled(true);
			}

			// Evolve Button; at the top level only the copies show.
			boolean top = item.getLevel() >= prices.length;
			// Copies needed are (level + 1) squared. A level 2 item with 5 copies shows "5 / 9"
			// and then 800, from prices[2]. At level 10 or above only the amount shows, so prices
			// is never indexed past its end.
			lblCost.setText(top ? "" + item.getAmount() : item.getAmount() + " / " + (int) Math.pow(item.getLevel() + 1, 2) + "\n" + prices[item.getLevel()]);
			// The top test comes first, so the short-circuit stops prices[item.getLevel()] from
			// being read out of range.
			if (top || item.getAmount() < Math.pow(item.getLevel() + 1, 2) || Player.get().getCoins() < prices[item.getLevel()])
			{
				btnEvolve.setDisabled(true);
			}
			else
			{
				btnEvolve.setDisabled(false);
			}
		}

		// The base popup update runs after the refresh on every frame.
		super.update(delta);
	}

	private ClickListener clickBuy = new ClickListener()
	{
		@Override
		public void clicked(InputEvent event, float x, float y)
		{
			getOwner().getGame().getSounds().playSound("sounds/fxs/button.mp3", 1.0f, 1.0f, 1.0f);

			// The gem rule is checked again here, so no request is sent when gems are short.
			if (Player.get().getGems() < (item.getLevel() == 0 ? 50 : 10)) return;

			GA.getInstance().event("Home", "Items", "Buy", item.getName(), 1f);
			((HomeScreen) getOwner()).sendBuyItem(item.getId());
		}
	};

	private ClickListener clickEvolve = new ClickListener()
	{
		@Override
		public void clicked(InputEvent event, float x, float y)
		{
			getOwner().getGame().getSounds().playSound("sounds/fxs/button.mp3", 1.0f, 1.0f, 1.0f);

			if (item != null && getOwner() instanceof HomeScreen)
			{
				GA.getInstance().event("Home", "Items", "Evolve", item.getName(), 1f);

				// The level, copy and coin rules from update are checked again before sending the request.
				if (item.getLevel() < prices.length && item.getAmount() >= Math.pow(item.getLevel() + 1, 2) && Player.get().getCoins() >= prices[item.getLevel()])
				{
					((HomeScreen) getOwner()).sendEvolveItem(item.getId());
					// Hides the popup and drops the item. Later updates skip the refresh and
					// evolve clicks do nothing until setItem gives a new item.
					hide();
					item = null;
					getOwner().getGame().getSounds().playSound("sounds/fxs/evolve.mp3", 1.0f, 1.0f, 1.0f);
				}
			}
		}
	};
}
