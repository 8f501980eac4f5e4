/*
 * Freight arrangements, each with a sequence id, a separate code and a label; lookup goes by id
 * and display by code.
 */
package br.com.velvonor.ecf.dominio.modelo.documentoFiscal.Enum;

public enum FormaFreteEnum {

	FRETEREMETENTE("1", "0", "Contratação do Frete por conta do Remetente (CIF)"),
	FRETEDESTINATARIO("2", "1", "Contratação do Frete por conta do Destinatário (FOB)"),
	FRETETERCEIROS("3", "2", "Contratação do Frete por conta de Terceiros"),
	FRETEPROPRIOREMETENTE("4", "3", "Transporte Próprio por conta do Remetente"),
	FRETEPROPRIODESTINATARIO("5", "4", "Transporte Próprio por conta do Destinatário"),
	SEMFRETE("6", "9", "Sem Ocorrência de Transporte");

	private final String id;
	private final String codigo;
	private final String descricao;

	private FormaFreteEnum(final String id, final String codigo, final String descricao) {
		this.id = id;
		this.codigo = codigo;
		this.descricao = descricao;
	}

	public String getId() {
		return this.id;
	}

	public String getCodigo() {
        return this.codigo;
    }

	public String getDescricao() {
		return this.descricao;
	}

	/**
	 * Compares the argument with id, not codigo: getByCodigo("1") gives FRETEREMETENTE, whose code
	 * is "0"; unmatched input returns null.
	 */
	public static FormaFreteEnum getByCodigo(final String id) {
		for (final FormaFreteEnum grp : FormaFreteEnum.values()) {
			if ( grp.id.equals( id ) ) {
				return grp;
			}
		}
		return null;
	}

	@Override
	public String toString() {
	    // Shows the code, not the id, e.g. "9- Sem Ocorrência de Transporte" for SEMFRETE.
	    return new StringBuilder(this.codigo).append("- ").append(this.descricao).toString();
	}

}
