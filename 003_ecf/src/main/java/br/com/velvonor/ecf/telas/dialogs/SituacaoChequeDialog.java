/*
 * Lets the user create or edit a cheque situation: a description, a cheque type, a status that
 * depends on that type, an all-companies flag and one of eight colors. Data binding ties the
 * description, type, status and flag widgets to the view model's SituacaoCheque. The color radio
 * buttons are instead set once from the stored color and write back on each selection. Changing
 * the type swaps the status combo's items and rebuilds every binding, so the status combo follows
 * the property that matches the type. On OK the situation gets the logged-in company and is
 * validated and saved through the view model, and the dialog closes only when no
 * ValidationException occurs.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.SituacaoChequeViewModel;
import br.com.velvonor.ecf.dominio.modelo.cheque.Cheque;
import br.com.velvonor.ecf.dominio.modelo.chequeRecebido.ChequeRecebido;
import br.com.velvonor.ecf.dominio.modelo.cores.Cores;
import br.com.velvonor.ecf.dominio.modelo.situacao.SituacaoCheque;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ViewerProperties;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;

/**
 * Both constructors only set the situation on the view model; all widgets and bindings are built
 * later in createDialogArea.
 */
public class SituacaoChequeDialog extends VelvonorDialog {
	/**
	 * Description field, bound to situacaoCheque.descricao.
	 */
	private Text text;
	/**
	 * Used only for the color section, its inner composite and the radio buttons; it is created on
	 * the default display when the dialog object is built.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Button checkButtonTodasEmpresa;
	/**
	 * Current binding context; initDataBinding disposes the old one before creating a new one, so
	 * only one set of bindings is live.
	 */
	private DataBindingContext bindingContext;
	/**
	 * Holds the SituacaoCheque being edited; every binding path starts here with situacaoCheque.
	 */
	private SituacaoChequeViewModel viewModel = new SituacaoChequeViewModel();
	private ComboViewer cvTipoCheque;
	/**
	 * Has no items until setInputStatus gives it the status enum that matches the current cheque
	 * type.
	 */
	private ComboViewer cvStatus;
	
	/**
	 * Create the dialog.
	 */
	public SituacaoChequeDialog() {
		// The new situation's color and type are read with equals in createDialogArea, so both
		// must be non-null.
		viewModel.setSituacaoCheque(viewModel.newSituacao());
	}
	
	public SituacaoChequeDialog(SituacaoCheque situacaoCheque ) {
		// Uses the given situation as the one shown and saved; its getTipoCheque() and getCor()
		// must be non-null, since createDialogArea calls equals on both.
		viewModel.setSituacaoCheque(situacaoCheque);
	}

	/**
	 * Create contents of the dialog.
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		// Two columns: right-aligned labels on the left, and fields on the right that take the
		// extra width.
		container.setLayout(new GridLayout(2, false));
		
		Label lblTipoStatus = new Label(container, SWT.NONE);
		lblTipoStatus.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblTipoStatus.setText("Tipo Cheque");
		
		cvTipoCheque = new ComboViewer(container, SWT.READ_ONLY);
		cvTipoCheque.setContentProvider(ArrayContentProvider.getInstance());
		// Items are every TipoCheque constant, labeled through getDescricao by the provider below.
		cvTipoCheque.setInput(SituacaoCheque.TipoCheque.values());
		cvTipoCheque.setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				return ((SituacaoCheque.TipoCheque)element).getDescricao();
			}
		});
		
		Combo comboTipoCheque = cvTipoCheque.getCombo();
		comboTipoCheque.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// setInputStatus reads the type from the view model, not from the combo, so it relies on
		// the binding having already copied the new selection into situacaoCheque.tipoCheque.
		comboTipoCheque.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setInputStatus();
			}
		});
		
		Label lblStatus = new Label(container, SWT.NONE);
		lblStatus.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblStatus.setText("Status");
		
		cvStatus = new ComboViewer(container, SWT.READ_ONLY);
		cvStatus.setContentProvider(ArrayContentProvider.getInstance());
		// The combo holds one of two enums depending on the type; anything that is not a
		// Cheque.StatusCheque is cast to ChequeRecebido.StatusChequeRecebido, so any other element
		// type would throw ClassCastException.
		cvStatus.setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				if(element instanceof Cheque.StatusCheque){
					return ((Cheque.StatusCheque)element).getDescricao();
				}
				
				return ((ChequeRecebido.StatusChequeRecebido)element).getDescricao();
				
			}
		});
		
		Combo comboStatus = cvStatus.getCombo();
		comboStatus.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Label lblSituao = new Label(container, SWT.NONE);
		lblSituao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblSituao.setText("Situação");
		
		text = new Text(container, SWT.BORDER);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// Empty filler cell so the checkbox lands in the right-hand column under the description.
		new Label(container, SWT.NONE);
		
		checkButtonTodasEmpresa = new Button(container, SWT.CHECK);
		checkButtonTodasEmpresa.setText("Visualizar em todas as empresas cadastradas.");
		checkButtonTodasEmpresa.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		
		// Spans both columns and takes the remaining vertical space.
		Section sctnCor = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnCor.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		formToolkit.paintBordersFor(sctnCor);
		sctnCor.setText("Cor");
		
		Composite composite = new Composite(sctnCor, SWT.NONE);
		formToolkit.adapt(composite);
		formToolkit.paintBordersFor(composite);
		sctnCor.setClient(composite);
		// Four columns place the eight color radio buttons in two rows of four.
		composite.setLayout(new GridLayout(4, false));
		
		Button btnAmarelo = new Button(composite, SWT.RADIO);
		// The radio buttons are outside the binding context; each listener writes its color
		// straight into the situation when selected.
		btnAmarelo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				viewModel.getSituacaoCheque().setCor(Cores.YELLOW);
			}
		});
		// Only the button whose color equals the stored one starts selected; a null stored color
		// throws NullPointerException here.
		btnAmarelo.setSelection(viewModel.getSituacaoCheque().getCor().equals(Cores.YELLOW));
		btnAmarelo.setText("Amarelo");
		btnAmarelo.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", Cores.YELLOW.getPath16()));
		formToolkit.adapt(btnAmarelo, true, true);
		
		Button btnPreto = new Button(composite, SWT.RADIO);
		btnPreto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				viewModel.getSituacaoCheque().setCor(Cores.BLACK);
			}
		});
		btnPreto.setSelection(viewModel.getSituacaoCheque().getCor().equals(Cores.BLACK));
		btnPreto.setText("Preto");
		btnPreto.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", Cores.BLACK.getPath16()));
		formToolkit.adapt(btnPreto, true, true);
		
		Button btnAzul = new Button(composite, SWT.RADIO);
		btnAzul.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				viewModel.getSituacaoCheque().setCor(Cores.BLUE);
			}
		});
		btnAzul.setSelection(viewModel.getSituacaoCheque().getCor().equals(Cores.BLUE));
		btnAzul.setText("Azul");
		btnAzul.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", Cores.BLUE.getPath16()));
		formToolkit.adapt(btnAzul, true, true);
		
		Button btnBranco = new Button(composite, SWT.RADIO);
		btnBranco.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				viewModel.getSituacaoCheque().setCor(Cores.WHITE);
			}
		});
		btnBranco.setSelection(viewModel.getSituacaoCheque().getCor().equals(Cores.WHITE));
		btnBranco.setText("Branco");
		btnBranco.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", Cores.WHITE.getPath16()));
		formToolkit.adapt(btnBranco, true, true);
		
		Button btnLaranja = new Button(composite, SWT.RADIO);
		btnLaranja.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				viewModel.getSituacaoCheque().setCor(Cores.ORANGE);
			}
		});
		btnLaranja.setSelection(viewModel.getSituacaoCheque().getCor().equals(Cores.ORANGE));
		btnLaranja.setText("Laranja");
		btnLaranja.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", Cores.ORANGE.getPath16()));
		formToolkit.adapt(btnLaranja, true, true);
		
		Button btnRoxo = new Button(composite, SWT.RADIO);
		btnRoxo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				viewModel.getSituacaoCheque().setCor(Cores.PURPLE);
			}
		});
		btnRoxo.setSelection(viewModel.getSituacaoCheque().getCor().equals(Cores.PURPLE));
		btnRoxo.setText("Roxo");
		btnRoxo.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", Cores.PURPLE.getPath16()));
		formToolkit.adapt(btnRoxo, true, true);
		
		Button btnVerde = new Button(composite, SWT.RADIO);
		btnVerde.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				viewModel.getSituacaoCheque().setCor(Cores.GREEN);
			}
		});
		btnVerde.setSelection(viewModel.getSituacaoCheque().getCor().equals(Cores.GREEN));
		btnVerde.setText("Verde");
		btnVerde.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", Cores.GREEN.getPath16()));
		formToolkit.adapt(btnVerde, true, true);
		
		Button btnVermelho = new Button(composite, SWT.RADIO);
		btnVermelho.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				viewModel.getSituacaoCheque().setCor(Cores.RED);
			}
		});
		btnVermelho.setSelection(viewModel.getSituacaoCheque().getCor().equals(Cores.RED));
		btnVermelho.setText("Vermelho");
		btnVermelho.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", Cores.RED.getPath16()));
		formToolkit.adapt(btnVermelho, true, true);
		// Bindings are made once here and then made again by setInputStatus after the status combo
		// has its items.
		bindingContext = initDataBinding();
		// Fills the status combo for the stored type and rebinds, which selects the stored status
		// among the new items.
		setInputStatus();
		
		return container;
	}

	/**
	 * Shows Cheque.StatusCheque values for CHEQUE_EMITIDO and ChequeRecebido.StatusChequeRecebido
	 * values for CHEQUE_RECEBIDO; any other type keeps the previous items. All bindings are then
	 * rebuilt, because the status combo must bind to the property that matches the type.
	 */
	private void setInputStatus() {
		if (viewModel.getSituacaoCheque().getTipoCheque().equals(SituacaoCheque.TipoCheque.CHEQUE_EMITIDO)) {
			cvStatus.setInput(Cheque.StatusCheque.values());
			
		} else if(viewModel.getSituacaoCheque().getTipoCheque().equals(SituacaoCheque.TipoCheque.CHEQUE_RECEBIDO)){
			cvStatus.setInput(ChequeRecebido.StatusChequeRecebido.values());
			
		} 
		// Runs after setInput so that the new binding's first model-to-widget update finds the
		// stored status among the items; the return value is ignored because initDataBinding
		// already stores the context in the field.
		initDataBinding();
		
	}

	/**
	 * Return the initial size of the dialog.
	 */
	@Override
	protected Point getInitialSize() {
		// Width 655 and height 422 pixels.
		return new Point(655, 422);
	}

	@Override
	public String getTitleDialog() {
		return "Situação Cheque";
	}

	@Override
	public String getMessageDialog() {
		// No message text is supplied to VelvonorDialog.
		return null;
	}

	@Override
	public Image getImageDialog() {
		return null;
	}

	@Override
	protected void okPressed() {
		// The company is set before validation, so validar checks a situation that already has it.
		viewModel.getSituacaoCheque().setEmpresa(EmpresaHelper.getEmpresaLogada());
		try {
			validar(viewModel.getSituacaoCheque());
			viewModel.salvar();
			NotifierHelper.notifySuccess("Salvo com sucesso", "A situação foi Salvo com sucesso.");
			// Closes the dialog only after validar and salvar both return without a
			// ValidationException.
			super.okPressed();
		} catch (ValidationException e) {
			// The dialog stays open and shows the validation message; other exceptions from
			// validar or salvar are not caught here.
			setErrorMessage(e.getMessage());
		} 
	}
	
	@Override
	protected void cancelPressed() {
		// Closes without saving, but edits already written through the bindings or the radio
		// buttons remain in the situation object.
		super.cancelPressed();
	}
	/**
	 * Binds the description text, type combo, status combo and all-companies checkbox to paths
	 * under situacaoCheque. The null strategies give default updates both ways, and binding pushes
	 * the current model value into each widget.
	 */
	protected DataBindingContext initDataBinding() {
		// Drop the previous bindings so the status combo is bound to one property only
		if (bindingContext != null) {
			bindingContext.dispose();
		}
		bindingContext = new DataBindingContext();
		// SWT.Modify updates descricao on every keystroke, not only when focus leaves the field.
		IObservableValue<String> observeTextTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(
				text);
		IObservableValue<Object> situacaodescricaoViewModelObserveValue = PojoProperties.value("situacaoCheque.descricao")
				.observe(viewModel);
		bindingContext.bindValue(observeTextTextObserveWidget, situacaodescricaoViewModelObserveValue, null, null);
		IObservableValue<Object> observeSingleSelectionCvTipoStatus = ViewerProperties.singleSelection()
				.observe(cvTipoCheque);
		IObservableValue<Object> situacaotipostatusdescricaoViewModelObserveValue = PojoProperties.value("situacaoCheque.tipoCheque")
				.observe(viewModel);
		bindingContext.bindValue(observeSingleSelectionCvTipoStatus, situacaotipostatusdescricaoViewModelObserveValue,
				null, null);
		// Status binds to statusChequeEmitido for emitted cheques and to statusChequeRecebido for
		// received ones; with any other type the status combo stays unbound.
		if (viewModel.getSituacaoCheque().getTipoCheque().equals(SituacaoCheque.TipoCheque.CHEQUE_EMITIDO)) {
			IObservableValue<Object> observeSingleSelectionCvStatus = ViewerProperties.singleSelection()
					.observe(cvStatus);
			IObservableValue<Object> situacaostatusdescricaoViewModelObserveValue = PojoProperties.value("situacaoCheque.statusChequeEmitido")
					.observe(viewModel);
			bindingContext.bindValue(observeSingleSelectionCvStatus,
					situacaostatusdescricaoViewModelObserveValue, null, null);
		} else if(viewModel.getSituacaoCheque().getTipoCheque().equals(SituacaoCheque.TipoCheque.CHEQUE_RECEBIDO)){
			IObservableValue<Object> observeSingleSelectionCvStatus = ViewerProperties.singleSelection()
					.observe(cvStatus);
			IObservableValue<Object> situacaostatusdescricaoViewModelObserveValue = PojoProperties.value("situacaoCheque.statusChequeRecebido")
					.observe(viewModel);
			bindingContext.bindValue(observeSingleSelectionCvStatus,
					situacaostatusdescricaoViewModelObserveValue, null, null);
		}
		// The checkbox selection maps to situacaoCheque.todasEmpresas.
		IObservableValue<Boolean> btnTodasEmpresasObserveSelectionObserveWidget = WidgetProperties.selection().observe(
				checkButtonTodasEmpresa);
		IObservableValue<Object> fornecedorHandlergetFornecedorTodasEmpresasObserveValue = PojoProperties.value("situacaoCheque.todasEmpresas").observe(viewModel);
		bindingContext.bindValue(btnTodasEmpresasObserveSelectionObserveWidget, fornecedorHandlergetFornecedorTodasEmpresasObserveValue, null, null);
		return bindingContext;
	}
}
