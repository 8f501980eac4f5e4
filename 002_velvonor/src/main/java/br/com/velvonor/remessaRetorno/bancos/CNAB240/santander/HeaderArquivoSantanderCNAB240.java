/*
 * Supplies the Santander values for the CNAB240 file header by overriding field getters of
 * HeaderArquivoCNAB240, which holds the bank, company and file data given to the constructor. Each
 * getter returns a fixed-width block, with numbers zero-padded on the left, text space-padded on
 * the right, or a constant filler.
 */
package br.com.velvonor.remessaRetorno.bancos.CNAB240.santander;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.HeaderArquivoCNAB240;
import br.com.velvonor.remessaRetorno.common.Arquivo;
import br.com.velvonor.remessaRetorno.common.Empresa;
import br.com.velvonor.remessaRetorno.common.enums.CodigoArquivoEnum;

import java.util.Calendar;

import org.apache.commons.lang3.StringUtils;

public class HeaderArquivoSantanderCNAB240 extends HeaderArquivoCNAB240{
	
	public HeaderArquivoSantanderCNAB240(BancosEnum banco, Empresa empresa, Arquivo arquivo) {
		super(banco, empresa, arquivo);
	}

	@Override
	public String getReservado() {
		return getCNAB(8);
	}

	@Override
	public String getEmpresa() {
		StringBuilder sb = new StringBuilder();
		sb.append(empresa.getTipoInscricao().getCodigo());
		sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getNumeroInscricao(), 15));
		sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getNumeroAgencia(), 4));
		sb.append(FormatterHelper.preencherZeroEsquerda("",1));
		sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getConvenioBanco(), 10));
		sb.append(FormatterHelper.preencherZeroEsquerda("",25));		
		// Names longer than 30 characters are cut to their first 30 before normalizing. When each
		// input fits its width, the block is 1+15+4+1+10+25+30 = 86 characters.
		if(empresa.getNomeEmpresa().length() <= 30){
			sb.append(FormatterHelper.espacoDireita(FormatterHelper.normalizarString(empresa.getNomeEmpresa()), 30));
		}else{
			sb.append(FormatterHelper.espacoDireita(FormatterHelper.normalizarString(empresa.getNomeEmpresa().substring(0, 30)), 30));
		}
		return sb.toString();		
	}

	@Override
	public String getNomeBanco() {
		return FormatterHelper.espacoDireita(banco.getNomeBancoFEBRABAN().toUpperCase(), 30);
	}
	
	@Override
	public String getArquivo() {
		StringBuilder sb = new StringBuilder();
		sb.append(CodigoArquivoEnum.REMESSA.getCodigo());
		// data de geração no formato DDMMAAAA
		if(arquivo.getDataHoraGeracaoArquvio().get(Calendar.DAY_OF_MONTH) < 10){
			sb.append("0");
		}		
		sb.append(arquivo.getDataHoraGeracaoArquvio().get(Calendar.DAY_OF_MONTH));
		if(arquivo.getDataHoraGeracaoArquvio().get(Calendar.MONTH) < 9){
			sb.append("0");
		}
		sb.append(arquivo.getDataHoraGeracaoArquvio().get(Calendar.MONTH)+1);
		sb.append(arquivo.getDataHoraGeracaoArquvio().get(Calendar.YEAR));
		// After the date come six spaces, then the literal 1 padded to "000001", then the constant
		// "040".
		sb.append(FormatterHelper.espacoDireita("",6));
		sb.append(FormatterHelper.preencherZeroEsquerda("1", 6));
		sb.append("040");
		return sb.toString();	
	}

	@Override
	public String getDensidade() {
		return "";
	}

	@Override
	public String getReservadoEmpresa() {
		return StringUtils.leftPad("", 25, ' ');
	}
	
}
