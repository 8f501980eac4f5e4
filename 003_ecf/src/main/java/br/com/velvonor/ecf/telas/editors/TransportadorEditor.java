/*
 * Builds and runs an Eclipse form editor for one transport carrier record, with sections for
 * general data, address, contact and a vehicle table, all tied to the transportador held by the
 * view model through JFace data binding. init must run first, because it puts the record into the
 * view model; addComponents then builds the widgets, fills the municipality and CEP text and calls
 * initDataBinding. Background jobs fetch an address by CEP or company data by CNPJ from web
 * services and write the results into the model. UI jobs then call initDataBinding again so the
 * widgets show the changed values. Saving, deactivating and reactivating go through the view
 * model, and each closes the editor when it succeeds.
 */
package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.exceptions.CNPJWebServiceException;
import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ValidatorHelper;
import br.com.velvonor.ecf.aplicacao.interfaces.IBuscaCEP;
import br.com.velvonor.ecf.aplicacao.services.MunicipioService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.validators.CnpjValidator;
import br.com.velvonor.ecf.aplicacao.viewmodel.TransportadorViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.VeiculoViewModel;
import br.com.velvonor.ecf.dominio.compartilhado.DadosCnpjReceita;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ContribuicaoICMSEnum;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Municipio;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Pais;
import br.com.velvonor.ecf.dominio.modelo.transportador.Veiculo;
import br.com.velvonor.ecf.infraestrutura.comunicacao.ws.CEPWebService;
import br.com.velvonor.ecf.infraestrutura.comunicacao.ws.CNPJWebService;
import br.com.velvonor.ecf.telas.dialogs.VeiculoDialog;
import br.com.velvonor.ecf.telas.editors.editorsInput.TransportadorEditorInput;
import br.com.velvonor.ecf.telas.widgets.VelvonorAutoComplete;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;
import br.com.velvonor.ecf.telas.widgets.formatter.VelvonorFormattedCepText;
import br.com.velvonor.ecf.telas.widgets.formatter.VelvonorFormattedCpfCnpjText;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ViewerProperties;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.progress.UIJob;
import org.eclipse.wb.swt.ResourceManager;

/**
 * Editor part that relies on VelvonorEditor for the save, deactivate and reactivate hooks it
 * overrides and for the title, image and button helpers it calls.
 */
public class TransportadorEditor extends VelvonorEditor {

	/**
	 * Editor id under which this editor is registered and opened by the workbench.
	 */
	public static final String ID = "br.com.velvonor.nfe.transportadorEditor";
	/**
	 * Toolkit created on the default display, so the instance must be built on a thread where that
	 * display exists; it adapts every widget to the form look.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Owns the transportador being edited; bindings, vehicle handlers, web-service results and the
	 * save, deactivate and reactivate actions all read or write the record through this object.
	 */
	private TransportadorViewModel viewModel = new TransportadorViewModel();

	/**
	 * CEP text shared between the CEP focus handler, the CNPJ lookup and the CEP job; buscarCep
	 * reads it on a worker thread, so it must be set before that method is called.
	 */
	protected String stringCep;
	private Logger log = Logger.getLogger(getClass());

	private Text txtRazaoSocial;
	private Text txtNomeFantasia;
	private Text txtCnpj;
	private Text txtInscEstadual;
	private Text txtInscMun;
	private Text txtCep;
	private Text txtbairro;
	private Text txtNumero;
	private Text txtEndereco;
	private Text txtCompl;
	private Text txtMunicipio;
	private Text txtNomeContato;
	private Text txtTelefone;
	private Text txtFax;
	private Text txtEmail;
	private TableViewer tvVeiculos;
	private ComboViewer cvContribuicaoIcms;
	private Combo comboContribuicaoIcms;

	private Text txtPais;

	private VelvonorFormattedCpfCnpjText cnpjEmpresaFormatter;
	
	private Button btnSelecionarPais;
	/**
	 * Set during a single click of the Adicionar button when a plate repeats, and reset to false
	 * right after, so it carries no state between clicks.
	 */
	private boolean flag = false;
	

	public TransportadorEditor() {
		viewModel = new TransportadorViewModel();
	}
	
	@Override
	protected void salvarRegistro() {
		if(viewModel.getTransportador() != null) {
			// Calls equals on the stored contribution, so this expects getContribuicaoIcms to
			// return a value whenever a transportador is present.
			if(viewModel.getTransportador().getContribuicaoIcms().equals(ContribuicaoICMSEnum.CONTRIBUINTE)) {
				if(txtInscEstadual.getText().isEmpty()) {
					NotifierHelper.notifyErro("Informar a inscrição estadual.");
					return;
				}
			}
		}
		// On a non-OK status nothing is shown here and the editor stays open, which leaves the
		// user's input in place.
		if(viewModel.salvarRegistro().isOK()) {
			NotifierHelper.notifySuccess("Salvo com sucesso", "O transportador foi salvo com sucesso.");
			closeThisEditor();
		}
	}

	@Override
	protected void excluirDesativarRegistro() {
		// Success shows a notification and closes the editor; any other status leaves the editor
		// open with no message from this method.
		if(viewModel.excluirDesativarRegistro().isOK()) {
			NotifierHelper.notifySuccess("Desativado com sucesso", "O usuário foi desativado com sucesso.");
			closeThisEditor();
		}
	}

	@Override
	protected void addComponents(Composite compositeTop) {

		compositeTop.setLayout(new GridLayout(1, false));

		setTitulo("Transportador");
		setImagem(ResourceManager.getPluginImage("transportadora/transp24.png"));

		// Each section gets its own composite set as its client, and each of those composites has
		// its own grid, so column counts differ between sections.
		Section sctnDadosGerais = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		sctnDadosGerais.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnDadosGerais);
		sctnDadosGerais.setText("Dados Gerais");
		sctnDadosGerais.setExpanded(true);

		Composite compositeDadosGerais = formToolkit.createComposite(sctnDadosGerais, SWT.NONE);
		formToolkit.paintBordersFor(compositeDadosGerais);
		sctnDadosGerais.setClient(compositeDadosGerais);
		// Nine columns: the razão social and nome fantasia texts span eight cells next to their
		// labels, and later rows pack CNPJ, the lookup button, the ICMS combo and both
		// registrations into the same grid.
		compositeDadosGerais.setLayout(new GridLayout(9, false));
		
		Label lblRazoSocial = new Label(compositeDadosGerais, SWT.NONE);
		lblRazoSocial.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblRazoSocial, true, true);
		lblRazoSocial.setText("Razão social");
		
		txtRazaoSocial = new Text(compositeDadosGerais, SWT.BORDER);
		txtRazaoSocial.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 8, 1));
		formToolkit.adapt(txtRazaoSocial, true, true);
		
		Label lblNomeFantasia = new Label(compositeDadosGerais, SWT.NONE);
		lblNomeFantasia.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblNomeFantasia, true, true);
		lblNomeFantasia.setText("Nome fantasia");
		
		txtNomeFantasia = new Text(compositeDadosGerais, SWT.BORDER);
		txtNomeFantasia.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 8, 1));
		formToolkit.adapt(txtNomeFantasia, true, true);
		
		Label lblCnpj = new Label(compositeDadosGerais, SWT.NONE);
		lblCnpj.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCnpj, true, true);
		lblCnpj.setText("CNPJ");
		

		// The formatter applies the CNPJ mask to its own Text, and that inner control is what the
		// layout, the focus listener and the binding use.
		cnpjEmpresaFormatter = new VelvonorFormattedCpfCnpjText(compositeDadosGerais, SWT.BORDER);
		cnpjEmpresaFormatter.setMascaraCnpj();
		txtCnpj = cnpjEmpresaFormatter.getControl();
		GridData gdTxtCnpj = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtCnpj.widthHint = 100;
		txtCnpj.setLayoutData(gdTxtCnpj);
		formToolkit.adapt(txtCnpj, true, true);
		txtCnpj.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// Non-digits are stripped before validation, e.g. "12.345.678/0001-90" becomes
				// "12345678000190"; the check is skipped when no digit is left, so leaving a field
				// with only mask characters does nothing.
				if (!txtCnpj.getText().isEmpty() && StringUtils.isNotBlank(txtCnpj.getText().replaceAll("[^0-9]", ""))) {
					ValidatorHelper.isCnpjValido(txtCnpj.getText().replaceAll("[^0-9]", ""));
				}
			}
		});
		

		Button btnConsultarCNPJ = new Button(compositeDadosGerais, SWT.NONE);
		btnConsultarCNPJ.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Runs the lookup on the CNPJ stored in the model, not the raw text, so it depends
				// on the binding having already converted what was typed.
				buscaDadosByCnpj();
			}
		});
		btnConsultarCNPJ.setText("Buscar dados CNPJ");
		btnConsultarCNPJ.setImage(ImageEnum.ICONE_GLOBO.getImage());
		formToolkit.adapt(btnConsultarCNPJ, true, true);
		
		Label lblContribuinteIcms = new Label(compositeDadosGerais, SWT.NONE);
		lblContribuinteIcms.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblContribuinteIcms.setText("Contribuição ICMS");
		formToolkit.adapt(lblContribuinteIcms, true, true);
		
		// Read-only combo listing every ContribuicaoICMSEnum constant in declaration order,
		// labelled by getDescricao; its selection is bound to the model's contribuicaoIcms in
		// initDataBinding.
		cvContribuicaoIcms = new ComboViewer(compositeDadosGerais, SWT.READ_ONLY);
		cvContribuicaoIcms.setContentProvider(ArrayContentProvider.getInstance());
		cvContribuicaoIcms.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return String.valueOf(((ContribuicaoICMSEnum) element).getDescricao());
			}
		});
		cvContribuicaoIcms.setInput(ContribuicaoICMSEnum.values());
		comboContribuicaoIcms = cvContribuicaoIcms.getCombo();
		comboContribuicaoIcms.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(comboContribuicaoIcms, true, true);
		comboContribuicaoIcms.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// ISENTO disables the state registration field and returns early; the check reads
				// the contribution already stored in the model, not the combo text.
				if((viewModel.getTransportador() != null) && viewModel.getTransportador().getContribuicaoIcms().equals(ContribuicaoICMSEnum.ISENTO)) {
					txtInscEstadual.setEnabled(false);
					return;
				}
				// CONTRIBUINTE and NAO_CONTRIBUINTE both turn the field back on, so the field is
				// disabled only for ISENTO.
				if((viewModel.getTransportador() != null) && viewModel.getTransportador().getContribuicaoIcms().equals(ContribuicaoICMSEnum.CONTRIBUINTE) || viewModel.getTransportador().getContribuicaoIcms().equals(ContribuicaoICMSEnum.NAO_CONTRIBUINTE)) {
					txtInscEstadual.setEnabled(true);
					return;
				}
			}
		});
		
		
		Label lblInscricaEstadual = new Label(compositeDadosGerais, SWT.NONE);
		lblInscricaEstadual.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblInscricaEstadual, true, true);
		lblInscricaEstadual.setText("Insc. estadual");

		// NumberTextField is used for both registrations and for the address number, so those
		// fields go through that widget's input handling instead of a plain Text.
		txtInscEstadual = new NumberTextField(compositeDadosGerais, SWT.BORDER);
		GridData gdTxtInscEstadual = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtInscEstadual.widthHint = 90;
		txtInscEstadual.setLayoutData(gdTxtInscEstadual);
		// Sets the starting enabled state from the contribution stored when the widgets are built,
		// following the same ISENTO rule as the combo listener.
		if((viewModel.getTransportador() != null) && viewModel.getTransportador().getContribuicaoIcms().equals(ContribuicaoICMSEnum.ISENTO)) {
			txtInscEstadual.setEnabled(false);
		}else {
			txtInscEstadual.setEnabled(true);
		}
		formToolkit.adapt(txtInscEstadual, true, true);
		
		Label lblInscricaoMunicipal = new Label(compositeDadosGerais, SWT.NONE);
		lblInscricaoMunicipal.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblInscricaoMunicipal, true, true);
		lblInscricaoMunicipal.setText("Insc. municipal");

		txtInscMun = new NumberTextField(compositeDadosGerais, SWT.BORDER);
		GridData gdTxtInscMun = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtInscMun.widthHint = 90;
		txtInscMun.setLayoutData(gdTxtInscMun);
		formToolkit.adapt(txtInscMun, true, true);
		

		Section sctnEndereco = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		sctnEndereco.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnEndereco);
		sctnEndereco.setText("Endereço");
		sctnEndereco.setExpanded(true);

		Composite compositeEndereco = formToolkit.createComposite(sctnEndereco, SWT.NONE);
		formToolkit.paintBordersFor(compositeEndereco);
		sctnEndereco.setClient(compositeEndereco);
		// Five columns: label, field, label, field, and one spare cell, which lets the number and
		// complement fields span two cells.
		compositeEndereco.setLayout(new GridLayout(5, false));
		
		Label lblCep = new Label(compositeEndereco, SWT.NONE);
		lblCep.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCep, true, true);
		lblCep.setText("CEP");
		
		// Masked CEP control; the mask text is what the length check and the stored value below
		// work from.
		txtCep = new VelvonorFormattedCepText(compositeEndereco, SWT.BORDER).getControl();
		txtCep.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				// Keeps the current text when the field gains focus, so stringCep matches the
				// field even before focus is lost.
				stringCep = txtCep.getText();
			}

			@Override
			public void focusLost(FocusEvent e) {
				stringCep = txtCep.getText();
				// Starts a lookup only when the trimmed text has nine characters, as in
				// "12345-678"; the model then stores "12345678" with the hyphen removed, and
				// buscarCep uses the hyphenated stringCep.
				if (stringCep.trim().length() == 9) {
					if (StringUtils.isNotBlank(stringCep)) {
						viewModel.getTransportador().setCep(stringCep.replace("-", ""));
						buscarCep();
					}
				}
			}
		});
		txtCep.setToolTipText("Insira o CEP, sem traço, pressione TAB para que seja feita a busca do endereço do CEP informado.");
		// Nine characters fit a full masked CEP with its hyphen; the length check in focusLost
		// depends on this limit.
		txtCep.setTextLimit(9);
		GridData gdTxtCep = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdTxtCep.widthHint = 150;
		txtCep.setLayoutData(gdTxtCep);
		formToolkit.adapt(txtCep, true, true);
		
		// Three empty labels fill the rest of the five-column row after the CEP label and field,
		// so Bairro starts a new row.
		new Label(compositeEndereco, SWT.NONE);
		new Label(compositeEndereco, SWT.NONE);
		new Label(compositeEndereco, SWT.NONE);
		
		Label lblBairro = new Label(compositeEndereco, SWT.NONE);
		lblBairro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblBairro, true, true);
		lblBairro.setText("Bairro");
		
		txtbairro = new Text(compositeEndereco, SWT.BORDER);
		txtbairro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtbairro, true, true);
		
		Label lblNumero = new Label(compositeEndereco, SWT.NONE);
		lblNumero.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblNumero, true, true);
		lblNumero.setText("Número");

		txtNumero = new NumberTextField(compositeEndereco, SWT.BORDER);
		txtNumero.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		formToolkit.adapt(txtNumero, true, true);
		
		Label lblEndereo = new Label(compositeEndereco, SWT.NONE);
		lblEndereo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblEndereo, true, true);
		lblEndereo.setText("Endereço");

		txtEndereco = new Text(compositeEndereco, SWT.BORDER);
		txtEndereco.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtEndereco, true, true);
		
		Label lblCompl = new Label(compositeEndereco, SWT.NONE);
		lblCompl.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCompl, true, true);
		lblCompl.setText("Compl.");
		
		txtCompl = new Text(compositeEndereco, SWT.BORDER);
		txtCompl.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		formToolkit.adapt(txtCompl, true, true);
		
		Label lblMunicipio = new Label(compositeEndereco, SWT.NONE);
		lblMunicipio.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblMunicipio, true, true);
		lblMunicipio.setText("Municipio");
		
		txtMunicipio = new Text(compositeEndereco, SWT.BORDER);
		txtMunicipio.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtMunicipio, true, true);

		// Proposals are loaded once, when the widgets are built; municipalities added later will
		// not appear until the editor is opened again.
		String[] listaProposal = new MunicipioService().getListaProposal();
		VelvonorAutoComplete gAutoComplete = new VelvonorAutoComplete(txtMunicipio, new TextContentAdapter(), listaProposal);
		gAutoComplete.addListener(proposal -> {
			// Each proposal is expected to read "city - state abbreviation", e.g. "Campinas - SP"
			// splits into "Campinas" and "SP", which are passed on to find the Municipio.
			String[] cidadeEstado = proposal.getContent().split(" - ");
			viewModel.getTransportador().setMunicipio(new MunicipioService().getByCidadeEstadoSigla(cidadeEstado[0], cidadeEstado[1]));
			
			// Only a municipality that was found updates the exterior state; if the lookup returns
			// null, the municipality is cleared and the enabled widgets stay as they were.
			if (viewModel.getTransportador().getMunicipio() != null) {
				habilitaCamposExterior(viewModel.getTransportador().isExterior());
			}
		});
		
		Label lblPais = new Label(compositeEndereco, SWT.NONE);
		lblPais.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblPais, true, true);
		lblPais.setText("País");
		
		txtPais = new Text(compositeEndereco, SWT.BORDER);
		// Always disabled for typing; the name comes from the país chosen in the dialog and
		// reaches the widget through the "pais.nome" binding.
		txtPais.setEnabled(false);
		txtPais.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtPais.setMessage("Preencha caso o transportador seja do exterior");
		formToolkit.adapt(txtPais, true, true);
		
		btnSelecionarPais = new Button(compositeEndereco, SWT.NONE);
		btnSelecionarPais.addSelectionListener(new SelectionAdapter() {
		
			@Override
			public void widgetSelected(SelectionEvent e) {
				Pais paisSelecionado = DialogHelper.openPaisSelectionDialog();
				// Cancelling the dialog keeps the current país, but the rebinding below still
				// runs.
				if (paisSelecionado != null) {
					viewModel.getTransportador().setPais(paisSelecionado);
				}
				// Rebinding copies the model into the widgets again, which is how the chosen
				// country name appears in txtPais.
				initDataBinding();
			}
		});
		// Starts disabled; only habilitaCamposExterior turns it on, and it does so for exterior
		// records.
		btnSelecionarPais.setEnabled(false);
		formToolkit.adapt(btnSelecionarPais, true, true);
		btnSelecionarPais.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		

		Section sctnContato = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		sctnContato.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnContato);
		sctnContato.setText("Contato");
		sctnContato.setExpanded(true);

		Composite compositeContato = formToolkit.createComposite(sctnContato, SWT.NONE);
		formToolkit.paintBordersFor(compositeContato);
		sctnContato.setClient(compositeContato);
		// Eight columns hold the four label and field pairs of the contact section on one row.
		compositeContato.setLayout(new GridLayout(8, false));
		
		Label lblNomeDoContato = new Label(compositeContato, SWT.NONE);
		lblNomeDoContato.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblNomeDoContato, true, true);
		lblNomeDoContato.setText("Nome do contato");

		txtNomeContato = new Text(compositeContato, SWT.BORDER);
		GridData gdTxtNomeContato = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtNomeContato.widthHint = 254;
		txtNomeContato.setLayoutData(gdTxtNomeContato);
		formToolkit.adapt(txtNomeContato, true, true);
		
		Label lblTelefone = new Label(compositeContato, SWT.NONE);
		lblTelefone.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTelefone, true, true);
		lblTelefone.setText("Telefone");

		txtTelefone = new Text(compositeContato, SWT.BORDER);
		GridData gdTxtTelefone = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtTelefone.widthHint = 120;
		txtTelefone.setLayoutData(gdTxtTelefone);
		formToolkit.adapt(txtTelefone, true, true);
		
		Label lblFax = new Label(compositeContato, SWT.NONE);
		lblFax.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblFax, true, true);
		lblFax.setText("Fax");

		txtFax = new Text(compositeContato, SWT.BORDER);
		GridData gdTxtFax = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtFax.widthHint = 122;
		txtFax.setLayoutData(gdTxtFax);
		formToolkit.adapt(txtFax, true, true);
		
		Label lblEmail = new Label(compositeContato, SWT.NONE);
		lblEmail.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblEmail, true, true);
		lblEmail.setText("Email");

		txtEmail = new Text(compositeContato, SWT.BORDER);
		GridData gdTxtEmail = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gdTxtEmail.widthHint = 180;
		txtEmail.setLayoutData(gdTxtEmail);
		formToolkit.adapt(txtEmail, true, true);

		Section sctnVeiculos = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		sctnVeiculos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1));
		formToolkit.paintBordersFor(sctnVeiculos);
		sctnVeiculos.setText("Veículos");
		sctnVeiculos.setExpanded(true);

		Composite compositeVeiculos = formToolkit.createComposite(sctnVeiculos, SWT.NONE);
		formToolkit.paintBordersFor(compositeVeiculos);
		sctnVeiculos.setClient(compositeVeiculos);
		// Three columns place the three buttons on one row, with the table spanning all three
		// cells below them.
		compositeVeiculos.setLayout(new GridLayout(3, false));

		Button btnSelecionarVeiculo = new Button(compositeVeiculos, SWT.NONE);
		btnSelecionarVeiculo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Offers every vehicle found by a new VeiculoViewModel; a vehicle already in the
				// list, as judged by contains, is not added again.
				Veiculo v = DialogHelper.openVeiculoTransportadorSelectionDialog(new VeiculoViewModel().findAll());
				if ((v != null) && !viewModel.getTransportador().getVeiculos().contains(v)) {
					// The back reference is set before the vehicle is added to the list, so the
					// vehicle already points to this transportador when the table refreshes.
					v.setTransportador(viewModel.getTransportador());
					viewModel.getTransportador().getVeiculos().add(v);
					tvVeiculos.refresh();
				}
			}
		});
		btnSelecionarVeiculo.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnSelecionarVeiculo, true, true);
		btnSelecionarVeiculo.setText("Selecionar");
		
		Button btnRemover = new Button(compositeVeiculos, SWT.NONE);
		btnRemover.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection selecao = (IStructuredSelection) tvVeiculos.getSelection();
				
				// Nothing is selected, so there is nothing to confirm or remove.
				if (selecao.isEmpty()) {
					return;
				}
				if (MessageHelper.openConfirm("Deseja remover o veículo selecionado?")) {
					Veiculo v = (Veiculo) selecao.getFirstElement();

					if (v != null) {
						// Removes the vehicle only from the transportador's list, unlike the
						// Delete key handler, which also removes it through the view model.
						if (viewModel.getTransportador().getVeiculos().contains(v)) {
							viewModel.getTransportador().getVeiculos().remove(v);
						}
						tvVeiculos.refresh();
					}
				}
			}
		});
		btnRemover.setText("Remover");
		btnRemover.setImage(ResourceManager.getPluginImage("funcoes/deletarCancelar16.png"));
		formToolkit.adapt(btnRemover, true, true);

		Button btnAdicionar = new Button(compositeVeiculos, SWT.NONE);
		btnAdicionar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				// Opens the dialog with a blank Veiculo; on OK, the vehicle is linked to this
				// transportador and checked for a repeated plate before the view model adds it.
				VeiculoDialog vd = new VeiculoDialog(new Veiculo(), viewModel.getTransportador());
				if (vd.open() == Window.OK) {
					Veiculo v = vd.getVeiculo();
					v.setTransportador(viewModel.getTransportador());
					// flag marks a duplicated plate found while iterating the vehicles
					viewModel.getTransportador().getVeiculos().forEach(temp -> {
						// Plates are compared with equals on the stored vehicle's plate, so a
						// stored vehicle with no plate would throw here; matching is exact, so a
						// different case or spacing counts as a new plate.
						if((temp.getPlaca().equals(v.getPlaca()))) {
							NotifierHelper.notifyWarn("Atenção!", "Já existe um veículo cadastrado com essa placa!");
							flag = true;
							// This return only ends the lambda call for the current vehicle, so
							// the forEach goes on; a second match would warn again, and the flag
							// is what carries the result out of the loop.
							return;
						}
					});
					// With no repeated plate, the view model adds the vehicle, and the table
					// reflects it after the refresh below.
					if(!flag) {
						viewModel.adicionarVeiculo(v);
					}
					// Reset on both paths so the next click starts clean.
					flag = false;
					tvVeiculos.refresh();
				}
			}
		});
		btnAdicionar.setImage(ResourceManager.getPluginImage("funcoes/plus16.png"));
		btnAdicionar.setText("Adicionar");
		formToolkit.adapt(btnAdicionar, true, true);

		tvVeiculos = new TableViewer(compositeVeiculos, SWT.BORDER | SWT.FULL_SELECTION);
		Table tableVeiculos = tvVeiculos.getTable();
		formToolkit.adapt(tableVeiculos, true, true);
		tableVeiculos.addMouseListener(new MouseAdapter() {
		
			// Edits the selected vehicle in place through the dialog; the table is refreshed only
			// on OK.
			public void mouseDoubleClick(MouseEvent e) {
				IStructuredSelection selecao = (IStructuredSelection) tvVeiculos.getSelection();
				if (selecao.isEmpty()) {
					return;
				}
				Veiculo veiculo = (Veiculo) selecao.getFirstElement();
				VeiculoDialog vd = new VeiculoDialog(veiculo, viewModel.getTransportador());
				if (vd.open() == Window.OK) {
					tvVeiculos.refresh();
				}
			}
		});
		tableVeiculos.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Compares the typed character with SWT.DEL, so only the Delete key removes a row
				// and Backspace does nothing.
				if (e.character == SWT.DEL) {
					IStructuredSelection selecao = (IStructuredSelection) tvVeiculos.getSelection();
					if (selecao.isEmpty()) {
						return;
					}
					Veiculo v = (Veiculo) selecao.getFirstElement();
					// Removes the vehicle from the record's own list and then through the view
					// model; the two calls are kept together so both sides drop it.
					viewModel.getTransportador().removerVeiculo(v);
					viewModel.removerVeiculo(v);
					tvVeiculos.refresh();
				}
			}

		});
		tableVeiculos.setHeaderVisible(true);
		tableVeiculos.setLinesVisible(true);
		tableVeiculos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));

		// Three columns show the ANTT code, the plate and the vehicle's municipality.
		TableViewerColumn tvcCodAntt = new TableViewerColumn(tvVeiculos, SWT.NONE);
		tvcCodAntt.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Veiculo veiculo = (Veiculo)element;
				return veiculo.getCodigoAntt();
			}
		});
		TableColumn tblclmnAntt = tvcCodAntt.getColumn();
		tblclmnAntt.setWidth(188);
		tblclmnAntt.setText("ANTT");
		
		TableViewerColumn tvcPlacaVeiculo = new TableViewerColumn(tvVeiculos, SWT.NONE);
		tvcPlacaVeiculo.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public String getText(Object element) {
				Veiculo veiculo = (Veiculo)element;
				return veiculo.getPlaca();
			}
		});

		TableColumn tblclmnPlaca = tvcPlacaVeiculo.getColumn();
		tblclmnPlaca.setWidth(146);
		tblclmnPlaca.setText("Placa");
		
		TableViewerColumn tvcMunicipio = new TableViewerColumn(tvVeiculos, SWT.NONE);
		tvcMunicipio.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Veiculo veiculo = (Veiculo)element;
				// Calls getMunicipio on each row with no null check, so every vehicle in the table
				// must have a municipality.
				return veiculo.getMunicipio().getMunicipioSiglaEstado();
			}
		});
		TableColumn tblclmnMunicipio = tvcMunicipio.getColumn();
		tblclmnMunicipio.setWidth(166);
		tblclmnMunicipio.setText("Municipio");
		
		// Reactivation closes the editor only when the view model returns OK; the isDesativado
		// flag is passed along with the action.
		addBotaoReativar(new Action() {
			@Override
			public void run() {
				if (viewModel.reativarRegistro().isOK()) {
					MessageHelper.openInformation("Transportador reativado com sucesso!");
					closeThisEditor();
				}
			}
		}, viewModel.isDesativado());
		
		// Sets the municipality and CEP text before binding, and applies the exterior state, only
		// when a municipality is already stored on the record.
		if (viewModel.getTransportador() != null) {
			Municipio mun = viewModel.getTransportador().getMunicipio();
			if (mun != null) {
				// Shows "city - state name", which differs from the "city - abbreviation" text
				// used by the autocomplete proposals.
				txtMunicipio.setText(mun.getNome() + " - " + mun.getEstado().getNome());
				txtCep.setText(viewModel.getTransportador().getCep());
				habilitaCamposExterior(viewModel.getTransportador().isExterior());
			}
		}
		// Binding comes last, because it needs every widget created above and it copies the model
		// values into them.
		initDataBinding();
		
	}

	/**
	 * Must run before addComponents: the transportador stored here is what the widget setup and
	 * every binding read.
	 */
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		TransportadorEditorInput inp = (TransportadorEditorInput) input;
		viewModel.setTransportador(inp.getTransportador());
		// The deactivate option is offered only for a record that has an id and is still active.
		setShowDesativar(viewModel.getTransportador().getId() != null && !viewModel.isDesativado());
		setSite(site);
		setInput(input);
	}

	@Override
	protected void setAsyncFocus() {
		if ((txtRazaoSocial != null) && !txtRazaoSocial.isDisposed()) {
			txtRazaoSocial.setFocus();
		}
	}
	
	@Override
	public boolean isDirty() {
		return viewModel.isDirty();
	}
	
	/**
	 * Looks up an address by stringCep on a background job, then applies the result on the UI
	 * thread. The job changes the transportador off the UI thread; widget updates happen only in
	 * the UI jobs scheduled from the done listener.
	 */
	protected void buscarCep() {
		Job jobBuscarCep = new Job("Buscando pelo CEP...") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// Progress totals 100 units, but only 20 + 20 + 30 = 70 are reported before
					// done() completes the task.
					monitor.beginTask("Aguarde enquanto o sistema encontra o endereço", 100);
					monitor.worked(20);
					IBuscaCEP buscaCep = CEPWebService.getCep(stringCep);
					monitor.worked(20);
					// The web-service result writes the address fields straight into the
					// transportador; the widgets only show them after initDataBinding runs in the
					// UI job.
					buscaCep.setLogradouroTransportador(viewModel.getTransportador());
					monitor.worked(30);
					monitor.done();
					return Status.OK_STATUS;
				} catch (Exception e) {
					log.error("Ocorreu um erro ao buscar o CEP do cliente", e);
					// The job runs off the UI thread, so the warning goes through asyncExec on the
					// display.
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							NotifierHelper.notifyWarn("Erro", "O CEP inserido não foi encontrado. Preencha o endereço manualmente");
						}
					});
					
					// CANCEL_STATUS sends the done listener into its non-OK branch, which rebinds
					// and selects the CEP text so the user can type it again.
					return Status.CANCEL_STATUS;
				}
			}
		};
		jobBuscarCep.setUser(true);
		jobBuscarCep.schedule();
		// The listener starts one of two UI jobs depending on the job result: a full refresh after
		// success, or a rebind and CEP selection after a failure.
		jobBuscarCep.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				UIJob job = new UIJob("Atualizando tela") {
					@Override
					public IStatus runInUIThread(IProgressMonitor monitor) {
						try {
							// The municipality text is filled by hand because no binding covers
							// txtMunicipio; it uses the same "city - state name" format as
							// addComponents.
							if (viewModel.getTransportador() != null && (viewModel.getTransportador().getMunicipio() != null)) {
								Municipio mun = viewModel.getTransportador().getMunicipio();
								txtMunicipio.setText(mun.getNome() + " - " + mun.getEstado().getNome());
							}
							// Also set directly before rebinding; the bairro binding then keeps
							// the widget and the model in step.
							txtbairro.setText(viewModel.getTransportador().getBairro());
							
							initDataBinding();
							return Status.OK_STATUS;
						} catch (Exception e) {
							// Exceptions in the refresh, e.g. from a null bairro or transportador,
							// end as an error status from the UI job and are not thrown.
							return MessageHelper.createErrorStatus(e.getMessage());
						}
					}
				};
				if (event.getResult().isOK()) {
					job.schedule();
				}else {
					new UIJob("") {
						@Override
						public IStatus runInUIThread(IProgressMonitor monitor) {
							initDataBinding();
							txtCep.selectAll();
							return Status.OK_STATUS;
						}
					}.schedule();
				}
			}
		});
	}

	@SuppressWarnings("unused")
	private void limparEnderecoCepException() {
		viewModel.getTransportador().setMunicipio(null);
		viewModel.getTransportador().setBairro(null);
		viewModel.getTransportador().setEndereco(null);
		viewModel.getTransportador().setComplemento(null);
	}
	
	/**
	 * Validates the CNPJ stored in the model, fetches the company data on a background job, and on
	 * success chains a CEP lookup and shows a reminder that the state registration must be checked
	 * by hand.
	 */
	protected void buscaDadosByCnpj() {
		if(viewModel.getTransportador().getCnpj() == null) return;
		// An empty or invalid CNPJ shows a warning and starts no job; a null CNPJ returns at the
		// line above without any message.
		if(!viewModel.getTransportador().getCnpj().isEmpty() && new CnpjValidator().isValid(viewModel.getTransportador().getCnpj(), null)) {
			Job jobBuscaDadosByCnpj = new Job("Buscando pelo Cnpj...") {
	
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					try {
						// -1 is IProgressMonitor.UNKNOWN, so the progress shows as indeterminate
						// while the service runs.
						monitor.beginTask("Aguarde enquanto o sistema busca os dados do transportador", -1);
	
						DadosCnpjReceita dados = CNPJWebService.getDadosCNPJWebService(viewModel.getTransportador().getCnpj());
						if(dados != null) {
							// The service result copies its fields into the transportador on the
							// worker thread; this can include a CEP, which the UI step uses next.
							dados.setDadosTransportador(viewModel.getTransportador());
							monitor.done();
							return Status.OK_STATUS;
						}else
							return Status.CANCEL_STATUS;
					} catch (CNPJWebServiceException e1) {
						log.error(e1);
						// Uses the exception message, or the localized message if that is null, as
						// the error status text.
						return MessageHelper.createErrorStatus(e1.getMessage() != null ? e1.getMessage() : e1.getLocalizedMessage());
					}
				}
	
			};
			jobBuscaDadosByCnpj.setUser(true);
			jobBuscaDadosByCnpj.schedule();
			jobBuscaDadosByCnpj.addJobChangeListener(new JobChangeAdapter() {
	
				@Override
				public void done(IJobChangeEvent event) {
					UIJob job = new UIJob("Atualizando tela") {
	
						@Override
						public IStatus runInUIThread(IProgressMonitor monitor) {
							// A lookup that filled the CEP copies it into stringCep before
							// chaining buscarCep, since that job reads the field and not the
							// model.
							if(StringUtils.isNotEmpty(viewModel.getTransportador().getCep())) {
								stringCep = viewModel.getTransportador().getCep();
								buscarCep();
							}
							
							// Shown after every successful CNPJ lookup, even when no CEP was
							// returned.
							MessageHelper.openWarning("A busca não traz informações sobre a inscrição estadual.\n\nDevem ser verificadas e revisadas essas e todas as demais informações para um cadastro correto do transportador.");
							return Status.OK_STATUS;
						}
					};
					// Cancelled or failed lookups skip the UI step, so neither the chained CEP
					// search nor the warning runs.
					if (event.getResult().isOK()) {
						job.schedule();
					}
				}
			});
		}else
			NotifierHelper.notifyWarn("Atenção!", "CNPJ inválido para consulta.");
	}
	
	/**
	 * Switches the form between domestic and foreign records. Exterior turns on the country
	 * button, turns off the Brazilian identifiers and fixes the ICMS contribution; domestic clears
	 * the país. It then rebinds so the widgets show the model changes.
	 */
	private void habilitaCamposExterior(boolean isExterior) {
		btnSelecionarPais.setEnabled(isExterior);
		txtCnpj.setEnabled(!isExterior);
		txtCep.setEnabled(!isExterior);
		txtInscMun.setEnabled(!isExterior);
		// The state registration stays enabled only for a domestic record whose contribution is
		// not ISENTO, matching the rule used by the combo listener.
		txtInscEstadual.setEnabled(!isExterior && viewModel.getTransportador() != null && !viewModel.getTransportador().getContribuicaoIcms().equals(ContribuicaoICMSEnum.ISENTO));
		comboContribuicaoIcms.setEnabled(!isExterior);

		if (isExterior) {
			// The combo and the model are both set to the third constant in declaration order,
			// index 2, which keeps the visible selection and the stored value the same.
			comboContribuicaoIcms.select(2);
			viewModel.getTransportador().setContribuicaoIcms(ContribuicaoICMSEnum.values()[2]);
		} else {
			// A domestic record keeps no país, so the disabled country field shows empty after the
			// rebind.
			viewModel.getTransportador().setPais(null);
		}
		
		// Rebinding copies the new contribution and país values into the widgets.
		initDataBinding();
	}
	
	
	/**
	 * Creates a new context each call and binds every form field to the transportador currently in
	 * the view model. When bound, each field takes the model's value, so calling this again
	 * refreshes the form after code outside the widgets changes the record.
	 */
	protected DataBindingContext initDataBinding() {
		DataBindingContext bindingContext = new DataBindingContext();
		IObservableValue txtRazaoSocialObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtRazaoSocial);
		// Each field pairs a text-on-Modify observable with a POJO property of the transportador,
		// so every keystroke is written to the model.
		IObservableValue transportadorServicegetTransportadorRazaoSocialObserveValue = PojoProperties.value("razaoSocial").observe(viewModel.getTransportador());
		bindingContext.bindValue(txtRazaoSocialObserveTextObserveWidget, transportadorServicegetTransportadorRazaoSocialObserveValue, null, null);
		IObservableValue txtNomeFantasiaObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNomeFantasia);
		IObservableValue transportadorServicegetTransportadorNomeFantasiaObserveValue = PojoProperties.value("nomeFantasia").observe(viewModel.getTransportador());
		bindingContext.bindValue(txtNomeFantasiaObserveTextObserveWidget, transportadorServicegetTransportadorNomeFantasiaObserveValue, null, null);
		IObservableValue txtCnpjObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCnpj);
		IObservableValue transportadorServicegetTransportadorCnpjObserveValue = PojoProperties.value("cnpj").observe(viewModel.getTransportador());
		// CNPJ goes through converters in both directions, so the model holds the value produced
		// by stringToCpfCnpjConverter rather than the masked text.
		bindingContext.bindValue(txtCnpjObserveTextObserveWidget, 
				transportadorServicegetTransportadorCnpjObserveValue,
				DataBindHelper.cpfCnpjToStringConvert(), 
				DataBindHelper.stringToCpfCnpjConverter());
		IObservableValue txtInscEstadualObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtInscEstadual);
		IObservableValue 
		transportadorServicegetTransportadorInscricaoEstadualObserveValue = PojoProperties.value("inscricaoEstadual").observe(viewModel.getTransportador());
		bindingContext.bindValue(txtInscEstadualObserveTextObserveWidget,
				transportadorServicegetTransportadorInscricaoEstadualObserveValue, null, null);
		IObservableValue txtInscMunObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtInscMun);
		IObservableValue transportadorServicegetTransportadorInscricaoMunicipalObserveValue = PojoProperties.value("inscricaoMunicipal").observe(viewModel.getTransportador());
		bindingContext.bindValue(txtInscMunObserveTextObserveWidget, transportadorServicegetTransportadorInscricaoMunicipalObserveValue, null, null);
		
		IObservableValue txtbairroObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtbairro);
		IObservableValue transportadorServicegetTransportadorBairroObserveValue = PojoProperties.value("bairro").observe(viewModel.getTransportador());
		bindingContext.bindValue(txtbairroObserveTextObserveWidget, transportadorServicegetTransportadorBairroObserveValue, null, null);
		
		IObservableValue txtNumeroObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumero);
		IObservableValue transportadorServicegetTransportadorNumeroObserveValue = PojoProperties.value("numero").observe(viewModel.getTransportador());
		bindingContext.bindValue(txtNumeroObserveTextObserveWidget, transportadorServicegetTransportadorNumeroObserveValue, null, null);
		
		IObservableValue txtEnderecoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtEndereco);
		IObservableValue transportadorServicegetTransportadorEnderecoObserveValue = PojoProperties.value("endereco").observe(viewModel.getTransportador());
		bindingContext.bindValue(txtEnderecoObserveTextObserveWidget, transportadorServicegetTransportadorEnderecoObserveValue, null, null);
		
		IObservableValue textObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCompl);
		IObservableValue transportadorServicegetTransportadorComplementoObserveValue = PojoProperties.value("complemento").observe(viewModel.getTransportador());
		bindingContext.bindValue(textObserveTextObserveWidget, transportadorServicegetTransportadorComplementoObserveValue, null, null);
		
		IObservableValue txtNomeContatoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNomeContato);
		IObservableValue transportadorServicegetTransportadorNomeContatoObserveValue = PojoProperties.value("nomeContato").observe(viewModel.getTransportador());
		bindingContext.bindValue(txtNomeContatoObserveTextObserveWidget, transportadorServicegetTransportadorNomeContatoObserveValue, null, null);
		IObservableValue txtTelefoneObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtTelefone);
		IObservableValue transportadorServicegetTransportadorTelefoneObserveValue = PojoProperties.value("telefone").observe(viewModel.getTransportador());
		bindingContext.bindValue(txtTelefoneObserveTextObserveWidget, transportadorServicegetTransportadorTelefoneObserveValue, null, null);
		IObservableValue txtFaxObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtFax);
		IObservableValue transportadorServicegetTransportadorFaxObserveValue = PojoProperties.value("fax").observe(viewModel.getTransportador());
		bindingContext.bindValue(txtFaxObserveTextObserveWidget, transportadorServicegetTransportadorFaxObserveValue, null, null);
		IObservableValue txtEmailObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtEmail);
		IObservableValue transportadorServicegetTransportadorEmailObserveValue = PojoProperties.value("email").observe(viewModel.getTransportador());
		bindingContext.bindValue(txtEmailObserveTextObserveWidget, transportadorServicegetTransportadorEmailObserveValue, null, null);
		
		tvVeiculos.setContentProvider(ArrayContentProvider.getInstance());
		// The table input is an observed "veiculos" list read by ArrayContentProvider, so add and
		// remove calls on the record's list appear after tvVeiculos.refresh().
		tvVeiculos.setInput(PojoProperties.list("veiculos").observe(viewModel.getTransportador()));
		IObservableValue cvContribuicaoIcmsObserveSingleSelection = ViewerProperties.singleSelection().observe(cvContribuicaoIcms);
		IObservableValue transportadorServiceTransportadorcontribuicaoIcmsObserveValue = PojoProperties.value("contribuicaoIcms").observe(viewModel.getTransportador());
		// Ties the combo's single selection to the enum value in the model; selecting an item
		// writes the constant, not its description.
		bindingContext.bindValue(cvContribuicaoIcmsObserveSingleSelection, transportadorServiceTransportadorcontribuicaoIcmsObserveValue, null, null);
		// SWT.NONE sets up no change event for the disabled país field, and "pais.nome" walks the
		// nested property, so the field shows the country name, or nothing when no país is set.
		IObservableValue txtCodPaisObserveTextObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtPais);
		IObservableValue fornecedorHandlergetFornecedorcodPaisObserveValue = PojoProperties.value("pais.nome").observe(viewModel.getTransportador());
		bindingContext.bindValue(txtCodPaisObserveTextObserveWidget, fornecedorHandlergetFornecedorcodPaisObserveValue, null, null);
		IObservableValue txtCepObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCep);
		IObservableValue transportadorServicegetTransportadorCepObserveValue = PojoProperties.value("cep").observe(viewModel.getTransportador());

		// CEP goes through converters in both directions; the focus handler stores the value
		// without the hyphen, and cepToStringConvert shapes what the widget displays.
		bindingContext.bindValue(txtCepObserveTextObserveWidget, transportadorServicegetTransportadorCepObserveValue, DataBindHelper.cepToStringConvert(), DataBindHelper.stringToCepConvert());
		return bindingContext;
	}
	
}
