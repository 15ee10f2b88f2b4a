/*
 * Writes a response that came through the web view back to the waiting client socket of a
 * ProxyClientHandler, or sends a 504 reply when the request fails or is dropped.
 */
package com.talribex.sigmapeer;

import java.io.IOException;

class RequestCallback extends ResponseListener {
	final ProxyClientHandler handler;
	final long startTime;

	RequestCallback(ProxyClientHandler handler, long startTime) {
		this.handler = handler;
		this.startTime = startTime;
	}

	@Override
	public void onResponse(PendingRequest request) {
		try {
			long requestAge = System.currentTimeMillis() - this.startTime;
			// A response more than 30000 ms after the handler queued it, or on an unconnected
			// socket, is dropped by closing the output with nothing written; for example one
			// arriving at 31000 ms just closes the stream.
			if (requestAge > 30000L || !this.handler.clientSocket.isConnected()) {
				this.handler.rawOutput.close();
			} else {
				// Runs on the EncodeTask thread: the headers go out as the page sent them,
				// followed by the encoded body bytes.
				this.handler.rawOutput.write(request.getHeaders().getBytes());
				byte[] body = request.getEncodedBytes();
				this.handler.rawOutput.write(body);
				this.handler.rawOutput.flush();
				this.handler.rawOutput.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onTimeout(PendingRequest request) {
		try {
			// Writes the same 504 text as the direct path's error reply through the character
			// writer and closes it; any exception is only printed.
			if (this.handler.clientSocket.isConnected()) {
				this.handler.writer.write("HTTP/1.1 504 Timeout Occured after 10s"
						+ "\n" + "User-Agent: ProxyServer/1.0" + "\n" + "\r" + "\n");
				this.handler.writer.flush();
				this.handler.writer.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
