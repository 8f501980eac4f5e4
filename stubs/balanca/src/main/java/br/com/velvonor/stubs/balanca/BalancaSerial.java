/*
 * Stand-in for the scale on a serial port that 003's BalancaService reads with jssc, a device that
 * can't be had here. It runs socat (Debian package socat) to make a pseudo-terminal pair: one end is
 * linked at the port named (the "Porta com" of the scale's register; jssc lists /dev/ttyS<n> names,
 * so /dev/ttyS99 shows in the list when run as root), the other end is this scale's. On each request
 * byte of its model it answers the weight frame that model sends:
 *   TOLEDO (ENQ) STX + 5 digits + ETX; FILIZOLA and ELGIN (ENQ) STX + 6 digits + ETX;
 *   URANO (EOT) "PESO:<n>g" in 46 bytes; URANOPOPZ (EOT) "N0" + 9 characters + "<n> kg" in 46 bytes;
 *   URANOPOPS (EOT) "PESO L:<n>kg" in 150 bytes;
 * where <n> is the weight times the divisor of the register (BalancaService divides by it). A line
 * typed on the standard input sets a new weight.
 * Usage: java -jar velvonor.stubs.balanca.jar <port=/dev/ttyS99> <model> <weight in kg> [divisor=1000]
 */
package br.com.velvonor.stubs.balanca;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class BalancaSerial {

	private static final int ENQ = 0x05;
	private static final int EOT = 0x04;

	private final String modelo;
	private final int divisor;
	private final Process socat;
	private final Path pasta;
	private volatile BigDecimal peso;

	public BalancaSerial(Path porta, String modelo, BigDecimal peso, int divisor) throws IOException, InterruptedException {
		this.modelo = modelo.toUpperCase();
		this.peso = peso;
		this.divisor = divisor;
		quadro(ENQ);
		pasta = Files.createTempDirectory("balanca");
		Path lado = pasta.resolve("balanca");
		socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + porta, "pty,raw,echo=0,link=" + lado).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		for (int espera = 0; !(Files.exists(lado) && Files.exists(porta)); espera++) {
			if (!socat.isAlive() || espera > 100) {
				parar();
				throw new IOException("socat não criou os pseudo-terminais " + porta + " e " + lado);
			}
			Thread.sleep(50);
		}
		InputStream entrada = new FileInputStream(lado.toFile());
		OutputStream saida = new FileOutputStream(lado.toFile());
		Thread atender = new Thread(() -> atender(entrada, saida), "balanca");
		atender.setDaemon(true);
		atender.start();
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 3) {
			System.out.println("Uso: java -jar velvonor.stubs.balanca.jar <porta> <TOLEDO|FILIZOLA|ELGIN|URANO|URANOPOPS|URANOPOPZ> <peso em kg> [divisor=1000]");
			return;
		}
		BalancaSerial balanca = new BalancaSerial(Path.of(args[0]), args[1], new BigDecimal(args[2]), args.length > 3 ? Integer.parseInt(args[3]) : 1000);
		Runtime.getRuntime().addShutdownHook(new Thread(balanca::parar));
		System.out.println("Balança " + balanca.modelo + " em " + args[0] + ", peso " + args[2] + " kg (digite outro peso para trocar)");
		BufferedReader teclado = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String linha = teclado.readLine(); linha != null; linha = teclado.readLine()) {
			if (!linha.isBlank()) {
				balanca.setPeso(new BigDecimal(linha.trim().replace(',', '.')));
				System.out.println("peso: " + balanca.peso + " kg");
			}
		}
		Thread.currentThread().join();
	}

	public void setPeso(BigDecimal peso) {
		this.peso = peso;
	}

	public void parar() {
		socat.destroy();
		try {
			Files.deleteIfExists(pasta.resolve("balanca"));
			Files.deleteIfExists(pasta);
		} catch (IOException e) {
			System.out.println(e.getMessage());
		}
	}

	private void atender(InputStream entrada, OutputStream saida) {
		try (entrada; saida) {
			for (int pedido = entrada.read(); pedido >= 0; pedido = entrada.read()) {
				byte[] quadro = quadro(pedido);
				if (quadro != null) {
					saida.write(quadro);
					saida.flush();
				}
			}
		} catch (IOException e) {
			System.out.println("balança desligada: " + e.getMessage());
		}
	}

	/** The weight frame the model answers to the request byte, or null when the model ignores that byte. */
	private byte[] quadro(int pedido) {
		String valor = peso.multiply(BigDecimal.valueOf(divisor)).setScale(0, java.math.RoundingMode.HALF_UP).toPlainString();
		String quadro;
		switch (modelo) {
		case "TOLEDO":
			quadro = pedido == ENQ ? "\u0002" + String.format("%05d", Long.parseLong(valor)) + "\u0003" : null;
			break;
		case "FILIZOLA":
		case "ELGIN":
			quadro = pedido == ENQ ? "\u0002" + String.format("%06d", Long.parseLong(valor)) + "\u0003" : null;
			break;
		case "URANO":
			quadro = pedido == EOT ? String.format("%-46s", "\r\nPESO:" + String.format("%9s", valor) + "g") : null;
			break;
		case "URANOPOPZ":
			quadro = pedido == EOT ? String.format("%-46s", "\r\nN0" + " ".repeat(9) + valor + " kg") : null;
			break;
		case "URANOPOPS":
			quadro = pedido == EOT ? String.format("%-150s", "\r\nPESO L:" + valor + "kg") : null;
			break;
		default:
			throw new IllegalArgumentException("Modelo de balança desconhecido: " + modelo);
		}
		return quadro == null ? null : quadro.getBytes(StandardCharsets.US_ASCII);
	}
}
