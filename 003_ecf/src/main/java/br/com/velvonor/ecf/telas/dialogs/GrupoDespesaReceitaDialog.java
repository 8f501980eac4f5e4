/*
 * Shows a form for creating or editing one expense/revenue group, which the view model holds. For
 * a record with no id, createDialogArea fills in defaults before it binds the fields. It takes
 * todasEmpresas from the logged company's registration parameter and the number from the view
 * model's next code. The number, description and "all companies" widgets are then bound two-way to
 * the entity. OK closes only when the save status is OK, Cancel reverts pending entity manager
 * changes, and the optional deactivate/reactivate button acts only after a yes confirmation.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.services.ParametroCadastroService;
import br.com.velvonor.ecf.aplicacao.viewmodel.GrupoDespesaReceitaViewModel;
import br.com.velvonor.ecf.dominio.modelo.grupoDespesaReceita.GrupoDespesaReceita;
import br.com.velvonor.ecf.dominio.modelo.preferencia.ParametroCadastro;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.dialogs.IDialogConstants;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.ResourceManager;

public class GrupoDespesaReceitaDialog extends VelvonorDialog {

	private Text txtDescricao;
	private GrupoDespesaReceitaViewModel viewModel = new GrupoDespesaReceitaViewModel();
	private Text txtNumero;
	private Button checkButtonTodasEmpresa;

	/**
	 * Uses whatever group the new view model already holds, and createDialogArea calls getId() on
	 * it, so it must not be null.
	 */
	public GrupoDespesaReceitaDialog() {
	}

	public GrupoDespesaReceitaDialog(GrupoDespesaReceita grupo) {
		viewModel.setGrupoDespesaReceita(grupo);
	}

	/**
	 * With desativar true, the confirmation asks about deactivating and calls
	 * excluirDesativarRegistro; with false, it asks about reactivating and calls reativarRegistro.
	 */
	public GrupoDespesaReceitaDialog(GrupoDespesaReceita grupo, Boolean desativar) {
		viewModel.setGrupoDespesaReceita(grupo);
		showBtnDesativarReativar = desativar;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		// Three columns per row, so each row below pads itself with empty labels to exactly three
		// cells.
		area.setLayout(new GridLayout(3, false));
		
		Label lblNmero = new Label(area, SWT.NONE);
		lblNmero.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		lblNmero.setText("N\u00FAmero");
		
		txtNumero = new NumberTextField(area, SWT.BORDER);
		GridData gd_text = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_text.widthHint = 127;
		txtNumero.setLayoutData(gd_text);
		// The number field takes one column, so this empty label fills the third cell and the
		// description starts a new row.
		new Label(area, SWT.NONE);
		
		Label lblDescricao = new Label(area, SWT.NONE);
		lblDescricao.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		lblDescricao.setText("Descri\u00E7\u00E3o");
		
		txtDescricao = new Text(area, SWT.BORDER);
		txtDescricao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		checkButtonTodasEmpresa = new Button(area, SWT.CHECK);
		checkButtonTodasEmpresa.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		checkButtonTodasEmpresa.setText("Visualizar em todas as empresas cadastradas.");
		checkButtonTodasEmpresa.setImage(ResourceManager.getPluginImage(
				"funcoes/selecionar16.png"));
		// The check box spans two columns, and this label completes its row.
		new Label(area, SWT.NONE);


		// Defaults apply only to new records, and edits keep stored values. This must run before
		// initDataBinding, because binding copies the model values into the widgets when it is
		// created.
		if (viewModel.getGrupoDespesaReceita().getId() == null) {
			ParametroCadastro parametroCadastro = new ParametroCadastroService()
					.findParametroCadastroEmpresa(EmpresaHelper.getEmpresaLogada());
			// With no parameter for the logged company, todasEmpresas keeps whatever value the
			// entity already had.
			if (parametroCadastro != null) {
				viewModel.getGrupoDespesaReceita().setTodasEmpresas(parametroCadastro.getTodasEmpresasNatureza());
			}
			viewModel.getGrupoDespesaReceita().setNumero(viewModel.retornaProximoCodigo());
		}

		txtDescricao.setFocus();

		initDataBinding();

		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {

		super.createButtonsForButtonBar(parent);

		// The confirmation text is chosen once, when the buttons are built, from the same flag
		// that later picks the action.
		if (showBtnDesativarReativar != null) {
			String msg = (showBtnDesativarReativar) ? "Tem certeza que deseja desativar o registro?"
					: "Tem certeza que deseja reativar o registro?";

			buttonDesativarReativar.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// The record changes and the dialog closes only when the helper returns YES_ID; any
					// other answer leaves the dialog open and unchanged.
					if (MessageHelper.openQuestionYesNo(msg) == IDialogConstants.YES_ID) {
						if (showBtnDesativarReativar) {
							viewModel.excluirDesativarRegistro();
						} else {
							viewModel.reativarRegistro();
						}
						close();
					}
				}
			});
		}
	}

	@Override
	protected Point getInitialSize() {
		return new Point(400, 300);
	}

	@Override
	protected void okPressed() {
		// On a non-OK status, super.okPressed is skipped, so the dialog stays open with the user's
		// input for correction.
		if (viewModel.salvarRegistro().isOK()) {
			MessageHelper.openInformation("Grupo de despesa/receita salvo com sucesso!");
			super.okPressed();
		}
	}

	@Override
	protected void cancelPressed() {
		// The bindings write into the entity as the user types, so the edits must be reverted
		// before closing or they stay in the persistence context.
		EntityManagerHelper.revertChanges();
		super.cancelPressed();
	}

	@Override
	public String getTitleDialog() {
		return "Grupo de despesa/receita";
	}

	@Override
	public String getMessageDialog() {
		return "Adicionar ou editar grupo de despesa/receita";
	}

	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage(
				"grupoDespesaReceita/grupoDespesaReceita32.png");
	}

	/**
	 * Binds each widget to a property of the group held at call time, using the default update
	 * strategies (null arguments). For numero, the library's default converters translate between
	 * the text and the property type.
	 */
	protected DataBindingContext initDataBinding() {
		DataBindingContext bindingContext = new DataBindingContext();
		IObservableValue<String> observeTextTxtNumeroObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumero);
		IObservableValue<Object> numeroServicegetNaturezaObserveValue = PojoProperties.value("numero").observe(viewModel.getGrupoDespesaReceita());
		bindingContext.bindValue(observeTextTxtNumeroObserveWidget, numeroServicegetNaturezaObserveValue, null, null);
		IObservableValue<String> observeTextTxtDescricaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDescricao);
		IObservableValue<Object> descricaoServicegetNaturezaObserveValue = PojoProperties.value("descricao").observe(viewModel.getGrupoDespesaReceita());
		bindingContext.bindValue(observeTextTxtDescricaoObserveWidget, descricaoServicegetNaturezaObserveValue, null, null);
		IObservableValue<String> btnTodasEmpresasObserveSelectionObserveWidget = WidgetProperties.selection().observe(checkButtonTodasEmpresa);
		IObservableValue<Object> handlergetNaturezaTodasEmpresasObserveValue = PojoProperties.value("todasEmpresas").observe(viewModel.getGrupoDespesaReceita());
		bindingContext.bindValue(btnTodasEmpresasObserveSelectionObserveWidget, handlergetNaturezaTodasEmpresasObserveValue, null, null);
		return bindingContext;
	}
}
