/*
 * Checks that the client's Server singleton reaches whatever address the infectors.server system
 * property names. A local GameServer on a free port answers get_id, then get_player. Each reply's
 * arguments go into one shared queue that the test polls with a timeout. The second call needs the
 * id from the first reply, so the calls run strictly one after the other.
 */
package com.lanvovo.infectorsonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lanvovo.infectorsonline.connection.Server;
import com.lanvovo.infectorsonline.connection.ServerCall;

import org.junit.Test;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.server.GameServer;

public class ServerAddressTest {
	/**
	 * The call's success adds its reply arguments to the queue and its errors are dropped, so a
	 * failed call shows only as a poll that times out and returns null.
	 */
	private static ServerCall call(String name, final BlockingQueue<Object[]> replies) {
		return new ServerCall(name) {
			@Override
			public void success(Object... args) {
				replies.add(args);
			}

			@Override
			public void error(Object... args) {
			}
		};
	}

	@Test
	public void theGameTalksToTheServerTheSettingNames() throws Exception {
		GameServer gameServer = new GameServer(0);
		gameServer.start();
		// Port 0 let the server pick a free port, read back here; the property is set before
		// Server.getServer() and start() are called.
		System.setProperty("infectors.server", "http://127.0.0.1:" + gameServer.getPort());
		BlockingQueue<Object[]> replies = new LinkedBlockingQueue<>();
		Server server = Server.getServer();
		server.start();
		ServerCall getId = call("get_id", replies);
		ServerCall getPlayer = call("get_player", replies);
		server.addCall(getId);
		server.addCall(getPlayer);

		getId.doCall();
		Object[] id = replies.poll(20, TimeUnit.SECONDS);
		assertNotNull(id);
		assertTrue(id[0].toString().length() >= 5);
		getPlayer.doCall(id[0]);
		Object[] player = replies.poll(20, TimeUnit.SECONDS);
		assertNotNull(player);
		assertTrue(player[0].toString().contains(id[0].toString()));
		assertEquals("15", player[1].toString());
		gameServer.stop();
	}
}
