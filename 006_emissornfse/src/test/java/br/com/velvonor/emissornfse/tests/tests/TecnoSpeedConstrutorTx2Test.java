/*
 * Checks the TX2 text that TecnoSpeedConstrutorTx2 builds for a batch against stored expected
 * files, one test per city provider, and also tests two static helpers of ConstrutorJaxbAbstract.
 * Each provider test builds the constructor from a mock NFSe configuration, asks it for the
 * batch-send text of a mock Lote, and reads the expected lines with FileHelper.lerLinhas. It then
 * splits the generated string into lines and compares them in order. All paths are relative, so
 * the tests must run from the module folder, and setUp configures Log4j before each test.
 */
package br.com.velvonor.emissornfse.tests.tests;

import br.com.velvonor.emissornfse.dominio.emissores.aplicacao.construtores.ConstrutorJaxbAbstract;
import br.com.velvonor.emissornfse.dominio.emissores.aplicacao.construtores.TecnoSpeedConstrutorTx2;
import br.com.velvonor.emissornfse.dominio.emissores.aplicacao.helpers.FileHelper;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.tecnospeed.TagValoresServicoEnum;
import br.com.velvonor.emissornfse.dominio.services.exceptions.ConstrutorNfseException;
import br.com.velvonor.emissornfse.dominio.services.exceptions.tecnospeed.NullConfigTecnoSpeedException;
import br.com.velvonor.emissornfse.shared.model.Lote;
import br.com.velvonor.emissornfse.tests.mocks.MocksProvedorPontaGrossa;
import br.com.velvonor.emissornfse.tests.mocks.MokcsProvedorMaringa;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.List;

import org.apache.log4j.PropertyConfigurator;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class TecnoSpeedConstrutorTx2Test {
	
	@Before
    public void setUp() {
        // Objeto que configura logs
        String log4jConfPath = "src/main/resources/resources/log4j.properties";
        PropertyConfigurator.configure(log4jConfPath);
	}
	
	@Test
	public void testGetEnviarLoteRpsEnvioProvedorMaringa()
			throws ConstrutorNfseException, NullConfigTecnoSpeedException {
		// Any exception from construction, generation or file reading reaches the outer catch and
		// becomes Assert.fail; assertion failures are AssertionError, not Exception, so they pass
		// through unchanged.
		try {
			TecnoSpeedConstrutorTx2 tecnoSpeedConstrutor = new TecnoSpeedConstrutorTx2(MokcsProvedorMaringa.getNFSeConfig());
			Lote lote = MokcsProvedorMaringa.getLoteEnvio();
			String tx2Retorno = tecnoSpeedConstrutor.getEnviarLoteRpsEnvio(lote);

			// obtendo resultados esperados
			List<String> linhaEsperadas = FileHelper.lerLinhas(new File("src/test/resources/br/com/velvonor/emissornfse/tests/mocks/resources/TX2Maringa.txt"));

			// fazendo a segregacao do resultado encontrado
			InputStream is = new ByteArrayInputStream(tx2Retorno.getBytes());
			// getBytes and InputStreamReader both use the platform default charset, so accented
			// text is encoded and decoded the same way before the string is split into lines.
			try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is))) {
				String line = "";
				int lineNumber = 0;
				// The loop is driven by the generated lines and stops when they run out; a
				// generated line past the end of the expected file makes get throw
				// IndexOutOfBoundsException, which the outer catch reports as a failure.
				while ((line = bufferedReader.readLine()) != null) {
					// The message appends the generated line's content, not its index.
					Assert.assertEquals("Arquivo TX2 'MARINGA' com erro na linha " + line, line, linhaEsperadas.get(lineNumber));
					lineNumber++;
				}
			} catch (IOException e1) {
				e1.printStackTrace();
				Assert.fail("O teste não pode ser executado devido a seguinte exceção: " + e1.getMessage());
			}

		} catch (Exception e) {
			e.printStackTrace();
			Assert.fail("O teste não pode ser executado devido a seguinte exceção: " + e.getMessage());
		}
	}

	@Test
	public void testGetEnviarLoteRpsEnvioProvedorPontaGrossa()
			throws ConstrutorNfseException, NullConfigTecnoSpeedException {
		try {
			TecnoSpeedConstrutorTx2 tecnoSpeedConstrutor = new TecnoSpeedConstrutorTx2(MocksProvedorPontaGrossa.getNFSeConfig());
			Lote lote = MocksProvedorPontaGrossa.getLoteEnvio();
			String tx2Retorno = tecnoSpeedConstrutor.getEnviarLoteRpsEnvio(lote);

			// obtendo resultados esperados
			List<String> linhaEsperadas = FileHelper.lerLinhas(new File("src/test/resources/br/com/velvonor/emissornfse/tests/mocks/resources/TX2PontaGrossa.txt"));

			// fazendo a segregacao do resultado encontrado
			InputStream is = new ByteArrayInputStream(tx2Retorno.getBytes());
			try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is))) {
				String line = "";
				int lineNumber = 0;
				while ((line = bufferedReader.readLine()) != null) {
					// Same line-by-line comparison as the Maringa test, this time against
					// TX2PontaGrossa.txt.
					Assert.assertEquals("Arquivo TX2 'PONTA GROSSA' com erro na linha " + line, line,
							linhaEsperadas.get(lineNumber));
					lineNumber++;
				}
			} catch (IOException e1) {
				e1.printStackTrace();
				Assert.fail("O teste não pode ser executado devido a seguinte exceção: " + e1.getMessage());
			}

		} catch (Exception e) {
			e.printStackTrace();
			Assert.fail("O teste não pode ser executado devido a seguinte exceção: " + e.getMessage());
		}
	}
	
	@Test
	public void testNormalizarString() {
		// Accented letters are reduced to their base letters, so 'Ação' becomes 'Acao' with the
		// cedilla and tilde removed.
		String retorno = ConstrutorJaxbAbstract.normalizarString("Ação");
		Assert.assertEquals("Normalização de String errada", "Acao", retorno);
	}
	
	@Test
	public void testCriarCampoITagTecnoSpeedBigDecimal() {
		// The same tag is checked at three magnitudes, and scale 2 is kept each time, giving
		// '0.00', '1.00' and '10.00', each followed by a newline.
		String retorno = ConstrutorJaxbAbstract.criarCampo(TagValoresServicoEnum.VALOR_ISS_RETIDO, new BigDecimal("0.00"));
		Assert.assertEquals("Tag retornando valor errado", "ValorIssRetido=0.00\n", retorno);

		retorno = ConstrutorJaxbAbstract.criarCampo(TagValoresServicoEnum.VALOR_ISS_RETIDO, new BigDecimal("1.00"));
		Assert.assertEquals("Tag retornando valor errado", "ValorIssRetido=1.00\n", retorno);

		retorno = ConstrutorJaxbAbstract.criarCampo(TagValoresServicoEnum.VALOR_ISS_RETIDO, new BigDecimal("10.00"));
		Assert.assertEquals("Tag retornando valor errado", "ValorIssRetido=10.00\n", retorno);
	}

}
