/*
 * Lists fiscal document kinds, each with a sequence id, a document model code and a label. Lookups
 * go by id. getNotaFiscal returns a fixed subset of invoice kinds, and getDocumentos returns every
 * kind except the electronic invoice.
 */
package br.com.velvonor.ecf.dominio.modelo.documentoFiscal.Enum;

import com.google.common.collect.Lists;

import java.util.List;

public enum EspecieDocumentoEnum {

	NOTAFISCAL("01", "01", "Nota Fiscal"),
	NOTAFISCALAVULSA("02", "1B", "Nota Fiscal Avulsa"),
	NOTAFISCALPRODUTOR("03", "04", "Nota Fiscal Produtor"),
	NOTAFISCALCTE("04", "57", "Conhecimento de Transporte Eletrônico"),
	NOTAFISCALCTEOS("05", "67", "Conhecimento de Transporte Eletrônico OS"),
	NOTAFISCALCTRC("06", "08", "Conhecimento de Transporte Rodoviário de Cargas"),
	NOTAFISCALSERVICOTRASNPORTE("07", "07", "Nota Fiscal de Serviço de Transporte"),
	NOTAFISCALCOMUNICACAO("08", "21", "Nota Fiscal de Serviço de Comunicação"),
	NOTAFISCALTELECOMUNICACAO("09", "22", "Nota Fiscal de Serviço de Telecomunicação"),
	NOTAFISCALENERGIAELETRICA("10", "06", "Nota Fiscal/Conta de Energia Elétrica"),
	NOTAFISCALAGUA("11", "29", "Nota Fiscal/Conta de Fornecimento de Água Canalizada"),
	NOTAFISCALGAS("12", "28", "Nota Fiscal/Conta de Fornecimento de Gás Canalizado"),
	NOTAFISCALELETRONICA("13", "55", "Nota Fiscal Eletrônica");

	private final String id;
	/**
	 * Set from the constructor's codigo argument and returned by getCodigo. Ids run 01 to 13 and
	 * these codes do not follow them, e.g. NOTAFISCALCTE has id 04 and model 57.
	 */
	private final String modelo;
	private final String descricao;

	private EspecieDocumentoEnum(final String id, final String codigo, final String descricao) {
		this.id = id;
		this.modelo = codigo;
		this.descricao = descricao;
	}

	public String getId() {
		return this.id;
	}

	public String getCodigo() {
		return this.modelo;
	}

	public String getDescricao() {
		return this.descricao;
	}

	/**
	 * Matches on id, not on the model code: getByModelo("04") returns NOTAFISCALCTE, while "57"
	 * matches nothing and gives null.
	 */
	public static EspecieDocumentoEnum getByModelo(final String id) {
		for (final EspecieDocumentoEnum grp : EspecieDocumentoEnum.values()) {
			if ( grp.id.equals( id ) ) {
				return grp;
			}
		}
		return null;
	}

	@Override
	public String toString() {
	    // Uses the model code, not the id, with a spaced hyphen, e.g. "55 - Nota Fiscal
	    // Eletrônica".
	    return new StringBuilder(this.modelo).append(" - ").append(this.descricao).toString();
	}

	/**
	 * New list of four kinds in the order added here, with the electronic invoice first.
	 */
	public static List<EspecieDocumentoEnum> getNotaFiscal() {
	    List<EspecieDocumentoEnum> nota = Lists.newArrayList();
	    nota.add(NOTAFISCALELETRONICA);
	    nota.add(NOTAFISCAL);
        nota.add(NOTAFISCALAVULSA);
	    nota.add(NOTAFISCALPRODUTOR);
	    return nota;
	}

	/**
	 * Scans in declaration order and skips only NOTAFISCALELETRONICA, leaving the other twelve
	 * constants.
	 */
	public static List<EspecieDocumentoEnum> getDocumentos() {
	    List<EspecieDocumentoEnum> especie = Lists.newArrayList();
	    for (final EspecieDocumentoEnum esp : EspecieDocumentoEnum.values()) {
            if (!esp.equals(EspecieDocumentoEnum.NOTAFISCALELETRONICA)) {
                especie.add(esp);
            }
        }

	    return especie;
	}

}
