package br.com.velvonor.remessaRetorno.bancos.CNAB240;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.remessaRetorno.common.Empresa;
import br.com.velvonor.remessaRetorno.common.enums.TipoOperacaoEnum;
import br.com.velvonor.remessaRetorno.common.enums.TipoRegistroControleEnum;
import br.com.velvonor.remessaRetorno.common.enums.TipoServicoEnum;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;

/**
 * Builds the lot header record for a collection lot; the operation is always remittance and the
 * service always collection unless a subclass overrides them.
 */
public abstract class HeaderLoteCobrancaCNAB240 {

	protected BancosEnum banco;

	protected Empresa empresa;

	protected String numeroLoteServico;

	protected String numeroRemessaRetorno;

	public HeaderLoteCobrancaCNAB240(String numeroLoteServico,
	        BancosEnum banco, Empresa empresa, String numeroRemessaRetorno) {
		this.banco = banco;
		this.numeroLoteServico = numeroLoteServico;
		this.empresa = empresa;
		this.numeroRemessaRetorno = numeroRemessaRetorno;
	}

	/**
	 * Captura a linha formatada conforme padrão CNAB240
	 *
	 * @return String
	 */
	public String getLinha() {

		// Appends fields in layout order, so each abstract getter has to return its exact fixed
		// width or every later field moves.
		final StringBuilder sb = new StringBuilder();

		sb.append(getControle()); // Controle do lote
		sb.append(getOperacao()); // Tipo de operação
		sb.append(getServico()); // Tipo de serviço
		sb.append(getFillerServico()); // Filler
		sb.append(getLayoutLote()); // Número da versão do layout
		sb.append(getCNAB(1)); // 1A - FILLER
		sb.append(getEmpresa()); // Informações de Empresa
		sb.append(getInformacao1()); // 40A - Mensagem 1
		sb.append(getInformacao2()); // 40A - Mensagem 2
		sb.append(getNumeroRemessaRetorno()); // 8N - Número remessa/retorno
		sb.append(getDataGravacao()); // Data de gravação
		sb.append(getDataCredito()); // Data do crédito
		sb.append(getCNAB(33)); // 33A - Preenchido com espaços em branco

		// Normalization covers the whole line here, unlike the file header where it covers only
		// some fields.
		return FormatterHelper.normalizarString(sb.toString());
	}

	public abstract String getLayoutLote();

	/**
	 * Informações de Empresa
	 */
	public abstract String getEmpresa();

	public abstract String getFillerServico();

	public abstract String getDataCredito();

	/**
	 * Controle do lote: código do banco, número do lote e tipo de registro
	 */
	public String getControle() {

		final StringBuilder sb = new StringBuilder();

		sb.append(this.banco.getCodigoBanco());
		// Lot number left-padded with "0" to 4 positions, for example "1" becomes "0001".
		sb.append(FormatterHelper.espacoEsquerdaDinamico(this.numeroLoteServico,
		        4, "0"));
		sb.append(TipoRegistroControleEnum.HEADER_DE_LOTE.getCodigo());

		return sb.toString();
	}

	/**
	 * Tipo de operação: arquivo remessa
	 */
	public String getOperacao() {
		return TipoOperacaoEnum.ARQUIVO_REMESSA.getCodigo();
	}

	public String getServico() {
		return TipoServicoEnum.COBRANCA.getCodigo();
	}

	public String getCNAB(int quantidade) {

		return StringUtils.leftPad("", quantidade, ' ');
	}

	/**
	 * 40A - Mensagem 1
	 */
	public String getInformacao1() {
		return StringUtils.leftPad("", 40, ' ');
	}

	/**
	 * 40A - Mensagem 2
	 */
	public String getInformacao2() {
		return StringUtils.leftPad("", 40, ' ');
	}

	/**
	 * 8N - Número remessa/retorno
	 */
	public String getNumeroRemessaRetorno() {
		// Left-padded with zeros to 8 digits, for example "12" becomes "00000012".
		return FormatterHelper
		        .preencherZeroEsquerda(this.numeroRemessaRetorno, 8);
	}

	/**
	 * Data de gravação
	 */
	public String getDataGravacao() {
		// Uses the current date each time it is called, so the same lot built on another day
		// yields a different line.
		return FormatterHelper.dateToString(new Date());
	}

}
