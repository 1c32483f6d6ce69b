/*
 * Holds debug camera settings: zoom limits, move and zoom speeds, and eight key bindings, read
 * once at construction from an internal JSON file. A missing file, or any exception while parsing,
 * sets every value to its default, while a single absent key falls back only to its own default.
 * The is*Pressed methods poll the bound key at call time, and toString dumps all values for
 * logging.
 */
package com.lanvovo.infectorsonline.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Logger;

public class DebugCameraConfig {

    private static final Logger logger = new Logger(DebugCameraConfig.class.getName(), Logger.DEBUG);

    /**
     * Internal asset path, resolved through Gdx.files.internal in init().
     */
    private static final String FILE_PATH = "debug/debugCameraConfig.json";

    // Configs
    private static final String MAX_ZOOM_IN = "maxZoomIn";
    private static final String MAX_ZOOM_OUT = "maxZoomOut";
    private static final String MOVE_SPEED = "moveSpeed";
    private static final String ZOOM_SPEED = "zoomSpeed";
    // Input Keys
    private static final String KEY_LEFT = "keyLeft";
    private static final String KEY_RIGHT = "keyRight";
    private static final String KEY_UP = "keyUp";
    private static final String KEY_DOWN = "keyDown";
    private static final String KEY_IN = "keyIn";
    private static final String KEY_OUT = "keyOut";
    private static final String KEY_RESET = "keyReset";
    private static final String KEY_LOG = "keyLog";

    // Default configs
    private static final float DEFAULT_MAX_ZOOM_IN = 0.5f;
    /**
     * Zoom is a camera scale factor, so the in-limit 0.5 is the smallest allowed value and the
     * out-limit 3 the largest; DebugCameraController clamps to this range.
     */
    private static final float DEFAULT_MAX_ZOOM_OUT = 3f;
    private static final float DEFAULT_MOVE_SPEED = 0.2f;
    private static final float DEFAULT_ZOOM_SPEED = 0.025f;
    // Default Input Keys
    private static final int DEFAULT_KEY_LEFT = Input.Keys.A;
    /**
     * Defaults are key codes; in the JSON file bindings are written as libGDX key names such as
     * "A" or "Enter".
     */
    private static final int DEFAULT_KEY_RIGHT = Input.Keys.D;
    private static final int DEFAULT_KEY_UP = Input.Keys.W;
    private static final int DEFAULT_KEY_DOWN = Input.Keys.S;
    private static final int DEFAULT_KEY_IN = Input.Keys.COMMA;
    private static final int DEFAULT_KEY_OUT = Input.Keys.PERIOD;
    private static final int DEFAULT_KEY_RESET = Input.Keys.DEL;
    private static final int DEFAULT_KEY_LOG = Input.Keys.ENTER;

    /**
     * Kept after init() so load() can parse it.
     */
    private FileHandle file;

    // Configs
    private float maxZoomIn;
    private float maxZoomOut;
    private float moveSpeed;
    private float zoomSpeed;
    // Input Keys
    private int keyLeft;
    private int keyRight;
    private int keyUp;
    private int keyDown;
    private int keyZoomIn;
    private int keyZoomOut;
    private int keyReset;
    private int keyLog;

    public DebugCameraConfig() {
        init();
    }

    private void init() {
        file = Gdx.files.internal(FILE_PATH);
        // Only existence is checked here; an unreadable or malformed file is handled by the catch
        // in load().
        if (file.exists()) {
            logger.debug("Loading camera config file");
            load();
        } else {
            logger.debug("Camera config file does not exists");
            setDefaults();
        }
    }

    private void load() {
        try {
            // If parsing or any getter throws, the catch overwrites even the values already read,
            // so after an error no setting keeps a value from the file.
            JsonValue value = new JsonReader().parse(file);
            // getFloat with a default covers a missing key; a file holding only {"moveSpeed": 1}
            // keeps zoom limits 0.5 and 3 and zoom speed 0.025.
            maxZoomIn = value.getFloat(MAX_ZOOM_IN, DEFAULT_MAX_ZOOM_IN);
            maxZoomOut = value.getFloat(MAX_ZOOM_OUT, DEFAULT_MAX_ZOOM_OUT);
            moveSpeed = value.getFloat(MOVE_SPEED, DEFAULT_MOVE_SPEED);
            zoomSpeed = value.getFloat(ZOOM_SPEED, DEFAULT_ZOOM_SPEED);

            keyLeft = getInputKeyValue(value, KEY_LEFT, DEFAULT_KEY_LEFT);
            keyRight = getInputKeyValue(value, KEY_RIGHT, DEFAULT_KEY_RIGHT);
            keyUp = getInputKeyValue(value, KEY_UP, DEFAULT_KEY_UP);
            keyDown = getInputKeyValue(value, KEY_DOWN, DEFAULT_KEY_DOWN);
            keyZoomIn = getInputKeyValue(value, KEY_IN, DEFAULT_KEY_IN);
            keyZoomOut = getInputKeyValue(value, KEY_OUT, DEFAULT_KEY_OUT);
            keyReset = getInputKeyValue(value, KEY_RESET, DEFAULT_KEY_RESET);
            keyLog = getInputKeyValue(value, KEY_LOG, DEFAULT_KEY_LOG);
        } catch (Exception e) {
            logger.debug("Error on loading camera debug file");
            setDefaults();
        }
    }

    /**
     * Public, so callers can also revert to the defaults after loading.
     */
    public void setDefaults() {
        maxZoomIn = DEFAULT_MAX_ZOOM_IN;
        maxZoomOut = DEFAULT_MAX_ZOOM_OUT;
        moveSpeed = DEFAULT_MOVE_SPEED;
        zoomSpeed = DEFAULT_ZOOM_SPEED;

        keyLeft = DEFAULT_KEY_LEFT;
        keyRight = DEFAULT_KEY_RIGHT;
        keyUp = DEFAULT_KEY_UP;
        keyDown = DEFAULT_KEY_DOWN;
        keyZoomIn = DEFAULT_KEY_IN;
        keyZoomOut = DEFAULT_KEY_OUT;
        keyReset = DEFAULT_KEY_RESET;
        keyLog = DEFAULT_KEY_LOG;
    }

    public float getMaxZoomIn() {
        return maxZoomIn;
    }

    public float getMaxZoomOut() {
        return maxZoomOut;
    }

    public float getMoveSpeed() {
        return moveSpeed;
    }

    public float getZoomSpeed() {
        return zoomSpeed;
    }

    /**
     * Polls the current key state, so a held key reports true on every frame rather than once per
     * press.
     */
    public boolean isLeftPressed() {
        return Gdx.input.isKeyPressed(keyLeft);
    }

    public boolean isRightPressed() {
        return Gdx.input.isKeyPressed(keyRight);
    }

    public boolean isUpPressed() {
        return Gdx.input.isKeyPressed(keyUp);
    }

    public boolean isDownPressed() {
        return Gdx.input.isKeyPressed(keyDown);
    }

    public boolean isZoomInPressed() {
        return Gdx.input.isKeyPressed(keyZoomIn);
    }

    public boolean isZoomOutPressed() {
        return Gdx.input.isKeyPressed(keyZoomOut);
    }

    public boolean isResetPressed() {
        return Gdx.input.isKeyPressed(keyReset);
    }

    public boolean isLogPressed() {
        return Gdx.input.isKeyPressed(keyLog);
    }

    @Override
    public String toString() {
        // Writes one "name= value," line per setting; key bindings appear as numeric key codes.
        String separator = System.getProperty("line.separator");
        StringBuilder builder = new StringBuilder();
        builder.append("DebugCameraConfig {").append(separator);
        builder.append(MAX_ZOOM_IN).append("= ").append(maxZoomIn).append(",").append(separator);
        builder.append(MAX_ZOOM_OUT).append("= ").append(maxZoomOut).append(",").append(separator);
        builder.append(MOVE_SPEED).append("= ").append(moveSpeed).append(",").append(separator);
        builder.append(ZOOM_SPEED).append("= ").append(zoomSpeed).append(",").append(separator);

        builder.append(KEY_LEFT).append("= ").append(keyLeft).append(",").append(separator);
        builder.append(KEY_RIGHT).append("= ").append(keyRight).append(",").append(separator);
        builder.append(KEY_UP).append("= ").append(keyUp).append(",").append(separator);
        builder.append(KEY_DOWN).append("= ").append(keyDown).append(",").append(separator);
        builder.append("keyZoomIn").append("= ").append(keyZoomIn).append(",").append(separator);
        builder.append("keyZoomOut").append("= ").append(keyZoomOut).append(",").append(separator);
        builder.append(KEY_RESET).append("= ").append(keyReset).append(",").append(separator);
        builder.append(KEY_LOG).append("= ").append(keyLog).append(",").append(separator);
        builder.append("}");
        return builder.toString();
    }

    /**
     * Reads the binding as a key name and converts it to a code. The default code is first turned
     * into its name, so both paths go through valueOf. Example: {"keyLeft": "Left"} gives
     * Input.Keys.LEFT, and a file without keyLeft gives Keys.A.
     */
    public static int getInputKeyValue(JsonValue value, String key, int defaultID) {
        return Input.Keys.valueOf(value.getString(key, Input.Keys.toString(defaultID)));
    }

}
