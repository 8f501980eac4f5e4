/*
 * Lets a table in the product editor edit the expiry date of a product's control lot with a date
 * chooser combo. getCellEditor builds a new chooser on the viewer's control for each edit,
 * preloaded with the lot's date, and getValue returns that stored date. setValue rejects an empty
 * date with a warning. Otherwise it stores the date and pulls the product's own expiry back when
 * the lot expires sooner. It then has the editor rebuild its validity table and product date, and
 * redraws the table.
 */
package br.com.velvonor.ecf.telas.editingSupport;

import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.TabelaHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.ProdutoViewModel;
import br.com.velvonor.ecf.dominio.modelo.produto.ControleValidadeProduto;
import br.com.velvonor.ecf.telas.editors.ProdutoEditor;

import java.util.Date;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.nebula.widgets.datechooser.DateChooserComboCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class EditarValidadeLoteProdutoEditor extends EditingSupport {
	
	private TableViewer viewer;
	private ProdutoEditor editor;
	private ProdutoViewModel viewModel;
	
	public EditarValidadeLoteProdutoEditor(TableViewer viewer, ProdutoEditor editor, ProdutoViewModel viewModel) {
		super(viewer);
		this.viewer = viewer;
		this.editor = editor;
		this.viewModel = viewModel;
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		Composite composite = (Composite) getViewer().getControl();
		DateChooserComboCellEditor editor = new DateChooserComboCellEditor(composite, SWT.NONE);
		
		ControleValidadeProduto lote = (ControleValidadeProduto) element;
		// With no stored date the chooser is given null.
		editor.setValue(lote.getDataValidade());
		
		return editor;
	}

	@Override
	protected boolean canEdit(Object element) {
		return true;
	}

	@Override
	protected Object getValue(Object element) {
		Composite composite = (Composite) getViewer().getControl();
        DateChooserComboCellEditor editor = new DateChooserComboCellEditor(composite, SWT.NONE);
        
        ControleValidadeProduto lote = (ControleValidadeProduto) element;
        editor.setValue(lote.getDataValidade());
        
        return lote.getDataValidade();
	}

	@Override
	protected void setValue(Object element, Object value) {
		ControleValidadeProduto lote = (ControleValidadeProduto) element;
		
		// The cast requires the chooser to return a Date or null; other types throw
		// ClassCastException.
		Date dataValidade = (Date) value;
		
		if (dataValidade != null) {
			lote.setDataValidade(dataValidade);
			
			//Verifica se a data de validade do lote é anterior à data de validade do produto e altera caso
			if (lote.getDataValidade() != null && (viewModel.getProduto().getDataValidade() == null || lote.getDataValidade().before(viewModel.getProduto().getDataValidade()))) {
				// With no product date, or a lot expiring earlier, the product takes the lot's
				// date; a later lot date never pushes the product's date forward.
				viewModel.getProduto().setDataValidade(lote.getDataValidade());
			}
			
			editor.atualizarTabelaControleValidade(null);
			editor.atualizaDataValidadeProduto(false);
			// Empty rows are removed before the refresh and added back after it, so the refresh
			// redraws without them.
			TabelaHelper.removeItensVaziosTabela(viewer);
			viewer.refresh();
			TabelaHelper.adicionaItensVaziosTabela(viewer);
		} else {
			// The lot keeps its previous date and the table is not refreshed.
			NotifierHelper.notifyWarn("Atenção!", "Data de validade do lote não pode ser vazia!");
		}
	}

}
