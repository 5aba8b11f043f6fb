/*
 * Connects to a local port, retrying every 100 ms until the 51st refused attempt, then a daemon
 * thread reads frames, skipping any extra header bytes and queuing only type 9 payloads as text;
 * await drains that queue, dropping messages for other methods, until one matches or time runs
 * out.
 */
package com.meldeza.android.welink.stub;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Stand-in for the car head unit (a device): a TCP client of the phone's message channel
 * (MsgChannelController). Frames are 'W','L', type, extra header length, a 4-byte big-endian
 * payload length, then the payload; type 9 carries JSON text.
 */
public class HeadUnitClient {
	private final Socket socket;
	private final OutputStream out;
	private final BlockingQueue<String> received = new LinkedBlockingQueue<String>();

	public HeadUnitClient(int port) throws Exception {
		Socket s = null;
		for (int i = 0; s == null; i++) {
			try {
				s = new Socket("127.0.0.1", port);
			} catch (java.net.ConnectException e) {
				if (i >= 50) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
		socket = s;
		out = socket.getOutputStream();
		Thread reader = new Thread(new Runnable() {
			public void run() {
				read();
			}
		}, "HeadUnitClientReader");
		reader.setDaemon(true);
		reader.start();
	}

	private void read() {
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			while (true) {
				byte[] header = new byte[4];
				in.readFully(header);
				if (header[3] > 0) {
					in.readFully(new byte[header[3]]);
				}
				byte[] payload = new byte[in.readInt()];
				in.readFully(payload);
				if (header[0] == 'W' && header[1] == 'L' && header[2] == 9) {
					received.add(new String(payload, StandardCharsets.UTF_8));
				}
			}
		} catch (Exception e) {
		}
	}

	/** Sends a type 9 frame. */
	public void send(String json) throws Exception {
		byte[] payload = json.getBytes(StandardCharsets.UTF_8);
		byte[] frame = new byte[8 + payload.length];
		frame[0] = 'W';
		frame[1] = 'L';
		frame[2] = 9;
		int n = payload.length;
		for (int i = 0; i < 4; i++) {
			frame[4 + i] = (byte) (n >> ((3 - i) * 8));
		}
		System.arraycopy(payload, 0, frame, 8, n);
		sendRaw(frame);
	}

	public void sendRaw(byte[] bytes) throws Exception {
		out.write(bytes);
		out.flush();
	}

	/** Sends {"moduleName":module,"command":{"method":method,"extData":extData}}. */
	public void sendCommand(String module, String method, JSONObject extData) throws Exception {
		JSONObject command = new JSONObject();
		command.put("method", method);
		command.put("extData", extData);
		JSONObject obj = new JSONObject();
		obj.put("moduleName", module);
		obj.put("command", command);
		send(obj.toString());
	}

	/** The next message received whose command.method is method, or null after timeoutMs. */
	public String await(String method, long timeoutMs) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		long left;
		while ((left = end - System.currentTimeMillis()) > 0) {
			String msg = received.poll(left, TimeUnit.MILLISECONDS);
			if (msg != null && msg.startsWith("{")
					&& method.equals(new JSONObject(msg).getJSONObject("command").optString("method"))) {
				return msg;
			}
		}
		return null;
	}

	public void close() throws Exception {
		socket.close();
	}
}
