/*
 * Enum of movement origins, with NOTA_ENTRADA as its only constant.
 */
package br.com.velvonor.ecf.dominio.modelo.estoque;

public enum OrigemMovimentoEnum {

	NOTA_ENTRADA;
}
