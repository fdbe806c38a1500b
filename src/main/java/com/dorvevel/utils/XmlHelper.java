/*
 * Fetches a document over HTTP, parses it into a DOM and reads element text. Callers use fetchXml,
 * then parseXml, then getValue on the elements they need.
 */
package com.dorvevel.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.FutureTask;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Downloads an XML document and reads values from it.
 */
public class XmlHelper {

	/**
	 * The body of the document at url, as UTF-8 text. The request runs on a thread of its own,
	 * since Android refuses the network on the main thread, and its result comes back here.
	 */
	public String fetchXml(final String url) throws Exception {
		FutureTask<String> request = new FutureTask<String>(() -> download(url));
		new Thread(request, "XmlHelper").start();
		// get() makes the caller wait for the download, and any exception thrown there arrives
		// wrapped in an ExecutionException.
		return request.get();
	}

	private String download(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			// The bytes are decoded as UTF-8 whatever charset the server names.
			return out.toString("UTF-8");
		} finally {
			// Runs after success and failure alike, so the connection is always released.
			connection.disconnect();
		}
	}

	public Document parseXml(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
	}

	/** Text of the first element named tag inside element, or "" when there is none. */
	public String getValue(Element element, String tag) {
		NodeList nodes = element.getElementsByTagName(tag);
		// Searches all descendants, not only direct children, and takes the first match in
		// document order.
		return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent();
	}
}
