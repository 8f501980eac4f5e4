/*
 * Starts and stops the mobile HTTP API using the JDK's built-in HttpServer. iniciarServidor binds
 * the port, registers one handler per path prefix and starts the server, and pararServidor stops
 * it immediately. The server lives in a static field, while the running flag that guards against a
 * second start belongs to each instance.
 */
package br.com.velvonor.ecf.aplicacao.mobile;

import br.com.velvonor.ecf.aplicacao.mobile.contextHandler.CancelarcontaHandler;
import br.com.velvonor.ecf.aplicacao.mobile.contextHandler.CartaoHandler;
import br.com.velvonor.ecf.aplicacao.mobile.contextHandler.ClienteHandler;
import br.com.velvonor.ecf.aplicacao.mobile.contextHandler.ContaHandler;
import br.com.velvonor.ecf.aplicacao.mobile.contextHandler.DepartamentoHandler;
import br.com.velvonor.ecf.aplicacao.mobile.contextHandler.EchoHeaderHandler;
import br.com.velvonor.ecf.aplicacao.mobile.contextHandler.LoginHandler;
import br.com.velvonor.ecf.aplicacao.mobile.contextHandler.MesaHandler;
import br.com.velvonor.ecf.aplicacao.mobile.contextHandler.ParametroGourmetHandler;
import br.com.velvonor.ecf.aplicacao.mobile.contextHandler.PreferenciaHandler;
import br.com.velvonor.ecf.aplicacao.mobile.contextHandler.ProdutoHandler;
import br.com.velvonor.ecf.aplicacao.mobile.contextHandler.RootHandler;
import br.com.velvonor.ecf.aplicacao.mobile.contextHandler.SalvarcontaHandler;
import br.com.velvonor.ecf.aplicacao.mobile.contextHandler.StaticFileHandler;
import br.com.velvonor.ecf.aplicacao.mobile.contextHandler.SubdepartamentoHandler;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.Logger;

public class ServidorHttpHelper {

	/**
	 * This field is static, so every instance shares it and the latest call to iniciarServidor
	 * replaces it.
	 */
	private static HttpServer server;
	/**
	 * Each instance has its own flag, so only a second start on the same instance is skipped.
	 */
	private AtomicBoolean running = new AtomicBoolean(false);

	public void iniciarServidor(int port) throws IOException {
		if (running.get()) {
			return;
		}

		// A backlog of 0 lets the system choose its default queue length for pending connections.
		server = HttpServer.create(new InetSocketAddress(port), 0);
		Logger.getLogger(ServidorHttpHelper.class).info("Servidor HTTP mobile iniciado em: " + port);
		// The flag is set before the contexts are registered and before start, so a failure after
		// this point leaves it true.
		running.set(true);

		// HttpServer sends each request to the context with the longest matching path prefix, so
		// "/" handles any path not claimed by the contexts below.
		server.createContext("/", new RootHandler(port));
		server.createContext("/echoHeader", new EchoHeaderHandler());
		server.createContext("/login", new LoginHandler());
		server.createContext("/contagourmet", new ContaHandler());
		server.createContext("/cartao", new CartaoHandler());
		server.createContext("/mesa", new MesaHandler());
		server.createContext("/departamento", new DepartamentoHandler());
		server.createContext("/subdepartamento", new SubdepartamentoHandler());
		server.createContext("/produto", new ProdutoHandler());
		server.createContext("/salvarconta", new SalvarcontaHandler());
		server.createContext("/cancelarconta", new CancelarcontaHandler());
		server.createContext("/preferencia", new PreferenciaHandler());
		server.createContext("/parametros", new ParametroGourmetHandler());
		server.createContext("/clientes", new ClienteHandler());
		server.createContext("/alhambra", new StaticFileHandler());

		// A null executor selects the default, which runs the handlers on the thread created by
		// start().
		server.setExecutor(null);
		server.start();
	}

	public void pararServidor() {
		// A delay of 0 stops the server without waiting for exchanges that are still in progress.
		server.stop(0);
		running.set(false);
	}

	public static void main(String[] args) {

		try {
			// Starts the server on port 12345. A bind failure is caught and logged, so the method
			// returns normally.
			new ServidorHttpHelper().iniciarServidor(12345);
		} catch (IOException e) {
			Logger.getLogger(ServidorHttpHelper.class).info("Erro ao iniciar o servidor HTTP mobile: " + e.getMessage(), e); 
		}
	}

	public AtomicBoolean getRunning() {
		return this.running;
	}

	/**
	 * Replaces the whole flag object, and iniciarServidor checks this new object on its next call.
	 */
	public void setRunning(AtomicBoolean running) {
		this.running = running;
	}

}
