/*
 * Lets the user create or edit a delivery fee: its code, name, value, a fixed-fee flag, and a
 * table of neighbourhood and municipality entries. The code, name, value and flag widgets are
 * bound with JFace data binding to the TaxaEntrega held by the view model. The table takes its
 * rows from that object's getBairros list, and the add and remove actions change that list and
 * then refresh the viewer. The municipality picked in the autocomplete is kept in the municipio
 * field, which the add button reads. OK saves through the view model and closes only when the save
 * succeeds.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.services.MunicipioService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.TaxaEntregaViewModel;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Municipio;
import br.com.velvonor.ecf.dominio.modelo.taxaEntrega.TaxaEntrega;
import br.com.velvonor.ecf.dominio.modelo.taxaEntrega.TaxaEntregaBairros;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import br.com.velvonor.ecf.telas.widgets.MunicipioAutoComplete;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;

import de.ralfebert.rcputils.tables.TableViewerBuilder;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalListener;
import org.eclipse.jface.viewers.ColumnLabelProvider;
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
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;

public class TaxaEntregaDialog extends VelvonorDialog {
	private DataBindingContext bindingContext;
	/**
	 * Gives the Bairros section and its children the forms look; it is created on the default
	 * display along with the dialog object.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private TaxaEntregaViewModel viewModel = new TaxaEntregaViewModel();
	private Text txtCodigo;
	private Text txtNome;
	private Text txtValor;
	private Text txtBairro;
	private Text txtMunicipio;
	private TableViewerBuilder tvBairros;
	private Button btnTaxaFixa;
	/**
	 * State shared by three listeners. Accepting an autocomplete proposal sets it, losing focus
	 * with blank text clears it, and the add button refuses to add while it is null.
	 */
	protected Municipio municipio;

	/**
	 * @wbp.parser.constructor
	 */
	public TaxaEntregaDialog(TaxaEntrega taxaEntrega) {
		// The given object is the one the bindings and the table work on, so typed changes are
		// written to it while the dialog is open.
		viewModel.setTaxaEntrega(taxaEntrega);
	}
	
	public TaxaEntregaDialog() {
		// A new record starts without an id, so createDialogArea later fills in its next code.
		viewModel.setTaxaEntrega(new TaxaEntrega());
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		setTitleImage(ResourceManager.getPluginImage("call/call32.png"));
		Composite container = (Composite) super.createDialogArea(parent);
		// The grid has four columns: label, field, checkbox, filler. The name and value fields
		// each span the last three.
		container.setLayout(new GridLayout(4, false));
		
		Label lblCdigo = new Label(container, SWT.NONE);
		lblCdigo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCdigo.setText("Código");
		
		txtCodigo = new NumberTextField(container, SWT.BORDER);
		GridData gd_txtCodigo = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtCodigo.widthHint = 82;
		txtCodigo.setLayoutData(gd_txtCodigo);
		
		btnTaxaFixa = new Button(container, SWT.CHECK);
		btnTaxaFixa.setText("Taxa fixa");
		// An empty label fills the fourth cell so that the Nome label starts a new row.
		new Label(container, SWT.NONE);
		
		Label lblNome = new Label(container, SWT.NONE);
		lblNome.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNome.setText("Nome");
		
		txtNome = new Text(container, SWT.BORDER);
		GridData gdTxtNome = new GridData(SWT.LEFT, SWT.CENTER, true, false, 3, 1);
		gdTxtNome.widthHint = 310;
		txtNome.setLayoutData(gdTxtNome);
		
		Label lblValor = new Label(container, SWT.NONE);
		lblValor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblValor.setText("Valor");
		
		txtValor = new MoneyTextField(container, SWT.BORDER);
		GridData gdTxtValor = new GridData(SWT.LEFT, SWT.CENTER, true, false, 3, 1);
		gdTxtValor.widthHint = 310;
		txtValor.setLayoutData(gdTxtValor);
		
		Section sctnBairros = formToolkit.createSection(container, Section.TITLE_BAR);
		// The section spans all four columns and grabs the spare vertical space for the table.
		sctnBairros.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 4, 1));
		formToolkit.paintBordersFor(sctnBairros);
		sctnBairros.setText("Bairros");
		
		Composite compositeBairros = new Composite(sctnBairros, SWT.NONE);
		formToolkit.adapt(compositeBairros);
		formToolkit.paintBordersFor(compositeBairros);
		sctnBairros.setClient(compositeBairros);
		// The grid has five columns: Bairro label and text, Município label and text, and the add
		// button. The table below spans all five.
		compositeBairros.setLayout(new GridLayout(5, false));
		
		Label lblBairro = new Label(compositeBairros, SWT.NONE);
		lblBairro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblBairro, true, true);
		lblBairro.setText("Bairro");
		
		txtBairro = new Text(compositeBairros, SWT.BORDER);
		txtBairro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtBairro, true, true);
		
		Label lblMunicpio = new Label(compositeBairros, SWT.NONE);
		lblMunicpio.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblMunicpio, true, true);
		lblMunicpio.setText("Município");
		
		txtMunicipio = new Text(compositeBairros, SWT.BORDER);
		txtMunicipio.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// Blank text on focus loss forgets the chosen municipality, which blocks adding.
				// Non-blank text keeps the last accepted municipality, even if the text was
				// edited.
				if (StringUtils.isBlank(txtMunicipio.getText()))
					municipio = null;
			}
		});
		txtMunicipio.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtMunicipio, true, true);
		new MunicipioAutoComplete(txtMunicipio, new IContentProposalListener() {
			@Override
			public void proposalAccepted(IContentProposal proposal) {
				// The proposal content must contain " - ". For example, "X - SP" splits into "X"
				// and "SP", which are used as city and state abbreviation.
				String[] cidadeEstado = proposal.getContent().split(" - ");
				
				// The lookup result replaces municipio, so the most recently accepted proposal
				// wins.
				municipio = new MunicipioService().getByCidadeEstadoSigla(cidadeEstado[0], cidadeEstado[1]);
			}
		});
		
		Button btnAdicionar = new Button(compositeBairros, SWT.NONE);
		formToolkit.adapt(btnAdicionar, true, true);
		btnAdicionar.setImage(ResourceManager.getPluginImage("funcoes/plus16.png"));
		btnAdicionar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				TaxaEntregaBairros bairro = new TaxaEntregaBairros();
				// Both a municipality and non-empty neighbourhood text are required. Otherwise the
				// error is shown and nothing is added.
				if (municipio == null || txtBairro.getText().isEmpty()) {
					setErrorMessage("Informe o bairro/município");
					return;
				}
				
				// Clears any earlier error before the duplicate scan, which may set a new one.
				setErrorMessage(null);
				bairro.setBairro(txtBairro.getText());
				bairro.setMunicipio(municipio);
				// Links the entry back to the fee being edited before it joins the list.
				bairro.setTaxaEntrega(viewModel.getTaxaEntrega());
				
				// Scans the existing entries, and the first match sets an error and returns before
				// anything is added.
				for (TaxaEntregaBairros bairros : viewModel.getTaxaEntrega().getBairros()) {
					// An entry with no neighbourhood counts as the whole municipality. It is a
					// duplicate only of another such entry whose municipality is equal.
					if (bairro.getBairro() == null) {
						if (bairros.getBairro() == null && bairros.getMunicipio().equals(bairro.getMunicipio())) {
							setErrorMessage("Município já informado.");
							bairro = null;
							return;
						}
						continue;
					}
					
					// Assumes existing entries have a non-null municipality. Existing
					// whole-municipality entries are skipped, as their neighbourhood is null.
					if (bairros.getBairro() == null)
						continue;
					// Names are compared ignoring case and municipalities with equals. So "Centro"
					// and "CENTRO" in one municipality clash, while "Centro" in two different
					// municipalities is allowed.
					if (bairros.getBairro().toLowerCase().equals(bairro.getBairro().toLowerCase()) && 
							bairros.getMunicipio().equals(bairro.getMunicipio())) {
						setErrorMessage("Bairro já informado.");
						bairro = null;
						return;
					}
				}
				
				// The row appears only after the refresh, because the viewer does not watch the
				// list.
				viewModel.getTaxaEntrega().getBairros().add(bairro);
				tvBairros.getTableViewer().refresh();
				// Only the neighbourhood text is reset, so several neighbourhoods of the same
				// municipality can be added one after another.
				txtBairro.setText("");
				txtBairro.forceFocus();
			}
		});
		
		Composite compositeTabelaBairros = formToolkit.createComposite(compositeBairros, SWT.NONE);
		// Sits on its own row below the input controls, spanning all five columns.
		compositeTabelaBairros.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 5, 1));
		formToolkit.paintBordersFor(compositeTabelaBairros);
		
		tvBairros = new TableViewerBuilder(compositeTabelaBairros, SWT.BORDER | SWT.FULL_SELECTION);
		
		Table tableBairros = tvBairros.getTable();
		tableBairros.setLinesVisible(true);
		tableBairros.setHeaderVisible(true);
		tableBairros.setToolTipText("Dê um duplo clique para editar");
		formToolkit.paintBordersFor(tableBairros);
		
		tvBairros.createColumn("Bairro", "bairro")
			.setCustomLabelProvider(new ColumnLabelProvider() {
				
				@Override
				public String getText(Object element) {
					// A null neighbourhood shows as empty text.
					return StringUtils.defaultString(((TaxaEntregaBairros) element).getBairro());
							
				}
			})
			.setPercentWidth(50)
			.build();
		
		// Uses a nested property path. The table is sorted by this column by default.
		tvBairros.createColumn("Município", "municipio.municipioSiglaEstado")
			.useAsDefaultSortColumn()
			.setPercentWidth(50)
			.build();
		
		// The rows come from the bairros list that the add and remove handlers also reach through
		// getBairros.
		tvBairros.setInput(viewModel.getTaxaEntrega().getBairros());
		
		Menu menu = new Menu(tableBairros);
		tableBairros.setMenu(menu);
		
		MenuItem mntmExcluir = new MenuItem(menu, SWT.NONE);
		mntmExcluir.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The selected table row is the entry to remove. Nothing happens when the helper
				// yields no object.
				TaxaEntregaBairros bairro = (TaxaEntregaBairros) SelectionHelper.getObject(tvBairros.getTableViewer().getSelection());
				if (bairro == null)
					return;
				
				// The entry is removed only after the user confirms.
				if (MessageHelper.openConfirm("Deseja excluir o bairro?")) {
					viewModel.getTaxaEntrega().getBairros().remove(bairro);
					tvBairros.getTableViewer().refresh();
				}
			}
		});
		mntmExcluir.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmExcluir.setText("Remover");
		
		// Only unsaved records (null id) get a generated code. This runs before binding so that
		// the first model-to-widget sync shows the code.
		if (viewModel.getTaxaEntrega().getId() == null)
			viewModel.getTaxaEntrega().setCodigo(viewModel.retornaProximoCodigo());
		
		// The binding needs every bound widget to exist already, so it runs last.
		initDataBinding();
		
		return container;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(720, 466);
	}

	@Override
	public String getTitleDialog() {
		return "Taxa de entrega";
	}

	@Override
	public String getMessageDialog() {
		return "Adicionar/editar taxa de entrega";
	}

	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("venda/money32.png");
	}
	
	@Override
	protected void okPressed() {
		// super.okPressed, which closes the dialog, runs only when the save status is OK.
		// Otherwise the dialog stays open with the entered data.
		if (viewModel.salvarRegistro().isOK()) {
			NotifierHelper.notifySuccess("Salvo com sucesso", "A taxa de entrega foi salva com sucesso.");
			super.okPressed();
		}
	}
	protected DataBindingContext initDataBinding() {
		// The context is kept in a field as well as returned.
		bindingContext = new DataBindingContext();
		IObservableValue<String> observeTextTxtCodigoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCodigo);
		// PojoProperties reads and writes plain getters and setters without change listeners. Each
		// Modify event pushes widget text into the model, but model changes made elsewhere after
		// binding are not shown.
		IObservableValue<Object> codigoTaxaEntregaServicegetCodigoObserveValue = PojoProperties.value("codigo").observe(viewModel.getTaxaEntrega());
		bindingContext.bindValue(observeTextTxtCodigoObserveWidget, codigoTaxaEntregaServicegetCodigoObserveValue, null, null);
		IObservableValue<String> observeTextNomeObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNome);
		IObservableValue<Object> nomeTaxaEntregaServicegetTaxaEntregaObserveValue = PojoProperties.value("nome").observe(viewModel.getTaxaEntrega());
		bindingContext.bindValue(observeTextNomeObserveWidget, nomeTaxaEntregaServicegetTaxaEntregaObserveValue, null, null);
		IObservableValue<String> observeTextTxtValorObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValor);
		IObservableValue<Object> valorTaxaEntregaServicegetTaxaEntregaObserveValue = PojoProperties.value("valor").observe(viewModel.getTaxaEntrega());
		// Text is converted to BigDecimal on the way in. On the way out it is converted back with
		// the converter built from 2.
		bindingContext.bindValue(observeTextTxtValorObserveWidget, valorTaxaEntregaServicegetTaxaEntregaObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));
		IObservableValue<Boolean> btnTaxaFixaObserveSelectionObserveWidget = WidgetProperties.selection().observe(btnTaxaFixa);
		IObservableValue<Object> fornecedorHandlergetFornecedorInsMunIsentoObserveValue = PojoProperties.value("padrao").observe(viewModel.getTaxaEntrega());
		// The Taxa fixa checkbox selection is bound to the fee's padrao property.
		bindingContext.bindValue(btnTaxaFixaObserveSelectionObserveWidget, fornecedorHandlergetFornecedorInsMunIsentoObserveValue, null, null);
		return bindingContext;
	}
}
