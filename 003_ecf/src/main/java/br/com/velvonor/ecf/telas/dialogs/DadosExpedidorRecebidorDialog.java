/*
 * Shows and edits the two CT-e parties, expedidor and recebedor, for a Cte passed in by the
 * caller. createDialogArea builds two titled sections of read-only text fields, then fills them
 * from whatever parties the Cte already holds. Each search button opens a list of all clients and
 * suppliers. The pick is written straight into the Cte, optionally with one of its extra
 * addresses, and the fields are then refreshed from it. okPressed checks that the Cte holds the
 * parties the emission mode requires before the dialog may close. The Cte is shared state: every
 * selection changes it at once, not on OK.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.services.ClienteFornecedorService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.Endereco;
import br.com.velvonor.ecf.dominio.modelo.cte.Cte;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.jface.viewers.LabelProvider;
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
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;

/**
 * Dialog over a single Cte whose text widgets are never typed into by the user; only setExpeditor
 * and setRecebedor write them.
 */
public class DadosExpedidorRecebidorDialog extends VelvonorDialog {
	/**
	 * Created in initDataBinding with no bindings added, so the widgets are filled by hand rather
	 * than through data binding.
	 */
	protected DataBindingContext bindingContext;
	
	/**
	 * Owned by the caller; this dialog reads and writes its expeditor, recebedor and their CT-e
	 * specific addresses.
	 */
	private Cte cte;
	/**
	 * Created with the object on the default display and used to give every section, composite and
	 * widget the forms look.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	
	private Composite compositeExpedidor;
	private Composite compositeRecebedor;
	private Text txtRazaoSocialExpeditor;
	private Text txtCnpjExpeditor;
	private Text txtInscricaoEstadualExpeditor;
	private Text txtEnderecoExpeditor;
	private Text txtMunicipioExpeditor;
	private Text txtBairroExpeditor;
	private Text txtCepExpeditor;
	private Text txtTelefoneExpeditor;
	private Text txtRazaoSocialRecebedor;
	private Text txtCnpjRecebedor;
	private Text txtEnderecoRecebedor;
	private Text txtBairroRecebedor;
	private Text txtMunicipioRecebedor;
	private Text txtCepRecebedor;
	private Text txtTelefoneRecebedor;
	private Text txtInscricaoEstadualRecebedor;
	
	/**
	 * Chooses the rule in okPressed: true requires only the recebedor, false requires both
	 * parties.
	 */
	boolean isEmissaoNormal;

	/**
	 * isEmissaoNormal must be non-null: assigning it to the primitive field unboxes it, and a null
	 * would throw NullPointerException.
	 */
	public DadosExpedidorRecebidorDialog(Cte cte, Boolean isEmissaoNormal) {
		this.cte = cte;
		this.isEmissaoNormal = isEmissaoNormal;
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		// The base dialog area is cast to Composite so it can take a 3-column grid, which each
		// section spans fully.
		Composite compositeExpedidorRecebedor = (Composite) super.createDialogArea(parent);
		compositeExpedidorRecebedor.setLayout(new GridLayout(3, false));
		
		// Title-bar section with no toggle style, so the user cannot collapse it;
		// setExpanded(true) keeps its client composite visible.
		Section sctnExpedidor = formToolkit.createSection(compositeExpedidorRecebedor, Section.TITLE_BAR);
		sctnExpedidor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		formToolkit.paintBordersFor(sctnExpedidor);
		sctnExpedidor.setText("Expedidor");
		sctnExpedidor.setExpanded(true);
		
		compositeExpedidor = formToolkit.createComposite(sctnExpedidor, SWT.NONE);
		formToolkit.paintBordersFor(compositeExpedidor);
		sctnExpedidor.setClient(compositeExpedidor);
		// Nine columns, and every row adds up to nine: 1+7+1 for name, text and search button;
		// 1+1+1+3+1+2 for CNPJ, inscrição estadual and telefone; 1+3+1+4 for endereço and bairro;
		// 1+3+1+3 for município and CEP, plus one empty label.
		compositeExpedidor.setLayout(new GridLayout(9, false));
		
		Label lblRazaoSocialExpeditor = new Label(compositeExpedidor, SWT.NONE);
		lblRazaoSocialExpeditor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblRazaoSocialExpeditor.setText("Razão Social");
		formToolkit.adapt(lblRazaoSocialExpeditor, true, true);
		
		txtRazaoSocialExpeditor = new Text(compositeExpedidor, SWT.BORDER);
		// Read-only: the value changes only through the search button, which keeps the shown text
		// in step with the Cte.
		txtRazaoSocialExpeditor.setEditable(false);
		GridData gdTxtRazaoSocialExpeditor = new GridData(SWT.FILL, SWT.CENTER, true, false, 7, 1);
		gdTxtRazaoSocialExpeditor.widthHint = 201;
		txtRazaoSocialExpeditor.setLayoutData(gdTxtRazaoSocialExpeditor);
		formToolkit.adapt(txtRazaoSocialExpeditor, true, true);
		
		Button btnSelecioneExpeditor = new Button(compositeExpedidor, SWT.NONE);
		btnSelecioneExpeditor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				abrirSelecaoExpedidor();
			}
		});
		btnSelecioneExpeditor.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnSelecioneExpeditor, true, true);
		
		Label lblCnpjExpeditor = new Label(compositeExpedidor, SWT.NONE);
		lblCnpjExpeditor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCnpjExpeditor.setText("CNPJ");
		formToolkit.adapt(lblCnpjExpeditor, true, true);
		
		txtCnpjExpeditor = new Text(compositeExpedidor, SWT.BORDER);
		txtCnpjExpeditor.setEditable(false);
		GridData gdTxtCnpjExpeditor = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtCnpjExpeditor.widthHint = 116;
		txtCnpjExpeditor.setLayoutData(gdTxtCnpjExpeditor);
		formToolkit.adapt(txtCnpjExpeditor, true, true);
		
		Label lblInscricaoEstadualExpeditor = new Label(compositeExpedidor, SWT.NONE);
		lblInscricaoEstadualExpeditor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblInscricaoEstadualExpeditor.setText("Inscrição Estadual");
		formToolkit.adapt(lblInscricaoEstadualExpeditor, true, true);
		
		txtInscricaoEstadualExpeditor = new Text(compositeExpedidor, SWT.BORDER);
		txtInscricaoEstadualExpeditor.setEditable(false);
		GridData gd_txtInscricaoEstadualExpeditor = new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1);
		gd_txtInscricaoEstadualExpeditor.widthHint = 108;
		txtInscricaoEstadualExpeditor.setLayoutData(gd_txtInscricaoEstadualExpeditor);
		formToolkit.adapt(txtInscricaoEstadualExpeditor, true, true);
		
		Label lblTelefone = new Label(compositeExpedidor, SWT.NONE);
		lblTelefone.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblTelefone.setText("Telefone");
		formToolkit.adapt(lblTelefone, true, true);
		
		txtTelefoneExpeditor = new Text(compositeExpedidor, SWT.BORDER);
		txtTelefoneExpeditor.setEditable(false);
		GridData gdTxtTelefoneExpeditor = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		gdTxtTelefoneExpeditor.widthHint = 201;
		txtTelefoneExpeditor.setLayoutData(gdTxtTelefoneExpeditor);
		formToolkit.adapt(txtTelefoneExpeditor, true, true);
		
		Label lblEnderecoExpeditor = new Label(compositeExpedidor, SWT.NONE);
		lblEnderecoExpeditor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblEnderecoExpeditor.setText("Endereço");
		formToolkit.adapt(lblEnderecoExpeditor, true, true);
		
		txtEnderecoExpeditor = new Text(compositeExpedidor, SWT.BORDER);
		txtEnderecoExpeditor.setEditable(false);
		txtEnderecoExpeditor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		formToolkit.adapt(txtEnderecoExpeditor, true, true);
		
		Label lblBairroExpeditor = new Label(compositeExpedidor, SWT.NONE);
		lblBairroExpeditor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblBairroExpeditor.setText("Bairro");
		
		formToolkit.adapt(lblBairroExpeditor, true, true);
		
		txtBairroExpeditor = new Text(compositeExpedidor, SWT.BORDER);
		txtBairroExpeditor.setEditable(false);
		GridData gdTxtBairroExpeditor = new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1);
		gdTxtBairroExpeditor.widthHint = 178;
		txtBairroExpeditor.setLayoutData(gdTxtBairroExpeditor);
		formToolkit.adapt(txtBairroExpeditor, true, true);
		
		Label lblMunicipioExpeditor = new Label(compositeExpedidor, SWT.NONE);
		lblMunicipioExpeditor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblMunicipioExpeditor.setText("Município");
		formToolkit.adapt(lblMunicipioExpeditor, true, true);
		
		txtMunicipioExpeditor = new Text(compositeExpedidor, SWT.BORDER);
		txtMunicipioExpeditor.setEditable(false);
		txtMunicipioExpeditor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));
		formToolkit.adapt(txtMunicipioExpeditor, true, true);
		
		Label lblCepExpeditor = new Label(compositeExpedidor, SWT.NONE);
		lblCepExpeditor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCepExpeditor.setText("CEP");
		formToolkit.adapt(lblCepExpeditor, true, true);
		
		txtCepExpeditor = new Text(compositeExpedidor, SWT.BORDER);
		txtCepExpeditor.setEditable(false);
		txtCepExpeditor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		formToolkit.adapt(txtCepExpeditor, true, true);
		
		// empty cell filling the grid row
		new Label(compositeExpedidor, SWT.NONE);
		
		// Placed in the section title bar through setTextClient, not in the grid, so it takes no
		// column.
		Button btnInfexpedidor = new Button(sctnExpedidor, SWT.NONE);
		formToolkit.adapt(btnInfexpedidor, true, true);
		sctnExpedidor.setTextClient(btnInfexpedidor);
		btnInfexpedidor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The party is read at click time, so after a new selection the notes shown belong
				// to the new party; nothing opens if none is set yet.
				openObservacaoClienteDialog(cte.getExpeditor());
			}
		});
		formToolkit.adapt(btnInfexpedidor, true, true);
		btnInfexpedidor.setImage(ResourceManager.getPluginImage("funcoes/about.png"));
		btnInfexpedidor.setToolTipText("Mostrar observações do remetente");
		formToolkit.adapt(btnInfexpedidor, true, true);
		
		Section sctnRecebedor = formToolkit.createSection(compositeExpedidorRecebedor, Section.TITLE_BAR);
		sctnRecebedor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		formToolkit.paintBordersFor(sctnRecebedor);
		sctnRecebedor.setText("Recebedor");
		sctnRecebedor.setExpanded(true);
		
		compositeRecebedor = formToolkit.createComposite(sctnRecebedor, SWT.NONE);
		formToolkit.paintBordersFor(compositeRecebedor);
		sctnRecebedor.setClient(compositeRecebedor);
		// Ten columns: 1+8+1, 1+1+1+4+1+2, 1+4+1+4, and 1+4+1+3 plus one empty label, so each row
		// fills exactly ten.
		compositeRecebedor.setLayout(new GridLayout(10, false));
		
		Label lblRazaoSocialRecebedor = new Label(compositeRecebedor, SWT.NONE);
		lblRazaoSocialRecebedor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblRazaoSocialRecebedor.setText("Razão Social");
		formToolkit.adapt(lblRazaoSocialRecebedor, true, true);
		
		txtRazaoSocialRecebedor = new Text(compositeRecebedor, SWT.BORDER);
		GridData gdTxtRazaoSocialRecebedor = new GridData(SWT.FILL, SWT.CENTER, true, false, 8, 1);
		gdTxtRazaoSocialRecebedor.widthHint = 127;
		txtRazaoSocialRecebedor.setLayoutData(gdTxtRazaoSocialRecebedor);
		// Read-only like every recebedor field; only setRecebedor writes it.
		txtRazaoSocialRecebedor.setEditable(false);
		formToolkit.adapt(txtRazaoSocialRecebedor, true, true);
		
		Button btnSelecioneRecebedor = new Button(compositeRecebedor, SWT.NONE);
		btnSelecioneRecebedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				abrirSelecaoRecebedor();
			}
		});
		btnSelecioneRecebedor.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnSelecioneRecebedor, true, true);
		
		Label lblCnpjRecebedor = new Label(compositeRecebedor, SWT.NONE);
		lblCnpjRecebedor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCnpjRecebedor.setText("CNPJ");
		formToolkit.adapt(lblCnpjRecebedor, true, true);
		
		txtCnpjRecebedor = new Text(compositeRecebedor, SWT.BORDER);
		GridData gdTxtCnpjRecebedor = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtCnpjRecebedor.widthHint = 121;
		txtCnpjRecebedor.setLayoutData(gdTxtCnpjRecebedor);
		txtCnpjRecebedor.setEditable(false);
		formToolkit.adapt(txtCnpjRecebedor, true, true);
		
		Label lblInscricaoEstadualRecebedor = new Label(compositeRecebedor, SWT.NONE);
		lblInscricaoEstadualRecebedor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblInscricaoEstadualRecebedor.setText("Inscrição Estadual");
		formToolkit.adapt(lblInscricaoEstadualRecebedor, true, true);
		
		txtInscricaoEstadualRecebedor = new Text(compositeRecebedor, SWT.BORDER);
		txtInscricaoEstadualRecebedor.setEditable(false);
		txtInscricaoEstadualRecebedor.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 4, 1));
		formToolkit.adapt(txtInscricaoEstadualRecebedor, true, true);
		
		Label lblTelefoneRecebedor = new Label(compositeRecebedor, SWT.NONE);
		lblTelefoneRecebedor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblTelefoneRecebedor.setText("Telefone");
		formToolkit.adapt(lblTelefoneRecebedor, true, true);
		
		txtTelefoneRecebedor = new Text(compositeRecebedor, SWT.BORDER);
		txtTelefoneRecebedor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		txtTelefoneRecebedor.setEditable(false);
		formToolkit.adapt(txtTelefoneRecebedor, true, true);
		
		Label lblEnderecoRecebedor = new Label(compositeRecebedor, SWT.NONE);
		lblEnderecoRecebedor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblEnderecoRecebedor.setText("Endereço");
		formToolkit.adapt(lblEnderecoRecebedor, true, true);
		
		txtEnderecoRecebedor = new Text(compositeRecebedor, SWT.BORDER);
		txtEnderecoRecebedor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));
		txtEnderecoRecebedor.setEditable(false);
		formToolkit.adapt(txtEnderecoRecebedor, true, true);
		
		Label lblBairroRecebedor = new Label(compositeRecebedor, SWT.NONE);
		lblBairroRecebedor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblBairroRecebedor.setText("Bairro");
		formToolkit.adapt(lblBairroRecebedor, true, true);
		
		txtBairroRecebedor = new Text(compositeRecebedor, SWT.BORDER);
		txtBairroRecebedor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));
		txtBairroRecebedor.setEditable(false);
		formToolkit.adapt(txtBairroRecebedor, true, true);
		
		Label lblMunicipioRecebedor = new Label(compositeRecebedor, SWT.NONE);
		lblMunicipioRecebedor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblMunicipioRecebedor.setText("Município");
		formToolkit.adapt(lblMunicipioRecebedor, true, true);
		
		txtMunicipioRecebedor = new Text(compositeRecebedor, SWT.BORDER);
		txtMunicipioRecebedor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));
		txtMunicipioRecebedor.setEditable(false);
		formToolkit.adapt(txtMunicipioRecebedor, true, true);
		
		Label lblCepRecebedor = new Label(compositeRecebedor, SWT.NONE);
		lblCepRecebedor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCepRecebedor.setText("CEP");
		formToolkit.adapt(lblCepRecebedor, true, true);
		
		txtCepRecebedor = new Text(compositeRecebedor, SWT.BORDER);
		txtCepRecebedor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		txtCepRecebedor.setEditable(false);
		formToolkit.adapt(txtCepRecebedor, true, true);
		
		// empty cell filling the grid row
		new Label(compositeRecebedor, SWT.NONE);
		
		Button btnInfrecebedor = new Button(sctnRecebedor, SWT.NONE);
		btnInfrecebedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				openObservacaoClienteDialog(cte.getRecebedor());
			}
		});
		formToolkit.adapt(btnInfrecebedor, true, true);
		btnInfrecebedor.setImage(ResourceManager.getPluginImage("funcoes/about.png"));
		btnInfrecebedor.setToolTipText("Mostrar observações do recebedor");
		sctnRecebedor.setTextClient(btnInfrecebedor);
		
		// Fields are prefilled only for parties already on the Cte; a null party leaves its
		// section blank. This must run after every text field exists, since the setters write to
		// them.
		if (cte.getRecebedor() != null) {
			setRecebedor(cte.getRecebedor());
		}
		
		if (cte.getExpeditor() != null) {
			setExpeditor(cte.getExpeditor());
		}
		
		// Only creates an empty binding context; no widget is bound to the model.
		initDataBinding();
		
		return compositeExpedidorRecebedor;
	}
	
	/**
	 * Used by both title-bar buttons; a null party is ignored silently, so the info button does
	 * nothing before a party is chosen.
	 */
	public void openObservacaoClienteDialog(ClienteFornecedor clienteFornecedor) {
		if (clienteFornecedor == null) return;
		ObservacaoClienteDialog dialog = new ObservacaoClienteDialog(clienteFornecedor);
		dialog.open();
	}
	
	/**
	 * Shows the expedidor. The name falls back to nome fantasia when razão social is null or
	 * empty. The address comes from the Cte's own expedidor address when one is set, otherwise
	 * from the client record itself.
	 */
	private void setExpeditor(ClienteFornecedor expeditor) {
		if (expeditor.getRazaoSocial() != null && !(expeditor.getRazaoSocial().equals(""))) {
			txtRazaoSocialExpeditor.setText(expeditor.getRazaoSocial());
		} else {
			txtRazaoSocialExpeditor.setText(expeditor.getNomeFantasia());
		}
		
		txtCnpjExpeditor.setText(expeditor.getCpfCnpj());
		// defaultString turns a null value into an empty string, since SWT Text.setText does not
		// accept null.
		txtInscricaoEstadualExpeditor.setText(StringUtils.defaultString(expeditor.getInscricaoEstadual()));
		txtTelefoneExpeditor.setText(StringUtils.defaultString(expeditor.getTelefone()));
		
		// A Cte-specific address takes priority over the client's registered one;
		// abrirSelecaoExpedidor leaves it null unless an extra address with an id was picked.
		if (cte.getEnderecoExpedidor() != null) {
			Endereco endereco = cte.getEnderecoExpedidor();
			String numero = endereco.getNumero();
			// Street and number are joined with a comma: street "Rua A" and number "10" give "Rua
			// A, 10", while a null number gives "Rua A, " with the separator still there.
			txtEnderecoExpeditor.setText(endereco.getEndereco().concat(", ").concat(StringUtils.defaultString(numero)));
			txtBairroExpeditor.setText(endereco.getBairro());
			txtCepExpeditor.setText(StringUtils.defaultString(endereco.getCep()));
			// Município is shown in the form produced by getMunicipioSiglaEstado, which pairs it
			// with the state abbreviation.
			txtMunicipioExpeditor.setText(endereco.getMunicipio().getMunicipioSiglaEstado());
		} else {
			String numero = expeditor.getNumero();
			txtEnderecoExpeditor.setText(expeditor.getEndereco().concat(", ").concat(StringUtils.defaultString(numero)));
			txtBairroExpeditor.setText(expeditor.getBairro());
			txtCepExpeditor.setText(StringUtils.defaultString(expeditor.getCep()));
			txtMunicipioExpeditor.setText(expeditor.getMunicipio().getMunicipioSiglaEstado());	
		}
	}
	
	/**
	 * Same rules as setExpeditor, reading the recebedor fields and the Cte's recebedor address.
	 */
	private void setRecebedor(ClienteFornecedor recebedor) {
		if (recebedor.getRazaoSocial() != null && !(recebedor.getRazaoSocial().equals(""))) {
			txtRazaoSocialRecebedor.setText(recebedor.getRazaoSocial());
		} else {
			txtRazaoSocialRecebedor.setText(recebedor.getNomeFantasia());
		}
		
		txtCnpjRecebedor.setText(recebedor.getCpfCnpj());
		txtInscricaoEstadualRecebedor.setText(StringUtils.defaultString(recebedor.getInscricaoEstadual()));
		txtTelefoneRecebedor.setText(StringUtils.defaultString(recebedor.getTelefone()));
		
		if (cte.getEnderecoRecebedor() != null) {
			Endereco endereco = cte.getEnderecoRecebedor();
			String numero = endereco.getNumero();
			txtEnderecoRecebedor.setText(endereco.getEndereco().concat(", ").concat(StringUtils.defaultString(numero)));
			txtBairroRecebedor.setText(endereco.getBairro());
			txtCepRecebedor.setText(StringUtils.defaultString(endereco.getCep()));
			txtMunicipioRecebedor.setText(endereco.getMunicipio().getMunicipioSiglaEstado());
		} else {
			String numero = recebedor.getNumero();
			txtEnderecoRecebedor.setText(recebedor.getEndereco().concat(", ").concat(StringUtils.defaultString(numero)));
			txtBairroRecebedor.setText(recebedor.getBairro());
			txtCepRecebedor.setText(StringUtils.defaultString(recebedor.getCep()));
			txtMunicipioRecebedor.setText(recebedor.getMunicipio().getMunicipioSiglaEstado());
		}
	}
	
	/**
	 * Lets the user pick an expedidor from every client and supplier returned by
	 * ClienteFornecedorService.findAll, then writes it into the Cte and refreshes the section.
	 * Closing the list without OK changes nothing.
	 */
	private void abrirSelecaoExpedidor() {
		ElementListSelectionDialog dialog = new ElementListSelectionDialog(ShellHelper.getModalShell(), new LabelProvider() {
			@Override
			public String getText(Object element) {
				// Each entry reads as nome fantasia, a dash and CPF/CNPJ; String.valueOf turns a
				// null nome fantasia into the word null instead of failing.
				return new StringBuilder(String.valueOf(((ClienteFornecedor) element).getNomeFantasia())).append(" - ").append(((ClienteFornecedor) element).getCpfCnpj()).toString();
			}
		});
		dialog.setTitle("Clientes/Fornecedores");
		dialog.setMessage("Selecione um cliente ou fornecedor");
		// The full list is loaded again on each press; the list dialog filters these labels as the
		// user types.
		dialog.setElements(new ClienteFornecedorService().findAll().toArray());
		
		// OK is Window's static return code, reached here through the instance.
		if (dialog.open() == dialog.OK) {
			ClienteFornecedor expeditorSelecionado = (ClienteFornecedor) dialog.getFirstResult();
			cte.setExpeditor(expeditorSelecionado);
			// Cleared first so an address picked for a previous expedidor never stays attached to
			// the new one.
			cte.setEnderecoExpedidor(null);
			
			// only warns when the address number is not numeric
			try {
				// Integer.valueOf throws NumberFormatException for a null, empty or non-numeric
				// number such as "10A"; the warning is shown, but the selection is kept.
				Integer.valueOf(expeditorSelecionado.getNumero());
			} catch (NumberFormatException e1) {
				NotifierHelper.notifyWarn("Atenção!", "Cliente com número inválido!");
			}
			
			// An extra address is offered only when the company preference allows it and the
			// client has more than one address. Otherwise the CT-e address field stays cleared.
			if (PreferenciaHelper.getPreferenciaEmpresaLogada().isPermitirSelecaoEnderecoAdicional()) {
				// The address list from getAllEnderecos is offered only when the client reports
				// several addresses; with one address the Cte keeps the cleared value.
				if (expeditorSelecionado.temVariosEnderecos()) {
					Endereco enderecoExpedidor = DialogHelper.openEnderecoSelectionDialogList(expeditorSelecionado.getAllEnderecos());
					// A picked address is kept only if it has an id. A cancelled pick, or an
					// address without an id, leaves the Cte with no specific address, so
					// setExpeditor falls back to the client's own address.
					if (enderecoExpedidor != null && enderecoExpedidor.getId()!=null) {
						cte.setEnderecoExpedidor(enderecoExpedidor);
					}else {
						cte.setEnderecoExpedidor(null);	
					}
				}
			}
			
			// Runs after the Cte is updated, so the address branch in setExpeditor sees the
			// address just chosen.
			setExpeditor(expeditorSelecionado);
		}
	}
	
	/**
	 * Mirror of abrirSelecaoExpedidor for the recebedor, with the same list, number check and
	 * address rules; an invalid number here raises a MessageHelper warning instead of a
	 * NotifierHelper one.
	 */
	private void abrirSelecaoRecebedor() {
		ElementListSelectionDialog dialog = new ElementListSelectionDialog(ShellHelper.getModalShell(), new LabelProvider() {
			@Override
			public String getText(Object element) {
				return new StringBuilder(String.valueOf(((ClienteFornecedor) element).getNomeFantasia())).append(" - ").append(((ClienteFornecedor) element).getCpfCnpj()).toString();
			}
		});
		dialog.setTitle("Clientes/Fornecedores");
		dialog.setMessage("Selecione um cliente ou fornecedor");
		dialog.setElements(new ClienteFornecedorService().findAll().toArray());
		
		if (dialog.open() == dialog.OK) {
			ClienteFornecedor recebedorSelecionado = (ClienteFornecedor) dialog.getFirstResult();
			cte.setRecebedor(recebedorSelecionado);
			// Cleared first so a recebedor address from an earlier pick cannot carry over to the
			// new party.
			cte.setEnderecoRecebedor(null);
			// only warns when the address number is not numeric
			try {
				Integer.valueOf(recebedorSelecionado.getNumero());
			} catch (NumberFormatException e1) {
				MessageHelper.openWarning("Cliente com número inválido!");
			}
			
			// Same preference and several-addresses gate as for the expedidor; without it, the
			// recebedor's registered address is shown.
			if (PreferenciaHelper.getPreferenciaEmpresaLogada().isPermitirSelecaoEnderecoAdicional()) {
				if (recebedorSelecionado.temVariosEnderecos()) {
					Endereco enderecoRecebedor = DialogHelper.openEnderecoSelectionDialogList(recebedorSelecionado.getAllEnderecos());
					if (enderecoRecebedor != null && enderecoRecebedor.getId()!=null) {
						cte.setEnderecoRecebedor(enderecoRecebedor);
					}else {
						cte.setEnderecoRecebedor(null);	
					}
				}
			}
			
			// Called after the Cte holds the new recebedor and address, so the fields reflect
			// exactly what was stored.
			setRecebedor(recebedorSelecionado);
		}
	}

	@Override
	protected void okPressed() {
		// Returning before super.okPressed keeps the dialog open so the user can supply the
		// missing party.
		if (isEmissaoNormal) {
			// In normal emission only the recebedor is required; the expedidor may stay empty.
			if(cte.getRecebedor() == null) {
				NotifierHelper.notifyErro("Ocorreu um erro", "Informe um expedidor e o recebedor");
				return;
			}
		} else 
			if (cte.getExpeditor() == null || cte.getRecebedor() == null) {
				NotifierHelper.notifyErro("Ocorreu um erro", "Informe um expedidor e o recebedor");
				return;
			}
		super.okPressed();
	}

	@Override
	protected void cancelPressed() {
		// Only delegates; selections already written to the Cte are not reverted here.
		super.cancelPressed();
	}

	@Override
	protected Point getInitialSize() {
		// Fixed starting size of 650 by 482 pixels, wide enough for the nine- and ten-column
		// grids.
		return new Point(650, 482);
	}

	/**
	 * Title, message and image below feed the header of the VelvonorDialog base.
	 */
	@Override
	public String getTitleDialog() {
		return "Expedidor/recebedor";
	}

	@Override
	public String getMessageDialog() {
		return "Informe o expedidor e recebedor do CT-e";
	}

	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("fornecedor/dependente32.png");
	}
	
	/**
	 * Called at the end of createDialogArea; it replaces any earlier context and also returns it.
	 */
	protected DataBindingContext initDataBinding() {
		bindingContext = new DataBindingContext();
		return bindingContext;
	}
}
