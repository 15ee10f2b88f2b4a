/*
 * Serves one local client connection: reads the request line, extracts the content id and target
 * URL from the path that UrlBuilder built, and either queues the fetch through the web view with a
 * RequestCallback that later writes the response, or fetches the URL itself with HttpURLConnection
 * and streams headers and body back. The direct path is taken when the page is not ready, when the
 * static enabled flag is off, or on a long run of the same URL. The static lastUrl and repeatCount
 * are shared by every handler thread and guarded by the class lock.
 */
package com.talribex.sigmapeer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class ProxyClientHandler extends Thread {
	/**
	 * Socket and streams are set by setSocket and, on the web view path, used by RequestCallback
	 * from another thread after run has returned.
	 */
	Socket clientSocket;
	BufferedReader reader;
	BufferedWriter writer;
	OutputStream rawOutput;
	/**
	 * Cleared to send every request down the direct path.
	 */
	public static boolean enabled = true;
	/**
	 * Holds the pendingRequests key returned by enqueueRequest; stays 0 on the direct path.
	 */
	private int requestId = 0;
	private static String lastUrl = "";
	private static int repeatCount = 0;

	public ProxyClientHandler(Socket socket) {
		this.setSocket(socket);
	}

	/**
	 * Sets a 2000 ms read timeout, replacing the 20000 ms that ProxyServer set, and wraps the same
	 * output stream both as a character writer and as raw bytes.
	 */
	public void setSocket(Socket socket) {
		this.clientSocket = socket;
		try {
			this.clientSocket.setSoTimeout(2000);
			this.reader = new BufferedReader(new InputStreamReader(
					socket.getInputStream()));
			this.writer = new BufferedWriter(new OutputStreamWriter(
					socket.getOutputStream()));
			this.rawOutput = socket.getOutputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		String firstLine = null;

		try {
			// A null first line means the client closed without sending anything, so the socket is
			// closed and the thread ends.
			firstLine = reader.readLine();
			if (firstLine == null) {
				clientSocket.close();
				return;
			}
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("Error reading request from client");
			try {
				clientSocket.close();
			} catch (IOException closeError) {
			}
			return;
		}

		String anotherLine = firstLine.substring(firstLine.indexOf(' ') + 1);
		int cID = Integer.parseInt(anotherLine.substring(1, anotherLine.indexOf(":")));
		String url = anotherLine.substring(0, anotherLine.indexOf(' '));
		url = url.substring(url.indexOf(':') + 1);
		// Stays empty for any other scheme, and on the direct path new URL of an empty string
		// throws, so the client gets the 504 reply.
		String fixedUrl = "";
		if (url.startsWith("http:/"))
			fixedUrl = "http://" + url.substring(6);
		if (url.startsWith("https:/"))
			fixedUrl = "https://" + url.substring(7);
		// A URL requested more than twice in a row is fetched directly
		boolean useDirect = false;
		// Example: the same URL four times in a row gives repeatCount 0, 1, 2 and 3, so only the
		// fourth request goes direct; a different URL resets the count to 0.
		synchronized (ProxyClientHandler.class) {
			if (fixedUrl.equals(lastUrl)) {
				++repeatCount;
				if (repeatCount > 2) {
					useDirect = true;
				} else {
					useDirect = false;
				}
			} else {
				repeatCount = 0;
				useDirect = false;
			}
			lastUrl = fixedUrl;
		}
		
		if (SigmaWebView.getInstance().isPageReady() && enabled && !useDirect) {
			// The start time lets RequestCallback drop responses that arrive more than 30000 ms
			// later.
			long requestStartTime = System.currentTimeMillis();
			// run returns right after queueing; the socket stays open until RequestCallback writes
			// to it or closes it.
			requestId = SigmaWebView.getInstance().enqueueRequest(cID, fixedUrl,
					new RequestCallback(this, requestStartTime));
		} else {
			// If we can't use the webview for any reason just stream the content directly to the client
			try {
				@SuppressWarnings("resource")
				BufferedReader br;
				byte[] bufData;
				// Connect failures after 10000 ms, like any other IOException in this block, end
				// in the 504 reply in the catch below.
				URL linkurl = new URL(fixedUrl);
                HttpURLConnection urlConnection = (HttpURLConnection)linkurl.openConnection();
                urlConnection.setConnectTimeout(10000);
                StringBuffer httpBuf;
                // Returns -1 when the server sends no Content-Length, which selects the streaming
                // branch below.
                int headerLen = urlConnection.getContentLength();
                br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                httpBuf = new StringBuffer();
        		Map<String, List<String>> map = urlConnection.getHeaderFields();
        		 // Only the first value of each header is written; the status line sits under the
        		 // null key and so is written without a 'key: ' prefix.
        		 for (Map.Entry<String, List<String>> entry : urlConnection.getHeaderFields().entrySet()) {
        			 String key = entry.getKey();
        			 List<String> value = map.get(key);
        			 // The body below goes out whole, so a chunked transfer is not passed on
        			 if (value.size()>0 && !"Transfer-Encoding".equalsIgnoreCase(key)) {
	    	             httpBuf.append((key==null? "":key+": ")+value.get(0)+"\r\n");
        			 }
        		 }
    	         // The blank line ends the header block before any body bytes are sent.
    	         httpBuf.append("\r\n");
    	         rawOutput.write(httpBuf.toString().getBytes());
    			 InputStream in = urlConnection.getInputStream();
    			 if (headerLen < 0) {
    				 // No content length (chunked or compressed): pass the body on until it ends
    				 bufData = new byte[8192];
    				 for (int more; (more = in.read(bufData)) != -1; ) {
    					 rawOutput.write(bufData, 0, more);
    				 }
    			 }
    			 // After the streaming branch headerLen is still negative, so this allocates zero
    			 // bytes and the loop is skipped. Example: Content-Length 5000 allocates 5000
    			 // bytes and reads until all arrive or the stream ends.
    			 bufData = new byte[Math.max(headerLen, 0)];
    		     int offset = 0;
    		     while (headerLen > 0) {
       		        // Reads into the space still left at offset; a read of 0 simply loops again.
       		        int more = in.read(bufData, offset, headerLen);
        		    if (more > 0) {
                          offset += more;
        		          headerLen -= more;
        		    } else if (more < 0) {
        		          break;
        		    }
    		     }        		     
        		 rawOutput.write(bufData);
    	         // Closing the raw stream ends the response for the client; br wraps the same
    	         // connection stream and is closed last.
    	         rawOutput.flush();
    	         rawOutput.close();
    	         br.close();
    		} catch (IOException e) {
    			// Any IOException in the direct fetch, including a malformed or empty URL, ends in
    			// this 504 reply through the character writer.
    			try {
    				this.writer.write("HTTP/1.1 504 Timeout Occured after 10s"
    						+ "\n" + "User-Agent: ProxyServer/1.0" + "\n"
    						+ "\r" + "\n");
    				this.writer.flush();
    				this.writer.close();
				} catch (IOException writeError) {
					writeError.printStackTrace();
				}
			}
		}
	}
}
