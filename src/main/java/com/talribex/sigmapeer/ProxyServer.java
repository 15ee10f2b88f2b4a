/*
 * Runs a loopback-only TCP listener on its own thread and starts a ProxyClientHandler thread for
 * each accepted connection. A single instance is created lazily through getInstance or
 * ensureInstance with port 0, so the system picks a free port that run stores for UrlBuilder to
 * embed in proxy URLs. The static started flag, read by SigmaPeerSDK.newLink, turns true when the
 * accept loop first runs.
 */
package com.talribex.sigmapeer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;

public class ProxyServer implements Runnable {

	private ServerSocket serverSocket;

	/**
	 * Is 0 until run binds and then holds the bound port, so getPort called before binding returns
	 * 0.
	 */
	private int port = 0;

	/**
	 * Checked on every pass of the accept loop; volatile so a change from another thread is seen.
	 */
	private volatile boolean running = true;

	public static boolean started = false;

	private static ProxyServer instance = null;

	static HashMap pendingRequests;

	static HashMap pendingResponses;

	static ArrayList workers;

	/**
	 * Starts the serving thread before returning, so the real port is not yet known when the
	 * constructor returns.
	 */
	public ProxyServer(int port) {
		started = false;
		this.port = port;
		pendingRequests = new HashMap();
		pendingResponses = new HashMap();
		workers = new ArrayList();
		new Thread(this).start();
	}

	public static ProxyServer getInstance() {
		if (instance == null)
			ensureInstance();
		return instance;
	}

	public int getPort() {
		return this.port;
	}

	/**
	 * Creates the server on port 0, meaning any free port, only when none exists yet.
	 */
	public static void ensureInstance() {
		if (instance == null)
			instance = new ProxyServer(0);
	}

	/**
	 * A SocketException from accept is logged as a closed server and the loop keeps going while
	 * running stays true.
	 */
	public void acceptLoop() {
		while (running) {
			try {
				started = true;
				Socket clientSocket = serverSocket.accept();
				// This 20000 ms read timeout is replaced by 2000 ms in
				// ProxyClientHandler.setSocket.
				clientSocket.setSoTimeout(20000);
				new ProxyClientHandler(clientSocket).start();
			} catch (SocketException e) {
				System.out.println("Server closed");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void run() {
		try {
			serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
			this.port = serverSocket.getLocalPort();
			System.out.println("Waiting for client on port "
					+ serverSocket.getLocalPort() + "..");
			running = true;
		} catch (SocketException e) {
			System.out.println("Socket Exception when connecting to client");
			e.printStackTrace();
		} catch (SocketTimeoutException e) {
			System.out.println("Timeout occured while connecting to client");
		} catch (IOException e) {
			System.out.println("IO exception when connecting to client");
		}
		this.acceptLoop();
	}
}
