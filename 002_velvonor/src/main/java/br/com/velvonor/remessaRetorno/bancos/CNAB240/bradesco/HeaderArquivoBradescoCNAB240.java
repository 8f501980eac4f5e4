/*
 * Builds the company and file-identification parts of a CNAB 240 file header by overriding the
 * generic header's hooks with values from the Empresa, Arquivo and BancosEnum passed to the
 * constructor. getEmpresa concatenates inscription, agreement, branch, account and name fields.
 * getArquivo writes the remessa code, the generation timestamp, the sequence number and a fixed
 * suffix. The remaining overrides return fixed or default values.
 */
package br.com.velvonor.remessaRetorno.bancos.CNAB240.bradesco;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.HeaderArquivoCNAB240;
import br.com.velvonor.remessaRetorno.common.Arquivo;
import br.com.velvonor.remessaRetorno.common.Empresa;
import br.com.velvonor.remessaRetorno.common.enums.CodigoArquivoEnum;

import java.util.Calendar;

public class HeaderArquivoBradescoCNAB240 extends HeaderArquivoCNAB240{

	
	public HeaderArquivoBradescoCNAB240(BancosEnum banco, Empresa empresa, Arquivo arquivo) {
		super(banco, empresa, arquivo);
	}

	@Override
	public String getEmpresa(){
		StringBuilder sb = new StringBuilder();
		sb.append(empresa.getTipoInscricao().getCodigo() );
		sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getNumeroInscricao(), 14));
		sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getConvenioBanco(), 20));
		sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getNumeroAgencia(), 5));
		// Only the last character of a trimmed branch check digit longer than one character is
		// kept, so "12" writes "2"; an empty value adds no character.
		if(empresa.getDvAgencia().trim().length() > 1){
			sb.append(empresa.getDvAgencia().trim().substring( empresa.getDvAgencia().trim().length() -1 ).toUpperCase());
		}else{
			sb.append(empresa.getDvAgencia().trim().toUpperCase());
		}
		sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getNumeroConta(), 12));
		sb.append(empresa.getDvConta().toUpperCase());
		// A null account/branch check digit is written as one space, so the field keeps its width.
		if(empresa.getDvContaAgencia() == null){
			sb.append(" ");
		}else{
			sb.append(empresa.getDvContaAgencia());
		}
		// Names longer than 30 characters are cut to 30 before normalizing, then padded right to
		// 30.
		if(empresa.getNomeEmpresa().length() <= 30){
			sb.append(FormatterHelper.espacoDireita(FormatterHelper.normalizarString(empresa.getNomeEmpresa()), 30));
		}else{
			sb.append(FormatterHelper.espacoDireita(FormatterHelper.normalizarString(empresa.getNomeEmpresa().substring(0, 30)), 30));
		}
		
		return sb.toString();
		
	}


	@Override
	public String getArquivo(){
		StringBuilder sb = new StringBuilder();
		sb.append(CodigoArquivoEnum.REMESSA.getCodigo());
		
		// Each date part is zero-padded to two digits by hand. Calendar.MONTH is zero-based, so
		// the test is < 9 and one is added: MONTH 2 writes "03", MONTH 9 writes "10".
		if(arquivo.getDataHoraGeracaoArquvio().get(Calendar.DAY_OF_MONTH) < 10){
			sb.append("0");
		}
		sb.append(arquivo.getDataHoraGeracaoArquvio().get(Calendar.DAY_OF_MONTH));
		
		if(arquivo.getDataHoraGeracaoArquvio().get(Calendar.MONTH) < 9){
			sb.append("0");
		}
		sb.append(arquivo.getDataHoraGeracaoArquvio().get(Calendar.MONTH) + 1);
		
		sb.append(arquivo.getDataHoraGeracaoArquvio().get(Calendar.YEAR));
		
		if(arquivo.getDataHoraGeracaoArquvio().get(Calendar.HOUR_OF_DAY) < 10){
			sb.append("0");
		}
		sb.append(arquivo.getDataHoraGeracaoArquvio().get(Calendar.HOUR_OF_DAY));
		
		if(arquivo.getDataHoraGeracaoArquvio().get(Calendar.MINUTE) < 10){
			sb.append("0");
		}
		sb.append(arquivo.getDataHoraGeracaoArquvio().get(Calendar.MINUTE));
		
		if(arquivo.getDataHoraGeracaoArquvio().get(Calendar.SECOND) < 10){
			sb.append("0");
		}
		sb.append(arquivo.getDataHoraGeracaoArquvio().get(Calendar.SECOND));
		
		sb.append(FormatterHelper.preencherZeroEsquerda(arquivo.getNumeroSequencial(), 6));
		sb.append("084");
		return sb.toString();	
	}
	
	@Override
	public String getNomeBanco() {
		return FormatterHelper.espacoDireita(banco.getNomeBancoFEBRABAN().toUpperCase() , 30);
	}

	@Override
	public String getDensidade() {
		return "01600";
	}
	
	@Override
	public String getReservadoEmpresa() {
		return getReservadoEmpresaDefault();
	}

}
