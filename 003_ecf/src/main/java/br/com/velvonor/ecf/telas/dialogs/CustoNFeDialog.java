/*
 * Manages the extra cost entries (LancamentoCustoNFe) attached to one invoice through a CustoNFe
 * record. The description and value fields are bound to a scratch entry. Adicionar validates it,
 * copies it into a new entry on the CustoNFe's list, recomputes the totals and resets the scratch
 * entry. The table shows that list. The Remover menu item deletes an entry in storage at once and
 * reloads the record. OK saves the record, or deletes it when the list is empty. Cancel also
 * deletes a stored record whose list is empty. Every change to the scratch entry or to custoNFe
 * goes through updateDataBind, so the bindings and the table follow the current objects.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.services.CustoNFeService;
import br.com.velvonor.ecf.aplicacao.services.LancamentoCustoNFeService;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.CustoNFe;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.InformacaoCustoNFe;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.LancamentoCustoNFe;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.telas.notifier.cache.ImageCache;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class CustoNFeDialog extends VelvonorDialog {
	private DataBindingContext bindingContext;
	/**
	 * Gives the dialog's widgets form-style look and borders, on the default display.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private CustoNFe custoNFe;
	private Text txtDescricao;
	private MoneyTextField txtValor;
	/**
	 * Scratch entry behind the description and value fields; a fresh one replaces it after each
	 * successful add.
	 */
	private LancamentoCustoNFe lancamentoCustoNFe = new LancamentoCustoNFe();
	/**
	 * Loads, totals, saves and deletes the CustoNFe record for this dialog.
	 */
	private CustoNFeService custoNFeService = new CustoNFeService();
	private TableViewer tvCustos;

	/**
	 * Loads the existing costs of the given invoice, or starts new ones.
	 *
	 * @param nfe
	 */
	public CustoNFeDialog(NotaFiscal nfe) {
		this.custoNFe = custoNFeService.findByNota(nfe.getNotaFiscalId());
		// New record for an invoice without stored costs; it starts from the invoice's own total.
		if (this.custoNFe == null) {
			this.custoNFe = new CustoNFe();
			this.custoNFe.setNotaFiscal(nfe);
			this.custoNFe.setEmpresa(nfe.getEmpresa());
			this.custoNFe.setValorTotalNFe(nfe.getValorTotal());
		}
		
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		formToolkit.paintBordersFor(area);
		area.setLayoutData(new GridData(GridData.FILL_BOTH));
		area.setLayout(new GridLayout(1, false));

		Composite composite = new Composite(area, SWT.NONE);
		composite.setLayout(new GridLayout(5, false));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.adapt(composite);
		formToolkit.paintBordersFor(composite);

		Label lblNome = new Label(composite, SWT.NONE);
		lblNome.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblNome, true, true);
		lblNome.setText("Descrição");

		txtDescricao = new Text(composite, SWT.BORDER);
		// Puts the cursor in the description field first, which is the first one to fill for each
		// entry.
		txtDescricao.forceFocus();
		txtDescricao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtDescricao, true, true);

		Label lblValor = new Label(composite, SWT.NONE);
		lblValor.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblValor, true, true);
		lblValor.setText("Valor");

		txtValor = new MoneyTextField(composite, SWT.BORDER);
		txtValor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtValor, true, true);

		Button btnAdicionar = new Button(composite, SWT.NONE);
		btnAdicionar.setImage(ImageCache.getImage("funcoes/plus16.png"));
		btnAdicionar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					// On a ValidationException nothing is added and the fields keep what was
					// typed, so the user can correct it.
					validar(lancamentoCustoNFe);
					// Copies into a fresh object so that resetting the scratch entry later cannot
					// alter the list element.
					LancamentoCustoNFe lc = new LancamentoCustoNFe();
					lc.setCustoNFe(custoNFe);
					lc.setDescricao(lancamentoCustoNFe.getDescricao());
					lc.setValor(lancamentoCustoNFe.getValor());

					// Relies on the entry's equals: an entry equal to one already listed is
					// skipped, and the totals stay as they were.
					if (!custoNFe.getLancamentoCustoNFe().contains(lc)) {
						custoNFe.getLancamentoCustoNFe().add(lc);
						atualizarCustoTotalNFe();
					} 
					// The first rebind refreshes the table input with the grown list. The second,
					// after the scratch entry is replaced, points the fields at the empty entry.
					updateDataBind();
					
					

					lancamentoCustoNFe = new LancamentoCustoNFe();
					updateDataBind();
					txtDescricao.forceFocus();
				} catch (ValidationException ex) {
					showValidationDialog(ex.getMessage());
				}

			}
		});
		formToolkit.adapt(btnAdicionar, true, true);
		btnAdicionar.setText("Adicionar");

		tvCustos = new TableViewer(composite, SWT.BORDER | SWT.FULL_SELECTION);
		Table tableCustos = tvCustos.getTable();
		tableCustos.setLinesVisible(true);
		tableCustos.setHeaderVisible(true);
		tableCustos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1));
		formToolkit.paintBordersFor(tableCustos);
		tvCustos.setContentProvider(ArrayContentProvider.getInstance());

		TableViewerColumn tvcDescricao = new TableViewerColumn(tvCustos, SWT.NONE);
		TableColumn tblclmnDescrio = tvcDescricao.getColumn();
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				LancamentoCustoNFe lancamento = (LancamentoCustoNFe) element;
				return lancamento.getDescricao();
			}
		});

		tblclmnDescrio.setWidth(300);
		tblclmnDescrio.setText("Descrição");

		TableViewerColumn tvcValor = new TableViewerColumn(tvCustos, SWT.NONE);
		TableColumn tblclmnValor = tvcValor.getColumn();
		tvcValor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				LancamentoCustoNFe lancamento = (LancamentoCustoNFe) element;
				return FormatterHelper.formatarValorMonetario(String.valueOf(lancamento.getValor()));
			}
		});
		tblclmnValor.setWidth(150);
		tblclmnValor.setText("Valor");

		Menu menu = new Menu(tableCustos);
		tableCustos.setMenu(menu);

		MenuItem mntmRemover = new MenuItem(menu, SWT.NONE);
		mntmRemover.setImage(ImageCache.getImage("funcoes/deletarCancelar16.png"));
		mntmRemover.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// With nothing selected, only the rebind below runs.
				Object object = SelectionHelper.getObject(tvCustos.getSelection());
				if(object != null){
					LancamentoCustoNFe lancamento = (LancamentoCustoNFe) object;
					// Removal is written to storage now, not on OK, so Cancel does not bring the
					// entry back. custoNFe is then reloaded by id and its totals recomputed on the
					// reloaded object.
					custoNFe.getLancamentoCustoNFe().remove(lancamento);
					custoNFeService.setcustoNFe(custoNFe);
					new LancamentoCustoNFeService().excluir(lancamento);
					custoNFe = custoNFeService.find(custoNFe.getId());
					atualizarCustoTotalNFe();
					NotifierHelper.notifySuccess("Salvo com sucesso", "Custo da NF-e excluído com sucesso!");
				}
				
				// Needed after a removal because custoNFe is a new instance and the table input
				// must point at its list.
				updateDataBind();
			}
		});
		mntmRemover.setText("Remover");
		setTituloSection("Outros custos da NF-e");
		
		// Makes the first bindings and sets the table's initial input before the dialog is shown.
		updateDataBind();
		bindingContext = initDataBindings();

		return area;
	}

	/**
	 * Copies the six figures from the service's InformacaoCustoNFe into the record. It runs after
	 * each add and removal, so the record's totals match its list when saved.
	 */
	private void atualizarCustoTotalNFe() {
		InformacaoCustoNFe informacaoCustoNFe = this.custoNFeService.gerarInformacaoCustoNFe(custoNFe, custoNFe.getNotaFiscal());
		custoNFe.setValorTotalNFe(informacaoCustoNFe.getValorTotalNota());
		custoNFe.setCustoTotalNFe(informacaoCustoNFe.getCustoTotalNota());
		custoNFe.setLucroBrutoNFe(informacaoCustoNFe.getLucroBrutoNota());
		custoNFe.setLucroTotalNFe(informacaoCustoNFe.getLucroLiquido());
		custoNFe.setCustoItens(informacaoCustoNFe.getCustoItens());
		custoNFe.setPercentualCustoNFe(informacaoCustoNFe.getPercentualCusto());
	}

	/**
	 * Returns the record as reloaded by okPressed once the dialog has closed with OK.
	 */
	public CustoNFe getCsutoNFe() {
		return custoNFe;
	}

	public void setCsutoNFe(CustoNFe csutoNFe) {
		this.custoNFe = csutoNFe;
	}

	@Override
	protected void okPressed() {
		try {
			// An empty list means no costs: a stored record is deleted (looked up twice by id),
			// and a never-saved one is just dropped. Otherwise the record and its list are saved.
			// After either branch the record is reloaded by id, and the success notice is shown in
			// both cases.
			validar(custoNFe);
			if (custoNFe.getLancamentoCustoNFe().isEmpty()) {
				if(custoNFeService.find(custoNFe.getId()) != null){
					custoNFeService.excluir(custoNFeService.find(custoNFe.getId()));
				}
			}else{
				custoNFeService.salvar(custoNFe);
			}
			
			custoNFe = custoNFeService.find(custoNFe.getId());
			NotifierHelper.notifySuccess("Salvo com sucesso", "Custo da NF-e salvo com sucesso!");
		} catch (ValidationException ex) {
			showValidationDialog(ex.getMessage());
			return;
		}
		super.okPressed();
	}
	
	@Override
	protected void cancelPressed() {
		// Additions not yet saved are discarded simply by not saving. A stored record is deleted
		// only when its list is now empty, for example after all entries were removed through the
		// menu.
		if (custoNFe.getLancamentoCustoNFe().isEmpty() && custoNFeService.find(custoNFe.getId()) != null) {
			custoNFeService.excluir(custoNFeService.find(custoNFe.getId()));
		}
		super.cancelPressed();
	}

	@Override
	protected Point getInitialSize() {
		return new Point(500, 520);
	}

	@Override
	public String getTitleDialog() {
		return "Custo da NF-e";
	}

	@Override
	public String getMessageDialog() {
		return "Informe do custo da NF-e";
	}

	@Override
	public Image getImageDialog() {
		return ImageCache.getImage("caixa/cashSangria32.png");
	}

	/**
	 * Disposing first stops the old bindings from still observing the previous scratch entry once
	 * new ones are made.
	 */
	private void updateDataBind() {
		if(bindingContext != null)
			bindingContext.dispose();
		bindingContext = initDataBindings();
	}
	/**
	 * Binds the description as plain text and the value through a string-to-BigDecimal converter
	 * and a money-string converter created with arguments 2 and 14. It also resets the table input
	 * from custoNFe's "lancamentoCustoNFe" list.
	 */
	protected DataBindingContext initDataBindings() {
		bindingContext = new DataBindingContext();
		IObservableValue<String> observeTextTxtDescricaoObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtDescricao);
		IObservableValue<Object> descricaoRelacaoCustoNFeObserveValue = PojoProperties.value("descricao").observe(lancamentoCustoNFe);
		bindingContext.bindValue(observeTextTxtDescricaoObserveWidget, descricaoRelacaoCustoNFeObserveValue, null, null);
		IObservableValue<String> observeTextTxtValorObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtValor);
		IObservableValue<Object> valorRelacaoCustoNFeObserveValue = PojoProperties.value("valor").observe(lancamentoCustoNFe);
		bindingContext.bindValue(observeTextTxtValorObserveWidget, valorRelacaoCustoNFeObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToMoneyStringConverter(2, 14));
		tvCustos.setInput(PojoProperties.list("lancamentoCustoNFe").observe(custoNFe));
		return bindingContext;
	}
}
