/*
 * String constants naming five database schemas, grouped in an abstract class that is never
 * instantiated directly.
 */
package br.com.velvonor.ecf.dominio.compartilhado;

public abstract class Schemas {
	public static final String ECF = "ecf";
	public static final String NOTAFISCAL = "notafiscal";
	public static final String MANIFESTO = "manifesto";
	public static final String CTE = "cte";
	public static final String CATALOGO = "catalogo";
}
