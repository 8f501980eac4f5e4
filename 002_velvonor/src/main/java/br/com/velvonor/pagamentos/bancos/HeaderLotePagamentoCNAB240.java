/*
 * Abstract base for the CNAB 240 header of a payment batch. getLinha joins these parts in order:
 * the control code (bank code, lot number filled to 4 positions with "0", batch-header type), the
 * service block and one blank. Next come the subclass's company part, 40 blank information
 * positions, the subclass's address part, 8 blanks and 10 blank occurrence positions. The result
 * is then normalized.
 */
package br.com.velvonor.pagamentos.bancos;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.pagamentos.common.Empresa;
import br.com.velvonor.pagamentos.common.enums.FormaLancamentoEnum;
import br.com.velvonor.remessaRetorno.common.enums.TipoRegistroControleEnum;
import br.com.velvonor.remessaRetorno.common.enums.TipoServicoEnum;

import org.apache.commons.lang3.StringUtils;

public abstract class HeaderLotePagamentoCNAB240 {
	
	protected BancosEnum banco;
	
	protected Empresa empresa;
	
	protected String numeroLoteServico;
	
	public HeaderLotePagamentoCNAB240(String numeroLoteServico, BancosEnum banco, Empresa empresa) {
		this.banco = banco;
		this.numeroLoteServico = numeroLoteServico;
		this.empresa = empresa;
	}
	
	public String getControle() {
		StringBuilder sb = new StringBuilder();
		sb.append(banco.getCodigoBanco());
		sb.append(FormatterHelper.espacoEsquerdaDinamico(numeroLoteServico,4,"0"));
		sb.append(TipoRegistroControleEnum.HEADER_DE_LOTE.getCodigo());
		return sb.toString();
	}
	
	/**
	 * Service block: the letter C, the salary-payment service code, the current-account credit
	 * form code, then the fixed text 042.
	 */
	public String getServico() {
		StringBuilder sb = new StringBuilder();
		sb.append("C");
		sb.append(TipoServicoEnum.PAGAMENTO_SALARIOS.getCodigo());
		sb.append(FormaLancamentoEnum.CREDITO_EM_CONTA_CORRENTE.getCodigo());
		sb.append("042");
		return sb.toString();
	}
	
	public String getCNAB(int tamanho) {
		return StringUtils.leftPad("",tamanho,' ');
	}
	
	public abstract String getEmpresa();
	
	public abstract String getEnderecoEmpresa(); 
	
	public String getInformacao1() {
		return StringUtils.leftPad("",40,' ');
	}
	
	public String getOcorrencias() {
		return StringUtils.leftPad("",10,' ');
	}

	/**
	 * Only getEmpresa and getEnderecoEmpresa vary per bank; the other parts come from this class
	 * unless overridden.
	 */
	public String getLinha() {
		StringBuilder sb = new StringBuilder();
		sb.append(getControle());
		sb.append(getServico());
		sb.append(getCNAB(1));
		sb.append(getEmpresa());
		sb.append(getInformacao1());
		sb.append(getEnderecoEmpresa());
		sb.append(getCNAB(8));
		sb.append(getOcorrencias());
		return FormatterHelper.normalizarString(sb.toString());
	}

}
