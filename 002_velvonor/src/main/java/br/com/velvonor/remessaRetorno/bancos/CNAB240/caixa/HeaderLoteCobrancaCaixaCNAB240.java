/*
 * Overrides the company block and three fixed fields of the generic CNAB 240 batch header, reading
 * the Empresa and other values stored by the superclass constructor.
 */
package br.com.velvonor.remessaRetorno.bancos.CNAB240.caixa;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.HeaderLoteCobrancaCNAB240;
import br.com.velvonor.remessaRetorno.common.Empresa;

public class HeaderLoteCobrancaCaixaCNAB240 extends HeaderLoteCobrancaCNAB240 {

	public HeaderLoteCobrancaCaixaCNAB240(String numeroLoteServico, BancosEnum banco, Empresa empresa,
			String numeroRemessaRetorno) {
		super(numeroLoteServico, banco, empresa, numeroRemessaRetorno);
	}

	@Override
	public String getEmpresa() {
		StringBuilder sb = new StringBuilder();
		sb.append(empresa.getTipoInscricao().getCodigo());
		// The inscription here is 15 wide, not the 14 used in the file header, and the bank
		// agreement follows it directly.
		sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getNumeroInscricao(), 15));
		sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getConvenioBanco(), 7));
		sb.append(FormatterHelper.preencherZeroEsquerda("", 13));
		sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getNumeroAgencia(), 5));
		// Same agency check-digit rule as the file header: only the last trimmed character is
		// kept, upper-cased.
		if (empresa.getDvAgencia().trim().length() > 1) {
			sb.append(empresa.getDvAgencia().trim().substring(empresa.getDvAgencia().trim().length()-1).toUpperCase());
			}else {
				sb.append(empresa.getDvAgencia().trim().toUpperCase());
			}
		// The bank agreement is written a second time after the agency, followed by a 7-wide zero
		// block.
		sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getConvenioBanco(), 7));
		sb.append(FormatterHelper.preencherZeroEsquerda("0", 7));
		// Unlike the file header, the name is not normalized. Names over 30 characters are cut
		// with substring and skip padding, so both branches yield exactly 30 characters.
		if(empresa.getNomeEmpresa().length() <= 30) {
			sb.append(FormatterHelper.espacoDireita(empresa.getNomeEmpresa(), 30));
		}else {
		sb.append(empresa.getNomeEmpresa().substring(0, 30));
		}
		return sb.toString();
	}

	@Override
	public String getLayoutLote() {
		return "067";
	}

	@Override
	public String getDataCredito() {
		return FormatterHelper.preencherZeroEsquerda("", 8);
	}

	@Override
	public String getFillerServico() {
		return FormatterHelper.preencherZeroEsquerda("", 2);
	}
	
	
}
