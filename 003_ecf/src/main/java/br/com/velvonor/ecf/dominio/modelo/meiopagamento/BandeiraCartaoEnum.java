package br.com.velvonor.ecf.dominio.modelo.meiopagamento;

import br.com.velvonor.emissordoc.aplicacao.enuns.BandeiraCartaoDocumentoFiscalEnum;

import com.google.common.collect.Lists;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * Card brands; the codigo is the brand code of the NF-e layout (tBand) and the reference sent to
 * the ProVendas integration.
 */
public enum BandeiraCartaoEnum {

	VISA(1L, "Visa"),
	MASTERCARD(2L, "Mastercard"),
	AMERICAN_EXPRESS(3L, "American Express"),
	SOROCRED(4L, "Sorocred"),
	DINERS_CLUB(5L, "Diners Club"),
	ELO(6L, "Elo"),
	HIPERCARD(7L, "Hipercard"),
	AURA(8L, "Aura"),
	CABAL(9L, "Cabal"),
	OUTROS(99L, "Outros");

	private final Long codigo;
	private final String descricaoForma;
	/**
	 * Each constant exists once per class loader, so a value set here is seen by every user of
	 * that brand.
	 */
	private JsonObject integracaoProVendas;

	private BandeiraCartaoEnum(Long codigo, String descricaoForma) {
		this.codigo = codigo;
		this.descricaoForma = descricaoForma;
	}

	public Long getCodigo() {
		return codigo;
	}

	public String getDescricaoForma() {
		return descricaoForma;
	}

	public JsonObject getIntegracaoProVendas() {
		return integracaoProVendas;
	}

	public void setIntegracaoProVendas(JsonObject integracaoProVendas) {
		this.integracaoProVendas = integracaoProVendas;
	}

	/**
	 * The fiscal brand with the same two-digit code.
	 */
	public BandeiraCartaoDocumentoFiscalEnum getBandeiraDocumentoFiscal() {
		// Pads to two digits to match the fiscal codes, e.g. 1 gives "01", 99 gives "99".
		String codigoFiscal = String.format("%02d", codigo);
		for (BandeiraCartaoDocumentoFiscalEnum bandeira : BandeiraCartaoDocumentoFiscalEnum.values()) {
			if (codigoFiscal.equals(bandeira.getCodigo())) {
				return bandeira;
			}
		}
		// null when no fiscal brand has that code.
		return null;
	}

	public static List<BandeiraCartaoEnum> getBandeiras() {
		// A new list on each call, so changing it leaves values() untouched.
		return Lists.newArrayList(values());
	}

	public static BandeiraCartaoEnum getBandeiraByCodigo(Long codigo) {
		for (BandeiraCartaoEnum bandeira : values()) {
			// A null code matches no constant, so the result is null.
			if (bandeira.codigo.equals(codigo)) {
				return bandeira;
			}
		}
		return null;
	}

	/**
	 * The brand stored under this name in a database column, or null.
	 */
	public static BandeiraCartaoEnum getBandeiraByString(String nome) {
		for (BandeiraCartaoEnum bandeira : values()) {
			// Exact, case-sensitive match on the constant name, e.g. "VISA" but not "Visa".
			if (bandeira.name().equals(nome)) {
				return bandeira;
			}
		}
		return null;
	}
}
