package com.lanvovo.infectorsonline;

/**
 * Constantes de las configuraciones del juego
 */
public class Configurations {

    /** Ancho del mundo en pixeles para la camara principal */
    public static final float WORLD_WIDTH = 1000;
    /** Alto del mundo en pixeles para la camara principal */
    public static final float WORLD_HEIGHT = 1750;
    /** Ancho de la camara de menu en pixeles */
    public static final int HUD_WIDTH = 1080;
    /** Alto de la camara de menu en pixeles */
    public static final int HUD_HEIGHT = 1920;

    /** Intensidad de avance de los niveles */
    public static final float MOVE_SPEED = 1.25f;
    /** Intensidad de perdida de energia de los niveles */
    public static final float DECAY = 0.5f;
    /** Fuerza de atracción de los punto hacia el target */
    public static final float TARGET_FOCUS = 0.1f;
    /** Intensidad de atacar de los de los niveles */
    public static final float ATTACK_AMOUNT = 50;
    /** Rayo minimo de los puntos */
    public static final int MIN_RAY = 75;
    /** Rayo maximo de los puntos */
    public static final int MAX_RAY = 125;
    /** Rango minimo de ataque */
    public static final float DECAY_ZERO = 0.001f;
    /** Crecimiento minimo de energia */
    public static final float MIN_ENERGY_GROWTH = 40;

    /** Tiempo de turno en millisegundos, tiene que ser un multiplo del delta del motor */
    public static final float TURN_MILLIS = 25;
    /** Numero de turnos por cada envio de movimientos al servidor */
    public static final float TURN_FRAMES = 40;
    /** Numero de turnos por cada envio de movimientos al servidor, debe ser turnos/frames */
    public static final int TURN_TIMES = 5;
    /** Numero de vidas completas */
    public static final int FULL_LIVES = 5;

    /**
     * Game server host. It is a compile-time constant, so changing it needs a rebuild.
     */
    public static final String SERVER_IP = "game-server-01.example";
    /**
     * Port on the game server host.
     */
    public static final int SERVER_PORT = 5000;
}
