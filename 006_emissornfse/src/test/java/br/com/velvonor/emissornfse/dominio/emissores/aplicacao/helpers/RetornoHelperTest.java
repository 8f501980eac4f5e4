/*
 * Tests that RetornoHelper turns provider replies into result objects, and that
 * RetornoTecnoSpeedHelper turns comma-separated replies into TecnoSpeedResposta. Each XML test
 * builds its reply with the private envelope helper, so the parser is fed the same wrapping it
 * meets at run time. Success cases check that the data fields are filled and the message is null,
 * and error cases check the reverse. The two lot-query tests show how each note is tied to its own
 * cancellation and its own RPS number. The CSV test also covers trailing empty fields and an
 * authentication failure surfacing as a typed exception.
 */
package br.com.velvonor.emissornfse.dominio.emissores.aplicacao.helpers;

import br.com.velvonor.emissornfse.dominio.services.exceptions.tecnospeed.TecnoSpeedAuthenticationException;
import br.com.velvonor.emissornfse.shared.enums.ProvedorNFSeEnum;
import br.com.velvonor.emissornfse.shared.retorno.EnviarLoteRpsResposta;
import br.com.velvonor.emissornfse.shared.retorno.EsCancelarNfseResposta;
import br.com.velvonor.emissornfse.shared.retorno.EsConsultarLoteRpsResposta;
import br.com.velvonor.emissornfse.shared.retorno.TcNfse;
import br.com.velvonor.emissornfse.shared.retorno.TecnoSpeedResposta;

import org.junit.Assert;
import org.junit.Test;

/**
 * Leitura das respostas dos provedores: o XML de retorno vem escapado dentro do elemento de
 * resultado do envelope SOAP, e a TecnoSpeed responde em CSV.
 */
public class RetornoHelperTest {

	private static String envelope(String operacao, String retorno) {
		// Ampersands must be replaced first; otherwise the "&" inside each "&lt;" and "&gt;" added
		// later would be escaped again. For example, "a<b&c" becomes "a&lt;b&amp;c" and not
		// "a&amp;lt;b&amp;c".
		String escapado = retorno.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		// The response element is named after the operation plus "Response", so
		// envelope("esCancelarNfse", x) wraps x in esCancelarNfseResponse/return, with the escaped
		// reply as its text.
		return "<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\"><soap:Body><ns:" + operacao + "Response xmlns:ns=\"http://services.enfsws.es\"><ns:return>"
				+ escapado + "</ns:return></ns:" + operacao + "Response></soap:Body></soap:Envelope>";
	}

	@Test
	public void testEnvioLoteEquiplanoProtocoloEIssNetErro() {
		// This is a successful send in the es-prefixed layout: a protocol with no
		// ListaMensagemRetorno. The third argument is the sent lot XML, which the result is
		// expected to carry back unchanged.
		EnviarLoteRpsResposta equiplano = RetornoHelper.getRetornoEnvioResposta(envelope("esRecepcionarLoteRps",
				"<es:enviarLoteRpsResposta xmlns:es=\"http://www.equiplano.com.br/esnfs\"><nrLote>7</nrLote><dtRecebimento>2020-02-04T10:41:05</dtRecebimento><nrProtocolo>2020ABC</nrProtocolo></es:enviarLoteRpsResposta>"),
				"<lote/>", ProvedorNFSeEnum.EQUIPLANO);

		Assert.assertNull(equiplano.getMensagemRetorno());
		Assert.assertEquals("2020ABC", equiplano.getProtocolo().getNrProtocolo());
		// The reply's date has no time zone, and toXMLFormat prints no offset for an undefined
		// zone, so the text round-trips exactly.
		Assert.assertEquals("2020-02-04T10:41:05", equiplano.getProtocolo().getDtRecebimento().toXMLFormat());
		Assert.assertEquals("<lote/>", equiplano.getConteudoXml());

		// This is a rejected send in the tc-prefixed layout: one MensagemRetorno and no protocol.
		// Its three child elements map to codigo, mensagem and correcao.
		EnviarLoteRpsResposta issNet = RetornoHelper.getRetornoEnvioResposta(envelope("RecepcionarLoteRps",
				"<EnviarLoteRpsResposta xmlns:tc=\"tc\"><ListaMensagemRetorno><tc:MensagemRetorno><tc:Codigo>E10</tc:Codigo><tc:Mensagem>RPS ja informado</tc:Mensagem><tc:Correcao>Informe outro numero</tc:Correcao></tc:MensagemRetorno></ListaMensagemRetorno></EnviarLoteRpsResposta>"),
				"<lote/>", ProvedorNFSeEnum.ISS_NET);

		Assert.assertNull(issNet.getProtocolo());
		Assert.assertEquals("E10", issNet.getMensagemRetorno().getCodigo());
		Assert.assertEquals("RPS ja informado", issNet.getMensagemRetorno().getMensagem());
		Assert.assertEquals("Informe outro numero", issNet.getMensagemRetorno().getCorrecao());
	}

	@Test
	public void testConsultaLoteECancelamentoEquiplano() {
		// An outer nfse item holds an inner nfse with the note data and, as its sibling, the
		// cancelamento block for that note.
		EsConsultarLoteRpsResposta lote = RetornoHelper.getRetornoConsultarLoteRpsEnvio(envelope("esConsultarLoteRps",
				"<es:esConsultarLoteRpsResposta xmlns:es=\"e\"><listaNfse><nfse><nfse><nrNfse>15</nrNfse><cdAutenticacao>AB12</cdAutenticacao><dtEmissaoNfs>2020-02-04T11:00:00</dtEmissaoNfs><nrRps>1</nrRps><nrEmissorRps>1</nrEmissorRps></nfse>"
						+ "<cancelamento><dtCancelamento>2020-02-05T09:00:00</dtCancelamento><dsCancelamento>Erro</dsCancelamento></cancelamento></nfse></listaNfse></es:esConsultarLoteRpsResposta>"),
				ProvedorNFSeEnum.EQUIPLANO);

		Assert.assertNull(lote.getMensagemRetorno());
		TcNfse nfse = lote.getListaNfse().getNfse().get(0);
		// The nrNfse element is read back through getNrNfs, so the element and getter names differ
		// here.
		Assert.assertEquals(15, nfse.getNfse().getNrNfs().intValue());
		Assert.assertEquals("AB12", nfse.getNfse().getCdAutenticacao());
		Assert.assertEquals(1, nfse.getNfse().getNrRps().intValue());
		Assert.assertEquals("Erro", nfse.getCancelamento().getDsCancelamento());

		EsCancelarNfseResposta cancelamento = RetornoHelper.getRetornoCancelarNFSeEnvio(envelope("esCancelarNfse",
				"<es:esCancelarNfseResposta xmlns:es=\"e\"><sucesso>true</sucesso><dtCancelamento>2020-02-05T09:00:00</dtCancelamento></es:esCancelarNfseResposta>"),
				ProvedorNFSeEnum.EQUIPLANO);

		Assert.assertTrue(cancelamento.isSucesso());
		Assert.assertEquals("2020-02-05T09:00:00", cancelamento.getDtCancelamento().toXMLFormat());
		Assert.assertNull(cancelamento.getMensagemRetorno());
	}

	@Test
	public void testConsultaLoteEquiplanoCancelamentoDaPropriaNota() {
		// The three %d slots are the note number, the suffix of the authentication code and the
		// RPS number; format(nota, 15, 15, 1) gives note 15, code C15 and RPS 1. The template
		// leaves the outer nfse open, so the caller closes it either directly or after a
		// cancelamento block.
		String nota = "<nfse><nfse><nrNfse>%d</nrNfse><cdAutenticacao>C%d</cdAutenticacao><dtEmissaoNfs>2020-02-04T11:00:00</dtEmissaoNfs><nrRps>%d</nrRps><nrEmissorRps>1</nrEmissorRps></nfse>";
		// The first note is closed at once, and only the second one carries a cancelamento before
		// its closing tag.
		EsConsultarLoteRpsResposta lote = RetornoHelper.getRetornoConsultarLoteRpsEnvio(envelope("esConsultarLoteRps",
				"<es:esConsultarLoteRpsResposta xmlns:es=\"e\"><listaNfse>" + String.format(nota, 15, 15, 1) + "</nfse>" + String.format(nota, 16, 16, 2)
						+ "<cancelamento><dtCancelamento>2020-02-05T09:00:00</dtCancelamento><dsCancelamento>Erro</dsCancelamento></cancelamento></nfse></listaNfse></es:esConsultarLoteRpsResposta>"),
				ProvedorNFSeEnum.EQUIPLANO);

		// Note 15 has no cancelamento of its own. A null here shows that the following note's
		// cancellation is not applied to it.
		Assert.assertNull(lote.getListaNfse().getNfse().get(0).getCancelamento());
		Assert.assertEquals("Erro", lote.getListaNfse().getNfse().get(1).getCancelamento().getDsCancelamento());
	}

	@Test
	public void testConsultaLoteIssNetVariasNotas() {
		// Numero appears twice: directly under InfNfse as the note number, and inside
		// IdentificacaoRps as the RPS number. The assertions below check that each value goes to
		// the right field.
		String nota = "<CompNfse><tc:Nfse><tc:InfNfse><tc:Numero>%d</tc:Numero><tc:CodigoVerificacao>C%d</tc:CodigoVerificacao><tc:DataEmissao>2020-02-04T11:00:00</tc:DataEmissao>"
				+ "<tc:IdentificacaoRps><tc:Numero>%d</tc:Numero><tc:Serie>1</tc:Serie></tc:IdentificacaoRps></tc:InfNfse></tc:Nfse></CompNfse>";
		EsConsultarLoteRpsResposta lote = RetornoHelper.getRetornoConsultarLoteRpsEnvio(envelope("ConsultarLoteRps",
				"<ConsultarLoteRpsResposta xmlns:tc=\"tc\"><ListaNfse>" + String.format(nota, 15, 15, 1) + String.format(nota, 16, 16, 2) + "</ListaNfse></ConsultarLoteRpsResposta>"),
				ProvedorNFSeEnum.ISS_NET);

		// Index 1 is the second CompNfse (note 16, RPS 2), so the list keeps document order and
		// the nested Numero does not overwrite the note number.
		Assert.assertEquals(16, lote.getListaNfse().getNfse().get(1).getNfse().getNrNfs().intValue());
		Assert.assertEquals(2, lote.getListaNfse().getNfse().get(1).getNfse().getNrRps().intValue());
	}

	@Test
	public void testRespostasTecnoSpeed() throws Exception {
		// The handle is read from the first field, 1234. The empty third field is accepted while
		// the lot is still being processed.
		TecnoSpeedResposta envio = RetornoTecnoSpeedHelper.getRespostaEnvio("1234,2,,Lote ainda em processamento");
		Assert.assertEquals(TecnoSpeedResposta.SituacaoRespostaTecnoSpeedEnum.ENVIADA, envio.getSituacao());
		Assert.assertEquals(Long.valueOf(1234), envio.getHandle());

		// Here the third field, 88, becomes the NFS-e number.
		TecnoSpeedResposta resolve = RetornoTecnoSpeedHelper.getRespostaResolve("1234,2,88,RPS Autorizada com sucesso");
		Assert.assertEquals(TecnoSpeedResposta.SituacaoRespostaTecnoSpeedEnum.AUTORIZADA, resolve.getSituacao());
		Assert.assertEquals(Long.valueOf(88), resolve.getNumeroNfse());

		// an authorised note with no cancellation date nor verification code ends in empty fields
		TecnoSpeedResposta consulta = RetornoTecnoSpeedHelper.getRespostaConsulta("1234,2,7,88,AUTORIZADA,RPS Autorizada com sucesso,2,,,,,,");
		// In the query layout the NFS-e number comes from the fourth field (88), while 7 sits in
		// the third.
		Assert.assertEquals(Long.valueOf(88), consulta.getNumeroNfse());
		Assert.assertNull(consulta.getCodigoVerificacaoNfse());

		// A reply that starts with EXCEPTION and names the authentication exception class must
		// throw TecnoSpeedAuthenticationException. Assert.fail runs only if nothing was thrown,
		// and any other exception type escapes through the method's throws clause and fails the
		// test as an error.
		try {
			RetornoTecnoSpeedHelper.getRespostaCancelar("EXCEPTION,EspdAPIWebAuthenticationException,Login ou senha inválidos");
			Assert.fail("A exceção da TecnoSpeed não foi lançada");
		} catch (TecnoSpeedAuthenticationException e) {
			// esperado
		}
	}
}
