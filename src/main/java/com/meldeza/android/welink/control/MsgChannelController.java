/*
 * Runs a TCP message channel on the port from AppConfig. A server thread accepts clients, and for
 * each connection it starts a writer that drains the shared string queue, a reader that decodes
 * incoming frames, and a heartbeat that queues the device identity every second. A frame is 'W',
 * 'L', a type byte, an extra-header length byte, a 4-byte big-endian payload length and the
 * payload. Every loop also checks the controller's running flag, so start() must come first and
 * stop() ends all threads. Text messages reach the listener on the Handler's thread through
 * PostedMessage.
 */
package com.meldeza.android.welink.control;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

public class MsgChannelController{

	private boolean running;
	private Handler mHandler;
	private AppConfig mConfig;
	private ChannelServer mChannelServer;
	/**
	 * Outgoing strings, shared by the heartbeat, enqueue callers and the writer thread. Vector's
	 * synchronized methods let these threads add and remove items without extra locking.
	 */
	private Vector<String> mQueueMsg = new Vector<String>();
	private String identity;
	ChannelListener mMsgListener;
   
	public MsgChannelController(Context context, ChannelListener receiver) {
		mMsgListener = receiver;
		mHandler = new Handler();
		mConfig = AppConfig.getInstance(context);
		identity = DeviceIdentity.getIdentity();
	}


	private void log(String info) {
		if (mMsgListener != null) {
			mMsgListener.onLog(info + "\n");
		}
	}

	/**
	 * Accepts connections and owns the per-connection streams and worker threads. Its mRunning is
	 * its own stop flag, separate from the controller's running flag.
	 */
	private class ChannelServer implements Runnable {
		
		private ServerSocket mSocketServer;
		private boolean mRunning = false;
		private MsgChannelController mBase = MsgChannelController.this;
		private OutputStream mOutStream = null;
		private InputStream mInStream = null;
		private MsgChannelWriter mWriter;
		private MsgChannelReader mReader;
		
		public HeartbeatRunner hb;

		public ChannelServer() {
			this.mRunning = true;
		}
		
		/**
		 * Stops the workers before closing the streams and the server socket. Closing the server
		 * socket also unblocks accept() in run().
		 */
		private synchronized void closeAll() {
			if (mWriter != null) {
				mWriter.stop();
				mWriter = null;
			}
			if (mReader != null) {
				mReader.stop();
				mReader = null;
			}
			
			if (this.hb != null) {
				this.hb.pause();
				this.hb = null;
			}
			
			if (mInStream != null) {
				try {
					mInStream.close();
				} catch (Exception e) {
				}
				mInStream = null;
			}
			if (mOutStream != null) {
				try {
					mOutStream.close();
				} catch (Exception e) {
				}
				mOutStream = null;
			}

			if (this.mSocketServer != null) {
				try {
					this.mSocketServer.close();
				} catch (Exception e) {
				}
				this.mSocketServer = null;
			}
		}

		public final void stop() {
			this.mRunning = false;
			this.closeAll();
		}

		@Override
		public void run() {
			// A rescheduled instance whose stop() has already run returns here, which ends the
			// retry cycle started in the catch block below.
			if (!mBase.running || !mRunning)
				return;
			
			try {
				if (mBase.running) {
					this.mSocketServer = new ServerSocket(mConfig.getMsgChannelPort());
					this.mSocketServer.setReuseAddress(true);
					while (mBase.running) {
						Socket socket = this.mSocketServer.accept();
						socket.setReuseAddress(true);
						socket.setSoLinger(true, 100);
						
						this.mInStream = socket.getInputStream();
						this.mOutStream = socket.getOutputStream();
						
						// A new client replaces the previous one: the old workers are stopped and
						// queued messages are dropped before the new workers start on the new
						// streams.
						if (mWriter != null) {
							mWriter.stop();
							mWriter = null;
						}
						
						if (mReader != null) {
							mReader.stop();
							mReader = null;
						}

						if (this.hb != null) {
							this.hb.pause();
							this.hb = null;
						}

						mBase.mQueueMsg.clear();
						
						mWriter = new MsgChannelWriter(this.mOutStream);
						mReader = new MsgChannelReader(this.mInStream);
						this.hb = new HeartbeatRunner();
						
						new Thread(mWriter, "MsgChannelWriterThread").start();
						new Thread(mReader, "MsgChannelReaderThread").start();
						new Thread(this.hb, "MsgHeartbeatRunnerThread").start();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				closeAll();
				try {
					Thread.sleep(1000);
				} catch (Exception _ex) {
				}
				// After any failure, including the socket close done by stop(), this same instance
				// is posted to the Handler again one second later. The check at the top of run()
				// then decides whether it serves again.
				final ChannelServer ss = this;
				mBase.mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (ss != null)
							new Thread(ss, "StartMsgChannelThread").start();
					}
				});
			}
		}
		
	}
	
	/**
	 * Queues the identity as a heartbeat once a second while both its own flag and the
	 * controller's running flag are set. mLooping records whether the loop is still alive, so
	 * resume() starts a new thread only after the old loop has exited.
	 */
	private class HeartbeatRunner implements Runnable{
		private MsgChannelController mBase = MsgChannelController.this;
		private boolean mRunning = true;
		private boolean mLooping = true;
		private synchronized boolean isRunning() {
			mLooping = mBase.running && mRunning;
			return mLooping;
		}

		public final synchronized void resume() {
			this.mRunning = true;
			if (!mLooping) {
				mLooping = true;
				new Thread(this, "MsgHeartbeatRunnerThread").start();
			}
		}

		/**
		 * Only clears the flag, so the loop ends after its current sleep, which lasts up to one
		 * second.
		 */
		public final void pause() {
			if (mRunning) {
				this.mRunning = false;
			}
		}
		@Override
		public void run() {
			if (!this.isRunning())
				return ;
			
			mBase.log("MsgChannelMuController:start Heartbeat Runner.");
			
			while (this.isRunning()) {
				mBase.enqueue(mBase.identity);
			
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
					mBase.log("MsgChannelMuController:Heartbeat Runner Error.");
				}
			}
			
		}
		
	}

	/**
	 * Reads frames until stopped. Type 9 payloads become strings posted to the Handler. Type 12
	 * payloads go to onBinaryMessage directly on this reader thread. Frames of any other type are
	 * read and dropped.
	 */
	private class MsgChannelReader implements Runnable {
		private MsgChannelController mBase = MsgChannelController.this;
		private InputStream mReader = null;
		private boolean mRunning = true;

		public MsgChannelReader(InputStream reader) {
			this.mReader = reader;
		}
		private boolean isRunning() {
			return mBase.running && this.mRunning;
		}

		public final void stop() {
			mRunning = false;
			if (this.mReader != null) {
				try {
					this.mReader.close();
				} catch (Exception _ex) {
				}
				this.mReader = null;
			}
		}

		@Override
		public void run() {
			if (!this.isRunning())
				return;

			mBase.log("MsgChannelMuController:start Channel Reader.");
			try {
				while (this.isRunning()) {
					byte[] header = mBase.readFully(this.mReader, 4);
					// A short read, or a header without the 'W','L' marker, is discarded, and the
					// next four bytes are tried after 10 ms.
					if (header == null || header.length != 4
							|| header[0] != (byte) 'W'
							|| header[1] != (byte) 'L') {
						Thread.sleep(10);
						continue;
					}

					byte msg_type = header[2];

					if (header[3] > 0) { // skip extra header bytes
						mBase.readFully(this.mReader, header[3]);
					}

					byte[] lengthBytes = mBase.readFully(this.mReader, 4);
					if (lengthBytes == null || lengthBytes.length != 4) {
						Thread.sleep(10);
						continue;
					}
					int msg_len = 0;
					// Big-endian decode, so length bytes 00 00 01 02 give 258.
					for (int i = 0; i < 4; i++) {
						msg_len += (0x000000ff & (lengthBytes[i] & 0x000000ff)) << ((3 - i) * 8);
					}
					if (msg_len > 0) { // read msg
						// A payload over 10240 bytes is skipped by readFully and arrives here as
						// an empty array.
						byte[] msg = mBase.readFully(this.mReader, msg_len);
						if (msg_type == 9) {
							String msg_str = new String(msg);
							if(mBase.mMsgListener != null)
								mBase.mHandler.post(new PostedMessage(mBase, msg_str));
						}
						
						if(msg_type == 12){
							mBase.mMsgListener.onBinaryMessage(msg);
						}
					}
					Thread.sleep(10);
				}
			} catch (Exception e) {
				mBase.log("MsgChannelMuController:Msg Channel Reader Error.");
			}
		}
	}

	/**
	 * Sends queued strings oldest first as type 9 frames, checking the queue every 10 ms until its
	 * own flag or the controller's running flag is cleared.
	 */
	private class MsgChannelWriter implements Runnable {
		private MsgChannelController mBase = MsgChannelController.this;
		private OutputStream mWriter = null;
		private boolean mRunning = true;

		public MsgChannelWriter(OutputStream writer) {
			this.mWriter = writer;
		}
		private boolean isRunning() {
			return mBase.running && this.mRunning;
		}

		public final void stop() {
			mRunning = false;
			if (this.mWriter != null) {
				try {
					this.mWriter.close();
				} catch (Exception e) {
				}
				this.mWriter = null;
			}
		}

		@Override
		public void run() {
			if (!this.isRunning())
				return;

			mBase.log("MsgChannelMuController:start Channel Writer.");
			try {
				while (this.isRunning()) {
					while (!mBase.mQueueMsg.isEmpty()) {
						String str = mBase.mQueueMsg.remove(0);
						mBase.log("MsgChannelMuController send:" + str);
						mBase.writeFrame(this.mWriter, str);
					}
					Thread.sleep(10);
				}
			} catch (Exception e) {
				mBase.log("MsgChannelMuController:Msg Channel Writer Error.");
			}
		}
	}
	
	/**
	 * Returns up to nSize bytes, or fewer if the stream ends or an exception occurs, so callers
	 * must check the length. A size above 10240 is skipped rather than read, and a size of zero or
	 * less reads nothing; both return an empty array.
	 */
	private byte[] readFully(InputStream in, int nSize) {
		ByteArrayOutputStream _out = new ByteArrayOutputStream();
		try {
			if (nSize > 0 && nSize <= 10240) {
				byte[] b = new byte[nSize];
				while (_out.size() < nSize) {
					int n = in.read(b, 0, b.length - _out.size());
					if (n == -1)
						break;
					if (n > 0) {
						_out.write(b, 0, n);
					}
				}
			} else {
				log("nSize: " + nSize);
				// an oversized payload is skipped, so the next frame's header is read where it starts
				long left = nSize;
				while (left > 0) {
					long n = in.skip(left);
					if (n <= 0)
						break;
					left -= n;
				}
			}
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		return _out.toByteArray();
	}

	/**
	 * Does nothing unless running is set. Otherwise it stops the old server before starting the
	 * new server's thread, and the method is synchronized with other restarts.
	 */
	private synchronized void restartServer() {
		if (this.running) {
			if (this.mChannelServer != null) {
				this.mChannelServer.stop();
			}
			mChannelServer = null;
			mChannelServer = new ChannelServer();
			new Thread(mChannelServer, "StartMsgChannelThread").start();
		}
	}

	public void start() {
		if (!running) {
			running = true;
			restartServer();
			log("MsgChannelMuController:start.");
		}
	}
	
	/**
	 * Null or empty strings are ignored. Messages queued before a client connects are dropped,
	 * because each new connection clears the queue.
	 */
	public final void enqueue(String msg) {
		if (!TextUtils.isEmpty(msg)) {
			mQueueMsg.add(msg);
		}
	}
	
    public void stop() {
		// The writer polls every 10 ms: let it send what is queued (such as onExitWelink) first.
		try {
			Thread.sleep(50);
		} catch (Exception localException) {
		}
    	running = false;

		if (mChannelServer != null) {
			this.mChannelServer.stop();
		}
		mChannelServer = null;
		mQueueMsg.clear();
        log("MsgChannelMuController:stop.");
    }
    
	/**
	 * The shift (3 - i & 3) * 8 evaluates to 24, 16, 8 and 0, which writes a big-endian length
	 * such as 00 00 01 02 for a 258-byte message. Header and payload go out in one write, and send
	 * failures are swallowed.
	 */
	private synchronized void writeFrame(OutputStream out, String msg) {
		try {
			byte[] content = msg.getBytes();

			// header: 'W', 'L', message type, extra length, then 4-byte big-endian payload length
			byte[] header = new byte[8];

			header[0] = (byte) 'W';
			header[1] = (byte) 'L';
			header[2] = 9;
			header[3] = 0;

			byte[] lengthBytes = new byte[4];
			int nLen = content.length;
			for (int i = 0; i < 4; i++) {
				lengthBytes[i] = ((byte) (nLen >> (3 - i & 0x00000003) * 8));
			}
			for (int i = 0; i < 4; i++) {
				header[(i + 4)] = lengthBytes[i];
			}
			ByteArrayOutputStream _out = new ByteArrayOutputStream();
			_out.write(header);
			_out.write(content);

			out.write(_out.toByteArray());
			out.flush();

			_out.close();
		} catch (Exception localException) {
		}
	}


	public void resumeHeartbeat() {
		ChannelServer server = this.mChannelServer;
		HeartbeatRunner hb = server != null ? server.hb : null;
		if (hb != null)
			hb.resume();
	}

	/**
	 * Stops the periodic heartbeat, then queues the identity once more.
	 */
	public void pauseHeartbeat() {
		ChannelServer server = this.mChannelServer;
		HeartbeatRunner hb = server != null ? server.hb : null;
		if (hb != null)
			hb.pause();
		this.enqueue(identity);
	}
    
    
}
