/*
 * Stand-in for the maker's dictionary download service (dictionary-service.example, which can't be
 * had here; stubs/hosts points that name at this machine). It answers DataInstaller's POST of
 * data=LexDic.getRequest(ACTION_DOWNLOAD, package, key, version, "") with the package folder
 * zipped, so that it extracts to <folder>/data/..., and a request it cannot serve with an error
 * status. It speaks HTTPS with the self-made key that the build writes to target/service.p12,
 * which the tests' JVM also trusts (javax.net.ssl.trustStore in the pom).
 */
package com.weldalio;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class DictionaryService {
	/** The one package this service has, and the folder that holds its data/ folder. */
	public static final String PACKAGE = "cz.weldalio.handylex";
	public static final File FOLDER = new File("stubs/package");

	public static final File KEY = new File("target/service.p12");
	public static final char[] KEY_PASSWORD = "dictionary".toCharArray();

	private final HttpsServer server;

	public DictionaryService(int port) throws Exception {
		KeyStore key = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(KEY)) {
			key.load(in, KEY_PASSWORD);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(key, KEY_PASSWORD);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keys.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext("/dct/action.aspx", this::answer);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange ex) throws IOException {
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String data = "";
		for (String pair : body.split("&"))
			if (pair.startsWith("data="))
				data = URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8);
		String[] request = data.split("\\|", -1);
		byte[] answer = "unknown request".getBytes(StandardCharsets.UTF_8);
		int status = 400;
		if (request.length > 1 && request[0].equals(String.valueOf(LexDic.ACTION_DOWNLOAD)) && request[1].equals(PACKAGE)) {
			answer = zip(FOLDER.toPath());
			status = 200;
		} else if (request.length > 1) {
			answer = "unknown package".getBytes(StandardCharsets.UTF_8);
			status = 404;
		}
		ex.sendResponseHeaders(status, answer.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(answer);
		}
	}

	public static byte[] zip(Path folder) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (Path p : (Iterable<Path>) Files.walk(folder).filter(Files::isRegularFile).sorted()::iterator) {
				zip.putNextEntry(new ZipEntry(folder.relativize(p).toString().replace(File.separatorChar, '/')));
				Files.copy(p, zip);
				zip.closeEntry();
			}
		}
		return bytes.toByteArray();
	}
}
