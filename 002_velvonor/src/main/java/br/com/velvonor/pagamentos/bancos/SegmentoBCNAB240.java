/*
 * Abstract base for the CNAB 240 segment B record, which carries the favored party's document and
 * address for the same movement as its segment A. It receives the lot and the sequence number that
 * follows segment A's. getLinha concatenates, in order: control, the sequence with letter B, 3
 * blanks, the address block, six zero amount fields, the document in 15 space-filled positions, a
 * zero notice flag, 8 blanks and 6 blanks. It then normalizes the text.
 */
package br.com.velvonor.pagamentos.bancos;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.pagamentos.common.Movimentacao;
import br.com.velvonor.remessaRetorno.common.enums.TipoRegistroControleEnum;

import org.apache.commons.lang3.StringUtils;

public abstract class SegmentoBCNAB240 {

	protected BancosEnum banco;

	protected String numeroLoteServico;

	protected String numeroRegistro;

	protected Movimentacao movimentacao;

	public SegmentoBCNAB240(BancosEnum banco, String numeroLoteServico, String numeroRegistro, Movimentacao movimentacao) {
		this.banco = banco;
		this.numeroLoteServico = numeroLoteServico;
		this.numeroRegistro = numeroRegistro;
		this.movimentacao = movimentacao;
	}

	public String getControle() {
		StringBuilder sb = new StringBuilder();
		sb.append(banco.getCodigoBanco());
		sb.append(FormatterHelper.espacoEsquerdaDinamico(numeroLoteServico, 4, "0"));
		sb.append(TipoRegistroControleEnum.DETALHE240.getCodigo());
		return sb.toString();
	}

	/**
	 * Sequence number filled with zeros to 5 positions followed by segment letter B.
	 */
	public String getServico() {
		StringBuilder sb = new StringBuilder();
		sb.append(FormatterHelper.preencherZeroEsquerda(numeroRegistro, 5));
		sb.append("B");
		return sb.toString();
	}

	/**
	 * Starts with the literal 1, then the document filled with "0" to 14 positions, then street
	 * 30, number 5, 15 blanks, district 15, city 20, CEP 8 and UF 2, each filled on the right with
	 * spaces. A favored party whose getEndereco() returns null makes this throw
	 * NullPointerException.
	 */
	public String getFavorecido() {
		StringBuilder sb = new StringBuilder();
		sb.append("1");
		sb.append(FormatterHelper.espacoEsquerdaDinamico(movimentacao.getFavorecido().getDocumento(),14,"0"));
		sb.append(FormatterHelper.espacoDireitaDinamico(movimentacao.getFavorecido().getEndereco().getLogradouro(),30," "));
		sb.append(FormatterHelper.espacoDireitaDinamico(movimentacao.getFavorecido().getEndereco().getNumero(),5," "));
		sb.append(FormatterHelper.espacoDireitaDinamico("",15," "));
		sb.append(FormatterHelper.espacoDireitaDinamico(movimentacao.getFavorecido().getEndereco().getBairro(),15," "));
		sb.append(FormatterHelper.espacoDireitaDinamico(movimentacao.getFavorecido().getEndereco().getCidade(),20," "));
		sb.append(FormatterHelper.espacoDireitaDinamico(movimentacao.getFavorecido().getEndereco().getCep(),8," "));
		sb.append(FormatterHelper.espacoDireitaDinamico(movimentacao.getFavorecido().getEndereco().getUf(),2," "));

		return sb.toString();
	}

	/**
	 * Six zero-filled fields of 8 and 15 positions each, 83 positions in total.
	 */
	public String getPagto() {

		StringBuilder sb = new StringBuilder();
		sb.append(FormatterHelper.espacoDireitaDinamico("",8,"0")); //DT COMPETENCIA + LIVRE (APENAS PARA CONCESSIONARIAS)
		sb.append(FormatterHelper.espacoDireitaDinamico("",15,"0")); //VALOR DO TRIBUTO (APENAS PARA CONCESSIONARIAS)
		sb.append(FormatterHelper.espacoDireitaDinamico("",15,"0")); //OUTROS ENTIDADES
		sb.append(FormatterHelper.espacoDireitaDinamico("",15,"0")); //ATM CORREÇÃO
		sb.append(FormatterHelper.espacoDireitaDinamico("",15,"0")); //TAXA EXPEDIENTE
		sb.append(FormatterHelper.espacoDireitaDinamico("",15,"0")); //VALOR LIQUIDO
		return sb.toString();
	}
	
	/**
	 * The document is repeated here, filled to 15 with spaces instead of zeros; getLinha appends
	 * it through its string form.
	 */
	private Object getCodigoDocumentoFavorecido() {
		return FormatterHelper.espacoEsquerdaDinamico(movimentacao.getFavorecido().getDocumento(),15," ");
	}

	public String getAviso() {
		return StringUtils.leftPad("",1,'0');
	}

	public String getCNAB() {
		return StringUtils.leftPad("",3,' ');
	}	
	
	public String getBancoSPB() {
		return StringUtils.leftPad("",6,' ');
	}

	public String getUGCentralizadora() {
		return StringUtils.leftPad("",8,' ');
	}
	
	/**
	 * The UG field (8) is appended before the SPB field (6); swapping them would move both.
	 */
	public String getLinha() {
		StringBuilder sb = new StringBuilder();
		sb.append(getControle());
		sb.append(getServico());
		sb.append(getCNAB());
		sb.append(getFavorecido());
		sb.append(getPagto());
		sb.append(getCodigoDocumentoFavorecido());
		sb.append(getAviso());
		sb.append(getUGCentralizadora());
		sb.append(getBancoSPB());
		return FormatterHelper.normalizarString(sb.toString());
	}

}
