/*
 * Supplies the Sicoob-specific fragments of a CNAB240 collection batch header by overriding hooks
 * of HeaderLoteCobrancaCNAB240. It reads company data from the inherited empresa field and uses
 * constants for the layout version, the credit date and the service filler.
 */
package br.com.velvonor.remessaRetorno.bancos.CNAB240.sicoob;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.HeaderLoteCobrancaCNAB240;
import br.com.velvonor.remessaRetorno.common.Empresa;

import org.apache.commons.lang3.StringUtils;

public class HeaderLoteCobrancaSicoobCNAB240 extends HeaderLoteCobrancaCNAB240{
	
	public HeaderLoteCobrancaSicoobCNAB240(String numeroLoteServico, BancosEnum banco, Empresa empresa, String numeroRemessaRetorno){
		super(numeroLoteServico, banco, empresa, numeroRemessaRetorno);
	}

	/**
	 * Follows the file-header company block with these differences: the inscription number is
	 * padded to 15, the 20-character blank area is built with espacoEsquerda, and a space instead
	 * of 0 separates the account check digit from the name. An agency check digit of "12" is
	 * written as "2", and a name over 30 characters is cut to 30.
	 */
	@Override
	public String getEmpresa(){
		StringBuilder empresa = new StringBuilder();
		empresa.append(this.empresa.getTipoInscricao().getCodigo());
		empresa.append(FormatterHelper.preencherZeroEsquerda(this.empresa.getNumeroInscricao(), 15));
		empresa.append(FormatterHelper.espacoEsquerda("", 20));
		empresa.append(FormatterHelper.preencherZeroEsquerda(this.empresa.getNumeroAgencia(), 5));
		if (this.empresa.getDvAgencia().length() > 1)
			empresa.append(this.empresa.getDvAgencia().substring(this.empresa.getDvAgencia().length() - 1));
		else empresa.append(this.empresa.getDvAgencia());
		empresa.append(FormatterHelper.preencherZeroEsquerda(this.empresa.getNumeroConta(), 12));
		empresa.append(this.empresa.getDvConta());
		empresa.append(" ");
		if(this.empresa.getNomeEmpresa().length() <= 30)
			empresa.append(FormatterHelper.espacoDireita(this.empresa.getNomeEmpresa(), 30));
		else empresa.append(this.empresa.getNomeEmpresa().substring(0, 30));		
		return empresa.toString();
	}
		
	@Override
	public String getLayoutLote(){
		return "040";
	}

	/**
	 * leftPad of an empty string to 8 with '0' yields 00000000, so no credit date is ever sent.
	 */
	@Override
	public String getDataCredito(){
		return StringUtils.leftPad("", 8, '0');
	}
	
	@Override
	public String getFillerServico(){
		return getCNAB(2);
	}
}
