/*
 * Edits a per-product percentage or value used by the manual price update dialog. The numbers live
 * in a map handed in by the caller and keyed by product: getValue reads it and setValue writes
 * into it. After a valid entry is stored, the dialog recomputes its table values, and the viewer
 * is refreshed.
 */
package br.com.velvonor.ecf.telas.editingSupport;

import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.telas.dialogs.AtualizacaoManualValorProdutoDialog;

import com.ibm.icu.text.NumberFormat;

import java.math.BigDecimal;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;

public class EditarPercentualValorAtualizacaoManualValorProduto extends EditingSupport {
	private TableViewer viewer;
	private AtualizacaoManualValorProdutoDialog dialog;
	/**
	 * This is the map object passed to the constructor, so each put below changes the caller's
	 * map.
	 */
	private Map<Produto, BigDecimal> percentualValor;
	
	public EditarPercentualValorAtualizacaoManualValorProduto(TableViewer viewer, AtualizacaoManualValorProdutoDialog dialog, Map<Produto, BigDecimal> percentualValor){
		super(viewer);
		this.viewer = viewer;
		this.dialog = dialog;
		this.percentualValor = percentualValor;
	}
	
	private Logger log = Logger.getLogger(getClass());
	
	@Override 
	protected CellEditor getCellEditor(Object element) {
		return new TextCellEditor(viewer.getTable());
	}

	@Override
	protected boolean canEdit(Object element) {
		return true;
	}

	@Override
	protected Object getValue(Object element) {
		// The default-locale ICU number format is used without grouping. For example, 1234.5 shows
		// as "1234,5" under a Brazilian locale, and setValue accepts either decimal mark.
		NumberFormat formato = NumberFormat.getNumberInstance();
		formato.setGroupingUsed(false);
		return formato.format(percentualValor.get(element));
	}

	@Override
	protected void setValue(Object element, Object value) {
		
		if (value != null) {
			// "2,5" becomes "2.5" before parsing.
			String replace = value.toString().replace(",", ".");
			
			BigDecimal vl;
			try {
				vl = new BigDecimal(replace);
			} catch (NumberFormatException nfe) {
				log.error("Não foi possível converter o percentual/valor informado", nfe);
				NotifierHelper.notifyErro("Ocorreu um erro", "Percentual/Valor incorreto.");
				return;
			}
			// Zero and negative numbers are rejected: "0" warns, while "0.01" is accepted. A
			// rejected value leaves the map unchanged and returns before the dialog update and the
			// refresh.
			if (vl.compareTo(new BigDecimal(0)) <= 0) {
				NotifierHelper.notifyWarn("Atenção!", "O percentual/valor deve ser maior de zero.");
				return;
			}
			
			percentualValor.put((Produto) element, vl);
		}
		
		// A null value skips the map update but still recomputes. Errors here are only logged, so
		// the refresh still happens.
		try {
			dialog.atualizaValorTabela();
		} catch (Exception e) {
			log.error("Erro ao atualizar os valores da tabela", e);
		}
		
		viewer.refresh();
	}
}
