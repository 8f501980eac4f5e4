/*
 * Stand-in for the vendor's VNC repeater (remote-support.example:5500), a server that can't be
 * had here. The remote-support client (001_serverConfig) is pointed at it with -Dsuporte.repetidor.
 * It accepts the VNC server's reverse connection, reads its 250-byte "ID:<id>" greeting and holds
 * the connection until the VNC server closes it; no viewer is attached.
 */
package br.com.velvonor.stubs.suporte;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Repetidor {

	private final ServerSocket servidor;

	private final Set<String> sessoes = ConcurrentHashMap.newKeySet();

	public Repetidor(int porta) throws IOException {
		servidor = new ServerSocket(porta, 50, InetAddress.getLoopbackAddress());
		Thread aceitar = new Thread(() -> {
			while (!servidor.isClosed()) {
				try {
					Socket socket = servidor.accept();
					new Thread(() -> atender(socket), "repetidor-sessao").start();
				} catch (IOException e) {
					// closed by parar()
				}
			}
		}, "repetidor");
		aceitar.start();
	}

	public int getPorta() {
		return servidor.getLocalPort();
	}

	/** Ids of the VNC servers connected now. */
	public Set<String> getSessoes() {
		return Set.copyOf(sessoes);
	}

	public void parar() throws IOException {
		servidor.close();
	}

	private void atender(Socket socket) {
		String id = null;
		try (socket; InputStream entrada = socket.getInputStream()) {
			String saudacao = new String(entrada.readNBytes(250), StandardCharsets.US_ASCII).replace("\0", "").trim();
			if (!saudacao.startsWith("ID:")) {
				return;
			}
			id = saudacao.substring(3);
			sessoes.add(id);
			System.out.println("repetidor: servidor VNC conectado, ID " + id);
			while (entrada.read() != -1) {
				// holds the session until the VNC server side closes it
			}
		} catch (IOException e) {
			System.out.println("repetidor: " + e.getMessage());
		} finally {
			if (id != null) {
				sessoes.remove(id);
				System.out.println("repetidor: conexão encerrada, ID " + id);
			}
		}
	}
}
