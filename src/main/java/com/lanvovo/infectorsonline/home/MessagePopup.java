/*
 * Shows a message with either a single Ok button or a Yes/No pair and reports the user's answer
 * through a MessagePopupResults callback. createUi must build the label and buttons before
 * setMessage, setToOk or setToYesNo are used. update and both click listeners share the fireResult
 * flag, which update sets while the popup's status is Show. This keeps reports to at most one of
 * ok, yes, no or cancel per showing, and a popup that leaves Show without a button press reports
 * cancel.
 */
package com.lanvovo.infectorsonline.home;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.lanvovo.infectorsonline.assets.Language;
import com.lanvovo.infectorsonline.util.GdxUtils;
import com.lanvovo.infectorsonline.util.MenuBaseScreen;

public class MessagePopup extends SimplePopup {
    /**
     * Receiver of the answer. It may be null, and then every report is skipped. A callback may
     * replace it, which the Ok/Yes listener checks before hiding.
     */
    private MessagePopupResults messagePopupResults;
    private Label lblMessage;
    private ImageTextButton btnNo;
    private ImageTextButton btnOkYes;
    /**
     * Chooses which callback the Ok/Yes button sends (ok when true, yes when false) and which word
     * that button gets back after a language change.
     */
    private boolean isOkOnly;
    /**
     * True from the first update that sees the popup shown until a result is reported. It is the
     * one guard against reporting twice.
     */
    private boolean fireResult;

    public MessagePopup(MenuBaseScreen owner) {
        super(owner, false, Language.get().getDictionary("Message"), true, true);
    }

    public MessagePopupResults getMessagePopupResults() {
        return messagePopupResults;
    }

    public void setMessagePopupResults(MessagePopupResults messagePopupResults) {
        this.messagePopupResults = messagePopupResults;
    }

    /**
     * Valid only after createUi has built the label. The same applies to setToOk, setToYesNo and
     * setMessage.
     */
    public String getMessage() {
        return lblMessage.getText().toString();
    }

    public void setToOk() {
        isOkOnly = true;
        btnNo.setVisible(false);
        btnOkYes.setText(Language.get().getDictionary("Ok"));
    }

    public void setToYesNo() {
        isOkOnly = false;
        btnNo.setVisible(true);
        btnOkYes.setText(Language.get().getDictionary("Yes"));
    }

    private void setLanguage() {
        // Runs once per reported language change, clearing the flag first so later frames skip the
        // work. The Ok/Yes text follows isOkOnly so a relabel does not undo setToOk.
        if (Language.get().hasChanged(4)) {
            Language.get().setChanged(4, false);
            setTitle(Language.get().getDictionary("Message"));
            btnNo.setText(Language.get().getDictionary("No"));
            btnOkYes.setText(Language.get().getDictionary(isOkOnly ? "Ok" : "Yes"));
        }
    }

    public void createUi(Table table) {
        Label.LabelStyle plStyleBig = new Label.LabelStyle();
        plStyleBig.fontColor = new Color(1, 1, 1, 1);
        plStyleBig.font = getFontLarge();

        // create label
        lblMessage = new Label("Message ...", plStyleBig);
        lblMessage.setAlignment(Align.center);
        lblMessage.setFontScale(0.75f);
        // The message spans all three columns of the first row. The second row holds a 230-wide
        // empty cell, then No, then Ok/Yes.
        table.add(lblMessage).colspan(3).width(900).height(575).padTop(20);
        table.row();
        table.add().width(230);

        // NO
        ImageTextButton.ImageTextButtonStyle btnStyle1 = new ImageTextButton.ImageTextButtonStyle();
        btnStyle1.fontColor = new Color(1, 1, 1, 1);
        btnStyle1.font = getFontSmall();
        btnStyle1.imageUp = GdxUtils.findRegionDrawable(getAtlMenus(), "btn_yellow_n");
        btnStyle1.imageDown = GdxUtils.findRegionDrawable(getAtlMenus(), "btn_yellow_f");
        btnNo = new ImageTextButton(Language.get().getDictionary("No"), btnStyle1);
        // Moves the button's text 360 units left across its image. The Ok/Yes button uses the same
        // offset and 1.5 font scale.
        btnNo.getLabelCell().padLeft(-360);
        btnNo.getLabel().setFontScale(1.5f);
        btnNo.addListener(clickNo);
        table.add(btnNo);

        // YES
        ImageTextButton.ImageTextButtonStyle btnStyle2 = new ImageTextButton.ImageTextButtonStyle();
        btnStyle2.fontColor = new Color(1, 1, 1, 1);
        btnStyle2.font = getFontSmall();
        btnStyle2.imageUp = GdxUtils.findRegionDrawable(getAtlMenus(), "btn_common_n");
        btnStyle2.imageDown = GdxUtils.findRegionDrawable(getAtlMenus(), "btn_common_f");
        btnStyle2.imageDisabled = GdxUtils.findRegionDrawable(getAtlMenus(), "btn_common_d");
        btnOkYes = new ImageTextButton(Language.get().getDictionary("Yes"), btnStyle2);
        btnOkYes.getLabelCell().padLeft(-360);
        btnOkYes.getLabel().setFontScale(1.5f);
        btnOkYes.addListener(clickOkYes);
        table.add(btnOkYes);
    }

    public void update(float dt) {
        // The language refresh runs before the base update so this frame already draws current
        // texts.
        setLanguage();
        super.update(dt);
        if (getStatus() == Status.Show) {
            fireResult = true;
        } else if (fireResult) {
            fireResult = false;
            if (messagePopupResults != null) messagePopupResults.cancel();
        }
    }

    public void setMessage(String title, String message) {
        setTitle(title);
        lblMessage.setText(message);
    }

    /**
     * Clearing fireResult before the callback and before hide() stops update from also reporting
     * cancel, and stops a second click from reporting twice. A callback that opens a new message
     * (new results) keeps the popup shown with it.
     */
    private ClickListener clickOkYes = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            getOwner().getGame().getSounds().playSound("sounds/fxs/button.mp3", 1, 1, 1.0f);
            MessagePopupResults results = messagePopupResults;
            // Both branches share the fireResult guard, and isOkOnly only decides whether ok or
            // yes is reported.
            if (isOkOnly) {
                if (fireResult) {
                    fireResult = false;
                    if (messagePopupResults != null) messagePopupResults.ok();
                }
            } else {
                if (fireResult) {
                    fireResult = false;
                    if (messagePopupResults != null) messagePopupResults.yes();
                }
            }
            if (messagePopupResults == results) hide();
        }
    };

    private ClickListener clickNo = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            getOwner().getGame().getSounds().playSound("sounds/fxs/button.mp3", 1, 1, 1.0f);
            if (fireResult) {
                fireResult = false;
                if (messagePopupResults != null) messagePopupResults.no();
            }
            // Unlike Ok/Yes, No always hides, even when no() installed new results.
            hide();
        }
    };

    /**
     * Implemented by callers. Each showing calls at most one of these methods, and cancel only
     * when the popup closed without Ok, Yes or No.
     */
    public interface MessagePopupResults {
        void ok();

        void yes();

        void no();

        void cancel();
    }
}
