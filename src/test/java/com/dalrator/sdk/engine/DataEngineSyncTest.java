/*
 * Each test runs a real sync round trip against a JDK HttpServer bound to a free loopback port.
 * The app's interface host is pointed at that server before the engine is built. The handler
 * records the request body and answers with whatever the status and reply fields hold at that
 * moment, so a test sets them before calling sync(). Results are read back through MousekeTools
 * queries, not from the reply.
 */
package com.dalrator.sdk.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dalrator.myapp.CrashApplication;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start path's data sync: DataEngine.syncData posts to the sync URL of a loopback server and
 * the reply ends up in the Item table, read back with the query the screens use.
 */
@RunWith(RobolectricTestRunner.class)
public class DataEngineSyncTest {

	/** Two items as getItemFromJson reads them, listed against their display order. */
	private static final String TWO_ITEMS = "["
			+ "{\"item_id\":102,\"parent_id\":0,\"title\":\"Second\",\"type\":\"2\",\"order\":2},"
			+ "{\"item_id\":101,\"parent_id\":0,\"title\":\"First\",\"type\":\"2\",\"order\":1}]";

	/**
	 * One server per test; tearDown stops it, so ports are not reused across tests.
	 */
	private HttpServer server;
	/**
	 * These three fields are volatile because the handler reads and writes them on the server's
	 * dispatcher thread while the test thread sets and checks them.
	 */
	private volatile int status = 200;
	private volatile String reply = TWO_ITEMS;
	private volatile String syncBody;
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// This fails early if the runner builds any Application other than the app's own
		// CrashApplication.
		assertTrue(app instanceof CrashApplication);
		// Port 0 lets the system choose a free port, and a backlog of 0 uses the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/ayrest/sync", (HttpExchange ex) -> {
			// The request body is read fully before any response is sent.
			syncBody = read(ex.getRequestBody());
			byte[] out = reply.getBytes("UTF-8");
			// The exact byte length gives a fixed-length body; for example, "error" sends 5 bytes
			// with status 500.
			ex.sendResponseHeaders(status, out.length);
			// Closing the response stream ends the exchange.
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		});
		server.start();
		// The host is built from the port that was actually bound, so the sync URL follows each
		// test's server.
		MousekeTools.initInterfaceWithNewHost(app, "http://127.0.0.1:" + server.getAddress().getPort());
		// The root screen builds the engine before its first sync.
		new SpotLiveEngine(app);
	}

	@After
	public void tearDown() {
		// Zero means the server does not wait for exchanges still in progress.
		server.stop(0);
	}

	@Test
	public void syncStoresReplyUnderTheLevel() throws Exception {
		// This proves that syncUrl was rebuilt from the host set in setUp, ending in the handler's
		// path.
		assertTrue(AppHelper.syncUrl.endsWith(server.getAddress().getPort() + "/ayrest/sync"));
		sync();
		assertEquals("0", new JSONObject(syncBody).getString("parentId"));
		// The reply listed item 102 (order 2) before 101 (order 1), yet 101 comes first, so the
		// stored rows are returned by their order field, not by reply order.
		List<Item> items = MousekeTools.getShowItems(AppHelper.rootParentId, 0, 1);
		assertEquals(2, items.size());
		assertEquals("First", items.get(0).getTitle());
		assertEquals(Long.valueOf(101), items.get(0).getItemId());
		assertEquals("Second", items.get(1).getTitle());
		// The stored parent is the level the sync was run for, checked against
		// AppHelper.rootParentId.
		assertEquals(Long.valueOf(AppHelper.rootParentId), items.get(1).getParentId());
	}

	@Test
	public void serverErrorStillCompletesAndStoresNothing() throws Exception {
		// These values are read by the handler when the request arrives.
		status = 500;
		reply = "error";
		sync();
		// getAllItems is used instead of getShowItems, so no stored row at all is allowed under
		// the level.
		assertEquals(0, MousekeTools.getAllItems(AppHelper.rootParentId).size());
	}

	/** Starts the sync as SpotliveTabBarRootActivity does and waits up to 10 s for syncComplete. */
	private void sync() throws InterruptedException {
		AyTransaction transaction = new AyTransaction(AppHelper.rootParentId, null, 0);
		final AtomicBoolean done = new AtomicBoolean();
		// The callback only raises the flag; sync() polls that flag.
		DataEngine.getDE().syncData(transaction, app, true, () -> done.set(true));
		// The deadline is 10000 ms from now.
		long end = System.currentTimeMillis() + 10000;
		while (!done.get() && System.currentTimeMillis() < end) {
			// The main looper is drained on each pass so that work posted to it, such as the
			// completion callback, can run; the short sleep gives the server and background
			// threads time to move on.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// If the deadline passes without the flag, the test fails with this message instead of
		// hanging.
		assertTrue("syncComplete did not fire within 10 s", done.get());
	}

	private static String read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// The loop reads 4096-byte chunks until read returns -1 at the end of the stream.
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
		// The bytes are decoded as UTF-8, the same charset the handler uses to encode its reply.
		return out.toString("UTF-8");
	}
}
