/*
 * Fixed set of modules, each pairing a numeric code and a display description with a hash string
 * that is used to find the module again.
 */
package br.com.velvonor.ecf.dominio.modelo.modulo;

import com.google.common.collect.Lists;

import java.util.List;

public enum ModuloEnum {

    NOTAFISCAL_HASH( 2L, "Nota Fiscal", "a078b208c352329dbdca66e2ffd77bc0" ),
    NOTAFISCALCONSUMIDOR_HASH( 3L, "Nota Fiscal de Consumidor", "573a30057492bd05856cc1a8d59d2d45" ),
    CONHECIMENTOTRANSPORTE_HASH( 4L, "Conhecimento de Transporte", "516bc5769d2ebb0b135fc08c7b4c0d13" ),
    MANIFESTOELETRONICO_HASH( 5L, "Manifesto Eletrônico", "6fb2d25e1a4895252c51923783e1d65b" ),
    NOTAFISCALSERVICO_HASH( 6L, "Nota Fiscal Serviço", "728c42048127567fb3cbe243b826be7d" ),
    CONSULTA_HASH( 7L, "Consulta/Bloqueio", "5d76beffe761403531a6eb339e0f0231" ),
    CUPOMFISCALSAT_HASH( 8L, "Cupom Fiscal Eletrônico - SAT", "454985c0ea0da86d2d2296f99134bcf2" );
	
	private Long codigo;
	private String descricao;
	private String hash;

	ModuloEnum(Long codigo, String descricao, String hash) {
		this.codigo = codigo;
		this.descricao = descricao;
		this.hash = hash;
	}

	public Long getCodigo() {
		return codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	public String getHash() {
		return hash;
	}
	
	/**
	 * Builds a new mutable list in declaration order, so callers may change it without affecting
	 * the enum.
	 */
	public static List<ModuloEnum> getList(){
		List<ModuloEnum> modulos = Lists.newArrayList();
		for (ModuloEnum modulo : values()) {
			modulos.add(modulo);
		}
		return modulos;
	}
	
	/**
	 * Scans linearly, comparing stored hashes. Returns null when nothing matches, including for
	 * null input, since equals(null) is false.
	 */
	public static ModuloEnum getEnumByHash(String hash){
		for (ModuloEnum modulo : values()) {
			if(modulo.getHash().equals(hash))
				return modulo;
		}
		return null;
	}
}
