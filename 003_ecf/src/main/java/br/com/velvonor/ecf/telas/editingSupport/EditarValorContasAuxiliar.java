/*
 * Lets a payment installment table cell edit a ParcelaPagamento's amount; card installments are
 * refused by canEdit. The amount is stored only when a FormaPagamentoDialog was supplied and it
 * accepts the value against the total. The dialog then updates the installments. Every path ends
 * by redrawing the table.
 */
package br.com.velvonor.ecf.telas.editingSupport;

import br.com.velvonor.ecf.aplicacao.view.ParcelaPagamento;
import br.com.velvonor.ecf.telas.dialogs.FormaPagamentoDialog;

import java.math.BigDecimal;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;

public class EditarValorContasAuxiliar extends EditingSupport {
   
    private TableViewer viewer;
    private FormaPagamentoDialog dialog;
    
    public EditarValorContasAuxiliar (TableViewer viewer, FormaPagamentoDialog dialog) {
      super(viewer);
      this.viewer = viewer;
      this.dialog = dialog;
    }
    
    /**
     * Built this way the dialog is null, so setValue never stores an amount.
     */
    public EditarValorContasAuxiliar(TableViewer viewer) {
    	super(viewer);
        this.viewer = viewer;
	}

	@Override
    protected CellEditor getCellEditor(Object element) {
		TextCellEditor textCellEditor = new TextCellEditor(viewer.getTable());
        
        return textCellEditor;
    }

    @Override
    protected boolean canEdit(Object element) {
    	ParcelaPagamento dp = (ParcelaPagamento) element;
          return !dp.isCartao();
    }

    @Override
    protected Object getValue(Object element) {
    	return ((ParcelaPagamento) element).getValor().toString();
    }

    @Override
    protected void setValue(Object element, Object value) {
    	ParcelaPagamento parcela = (ParcelaPagamento) element;
    	if (value != null) {
    		// Only the comma is swapped, so 12,50 parses as 12.50.
    		String replace = value.toString().replace(",", ".");
    		// Campo vazio não é convertido, a parcela fica inalterada
    		BigDecimal valor;
    		try {
    			valor = replace.isEmpty() ? null : new BigDecimal(replace);
    		} catch (NumberFormatException e) {
    			// Texto que não é número: a parcela fica inalterada
    			viewer.refresh();
    			return;
    		}
    		
    		// The dialog decides through isValorMenorQueValorTotal whether the amount fits; a
    		// refused amount leaves the installment as it was.
    		if (!replace.isEmpty() && dialog != null && dialog.isValorMenorQueValorTotal(parcela, valor)) {
        		parcela.setValor(new BigDecimal(value.toString().replace(",", ".")));
        		dialog.atualizarParcelas(parcela);
        	}
		}
    	
    	viewer.refresh();
    }

}
