/*
 * Lists the banks that can issue boletos, each with its three-digit bank code, registered name,
 * payment-place text, and the CNAB layouts it accepts for remessa and for retorno files. The
 * constructor stores these values per constant and the getters hand them out unchanged.
 * findByCodigo maps a code string back to its constant.
 */
package br.com.velvonor.boletos.bancos.enums;

import br.com.velvonor.remessaRetorno.common.enums.TipoArquivoCNABEnum;

import java.util.Arrays;
import java.util.List;

public enum BancosEnum {

	/**
	 * Every constant has a distinct code string, so findByCodigo matches at most one of them
	 * whatever the declaration order. Codes keep their leading zeros, so a lookup must use "001",
	 * not "1".
	 */
	BANCO_DO_BRASIL("001", "Banco do Brasil S.A.", "Pagável em qualquer Banco",
			Arrays.asList(TipoArquivoCNABEnum.CNAB_240, TipoArquivoCNABEnum.CNAB_400),
			Arrays.asList(TipoArquivoCNABEnum.CNAB_240, TipoArquivoCNABEnum.CNAB_400)),
	NORDESTE("004", "Banco do Nordeste",
			"Pagável preferencialmente no banco do Nordeste, após o vencimento pague somente no banco do Nordeste",
			Arrays.asList(TipoArquivoCNABEnum.CNAB_400),
			Arrays.asList(TipoArquivoCNABEnum.CNAB_400)
			),
	SANTANDER("033", "Banco Santander", "Pagável em qualquer banco até o vencimento.",
			Arrays.asList(TipoArquivoCNABEnum.CNAB_240),
			Arrays.asList(TipoArquivoCNABEnum.CNAB_240)
			),
	BANRISUL("041", "Banco Banrisul", "Pagável em toda a rede bancaria.",
			Arrays.asList(TipoArquivoCNABEnum.CNAB_240),
			Arrays.asList(TipoArquivoCNABEnum.CNAB_240)
			),
	CAIXA_ECONOMICA_FEDERAL("104", "Caixa Econômica Federal",
			"EM TODA A REDE BANCÁRIA E SEUS CORRESPONDENTES ATÉ O VALOR LIMITE",
			Arrays.asList(TipoArquivoCNABEnum.CNAB_240),
			Arrays.asList(TipoArquivoCNABEnum.CNAB_240)
			),
	ITAU("341", "Itaú Unibanco S.A.",
			"ATÉ O VENCIMENTO, PAGUE EM QUALQUER BANCO OU CORRESPONDENTE NÃO BANCÁRIO.",
			Arrays.asList(TipoArquivoCNABEnum.CNAB_240, TipoArquivoCNABEnum.CNAB_400),
			Arrays.asList(TipoArquivoCNABEnum.CNAB_240, TipoArquivoCNABEnum.CNAB_400)
			),
	SICREDI("748", "Banco Cooperativo Sicredi S.A.",
			"PAGÁVEL PREFERENCIALMENTE NAS COOPERATIVAS DE CRÉDITO DO Sicredi",
			Arrays.asList(TipoArquivoCNABEnum.CNAB_240, TipoArquivoCNABEnum.CNAB_400),
			Arrays.asList(TipoArquivoCNABEnum.CNAB_240, TipoArquivoCNABEnum.CNAB_400)
			),
	SICOOB("756", "Banco Cooperativo do Brasil S.A. - SICOOB", "Pagável em qualquer banco até o vencimento.",
			Arrays.asList(TipoArquivoCNABEnum.CNAB_240),
			Arrays.asList(TipoArquivoCNABEnum.CNAB_240)
			),
	BRADESCO("237", "Banco Bradesco S.A.", "Pagável preferencialmente na rede Bradesco ou no Bradesco expresso",
			Arrays.asList(TipoArquivoCNABEnum.CNAB_240, TipoArquivoCNABEnum.CNAB_400),
			Arrays.asList(TipoArquivoCNABEnum.CNAB_240, TipoArquivoCNABEnum.CNAB_400)
			),
	SAFRA("422", "Banco Safra S.A.", "Pagável em qualquer Banco do sistema de compensação",
			Arrays.asList(TipoArquivoCNABEnum.CNAB_400),
			Arrays.asList(TipoArquivoCNABEnum.CNAB_400)
			),
	CRESOL("133", "Banco Cresol", "Pagar preferencialmente na Rede Cresol",
			Arrays.asList(TipoArquivoCNABEnum.CNAB_240),
			Arrays.asList(TipoArquivoCNABEnum.CNAB_240)
			);

	private String codigoBanco;
	private String nomeBancoFEBRABAN;
	private String localPagamento;
	/**
	 * Both lists come from Arrays.asList and are returned directly by their getters, so every
	 * caller shares one fixed-size list per constant: add or remove throws
	 * UnsupportedOperationException.
	 */
	private List<TipoArquivoCNABEnum> tiposAceitosRemessa;
	/**
	 * Held apart from the remessa list; in every constant shown, the two lists name the same
	 * layouts.
	 */
	private List<TipoArquivoCNABEnum> tiposAceitosRetorno;

	public List<TipoArquivoCNABEnum> getTiposAceitosRetorno() {
		return tiposAceitosRetorno;
	}

	BancosEnum(String codigoBanco, String nomeBancoFEBRABAN, String localPagamento, List<TipoArquivoCNABEnum> tiposAceitosRemessa,
			List<TipoArquivoCNABEnum> tiposAceitosRetorno) {
		this.codigoBanco = codigoBanco;
		this.nomeBancoFEBRABAN = nomeBancoFEBRABAN;
		this.localPagamento = localPagamento;
		this.tiposAceitosRemessa = tiposAceitosRemessa;
		this.tiposAceitosRetorno = tiposAceitosRetorno;
	}

	public String getCodigoBanco() {
		return codigoBanco;
	}

	public String getNomeBancoFEBRABAN() {
		return nomeBancoFEBRABAN;
	}

	public String getLocalPagamento() {
		return localPagamento;
	}

	public List<TipoArquivoCNABEnum> getTiposAceitosRemessa() {
		return tiposAceitosRemessa;
	}

	/**
	 * Scans values() comparing the stored code with equals, so "237" yields BRADESCO. "37", an
	 * unlisted code or null yields null, which callers must check before use.
	 */
	public static BancosEnum findByCodigo(String codigo) {
		for (BancosEnum codigoEnum : BancosEnum.values()) {
			if(codigoEnum.getCodigoBanco().equals(codigo)) {
				return codigoEnum;
			}
		}
		
		return null;
	}
	
	public String getCodigoBancoNomeBancoFormatado() {
		// Joins code and name with " - "; for example, BRADESCO gives "237 - Banco Bradesco S.A.".
		return new StringBuilder(String.valueOf(codigoBanco)).append(" - ").append(nomeBancoFEBRABAN).toString();
	}

}
