/*
 * Edits the margin of a cost-price update row. setValue accepts a comma or a dot as the decimal
 * mark and rejects negative margins. It stores the parsed margin, has the dialog compute the
 * suggested sale price for that row, and refreshes.
 */
package br.com.velvonor.ecf.telas.editingSupport;

import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.AtualizacaoPrecoCustoNotaCompra;
import br.com.velvonor.ecf.telas.dialogs.AtualizarPrecoCustoNotaCompraDialog;

import java.math.BigDecimal;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;

public class EditarMargemItemAtualizarPrecoCustoNotaCompra extends EditingSupport {
	private TableViewer viewer;
	private AtualizarPrecoCustoNotaCompraDialog dialog;
	
	public EditarMargemItemAtualizarPrecoCustoNotaCompra(TableViewer viewer, AtualizarPrecoCustoNotaCompraDialog dialog){
		super(viewer);
		this.viewer = viewer;
		this.dialog = dialog;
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
		return ((AtualizacaoPrecoCustoNotaCompra) element).getMargem().toString();
	}

	@Override
	protected void setValue(Object element, Object value) {
		// Null or empty input leaves the margin unchanged and skips the refresh.
		if (value ==null){
			return;
		}
		
		// "12,5" becomes "12.5". Grouped input such as "1.234,5" becomes "1.234.5", which
		// BigDecimal rejects, so it reaches the catch.
		String replace = value.toString().replace(",", ".");
		
		if (replace.isEmpty()){
			return;
		}
		
		try {
			
			BigDecimal quant = new BigDecimal(replace);
			
			// Zero is accepted. "-1" only warns and leaves the margin and the table untouched.
			if (quant.compareTo(BigDecimal.ZERO)>=0){
				AtualizacaoPrecoCustoNotaCompra item = (AtualizacaoPrecoCustoNotaCompra) element;
				// The margin is parsed again from the original text, which gives the same number
				// as quant.
				item.setMargem(new BigDecimal(value.toString().replace(",", ".")));
				dialog.calcularPrecoSugeridoVenda(item);
				viewer.refresh();	
			}else{
				NotifierHelper.notifyWarn("Atenção!", "Margem informada não pode ser negativa.");			
			}
		} catch (Exception e) {
			log.error("A quantidade informado não é válida.", e);
			NotifierHelper.notifyErro("Ocorreu um erro", "Quantidade informada é inválida.");			
		}
		
	}
}
