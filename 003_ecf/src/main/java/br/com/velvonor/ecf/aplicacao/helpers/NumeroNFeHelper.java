/*
 * Declares an empty class with no fields or methods.
 */
package br.com.velvonor.ecf.aplicacao.helpers;

public class NumeroNFeHelper {

}
