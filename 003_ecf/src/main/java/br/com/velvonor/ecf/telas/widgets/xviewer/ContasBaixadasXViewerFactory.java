/*
 * Defines the column set of the settled-accounts XViewer and the UI options it offers. Each column
 * is built once in an enum constant, with an id prefixed by NAMESPACE, a header, a default width,
 * left alignment and a sort data type. The constructor registers those columns with the base
 * factory under the same namespace. The remaining overrides turn off the filter, search and
 * loaded-status UI, tie admin features to the current user, and supply the sorter.
 */
package br.com.velvonor.ecf.telas.widgets.xviewer;

import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;

import org.eclipse.nebula.widgets.xviewer.XViewer;
import org.eclipse.nebula.widgets.xviewer.XViewerFactory;
import org.eclipse.nebula.widgets.xviewer.XViewerSorter;
import org.eclipse.nebula.widgets.xviewer.core.model.SortDataType;
import org.eclipse.nebula.widgets.xviewer.core.model.XViewerAlign;
import org.eclipse.nebula.widgets.xviewer.core.model.XViewerColumn;

public class ContasBaixadasXViewerFactory extends XViewerFactory {

	/**
	 * Used both as the factory namespace and as the prefix of every column id, so changing it
	 * changes the ids that the XViewer uses to key each column.
	 */
	private static final String NAMESPACE = "xviwer.contasbaixadas";

	/**
	 * The arguments of each XViewerColumn are id, header, width in pixels, alignment, shown by
	 * default, sort data type, multi-column editable and description. Every column here is shown
	 * by default, is multi-column editable and has no description.
	 */
	public static enum ContaBaixadaXViewerColumnEnum {

		/**
		 * NUMERO_RECIBO, NUMERO_NOTA (Integer), NUMERO_DOCUMENTO_CONTA (Long) and DATA_BAIXA
		 * (Date) are the only columns with a non-String sort type; all the others, amounts
		 * included, are declared as String.
		 */
		NUMERO_RECIBO(
				new XViewerColumn(NAMESPACE + ".nrRecibo", "Nº Recibo", 70, XViewerAlign.Left, true, SortDataType.Integer, true, null)),

		TIPO_CONTA(new XViewerColumn(NAMESPACE + ".tipo", "Tipo", 110, XViewerAlign.Left, true, SortDataType.String, true,
				null)),

		DATA_BAIXA(new XViewerColumn(NAMESPACE + ".dtBaixa", "Data Baixa", 90, XViewerAlign.Left, true,
				SortDataType.Date, true, null)),

		VALOR(new XViewerColumn(NAMESPACE + ".valor", "Valor", 100, XViewerAlign.Left, true, SortDataType.String, true,
				null)),
		
		JUROS(new XViewerColumn(NAMESPACE + ".juros", "Juros", 80, XViewerAlign.Left, true, SortDataType.String, true,
				null)),
		
		MULTA(new XViewerColumn(NAMESPACE + ".multa", "Multa", 80, XViewerAlign.Left, true, SortDataType.String, true,
				null)),
		
		DESCONTO(new XViewerColumn(NAMESPACE + ".desconto", "Desconto", 80, XViewerAlign.Left, true, SortDataType.String, true,
				null)),
		
		TROCO(new XViewerColumn(NAMESPACE + ".troco", "Troco", 80, XViewerAlign.Left, true, SortDataType.String, true,
						null)),
		
		VALOR_BAIXA(new XViewerColumn(NAMESPACE + ".valorBaixa", "Valor Baixa", 100, XViewerAlign.Left, true, SortDataType.String, true,
				null)),

		CONTA_BAIXA(
				new XViewerColumn(NAMESPACE + ".contaBaixa", "Conta Baixa", 120, XViewerAlign.Left, true, SortDataType.String, true, null)),

		NATUREZA(
				new XViewerColumn(NAMESPACE + ".natureza", "Natureza", 180, XViewerAlign.Left, true, SortDataType.String, true, null)),

		ORIGEM_CONTA(
				new XViewerColumn(NAMESPACE + ".origem", "Origem", 90, XViewerAlign.Left, true, SortDataType.String, true, null)),

		OBSERVACAO(new XViewerColumn(NAMESPACE + ".obs", "Observação", 200, XViewerAlign.Left, true, SortDataType.String, true,
				null)),
		
		CLIENTE_FORNECEDOR(
				new XViewerColumn(NAMESPACE + ".clienteFornecedor", "Cliente/Fornecedor", 200, XViewerAlign.Left, true, SortDataType.String, true, null)),
		
		NUMERO_NOTA(
				new XViewerColumn(NAMESPACE + ".nrNota", " Nº Doc. Origem ", 100, XViewerAlign.Left, true, SortDataType.Integer, true, null)),
		
		NUMERO_DOCUMENTO_CONTA(
				new XViewerColumn(NAMESPACE + ".numeroDocumento", "Número", 60, XViewerAlign.Left, true, SortDataType.Long, true, null)),
		
		USUARIO(new XViewerColumn(NAMESPACE + ".usuarioAlteracao", "Usuário Baixa", 100, XViewerAlign.Left, true, SortDataType.String, true,
						null));
		
		/**
		 * Enum constants are singletons, so every factory instance registers these same column
		 * objects.
		 */
		private XViewerColumn xViewerColumn;

		private ContaBaixadaXViewerColumnEnum(XViewerColumn xViewerColumn) {
			this.xViewerColumn = xViewerColumn;
		}

		public XViewerColumn getXviewercolumn() {
			return xViewerColumn;
		}

	}

	/**
	 * Registers each column with its own call, in an order that differs from the enum declaration.
	 * Type, number, client/supplier and origin come first, the amount columns come later, and user
	 * comes last. The base factory keeps the columns in registration order, so the column sequence
	 * is changed here rather than in the enum.
	 */
	public ContasBaixadasXViewerFactory() {
		super(NAMESPACE);

		registerColumns(new XViewerColumn[] {
				ContaBaixadaXViewerColumnEnum.TIPO_CONTA.getXviewercolumn() });
		
		registerColumns(new XViewerColumn[] {
				ContaBaixadaXViewerColumnEnum.NUMERO_DOCUMENTO_CONTA.getXviewercolumn() });
		
		registerColumns(new XViewerColumn[] { 
				ContaBaixadaXViewerColumnEnum.CLIENTE_FORNECEDOR.getXviewercolumn() });
		
		registerColumns(new XViewerColumn[] { 
				ContaBaixadaXViewerColumnEnum.ORIGEM_CONTA.getXviewercolumn() });

		registerColumns(new XViewerColumn[] { 
				ContaBaixadaXViewerColumnEnum.NUMERO_NOTA.getXviewercolumn() });

		registerColumns(new XViewerColumn[] {
				ContaBaixadaXViewerColumnEnum.DATA_BAIXA.getXviewercolumn() });
		
		registerColumns(new XViewerColumn[] {
				ContaBaixadaXViewerColumnEnum.CONTA_BAIXA.getXviewercolumn() });
		
		registerColumns(new XViewerColumn[] {
				ContaBaixadaXViewerColumnEnum.NATUREZA.getXviewercolumn() });

		registerColumns(new XViewerColumn[] {
				ContaBaixadaXViewerColumnEnum.NUMERO_RECIBO.getXviewercolumn() });

		registerColumns(new XViewerColumn[] {
				ContaBaixadaXViewerColumnEnum.VALOR.getXviewercolumn() });
		
		registerColumns(new XViewerColumn[] {
				ContaBaixadaXViewerColumnEnum.JUROS.getXviewercolumn() });
		
		registerColumns(new XViewerColumn[] {
				ContaBaixadaXViewerColumnEnum.MULTA.getXviewercolumn() });
		
		registerColumns(new XViewerColumn[] {
				ContaBaixadaXViewerColumnEnum.DESCONTO.getXviewercolumn() });
		
		registerColumns(new XViewerColumn[] {
				ContaBaixadaXViewerColumnEnum.TROCO.getXviewercolumn() });
		
		registerColumns(new XViewerColumn[] {
				ContaBaixadaXViewerColumnEnum.VALOR_BAIXA.getXviewercolumn() });
		
		registerColumns(new XViewerColumn[] {
				ContaBaixadaXViewerColumnEnum.OBSERVACAO.getXviewercolumn() });
		
		registerColumns(new XViewerColumn[] {
				ContaBaixadaXViewerColumnEnum.USUARIO.getXviewercolumn() });
	}

	/**
	 * Admin-only XViewer features follow whether the logged-in user is an administrator.
	 */
	@Override
	public boolean isAdmin() {
		return UsuarioHelper.isAdministrador();
	}

	/**
	 * Turning off the loaded-status label, the filter bar and the search bar leaves only the
	 * columns and the sorter as the viewer's built-in UI.
	 */
	@Override
	public boolean isLoadedStatusLabelAvailable() {
		return false;
	}

	@Override
	public boolean isFilterUiAvailable() {
		return false;
	}

	@Override
	public boolean isSearchUiAvailable() {
		return false;
	}
	
	/**
	 * Sorting goes through XViewerSorterAdapter, which is given the viewer it sorts.
	 */
	@Override
	public XViewerSorter createNewXSorter(XViewer xViewer) {
		return new XViewerSorterAdapter(xViewer);
	}

}
