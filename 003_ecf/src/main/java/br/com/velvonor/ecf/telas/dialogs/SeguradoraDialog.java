/*
 * Edits one Seguradora held by a SeguradoraViewModel. The fields are a name, a CNPJ, a yes/no
 * choice of default insurer, a check box for all companies, and a list of policy numbers.
 * initDataBinding ties the text fields, the check box and the policy table to the model. It is run
 * again whenever the dialog's own apolice property changes, so the policy field shows the new
 * value. The CNPJ is checked when its field loses focus. The default-insurer radios are read only
 * in okPressed, which may clear the flag on other default insurers and then saves through the view
 * model.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.StatusLineHelper;
import br.com.velvonor.ecf.aplicacao.validators.CnpjValidator;
import br.com.velvonor.ecf.aplicacao.viewmodel.SeguradoraViewModel;
import br.com.velvonor.ecf.dominio.modelo.seguradora.Seguradora;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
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
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;

public class SeguradoraDialog extends VelvonorDialog{

	/**
	 * Toolkit tied to the default display; it adapts each control to the forms look and paints
	 * borders for the sections and composites.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private DataBindingContext bindingContext;
	private Text txtNome;
	private Text txtCnpj;
	private Text txtApolice;
	private Button checkButtonTodasEmpresa;
	/**
	 * Created with the field, so both constructors can hand the Seguradora to it before any widget
	 * exists; each initDataBinding call reads whatever view model this field holds at that moment.
	 */
	private SeguradoraViewModel viewModel = new SeguradoraViewModel();
	private Label lblNewLabel;
	private Button btnSim;
	private Button btnNo;
	
	/**
	 * Edits a new, empty Seguradora.
	 */
	public SeguradoraDialog() {
		super(false);
		this.viewModel.setSeguradora(new Seguradora());
	}

	/**
	 * Edits the given Seguradora in place: the bindings write widget changes straight into this
	 * object, and okPressed saves it.
	 */
	public SeguradoraDialog(Seguradora seguradora) {
		super(false);
		this.viewModel.setSeguradora(seguradora);
	}

	private Section sctnTabelaDeAplices;
	private Composite composite;
	private Table tableApolices;
	private TableViewer tvApolices;
	private Button btnAdicionarApolice;
	private TableColumn tblclmnAplice;
	private TableViewerColumn tvcApolices;
	
	/**
	 * Builds two form sections: the insurer data in a three-column grid on top, and the policy
	 * list below. A Reativar button is added only for an inactive insurer. Binding is done last
	 * because initDataBinding needs txtCnpj, txtNome, txtApolice, the check box and tvApolices to
	 * exist.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		this.setTitle("Seguradora");
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(1, false));
		
		Section sctnDadosSeguradora = formToolkit.createSection(area, Section.TITLE_BAR);
		sctnDadosSeguradora.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnDadosSeguradora);
		sctnDadosSeguradora.setText("Dados Seguradora");
		
		Composite compositeTop = new Composite(sctnDadosSeguradora, SWT.NONE);
		formToolkit.adapt(compositeTop);
		formToolkit.paintBordersFor(compositeTop);
		sctnDadosSeguradora.setClient(compositeTop);
		compositeTop.setLayout(new GridLayout(3, false));
		
		Label lblNome = new Label(compositeTop, SWT.NONE);
		lblNome.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblNome, true, true);
		lblNome.setText("Nome");
		
		txtNome = new Text(compositeTop, SWT.BORDER);
		txtNome.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		
		Label lblCnpj = new Label(compositeTop, SWT.NONE);
		lblCnpj.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCnpj, true, true);
		lblCnpj.setText("CNPJ");

		// A NumberTextField is used here, but the focus check below still strips everything but
		// digits through FormatterHelper.getNumbers before counting.
		txtCnpj = new NumberTextField(compositeTop, SWT.BORDER);
		GridData gd_cnpj = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
		gd_cnpj.widthHint = 100;
		txtCnpj.addFocusListener(new FocusAdapter() {
			
			@Override
			public void focusLost(FocusEvent e) {
				if(!txtCnpj.getText().isEmpty()) {
					String cpfCnpjText = FormatterHelper.getNumbers(txtCnpj.getText());
					if(cpfCnpjText.length()==14) {
						if(!new CnpjValidator().isValid(cpfCnpjText, null) ) {
							NotifierHelper.notifyErro("Ocorreu um erro", "O CNPJ informado é inválido");
						}else {
							if(viewModel.getSeguradora().getCnpj() != null) {
								viewModel.verificarCnpj();
							}
						}
					 }else {
						 NotifierHelper.notifyErro("Ocorreu um erro", "O número informado não corresponde a um CNPJ");
					 }
				}
			}
		});
		txtCnpj.setLayoutData(gd_cnpj);
		formToolkit.adapt(txtCnpj, true, true);
		
		lblNewLabel = new Label(compositeTop, SWT.NONE);
		formToolkit.adapt(lblNewLabel, true, true);
		lblNewLabel.setText("Seguradora padr\u00E3o?");
		
		// The radios are not bound; they start from isSeguradoraPadrao, and only btnSim's state is
		// read back, in okPressed.
		btnSim = new Button(compositeTop, SWT.RADIO);
		btnSim.setSelection(viewModel.getSeguradora().isSeguradoraPadrao());
		formToolkit.adapt(btnSim, true, true);
		btnSim.setText("Sim");
		
		btnNo = new Button(compositeTop, SWT.RADIO);
		btnNo.setSelection(!viewModel.getSeguradora().isSeguradoraPadrao());
		formToolkit.adapt(btnNo, true, true);
		btnNo.setText("N\u00E3o");
		
		// Bound to the model's todasEmpresas property in initDataBinding.
		checkButtonTodasEmpresa = new Button(compositeTop, SWT.CHECK);
		checkButtonTodasEmpresa.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		checkButtonTodasEmpresa.setImage(ResourceManager.getPluginImage("funcoes/selecionar16.png"));
		checkButtonTodasEmpresa.setText("Visualizar em todas as empresas cadastradas.");
		formToolkit.adapt(checkButtonTodasEmpresa, true, true);
		
		sctnTabelaDeAplices = formToolkit.createSection(area, Section.TITLE_BAR);
		sctnTabelaDeAplices.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(sctnTabelaDeAplices);
		sctnTabelaDeAplices.setText("Tabela de ap\u00F3lices");
		
		composite = new Composite(sctnTabelaDeAplices, SWT.NONE);
		formToolkit.adapt(composite);
		formToolkit.paintBordersFor(composite);
		sctnTabelaDeAplices.setClient(composite);
		composite.setLayout(new GridLayout(3, false));
		
		Label lblApolice = new Label(composite, SWT.NONE);
		formToolkit.adapt(lblApolice, true, true);
		lblApolice.setText("Ap\u00F3lice");
		
		// Bound to this dialog's apolice property, not to the model, so typed text only stages a
		// policy until Adicionar is pressed.
		txtApolice = new Text(composite, SWT.BORDER);
		txtApolice.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		btnAdicionarApolice = new Button(composite, SWT.NONE);
		btnAdicionarApolice.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(viewModel.getSeguradora().getApolices() == null) {
					viewModel.getSeguradora().setApolices(new ArrayList<String>());
				}
				if(!(apolice == null 
						|| apolice.toString().length() <= 0)
						&& !viewModel.getSeguradora().getApolices().contains(apolice)) {
						viewModel.getSeguradora().getApolices().add(apolice.toString());
						tvApolices.refresh();
						apolice = new String();
						initDataBinding();
				}
			}
		});
		
		btnAdicionarApolice.setImage(ResourceManager.getPluginImage("funcoes/plus16.png"));
		formToolkit.adapt(btnAdicionarApolice, true, true);
		btnAdicionarApolice.setText("Adicionar");
		
		tvApolices = new TableViewer(composite, SWT.BORDER | SWT.FULL_SELECTION);
		tvApolices.addDoubleClickListener(new IDoubleClickListener() {
			// Copies the double-clicked policy into apolice and rebinds so it appears in the text
			// field; the list entry itself is left unchanged.
			public void doubleClick(DoubleClickEvent event) {
				String apoliceSelecionada = (String) SelectionHelper.getObject(tvApolices.getSelection());
				if(apoliceSelecionada != null) {
					apolice = apoliceSelecionada;
				}
				initDataBinding();
			}
		});
		tableApolices = tvApolices.getTable();
		tableApolices.setHeaderVisible(true);
		tableApolices.setLinesVisible(true);
		tableApolices.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		formToolkit.paintBordersFor(tableApolices);
		
		tvcApolices = new TableViewerColumn(tvApolices, SWT.NONE);
		tblclmnAplice = tvcApolices.getColumn();
		// Shows each policy string through the default label text.
		tvcApolices.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return super.getText(element);
			}
		});
		tblclmnAplice.setWidth(380);
		tblclmnAplice.setText("Ap\u00F3lice");
		
		Menu menu = new Menu(tableApolices);
		tableApolices.setMenu(menu);
		
		MenuItem mntmRemover = new MenuItem(menu, SWT.NONE);
		mntmRemover.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String apoliceSelecionada = (String) SelectionHelper.getObject(tvApolices.getSelection());
				if(apoliceSelecionada != null) {
					viewModel.getSeguradora().getApolices().remove(apoliceSelecionada);
				}
				apolice = new String();
				initDataBinding();
			}
		});
		mntmRemover.setText("Remover");
		mntmRemover.setImage(ResourceManager.getPluginImage("funcoes/deletarCancelar16.png"));
		
		// Offered only for an inactive insurer; when reativarRegistro reports OK the dialog closes
		// directly, without running okPressed.
		if(!viewModel.getSeguradora().isAtiva()) {
			this.addBotao("Reativar", new Action() {
				@Override
				public void run() {
					if(viewModel.reativarRegistro().isOK()) {
						MessageHelper.openInformation("Seguradora reativada com sucesso!");
						close();
					}
				}
			}, "redo/redo16.png", true, "Reativar");
		}
		
		bindingContext = initDataBinding();
		return area;
	}
	
	@Override
	protected void okPressed() {
		List<Seguradora> allSeguradoraPadrao = viewModel.findAllSeguradoraPadrao();
		allSeguradoraPadrao.remove(viewModel.getSeguradora());
		viewModel.getSeguradora().setSeguradoraPadrao(btnSim.getSelection());
		if(!allSeguradoraPadrao.isEmpty() && btnSim.getSelection()) {
			if(MessageHelper.openConfirm("Existe outra seguradora cadastrada como padrão, deseja tornar a seguradora [" + viewModel.getSeguradora().getNome() + "] como padrão?")) {
				for(Seguradora seguradora : allSeguradoraPadrao) {
					seguradora.setSeguradoraPadrao(false);
				}
			}else {
				viewModel.getSeguradora().setSeguradoraPadrao(false);
			}
		}
		if(viewModel.salvarRegistro().isOK()) {
			NotifierHelper.notifySuccess("Salvo com sucesso", "A seguradora foi salva com sucesso.");
			StatusLineHelper.update();
			super.okPressed();
		}
	}

	/**
	 * Staging value for the policy text field, bound through PojoProperties on this dialog itself,
	 * which is why it has a public getter and setter.
	 */
	private String apolice;

	public String getApolice() {
		return apolice;
	}

	public void setApolice(String apolice) {
		this.apolice = apolice;
	}

	public SeguradoraViewModel getViewModel() {
		return viewModel;
	}

	public void setViewModel(SeguradoraViewModel viewModel) {
		this.viewModel = viewModel;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(450, 500);
	}

	/**
	 * Builds a new context on each call and binds with the default strategies. These copy model
	 * values into the widgets when binding, and after that every Modify or selection event writes
	 * back to the model. Rerunning this is how a direct assignment to apolice reaches txtApolice,
	 * because plain POJO properties send no change events. It also resets the table's content
	 * provider and input to the current apolices list.
	 */
	protected DataBindingContext initDataBinding() {
		bindingContext = new DataBindingContext();
		IObservableValue<String> observeTextTxtCnpjObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCnpj);
		IObservableValue<Object> cnpjObserveValue = PojoProperties.value("cnpj").observe(viewModel.getSeguradora());
		bindingContext.bindValue(observeTextTxtCnpjObserveWidget, cnpjObserveValue, null, null);
		IObservableValue<String> observeTextTxtNomeObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNome);
		IObservableValue<Object> nomeObserveValue = PojoProperties.value("nome").observe(viewModel.getSeguradora());
		bindingContext.bindValue(observeTextTxtNomeObserveWidget, nomeObserveValue, null, null);
		IObservableValue<String> observeTextTxtApoliceObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtApolice);
		IObservableValue<Object> bytesApoliceObserveValue = PojoProperties.value("apolice").observe(this);
		bindingContext.bindValue(observeTextTxtApoliceObserveWidget, bytesApoliceObserveValue, null, null);
		IObservableValue<Boolean> btnTodasEmpresasObserveSelectionObserveWidget = WidgetProperties.selection().observe(checkButtonTodasEmpresa);
		IObservableValue<Object> fornecedorHandlergetFornecedorTodasEmpresasObserveValue = PojoProperties.value("todasEmpresas").observe(viewModel.getSeguradora());
		bindingContext.bindValue(btnTodasEmpresasObserveSelectionObserveWidget, fornecedorHandlergetFornecedorTodasEmpresasObserveValue, null, null);
		IObservableList<Object> apolicesViewModelgetSeguradoraObserveList = PojoProperties.list("apolices").observe(viewModel.getSeguradora());
		tvApolices.setContentProvider(new ObservableListContentProvider());
		tvApolices.setInput(apolicesViewModelgetSeguradoraObserveList);
		return bindingContext;
	}

	@Override
	public String getTitleDialog() {
		return "Seguradora";
	}

	@Override
	public String getMessageDialog() {
		return "Informe os dados da seguradora";
	}

	@Override
	public Image getImageDialog() {
		return null;
	}
}
