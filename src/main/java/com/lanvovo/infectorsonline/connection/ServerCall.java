/*
 * Wraps one named socket.io event: doCall emits it, and replies on that name or on the name plus
 * _error reach the abstract success and error methods. A waiting counter blocks repeat emits until
 * a reply, an error or a reconnect clears it, or until enough further doCall attempts count it
 * down. repeatCall resends the last saved arguments.
 */
package com.lanvovo.infectorsonline.connection;

import io.socket.emitter.Emitter;

public abstract class ServerCall {
    public static final String NO_SCENARIO = "no scenario";
    public static final String NO_ROOM = "no room for this socket";
    public static final String NO_PLAYER = "no player for this socket";
    public static final String NO_TYPE = "type not found";
    public static final String OLD_TURN = "old turn";
    public static final String NO_COINS = "not enought coins";
    public static final String REPEATED = "repeated";

    private Server server;
    private String call;
    private String callError;
    private int waiting;
    private Object[] lastCall;
    private boolean saveLastCall = true;

    protected ServerCall(String call) {
        this.call = call;
        this.callError = call + "_error";
    }

    public String getCall() {
        return call;
    }

    public void setServer(Server server) {
        // Listeners come off the old socket first so a handler never answers events from two
        // servers.
        if (this.server != null)
            off();
        this.server = server;
        waiting = 0;
        if (server != null) {
            this.server.getSocket().on(call, successListener);
            this.server.getSocket().on(callError, errorListener);
            // A connect event clears waiting, so a call sent before a reconnect is not left
            // blocked.
            this.server.getSocket().on("connect", connectListener);
        }
    }

    public abstract void success(Object... args);

    public abstract void error(Object... args);

    public boolean isWaiting()
    {
        return waiting > 0;
    }

    public void setReady()
    {
        waiting = 0;
    }

    private void off() {
        server.getSocket().off(call, successListener);
        server.getSocket().off(callError, errorListener);
        server.getSocket().off("connect", connectListener);
    }

    public void doCall(Object... args) {
        if (saveLastCall)
            lastCall = args;
        if (server == null || waiting != 0) {
            // Count down a pending call so a lost reply does not block forever
            if (waiting > 0)
                waiting--;
        }
        else {
            // After an emit, the next 10 doCall calls only count waiting down to 0 and the 11th
            // emits again, unless a reply resets it sooner.
            waiting = 10;
            server.getSocket().emit(call, args);
        }
    }

    public void repeatCall() {
        // Saving is switched off so the resend does not overwrite lastCall with itself.
        saveLastCall = false;
        doCall(lastCall);
        saveLastCall = true;
    }

    private Emitter.Listener successListener = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            waiting = 0;
            success(args);
        }
    };

    private Emitter.Listener errorListener = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            waiting = 0;
            error(args);
        }
    };

    private Emitter.Listener connectListener = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            waiting = 0;
        }
    };
}
