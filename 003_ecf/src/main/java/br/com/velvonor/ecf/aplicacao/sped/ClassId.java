/*
 * Maps nine domain entity types to short textual prefixes and builds identifiers by putting that
 * prefix in front of a numeric id. Callers either pass the ClassId directly or pass an object
 * whose runtime class is resolved through fromClass.
 */
package br.com.velvonor.ecf.aplicacao.sped;

import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.cte.Cte;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.DocumentoFiscal;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.transportador.Transportador;

public enum ClassId {

	EMPRESA(Empresa.class, "EMP"),
	CLIENTEFORNECEDOR(ClienteFornecedor.class, "CLI"),
	TRANSPORTADOR(Transportador.class, "TRA"),
	UNIDADEMEDIDA(String.class, "MED"),
	PRODUTO(Produto.class, "PD"),
	NOTAFISCAL(NotaFiscal.class, "NF"),
	NATUREZA(String.class, "NAT"),
	CTE(Cte.class, "CT"),
	DOC(DocumentoFiscal.class, "DOC");

	private Class<?> classe;
	private String identificador;

	private ClassId(Class<?> classe, String identificador){
		this.classe = classe;
		this.identificador = identificador;
	}

	public Class<?> getClasse() {
		return classe;
	}
	public String getIdentificador() {
		return identificador;
	}

	/**
	 * The result is the prefix followed by the number, so (42L, PRODUTO) gives "PD42". A null
	 * ClassId returns an empty string instead of throwing.
	 */
	public static String getId(Long stringId, ClassId id){
		return id !=null ? new StringBuilder(id.getIdentificador()).append(stringId).toString() : "";
	}

	/**
	 * A null obj throws NullPointerException from getClass. An object whose class has no mapping
	 * makes fromClass return null, so the result is the empty string.
	 */
	public static String getId(Object obj, Long stringId){
		return getId(stringId, fromClass(obj.getClass()));
	}

	/**
	 * Only exact class equality matches, so a subclass of a mapped type returns null.
	 * UNIDADEMEDIDA and NATUREZA both hold String.class, so a String lookup always returns
	 * UNIDADEMEDIDA because it is declared first.
	 */
	public static ClassId fromClass(Class<?> c){
		for (ClassId cId : values()) {
			if(cId.getClasse().equals(c)){
				return cId;
			}
		}
		return null;
	}
}
