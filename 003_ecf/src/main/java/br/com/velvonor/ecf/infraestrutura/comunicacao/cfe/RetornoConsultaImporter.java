/*
 * Turns the text returned by a SAT status query, one KEY=VALUE pair per CRLF-separated line, into
 * a RetornoConsultaStatusOperacionalSAT. importarRetorno logs the raw text and builds a fresh
 * importer, whose constructor creates an empty result. importar then passes each line to
 * preencherNovoCampo, which writes at most one field of that result. Keys are matched after
 * trimming, unknown keys are ignored, and a repeated key overwrites the earlier value.
 */
package br.com.velvonor.ecf.infraestrutura.comunicacao.cfe;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.dominio.modelo.satfiscal.enuns.EstadoOperacaoEquipamentoSATEnum;
import br.com.velvonor.ecf.dominio.modelo.satfiscal.enuns.StatusRedeSATEnum;

import java.text.ParseException;

import org.apache.log4j.Logger;

public class RetornoConsultaImporter {
	
	private RetornoConsultaStatusOperacionalSAT retornoConsulta;
	
	/**
	 * Private, so a result can only be built through importarRetorno; each call gets its own
	 * instance, so nothing carries over between queries.
	 */
	private RetornoConsultaImporter() {
		this.retornoConsulta = new RetornoConsultaStatusOperacionalSAT();
	}
	
	public final static RetornoConsultaStatusOperacionalSAT importarRetorno(String retorno) throws ParseException {
		Logger log = Logger.getLogger(RetornoConsultaImporter.class);
		log.info("Retorno do SAT sem processamento [antes de iniciar a separação]: "+retorno);
		
		log.info("Iniciado processamento do retorno do SAT");
		return new RetornoConsultaImporter().importar(retorno);
	}
	
	private RetornoConsultaStatusOperacionalSAT importar(String retorno) throws ParseException {
		// Only CRLF separates lines. Text that uses bare LF stays one line, so only its first key
		// matches, and that key's value takes in the rest of the text up to the next '='.
		String[] listaLinhaAcbr = retorno.split("\r\n");
		
		for (String linha : listaLinhaAcbr) {
			preencherNovoCampo(linha);
		}
		
		return retornoConsulta;
	}
	
	private void preencherNovoCampo(String linha) throws ParseException {
		// Text after a second '=' is dropped. Because split removes trailing empty parts, a
		// handled key with an empty value such as "NSERIE=" leaves campo with one element, and
		// reading campo[1] throws ArrayIndexOutOfBoundsException.
		String[] campo = linha.split("=");
		
		switch (campo[0].trim()) {
		case "NSERIE":
			retornoConsulta.setNumeroSerie(campo[1].trim());
			break;
		case "VER_SB":
			retornoConsulta.setVersaoSoftwareBasico(campo[1].trim());
			break;
		case "VER_LAYOUT":
			retornoConsulta.setVersaoLayoutXml(campo[1].trim());
			break;
		case "ULTIMO_CFe":
			retornoConsulta.setUltimoCfeEmitido(campo[1].trim());
			break;
		case "LISTA_INICIAL":
			retornoConsulta.setSequenciarInicial(campo[1].trim());
			break;
		case "LISTA_FINAL":
			retornoConsulta.setSequencialFinal(campo[1].trim());
			break;
		case "DH_CFe":
			retornoConsulta.setDataHoraUltimoCfe(FormatterHelper.parseDatetime(campo[1].trim()));
			break;
		case "CERT_EMISSAO":
			retornoConsulta.setEmissaoCertificado(FormatterHelper.parseDate(campo[1].trim()));
			break;
		case "ESTADO_OPERACAO":
			retornoConsulta.setEstadoOperacao(EstadoOperacaoEquipamentoSATEnum.buscarPorCodigo(campo[1].trim()));
			break;
		case "NIVEL_BATERIA":
			retornoConsulta.setNivelBateria(campo[1].trim());
			break;
		case "LAN_MAC":
			retornoConsulta.setMac(campo[1].trim());
			break;
		case "MT_TOTAL":
			retornoConsulta.setMemoriaTotal(campo[1].trim());
			break;
		case "MT_USADA":
			retornoConsulta.setMemoriaUsada(campo[1].trim());
			break;
		case "STATUS_LAN":
			// valueOf needs the exact constant name and throws IllegalArgumentException for any
			// other text.
			retornoConsulta.setStatusRede(StatusRedeSATEnum.valueOf(campo[1].trim()));
			break;
		case "DH_ULTIMA":
			retornoConsulta.setDataHoraUltimaComunicacaoSefaz(FormatterHelper.parseDatetime(campo[1].trim()));
			break;
		case "CERT_VENCIMENTO":
			retornoConsulta.setVencimentoCertificado(FormatterHelper.parseDate(campo[1].trim()));
			break;
		}
	}

}
