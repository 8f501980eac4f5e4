/*
 * Supplies the company block, layout version, credit date and service filler for a CNAB 240
 * billing batch header. It overrides hooks of HeaderLoteCobrancaCNAB240 with values taken from the
 * Empresa held by the base class.
 */
package br.com.velvonor.remessaRetorno.bancos.CNAB240.bradesco;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.HeaderLoteCobrancaCNAB240;
import br.com.velvonor.remessaRetorno.common.Empresa;

import org.apache.commons.lang3.StringUtils;

public class HeaderLoteCobrancaBradescoCNAB240 extends HeaderLoteCobrancaCNAB240{
	
	
	public HeaderLoteCobrancaBradescoCNAB240(String numeroLoteServico, BancosEnum banco, Empresa empresa, String numeroRemessaRetorno
			 ){
		super(numeroLoteServico, banco, empresa, numeroRemessaRetorno);
	}


	@Override
	public String getEmpresa(){
		StringBuilder sb = new StringBuilder();
		sb.append(empresa.getTipoInscricao().getCodigo() );
		// The inscription number here is padded to 15 positions, where the file header pads it to
		// 14; the branch and account steps that follow are the same as the file header's.
		sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getNumeroInscricao(), 15));
		sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getConvenioBanco(), 20));
		sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getNumeroAgencia(), 5));
		if(empresa.getDvAgencia().trim().length() > 1){
			sb.append(empresa.getDvAgencia().trim().substring( empresa.getDvAgencia().trim().length() -1 ).toUpperCase());
		}else{
			sb.append(empresa.getDvAgencia().trim().toUpperCase());
		}
		sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getNumeroConta(), 12));
		sb.append(empresa.getDvConta().toUpperCase());
		if(empresa.getDvContaAgencia() == null){
			sb.append(" ");
		}else{
			sb.append(empresa.getDvContaAgencia());
		}
		// Unlike the file header, the name is not passed through normalizarString, and a name over
		// 30 characters is truncated without padding.
		if(empresa.getNomeEmpresa().length() <= 30){
			sb.append(FormatterHelper.espacoDireita(empresa.getNomeEmpresa(), 30));
		}else{
			sb.append(empresa.getNomeEmpresa().substring(0, 30));
		}
		return sb.toString();
		
	}

	// Pos: 15-17 - 03
	@Override
	public String getLayoutLote() {
		return "042";
	}
	
	@Override
	public String getDataCredito(){
		// No credit date is sent: the field is eight zeros.
		return StringUtils.leftPad("", 8, "0");
	}

	
	@Override
	public String getFillerServico(){
		return getCNAB(2);
	}
}
