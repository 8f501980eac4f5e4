/*
 * Abstract base for the CNAB 240 segment A detail record of one Movimentacao, built from the bank,
 * lot number, sequence number and movement given by the caller. getLinha appends the control,
 * service, favored-party and credit blocks, then the blank or zero trailing fields, in a fixed
 * order and normalizes the result. Each field's position therefore depends on that order and on
 * the widths passed to the helpers. The generator creates one instance per movement, right before
 * the matching segment B.
 */
package br.com.velvonor.pagamentos.bancos;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.pagamentos.common.Movimentacao;
import br.com.velvonor.remessaRetorno.common.enums.TipoRegistroControleEnum;

import org.apache.commons.lang3.StringUtils;

public abstract class SegmentoACNAB240 {

	protected BancosEnum banco;

	protected String numeroLoteServico;

	protected String numeroRegistro;

	protected Movimentacao movimentacao;

	public SegmentoACNAB240(BancosEnum banco, String numeroLoteServico, String numeroRegistro, Movimentacao movimentacao) {
		this.banco = banco;
		this.numeroLoteServico = numeroLoteServico;
		this.numeroRegistro = numeroRegistro;
		this.movimentacao = movimentacao;
	}

	/**
	 * Same control layout as the batch header, but with the detail record type.
	 */
	public String getControle() {
		StringBuilder sb = new StringBuilder();
		sb.append(banco.getCodigoBanco());
		sb.append(FormatterHelper.espacoEsquerdaDinamico(numeroLoteServico, 4, "0"));
		sb.append(TipoRegistroControleEnum.DETALHE240.getCodigo());
		return sb.toString();
	}

	/**
	 * Sequence number filled with zeros to 5 positions, segment letter A, then the literals 0 and
	 * 00.
	 */
	public String getServico() {
		StringBuilder sb = new StringBuilder();
		sb.append(FormatterHelper.preencherZeroEsquerda(numeroRegistro, 5));
		sb.append("A");
		sb.append("0");
		sb.append("00");
		return sb.toString();
	}

	/**
	 * Three "0"-filled positions, the favored party's bank code, agency filled to 5 and account to
	 * 12 with "0", and a right-filled 30-position name. A null agency or account digit becomes one
	 * space, which keeps the following fields in place.
	 */
	public String getFavorecido() {
		StringBuilder sb = new StringBuilder();
		sb.append(FormatterHelper.espacoEsquerdaDinamico("", 3, "0"));
		sb.append(movimentacao.getFavorecido().getBanco().getCodigoBanco());
		sb.append(FormatterHelper.espacoEsquerdaDinamico(movimentacao.getFavorecido().getAgencia(), 5, "0"));
		if(movimentacao.getFavorecido().getDigitoAgencia() != null) {
			sb.append(movimentacao.getFavorecido().getDigitoAgencia());
		} else {
			sb.append(" ");
		}

		sb.append(FormatterHelper.espacoEsquerdaDinamico(movimentacao.getFavorecido().getConta(),12,"0"));
		if(movimentacao.getFavorecido().getDigitoConta() != null) {
			sb.append(movimentacao.getFavorecido().getDigitoConta());
		} else {
			sb.append(" ");
		}
		sb.append(" "); //AGENCIA/CONTA
		sb.append(FormatterHelper.espacoDireitaDinamico(movimentacao.getFavorecido().getNome(),30," "));
		sb.append(movimentacao.getIdenficacaoFavorecido());

		return sb.toString();
	}

	/**
	 * Payment date as ddMMyyyy, currency BRL, 15 zero positions, then the payment amount in 15
	 * positions, the same amount the generator adds to somaValores for the batch trailer.
	 */
	public String getCredito() {
		StringBuilder sb = new StringBuilder();
		sb.append(FormatterHelper.parseDateToString(movimentacao.getCredito().getDataPagamento(), "ddMMyyyy"));
		sb.append("BRL");
		sb.append(FormatterHelper.espacoEsquerdaDinamico("",15,"0"));
		sb.append(FormatterHelper.bigDecimalToStringZerosEsquerda(movimentacao.getCredito().getValorPagamento(), 15));
		sb.append(FormatterHelper.espacoEsquerdaDinamico("",20," ")); //NNF
		sb.append(FormatterHelper.espacoEsquerdaDinamico("",8,"0")); //DATA REAL EFETIVACAO
		sb.append(FormatterHelper.espacoEsquerdaDinamico("",15,"0")); //VALOR REAL EFETIVACAO
		return sb.toString();
	}

	
	public String getInformacao2() {
		return StringUtils.leftPad("",40,' ');
	}

	public String getCodigoFinalidadeDoc() {
		return StringUtils.leftPad("",2,' ');
	}
	
	public String getCodigoFinalidadeTed() {
		return StringUtils.leftPad("",5,' ');
	}	
	
	public String getCodigoFinalidadeComplementar() {
		return StringUtils.leftPad("",2,' ');
	}	
	
	public String getCNAB() {
		return StringUtils.leftPad("",3,' ');
	}	
	
	public String getAviso() {
		return StringUtils.leftPad("",1,'0');
	}	

	public String getOcorrencias() {
		return StringUtils.leftPad("",10,' ');
	}
	
	/**
	 * The optional finalidade, notice and occurrence fields are constant fillers here; a subclass
	 * overriding them must keep the same widths.
	 */
	public String getLinha() {
		StringBuilder sb = new StringBuilder();
		sb.append(getControle());
		sb.append(getServico());
		sb.append(getFavorecido());
		sb.append(getCredito());
		sb.append(getInformacao2());
		sb.append(getCodigoFinalidadeDoc());
		sb.append(getCodigoFinalidadeTed());
		sb.append(getCodigoFinalidadeComplementar());
		sb.append(getCNAB());
		sb.append(getAviso());
		sb.append(getOcorrencias());
		return FormatterHelper.normalizarString(sb.toString());
	}
	
}
