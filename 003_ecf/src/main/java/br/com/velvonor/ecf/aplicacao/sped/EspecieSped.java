/*
 * Ties each document code to one or more textual species labels and translates both ways: from
 * label to code and from code to constant. Both static lookups scan values() in declaration order,
 * return the first match and return null when nothing matches.
 */
package br.com.velvonor.ecf.aplicacao.sped;

public enum EspecieSped {

	NOTAFISCAL("01", "Mod.1", "NFAe"),
	NOTAFISCALELETRONICA("55", "NFE"),
	NOTAFISCALAVULSA("1B", ""),
	NOTAFISCALPRODUTOR("04",""),
	NOTAFISCALVENDACONSUMIDORELETRONICA("65", "NFC"),
	NOTAFISCALVENDACONSUMIDOR("02","NFC"),
	NOTAFISCALCTE("57", "CTE", "DACTE"),
	NOTAFISCALCTEOS("67","CTeOS"),
	NOTAFISCALCTRC("08","CTRC"),
	NOTAFISCALSERVICOTRASNPORTE("07", "NFST"),
	NOTAFISCALCOMUNICACAO("21", "COMUN"),
	SERVICOTELECOMUNICACAO("22", ""),
	NOTAFISCALENERGIAELETRICA("06", "ELETR"),
	NOTAFISCALAGUA("29", ""),
	NOTAFISCALGAS("28", ""),
	CUPOMFISCAL("2D","CUP"),
	CUPOMFISCALBILHETEPASSAGEM("2E",""),
	CUPOMFISCALELETRONICO("59","");


	EspecieSped(String codigo, String... listaEspecie) {
		this.listaEspecie = listaEspecie;
		this.codigo = codigo;	
	}
	private String[] listaEspecie;
	private String codigo;

	/**
	 * The comparison is exact and case-sensitive against this constant's labels only, and a null
	 * argument never matches.
	 */
	public boolean isEspecie(String especie) {
		for (String esp : listaEspecie) {
			if (esp.equals(especie))
				return true;
		}
		return false;
	}
	
	/**
	 * A label can belong to more than one constant. "NFC" is listed under both "65" and "02", and
	 * this method returns "65" because that constant is declared first.
	 */
	public static String getCodigoByEspecie(String especie) {
		for (EspecieSped es : EspecieSped.values()) {
			for (String especieSped : es.listaEspecie)
				if (especieSped.equals(especie))
					return es.getCodigo();
		}
		return null;
	}
	/**
	 * For example, "57" returns NOTAFISCALCTE. With the codes as declared, an unknown or null code
	 * returns null.
	 */
	public static EspecieSped getEspecieByCodigo(String codigo) {

		for (EspecieSped es : EspecieSped.values()) {
			if(es.codigo.equals(codigo))
				return es;
		}
		return null;
	}
	
	/**
	 * This returns the internal array itself. The setters below change the single shared constant,
	 * so either route alters later lookups for every caller.
	 */
	public String[] getListaEspecie() {
		return listaEspecie;
	}

	public void setListaEspecie(String... listaEspecie) {
		this.listaEspecie = listaEspecie;
	}

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}
}
