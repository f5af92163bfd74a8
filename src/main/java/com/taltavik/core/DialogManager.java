package com.taltavik.core;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SimpleList;
import com.taltavik.riextensions.utilities.ParamMap;
import com.taltavik.stuntextreme.TargetManager;

/**
 * Builds the in-game ConfirmDialog and lays it over the current screen as a child screen. The
 * parameters: "id" (the dialog's stateCode, reported back with the chosen button), "title",
 * "message", "buttons" (String[]), optional "timeout" (seconds until it closes itself) and
 * "replyToApp" (true: the choice goes to GameApp.onDialogResult). Must run on the render thread.
 */
public class DialogManager {
    public static SimpleList<ConfirmDialog> dialogs = new SimpleList<ConfirmDialog>();

    private static final int dialogWidth = 520;
    private static final int dialogHeight = 300;
    private static final int buttonWidth = 140;
    private static final int buttonHeight = 50;

    public static void show(ParamMap params) {
        if (GameManager.currentCanvas == null) {
            return;
        }
        String[] options = params.get("buttons") instanceof String[] ? (String[]) params.get("buttons") : new String[]{"Ok"};
        BitmapFont font = Bitmap.font;
        if (Fonts.font == null) {
            Fonts.font = font;
        }

        ConfirmDialog dialog = new ConfirmDialog();
        dialog.stateCode = params.get("id") instanceof Integer ? (Integer) params.get("id") : 0;
        dialog.replyToApp = Boolean.TRUE.equals(params.get("replyToApp"));
        dialog.width = dialogWidth;
        dialog.height = dialogHeight;
        dialog.tint = new Color(0.12f, 0.15f, 0.24f, 1);
        dialog.background = panel();
        dialog.titleLabel = new WrappedText(font, dialogWidth - 40, 40, text(params.get("title")), 1.0f);
        dialog.messageLabel = new WrappedText(font, dialogWidth - 40, 110, text(params.get("message")), 1.0f);
        if (params.get("timeout") instanceof Number) {
            dialog.timer = new Timer(((Number) params.get("timeout")).floatValue());
            dialog.timer.start();
        }

        // Buttons side by side along the bottom of the panel, the first one focused.
        TargetManager.queueTargets(TargetManager.targets);
        TargetManager.reset();
        dialog.buttons = new PopupPanel[options.length];
        float step = (float) dialogWidth / options.length;
        float left = GameManager.screenWidth / 2 - dialogWidth / 2;
        float y = GameManager.screenHeight / 2 + dialogHeight / 2 - buttonHeight / 2 - 20;
        for (int i = 0; i < options.length; i++) {
            GameSprite target = GameSprite.create(i, left + step * i + step / 2, y, buttonWidth, buttonHeight);
            target.name = options[i];
            PopupPanel button = new PopupPanel(dialog, target, panel(),
                    new WrappedText(font, buttonWidth, buttonHeight, options[i], 1.0f), i);
            button.tint = i == 0 ? new Color(0.16f, 0.52f, 0.24f, 1) : new Color(0.6f, 0.2f, 0.2f, 1);
            dialog.buttons[i] = button;
            TargetManager.addTargetAndSelect(button, i == 0);
        }

        ConfirmDialog.waitingForInput = true;
        dialogs.add(dialog);
        GameManager.currentCanvas.childScreens.add(dialog);
    }

    /**
     * Closes the dialog shown last.
     */
    public static void hide() {
        if (dialogs.size() > 0) {
            dialogs.get(dialogs.size() - 1).close();
        }
    }

    private static String text(Object value) {
        return value == null ? "" : value.toString();
    }

    private static NinePatchDrawable panel() {
        return new NinePatchDrawable(new NinePatch(Bitmap.pixel.sprite, 0, 0, 0, 0));
    }
}
