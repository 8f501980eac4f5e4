package br.com.velvonor.ecf.telas.views.relatorios;

/**
 * Concrete report view with no behaviour of its own; its ID is the string the workbench uses to
 * refer to this view.
 */
public class GenericReportView extends  VelvonorReportView {
	/**
	 * ID da View de Relatórios
	 */
	public static final String ID = "br.com.velvonor.ecf.genericReport";
	
}
