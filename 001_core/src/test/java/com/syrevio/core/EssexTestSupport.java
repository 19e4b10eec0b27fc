package com.syrevio.core;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import javafx.application.Platform;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.Dragboard;

import com.sun.javafx.scene.input.DragboardHelper;
import com.sun.javafx.tk.Toolkit;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.io.FileUtils;

/**
 * Test helpers: the FX thread, a dragboard of files and an app server on 127.0.0.1.
 */
public class EssexTestSupport {
	
	/**
	 * Start the FX toolkit once.
	 */
	public static void startFx() {
		
		try {
			Platform.startup(new Runnable() {
				public void run() {
				}
			});
			Platform.setImplicitExit(false);
		} catch (IllegalStateException e) {
			// already started
		}
	}
	
	/**
	 * Run the call on the FX thread.
	 * 
	 * @param call
	 * @return result of call
	 */
	public static <T> T onFx(final Callable<T> call) throws Exception {
		
		startFx();
		final AtomicReference<Object> result = new AtomicReference<Object>();
		final CountDownLatch done = new CountDownLatch(1);
		Platform.runLater(new Runnable() {
			public void run() {
				try {
					result.set(call.call());
				} catch (Throwable e) {
					result.set(e);
				}
				done.countDown();
			}
		});
		done.await();
		if (result.get() instanceof Throwable) {
			throw new RuntimeException((Throwable) result.get());
		}
		@SuppressWarnings("unchecked")
		T value = (T) result.get();
		return value;
	}
	
	/**
	 * Dragboard holding files, as a drop from outside brings them.
	 * 
	 * @param files
	 * @return dragboard
	 */
	public static Dragboard filesDragboard(List<File> files) {
		
		Dragboard board = DragboardHelper.createDragboard(Toolkit.getToolkit()
				.createLocalClipboard());
		ClipboardContent content = new ClipboardContent();
		content.putFiles(files);
		board.setContent(content);
		return board;
	}
	
	/**
	 * App server on 127.0.0.1 refusing every key and answering the given version.
	 * 
	 * @param version
	 * @return host for EssexLicense
	 */
	public static String startAppServer(final String version)
			throws IOException {
		
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				exchange.getRequestBody().readAllBytes();
				String path = exchange.getRequestURI().getPath();
				byte[] answer = ("{\"response\":{" + (path.startsWith("/update/")
						? "\"version\":\"" + version + "\"" : "\"status\":\"invalid\"")
						+ "}}").getBytes();
				exchange.sendResponseHeaders(200, answer.length);
				OutputStream out = exchange.getResponseBody();
				out.write(answer);
				out.close();
			}
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}
	
	/**
	 * Init app with a fresh home folder.
	 * 
	 * @param name
	 */
	public static void initApp(String name) throws IOException {
		
		EssexApp.appName = name;
		EssexApp.appDetailName = name + " test";
		EssexApp.appVersion = "1.0";
		EssexApp.appSignature = "TEST_SIGNATURE";
		File work = new File(System.getProperty("user.home"), name + "-jar");
		work.mkdirs();
		EssexApp.appWorkingFolder = work.getPath();
		FileUtils.deleteDirectory(new File(System.getProperty("user.home"), "." + name));
		EssexApp.init(name);
	}
	
}
