/*
 * Lets a table cell in the salary-entry dialog change the amount of a vale. Edited amounts are
 * kept per vale id in novoValorVale, which getValue reads first and which is passed back to the
 * dialog after each accepted edit. setValue accepts only positive amounts that are no larger than
 * the vale's own amount, no larger than the salary when there is a single vale, and no larger than
 * the salary once summed with the other rows shown in the dialog's table.
 */
package br.com.velvonor.ecf.telas.editingSupport;

import br.com.velvonor.ecf.aplicacao.helpers.EditingSupportHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.services.LancamentoSalarioService;
import br.com.velvonor.ecf.aplicacao.services.ValeService;
import br.com.velvonor.ecf.dominio.modelo.vale.Vale;
import br.com.velvonor.ecf.telas.dialogs.LancamentoSalarioFuncionarioDialog;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;

public class EditarValorValeLancamentoSalario extends EditingSupport {

	private final TableViewer viewer;

	private LancamentoSalarioFuncionarioDialog dialog;
	private LancamentoSalarioService service;
	private ValeService valeService;
	private Vale valeOriginal;
	
	private BigDecimal somaValores = BigDecimal.ZERO;
	
	/**
	 * Pending amounts keyed by vale id; the field is public and can be replaced through the
	 * setter, so getValue allows for it being null.
	 */
	public Map<Long, BigDecimal> novoValorVale = new HashMap<>();

	/**
	 * Last stored amount of each vale seen by getValue, recorded on every read.
	 */
	public final Map<Long, BigDecimal> valorValeAtual = new HashMap<>();

	public EditarValorValeLancamentoSalario(TableViewer viewer, LancamentoSalarioFuncionarioDialog dialog, 
			LancamentoSalarioService service, ValeService valeService,  Vale vale) {
		super(viewer);
        this.viewer = viewer;     
        this.service = service;
        this.valeService = valeService;
        this.dialog = dialog;
        this.valeOriginal = vale;
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		return new TextCellEditor(viewer.getTable());
	}

	@Override
	protected boolean canEdit(Object element) {
		return element instanceof Vale;
	}

	@Override
	protected Object getValue(Object element) {
		final Vale vale = (Vale) element;
		this.valorValeAtual.put(vale.getId(), vale.getValor());
		final BigDecimal valor = novoValorVale != null ? novoValorVale.getOrDefault(vale.getId(), vale.getValor()) : this.valorValeAtual.getOrDefault(vale.getId(), vale.getValor());			
		return FormatterHelper.formatarValorMonetario(valor.toString());
	}

	@Override
	protected void setValue(Object element, final Object value) {
		try {
			Vale vale = ((Vale)element);
			BigDecimal valor = EditingSupportHelper.getValorUnitInformadoPermitirZero(value);
			
			// Text containing a minus sign is ignored outright; a zero or unparseable value also
			// falls through without any change.
			if (value.toString().contains("-")) {
				return;
			}
			
			if(valor != null && valor.compareTo(BigDecimal.ZERO) > 0) {
			
				if(valor.compareTo(vale.getValor()) > 0) {
					NotifierHelper.notifyErro("Ocorreu um erro", "Novo valor do vale maior que o valor do vale original, verifique!");
					return;
				}
				
				if(valor.compareTo(service.getLancamentoSalario().getValor()) > 0 && service.getLancamentoSalario().getValesSalario().size() == 1) {
					NotifierHelper.notifyErro("Ocorreu um erro", "Valor do vale maior que o salário, verifique!");
					return;
				}
				
				// The flag tells the dialog whether the accepted amount differs from the vale's
				// stored amount.
				if(valor.compareTo(vale.getValor()) != 0) {
					dialog.isMudouValorVale = true;
				}else {
					dialog.isMudouValorVale = false;
				}
				
				// Builds a running total from column 2 of the dialog table, converting text like
				// 1.234,56 to 1234.56 and using the edited amount for this vale's row; for
				// example, rows 100,00 and 50,00 with this row edited to 30 sum to 80, which is
				// rejected if the salary is 70.
				for(int i = 0; i < dialog.tableVales.getItemCount(); i++) {
					String id = dialog.tableVales.getItem(i).getText(0);
					String valorString = dialog.tableVales.getItem(i).getText(2).replaceAll("\\.", "").replace(",", ".");
					BigDecimal valorValeTabela = new BigDecimal(valorString);
					
					if (id.equals(vale.getId().toString())) {
						somaValores = somaValores.add(valor);
					}else {
						somaValores = somaValores.add(valorValeTabela);
					}
					
					// The check runs on the running total, and somaValores is reset on both exits
					// because it is a field kept between edits.
					if (somaValores.compareTo(service.getLancamentoSalario().getValor()) > 0) {
						NotifierHelper.notifyErro("Ocorreu um erro", "Valor somado dos vales maior que o salário, verifique!");
						somaValores = BigDecimal.ZERO;
						return;
					}
						
				}
				
				somaValores = BigDecimal.ZERO;
				
				novoValorVale.put(vale.getId(), valor);
				dialog.setNovoValorVale(novoValorVale);
							
				valeOriginal = vale;
				valeService.setVale(valeOriginal);
				
				dialog.atualizarDadosTabelaVale(valeService.getVale(), novoValorVale, valor, dialog.isMudouValorVale);
				viewer.refresh();
					
			}
			
		}catch(NumberFormatException  e) {
			e.printStackTrace();
		}
		
	}

	public Map<Long, BigDecimal> getNovoValorVale() {
		return novoValorVale;
	}

	public void setNovoValorVale(Map<Long, BigDecimal> novoValorVale) {
		this.novoValorVale = novoValorVale;
	}


}
