/*
 * Stand-in for ACBrMonitor's TCP command interface driving a SAT CF-e device, neither of which can be
 * had here. 003's ACBrMonitor connects to config.properties acbr.ip:acbr.porta (default 127.0.0.1:3434).
 * On connection it sends a greeting ended by ETX (0x03); each command is a text ended by CRLF "." CRLF
 * and is answered "OK: <text>" or "ERRO: <text>", ended by ETX. The SAT.* commands the program sends
 * (Inicializar, Desinicializar, Ativar, ConsultarSAT, ConsultarStatusOperacional, CriarEnviarCFe,
 * CancelarCFe, Bloquear, Desbloquear, AtualizaSoftware, ComunicarCertificadoICPBRASIL, ExtrairLogs) are
 * carried out by EquipamentoSat.
 * Usage: java -jar velvonor.stubs.sat-acbr.jar [port=3434] [serial number=900000001]
 */
package br.com.velvonor.stubs.sat;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class MonitorSat {

	private static final String FIM_COMANDO = "\r\n.\r\n";
	private static final char ETX = '\u0003';

	private final ServerSocket servidor;
	private final EquipamentoSat sat;

	public MonitorSat(int porta, EquipamentoSat sat) throws IOException {
		this.sat = sat;
		servidor = new ServerSocket(porta, 50, InetAddress.getLoopbackAddress());
		Thread aceitar = new Thread(this::aceitar, "MonitorSat");
		aceitar.setDaemon(true);
		aceitar.start();
	}

	public static void main(String[] args) throws Exception {
		MonitorSat monitor = new MonitorSat(args.length > 0 ? Integer.parseInt(args[0]) : 3434, new EquipamentoSat(args.length > 1 ? args[1] : "900000001"));
		System.out.println("ACBrMonitor (SAT) em 127.0.0.1:" + monitor.getPorta());
		Thread.currentThread().join();
	}

	public int getPorta() {
		return servidor.getLocalPort();
	}

	public void parar() throws IOException {
		servidor.close();
	}

	private void aceitar() {
		while (!servidor.isClosed()) {
			try {
				Socket conexao = servidor.accept();
				new Thread(() -> atender(conexao), "MonitorSat-conexao").start();
			} catch (IOException e) {
				if (!servidor.isClosed()) {
					e.printStackTrace();
				}
			}
		}
	}

	private void atender(Socket conexao) {
		try (Socket socket = conexao;
				Reader entrada = new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8);
				Writer saida = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8)) {
			saida.write("ACBrMonitor (stand-in do SAT) esperando comandos." + ETX);
			saida.flush();
			StringBuilder comando = new StringBuilder();
			for (int c = entrada.read(); c >= 0; c = entrada.read()) {
				comando.append((char) c);
				if (comando.length() >= FIM_COMANDO.length() && comando.lastIndexOf(FIM_COMANDO) == comando.length() - FIM_COMANDO.length()) {
					saida.write(executar(comando.substring(0, comando.length() - FIM_COMANDO.length()).trim()) + ETX);
					saida.flush();
					comando.setLength(0);
				}
			}
		} catch (IOException e) {
			System.out.println("conexão encerrada: " + e.getMessage());
		}
	}

	/** Runs "SAT.Name(arguments)"; the arguments of CriarEnviarCFe and CancelarCFe are one text (an INI or XML, or a file). */
	String executar(String comando) {
		int abre = comando.indexOf('(');
		String nome = abre < 0 ? comando : comando.substring(0, abre);
		String argumento = abre < 0 ? "" : comando.substring(abre + 1, comando.lastIndexOf(')') < abre ? comando.length() : comando.lastIndexOf(')')).trim();
		System.out.println("comando: " + nome);
		try {
			switch (nome.toUpperCase()) {
			case "SAT.INICIALIZAR":
				return "OK: SAT inicializado";
			case "SAT.DESINICIALIZAR":
				return "OK: SAT desinicializado";
			case "SAT.ATIVAR":
				String[] partes = argumento.split(",");
				return "OK: " + sat.ativar(partes[0].trim(), partes.length > 1 ? partes[1].trim() : "");
			case "SAT.CONSULTARSAT":
				return "OK: " + sat.consultar();
			case "SAT.CONSULTARSTATUSOPERACIONAL":
				return "OK: " + sat.statusOperacional();
			case "SAT.CRIARENVIARCFE":
				return "OK: [ENVIO]\r\n" + sat.enviarDadosVenda(argumento);
			case "SAT.CANCELARCFE":
				return "OK: [CANCELAMENTO]\r\n" + sat.cancelarUltimaVenda(argumento);
			case "SAT.BLOQUEAR":
				return "OK: " + sat.bloquear(true);
			case "SAT.DESBLOQUEAR":
				return "OK: " + sat.bloquear(false);
			case "SAT.ATUALIZASOFTWARE":
				return "OK: " + sat.resposta("14000", "Software atualizado com sucesso.");
			case "SAT.COMUNICARCERTIFICADOICPBRASIL":
				return "OK: " + sat.resposta("05000", "Certificado transmitido com sucesso.");
			case "SAT.EXTRAIRLOGS":
				return "OK: " + sat.extrairLogs(argumento);
			default:
				return "ERRO: Comando não suportado: " + nome;
			}
		} catch (IOException | RuntimeException e) {
			return "ERRO: " + e.getMessage();
		}
	}
}
