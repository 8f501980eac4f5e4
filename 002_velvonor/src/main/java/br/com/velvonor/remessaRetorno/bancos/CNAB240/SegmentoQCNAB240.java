/*
 * Builds one Segmento Q detail line of a CNAB240 remittance from the bank, lot number, record
 * number, the pagador and a movement code given to the constructor. getLinha writes control and
 * service fields, then the pagador data supplied by the subclass. For CRESOL it adds a fixed block
 * of zeros and blanks. For any other bank it adds the subclass's avalista field, the correspondent
 * bank, its nosso número and the reserved area. The whole line is then normalized.
 */
package br.com.velvonor.remessaRetorno.bancos.CNAB240;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.common.Pagador;
import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.remessaRetorno.common.enums.CodigoMovimentacaoRemessaEnum;
import br.com.velvonor.remessaRetorno.common.enums.TipoRegistroControleEnum;

import org.apache.commons.lang3.StringUtils;

public abstract class SegmentoQCNAB240 {

	protected BancosEnum banco;

	protected String numeroLoteServico;

	protected String numeroRegistro;

	protected Pagador sacado;

	protected CodigoMovimentacaoRemessaEnum codigoMovimentacao;

	public SegmentoQCNAB240(BancosEnum banco, String numeroLoteServico,
	        String numeroRegistro, Pagador sacado,
	        CodigoMovimentacaoRemessaEnum codigoMovimentacao) {
		this.banco = banco;
		this.numeroLoteServico = numeroLoteServico;
		this.numeroRegistro = numeroRegistro;
		this.codigoMovimentacao = codigoMovimentacao;
		this.sacado = sacado;
	}

	/**
	 * Captura a linha formatada conforme padrão CNAB240
	 *
	 * @return String
	 */
	public String getLinha() {

		final StringBuilder linha = new StringBuilder();

		linha.append(getControle()); // Controle do lote
		linha.append(getServico()); // Serviço
		linha.append(this.getDadosSacado()); // Dados do sacado

		if (this.banco != null && this.banco.equals(BancosEnum.CRESOL)) {
			// The CRESOL tail is inscription type "0", 15 zeros, 40 blanks, 3 zeros, 20 blanks and
			// 8 blanks, 87 characters in all. It replaces the avalista, correspondent and reserved
			// fields of the other branch.
			linha.append("0");// Tipo de inscrição
			linha.append(FormatterHelper.preencherZeroEsquerda("",15)); 
			linha.append(FormatterHelper.espacoDireita("", 40));
			linha.append(FormatterHelper.preencherZeroEsquerda("",3)); 
			linha.append(FormatterHelper.espacoDireita("", 20));
			linha.append(FormatterHelper.espacoDireita("", 8));
					
		} else {
			linha.append(this.getSacadoAvalista());
			linha.append(this.getBancoCorrespondente());
			linha.append(this.getNossoNumeroBancoCorrespondente());
			linha.append(this.reservadoBanco());
		}
		return FormatterHelper.normalizarString(linha.toString());
	}

	public abstract String getDadosSacado();

	public abstract String getSacadoAvalista();

	/**
	 * Controle do lote
	 *
	 * @return String
	 */
	public String getControle() {

		final StringBuilder sb = new StringBuilder();

		sb.append(this.banco.getCodigoBanco());
		// The lot number is left-padded with "0" to 4 characters, and the detail record type
		// follows.
		sb.append(FormatterHelper.espacoEsquerdaDinamico(this.numeroLoteServico,
		        4, "0"));
		sb.append(TipoRegistroControleEnum.DETALHE240.getCodigo());

		return sb.toString();
	}

	/**
	 * Serviço
	 *
	 * @return String
	 */
	public String getServico() {

		final StringBuilder sb = new StringBuilder();

		// Record number zero-padded to 5, the letter Q and one blank. The movement code comes from
		// the constructor argument, not from a Movimentacao as in Segmento P.
		sb.append(FormatterHelper.preencherZeroEsquerda(this.numeroRegistro, 5));
		sb.append("Q");
		sb.append(getCNAB(1));
		sb.append(this.codigoMovimentacao.getCodigo());

		return sb.toString();
	}

	/**
	 * Obter o banco correspondente compensação
	 * <br>000 - Não há banco correspondente
	 * <br>033 - Código Santander
	 * <br>237 - Código Bradesco
	 *
	 * @return String
	 */
	public String getBancoCorrespondente() {
		// Always "000", meaning no correspondent bank. A subclass must override this to send
		// another bank's code.
		return "000";// 03N - Banco correspondente compensação
	}

	public String getNossoNumeroBancoCorrespondente() {
		// With no correspondent bank, its nosso número is 20 blanks.
		return FormatterHelper.espacoEsquerda("", 20);
	}

	public String getCNAB(int quantidade) {
		return StringUtils.leftPad("", quantidade, ' ');
	}

	/**
	 * 8A - Uso reservado Banco
	 *
	 * @return String
	 */
	public String reservadoBanco() {

		return getCNAB(8);
	}
}
