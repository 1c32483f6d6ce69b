/*
 * Keeps one lazily created socket.io connection and the list of ServerCall handlers bound to it.
 * start creates the socket, registers the connect and disconnect handlers that drive isConnected,
 * then connects. addCall binds a handler's listeners to the current socket, so it needs start to
 * have run first.
 */
package com.lanvovo.infectorsonline.connection;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.net.URISyntaxException;
import java.util.ArrayList;

public class Server {
    private static Server server;

    private ArrayList<ServerCall> serverCalls = new ArrayList<ServerCall>();
    private Socket socket;
    private boolean connected;

    public static Server getServer()
    {
        if (server == null)
            server = new Server();
        return server;
    }

    private Server() {
    }

    public Socket getSocket() {
        return socket;
    }

    public ArrayList<ServerCall> getServerCalls() {
        return serverCalls;
    }

    public void addCall(ServerCall serverCall) {
        // A handler already in the list is skipped, so its socket listeners are not registered
        // twice.
        if (serverCall != null && !serverCalls.contains(serverCall)) {
            serverCall.setServer(this);
            serverCalls.add(serverCall);
        }
    }

    public void remCall(ServerCall serverCall) {
        if (serverCall != null) {
            // Detaching first takes the handler's listeners off the socket before it leaves the
            // list.
            serverCall.setServer(null);

            serverCalls.remove(serverCall);
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public void start() {
        try  {
            // The address comes from the infectors.server system property, with a built-in
            // default; on a malformed address the error is printed, socket stays null and no
            // handler is added.
            socket = IO.socket(System.getProperty("infectors.server", "http://game-server.example:5000"));

            addCall(serverCallConnect);
            addCall(serverCallDisconnect);

            socket.connect();
        }catch(URISyntaxException e){
            e.printStackTrace();
        }
    }

    private ServerCall serverCallConnect = new ServerCall("connect") {
        @Override
        public void success(Object... args) {
            connected = true;
        }

        @Override
        public void error(Object... args) {
        }
    };

    private ServerCall serverCallDisconnect = new ServerCall("disconnect") {
        @Override
        public void success(Object... args) {
            connected = false;
        }

        @Override
        public void error(Object... args) {

        }
    };
}
