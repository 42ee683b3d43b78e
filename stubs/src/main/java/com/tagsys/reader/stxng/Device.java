/*
 * STAND-IN: TagSys STXNG reader SDK (com.tagsys.*), which no registry serves. A plain stand-in, not
 * the vendor's protocol: it speaks a line protocol of its own over TCP. Each command is one text
 * line; the reader answers "OK" (or "ERR text"). To POLL it first answers one "TAG <hex>" line per
 * tag read, then "OK" or, when more events wait, "MORE".
 */
package com.tagsys.reader.stxng;

import com.tagsys.protocol.stxng.StxngException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class Device {
	private final TcpInterfaceInfo info;
	private Socket socket;
	private BufferedReader in;
	private PrintWriter out;

	public Device(InterfaceInfo info) {
		this.info = (TcpInterfaceInfo) info;
	}

	public void openConnection() throws StxngException {
		try {
			socket = new Socket();
			socket.connect(new InetSocketAddress(info.host, info.port), info.timeout);
			socket.setSoTimeout(info.timeout);
			in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			out = new PrintWriter(socket.getOutputStream(), true);
		} catch (IOException e) {
			throw new StxngException("cannot connect to " + info.host + ":" + info.port + ": " + e.getMessage());
		}
	}

	public void closeConnection() {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			// the connection is gone either way
		}
		socket = null;
	}

	public Radio[] getRadios() throws StxngException {
		return new Radio[] { new Radio(this) };
	}

	/** Sends one command and returns the lines before the closing OK or MORE, that one last. */
	synchronized List<String> command(String line) throws StxngException {
		if (socket == null) {
			throw new StxngException("not connected");
		}
		List<String> reply = new ArrayList<String>();
		try {
			out.println(line);
			String r;
			while ((r = in.readLine()) != null) {
				reply.add(r);
				if (r.equals("OK") || r.equals("MORE")) {
					return reply;
				}
				if (r.startsWith("ERR")) {
					throw new StxngException(r);
				}
			}
		} catch (IOException e) {
			throw new StxngException(e.getMessage());
		}
		throw new StxngException("connection closed by reader");
	}
}
