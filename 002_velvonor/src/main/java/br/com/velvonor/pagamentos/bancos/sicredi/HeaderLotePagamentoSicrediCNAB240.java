/*
 * Sicredi payment lot header: overrides the company and company-address blocks of
 * HeaderLotePagamentoCNAB240 using the Empresa given at construction. Each block is a run of
 * fixed-width fields appended in column order.
 */
package br.com.velvonor.pagamentos.bancos.sicredi;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.pagamentos.bancos.HeaderLotePagamentoCNAB240;
import br.com.velvonor.pagamentos.common.Empresa;

public class HeaderLotePagamentoSicrediCNAB240 extends HeaderLotePagamentoCNAB240 {

	public HeaderLotePagamentoSicrediCNAB240(String numeroLoteServico, BancosEnum banco, Empresa empresa) {
		super(numeroLoteServico, banco, empresa);

	}

	@Override
	public String getEmpresa() {

		StringBuilder sb = new StringBuilder();

		sb.append(this.empresa.getTipoInscricao().getCodigo());
		sb.append(FormatterHelper.preencherZeroEsquerda(this.empresa.getNumeroInscricao(), 14));
		sb.append(FormatterHelper.espacoDireita(this.empresa.getConvenioBanco(), 20));
		sb.append(FormatterHelper.preencherZeroEsquerda(this.empresa.getNumeroAgencia(), 5));
		sb.append(FormatterHelper.espacoEsquerdaDinamico(this.empresa.getDvAgencia(), 1, " "));
		sb.append(FormatterHelper.preencherZeroEsquerda(this.empresa.getNumeroConta(), 12));
		// Unlike the other fields, the account check digit is appended as stored, without fitting
		// it to a width, so its length decides where the following fields start.
		sb.append(this.empresa.getDvConta());
		sb.append(" ");
		if (this.empresa.getNomeEmpresa().length() <= 30) {
			sb.append(FormatterHelper.espacoDireita(this.empresa.getNomeEmpresa(), 30));

		} else {
			sb.append(this.empresa.getNomeEmpresa().substring(0, 30));
		}

		return sb.toString();
	}

	@Override
	public String getEnderecoEmpresa() {
		StringBuilder sb = new StringBuilder();

		// Street, number, a 15-space blank, city, postal code and state are fitted to 30, 5, 15,
		// 20, 8 and 2 places with a space filler; the address must be non-null.
		sb.append(FormatterHelper.espacoEsquerdaDinamico(empresa.getEndereco().getLogradouro(), 30, " "));
		sb.append(FormatterHelper.espacoEsquerdaDinamico(empresa.getEndereco().getNumero(), 5, " "));
		sb.append(FormatterHelper.espacoEsquerdaDinamico("", 15, " "));
		sb.append(FormatterHelper.espacoEsquerdaDinamico(empresa.getEndereco().getCidade(), 20, " "));
		sb.append(FormatterHelper.espacoEsquerdaDinamico(empresa.getEndereco().getCep(), 8, " "));
		sb.append(FormatterHelper.espacoEsquerdaDinamico(empresa.getEndereco().getUf(), 2, " "));

		return sb.toString();
	}

}
