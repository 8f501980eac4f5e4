/*
 * Drives one CF-e through the SAT provider that CFeSATServicesFactory picks from the logged
 * company's preferences, against a local MonitorSat server holding one SAT unit. The class setup
 * starts that server, points the ACBr address and port properties at it and sets the preference,
 * so it has to run before the factory is asked. The single test runs in a fixed order: a rejected
 * sale, an accepted one, a status query, a cancellation and a repeated cancellation. Each step
 * reads the provider's latest RetornoSAT.
 */
package br.com.velvonor.ecf.infraestrutura.comunicacao.cfe.acbr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PropertiesHelper;
import br.com.velvonor.ecf.dominio.modelo.cfe.enums.ProvedorCfeSATEnum;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cfe.AbstractCFeSATService;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cfe.CFeSATServicesFactory;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cfe.RetornoSAT;
import br.com.velvonor.stubs.sat.EquipamentoSat;
import br.com.velvonor.stubs.sat.MonitorSat;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A SAT sale and its cancellation through the ACBrMonitor provider the preferences choose, against
 * the ACBrMonitor/SAT stand-in of stubs/sat-acbr (config.properties acbr.ip and acbr.porta). The
 * sale is the INI that ConstrutorCfeAcbr writes; the cancellation goes as a file holding the CF-e,
 * as CancelarCfeJob sends it.
 */
public class ACBrMonitorTest {

	/**
	 * The sale as INI text with one item of 1.250 KG at 16.00, so the total is 20.00; before each
	 * send, the {0} in vMP is replaced by the amount paid.
	 */
	private static final String VENDA = String.join(System.lineSeparator(), "[infCFe]", "versao=0.08", "[Identificacao]", "CNPJ=16716114000172",
			"signAC=assinatura-do-aplicativo", "numeroCaixa=1", "[Emitente]", "CNPJ=11222333000181", "IE=111111111111", "IM=", "indRatISSQN=S", "[Destinatario]",
			"CNPJCPF=", "xNome=", "[Produto001]", "cProd=7", "infAdProd=", "cEAN=", "xProd=PAO FRANCES", "NCM=19052090", "CFOP=5102", "uCom=KG", "Combustivel=0",
			"qCom=1.250", "vUnCom=16.00", "indRegra=A", "vDesc=0.00", "vOutro=0.00", "vItem12741=1.50", "[ICMS001]", "Orig=0", "CSOSN=102", "[PIS001]", "CST=49",
			"[COFINS001]", "CST=49", "[Total]", "vCFeLei12741=1.50", "[Pagto001]", "cMP=01", "vMP={0}", "[DadosAdicionais]", "infCpl=");

	@ClassRule
	public static TemporaryFolder pasta = new TemporaryFolder();

	private static MonitorSat monitor;

	@BeforeClass
	public static void iniciar() throws Exception {
		// The server's port is read back with getPorta for the properties below rather than fixed
		// here; the serial given to EquipamentoSat is the one the status query must report.
		monitor = new MonitorSat(0, new EquipamentoSat("900000001"));
		PropertiesHelper.getProperty(PropertiesHelper.URL);
		PropertiesHelper.setProperty(PropertiesHelper.ACBR_IP, "127.0.0.1");
		PropertiesHelper.setProperty(PropertiesHelper.ACBR_PORTA, String.valueOf(monitor.getPorta()));
		Preferencia preferencia = new Preferencia();
		preferencia.setProvedorCfeSAT(ProvedorCfeSATEnum.ACBR_MONITOR);
		PreferenciaHelper.setPreferenciaEmpresaLogada(preferencia);
	}

	@AfterClass
	public static void parar() throws Exception {
		monitor.parar();
	}

	@Test
	public void vendaECancelamentoNoSat() throws Exception {
		// The factory must return the ACBrMonitor implementation because of the preference set in
		// iniciar.
		AbstractCFeSATService sat = CFeSATServicesFactory.getAbstractCFeSATService();
		assertTrue(sat instanceof ACBrMonitor);
		assertTrue(sat.conectar());
		assertTrue(sat.isAtivo());

		// payments below the total: the SAT's rejection is what the program reads
		sat.enviarCupomFiscal(VENDA.replace("{0}", "15.00"));
		assertEquals("06010", sat.getRetornoSAT().getCodigo());
		assertEquals("1460", sat.getRetornoSAT().getCodigoErro());

		// Paying 25.00 on the 20.00 total is accepted, and the sale XML carries 25.00 - 20.00 =
		// 5.00 of change.
		sat.enviarCupomFiscal(VENDA.replace("{0}", "25.00"));
		RetornoSAT venda = sat.getRetornoSAT();
		assertEquals("06000", venda.getCodigo());
		assertEquals(new BigDecimal("20.00"), venda.getValorTotalCfe());
		// The key must contain the emitter CNPJ of the INI followed by the SAT serial; the key
		// itself is the failure message.
		assertTrue(venda.getChaveAcesso(), venda.getChaveAcesso().matches("35\\d{4}1122233300018159900000001\\d{13}"));
		assertTrue(venda.getConteudoXml().contains("<vCFe>20.00</vCFe>"));
		assertTrue(venda.getConteudoXml().contains("<vTroco>5.00</vTroco>"));
		assertTrue(venda.getAssinaturaQrCode().length() > 0);

		sat.consultarStatusOperacional();
		assertEquals("900000001", sat.getRetornoSAT().getStatusOperacional().getNumeroSerie());
		assertEquals(venda.getChaveAcesso(), sat.getRetornoSAT().getStatusOperacional().getUltimoCfeEmitido());

		// The cancellation reads the sale's XML from a file named AD plus the access key, written
		// in ISO-8859-1.
		File cancelamento = pasta.newFile("AD" + venda.getChaveAcesso() + ".xml");
		Files.writeString(cancelamento.toPath(), venda.getConteudoXml(), StandardCharsets.ISO_8859_1);
		sat.cancelarCupomFiscal(venda.getChaveAcesso(), cancelamento.getAbsolutePath());
		assertEquals("07000", sat.getRetornoSAT().getCodigo());
		// The cancellation XML points at the sale through chCanc, which holds the access key
		// prefixed with CFe.
		assertTrue(sat.getRetornoSAT().getConteudoXml().contains("chCanc=\"CFe" + venda.getChaveAcesso() + "\""));

		// the same sale again: no longer the last sale not cancelled
		sat.cancelarCupomFiscal(venda.getChaveAcesso(), cancelamento.getAbsolutePath());
		assertEquals("07007", sat.getRetornoSAT().getCodigo());
	}
}
