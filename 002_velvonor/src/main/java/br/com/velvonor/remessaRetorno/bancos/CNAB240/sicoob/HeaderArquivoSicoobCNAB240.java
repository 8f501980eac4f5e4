/*
 * Supplies the Sicoob-specific fragments of a CNAB240 file header by overriding hooks of
 * HeaderArquivoCNAB240. Each method either returns a constant or builds a fixed-width string. The
 * data comes from the Empresa or Arquivo given to the constructor, read through the inherited
 * empresa and arquivo fields. The getters keep no state of their own, so they can be called in any
 * order.
 */
package br.com.velvonor.remessaRetorno.bancos.CNAB240.sicoob;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.HeaderArquivoCNAB240;
import br.com.velvonor.remessaRetorno.common.Arquivo;
import br.com.velvonor.remessaRetorno.common.Empresa;
import br.com.velvonor.remessaRetorno.common.enums.CodigoArquivoEnum;

import java.util.Calendar;

public class HeaderArquivoSicoobCNAB240 extends HeaderArquivoCNAB240{

	public HeaderArquivoSicoobCNAB240(BancosEnum banco, Empresa empresa, Arquivo arquivo){
		super(banco, empresa, arquivo);
	}

	/**
	 * Concatenates, in order: the inscription type code, the inscription number zero-padded to 14,
	 * a 20-character blank area, the agency padded to 5, one agency check character, the account
	 * padded to 12, the account check digit, a literal 0 separator and a 30-character name.
	 */
	@Override
	public String getEmpresa(){
		StringBuilder empresa = new StringBuilder();
		empresa.append(this.empresa.getTipoInscricao().getCodigo());
		empresa.append(FormatterHelper.preencherZeroEsquerda(this.empresa.getNumeroInscricao(), 14));
		empresa.append(FormatterHelper.espacoDireita("", 20));
		empresa.append(FormatterHelper.preencherZeroEsquerda(this.empresa.getNumeroAgencia(), 5));
		// A null agency check digit adds nothing, which makes the fragment one character shorter.
		// When it is longer than one character, only its last character is kept, so "12" becomes
		// "2".
		if (this.empresa.getDvAgencia()!= null){
			if (this.empresa.getDvAgencia().length() > 1)
				empresa.append(this.empresa.getDvAgencia().substring(this.empresa.getDvAgencia().length() - 1));
			else 
				empresa.append(this.empresa.getDvAgencia());
		}
		empresa.append(FormatterHelper.preencherZeroEsquerda(this.empresa.getNumeroConta(), 12));
		empresa.append(this.empresa.getDvConta());
		empresa.append("0");
		// Names of up to 30 characters are right-padded with spaces to 30. Longer names are cut to
		// their first 30, so a 35-character name loses its last 5.
		if(this.empresa.getNomeEmpresa().length() <= 30)
			empresa.append(FormatterHelper.espacoDireita(this.empresa.getNomeEmpresa(), 30));
		else empresa.append(this.empresa.getNomeEmpresa().substring(0, 30));
		return empresa.toString();
	}

	/**
	 * Emits the remessa file code, then the generation date and time as ddMMyyyyHHmmss, then the
	 * sequence number zero-padded to 6 and the fixed text 081. Each date part is zero-padded by
	 * hand because Calendar returns plain ints, so day 5 becomes 05 and hour 9 becomes 09.
	 */
	@Override
	public String getArquivo(){
		StringBuilder arquivo = new StringBuilder();
		arquivo.append(CodigoArquivoEnum.REMESSA.getCodigo());
		if (this.arquivo.getDataHoraGeracaoArquvio().get(Calendar.DAY_OF_MONTH) < 10)
			arquivo.append("0");
		arquivo.append(this.arquivo.getDataHoraGeracaoArquvio().get(Calendar.DAY_OF_MONTH)); // DIA	
		// Calendar.MONTH is zero-based, so the test is against 9 while the value written is MONTH
		// + 1. MONTH 8 gives 09, and MONTH 9 gives 10 with no padding.
		if (this.arquivo.getDataHoraGeracaoArquvio().get(Calendar.MONTH) < 9)
			arquivo.append("0");
		arquivo.append(this.arquivo.getDataHoraGeracaoArquvio().get(Calendar.MONTH) + 1); // MÊS
		// The year is appended as-is, so a four-digit year yields four characters.
		arquivo.append(this.arquivo.getDataHoraGeracaoArquvio().get(Calendar.YEAR)); // ANO
		if (this.arquivo.getDataHoraGeracaoArquvio().get(Calendar.HOUR_OF_DAY) < 10)
			arquivo.append("0");
		arquivo.append(this.arquivo.getDataHoraGeracaoArquvio().get(Calendar.HOUR_OF_DAY)); // HORA
		if (this.arquivo.getDataHoraGeracaoArquvio().get(Calendar.MINUTE) < 10)
			arquivo.append("0");		
		arquivo.append(this.arquivo.getDataHoraGeracaoArquvio().get(Calendar.MINUTE)); // MINUTO
		if (this.arquivo.getDataHoraGeracaoArquvio().get(Calendar.SECOND) < 10)
			arquivo.append("0");
		arquivo.append(this.arquivo.getDataHoraGeracaoArquvio().get(Calendar.SECOND)); // SEGUNDOS
		arquivo.append(FormatterHelper.preencherZeroEsquerda(this.arquivo.getNumeroSequencial(), 6));
		arquivo.append("081");		
		return arquivo.toString();
	}

	@Override
	public String getNomeBanco(){
		return FormatterHelper.espacoDireita("SICOOB", 30);
	}

	@Override
	public String getDensidade(){
		return "00000";
	}

	@Override
	public String getReservadoEmpresa(){
		return getReservadoEmpresaDefault();
	}

}
