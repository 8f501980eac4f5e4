/*
 * Shows a modal form for creating or editing a Servico: its code, description, value, an
 * all-companies flag, and an NFS-e service and sub-service chosen from two linked combos.
 * createDialogArea builds the widgets, but it fills the combos and creates the JFace bindings to
 * ServicoViewModel later through Display.asyncExec, so the combos already hold their elements when
 * the bindings first copy model values into them. Choosing a service reloads the sub-service list
 * and rebuilds every binding through atualizaBind. OK saves through the view model and closes only
 * on success; Cancel reverts entity changes before closing.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.services.ParametroCadastroService;
import br.com.velvonor.ecf.aplicacao.services.ServicoNFSeService;
import br.com.velvonor.ecf.aplicacao.services.SubServicoNFSeService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.ServicoViewModel;
import br.com.velvonor.ecf.dominio.modelo.preferencia.ParametroCadastro;
import br.com.velvonor.ecf.dominio.modelo.servico.Servico;
import br.com.velvonor.ecf.dominio.modelo.servico.ServicoNfse;
import br.com.velvonor.ecf.dominio.modelo.servico.SubServicoNfse;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;

import java.util.Objects;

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

public class ServicoDialog extends VelvonorDialog {
	private DataBindingContext bindingContext;	
	/**
	 * Holds the Servico being edited. Every binding path starts from here, so each constructor
	 * sets the Servico before createDialogArea runs.
	 */
	private ServicoViewModel viewModel = new ServicoViewModel();

	/**
	 * Gives every widget the forms look. It is created on the default display when the dialog
	 * object is constructed.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * When false, the code, description, value and all-companies widgets are disabled, while the
	 * two NFS-e combos stay selectable.
	 */
	private boolean enableEdition = true;
	
	private Text txtCodigo;
	private Text txtDescricao;
	private Text txtValor;
	private ComboViewer cvServicoNFSe;
	private ComboViewer cvSubServicoNFSe;
	private Button checkButtonTodasEmpresa;
	
	/**
	 * These are the texts for creation mode; the edit constructors replace both through the
	 * setters before the dialog opens.
	 */
	private String titulo = "Cadastro de serviço";
	private String mensagem = "Informe os dados para cadastrar o novo serviço.";
	
	/**
	 * Creation mode starts from a fresh Servico. Its null id makes createDialogArea fill in the
	 * next code and the company default for todasEmpresas.
	 */
	public ServicoDialog() {
		viewModel.setServico(new Servico());
		setShellStyle(ShellHelper.getModalShell().getStyle());
	}
	
	public ServicoDialog(Servico servico) {
		setShellStyle(ShellHelper.getModalShell().getStyle());
		viewModel.setServico(servico);
		setTitulo("Edição de serviço");
		setMensagem("Selecione o Serviço NFS-e e o Sub serviço NFS-e referente ao cadastro.");
	}

	/**
	 * Same as the one-argument edit constructor, plus a flag that can open the record with most
	 * fields disabled.
	 */
	public ServicoDialog(Servico servico, boolean enableEdition) {
		setShellStyle(ShellHelper.getModalShell().getStyle());
		viewModel.setServico(servico);
		setTitulo("Edição de serviço");
		setMensagem("Selecione o Serviço NFS-e e o Sub serviço NFS-e referente ao cadastro.");
		this.enableEdition = enableEdition;
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(1, false));
		
		Section sctnInformacoesDoServico = formToolkit.createSection(area, Section.TITLE_BAR);
		sctnInformacoesDoServico.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(sctnInformacoesDoServico);
		sctnInformacoesDoServico.setText("Informações do serviço");
		
		Composite composite = formToolkit.createComposite(sctnInformacoesDoServico, SWT.NONE);
		formToolkit.paintBordersFor(composite);
		sctnInformacoesDoServico.setClient(composite);
		// The grid has three columns: label, field and filler. Rows whose field spans only one
		// column need an empty Label in the third cell, so the next label starts a new row.
		composite.setLayout(new GridLayout(3, false));
		
		Label lblCodigo = formToolkit.createLabel(composite, "Código", SWT.NONE);
		lblCodigo.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		
		txtCodigo = new Text(composite, SWT.BORDER);
		GridData gdTxtCodigo = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtCodigo.widthHint = 144;
		txtCodigo.setLayoutData(gdTxtCodigo);
		formToolkit.adapt(txtCodigo, true, true);
		txtCodigo.setEnabled(enableEdition);
		
		// Fills the third column of the code row.
		new Label(composite, SWT.NONE);
		
		Label lblDescricao = new Label(composite, SWT.NONE);
		lblDescricao.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDescricao, true, true);
		lblDescricao.setText("Descrição");
		
		txtDescricao = new Text(composite, SWT.BORDER);
		txtDescricao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		formToolkit.adapt(txtDescricao, true, true);
		txtDescricao.setEnabled(enableEdition);
		
		Label lblValor = new Label(composite, SWT.NONE);
		lblValor.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblValor, true, true);
		lblValor.setText("Valor");
		
		txtValor = new MoneyTextField(composite, SWT.LEFT | SWT.BORDER);
		txtValor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtValor, true, true);
		txtValor.setEnabled(enableEdition);
		
		// Fills the third column of the value row.
		new Label(composite, SWT.NONE);
		
		Label lblServicoNfse = new Label(composite, SWT.NONE);
		lblServicoNfse.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblServicoNfse, true, true);
		lblServicoNfse.setText("Serviço NFS-e");
		
		cvServicoNFSe = new ComboViewer(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		Combo comboServicoNfse = cvServicoNFSe.getCombo();
		// Keeps the sub-service combo in step with the chosen service by reloading the sub-service
		// list for it and storing its code. If the new code differs from the one already on the
		// Servico, the stored sub-service code is cleared, so the record never keeps a sub-service
		// from another service. For example, with stored service A and sub-service A1, choosing B
		// leaves the sub-service null, while choosing A again keeps A1.
		comboServicoNfse.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ServicoNfse servicoNFSe = (ServicoNfse) SelectionHelper.getObject(cvServicoNFSe.getSelection());
				
				if (servicoNFSe != null) {
					cvSubServicoNFSe.setInput(new SubServicoNFSeService().findSubServicoByServico(servicoNFSe));
					if (!Objects.equals(viewModel.getServico().getCodigoServicoNfse(), servicoNFSe.getCodigoServico())) {
						viewModel.getServico().setCodigoSubServicoNfse(null);
					}
					viewModel.getServico().setCodigoServicoNfse(servicoNFSe.getCodigoServico());
				} 
					
				// This runs even when nothing was selected, so the widgets always end up showing
				// the current model values.
				atualizaBind();
			}
		});
		cvServicoNFSe.setContentProvider(ArrayContentProvider.getInstance());
		cvServicoNFSe.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((ServicoNfse) element).getCodigoDescricaoServico();
			}
		});
		GridData gdComboServicoNfse = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		gdComboServicoNfse.widthHint = 600;
		comboServicoNfse.setLayoutData(gdComboServicoNfse);
		formToolkit.paintBordersFor(comboServicoNfse);
		
		Label lblSubServicoNfse = new Label(composite, SWT.NONE);
		lblSubServicoNfse.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblSubServicoNfse, true, true);
		lblSubServicoNfse.setText("Sub Serviço NFS-e");
		
		cvSubServicoNFSe = new ComboViewer(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		Combo comboSubServicoNfse = cvSubServicoNFSe.getCombo();
		
		// Copies only a non-null choice; the service combo's listener is what clears the
		// sub-service.
		comboSubServicoNfse.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				SubServicoNfse servicoNFSe = (SubServicoNfse) SelectionHelper.getObject(cvSubServicoNFSe.getSelection());
				
				if (servicoNFSe != null) 
					viewModel.getServico().setCodigoSubServicoNfse(servicoNFSe.getCodigoSubServico());
				
				atualizaBind();
			}
		});
		
		cvSubServicoNFSe.setContentProvider(ArrayContentProvider.getInstance());
		cvSubServicoNFSe.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((SubServicoNfse) element).getCodigoDescricaoServico();
			}
		});
		GridData gdComboSubServicoNfse = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		gdComboSubServicoNfse.widthHint = 600;
		comboSubServicoNfse.setLayoutData(gdComboSubServicoNfse);
		formToolkit.paintBordersFor(comboSubServicoNfse);
		
		// Spans two columns; the empty Label after it fills the third.
		checkButtonTodasEmpresa = new Button(composite, SWT.CHECK);
		checkButtonTodasEmpresa.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		checkButtonTodasEmpresa.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		checkButtonTodasEmpresa.setText("Visualizar em todas as empresas cadastradas.");
		formToolkit.adapt(checkButtonTodasEmpresa, true, true);
		checkButtonTodasEmpresa.setEnabled(enableEdition);
		new Label(composite, SWT.NONE);
		
		// A null id marks a record that has not been saved yet. Its all-companies flag takes the
		// value from the logged company's ParametroCadastro when one exists, and it gets the next
		// code from the view model. Because this runs before binding, the form shows these values
		// on first display.
		if (viewModel.getServico().getId() == null) {
			ParametroCadastro parametroCadastro = new ParametroCadastroService().findParametroCadastroEmpresa(EmpresaHelper.getEmpresaLogada());
			if (parametroCadastro != null) viewModel.getServico().setTodasEmpresas(parametroCadastro.getTodasEmpresasServico());
			
			viewModel.getServico().setCodigoServico(viewModel.retornaProximoCodigo());
		}
		
		// This is queued on the UI thread and runs after the dialog area has been returned. The
		// inputs are set before initDataBinding because a viewer selection binding can only show
		// elements the combo already holds. The first sub-service list is for the service code
		// already stored on the Servico.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				cvServicoNFSe.setInput(new ServicoNFSeService().findAll());
				cvSubServicoNFSe.setInput(new SubServicoNFSeService().findSubServicoByServico(new ServicoNFSeService().findServico(viewModel.getServico().getCodigoServicoNfse())));
				
				initDataBinding();
			}
		});
		
		return area;
	}

	@Override
	protected void okPressed() {
		// salvarRegistro returns a status. When it is not OK, no notice is shown and the dialog
		// stays open with the user's input intact.
		if (viewModel.salvarRegistro().isOK()) {
			NotifierHelper.notifySuccess("Salvo com sucesso", "O serviço foi salvo com sucesso.");
			super.okPressed();
		}
	}

	@Override
	protected void cancelPressed() {
		// The bindings write each edit into the Servico as soon as it is typed, so cancelling must
		// undo those edits through EntityManagerHelper before the dialog closes.
		EntityManagerHelper.revertChanges();
		super.cancelPressed();
	}

	@Override
	protected Point getInitialSize() {
		return new Point(450, 410);
	}

	@Override
	public String getTitleDialog() {
		return titulo;
	}

	@Override
	public String getMessageDialog() {
		return mensagem;
	}

	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("servico/servico32.png");
	}
	
	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}
	
	public void setMensagem(String mensagem) {
		this.mensagem = mensagem;
	}
	
	/**
	 * Disposing the old context first removes its listeners, so no widget is bound twice. The new
	 * context then copies the current model values back into the widgets as it binds them.
	 */
	private void atualizaBind() {
		if (bindingContext != null) bindingContext.dispose();
		bindingContext = this.initDataBinding();
	}
	
	
	/**
	 * Binds each widget to its model value in both directions. The text, value and checkbox
	 * bindings follow the servico path of the view model. The two combo selections instead observe
	 * the Servico object held at call time, bound to its servicoNFSe and subServicoNFSe
	 * properties. It stores the new context in bindingContext and also returns it.
	 */
	protected DataBindingContext initDataBinding() {
		bindingContext = new DataBindingContext();
		IObservableValue<String> observeTextTxtCodigoObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtCodigo);
		IObservableValue<Object> servicocodigoServicoServiceServicoObserveValue = (IObservableValue<Object>) PojoProperties.value("servico.codigoServico").observe(viewModel);
		bindingContext.bindValue(observeTextTxtCodigoObserveWidget, servicocodigoServicoServiceServicoObserveValue, null, null);
		
		IObservableValue<String> observeTextTxtDescricaoObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtDescricao);
		IObservableValue<Object> servicodescricaoServiceServicoObserveValue = (IObservableValue<Object>) PojoProperties.value("servico.descricao").observe(viewModel);
		bindingContext.bindValue(observeTextTxtDescricaoObserveWidget, servicodescricaoServiceServicoObserveValue, null, null);
		
		IObservableValue<String> observeTextTxtValorObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtValor);
		IObservableValue<Object> servicovalorServiceServicoObserveValue = (IObservableValue<Object>) PojoProperties.value("servico.valor").observe(viewModel);
		// The field holds text while the model holds a BigDecimal, so the DataBindHelper
		// converters translate in each direction.
		bindingContext.bindValue(observeTextTxtValorObserveWidget, servicovalorServiceServicoObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));
		
		IObservableValue<Boolean> btnTodasEmpresasObserveSelectionObserveWidget = (IObservableValue<Boolean>) WidgetProperties.selection().observe(checkButtonTodasEmpresa);
		IObservableValue<Object> fornecedorHandlergetFornecedorTodasEmpresasObserveValue = (IObservableValue<Object>) PojoProperties.value("servico.todasEmpresas").observe(viewModel);
		bindingContext.bindValue(btnTodasEmpresasObserveSelectionObserveWidget, fornecedorHandlergetFornecedorTodasEmpresasObserveValue, null, null);
		
		IObservableValue<Object> observeSingleSelectionCvServicoNFSe = (IObservableValue<Object>) ViewerProperties.singleSelection().observe(cvServicoNFSe);
		IObservableValue<Object> codigoServicoNfseServiceServicogetServicoObserveValue = (IObservableValue<Object>) PojoProperties.value("servicoNFSe").observe(viewModel.getServico());
		bindingContext.bindValue(observeSingleSelectionCvServicoNFSe, codigoServicoNfseServiceServicogetServicoObserveValue, null, null);
		
		IObservableValue<Object> observeSingleSelectionCvSubServicoNFSe = (IObservableValue<Object>) ViewerProperties.singleSelection().observe(cvSubServicoNFSe);
		IObservableValue<Object> codigoServicoSubServicoNfseServiceServicogetServicoObserveValue = (IObservableValue<Object>) PojoProperties.value("subServicoNFSe").observe(viewModel.getServico());
		bindingContext.bindValue(observeSingleSelectionCvSubServicoNFSe, codigoServicoSubServicoNfseServiceServicogetServicoObserveValue, null, null);
		
		return bindingContext;
	}
}
