/*
 * Supplies Cresol values for the CNAB 240 header of a collection batch by overriding the company
 * block, batch layout code, credit date and service filler of HeaderLoteCobrancaCNAB240.
 */
package br.com.velvonor.remessaRetorno.bancos.CNAB240.cresol;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.HeaderLoteCobrancaCNAB240;
import br.com.velvonor.remessaRetorno.common.Empresa;

import org.apache.commons.lang3.StringUtils;

public class HeaderLoteCobrancaCresolCNAB240 extends HeaderLoteCobrancaCNAB240 {

	public HeaderLoteCobrancaCresolCNAB240(String numeroLoteServico, BancosEnum banco, Empresa empresa, String numeroRemessaRetorno) {
		super(numeroLoteServico, banco, empresa, numeroRemessaRetorno);
	}

	@Override
	public String getEmpresa() {
		// Unlike the file header, the inscription takes 15 positions and the account appears
		// twice: first in 7 after the carteira and agreement, then in 12 after the agency and one
		// zero.
		StringBuilder sb = new StringBuilder();
		sb.append(empresa.getTipoInscricao().getCodigo()); // 01 Tipo de Inscrição da empresa
		sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getNumeroInscricao(), 15)); // 02 Numero de Inscrição da empresa
		sb.append(FormatterHelper.preencherZeroEsquerda("", 4)); // 03 Codigo do convenio no banco

		sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getCarteira(), 3));
		sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getConvenioBanco(), 5));
		sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getNumeroConta(), 7));
		sb.append(empresa.getDvConta());
		sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getNumeroAgencia(), 5));
		sb.append(FormatterHelper.preencherZeroEsquerda("", 1));
		sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getNumeroConta(), 12)); // 05 Conta Corrente

		sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getDvConta(), 1)); // 06 DV da Conta Corrente
		sb.append(" "); // 07
		// The name is cut or space-filled to exactly 30 characters, as in the file header.
		if (empresa.getNomeEmpresa().length() <= 30) {
			sb.append(FormatterHelper.espacoDireita(empresa.getNomeEmpresa(), 30)); // 08
		} else {
			sb.append(empresa.getNomeEmpresa().substring(0, 30));
		}

		return sb.toString();
	}

	@Override
	public String getLayoutLote() {
		return "042";
	}

	@Override
	public String getDataCredito() {
		// leftPad of an empty string yields eight zeros, so no credit date is sent.
		return StringUtils.leftPad("", 8, '0');
	}

	@Override
	public String getFillerServico() {
		return getCNAB(2);
	}
}
