/*
 * Stand-in for the complaint web service that the app talks to, which can't be reached here.
 * A small HTTP server on 127.0.0.1; the app reaches it through the JVM's proxy settings
 * http.proxyHost / http.proxyPort, and for https URLs through https.proxyHost / https.proxyPort
 * set to tunnelPort(), where it ends TLS with the JVM's key store (javax.net.ssl.keyStore).
 * It routes by the last part of the path, whatever the host, and answers register and status,
 * which carry personal data, only through the tunnel:
 *   comptypesversion  a digest of the data file, so it changes when the file does
 *   complainttypes    the complaint types and sub types of the data file, without their offices
 *   register          stores a posted <xmlComplaint>; answers a new "W" reference or "Failure"
 *   status            finds a stored complaint by referenceNo and one of name, mobileNumber,
 *                     incidentDate, emailid; answers it with its status and office, or an empty
 *                     <xmlComplaint/> when none matches
 * The data file is stubs/service/complainttypes.xml; complaints are kept in memory.
 * Alone, from the project folder: java stubs/service/webservice/ComplaintService.java PORT TUNNELPORT
 */
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ComplaintService {
	private static final String[] SEARCHED = {"name", "mobileNumber", "incidentDate", "emailid"};

	private final HttpServer server;
	private final ServerSocket tunnel;
	/** The local ports of the tunnels' connections to the HTTP server */
	private final Set<Integer> tunnelled = ConcurrentHashMap.newKeySet();
	private final Path dataFile;
	private final Map<String, Map<String, String>> complaints = new HashMap<>();
	private final AtomicLong lastReference = new AtomicLong(System.currentTimeMillis());

	public ComplaintService(int port, int tunnelPort, Path dataFile) throws IOException {
		this.dataFile = dataFile;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
		tunnel = new ServerSocket(tunnelPort, 50, InetAddress.getLoopbackAddress());
		daemon(this::acceptTunnels);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public int tunnelPort() {
		return tunnel.getLocalPort();
	}

	public void stop() {
		server.stop(0);
		try {
			tunnel.close();
		} catch (IOException e) {
			// already closed
		}
	}

	private void acceptTunnels() {
		while (!tunnel.isClosed()) {
			try {
				Socket client = tunnel.accept();
				daemon(() -> relay(client));
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	/** Answers a CONNECT, ends the TLS that follows and passes the requests on to the HTTP server */
	private void relay(Socket client) {
		try (client) {
			InputStream in = client.getInputStream();
			for (int matched = 0; matched < 4;) { // the CONNECT request ends with a blank line
				int b = in.read();
				if (b < 0) {
					return;
				}
				matched = b == "\r\n\r\n".charAt(matched) ? matched + 1 : b == '\r' ? 1 : 0;
			}
			client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			try (SSLSocket tls = (SSLSocket) SSLContext.getDefault().getSocketFactory().createSocket(client, null, client.getPort(), true);
					Socket http = new Socket(InetAddress.getLoopbackAddress(), port())) {
				tls.setUseClientMode(false);
				tunnelled.add(http.getLocalPort());
				try {
					daemon(() -> copy(http, tls));
					copy(tls, http);
				} finally {
					tunnelled.remove(http.getLocalPort());
				}
			}
		} catch (Exception e) {
			// the app or the server closed its side
		}
	}

	private static void copy(Socket from, Socket to) {
		try {
			from.getInputStream().transferTo(to.getOutputStream());
		} catch (IOException e) {
			// one side closed
		}
	}

	private static void daemon(Runnable task) {
		Thread thread = new Thread(task);
		thread.setDaemon(true);
		thread.start();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String[] path = exchange.getRequestURI().getPath().split("/");
		String route = path.length == 0 ? "" : path[path.length - 1];
		int code = 200;
		String reply;
		try {
			byte[] data = Files.readAllBytes(dataFile);
			switch (route) {
			case "comptypesversion":
				StringBuilder hex = new StringBuilder();
				for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) {
					hex.append(String.format("%02x", b));
				}
				reply = hex.toString();
				break;
			case "complainttypes":
				Document types = parse(data);
				NodeList offices = types.getElementsByTagName("office");
				while (offices.getLength() > 0) {
					offices.item(0).getParentNode().removeChild(offices.item(0));
				}
				reply = serialize(types);
				break;
			case "register":
			case "status":
				if (!tunnelled.contains(exchange.getRemoteAddress().getPort())) {
					code = 403;
					reply = "only over https";
				} else if (route.equals("register")) {
					reply = register(parse(data), parse(exchange.getRequestBody().readAllBytes()).getDocumentElement());
				} else {
					reply = status(parse(exchange.getRequestBody().readAllBytes()).getDocumentElement());
				}
				break;
			default:
				code = 404;
				reply = "no such service: " + route;
			}
		} catch (Exception e) {
			code = 500;
			reply = e.toString();
		}
		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private String register(Document types, Element request) {
		Element type = withCode(types.getDocumentElement(), "complaintType", text(request, "complaintType"));
		Element subType = type == null ? null : withCode(type, "subCompType", text(request, "complaintSubType"));
		if (subType == null || text(request, "mobileNumber").isEmpty() || text(request, "description").isEmpty()) {
			return "Failure";
		}
		Map<String, String> complaint = new HashMap<>();
		for (String field : SEARCHED) {
			complaint.put(field, text(request, field));
		}
		complaint.put("status", "REGISTERED");
		complaint.put("complaintType", text(request, "complaintType"));
		complaint.put("complaintSubType", text(request, "complaintSubType"));
		Element office = (Element) type.getElementsByTagName("office").item(0);
		complaint.put("currDesignation", office.getAttribute("designation"));
		complaint.put("currDepartment", office.getAttribute("department"));
		complaint.put("currZone", office.getAttribute("zone"));
		complaint.put("currDivision", office.getAttribute("division"));
		String reference = "W" + lastReference.incrementAndGet();
		complaint.put("referenceNo", reference);
		complaints.put(reference, complaint);
		return reference;
	}

	private String status(Element request) throws Exception {
		Map<String, String> complaint = complaints.get(text(request, "referenceNo"));
		String searched = null;
		for (String field : SEARCHED) {
			if (searched == null && request.getElementsByTagName(field).getLength() > 0) {
				searched = field;
			}
		}
		Document reply = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		reply.appendChild(reply.createElement("xmlComplaint"));
		if (complaint != null && searched != null && !text(request, searched).isEmpty()
				&& complaint.get(searched).equals(text(request, searched))) {
			for (String field : new String[] {"referenceNo", searched, "status", "complaintType", "complaintSubType",
					"currDesignation", "currDepartment", "currZone", "currDivision"}) {
				reply.getDocumentElement().appendChild(reply.createElement(field)).setTextContent(complaint.get(field));
			}
		}
		return serialize(reply);
	}

	/** The first element of that tag below parent whose own code is the given one */
	private static Element withCode(Element parent, String tag, String code) {
		NodeList nodes = parent.getElementsByTagName(tag);
		for (int i = 0; i < nodes.getLength(); i++) {
			if (text((Element) nodes.item(i), "code").equals(code)) {
				return (Element) nodes.item(i);
			}
		}
		return null;
	}

	private static String text(Element element, String tag) {
		NodeList nodes = element.getElementsByTagName(tag);
		return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
	}

	private static Document parse(byte[] xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml));
	}

	private static String serialize(Document doc) throws Exception {
		StringWriter writer = new StringWriter();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(writer));
		return writer.toString();
	}

	public static void main(String[] args) throws IOException {
		ComplaintService service = new ComplaintService(Integer.parseInt(args[0]), Integer.parseInt(args[1]),
				Path.of("stubs/service/complainttypes.xml"));
		System.out.println("Complaint service stand-in on 127.0.0.1:" + service.port() + ", tunnel on " + service.tunnelPort());
	}
}
