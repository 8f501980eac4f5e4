package br.com.velvonor.remessaRetorno.bancos.CNAB240.itau;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.HeaderLoteCobrancaCNAB240;
import br.com.velvonor.remessaRetorno.common.Empresa;

import org.apache.commons.lang3.StringUtils;

/**
 * Itaú batch header for collection; overrides the company block, layout version, credit date and
 * service filler.
 */
public class HeaderLoteCobrancaItauCNAB240 extends HeaderLoteCobrancaCNAB240 {

	/**
	 * 
	 * <p>Constroi um objeto do tipo <code>HeaderLoteCobranca</code>.</p>
	 * 
	 * @param numeroLoteServico String com o número de sequência do serviço. Não deve
	 *        ser <code>Null</code>.
	 * 
	 * @param banco Objeto do banco sacador. Não deve ser <code>Null</code>.
	 * 
	 * @param empresa Objeto com os dados do beneficiário. Não deve ser <code>Null</code>.
	 * 
	 * @param numeroRemessaRetorno String com o número de sequência do arquivo.
	 *        Não deve ser <code>Null</code>
	 * 
	 */
	public HeaderLoteCobrancaItauCNAB240(String numeroLoteServico, BancosEnum banco,
			Empresa empresa, String numeroRemessaRetorno) {
		super(numeroLoteServico, banco, empresa, numeroRemessaRetorno);
	}

	@Override
	public String getEmpresa() {
		// Unlike the file header, registration is padded to 15 and the name is not normalized.
		StringBuilder empresaStr = new StringBuilder();

		// Tipo de inscrição.
		empresaStr.append(empresa.getTipoInscricao().getCodigo());

		// Número de inscrição.
		empresaStr
				.append(FormatterHelper.preencherZeroEsquerda(empresa.getNumeroInscricao(), 15));

		// Código do convênio no banco.
		empresaStr.append(getCNAB(20));

		// Agência
		empresaStr.append("0");
		empresaStr.append(FormatterHelper.preencherZeroEsquerda(empresa.getNumeroAgencia(), 4));

		// Dígito verificador da agência
		empresaStr.append(getCNAB(1));

		// Completando 12 posições com zeros.
		empresaStr.append(FormatterHelper.preencherZeroEsquerda("", 7));

		// Conta corrente
		empresaStr.append(FormatterHelper.preencherZeroEsquerda(empresa.getNumeroConta(), 5));

		// Dígito verificador da conta
		empresaStr.append(getCNAB(1));

		// Dígito verificador da ag/conta
		if (empresa.getDvContaAgencia() == null) {
			empresaStr.append(" ");
		} else {
			empresaStr.append(empresa.getDvContaAgencia());
		}

		// Nome da empresa
		if (empresa.getNomeEmpresa().length() <= 30) {
			empresaStr.append(FormatterHelper.espacoDireita(empresa.getNomeEmpresa(), 30));
		} else {
			// Names over 30 are cut but not normalized; shorter ones are space-padded to 30.
			empresaStr.append(empresa.getNomeEmpresa().substring(0, 30));
		}

		return empresaStr.toString();
	}

	@Override
	public String getLayoutLote() {
		return "030";
	}

	@Override
	public String getDataCredito() {
		// Eight spaces: no credit date is sent in this batch header.
		return StringUtils.leftPad("", 8, ' ');
	}

	@Override
	public String getFillerServico() {
		return getCNAB(2);
	}

}
