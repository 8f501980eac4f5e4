/*
 * Declares a public class that has no fields or methods.
 */
package br.com.velvonor.ecf.telas.editors;

public class SelecaoDataAuxiliarVendaDialog {
}
