/*
 * Supplies the Santander values for the CNAB240 collection-lot header by overriding getters of
 * HeaderLoteCobrancaCNAB240, which receives the lot number, bank, company and remittance number
 * through the constructor. The service filler, lot layout and credit-date fields are constants.
 */
package br.com.velvonor.remessaRetorno.bancos.CNAB240.santander;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.HeaderLoteCobrancaCNAB240;
import br.com.velvonor.remessaRetorno.common.Empresa;

import org.apache.commons.lang3.StringUtils;

public class HeaderLoteCobrancaSantanderCNAB240 extends HeaderLoteCobrancaCNAB240 {

	public HeaderLoteCobrancaSantanderCNAB240(String numeroLoteServico, BancosEnum banco, Empresa empresa, String numeroRemessaRetorno) {
		super(numeroLoteServico, banco, empresa, numeroRemessaRetorno);
	}

	@Override
	public String getFillerServico() {
		return "  ";
	}

	@Override
	public String getLayoutLote() {		
		return "030";		
	}
	
	@Override
	public String getEmpresa(){
		// Unlike the file header's company block, this one has a run of 20 zeros after the
		// inscription number and 5 zeros instead of 25 before the name. Names over 30 characters
		// are cut to 30, so the block is 86 characters when the inputs fit.
		StringBuilder sb = new StringBuilder();
		sb.append(empresa.getTipoInscricao().getCodigo());
		sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getNumeroInscricao(), 15));
		sb.append(FormatterHelper.preencherZeroEsquerda("", 20));
		sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getNumeroAgencia(), 4));
		sb.append(FormatterHelper.preencherZeroEsquerda("",1));
		sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getConvenioBanco(), 10));
		sb.append(FormatterHelper.preencherZeroEsquerda("",5));		
		if(empresa.getNomeEmpresa().length() <= 30){
			sb.append(FormatterHelper.espacoDireita(FormatterHelper.normalizarString(empresa.getNomeEmpresa()), 30));
		}else{
			sb.append(FormatterHelper.espacoDireita(FormatterHelper.normalizarString(empresa.getNomeEmpresa().substring(0, 30)), 30));
		}
		return sb.toString();		
	}
	
	@Override
	public String getDataCredito() {
		return StringUtils.leftPad("", 8, ' ');
	}

}
