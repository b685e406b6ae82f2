/*
 * Runs InitOrderTask against local HTTP and HTTPS servers that echo the posted form, and checks
 * what its listener receives: the form text, an empty body for a 404, null plus a connection toast
 * for a closed port, and null for an untrusted certificate. The HTTPS case makes a fresh key store
 * with keytool, points the JVM trust store properties at it and also calls the library's
 * SslSocketFactory directly. tearDown stops the server and clears those properties so later tests
 * start without them.
 */
package com.pelvera.juhepay.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelvera.juhepay.util.ErrorMessage;
import com.pelvera.juhepay.util.MessageMap;
import com.pelvera.juhepay.util.SslSocketFactory;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InitOrderTaskTest {
	private HttpServer server;

	@After
	public void tearDown() {
		if (server != null)
			server.stop(0);
		System.clearProperty("javax.net.ssl.trustStore");
		System.clearProperty("javax.net.ssl.trustStorePassword");
		System.clearProperty("javax.net.ssl.trustStoreType");
	}

	/** Serves "/echo" with the request body and anything else with 404. */
	private String start(HttpServer httpServer) {
		server = httpServer;
		server.createContext("/", exchange -> {
			byte[] body = exchange.getRequestBody().readAllBytes();
			boolean echo = exchange.getRequestURI().getPath().equals("/echo");
			// A length of -1 sends no body, so a 404 reaches the task as an empty answer.
			exchange.sendResponseHeaders(echo ? 200 : 404, echo ? body.length : -1);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(echo ? body : new byte[0]);
			}
		});
		server.start();
		return "127.0.0.1:" + server.getAddress().getPort();
	}

	/** What reaches the listener of an InitOrderTask to url, waited for at most 20 s. */
	private String post(String url, String goodsNum, String extendsInfo) throws Exception {
		// The one-slot array lets the lambda store the answer; "pending" marks that no answer has
		// come yet, because null is itself a possible answer.
		final String[] answer = { "pending" };
		InitOrderTask task = new InitOrderTask(RuntimeEnvironment.getApplication(), url,
				"1001", "4", "T100", "5.0", "http://127.0.0.1/notify", "", "tea", goodsNum,
				"green", extendsInfo, "sign");
		task.setListener(result -> answer[0] = result);
		task.execute();
		// Polls at most 1000 × 20 ms, idling the main looper each time so that a result posted to
		// it reaches the listener.
		for (int i = 0; i < 1000 && "pending".equals(answer[0]); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return answer[0];
	}

	@Test
	public void postsTheFormAndHandsOnTheAnswer() throws Exception {
		String address = start(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
		// An empty goods_num is sent as 1 and a null extends_info as an empty extends field, with
		// the fields in the order asserted below.
		String form = post("http://" + address + "/echo", "", null);
		assertTrue(form, form.startsWith("app_id=1001&pay_type=4&order_id=T100&order_amt=5.0&"));
		assertTrue(form, form.endsWith("&goods_num=1&goods_note=green&extends=&sign=sign"));
		// The missing path gets a 404, and the listener receives an empty string rather than null.
		assertEquals("", post("http://" + address + "/missing", "2", "x"));
	}

	@Test
	public void closedPortGivesNullAndAToast() throws Exception {
		int closed;
		// Binding port 0 and then closing the socket leaves a port that nothing listens on.
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		assertNull(post("http://127.0.0.1:" + closed + "/echo", "2", "x"));
		assertEquals(MessageMap.getMessage(ErrorMessage.HftConnectTimeOut),
				ShadowToast.getTextOfLatestToast());
	}

	/**
	 * A PKCS12 key store with a new key and certificate for 127.0.0.1; it names localhost too, as
	 * the scheme adaptor of httpclient hands the host name verifier the address's reverse lookup.
	 */
	private static File keyStore(String name) throws Exception {
		File file = new File(System.getProperty("java.io.tmpdir"), "juhepay-" + name
				+ System.nanoTime() + ".p12");
		// keytool writes an RSA key pair and a self-signed certificate valid for two days, under
		// the store password that the HTTPS server and the trust store both use.
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
				"-genkeypair", "-alias", name, "-keyalg", "RSA", "-dname", "CN=127.0.0.1",
				"-ext", "san=ip:127.0.0.1,dns:localhost", "-validity", "2", "-storetype", "PKCS12",
				"-keystore", file.getPath(), "-storepass", "secret").inheritIO().start();
		assertEquals(0, keytool.waitFor());
		file.deleteOnExit();
		return file;
	}

	private String startHttps(File keyStoreFile) throws Exception {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStoreFile)) {
			keyStore.load(in, "secret".toCharArray());
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, "secret".toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		// Null trust managers and a null random source take the defaults; the server needs only
		// its own key.
		context.init(keys.getKeyManagers(), null, null);
		HttpsServer httpsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		httpsServer.setHttpsConfigurator(new HttpsConfigurator(context));
		return start(httpsServer);
	}

	@Test
	public void httpsGoesThroughTheLibrarysSocketFactory() throws Exception {
		// The platform's default SSL context is made before the trust store names the test's
		// certificate, so only a socket factory with its own context can trust it.
		SSLContext.getDefault();
		File trusted = keyStore("trusted");
		System.setProperty("javax.net.ssl.trustStore", trusted.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "secret");
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

		String address = startHttps(trusted);
		// The regex keeps just the order_id field of the echoed form, which shows the form went
		// over TLS to the echo path.
		assertEquals("order_id=T100", post("https://" + address + "/echo", "2", "x")
				.replaceAll(".*&(order_id=T100)&.*", "$1"));
		// Layered over a proxy's tunnel, the socket is kept only for the host its certificate names
		KeyStore none = KeyStore.getInstance(KeyStore.getDefaultType());
		none.load(null, null);
		// The factory is built from an empty key store, yet the next socket is accepted, so its
		// trust of the certificate does not come from this store.
		SslSocketFactory factory = new SslSocketFactory(none);
		int port = server.getAddress().getPort();
		try (Socket tunnel = new Socket("127.0.0.1", port)) {
			// A plain socket to the server stands for a proxy tunnel, and layering TLS on it under
			// the host the certificate names succeeds.
			factory.createSocket(tunnel, "127.0.0.1", port, false);
		}
		try (Socket tunnel = new Socket("127.0.0.1", port)) {
			// The same kind of tunnel under a host the certificate does not name must throw
			// SSLException.
			factory.createSocket(tunnel, "pay.example.com", port, false);
			fail("certificate for another host accepted");
		} catch (SSLException expected) {
		}
		server.stop(0);

		address = startHttps(keyStore("untrusted"));
		// A certificate from a store that is not the trust store makes the task hand null to the
		// listener.
		assertNull(post("https://" + address + "/echo", "2", "x"));
	}
}
