/*
 * Builds the Banrisul-specific fields of a CNAB 240 file header record by overriding getters of
 * HeaderArquivoCNAB240. The constructor passes the bank, company and file data to the superclass,
 * and the getters read them back through the inherited empresa and arquivo fields. Each getter
 * returns a fixed-width text fragment, made from company or file data, constants or padding. The
 * shown getters only read those fields, so they can be called in any order.
 */
package br.com.velvonor.remessaRetorno.bancos.CNAB240.banrisul;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.HeaderArquivoCNAB240;
import br.com.velvonor.remessaRetorno.common.Arquivo;
import br.com.velvonor.remessaRetorno.common.Empresa;
import br.com.velvonor.remessaRetorno.common.enums.CodigoArquivoEnum;

import java.util.Calendar;

public class HeaderArquivoBanrisulCNAB240 extends HeaderArquivoCNAB240{

	public HeaderArquivoBanrisulCNAB240(BancosEnum banco, Empresa empresa,Arquivo arquivo) {
		super(banco, empresa,arquivo);
	}

	
	
	@Override
	public String getEmpresa() {
		// Company block: the registration-type code, then the registration number zero-padded to
		// 14, the agreement to 11 and its check digit to 2. Next come 7 zero-filled positions, the
		// branch in 5, a blank, the account in 12 and its digit in 1, another blank, and the name
		// space-padded to 30. That is 84 positions after the type code.
		StringBuilder sb = new StringBuilder();

		sb.append(empresa.getTipoInscricao().getCodigo());
		sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getNumeroInscricao(), 14));
		sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getConvenioBanco(), 11));
		sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getDvConvenio(), 2));//Digito verificador
		sb.append(FormatterHelper.preencherZeroEsquerda("", 7));
		sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getNumeroAgencia(), 5));
		sb.append(" ");
		sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getNumeroConta(), 12));
		sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getDvConta(), 1));
		sb.append(" ");
		sb.append(FormatterHelper.espacoDireita(empresa.getNomeEmpresa(), 30));
		

		return sb.toString();
	}

	@Override
	public String getArquivo() {
		StringBuilder sb = new StringBuilder();
		// The file code is always the remittance code. The generation date follows as DDMMYYYY and
		// the time as HHMMSS, and each two-digit part is zero-padded by hand.
		sb.append(CodigoArquivoEnum.REMESSA.getCodigo());
		if(arquivo.getDataHoraGeracaoArquvio().get(Calendar.DAY_OF_MONTH) < 10) {
			sb.append("0");			
			sb.append(arquivo.getDataHoraGeracaoArquvio().get(Calendar.DAY_OF_MONTH));
			
		}else
			sb.append(arquivo.getDataHoraGeracaoArquvio().get(Calendar.DAY_OF_MONTH));
		
		// Calendar.MONTH counts from 0, so the test uses the raw value but the written value adds
		// 1. For March the raw 2 is below 9, so it writes "0" and then 3, giving "03". For October
		// the raw 9 skips the padding and writes 10.
		if(arquivo.getDataHoraGeracaoArquvio().get(Calendar.MONTH) < 9) {
			sb.append("0");
			sb.append(arquivo.getDataHoraGeracaoArquvio().get(Calendar.MONTH)+1);
			
		}else
			sb.append(arquivo.getDataHoraGeracaoArquvio().get(Calendar.MONTH)+1);
		
		// The year is not padded, so it takes four positions only for years 1000 to 9999.
		sb.append(arquivo.getDataHoraGeracaoArquvio().get(Calendar.YEAR));
		
		if(arquivo.getDataHoraGeracaoArquvio().get(Calendar.HOUR_OF_DAY) < 10) {
			sb.append("0");
			sb.append(arquivo.getDataHoraGeracaoArquvio().get(Calendar.HOUR_OF_DAY));
		}else
			sb.append(arquivo.getDataHoraGeracaoArquvio().get(Calendar.HOUR_OF_DAY));
		
		if(arquivo.getDataHoraGeracaoArquvio().get(Calendar.MINUTE) < 10) {
			sb.append("0");
			sb.append(arquivo.getDataHoraGeracaoArquvio().get(Calendar.MINUTE));
		}else
			sb.append(arquivo.getDataHoraGeracaoArquvio().get(Calendar.MINUTE));
		
		if(arquivo.getDataHoraGeracaoArquvio().get(Calendar.SECOND) < 10) {
			sb.append("0");
			sb.append(arquivo.getDataHoraGeracaoArquvio().get(Calendar.SECOND));
		}else
			sb.append(arquivo.getDataHoraGeracaoArquvio().get(Calendar.SECOND));
		
		// File sequence number, zero-padded to 6 positions.
		sb.append(FormatterHelper.preencherZeroEsquerda(arquivo.getNumeroSequencial(), 6));
		sb.append("040"); // Numero da versão do layout do arquivo.
		return sb.toString();	
	}

	@Override
	public String getNomeBanco() {
		 
		return FormatterHelper.espacoDireita("BANRISUL", 30);
	}

	@Override
	public String getDensidade() {
		return "00000";
	}

	@Override
	public String getReservadoBanco() {
		// Bank-reserved area of 20 positions: 8 padding positions, the literal "BE", then 10 more.
		StringBuilder sb = new StringBuilder();
		sb.append(FormatterHelper.espacoDireita("", 8));
		sb.append("BE");
		sb.append(FormatterHelper.espacoDireita("", 10));
		return sb.toString();
	}

	@Override
	public String getReservadoEmpresa() {
		return getReservadoEmpresaDefault();
	}
	

	
}
