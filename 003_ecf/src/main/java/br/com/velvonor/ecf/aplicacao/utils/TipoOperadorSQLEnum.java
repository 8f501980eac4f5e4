/*
 * Names the five SQL aggregate functions so callers can pick one by constant.
 */
package br.com.velvonor.ecf.aplicacao.utils;

public enum TipoOperadorSQLEnum {

	COUNT,
	SUM,
	AVG,
	MAX,
	MIN;
	
}
