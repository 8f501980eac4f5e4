/*
 * Supplies the Banrisul values for a CNAB 240 collection batch header by overriding
 * HeaderLoteCobrancaCNAB240 getters. It provides the company block, the batch layout version
 * "020", a zero-filled credit date and a zero-filled service filler. The constructor only forwards
 * the batch number, bank, company and remittance number to the superclass.
 */
package br.com.velvonor.remessaRetorno.bancos.CNAB240.banrisul;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.HeaderLoteCobrancaCNAB240;
import br.com.velvonor.remessaRetorno.common.Empresa;

import org.apache.commons.lang3.StringUtils;

public class HeaderLoteCobrancaBanrisulCNAB240 extends HeaderLoteCobrancaCNAB240{

	public HeaderLoteCobrancaBanrisulCNAB240(String numeroLoteServico, BancosEnum banco, Empresa empresa,
			String numeroRemessaRetorno) {
		super(numeroLoteServico, banco, empresa, numeroRemessaRetorno);
	}


	@Override
	public String getEmpresa() {
		// Same layout as the file header's company block, except that the registration number is
		// padded to 15 positions instead of 14. After the type code the block is therefore 85
		// positions.
		StringBuilder sb = new StringBuilder();

		sb.append(empresa.getTipoInscricao().getCodigo());
		sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getNumeroInscricao(), 15));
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
	public String getLayoutLote() {
		return "020";
	}


	@Override
	public String getDataCredito() {
		// leftPad of an empty string gives eight '0' characters, the width of a DDMMYYYY date left
		// unset.
		return StringUtils.leftPad("", 8,'0');
	}


	@Override
	public String getFillerServico() {
		return FormatterHelper.preencherZeroEsquerda("", 2);
	}

}
