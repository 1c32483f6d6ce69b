package standin.device;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.HeadlessFileHandle;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/**
 * Stand-in for the phone's GPU, screen and touch input. It runs an ApplicationListener on libGDX's
 * headless backend with a GL20 that draws nothing, a screen of a fixed size that gets resize once
 * after create, an input that keeps the game's processor and takes touches and typed text from the
 * caller, and preferences in a folder the caller chooses. One device at a time per JVM (Gdx statics).
 */
public class Device implements ApplicationListener {
	/** Frames per second of the main loop: fast, but animations still see sane delta times. */
	public static final int FPS = 120;
	/** When set before start, it replaces the headless Gdx.net (which sends real HTTP) before create. */
	public static Net net;

	private final ApplicationListener app;
	private final int width, height;
	private final File prefsDir;
	private final Map<String, Preferences> prefs = new HashMap<String, Preferences>();
	private final LinkedList<String> textAnswers = new LinkedList<String>();
	private final Screen screen = new Screen();
	private HeadlessApplication headless;
	private int names;
	private long frame;
	private boolean stopped;
	private Throwable failure;

	private Device(ApplicationListener app, int width, int height, File prefsDir) {
		this.app = app;
		this.width = width;
		this.height = height;
		this.prefsDir = prefsDir;
	}

	/** Starts app on a new device; create, resize and the frames run on the device's render thread. */
	public static Device start(ApplicationListener app, int width, int height, File prefsDir) {
		Device device = new Device(app, width, height, prefsDir);
		// The headless backend sets no Gdx.gl, and its thread may call create before the constructor returns.
		Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] { GL20.class }, (proxy, m, a) -> device.gl(m.getName(), m.getReturnType(), a));
		HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
		config.updatesPerSecond = FPS;
		device.headless = new HeadlessApplication(device, config) {
			@Override
			public Preferences getPreferences(String name) {
				return device.preferences(name);
			}
		};
		return device;
	}

	private Object gl(String name, Class<?> type, Object[] a) {
		if (name.startsWith("glGen") && !name.equals("glGenerateMipmap") || name.startsWith("glCreate")) {
			if (type != void.class) return ++names;
			IntBuffer b = (IntBuffer) a[1];
			for (int i = 0; i < (Integer) a[0]; i++) b.put(b.position() + i, ++names);
			return null;
		}
		if (name.startsWith("glGet") && a != null && a[a.length - 1] instanceof IntBuffer) {
			IntBuffer b = (IntBuffer) a[a.length - 1];
			boolean status = name.matches("glGet(Shader|Program)iv") && ((Integer) a[1] == GL20.GL_COMPILE_STATUS || (Integer) a[1] == GL20.GL_LINK_STATUS);
			b.put(b.position(), status ? 1 : 0);
		}
		if (name.equals("glCheckFramebufferStatus")) return GL20.GL_FRAMEBUFFER_COMPLETE;
		if (type == String.class) return "";
		return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
	}

	private synchronized Preferences preferences(String name) {
		Preferences p = prefs.get(name);
		if (p == null) prefs.put(name, p = new HeadlessPreferences(new HeadlessFileHandle(new File(prefsDir, name), Files.FileType.Absolute)));
		return p;
	}

	@Override
	public void create() {
		Gdx.graphics = screen;
		Gdx.input = new Touch();
		if (net != null) Gdx.net = net;
		run(() -> {
			app.create();
			app.resize(width, height);
		});
	}

	@Override
	public void render() {
		screen.incrementFrameId();
		run(app::render);
		screen.updateTime();
		synchronized (this) {
			frame++;
			notifyAll();
		}
	}

	@Override
	public void resize(int width, int height) {
		run(() -> app.resize(width, height));
	}

	@Override
	public void pause() {
		run(app::pause);
	}

	@Override
	public void resume() {
		run(app::resume);
	}

	@Override
	public void dispose() {
		try {
			run(app::dispose);
		}
		finally {
			stop(null);
		}
	}

	/** Records an exception that ends the render thread, so waiting callers see it. */
	private void run(Runnable r) {
		try {
			r.run();
		}
		catch (RuntimeException | Error e) {
			stop(e);
			throw e;
		}
	}

	private synchronized void stop(Throwable t) {
		if (failure == null) failure = t;
		stopped = true;
		notifyAll();
	}

	/** Waits until the app has stopped (exit, or an exception on the render thread) and returns that exception or null. */
	public synchronized Throwable join() throws InterruptedException {
		while (!stopped) wait();
		return failure;
	}

	/** Stops the app (pause and dispose run on the render thread) and waits for it. */
	public Throwable exit() throws InterruptedException {
		headless.exit();
		return join();
	}

	private synchronized void waitFor(BooleanSupplier done) throws InterruptedException {
		while (!done.getAsBoolean()) {
			if (stopped) throw new IllegalStateException("the app has stopped", failure);
			wait(100);
		}
	}

	/** Runs r on the render thread before the next frame and waits for it; r's exception is thrown here. */
	public void post(Runnable r) throws InterruptedException {
		CountDownLatch latch = new CountDownLatch(1);
		Throwable[] thrown = new Throwable[1];
		headless.postRunnable(() -> {
			try {
				r.run();
			}
			catch (Throwable t) {
				thrown[0] = t;
			}
			latch.countDown();
		});
		waitFor(() -> latch.getCount() == 0);
		if (thrown[0] instanceof RuntimeException) throw (RuntimeException) thrown[0];
		if (thrown[0] instanceof Error) throw (Error) thrown[0];
	}

	/** Waits until n more frames have been rendered. */
	public void frames(int n) throws InterruptedException {
		long end;
		synchronized (this) {
			end = frame + n;
		}
		waitFor(() -> frame >= end);
	}

	/** Checks condition on the render thread once a frame until it holds (true) or timeoutMs passes (false). */
	public boolean waitUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		boolean[] held = new boolean[1];
		do {
			post(() -> held[0] = condition.getAsBoolean());
			if (held[0]) return true;
		} while (System.currentTimeMillis() < end);
		return false;
	}

	private void touchEvent(int kind, float x, float y) throws InterruptedException {
		post(() -> {
			InputProcessor p = Gdx.input.getInputProcessor();
			if (p == null) throw new IllegalStateException("no input processor set");
			if (kind == 0) p.touchDown(Math.round(x), Math.round(y), 0, 0);
			else if (kind == 1) p.touchDragged(Math.round(x), Math.round(y), 0);
			else p.touchUp(Math.round(x), Math.round(y), 0, 0);
		});
	}

	/** A tap at screen coordinates (y down): touchDown on one frame, touchUp on the next, pointer 0, button 0. */
	public void touch(float screenX, float screenY) throws InterruptedException {
		touchEvent(0, screenX, screenY);
		touchEvent(2, screenX, screenY);
	}

	/** touchDown at the start, one touchDragged a frame for each of steps, touchUp at the end. */
	public void drag(float fromX, float fromY, float toX, float toY, int steps) throws InterruptedException {
		touchEvent(0, fromX, fromY);
		for (int i = 1; i <= steps; i++) touchEvent(1, fromX + (toX - fromX) * i / steps, fromY + (toY - fromY) * i / steps);
		touchEvent(2, toX, toY);
	}

	/** Screen coordinates of the actor's centre; ask one frame after its layout. */
	public Vector2 centre(Actor actor) throws InterruptedException {
		Vector2 v = new Vector2();
		post(() -> actor.localToScreenCoordinates(v.set(actor.getWidth() / 2, actor.getHeight() / 2)));
		return v;
	}

	/** A tap on the actor's centre. */
	public void touch(Actor actor) throws InterruptedException {
		Vector2 v = centre(actor);
		touch(v.x, v.y);
	}

	/** The next getTextInput answers text (null cancels); with no answer queued it is cancelled. */
	public void answerTextInput(String text) {
		synchronized (textAnswers) {
			textAnswers.add(text);
		}
	}

	/** The screen: a fixed size; its frame id and delta time are kept by render(). */
	private class Screen extends MockGraphics {
		@Override
		public int getWidth() { return width; }
		@Override
		public int getHeight() { return height; }
		@Override
		public int getBackBufferWidth() { return width; }
		@Override
		public int getBackBufferHeight() { return height; }
	}

	/** The touch screen: keeps the processor; text input answers on the render thread, as on Android. */
	private class Touch extends MockInput {
		private InputProcessor processor;

		@Override
		public void setInputProcessor(InputProcessor processor) { this.processor = processor; }
		@Override
		public InputProcessor getInputProcessor() { return processor; }

		@Override
		public void getTextInput(Input.TextInputListener listener, String title, String text, String hint) {
			String answer;
			synchronized (textAnswers) {
				answer = textAnswers.poll();
			}
			Gdx.app.postRunnable(() -> {
				if (answer == null) listener.canceled();
				else listener.input(answer);
			});
		}

		@Override
		public void getTextInput(Input.TextInputListener listener, String title, String text, String hint, Input.OnscreenKeyboardType type) {
			getTextInput(listener, title, text, hint);
		}
	}
}
