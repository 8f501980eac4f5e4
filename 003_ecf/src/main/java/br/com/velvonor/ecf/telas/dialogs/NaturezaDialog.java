/*
 * Edits one Natureza through a form for number, description, type and the all-companies flag, kept
 * in two-way sync with the entity held by NaturezaViewModel. For a record without an id,
 * createDialogArea first fills defaults: the flag comes from the logged company's
 * ParametroCadastro and the number from the view model's next code. It then runs initDataBinding,
 * so the widgets show those defaults. OK saves through the view model, and Cancel reverts
 * entity-manager changes. A desativar or reativar action is wired when the constructor flag is
 * set.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.services.ParametroCadastroService;
import br.com.velvonor.ecf.aplicacao.viewmodel.NaturezaViewModel;
import br.com.velvonor.ecf.dominio.modelo.natureza.Natureza;
import br.com.velvonor.ecf.dominio.modelo.natureza.TipoNaturezaEnum;
import br.com.velvonor.ecf.dominio.modelo.preferencia.ParametroCadastro;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ViewersObservables;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.ResourceManager;

public class NaturezaDialog extends VelvonorDialog {
	
	private Text txtDescricao;
	private NaturezaViewModel viewModel = new NaturezaViewModel();

	private Text txtNumero;
		
	private Button checkButtonTodasEmpresa;
	
	private ComboViewer cvTipoNatureza;
    private Combo cbTipoNatureza;
    
	public NaturezaDialog() {
	}
	
	public NaturezaDialog(Natureza Natureza) {
		viewModel.setNatureza(Natureza);
	}
	
	public NaturezaDialog(Natureza Natureza, Boolean desativar) {
		viewModel.setNatureza(Natureza);
		// Has three states. Null skips the desativar/reativar wiring in createButtonsForButtonBar,
		// true makes the action deactivate, and false makes it reactivate.
		super.showBtnDesativarReativar = desativar;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		// The three columns are caption, input, and then a filler label or the second half of a
		// two-column span. The empty Labels keep each row aligned.
		area.setLayout(new GridLayout(3, false));
		
		Label lblNmero = new Label(area, SWT.NONE);
		lblNmero.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		lblNmero.setText("Número");
		
		txtNumero = new NumberTextField(area, SWT.BORDER);
		GridData gd_text = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_text.widthHint = 127;
		txtNumero.setLayoutData(gd_text);
		new Label(area, SWT.NONE);
		
		Label lblDescricao = new Label(area, SWT.NONE);
		lblDescricao.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		lblDescricao.setText("Descrição");
		
		txtDescricao = new Text(area, SWT.BORDER);
		txtDescricao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		
		Label lblTipo = new Label(area, SWT.NONE);
		lblTipo.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		lblTipo.setText("Tipo");
		
		cvTipoNatureza = new ComboViewer(area, SWT.READ_ONLY);
        cvTipoNatureza.setContentProvider(ArrayContentProvider.getInstance());
        // Offers every TipoNaturezaEnum constant, labelled by getDescricao. READ_ONLY lets the
        // user pick only one of them, and a null tipoNatureza leaves the combo with no selection.
        cvTipoNatureza.setInput(TipoNaturezaEnum.values());
        cvTipoNatureza.setLabelProvider(new LabelProvider() {
            @Override
			public String getText(Object element) {
                return ((TipoNaturezaEnum) element).getDescricao();
            }
        });
        cbTipoNatureza = cvTipoNatureza.getCombo();
        GridData gd_cbTipoNatureza = new GridData(SWT.LEAD, SWT.CENTER, false, false, 1, 1);
        gd_cbTipoNatureza.widthHint = 112;
        cbTipoNatureza.setLayoutData(gd_cbTipoNatureza);
		// The first empty label closes the Tipo row. The second takes column 1 of the next row, so
		// the check box lines up under the inputs across two columns.
		new Label(area, SWT.NONE);
		new Label(area, SWT.NONE);
		
		checkButtonTodasEmpresa = new Button(area, SWT.CHECK);
		checkButtonTodasEmpresa.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		checkButtonTodasEmpresa.setText("Visualizar em todas as empresas cadastradas.");
		checkButtonTodasEmpresa.setImage(ResourceManager.getPluginImage("funcoes/selecionar16.png"));
		
		// Defaults apply only to a record with no id yet; an existing record keeps its stored
		// number and flag. If the company has no ParametroCadastro, the flag stays as the entity
		// had it.
		if (viewModel.getNatureza().getId() == null){
			ParametroCadastro parametroCadastro = new ParametroCadastroService().findParametroCadastroEmpresa(EmpresaHelper.getEmpresaLogada());
	    	if (parametroCadastro != null){
	    		viewModel.getNatureza().setTodasEmpresas(parametroCadastro.getTodasEmpresasNatureza());
	    	} 
	    	viewModel.getNatureza().setNumero(viewModel.retornaProximoCodigo());
		}
		
		txtDescricao.setFocus();
		
		// Must come after the defaults above. Each binding copies the model into its widget once
		// when it is bound, and the POJO observables do not report later setter calls.
		initDataBinding();
	    
		return area;
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		
		if (showBtnDesativarReativar != null) {
			SelectionListener evento = null;
			
			// The question text follows the same flag as the action: true asks to desativar, false
			// to reativar.
			final String msg = showBtnDesativarReativar ?	
	    			"Tem certeza que deseja desativar o registro?" :
	    			"Tem certeza que deseja reativar o registro?";
			
			evento = new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Only a return of YES_ID from the question goes ahead; any other answer leaves the
					// dialog open and the record untouched.
					if (MessageHelper.openQuestionYesNo(msg) == IDialogConstants.YES_ID) {
						if (showBtnDesativarReativar) {
							viewModel.excluirDesativarRegistro();
				    	} else {
				    		viewModel.reativarRegistro();
				    	}
						// Closes right after the view-model action, without going through
						// okPressed, so no save or success message follows.
						close();
					}
				}						
			};
			buttonDesativarReativar.addSelectionListener(evento);
		}		
	}

	@Override
	protected Point getInitialSize() {
		// At 400 pixels wide the GTK font pushes the Descrição field and the todas as empresas check
		// past the right edge.
		return new Point(460, 300);
	}
	
	@Override
	protected void okPressed() {		
		// A null type is allowed but must be confirmed, because such a natureza is left out of the
		// DRE. Any answer but YES returns with nothing saved and the dialog still open.
		if (viewModel.getNatureza().getTipoNatureza() == null) {
			if(MessageHelper.openQuestionYesNo("Natureza não fará parte do DRE, pois não está classificado como despesa, receita ou dedução, deseja realmente continuar?") != IDialogConstants.YES_ID) {
				return;
			}
		}

		
		// salvarRegistro returns a status. When it is not OK, the dialog stays open with the edits
		// still in the entity, and no success message appears.
		if (viewModel.salvarRegistro().isOK()) {
			MessageHelper.openInformation("Natureza salva com sucesso!");
			super.okPressed();
		}
	}
	
	@Override
	protected void cancelPressed() {
		// The bindings write each edit straight into the Natureza as it is typed, so those changes
		// are reverted before the dialog closes.
		EntityManagerHelper.revertChanges();
		super.cancelPressed();
	}

	@Override
	public String getTitleDialog() {
		return "Natureza";
	}

	@Override
	public String getMessageDialog() {
		return "Adicionar ou editar natureza";
	}
	
	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("natureza/natureza32.png");
	}
	
	/**
	 * Binds four widgets to Natureza properties by name (numero, descricao, todasEmpresas,
	 * tipoNatureza) with null strategies, so JFace defaults apply. Updates run both ways, and text
	 * fields push on every SWT.Modify. The numero text is converted to and from the property's
	 * type. The property names are only resolved at run time.
	 */
	protected DataBindingContext initDataBinding() {
		DataBindingContext bindingContext = new DataBindingContext();
		IObservableValue<String> observeTextTxtNumeroObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumero);
		IObservableValue<Object> numeroServicegetNaturezaObserveValue = PojoProperties.value("numero").observe(viewModel.getNatureza());
		bindingContext.bindValue(observeTextTxtNumeroObserveWidget, numeroServicegetNaturezaObserveValue, null, null);
		
		IObservableValue<String> observeTextTxtDescricaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDescricao);
		IObservableValue<Object> descricaoServicegetNaturezaObserveValue = PojoProperties.value("descricao").observe(viewModel.getNatureza());
		bindingContext.bindValue(observeTextTxtDescricaoObserveWidget, descricaoServicegetNaturezaObserveValue, null, null);
		
		IObservableValue<Boolean> btnTodasEmpresasObserveSelectionObserveWidget = WidgetProperties.selection().observe(checkButtonTodasEmpresa);
		@SuppressWarnings("unchecked")
		IObservableValue<Object> handlergetNaturezaTodasEmpresasObserveValue = PojoProperties.value("todasEmpresas").observe(viewModel.getNatureza());
		bindingContext.bindValue(btnTodasEmpresasObserveSelectionObserveWidget, handlergetNaturezaTodasEmpresasObserveValue, null, null);
		
		@SuppressWarnings("unchecked")
		IObservableValue<Object> cvTipoRegistroObserveSingleSelection = ViewersObservables.observeSingleSelection(cvTipoNatureza);
		@SuppressWarnings("unchecked")
		IObservableValue<Object> fornecedorHandlergetFornecedorTipoRegistroObserveValue = PojoProperties.value("tipoNatureza").observe(viewModel.getNatureza());
		bindingContext.bindValue(cvTipoRegistroObserveSingleSelection, fornecedorHandlergetFornecedorTipoRegistroObserveValue, null, null);
		
		return bindingContext;
	}
	
	
}
