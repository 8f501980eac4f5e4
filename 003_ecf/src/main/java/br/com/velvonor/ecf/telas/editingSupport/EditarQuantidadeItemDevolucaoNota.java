/*
 * Lets a table cell change the quantity of an entry-invoice item being returned, and checks the
 * new amount against the stored original item. setValue normalises the typed text and rejects zero
 * or negative amounts. It then loads the original item through NotaFiscalEntradaService and asks
 * the owning GerarNotaDevolucaoDialog how much of that item has already been returned. If the new
 * amount plus that returned amount stays within the original quantity, the item's quantity, total
 * and discount are rescaled and the dialog recomputes its selected totals. Rejected input returns
 * before the viewer refresh.
 */
package br.com.velvonor.ecf.telas.editingSupport;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.services.NotaFiscalEntradaService;
import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.ItemNotaFiscalEntrada;
import br.com.velvonor.ecf.telas.dialogs.GerarNotaDevolucaoDialog;

import java.math.BigDecimal;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;

public class EditarQuantidadeItemDevolucaoNota extends EditingSupport {
	
	
	private Logger log = Logger.getLogger(getClass()); 
	private TableViewer viewer;
	private GerarNotaDevolucaoDialog dialog;

	public EditarQuantidadeItemDevolucaoNota(TableViewer viewer, GerarNotaDevolucaoDialog dialog) {
		super(viewer);
		this.viewer = viewer;
		this.dialog = dialog; 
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
	protected Object getValue(Object element)
	{
		// Shows the raw BigDecimal text, so the editor starts from a dot-decimal value such as 2.5
		// rather than a locale-formatted one.
		return ((ItemNotaFiscalEntrada) element).getQuantidade().toString();
	}

	@Override
	protected void setValue(Object element, Object value) {
		
		if (value != null) {
			
			// Commas become dots, so both 2,5 and 2.5 parse to 2.5. Text with thousand separators
			// such as 1.000,50 becomes 1.000.50, which BigDecimal rejects, and the catch block
			// reports it.
			String val = value.toString().replace(",", ".");
			if(!val.isEmpty()){
				
				try {
					
					BigDecimal quant = new BigDecimal(val);
					
					// Zero and negative amounts return before the viewer refresh, so the cell
					// keeps showing its previous value.
					if (quant.compareTo(BigDecimal.ZERO) <= 0) {
						
						NotifierHelper.notifyWarn("Atenção!", "Quantidade informada deve ser maior que zero."); 
						return; 
					}
					else {
						
						ItemNotaFiscalEntrada item = (ItemNotaFiscalEntrada) element;
						
						NotaFiscalEntradaService service = new NotaFiscalEntradaService(); 
						// The limit comes from the persisted item looked up by id, not from the
						// row, because the row's quantity is the one being edited.
						ItemNotaFiscalEntrada itemOriginal = service.buscaItemNotaEntrada(item.getId()); 
						BigDecimal devolvidos = this.dialog.getQuantidadeDevolvida(itemOriginal); 
						
						// Rejects when the original quantity is less than the new amount plus the
						// amount already returned. With 10 on the note and 4 returned, 6 passes
						// and 7 is refused.
						if (itemOriginal.getQuantidade().compareTo(MoneyHelper.somar(quant, devolvidos)) < 0) {
							
							StringBuilder msg = new StringBuilder(); 
							msg.append("Quantidade informada não pode ser mais que a quantidade da nota. \n"); 
							msg.append("Quantidade da Nota: "); 
							msg.append(FormatterHelper.getDecimalFormatDuasCasas().format(itemOriginal.getQuantidade())); 
							msg.append("\n"); 
							msg.append("Quandidade devolvida: "); 
							msg.append(FormatterHelper.getDecimalFormatDuasCasas().format(devolvidos)); 
							
							MessageHelper.openWarning(msg.toString()); 
							return; 
							
						}
						else {
							// Total and discount are then rescaled from the original item's
							// per-unit values. An original total of 100 over quantity 4, with a
							// new quantity of 2, gives 100 / 4 × 2 = 50; rounding is left to
							// MoneyHelper.
							item.setQuantidade(quant);
							
							/*
							 * Atualiza os valores do item da nota, conforme quantidade informada 
							 */
							item.setValorTotal(MoneyHelper.multiplicar(MoneyHelper.dividir(itemOriginal.getValorTotal(), itemOriginal.getQuantidade()), quant)); 
							item.setValorDesconto(MoneyHelper.multiplicar(MoneyHelper.dividir(itemOriginal.getValorDesconto(), itemOriginal.getQuantidade()), quant)); 
							// The dialog recomputes its totals only after both setters have
							// changed the item, so this call must stay last.
							this.dialog.atualizaValorSelecionados(); 
							
						}
						
					}
					
				}
				catch (Exception ex) {
					
					log.error("A quantidade informada é inválida", ex); 
					NotifierHelper.notifyErro("Ocorreu um erro", "Quantidade informada é inválida."); 
					
				}
				
			}
			
		}
		
		viewer.refresh();
		
	}

}
