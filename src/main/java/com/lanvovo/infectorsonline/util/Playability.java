package com.lanvovo.infectorsonline.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Vector2;

/**
 * Input interpreter for the effects of playability.
 **/
public class Playability implements InputProcessor {
    /**
     * Size of the effects.
     */
    private int size;

    /**
     * Information regarding taps.
     */
    private boolean mayReset, tap;

    /**
     * Information regarding drags.
     */
    private boolean move;

    /**
     * Information regarding panning.
     */
    private boolean pan1, pan2;

    /**
     * Information regarding the back key.
     */
    private boolean back;

    /**
     * Coordinates regarding tapping.
     */
    private float tapX, tapY;

    /**
     * Coordinates regarding the origin of the drag.
     */
    private float tapStartX, tapStartY;

    /**
     * Coordinates regarding the end of the drag.
     */
    private float tapEndX, tapEndY;

    /**
     * Coordinates regarding the origin of the panning.
     * Only the second finger's position is referenced.
     */
    private float panStartX, panStartY;

    /**
     * Coordinates regarding the end of the panning.
     * Only the second finger's position is referenced.
     */
    private float panEndX, panEndY;

    /**
     * Coordinates of the last touch, and of the origin and end of the drag.
     */
    private Vector2 tapPosition = new Vector2(), tapStartPosition = new Vector2(), tapEndPosition = new Vector2();

    /**
     * Coordinate interpreter for the effects of playability.
     *
     * @param size Size of the effects
     */
    public Playability(int size) {
        // Set the size received externally
        this.size = size;

        // Definition of flags
        tap = move = pan1 = pan2 = back = false;
        // True so tapPositionReset works before any touch has happened.
        mayReset = true;

        // Initialization of coordinates
        tapX = tapY = tapStartX = tapStartY = tapEndX = tapEndY = panStartX = panStartY = panEndX = panEndY = 0.0f;

        // The BACK key then reaches keyDown instead of being handled by the system.
        Gdx.input.setCatchBackKey(true);
    }

    /**
     * @return True if the back key had been pressed, as a consuming getter
     */
    public boolean isBack() {
        // Returns true once per press; the flag is cleared on read.
        if (back) {
            back = false;
            return true;
        }
        return false;
    }

    /**
     * @return True if a touch occurred, as a consuming getter
     */
    public boolean isTap() {
        if (tap) {
            tap = false;
            return true;
        }
        return false;
    }

    /**
     * @return x of the touch
     */
    public float tapPositionX() {
        return tapX;
    }

    /**
     * @return y of the touch
     */
    public float tapPositionY() {
        return tapY;
    }

    /**
     * @return Previous touch position
     */
    public Vector2 tapPosition() {
        // Always the same mutable instance, which later touches overwrite.
        return tapPosition;
    }

    /**
     * Reset the position at which the previous touch occurred
     */
    public void tapPositionReset() {
        if (mayReset) {
            mayReset = false;

            // -1000 marks "no touch". It is applied once per release, because touchDown and the
            // reset itself clear mayReset.
            tapPosition.x = -1000;
            tapPosition.y = -1000;
        }
    }

    /**
     * @return True if a drag is occurring
     */
    public boolean isMove() {
        return move;
    }

    /**
     * @return x of the drag's origin
     */
    public float moveStartPositionX() {
        return tapStartX;
    }

    /**
     * @return y of the drag's origin
     */
    public float moveStartPositionY() {
        return tapStartY;
    }

    /**
     * @return Position of the drag's origin
     */
    public Vector2 moveStartPosition() {
        return tapStartPosition;
    }


    /**
     * @return x of the drag's end
     */
    public float moveEndPositionX() {
        return tapEndX;
    }

    /**
     * @return y of the drag's end
     */
    public float moveEndPositionY() {
        return tapEndY;
    }

    /**
     * @return Position of the drag's end
     */
    public Vector2 moveEndPosition() {
        return tapEndPosition;
    }

    /**
     * @return True if a panning is occurring
     */
    public boolean isPan() {
        // Both fingers must stay down; lifting either ends the pan.
        return pan1 && pan2;
    }

    /**
     * @return Panning delta
     */
    public float getPanDelta() {
        // The middle of all four points is used as the pinch centre. Fingers going from x=0 and
        // 100 to x=10 and 90 give middle 50, start distances 50 and end distances 40, so the delta
        // is 10. It is positive when the fingers close and negative when they spread.
        float middleX = (tapStartX + tapEndX + panStartX + panEndX) / 4;
        float middleY = (tapStartY + tapEndY + panStartY + panEndY) / 4;

        float delta1 = GeometryUtils.distance(middleX, middleY, tapStartX, tapStartY);
        float delta2 = GeometryUtils.distance(middleX, middleY, panStartX, panStartY);
        float delta3 = GeometryUtils.distance(middleX, middleY, tapEndX, tapEndY);
        float delta4 = GeometryUtils.distance(middleX, middleY, panEndX, panEndY);

        return (delta1 - delta3 + (delta2 - delta4)) / 2;
    }

    /**
     * @return Size of effects
     */
    public int getSize() {
        return size;
    }

    /**
     * A key was pressed.
     * Used to listen to the back key being pressed.
     *
     * @param keycode Code of the pressed key
     * @return False
     */
    @Override
    public boolean keyDown(int keycode) {
        // Returning false lets other processors also see the key.
        if (keycode == Input.Keys.BACK) {
            back = true;
        }

        return false;
    }

    /**
     * A new touch occurred.
     *
     * @param screenX Horizontal position of the touch
     * @param screenY Vertical position of the touch
     * @param pointer Finger that touched the screen (0 for the first, 1 for the second).
     * @param button  Button of the mouse that was used for the touch.
     * @return True
     */
    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // If the first finger touched the screen
        if (pointer == 0) {
            // Origin and end of the drag are defined as that position
            tapEndX = tapStartX = screenX;
            // The first finger resets both ends of the drag to the touch point.
            tapEndY = tapStartY = screenY;
            tapStartPosition.x = tapStartX;
            tapStartPosition.y = tapStartY;
            tapEndPosition.x = tapEndX;
            tapEndPosition.y = tapEndY;
        }
        // If the second finger touched the screen
        else if (pointer == 1) {
            // Origin and end of the panning are defined as that position
            panEndX = panStartX = screenX;
            panEndY = panStartY = screenY;

            // Panning flags are turned on and the drag is cancelled
            pan1 = pan2 = true;
            // A second finger cancels any drag in progress.
            move = false;
        }

        // Coordinates of the last touch are updated
        tapPosition.x = screenX;
        tapPosition.y = screenY;

        // Blocks tapPositionReset while a finger is down.
        mayReset = false;

        return true;
    }

    /**
     * The finger moved while touching the screen.
     * If no drag is occurring, the end is updated and a drag starts once it is far enough from the origin.
     * Else, the previous end becomes the origin and the end is updated.
     * If a panning is occurring, the information regarding the moved finger is updated.
     *
     * @param screenX Horizontal position of the touch
     * @param screenY Vertical position of the touch
     * @param pointer Finger that caused the event
     * @return True
     */
    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        // The drag only updates with both pan flags off. After one finger of a pan lifts, neither
        // branch runs until the other lifts too.
        if (!pan1 && !pan2) {
            if (!move) {
                tapEndX = screenX;
                tapEndY = screenY;
                tapEndPosition.x = tapEndX;
                tapEndPosition.y = tapEndY;

                // The threshold scales with size, e.g. 1080 gives 36 pixels.
                if (GeometryUtils.distance(tapStartX, tapStartY, tapEndX, tapEndY) >= size / 30.0f) {
                    move = true;
                }
            } else {
                // Once moving, the start becomes the previous end, so start-to-end is the last
                // step only, not the whole drag.
                tapStartX = tapEndX;
                tapStartY = tapEndY;
                tapStartPosition.x = tapStartX;
                tapStartPosition.y = tapStartY;

                tapEndX = screenX;
                tapEndY = screenY;
                tapEndPosition.x = tapEndX;
                tapEndPosition.y = tapEndY;
            }
        } else if (pan1 && pan2) {
            if (pointer == 0) {
                tapStartX = tapEndX;
                tapStartY = tapEndY;
                tapStartPosition.x = tapStartX;
                tapStartPosition.y = tapStartY;
                tapEndX = screenX;
                tapEndY = screenY;
                tapEndPosition.x = tapEndX;
                tapEndPosition.y = tapEndY;
            } else if (pointer == 1) {
                // Pan positions are kept only in the float fields; there are no vectors for them.
                panStartX = panEndX;
                panStartY = panEndY;
                panEndX = screenX;
                panEndY = screenY;
            }
        }

        tapPosition.x = screenX;
        tapPosition.y = screenY;

        return true;
    }

    /**
     * The finger ceased touching the screen.
     *
     * @param screenX Horizontal position of the touch
     * @param screenY Vertical position of the touch
     * @param pointer Finger that left the screen
     * @param button  Button of the mouse that was used for the touch.
     * @return True
     */
    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        // A finger that leaves during a pan ends no tap.
        boolean panning = pan1 || pan2;
        // Each pan flag is cleared only by its own finger.
        if (pan1 && pointer == 0) {
            pan1 = false;
        }
        if (pan2 && pointer == 1) {
            pan2 = false;
        }

        // If a drag was not occurring
        if (!move) {
            // The end vector is not updated here, only the float fields.
            tapEndX = screenX;
            tapEndY = screenY;

            // If a touch occurred
            if (!panning && GeometryUtils.distance(tapStartX, tapStartY, tapEndX, tapEndY) < size / 30.0f) {
                // A release within the threshold counts as a tap, placed at the midpoint of press
                // and release.
                tapX = (tapStartX + tapEndX) / 2;
                tapY = (tapStartY + tapEndY) / 2;

                tapPosition.x = tapX;
                tapPosition.y = tapY;

                tap = true;
            }
        } else {
            // Releasing after a drag ends it without producing a tap.
            move = false;
        }

        // Allows the next tapPositionReset.
        mayReset = true;

        return true;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }
}
