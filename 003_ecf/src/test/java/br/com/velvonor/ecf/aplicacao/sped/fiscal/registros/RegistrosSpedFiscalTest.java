package br.com.velvonor.ecf.aplicacao.sped.fiscal.registros;

import static org.junit.Assert.assertTrue;

import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.DocumentoFiscal;

import org.junit.Test;

public class RegistrosSpedFiscalTest {

	@Test
	public void c100DeDocumentoComChaveNaoAcusaFaltaDeChave() {
		DocumentoFiscal doc = new DocumentoFiscal();
		doc.setChaveAcesso("35240112345678000199550010000001231000001234");
		assertTrue(new RegistroC100(doc).validate().isEmpty());
	}
}
