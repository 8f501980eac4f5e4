package br.com.velvonor.ecf.telas.editingSupport;

import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.duplicata.DuplicataNota;
import br.com.velvonor.ecf.telas.dialogs.AdicionarDuplicatasNotaDialog;
import br.com.velvonor.ecf.telas.dialogs.FormaPagamentoDialog;

import java.math.BigDecimal;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;

/**
 * Which constructor was used decides what setValue does. With neither dialog set, an edit only
 * refreshes the table.
 */
public class EditarValorDuplicataNota extends EditingSupport {
	
	private TableViewer viewer;
	private AdicionarDuplicatasNotaDialog add;
	private FormaPagamentoDialog dialog;
	
	public EditarValorDuplicataNota(TableViewer viewer, AdicionarDuplicatasNotaDialog add) {
		super(viewer);
		this.viewer = viewer;
		this.add = add;
	}
	
	public EditarValorDuplicataNota(TableViewer viewer, FormaPagamentoDialog ad) {
		super(viewer);
		this.viewer = viewer;
		this.dialog = ad;
	}
	
	public EditarValorDuplicataNota(TableViewer viewer) {
		super(viewer);
		this.viewer = viewer;
	}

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
		return ((DuplicataNota) element).getValor().toString();
	}

	@Override
	protected void setValue(Object element, Object value) {
		int parcelaAlterada = 0;
		if (value != null) {
			// A comma is read as the decimal point, so "12,50" becomes 12.50. Text such as
			// "1.234,50" cannot be parsed and keeps the current value.
			String replace = value.toString().replace(",", ".");
			DuplicataNota parcela = (DuplicataNota) element;
			BigDecimal valor;
			try {
				valor = replace.isEmpty() ? null : new BigDecimal(replace);
			} catch (NumberFormatException e) {
				viewer.refresh();
				return;
			}
			parcelaAlterada = parcela.getNumeroParcela();
			if(!replace.isEmpty()){
				// On the payment dialog path the value is validated before it is kept. On the add
				// dialog path it is kept without a check.
				if(dialog!=null){
					//guarda o valor inicial da parcela
					BigDecimal oldValue = ((DuplicataNota) element).getValor();
					//como a conta não está sendo salva, faz-se uma alteração temporaria para que valide regras de negocio
					((DuplicataNota) element).setValor(new BigDecimal(replace));
					if(dialog!=null){
						//se passar pela validação, então recalcula-se o valor das parcelas restantes
						if (dialog.isValorMenorQueValorTotal(parcela, valor)) {
							// Parcels after this parcel number are recalculated from the value
							// just accepted.
							dialog.recalcularParcelas(parcelaAlterada, ((DuplicataNota) element).getValor());
						}else{
							//caso contrario volta o valor inicial desta conta, pois a alteração não foi salva
							((DuplicataNota) element).setValor(oldValue);
						}
					}
				}else if(add!=null){
					((DuplicataNota) element).setValor(new BigDecimal(replace));
					add.setValorTotal();
				}
			}
		}
		// The table is refreshed on every path, including empty input.
		viewer.refresh();
	}

}
