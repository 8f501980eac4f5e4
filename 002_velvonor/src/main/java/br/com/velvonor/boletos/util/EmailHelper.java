/*
 * Declares an empty helper class with no fields or methods.
 */
package br.com.velvonor.boletos.util;

public class EmailHelper {

}
