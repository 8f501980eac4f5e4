package br.com.velvonor.ecf.aplicacao.services;

import static org.junit.Assert.assertEquals;

import br.com.velvonor.ecf.dominio.modelo.balanca.Balanca;
import br.com.velvonor.ecf.dominio.modelo.balanca.BaudRateEnum;
import br.com.velvonor.ecf.dominio.modelo.balanca.DataBitsEnum;
import br.com.velvonor.ecf.dominio.modelo.balanca.DivisorPesoBalancaEnum;
import br.com.velvonor.ecf.dominio.modelo.balanca.ModeloBalancaEnum;
import br.com.velvonor.ecf.dominio.modelo.balanca.ParityBalancaEnum;
import br.com.velvonor.ecf.dominio.modelo.balanca.StopBitsEnum;
import br.com.velvonor.stubs.balanca.BalancaSerial;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Path;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The weight read into the PDV (BalancaService.buscarPeso with the scale of the register, as
 * ProdutoHelper asks for it) from the serial-scale stand-in of stubs/balanca, on a pseudo-terminal
 * pair made by socat; skipped where socat is not installed.
 */
public class BalancaServiceTest {

	@ClassRule
	public static TemporaryFolder pasta = new TemporaryFolder();

	@BeforeClass
	public static void verificarSocat() throws Exception {
		try {
			// Only whether the process starts matters; its output is discarded and its exit code
			// ignored.
			new ProcessBuilder("socat", "-V").redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
		} catch (IOException e) {
			// An IOException here means socat could not be run, and the assumption skips the whole
			// class instead of failing it.
			Assume.assumeNoException("socat não instalado", e);
		}
	}

	private static BigDecimal pesoLido(ModeloBalancaEnum modelo, String peso) throws Exception {
		// Each model gets its own pseudo-terminal name in the temporary folder, so the two reads
		// of one test never share a port.
		Path porta = pasta.getRoot().toPath().resolve("tty" + modelo);
		BalancaSerial balancaSerial = new BalancaSerial(porta, modelo.name(), new BigDecimal(peso), 1000);
		try {
			Balanca balanca = new Balanca();
			balanca.setPort(porta.toString());
			balanca.setModelo(modelo);
			balanca.setBaudRate(BaudRateEnum.BaudRate_9600);
			balanca.setDataBits(DataBitsEnum.DataBits_8);
			balanca.setStopBits(StopBitsEnum.StopBits_1);
			balanca.setParity(ParityBalancaEnum.NONE);
			// The expected values keep three decimals, as 1.250 and 0.835, and assertEquals
			// compares BigDecimal by equals, so the scale read back must be 3 as well.
			balanca.setDivisorPeso(DivisorPesoBalancaEnum.DIVISOR_1000);
			BalancaService service = new BalancaService();
			service.setBalanca(balanca);
			return service.buscarPeso();
		} finally {
			// The scale is stopped in finally, so a failed read never leaves it holding the port
			// for the next model.
			balancaSerial.parar();
		}
	}

	@Test
	public void pesoLidoNosProtocolosDasBalancas() throws Exception {
		// ENQ answered by STX + five digits + ETX
		assertEquals(new BigDecimal("1.250"), pesoLido(ModeloBalancaEnum.TOLEDO, "1.250"));
		// EOT answered by a 46-byte "PESO:...g" text
		assertEquals(new BigDecimal("0.835"), pesoLido(ModeloBalancaEnum.URANO, "0.835"));
	}
}
