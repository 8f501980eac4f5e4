/*
 * Builds and runs an Eclipse form editor for one collection order ("ordem de coleta"): its sender,
 * recipient, driver, owner, vehicle, RNTRC, cargo volumes, totals and notes. init stores the order
 * from the editor input into the view model, and addComponents then builds the widgets and ends by
 * calling initDataBinding. Every handler changes the order held by the view model and then calls
 * initDataBinding again. That rebuilds all bindings, so the widgets show the new values. Save and
 * cancel go through the view model, and on success they close the editor.
 */
package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.services.ClienteFornecedorService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.OrdemColetaViewModel;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.Endereco;
import br.com.velvonor.ecf.dominio.modelo.cte.modal.Motorista;
import br.com.velvonor.ecf.dominio.modelo.cte.modal.VeiculoCte;
import br.com.velvonor.ecf.dominio.modelo.ordemcoleta.SituacaoOrdemColetaEnum;
import br.com.velvonor.ecf.dominio.modelo.ordemcoleta.VolumeOrdemColeta;
import br.com.velvonor.ecf.telas.dialogs.AdicionarEditarVolumeOrdemColetaDialog;
import br.com.velvonor.ecf.telas.dialogs.ObservacaoClienteDialog;
import br.com.velvonor.ecf.telas.editors.editorsInput.OrdemColetaEditorInput;
import br.com.velvonor.ecf.telas.observables.DateChooserComboAdapterObservableValue;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Editor for a single order. The one shared state is the view model's current order: every widget,
 * binding and handler reads and writes that object. The workbench calls init before addComponents,
 * so the order exists when the widgets are built.
 */
public class OrdemColetaEditor extends VelvonorEditor {

	/**
	 * Identifier string for this editor. It is the fully qualified name of this class.
	 */
	public static final String ID = "br.com.velvonor.ecf.telas.editors.OrdemColetaEditor";
	/**
	 * Toolkit that creates and adapts the form sections and composites. It is built when the field
	 * is initialised, on the default display, so it exists before addComponents runs.
	 */
	protected FormToolkit formToolkit = new FormToolkit(Display.getDefault());

	/**
	 * Holds the order being edited, together with the save, cancel, numbering and liberadaEdicao
	 * logic. init replaces its order with the one from the editor input.
	 */
	private OrdemColetaViewModel viewModel = new OrdemColetaViewModel();

	/**
	 * Date widgets for the emission and collection dates. initDataBinding wraps them in
	 * DateChooserComboAdapterObservableValue so they can be bound to Date properties of the order.
	 */
	private DateChooserComboAdapter dtEmissao;
	private DateChooserComboAdapter dtColeta;
	/**
	 * Buttons created in addComponents. Their enabled state is bound in bindindEnabled, so it
	 * follows the view model's liberadaEdicao value each time initDataBinding runs.
	 */
	private Button btnInfCliente;
	private Button btnInfClienteDestinatario;
	private Button btnRemoverMotorista;
	private Button btnRemoverDestinatario;
	private Button btnRemoverVeiculo;
	private Button btnAdicionarVolumes;
	/**
	 * Table of the order's volumes. Its input is replaced with a fresh observable list of the
	 * order's volumes on every initDataBinding call.
	 */
	private TableViewer tvVolumes;
	private Text txtSituacao;
	private Text txtNumOrdemColeta;
	private Text txtProdutoPredominante;
	private Text txtMotorista;
	private Text txtPlaca;
	private Text txtObservacao;

	/**
	 * Read-only widgets for the totals kept by the order: volume count, net weight and gross
	 * weight. The volume handlers recompute these totals before rebinding.
	 */
	private Text txtTotalVolumes;
	private Text txtTotalPesoLiquido;
	private Text txtTotalPesoBruto;
	private Text txtRenavam;
	
	/**
	 * Sender (remetente) widgets. Name, CPF/CNPJ, state registration and address come from the
	 * selected client or from its chosen extra address. Phone, e-mail and contact are bound to
	 * fields on the order and can be edited.
	 */
	private Text txtNomeRazaoSocialRemetente;
	private Text txtCpfCnpjRemetente;
	private Text txtInscEstadualRemetente;
	private Text txtEnderecoRemetente;
	private Text txtCidadeRemetente;
	private Text txtCepRemetente;
	private Text txtEmailRemetente;
	private Text txtTelefoneRemetente;
	private Text txtContatoRemetente;
	/**
	 * Recipient (destinatario) widgets. They mirror the sender group and are bound the same way in
	 * bindingDestinatario.
	 */
	private Text txtNomeRazaoSocialDestinatario;
	private Text txtCpfCnpjDestinatario;
	private Text txtInscEstadualDestinatario;
	private Text txtEnderecoDestinatario;
	private Text txtCepDestinatario;
	private Text txtTelefoneDestinatario;
	private Text txtCidadeDestinatario;
	private Text txtEmailDestinatario;
	private Text txtContatoDestinatario;
	/**
	 * RNTRC and owner widgets. Their values come from whichever of the logged company, the
	 * vehicle's company or the vehicle's owner was applied last to the order.
	 */
	private Text txtRntrcAntt;
	private Text txtProprietario;
	/**
	 * Context of the most recent binding pass. Each initDataBinding call assigns a new context,
	 * built against whatever order the view model holds at that moment.
	 */
	private DataBindingContext bindingContext;
	
	/**
	 * Saves through the view model. A status that is not OK leaves the editor open with its
	 * current data, because nothing else here runs in that case.
	 */
	@Override
	protected void salvarRegistro() {
		if(viewModel.salvarRegistro().isOK()) {
			NotifierHelper.notifySuccess("Salvo com sucesso", "A ordem de coleta foi salva com sucesso!");
			// Done after a successful save and before this editor closes: the view model is handed
			// the saved order through visualizarOrdemColeta.
			viewModel.visualizarOrdemColeta(viewModel.getOrdemColeta());
			closeThisEditor();
		}
	}
	
	/**
	 * Cancels the order through the view model. The button text and confirmation prompt are set in
	 * init, and the button only appears for a stored order whose situation is ABERTA. On success
	 * the user is notified and the editor closes.
	 */
	@Override
	protected void excluirDesativarRegistro() {
		if(viewModel.excluirDesativarRegistro().isOK()) {
			NotifierHelper.notifySuccess("Cancelada com sucesso", "A ordem de coleta foi cancelada com sucesso!");
			closeThisEditor();
		}	
	}

	/**
	 * Builds every section of the form, reads the order from the view model, wires each handler to
	 * change that order and rebind, then binds everything once. Last, it registers the four
	 * selection toolbar buttons.
	 */
	@Override
	protected void addComponents(Composite compositeTop) {
		// Four-column grid on the top composite. The row spans fill it exactly. Row one holds
		// "Dados gerais" (2) and "Remetente" (2). Row two holds "Motorista" (1), "Proprietario"
		// (1) and "Destinatário" (2, over two rows). Row three holds "Veículo" (1) and "RNTRC" (1)
		// beside the recipient. Then "Volumes" takes 3 columns over two rows, with "Totalizador"
		// and "Observação" stacked in the fourth column.
		compositeTop.setLayout(new GridLayout(4, false));
		
		setTitulo("Ordem de Coleta");
		setImagem(ResourceManager.getPluginImage("ordemcoleta/orrdemColeta32.png"));
		
		// "Dados gerais" section, with a width hint of 420 pixels. It holds the situation, dates,
		// number and main product.
		Section sctnStatus = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		GridData gdSctnStatus = new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1);
		gdSctnStatus.widthHint = 420;
		sctnStatus.setLayoutData(gdSctnStatus);
		formToolkit.paintBordersFor(sctnStatus);
		sctnStatus.setText("Dados gerais");
		
		Composite compositeStatus = formToolkit.createComposite(sctnStatus, SWT.NONE);
		formToolkit.paintBordersFor(compositeStatus);
		sctnStatus.setClient(compositeStatus);
		// Five columns per row. Row one is label, situation, placeholder, label, emission date.
		// Row two is label, number, placeholder, label, collection date. Row three is the product
		// label plus a text spanning the other 4 columns.
		compositeStatus.setLayout(new GridLayout(5, false));
		
		Label lblSitucao = new Label(compositeStatus, SWT.NONE);
		lblSitucao.setAlignment(SWT.RIGHT);
		GridData gdLblSitucao = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		gdLblSitucao.widthHint = 57;
		lblSitucao.setLayoutData(gdLblSitucao);
		formToolkit.adapt(lblSitucao, true, true);
		lblSitucao.setText("Situa\u00E7\u00E3o");
		
		// Situation text. It is read-only here and gets its value only from the
		// "situacao.descricao" binding.
		txtSituacao = new Text(compositeStatus, SWT.BORDER);
		txtSituacao.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
		txtSituacao.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
		txtSituacao.setEditable(false);
		GridData gdTxtSituacao = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtSituacao.widthHint = 88;
		txtSituacao.setLayoutData(gdTxtSituacao);
		formToolkit.adapt(txtSituacao, true, true);
		// Empty label that takes the third grid cell, so the date label and picker line up under
		// those of the next row.
		new Label(compositeStatus, SWT.NONE);
		
		Label lblDataEmissao = new Label(compositeStatus, SWT.NONE);
		formToolkit.adapt(lblDataEmissao, true, true);
		lblDataEmissao.setText("Data emiss\u00E3o");
		
		// The emission date starts disabled. bindindEnabled later ties its enabled state to
		// liberadaEdicao, and that binding replaces this initial setting.
		dtEmissao = new DateChooserComboAdapter(compositeStatus, SWT.BORDER);
		GridData gdDtEmissao = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdDtEmissao.widthHint = 92;
		dtEmissao.setLayoutData(gdDtEmissao);
		dtEmissao.setEnabled(false);
		formToolkit.adapt(dtEmissao,true,true);

		Label lblNumeroOrdemColeta = new Label(compositeStatus, SWT.NONE);
		lblNumeroOrdemColeta.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblNumeroOrdemColeta, true, true);
		lblNumeroOrdemColeta.setText("N\u00FAmero");
		
		// NumberTextField, a Text subclass, for the order number. It is bound two-way to "numero",
		// which init fills from getNextNumero for an order with no id.
		txtNumOrdemColeta = new NumberTextField(compositeStatus, SWT.BORDER);
		txtNumOrdemColeta.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		GridData gdTxtNumOrdemColeta = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtNumOrdemColeta.widthHint = 100;
		txtNumOrdemColeta.setLayoutData(gdTxtNumOrdemColeta);
		txtNumOrdemColeta.setToolTipText("N\u00FAmero da ordem de coleta. Por padr\u00E3o, o sitema sugere um numero sequ\u00EAncial conforme o \u00FAltimo lan\u00E7amento");
		formToolkit.adapt(txtNumOrdemColeta, true, true);
		new Label(compositeStatus, SWT.NONE);

		Label lblDataDaColeta = new Label(compositeStatus, SWT.NONE);
		lblDataDaColeta.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDataDaColeta, true, true);
		lblDataDaColeta.setText("Data da coleta");

		dtColeta = new DateChooserComboAdapter(compositeStatus, SWT.BORDER);
		GridData gd_dtColeta = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_dtColeta.widthHint = 90;
		dtColeta.setLayoutData(gd_dtColeta);
		formToolkit.adapt(dtColeta,true,true);

		Label lblProdominante = new Label(compositeStatus, SWT.NONE);
		lblProdominante.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblProdominante, true, true);
		lblProdominante.setText("Predominante");
		
		// Main product text. It spans the last 4 columns of the status grid and is capped at 60
		// characters, so longer input never reaches the bound "produtoPredominante" property.
		txtProdutoPredominante = new Text(compositeStatus, SWT.BORDER);
		GridData gd_txtProdutoPredominante = new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1);
		gd_txtProdutoPredominante.widthHint = 355;
		txtProdutoPredominante.setLayoutData(gd_txtProdutoPredominante);
		txtProdutoPredominante.setTextLimit(60);
		formToolkit.adapt(txtProdutoPredominante, true, true);
		
		// Sender section. Its fields are bound in bindingRemetente, which picks the address source
		// each time bindings are rebuilt.
		Section sctnRemetente = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		sctnRemetente.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		formToolkit.paintBordersFor(sctnRemetente);
		sctnRemetente.setText("Remetente");
		
		Composite compositeRemetente = formToolkit.createComposite(sctnRemetente, SWT.NONE);
		formToolkit.paintBordersFor(compositeRemetente);
		sctnRemetente.setClient(compositeRemetente);
		// Eleven columns per row. Row one: label 2 + name 3 + info button 1 + label 1 + CPF/CNPJ 2
		// + label 1 + registration 1 = 11. Row two: label 1 + address 6 + label 1 + CEP 1 + label
		// 1 + phone 1 = 11. Row three: label 1 + city 2 + label 1 + e-mail 5 + label 1 + contact 1
		// = 11.
		compositeRemetente.setLayout(new GridLayout(11, false));
		
		Label lblNomerazoSocial = new Label(compositeRemetente, SWT.NONE);
		lblNomerazoSocial.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		lblNomerazoSocial.setText("Raz\u00E3o social");
		
		txtNomeRazaoSocialRemetente = new Text(compositeRemetente, SWT.BORDER);
		txtNomeRazaoSocialRemetente.setEditable(false);
		GridData gdtxtNomeRazaoSocial = new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1);
		gdtxtNomeRazaoSocial.minimumWidth = 230;
		txtNomeRazaoSocialRemetente.setLayoutData(gdtxtNomeRazaoSocial);
		
		// Opens the client-notes dialog for the current sender. When no sender is set, the click
		// does nothing.
		btnInfCliente = new Button(compositeRemetente, SWT.NONE);
		btnInfCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(viewModel.getOrdemColeta().getRemetente() == null){
					return;
				}
				new ObservacaoClienteDialog(viewModel.getOrdemColeta().getRemetente()).open();
			}
		});
		formToolkit.adapt(btnInfCliente, true, true);
		btnInfCliente.setImage(ResourceManager.getPluginImage("funcoes/about.png"));
		// Enabled only if the order already has a sender when the form is built. The enabled
		// binding created later in bindindEnabled then drives this state from liberadaEdicao.
		btnInfCliente.setEnabled(viewModel.getOrdemColeta().getRemetente() != null);
		btnInfCliente.setToolTipText("Mostrar observa\u00E7\u00F5es do cliente");
		
		Label lblCpfcnpj = new Label(compositeRemetente, SWT.NONE);
		lblCpfcnpj.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCpfcnpj.setText("CPF/CNPJ");
		
		txtCpfCnpjRemetente = new Text(compositeRemetente, SWT.BORDER);
		txtCpfCnpjRemetente.setEditable(false);
		GridData gdtxtCpfCnpj = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
		gdtxtCpfCnpj.minimumWidth = 70;
		txtCpfCnpjRemetente.setLayoutData(gdtxtCpfCnpj);
		
		Label lblInscEstadual = new Label(compositeRemetente, SWT.NONE);
		lblInscEstadual.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblInscEstadual.setText("Insc. estadual");
		
		txtInscEstadualRemetente = new Text(compositeRemetente, SWT.BORDER);
		txtInscEstadualRemetente.setEditable(false);
		GridData gdtxtInscEstadual = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdtxtInscEstadual.minimumWidth = 80;
		txtInscEstadualRemetente.setLayoutData(gdtxtInscEstadual);
		
		Label lblEndereo = new Label(compositeRemetente, SWT.NONE);
		lblEndereo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblEndereo.setText("Endere\u00E7o");
		
		txtEnderecoRemetente = new Text(compositeRemetente, SWT.BORDER);
		txtEnderecoRemetente.setEditable(false);
		GridData gdtxtEndereco = new GridData(SWT.FILL, SWT.CENTER, true, false, 6, 1);
		gdtxtEndereco.minimumWidth = 180;
		txtEnderecoRemetente.setLayoutData(gdtxtEndereco);
		
		Label lblCep = new Label(compositeRemetente, SWT.NONE);
		lblCep.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCep.setText("CEP");
		
		txtCepRemetente = new Text(compositeRemetente, SWT.BORDER);
		txtCepRemetente.setEditable(false);
		GridData gdtxtCep = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdtxtCep.minimumWidth = 46;
		txtCepRemetente.setLayoutData(gdtxtCep);
		
		Label lblTelefone = new Label(compositeRemetente, SWT.NONE);
		lblTelefone.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTelefone, true, true);
		lblTelefone.setText("Telefone");
		
		// Phone, e-mail and contact are left editable, unlike the other sender fields.
		// bindingRemetente binds them with SWT.Modify, so every keystroke is written to the
		// order's own sender contact fields.
		txtTelefoneRemetente = new Text(compositeRemetente, SWT.BORDER);
		txtTelefoneRemetente.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Label lblCidade = new Label(compositeRemetente, SWT.NONE);
		lblCidade.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCidade.setText("Cidade");
		
		txtCidadeRemetente = new Text(compositeRemetente, SWT.BORDER);
		txtCidadeRemetente.setEditable(false);
		GridData gdTxtCidade = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		gdTxtCidade.widthHint = 113;
		txtCidadeRemetente.setLayoutData(gdTxtCidade);
		
		Label lblEmail = new Label(compositeRemetente, SWT.NONE);
		lblEmail.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblEmail, true, true);
		lblEmail.setText("E-mail");
		
		txtEmailRemetente = new Text(compositeRemetente, SWT.BORDER);
		txtEmailRemetente.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 5, 1));
				
		Label lblContato = new Label(compositeRemetente, SWT.NONE);
		lblContato.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblContato, true, true);
		lblContato.setText("Contato");
		
		txtContatoRemetente = new Text(compositeRemetente, SWT.BORDER);
		txtContatoRemetente.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtContatoRemetente, true, true);

		// Driver section. The width hint of 304 pixels matches the owner section beside it in row
		// two.
		Section sctnMotorista = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		GridData gd_sctnMotorista = new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1);
		gd_sctnMotorista.widthHint = 304;
		sctnMotorista.setLayoutData(gd_sctnMotorista);
		formToolkit.paintBordersFor(sctnMotorista);
		sctnMotorista.setText("Motorista");
		
		// Created as a plain Composite and then adapted to the toolkit, which gives the same form
		// look as the toolkit-created composites.
		Composite compositeMotorista = new Composite(sctnMotorista, SWT.NONE);
		formToolkit.adapt(compositeMotorista);
		formToolkit.paintBordersFor(compositeMotorista);
		sctnMotorista.setClient(compositeMotorista);
		compositeMotorista.setLayout(new GridLayout(2, false));
		
		Label lblNomeMotorista = new Label(compositeMotorista, SWT.NONE);
		lblNomeMotorista.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblNomeMotorista, true, true);
		lblNomeMotorista.setText("Nome");
		
		txtMotorista = new Text(compositeMotorista, SWT.BORDER);
		GridData gd_txtMotorista = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_txtMotorista.widthHint = 127;
		txtMotorista.setLayoutData(gd_txtMotorista);
		txtMotorista.setEnabled(false);
		formToolkit.adapt(txtMotorista, true, true);
		
		// Remove-driver button. Set as the section's text client, it sits in the title bar, and it
		// copies the title bar's gradient background so it blends in.
		btnRemoverMotorista = new Button(sctnMotorista, SWT.NONE);
		sctnMotorista.setTextClient(btnRemoverMotorista);
		formToolkit.adapt(btnRemoverMotorista, true, true);
		btnRemoverMotorista.setImage(ImageEnum.ICONE_REMOVER.getImage());
		btnRemoverMotorista.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clears the driver on the order and rebinds. The "motorista.nomeCpf" path then
				// has no driver to read, so the driver text is emptied.
				viewModel.getOrdemColeta().setMotorista(null);
				initDataBinding();
			}
		});
		btnRemoverMotorista.setToolTipText("Remove o motorisa selecionado");
		btnRemoverMotorista.setBackground(sctnMotorista.getTitleBarGradientBackground());
		
		// Owner section. It only displays "proprietario.nome". The owner is set or cleared by the
		// vehicle handlers, never typed.
		Section sctnProprietario = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		GridData gd_sctnProprietario = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		gd_sctnProprietario.widthHint = 304;
		sctnProprietario.setLayoutData(gd_sctnProprietario);
		formToolkit.paintBordersFor(sctnProprietario);
		sctnProprietario.setText("Proprietario");
		
		Composite compositeProprietario = new Composite(sctnProprietario, SWT.NONE);
		formToolkit.adapt(compositeProprietario);
		formToolkit.paintBordersFor(compositeProprietario);
		sctnProprietario.setClient(compositeProprietario);
		compositeProprietario.setLayout(new GridLayout(2, false));
		
		Label lblNomeProprietario = new Label(compositeProprietario, SWT.NONE);
		lblNomeProprietario.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblNomeProprietario, true, true);
		lblNomeProprietario.setText("Nome");
		
		txtProprietario = new Text(compositeProprietario, SWT.BORDER);
		GridData gd_txtProprietario = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_txtProprietario.widthHint = 216;
		txtProprietario.setLayoutData(gd_txtProprietario);
		txtProprietario.setEnabled(false);
		formToolkit.adapt(txtProprietario, true, true);
		
		// Recipient section. It spans 2 columns and 2 rows of the top grid, so the vehicle and
		// RNTRC sections fill row three to its left.
		Section sctnDestinatario = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		GridData gd_sctnDestinatario = new GridData(SWT.FILL, SWT.FILL, false, false, 2, 2);
		gd_sctnDestinatario.heightHint = 169;
		sctnDestinatario.setLayoutData(gd_sctnDestinatario);
		formToolkit.paintBordersFor(sctnDestinatario);
		sctnDestinatario.setText("Destinat\u00E1rio");
		
		Composite compositeDestinatario = formToolkit.createComposite(sctnDestinatario, SWT.NONE);
		formToolkit.paintBordersFor(compositeDestinatario);
		sctnDestinatario.setClient(compositeDestinatario);
		// Twelve columns, one more than the sender grid. Row one: label 2 + name 3 + info button 1
		// + placeholder 1 + label 1 + CPF/CNPJ 2 + label 1 + registration 1 = 12. Row two: label 2
		// + address 6 + label 1 + CEP 1 + label 1 + phone 1 = 12. Row three: label 2 + city 1 +
		// label 1 + e-mail 6 + label 1 + contact 1 = 12.
		compositeDestinatario.setLayout(new GridLayout(12, false));
		
		Label lblNomeDestinatario = new Label(compositeDestinatario, SWT.NONE);
		lblNomeDestinatario.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		lblNomeDestinatario.setText("Raz\u00E3o social");
		
		txtNomeRazaoSocialDestinatario = new Text(compositeDestinatario, SWT.BORDER);
		txtNomeRazaoSocialDestinatario.setEditable(false);
		GridData gdtxtNomeRazaoSocialDestinatario = new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1);
		gdtxtNomeRazaoSocialDestinatario.minimumWidth = 230;
		txtNomeRazaoSocialDestinatario.setLayoutData(gdtxtNomeRazaoSocialDestinatario);
		
		btnInfClienteDestinatario = new Button(compositeDestinatario, SWT.NONE);
		// Opens the client-notes dialog for the current recipient. When no recipient is set, the
		// click does nothing.
		btnInfClienteDestinatario.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(viewModel.getOrdemColeta().getDestinatario() == null){
					return;
				}
				new ObservacaoClienteDialog(viewModel.getOrdemColeta().getDestinatario()).open();
			}
		});

		formToolkit.adapt(btnInfClienteDestinatario, true, true);
		btnInfClienteDestinatario.setImage(ResourceManager.getPluginImage("funcoes/about.png"));
		btnInfClienteDestinatario.setEnabled(viewModel.getOrdemColeta().getRemetente() != null);
		btnInfClienteDestinatario.setToolTipText("Mostrar observa\u00E7\u00F5es do cliente");
		// Placeholder cell after the info button. It completes the 12-column first row.
		new Label(compositeDestinatario, SWT.NONE);
		
		Label lblCpfcnpjDestinatario = new Label(compositeDestinatario, SWT.NONE);
		lblCpfcnpjDestinatario.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCpfcnpjDestinatario.setText("CPF/CNPJ");
		
		txtCpfCnpjDestinatario = new Text(compositeDestinatario, SWT.BORDER);
		txtCpfCnpjDestinatario.setEditable(false);
		GridData gdtxtCpfcnpjDestinatario = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
		gdtxtCpfcnpjDestinatario.minimumWidth = 70;
		txtCpfCnpjDestinatario.setLayoutData(gdtxtCpfcnpjDestinatario);
		
		Label lblInscEstadualDestinatario = new Label(compositeDestinatario, SWT.NONE);
		lblInscEstadualDestinatario.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblInscEstadualDestinatario.setText("Insc. estadual");
		
		txtInscEstadualDestinatario = new Text(compositeDestinatario, SWT.BORDER);
		txtInscEstadualDestinatario.setEditable(false);
		GridData gdtxtInscEstadualDest = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdtxtInscEstadualDest.minimumWidth = 80;
		txtInscEstadualDestinatario.setLayoutData(gdtxtInscEstadualDest);
		
		Label lblEnderecoDest = new Label(compositeDestinatario, SWT.NONE);
		lblEnderecoDest.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 2, 1));
		lblEnderecoDest.setText("Endere\u00E7o");
		
		txtEnderecoDestinatario = new Text(compositeDestinatario, SWT.BORDER);
		txtEnderecoDestinatario.setEditable(false);
		GridData gdtxtEnderecoDest = new GridData(SWT.FILL, SWT.CENTER, true, false, 6, 1);
		gdtxtEnderecoDest.minimumWidth = 180;
		txtEnderecoDestinatario.setLayoutData(gdtxtEnderecoDest);
		
		Label lblCepDest = new Label(compositeDestinatario, SWT.NONE);
		lblCepDest.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCepDest.setText("CEP");
		
		txtCepDestinatario = new Text(compositeDestinatario, SWT.BORDER);
		txtCepDestinatario.setEditable(false);
		GridData gdtxtCepDest = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdtxtCepDest.minimumWidth = 46;
		txtCepDestinatario.setLayoutData(gdtxtCepDest);
		
		Label lblTelefoneDest = new Label(compositeDestinatario, SWT.NONE);
		lblTelefoneDest.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTelefoneDest, true, true);
		lblTelefoneDest.setText("Telefone");
		
		txtTelefoneDestinatario = new Text(compositeDestinatario, SWT.BORDER);
		txtTelefoneDestinatario.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Label lblCidadeDest = new Label(compositeDestinatario, SWT.NONE);
		lblCidadeDest.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 2, 1));
		lblCidadeDest.setText("Cidade");
		
		txtCidadeDestinatario = new Text(compositeDestinatario, SWT.BORDER);
		txtCidadeDestinatario.setEditable(false);
		GridData gdTxtCidadeDest = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdTxtCidadeDest.widthHint = 113;
		txtCidadeDestinatario.setLayoutData(gdTxtCidadeDest);
		
		Label lblEmailDest = new Label(compositeDestinatario, SWT.NONE);
		lblEmailDest.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblEmailDest, true, true);
		lblEmailDest.setText("E-mail");
		
		txtEmailDestinatario = new Text(compositeDestinatario, SWT.BORDER);
		txtEmailDestinatario.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 6, 1));
				
		Label lblContatoDest = new Label(compositeDestinatario, SWT.NONE);
		lblContatoDest.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblContatoDest, true, true);
		lblContatoDest.setText("Contato");
		
		txtContatoDestinatario = new Text(compositeDestinatario, SWT.BORDER);
		txtContatoDestinatario.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtContatoDestinatario, true, true);

		// Remove-recipient button in the section title bar. It clears the recipient and rebinds,
		// which empties every field bound to "destinatario.*".
		btnRemoverDestinatario = new Button(sctnDestinatario, SWT.NONE);
		sctnDestinatario.setTextClient(btnRemoverDestinatario);
		
		btnRemoverDestinatario.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				viewModel.getOrdemColeta().setDestinatario(null);
				initDataBinding();
			}
		});
		formToolkit.adapt(btnRemoverDestinatario, true, true);
		btnRemoverDestinatario.setImage(ImageEnum.ICONE_REMOVER.getImage());
		btnRemoverDestinatario.setToolTipText("Remove o destinat\u00E1rio selecionado");
		btnRemoverDestinatario.setBackground(sctnDestinatario.getTitleBarGradientBackground());

		// Vehicle section. It shows the plate and RENAVAM of "veiculo", both read-only.
		Section sctnVeiculo = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		sctnVeiculo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnVeiculo);
		sctnVeiculo.setText("Ve\u00EDculo");
		
		Composite compositeVeiculo = new Composite(sctnVeiculo, SWT.NONE);
		formToolkit.adapt(compositeVeiculo);
		formToolkit.paintBordersFor(compositeVeiculo);
		sctnVeiculo.setClient(compositeVeiculo);
		compositeVeiculo.setLayout(new GridLayout(2, false));
		
		Label lblPlaca = new Label(compositeVeiculo, SWT.NONE);
		lblPlaca.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblPlaca, true, true);
		lblPlaca.setText("Placa");
		
		txtPlaca = new Text(compositeVeiculo, SWT.BORDER);
		txtPlaca.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		txtPlaca.setEnabled(false);
		formToolkit.adapt(txtPlaca, true, true);
		
		Label lblRenavam = new Label(compositeVeiculo, SWT.NONE);
		formToolkit.adapt(lblRenavam, true, true);
		lblRenavam.setText("RENAVAM");
		
		txtRenavam = new Text(compositeVeiculo, SWT.BORDER);
		txtRenavam.setEnabled(false);
		GridData gd_txtRenavam = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_txtRenavam.widthHint = 101;
		txtRenavam.setLayoutData(gd_txtRenavam);
		formToolkit.adapt(txtRenavam, true, true);
		
		btnRemoverVeiculo = new Button(sctnVeiculo, SWT.NONE);
		sctnVeiculo.setTextClient(btnRemoverVeiculo);
		btnRemoverVeiculo.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clearing the vehicle also clears the owner and sets the RNTRC back to the logged
				// company's. This restores the state a new order starts with, before any vehicle
				// is chosen.
				viewModel.getOrdemColeta().setVeiculo(null);
				viewModel.getOrdemColeta().setRntrc(EmpresaHelper.getEmpresaLogada().getRntrc());
				viewModel.getOrdemColeta().setProprietario(null);
				initDataBinding();
			}
		});
		formToolkit.adapt(btnRemoverVeiculo, true, true);
		btnRemoverVeiculo.setImage(ImageEnum.ICONE_REMOVER.getImage());
		btnRemoverVeiculo.setToolTipText("Remove o ve\u00EDculo selecionado");
		btnRemoverVeiculo.setBackground(sctnVeiculo.getTitleBarGradientBackground());
		
		// RNTRC section, with a width hint of 226 pixels. Its single text is disabled, because the
		// value is only set by code: on a new order, on vehicle selection and on vehicle removal.
		Section sctnRntrcAntt = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		GridData gd_sctnRntrcAntt = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		gd_sctnRntrcAntt.widthHint = 226;
		sctnRntrcAntt.setLayoutData(gd_sctnRntrcAntt);
		formToolkit.paintBordersFor(sctnRntrcAntt);
		sctnRntrcAntt.setText("RNTRC (ANTT)");
		
		Composite compositeRntrcAntt = new Composite(sctnRntrcAntt, SWT.NONE);
		formToolkit.adapt(compositeRntrcAntt);
		formToolkit.paintBordersFor(compositeRntrcAntt);
		sctnRntrcAntt.setClient(compositeRntrcAntt);
		// Three columns: the label takes one and the RNTRC text spans the other two.
		compositeRntrcAntt.setLayout(new GridLayout(3, false));

		Label lblNumRntrc = new Label(compositeRntrcAntt, SWT.NONE);
		lblNumRntrc.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblNumRntrc, true, true);
		lblNumRntrc.setText("RNTRC");

		txtRntrcAntt = new Text(compositeRntrcAntt, SWT.BORDER);
		GridData gd_txtRntrcAntt = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		gd_txtRntrcAntt.widthHint = 172;
		txtRntrcAntt.setLayoutData(gd_txtRntrcAntt);
		txtRntrcAntt.setEnabled(false);
		formToolkit.adapt(txtRntrcAntt, true, true);
		// A new order starts with the logged-in company's RNTRC, set before initDataBinding at the
		// end of this method so the field shows it on first display. A later vehicle selection
		// overwrites it.
		if(viewModel.getOrdemColeta().getId() == null) {
			viewModel.getOrdemColeta().setRntrc(EmpresaHelper.getEmpresaLogada().getRntrc());
		}
		
		// Volumes section. It spans 3 columns and 2 rows and is the only section that grabs extra
		// vertical space, so it grows with the editor.
		Section sctnVolumes = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		sctnVolumes.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 3, 2));
		formToolkit.paintBordersFor(sctnVolumes);
		sctnVolumes.setText("Volumes");
		
		Composite compositeVolumes = new Composite(sctnVolumes, SWT.NONE);
		formToolkit.adapt(compositeVolumes);
		formToolkit.paintBordersFor(compositeVolumes);
		sctnVolumes.setClient(compositeVolumes);
		compositeVolumes.setLayout(new GridLayout(1, false));
		
		// Add button above the volumes table. Its enabled state is bound to liberadaEdicao.
		btnAdicionarVolumes = new Button(compositeVolumes, SWT.NONE);
		btnAdicionarVolumes.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A new volume is linked to the order before the dialog opens, so the dialog can
				// see its order. It joins the order's list only if the user confirms with OK.
				VolumeOrdemColeta volume = new VolumeOrdemColeta();
				volume.setOrdemColeta(viewModel.getOrdemColeta());
				AdicionarEditarVolumeOrdemColetaDialog dialog = new AdicionarEditarVolumeOrdemColetaDialog(volume);
				if(dialog.open() == Dialog.OK){
					// After confirmation the volume is appended, the table refreshed, the totals
					// recomputed on the order and the bindings rebuilt. The rebuild is what makes
					// the total fields show the new sums.
					viewModel.getOrdemColeta().adicionarVolume(volume);
					tvVolumes.refresh();
					viewModel.getOrdemColeta().atualizarTotalizadores();
					initDataBinding();
				}
			}
		});
		formToolkit.adapt(btnAdicionarVolumes, true, true);
		btnAdicionarVolumes.setText("Adicionar");
		btnAdicionarVolumes.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		
		tvVolumes = new TableViewer(compositeVolumes, SWT.BORDER | SWT.FULL_SELECTION);
		// Double-click edits the selected volume. The dialog receives the volume object that is
		// already in the order. On OK the table, totals and bindings are refreshed; on cancel
		// nothing is refreshed.
		tvVolumes.addDoubleClickListener(event -> {
			VolumeOrdemColeta volume = (VolumeOrdemColeta) SelectionHelper.getObject(tvVolumes.getSelection());
			// SelectionHelper returns null when nothing usable is selected, for example a
			// double-click on empty rows. Returning here keeps the dialog from opening with no
			// volume.
			if(volume == null) {
				return;
			}
			AdicionarEditarVolumeOrdemColetaDialog dialog = new AdicionarEditarVolumeOrdemColetaDialog(volume);
			if(dialog.open() == Dialog.OK){
				tvVolumes.refresh();
				viewModel.getOrdemColeta().atualizarTotalizadores();
				initDataBinding();
			}
		});
		
		// The table fills the whole volumes composite, below the add button.
		Table tableVolumes = tvVolumes.getTable();
		tableVolumes.setLinesVisible(true);
		tableVolumes.setHeaderVisible(true);
		tableVolumes.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(tableVolumes);
		
		// Quantity column. Its toString call has no null check, so every volume shown must have a
		// quantity. The same holds for unit, net weight and gross weight.
		TableViewerColumn tvcQuantidade = new TableViewerColumn(tvVolumes, SWT.NONE);
		tvcQuantidade.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public String getText(Object element) {
				VolumeOrdemColeta volume = (VolumeOrdemColeta) element;
				return volume.getQuantidade().toString();
			}
		});
		TableColumn tblclmnQuantidade = tvcQuantidade.getColumn();
		tblclmnQuantidade.setWidth(80);
		tblclmnQuantidade.setText("Quantidade");
		
		TableViewerColumn tvcUnidade = new TableViewerColumn(tvVolumes, SWT.NONE);
		tvcUnidade.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public String getText(Object element) {
				VolumeOrdemColeta volume = (VolumeOrdemColeta) element;
				// Shows the short code (sigla) of the volume's unit of measure, so each volume
				// needs a unit set.
				return volume.getUnidadeMedida().getSigla();
			}
		});
		TableColumn tblclmnUnidade = tvcUnidade.getColumn();
		tblclmnUnidade.setWidth(90);
		tblclmnUnidade.setText("Unidade");
		
		TableViewerColumn tvcDescricao = new TableViewerColumn(tvVolumes, SWT.NONE);
		tvcDescricao.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public String getText(Object element) {
				VolumeOrdemColeta volume = (VolumeOrdemColeta) element;
				return volume.getDescricao();
			}
		});
		TableColumn tblclmnDescricao = tvcDescricao.getColumn();
		tblclmnDescricao.setWidth(180);
		tblclmnDescricao.setText("Descricao");
		
		// Net and gross weight columns show the raw toString of each value, unlike the totals
		// below, which go through a converter.
		TableViewerColumn tvcPesoLiquido = new TableViewerColumn(tvVolumes, SWT.NONE);
		tvcPesoLiquido.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public String getText(Object element) {
				VolumeOrdemColeta volume = (VolumeOrdemColeta) element;
				return volume.getPesoLiquido().toString();
			}
		});
		TableColumn tblclmnPesoLiquido = tvcPesoLiquido.getColumn();
		tblclmnPesoLiquido.setWidth(80);
		tblclmnPesoLiquido.setText("Peso l\u00EDquido");
		
		TableViewerColumn tvcPesoBruto = new TableViewerColumn(tvVolumes, SWT.NONE);
		tvcPesoBruto.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public String getText(Object element) {
				VolumeOrdemColeta volume = (VolumeOrdemColeta) element;
				return volume.getPesoBruto().toString();
			}
		});
		TableColumn tblclmnPesoBruto = tvcPesoBruto.getColumn();
		tblclmnPesoBruto.setWidth(80);
		tblclmnPesoBruto.setText("Peso bruto");
		
		// Order number, NF-e number, NF-e date and NF-e value are optional. Each column shows an
		// empty string when its value is null.
		TableViewerColumn tvcNumeroPedido = new TableViewerColumn(tvVolumes, SWT.NONE);
		tvcNumeroPedido.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public String getText(Object element) {
				VolumeOrdemColeta volume = (VolumeOrdemColeta) element;
				if(volume.getNumeroPedido() != null) {
					return volume.getNumeroPedido().toString();
				}
				return "";
			}
		});
		TableColumn tblclmnNumPedido = tvcNumeroPedido.getColumn();
		tblclmnNumPedido.setWidth(70);
		tblclmnNumPedido.setText("N\u00BA Pedido");
		
		TableViewerColumn tvcNumeroNfe = new TableViewerColumn(tvVolumes, SWT.NONE);
		tvcNumeroNfe.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public String getText(Object element) {
				VolumeOrdemColeta volume = (VolumeOrdemColeta) element;
				if(volume.getNumeroNotaFiscal() != null) {
					return volume.getNumeroNotaFiscal().toString();
				}
				return "";
			}
		});
		TableColumn tblclmnNNfe = tvcNumeroNfe.getColumn();
		tblclmnNNfe.setWidth(70);
		tblclmnNNfe.setText("N\u00BA NF-e");
		
		TableViewerColumn tvcDataNfe = new TableViewerColumn(tvVolumes, SWT.NONE);
		tvcDataNfe.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public String getText(Object element) {
				VolumeOrdemColeta volume = (VolumeOrdemColeta) element;
				if(volume.getDataEmissaoNotaFiscal() != null) {
					// Formatted with the default-locale date style of java.text.DateFormat.
					return DateFormat.getDateInstance().format(volume.getDataEmissaoNotaFiscal());
				}
				return "";
			}
		});
		TableColumn tblclmnDataNfe = tvcDataNfe.getColumn();
		tblclmnDataNfe.setWidth(80);
		tblclmnDataNfe.setText("Data NF-e");
		
		TableViewerColumn tvcValorNfe = new TableViewerColumn(tvVolumes, SWT.NONE);
		tvcValorNfe.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public String getText(Object element) {
				VolumeOrdemColeta volume = (VolumeOrdemColeta) element;
				if(volume.getValorNotaFiscal() != null)
					return NumberFormat.getCurrencyInstance().format(volume.getValorNotaFiscal());
				return "";
			}
		});
		TableColumn tblclmnValorNfe = tvcValorNfe.getColumn();
		tblclmnValorNfe.setWidth(90);
		tblclmnValorNfe.setText("Valor NF-e");
		
		// Context menu on the table with a single "Remover" item.
		Menu menu = new Menu(tableVolumes);
		tableVolumes.setMenu(menu);
		
		MenuItem mntmRemover = new MenuItem(menu, SWT.NONE);
		mntmRemover.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Removes the selected volume. If nothing is selected the item does nothing.
				// Otherwise the order drops the volume, and the table, totals and bindings are
				// refreshed in the same order as after an add.
				VolumeOrdemColeta volume = (VolumeOrdemColeta) SelectionHelper.getObject(tvVolumes.getSelection());
				if(volume == null) {
					return;
				}
				viewModel.getOrdemColeta().removerVolume(volume);
				tvVolumes.refresh();
				viewModel.getOrdemColeta().atualizarTotalizadores();
				initDataBinding();
			}
		});
		mntmRemover.setText("Remover");
		mntmRemover.setImage(ImageEnum.ICONE_REMOVER.getImage());
		
		// Totals section in the fourth column, to the right of the volumes table.
		Section sctnTotalizador = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		sctnTotalizador.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnTotalizador);
		sctnTotalizador.setText("Totalizador");
		
		Composite compositeTotalizador = new Composite(sctnTotalizador, SWT.NONE);
		formToolkit.adapt(compositeTotalizador);
		formToolkit.paintBordersFor(compositeTotalizador);
		sctnTotalizador.setClient(compositeTotalizador);
		compositeTotalizador.setLayout(new GridLayout(2, false));
		
		Label lblTotalDeVolumes = new Label(compositeTotalizador, SWT.NONE);
		lblTotalDeVolumes.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTotalDeVolumes, true, true);
		lblTotalDeVolumes.setText("Volumes");
		
		// The total fields are disabled and bound with SWT.None. They only display what
		// atualizarTotalizadores stored on the order at the last rebind.
		txtTotalVolumes = new Text(compositeTotalizador, SWT.BORDER);
		txtTotalVolumes.setEnabled(false);
		GridData gdTxtTotalVolumes = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtTotalVolumes.widthHint = 100;
		txtTotalVolumes.setLayoutData(gdTxtTotalVolumes);
		formToolkit.adapt(txtTotalVolumes, true, true);
		
		Label lblTotalPesoLiquido = new Label(compositeTotalizador, SWT.NONE);
		lblTotalPesoLiquido.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTotalPesoLiquido, true, true);
		lblTotalPesoLiquido.setText("Peso l\u00EDquido");

		txtTotalPesoLiquido = new Text(compositeTotalizador, SWT.BORDER);
		txtTotalPesoLiquido.setEnabled(false);
		txtTotalPesoLiquido.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtTotalPesoLiquido, true, true);
		
		Label lblTotalPesoBruto = new Label(compositeTotalizador, SWT.NONE);
		lblTotalPesoBruto.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTotalPesoBruto, true, true);
		lblTotalPesoBruto.setText("Peso bruto");
		
		txtTotalPesoBruto = new Text(compositeTotalizador, SWT.BORDER);
		txtTotalPesoBruto.setEnabled(false);
		txtTotalPesoBruto.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtTotalPesoBruto, true, true);

		// Notes section below the totals. It fills the fourth column beside the lower half of the
		// volumes table.
		Section sctnObservacao = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		sctnObservacao.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnObservacao);
		sctnObservacao.setText("Observa\u00E7\u00E3o");
		
		Composite compositeObservacao = new Composite(sctnObservacao, SWT.NONE);
		formToolkit.adapt(compositeObservacao);
		formToolkit.paintBordersFor(compositeObservacao);
		sctnObservacao.setClient(compositeObservacao);
		compositeObservacao.setLayout(new GridLayout(1, false));
		
		// Multi-line, wrapping notes text. It is bound to "observacao" with SWT.Modify, so every
		// edit reaches the order right away.
		txtObservacao = new Text(compositeObservacao, SWT.BORDER | SWT.WRAP | SWT.MULTI);
		GridData gd_txtObservacao = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_txtObservacao.heightHint = 61;
		txtObservacao.setLayoutData(gd_txtObservacao);
		formToolkit.adapt(txtObservacao, true, true);

		// First binding pass. It runs after every widget exists, since bindings observe those
		// fields directly. It also runs after the RNTRC default above, so that default appears on
		// first display.
		initDataBinding();
		
		// Toolbar buttons that open the four selection dialogs. The last argument is
		// isLiberadaEdicao read once here, so it does not follow later changes of that value.
		addBotao("Remetente", new Action() {
			@Override
			public void run() {
				selecionarRemetente();
			}
		}, "assets/fornecedor/fornecedor32.png", viewModel.isLiberadaEdicao());
		
		addBotao("Destinat\u00E1rio", new Action() {	
			@Override
			public void run() {
				selecionarDestinatario();
			}
		}, "assets/fornecedor/dependente32.png", viewModel.isLiberadaEdicao());
		
		addBotao("Motorista", new Action() {	
			@Override
			public void run() {
				selecionarMotorista();
			}
		}, "assets/motorista/motorista32.png", viewModel.isLiberadaEdicao());
		
		addBotao("Ve\u00EDculo", new Action() {	
			@Override
			public void run() {
				selecionarVeiculo();
			}
		}, "assets/veiculoCte/truck32.png", viewModel.isLiberadaEdicao());
	}

	/**
	 * Lets the user pick the sender from every client returned by findAll. A null result means
	 * nothing was picked, and the order is left unchanged.
	 */
	public void selecionarRemetente() {
		ClienteFornecedor clifor = DialogHelper.openClienteSelectionDialogList(new ClienteFornecedorService().findAll());
		if(clifor != null){
			viewModel.getOrdemColeta().setRemetente(clifor);
			// The extra address is cleared first, so a client switch never keeps an address
			// belonging to the previous client. The client's contact, phone and e-mail are copied
			// into the order's own editable sender fields.
			viewModel.getOrdemColeta().setEnderecoRemetente(null);
			viewModel.getOrdemColeta().setContatoRemetente(clifor.getNomeContato());
			viewModel.getOrdemColeta().setTelefoneRemetente(clifor.getTelefone());
			viewModel.getOrdemColeta().setEmailRemetente(clifor.getEmail());
			// Turns the notes button on now that a sender exists. The enabled binding rebuilt by
			// initDataBinding below then sets its final state.
			btnInfCliente.setEnabled(true);
			// Extra addresses are offered only when the company preference allows it and the
			// client has several. Only an address with an id is kept. Cancelling, or picking one
			// without an id, leaves the main client address in use.
			if(PreferenciaHelper.getPreferenciaEmpresaLogada().isPermitirSelecaoEnderecoAdicional()){
				if(clifor.temVariosEnderecos()){
					Endereco endereco = DialogHelper.openEnderecoSelectionDialogList(clifor.getAllEnderecos());
					if(endereco != null && endereco.getId() != null){
						viewModel.getOrdemColeta().setEnderecoRemetente(endereco);
					}else{
						viewModel.getOrdemColeta().setEnderecoRemetente(null);
					}
				}
			}
			// Rebinding is required. bindingRemetente checks at bind time whether an extra address
			// is set and then binds the address, CEP and city fields either to
			// "enderecoRemetente.*" or to "remetente.*".
			initDataBinding();
		}
	}
	
	/**
	 * Same flow as selecionarRemetente for the recipient: pick a client, reset the extra address,
	 * copy contact, phone and e-mail, optionally choose an extra address, then rebind.
	 */
	public void selecionarDestinatario() {
		ClienteFornecedor clifor = DialogHelper.openClienteSelectionDialogList(new ClienteFornecedorService().findAll());
		if(clifor != null){
			viewModel.getOrdemColeta().setDestinatario(clifor);
			viewModel.getOrdemColeta().setEnderecoDestinatario(null);
			viewModel.getOrdemColeta().setContatoDestinatario(clifor.getNomeContato());
			viewModel.getOrdemColeta().setTelefoneDestinatario(clifor.getTelefone());
			viewModel.getOrdemColeta().setEmailDestinatario(clifor.getEmail());
			btnInfCliente.setEnabled(true);
			if(PreferenciaHelper.getPreferenciaEmpresaLogada().isPermitirSelecaoEnderecoAdicional()){
				if(clifor.temVariosEnderecos()){
					Endereco endereco = DialogHelper.openEnderecoSelectionDialogList(clifor.getAllEnderecos());
					if(endereco != null && endereco.getId() != null){
						viewModel.getOrdemColeta().setEnderecoDestinatario(endereco);
					}else{
						viewModel.getOrdemColeta().setEnderecoDestinatario(null);
					}
				}
			}
			initDataBinding();
		}
	}

	/**
	 * Sets the chosen driver. When the dialog returns null the order is left as it was. The rebind
	 * refreshes the driver text through "motorista.nomeCpf".
	 */
	public void selecionarMotorista() {
		Motorista motorista = DialogHelper.openMotoristaSelectionDialog();
		if(motorista != null) {
			viewModel.getOrdemColeta().setMotorista(motorista);
			initDataBinding();
		}
	}
	
	/**
	 * Sets the chosen traction vehicle. The RNTRC then follows whoever operates it: with no owner,
	 * the vehicle's company RNTRC is used and the owner is cleared; with an owner, that owner and
	 * its RNTRC are copied onto the order.
	 */
	public void selecionarVeiculo() {
		VeiculoCte veiculo = DialogHelper.openVeiculoTracaoSelectionDialog();
		if(veiculo != null) {
			viewModel.getOrdemColeta().setVeiculo(veiculo);
			if(veiculo.getProprietario() == null) {
				viewModel.getOrdemColeta().setProprietario(null);
				viewModel.getOrdemColeta().setRntrc(veiculo.getEmpresa().getRntrc());
			} else {
				viewModel.getOrdemColeta().setProprietario(veiculo.getProprietario());
				viewModel.getOrdemColeta().setRntrc(veiculo.getProprietario().getRntrc());
			}
			initDataBinding();
		}
	}
	
	@Override
	protected void setAsyncFocus() {
		// The text is null before addComponents runs and disposed after the editor closes.
		// Focusing it in either state would fail, so the call is skipped.
		if (txtProdutoPredominante != null && !txtProdutoPredominante.isDisposed()) { //testa se a caixa foi destruida
			txtProdutoPredominante.forceFocus();
		}
	}

	/**
	 * Runs before addComponents. The input must be an OrdemColetaEditorInput, or the cast throws
	 * ClassCastException. Its order becomes the view model's order, and every later widget and
	 * binding works on that object.
	 */
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		OrdemColetaEditorInput oei = (OrdemColetaEditorInput) input;
		viewModel.setOrdemColeta(oei.getOrdemColeta());
		
		// A new order, one without an id, gets the next sequential number here, so the number
		// field already holds it when bindings are first built. A stored order keeps its own
		// number.
		if(viewModel.getOrdemColeta().getId() == null) {
			viewModel.getOrdemColeta().setNumero(viewModel.getNextNumero());
		}
		
		setTextoExcluir("Cancelar | F11");
		setMensagemExcluir("Tem certeza que deseja cancelar a Ordem de Coleta?");
		// The cancel action is shown only for a stored order whose situation is ABERTA. A new,
		// unsaved order cannot be cancelled.
		setShowExcluir(viewModel.getOrdemColeta().getId() != null && viewModel.getOrdemColeta().getSituacao().equals(SituacaoOrdemColetaEnum.ABERTA));
		
		// Site and input are set last, after the view model is ready.
		setSite(site);
		setInput(input);		
	}

	/**
	 * Always false, so the workbench never marks this editor as having unsaved changes and never
	 * prompts to save on close. Saving happens only through salvarRegistro.
	 */
	public boolean isDirty() {
		return false;
	}
	
	/**
	 * Builds a new binding context against the view model's current order. POJO observables do not
	 * listen for model changes, so every handler that changes the order calls this method
	 * afterwards to push the new values to the widgets. Each call also reruns the address-source
	 * choice and the enabled-state bindings.
	 */
	protected DataBindingContext initDataBinding() {
		bindingContext = new DataBindingContext();
		// SWT.None binds without listening to widget events, so read-only fields like this one
		// only take the model's value when the binding is created. Fields bound with SWT.Modify
		// also write user edits back to the order.
		IObservableValue<String> observeTextTxtSituacaoObserveWidget = WidgetProperties.text(SWT.None).observe(txtSituacao);
		// A nested path such as "situacao.descricao" reads the description of the order's
		// situation. If the situation is null, the observed value is null.
		IObservableValue<Object> situacaoViewModelgetOrdemColetaObserveValue = PojoProperties.value("situacao.descricao").observe(viewModel.getOrdemColeta());
		bindingContext.bindValue(observeTextTxtSituacaoObserveWidget, situacaoViewModelgetOrdemColetaObserveValue, null, null);
		IObservableValue<Date> observeTextDtLancamentogetControlObserveWidget = new DateChooserComboAdapterObservableValue(dtEmissao);
		IObservableValue<Object> dataLancamentoViewModelgetOrdemColetaObserveValue = PojoProperties.value("dataEmissao").observe(viewModel.getOrdemColeta());
		bindingContext.bindValue(observeTextDtLancamentogetControlObserveWidget, dataLancamentoViewModelgetOrdemColetaObserveValue, null, null);
		IObservableValue<Date> observeTextDtColetagetControlObserveWidget = new DateChooserComboAdapterObservableValue(dtColeta);
		IObservableValue<Object> dataColetaViewModelgetOrdemColetaObserveValue = PojoProperties.value("dataColeta").observe(viewModel.getOrdemColeta());
		bindingContext.bindValue(observeTextDtColetagetControlObserveWidget, dataColetaViewModelgetOrdemColetaObserveValue, null, null);
		// Two-way binding of the number text to "numero", with no custom strategy. The context's
		// default converters handle the change between text and the property's type.
		IObservableValue<String> observeTextTxtNumOrdemColetaObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumOrdemColeta);
		IObservableValue<Object> idViewModelgetOrdemColetaObserveValue = PojoProperties.value("numero").observe(viewModel.getOrdemColeta());
		bindingContext.bindValue(observeTextTxtNumOrdemColetaObserveWidget, idViewModelgetOrdemColetaObserveValue, null, null);
		IObservableValue<String> observeTextTxtSolicitanteObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtProdutoPredominante);
		IObservableValue<Object> solicitanteViewModelgetOrdemColetaObserveValue = PojoProperties.value("produtoPredominante").observe(viewModel.getOrdemColeta());
		bindingContext.bindValue(observeTextTxtSolicitanteObserveWidget, solicitanteViewModelgetOrdemColetaObserveValue, null, null);
		IObservableValue<String> observeTextTxtMotoristaObserveWidget = WidgetProperties.text(SWT.None).observe(txtMotorista);
		IObservableValue<Object> motoristaViewModelgetOrdemColetaObserveValue = PojoProperties.value("motorista.nomeCpf").observe(viewModel.getOrdemColeta());
		bindingContext.bindValue(observeTextTxtMotoristaObserveWidget, motoristaViewModelgetOrdemColetaObserveValue, null, null);
		IObservableValue<String> observeTextTxtPlacaObserveWidget = WidgetProperties.text(SWT.None).observe(txtPlaca);
		IObservableValue<Object> veiculoplacaViewModelgetOrdemColetaObserveValue = PojoProperties.value("veiculo.placa").observe(viewModel.getOrdemColeta());
		bindingContext.bindValue(observeTextTxtPlacaObserveWidget, veiculoplacaViewModelgetOrdemColetaObserveValue, null, null);
		IObservableValue<String> observeTextTxtRenavamObserveWidget = WidgetProperties.text(SWT.None).observe(txtRenavam);
		IObservableValue<Object> veiculoRenavamViewModelgetOrdemColetaObserveValue = PojoProperties.value("veiculo.renavam").observe(viewModel.getOrdemColeta());
		bindingContext.bindValue(observeTextTxtRenavamObserveWidget, veiculoRenavamViewModelgetOrdemColetaObserveValue, null, null);
		IObservableValue<String> observeTextTxtObservacaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtObservacao);
		IObservableValue<Object> observacaoViewModelgetOrdemColetaObserveValue = PojoProperties.value("observacao").observe(viewModel.getOrdemColeta());
		bindingContext.bindValue(observeTextTxtObservacaoObserveWidget, observacaoViewModelgetOrdemColetaObserveValue, null, null);
		IObservableValue<String> observeTextTxtTotalVolumesObserveWidget = WidgetProperties.text(SWT.None).observe(txtTotalVolumes);
		IObservableValue<Object> totalVolumesgetOrdemColetaObserveValue = PojoProperties.value("totalVolumes").observe(viewModel.getOrdemColeta());
		bindingContext.bindValue(observeTextTxtTotalVolumesObserveWidget, totalVolumesgetOrdemColetaObserveValue, null, null);
		IObservableValue<String> observeTextTxtTotalPesoLiquidoObserveWidget = WidgetProperties.text(SWT.None).observe(txtTotalPesoLiquido);
		IObservableValue<Object> totalPesoLiquisogetOrdemColetaObserveValue = PojoProperties.value("pesoLiquidoTotal").observe(viewModel.getOrdemColeta());
		// The two weight totals pass a model-to-target strategy built by
		// DataBindHelper.bigDecimalToStringConverter with argument 3. Every other binding here
		// uses the default strategies.
		bindingContext.bindValue(observeTextTxtTotalPesoLiquidoObserveWidget, totalPesoLiquisogetOrdemColetaObserveValue, null, DataBindHelper.bigDecimalToStringConverter(3));
		IObservableValue<String> observeTextTxtTotalPesoBrutoObserveWidget = WidgetProperties.text(SWT.None).observe(txtTotalPesoBruto);
		IObservableValue<Object> totalPesoBrutogetOrdemColetaObserveValue = PojoProperties.value("pesoBrutoTotal").observe(viewModel.getOrdemColeta());
		bindingContext.bindValue(observeTextTxtTotalPesoBrutoObserveWidget, totalPesoBrutogetOrdemColetaObserveValue, null, DataBindHelper.bigDecimalToStringConverter(3));
		IObservableValue<String> observeTextTxtRntrcAnttObserveWidget = WidgetProperties.text(SWT.None).observe(txtRntrcAntt);
		IObservableValue<Object> totalRntrcAnttgetOrdemColetaObserveValue = PojoProperties.value("rntrc").observe(viewModel.getOrdemColeta());
		bindingContext.bindValue(observeTextTxtRntrcAnttObserveWidget, totalRntrcAnttgetOrdemColetaObserveValue, null, null);
		IObservableValue<String> observeTextTxtProprietarioObserveWidget = WidgetProperties.text(SWT.None).observe(txtProprietario);
		IObservableValue<Object> totalProprietariogetOrdemColetaObserveValue = PojoProperties.value("proprietario.nome").observe(viewModel.getOrdemColeta());
		bindingContext.bindValue(observeTextTxtProprietarioObserveWidget, totalProprietariogetOrdemColetaObserveValue, null, null);
		// The volume table gets a new content provider and a new observed list of "volumes" on
		// each call, so it always lists the current order's volumes.
		tvVolumes.setContentProvider(new ObservableListContentProvider());
		tvVolumes.setInput(PojoProperties.list("volumes").observe(viewModel.getOrdemColeta()));
		// Sender, recipient and enabled bindings are added to the same context last, after the
		// plain field bindings.
		bindingRemetente(bindingContext);
		bindingDestinatario(bindingContext);
		bindindEnabled(bindingContext);
		return bindingContext;
	}
	
	/**
	 * Binds the sender's identity fields to "remetente.*" and its editable contact fields to the
	 * order's own properties. It then picks the address source, based on whether an extra sender
	 * address is set right now.
	 */
	protected void bindingRemetente(DataBindingContext bindingContext) {
		IObservableValue<String> observeTextTxtNomeRazaoSocialObserveWidget = WidgetProperties.text(SWT.None).observe(txtNomeRazaoSocialRemetente);
		IObservableValue<Object> clienterazaoSocialViewModelgetOrdemColetaObserveValue = PojoProperties.value("remetente.nomeRazao").observe(viewModel.getOrdemColeta());
		bindingContext.bindValue(observeTextTxtNomeRazaoSocialObserveWidget, clienterazaoSocialViewModelgetOrdemColetaObserveValue, null, null);
		IObservableValue<String> observeTextTxtCpfCnpjObserveWidget = WidgetProperties.text(SWT.None).observe(txtCpfCnpjRemetente);
		IObservableValue<Object> clientecpfCnpjFormatadoViewModelgetOrdemColetaObserveValue = PojoProperties.value("remetente.cpfCnpjFormatado").observe(viewModel.getOrdemColeta());
		bindingContext.bindValue(observeTextTxtCpfCnpjObserveWidget, clientecpfCnpjFormatadoViewModelgetOrdemColetaObserveValue, null, null);
		IObservableValue<String> observeTextTxtInscEstadualObserveWidget = WidgetProperties.text(SWT.None).observe(txtInscEstadualRemetente);
		IObservableValue<Object> clienteinscricaoEstadualViewModelgetOrdemColetaObserveValue = PojoProperties.value("remetente.inscricaoEstadual").observe(viewModel.getOrdemColeta());
		bindingContext.bindValue(observeTextTxtInscEstadualObserveWidget, clienteinscricaoEstadualViewModelgetOrdemColetaObserveValue, null, null);
		IObservableValue<String> observeTextTxtTelefoneObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtTelefoneRemetente);
		IObservableValue<Object> clienteTelefoneViewModelgetOrdemColetaObserveValue = PojoProperties.value("telefoneRemetente").observe(viewModel.getOrdemColeta());
		bindingContext.bindValue(observeTextTxtTelefoneObserveWidget, clienteTelefoneViewModelgetOrdemColetaObserveValue, null, null);
		IObservableValue<String> observeTextTxtContatoClienteObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtContatoRemetente);
		IObservableValue<Object> clienteContatoViewModelgetOrdemColetaObserveValue = PojoProperties.value("contatoRemetente").observe(viewModel.getOrdemColeta());
		bindingContext.bindValue(observeTextTxtContatoClienteObserveWidget, clienteContatoViewModelgetOrdemColetaObserveValue, null, null);
		IObservableValue<String> observeTextTxtEmailObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtEmailRemetente);
		IObservableValue<Object> clienteEmailViewModelgetOrdemColetaObserveValue = PojoProperties.value("emailRemetente").observe(viewModel.getOrdemColeta());
		bindingContext.bindValue(observeTextTxtEmailObserveWidget, clienteEmailViewModelgetOrdemColetaObserveValue, null, null);
		// With an extra address set, address, CEP and city come from that address. Otherwise they
		// come from the client record. Changing the extra address therefore takes effect only
		// after the next initDataBinding.
		if(viewModel.getOrdemColeta().getEnderecoRemetente() != null) {
			bindingEnderecoAdicionalRemetente(bindingContext);
		} else {
			bindingEnderecoRemetente(bindingContext);	
		}
	}

	/**
	 * Address, CEP and city from the sender client's own data. The city shows
	 * "municipio.municipioSiglaEstado".
	 */
	protected void bindingEnderecoRemetente(DataBindingContext bindingContext) {
		IObservableValue<String> observeTextTxtEnderecoObserveWidget = WidgetProperties.text(SWT.None).observe(txtEnderecoRemetente);
		IObservableValue<Object> clienteenderecoNumeroViewModelgetOrdemColetaObserveValue = PojoProperties.value("remetente.enderecoNumeroBairro").observe(viewModel.getOrdemColeta());
		bindingContext.bindValue(observeTextTxtEnderecoObserveWidget, clienteenderecoNumeroViewModelgetOrdemColetaObserveValue, null, null);
		IObservableValue<String> observeTextTxtCepObserveWidget = WidgetProperties.text(SWT.None).observe(txtCepRemetente);
		IObservableValue<Object> clientecepViewModelgetOrdemColetaObserveValue = PojoProperties.value("remetente.cep").observe(viewModel.getOrdemColeta());
		bindingContext.bindValue(observeTextTxtCepObserveWidget, clientecepViewModelgetOrdemColetaObserveValue, null, null);
		IObservableValue<String> observeTextTxtCidadeObserveWidget = WidgetProperties.text(SWT.None).observe(txtCidadeRemetente);
		IObservableValue<Object> clientemunicipiomunicipioSiglaEstadoViewModelgetOrdemColetaObserveValue = PojoProperties.value("remetente.municipio.municipioSiglaEstado").observe(viewModel.getOrdemColeta());
		bindingContext.bindValue(observeTextTxtCidadeObserveWidget, clientemunicipiomunicipioSiglaEstadoViewModelgetOrdemColetaObserveValue, null, null);
	}
	
	/**
	 * Address, CEP and city from the extra sender address chosen in selecionarRemetente. Both
	 * address methods bind the same three widgets, and only one of them runs per binding pass.
	 */
	protected void bindingEnderecoAdicionalRemetente(DataBindingContext bindingContext) {
		IObservableValue<String> observeTextTxtEnderecoObserveWidget = WidgetProperties.text(SWT.None).observe(txtEnderecoRemetente);
		IObservableValue<Object> clienteenderecoNumeroViewModelgetOrdemColetaObserveValue = PojoProperties.value("enderecoRemetente.enderecoNumeroBairro").observe(viewModel.getOrdemColeta());
		bindingContext.bindValue(observeTextTxtEnderecoObserveWidget, clienteenderecoNumeroViewModelgetOrdemColetaObserveValue, null, null);
		IObservableValue<String> observeTextTxtCepObserveWidget = WidgetProperties.text(SWT.None).observe(txtCepRemetente);
		IObservableValue<Object> clientecepViewModelgetOrdemColetaObserveValue = PojoProperties.value("enderecoRemetente.cep").observe(viewModel.getOrdemColeta());
		bindingContext.bindValue(observeTextTxtCepObserveWidget, clientecepViewModelgetOrdemColetaObserveValue, null, null);
		IObservableValue<String> observeTextTxtCidadeObserveWidget = WidgetProperties.text(SWT.None).observe(txtCidadeRemetente);
		IObservableValue<Object> clientemunicipiomunicipioSiglaEstadoViewModelgetOrdemColetaObserveValue = PojoProperties.value("enderecoRemetente.municipio.municipioSiglaEstado").observe(viewModel.getOrdemColeta());
		bindingContext.bindValue(observeTextTxtCidadeObserveWidget, clientemunicipiomunicipioSiglaEstadoViewModelgetOrdemColetaObserveValue, null, null);
	}
	
	/**
	 * Recipient counterpart of bindingRemetente. Identity comes from "destinatario.*", contact
	 * fields from the order, and the address source is chosen from enderecoDestinatario at bind
	 * time.
	 */
	protected void bindingDestinatario(DataBindingContext bindingContext) {
		IObservableValue<String> observeTextTxtNomeRazaoSocialObserveWidget = WidgetProperties.text(SWT.None).observe(txtNomeRazaoSocialDestinatario);
		IObservableValue<Object> clienterazaoSocialViewModelgetOrdemColetaObserveValue = PojoProperties.value("destinatario.nomeRazao").observe(viewModel.getOrdemColeta());
		bindingContext.bindValue(observeTextTxtNomeRazaoSocialObserveWidget, clienterazaoSocialViewModelgetOrdemColetaObserveValue, null, null);
		IObservableValue<String> observeTextTxtCpfCnpjObserveWidget = WidgetProperties.text(SWT.None).observe(txtCpfCnpjDestinatario);
		IObservableValue<Object> clientecpfCnpjFormatadoViewModelgetOrdemColetaObserveValue = PojoProperties.value("destinatario.cpfCnpjFormatado").observe(viewModel.getOrdemColeta());
		bindingContext.bindValue(observeTextTxtCpfCnpjObserveWidget, clientecpfCnpjFormatadoViewModelgetOrdemColetaObserveValue, null, null);
		IObservableValue<String> observeTextTxtInscEstadualObserveWidget = WidgetProperties.text(SWT.None).observe(txtInscEstadualDestinatario);
		IObservableValue<Object> clienteinscricaoEstadualViewModelgetOrdemColetaObserveValue = PojoProperties.value("destinatario.inscricaoEstadual").observe(viewModel.getOrdemColeta());
		bindingContext.bindValue(observeTextTxtInscEstadualObserveWidget, clienteinscricaoEstadualViewModelgetOrdemColetaObserveValue, null, null);
		IObservableValue<String> observeTextTxtTelefoneObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtTelefoneDestinatario);
		IObservableValue<Object> clienteTelefoneViewModelgetOrdemColetaObserveValue = PojoProperties.value("telefoneDestinatario").observe(viewModel.getOrdemColeta());
		bindingContext.bindValue(observeTextTxtTelefoneObserveWidget, clienteTelefoneViewModelgetOrdemColetaObserveValue, null, null);
		IObservableValue<String> observeTextTxtContatoClienteObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtContatoDestinatario);
		IObservableValue<Object> clienteContatoViewModelgetOrdemColetaObserveValue = PojoProperties.value("contatoDestinatario").observe(viewModel.getOrdemColeta());
		bindingContext.bindValue(observeTextTxtContatoClienteObserveWidget, clienteContatoViewModelgetOrdemColetaObserveValue, null, null);
		IObservableValue<String> observeTextTxtEmailObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtEmailDestinatario);
		IObservableValue<Object> clienteEmailViewModelgetOrdemColetaObserveValue = PojoProperties.value("emailDestinatario").observe(viewModel.getOrdemColeta());
		bindingContext.bindValue(observeTextTxtEmailObserveWidget, clienteEmailViewModelgetOrdemColetaObserveValue, null, null);
		if(viewModel.getOrdemColeta().getEnderecoDestinatario() != null) {
			bindingEnderecoAdicionalDestinatario(bindingContext);
		} else {
			bindingEnderecoDestinatario(bindingContext);
		}
	}
	
	/**
	 * Address, CEP and city from the recipient client's own data.
	 */
	protected void bindingEnderecoDestinatario(DataBindingContext bindingContext) {
		IObservableValue<String> observeTextTxtEnderecoObserveWidget = WidgetProperties.text(SWT.None).observe(txtEnderecoDestinatario);
		IObservableValue<Object> clienteenderecoNumeroViewModelgetOrdemColetaObserveValue = PojoProperties.value("destinatario.enderecoNumeroBairro").observe(viewModel.getOrdemColeta());
		bindingContext.bindValue(observeTextTxtEnderecoObserveWidget, clienteenderecoNumeroViewModelgetOrdemColetaObserveValue, null, null);
		IObservableValue<String> observeTextTxtCepObserveWidget = WidgetProperties.text(SWT.None).observe(txtCepDestinatario);
		IObservableValue<Object> clientecepViewModelgetOrdemColetaObserveValue = PojoProperties.value("destinatario.cep").observe(viewModel.getOrdemColeta());
		bindingContext.bindValue(observeTextTxtCepObserveWidget, clientecepViewModelgetOrdemColetaObserveValue, null, null);
		IObservableValue<String> observeTextTxtCidadeObserveWidget = WidgetProperties.text(SWT.None).observe(txtCidadeDestinatario);
		IObservableValue<Object> clientemunicipiomunicipioSiglaEstadoViewModelgetOrdemColetaObserveValue = PojoProperties.value("destinatario.municipio.municipioSiglaEstado").observe(viewModel.getOrdemColeta());
		bindingContext.bindValue(observeTextTxtCidadeObserveWidget, clientemunicipiomunicipioSiglaEstadoViewModelgetOrdemColetaObserveValue, null, null);
	}
	
	/**
	 * Address, CEP and city from the extra recipient address chosen in selecionarDestinatario.
	 */
	protected void bindingEnderecoAdicionalDestinatario(DataBindingContext bindingContext) {
		IObservableValue<String> observeTextTxtEnderecoObserveWidget = WidgetProperties.text(SWT.None).observe(txtEnderecoDestinatario);
		IObservableValue<Object> clienteenderecoNumeroViewModelgetOrdemColetaObserveValue = PojoProperties.value("enderecoDestinatario.enderecoNumeroBairro").observe(viewModel.getOrdemColeta());
		bindingContext.bindValue(observeTextTxtEnderecoObserveWidget, clienteenderecoNumeroViewModelgetOrdemColetaObserveValue, null, null);
		IObservableValue<String> observeTextTxtCepObserveWidget = WidgetProperties.text(SWT.None).observe(txtCepDestinatario);
		IObservableValue<Object> clientecepViewModelgetOrdemColetaObserveValue = PojoProperties.value("enderecoDestinatario.cep").observe(viewModel.getOrdemColeta());
		bindingContext.bindValue(observeTextTxtCepObserveWidget, clientecepViewModelgetOrdemColetaObserveValue, null, null);
		IObservableValue<String> observeTextTxtCidadeObserveWidget = WidgetProperties.text(SWT.None).observe(txtCidadeDestinatario);
		IObservableValue<Object> clientemunicipiomunicipioSiglaEstadoViewModelgetOrdemColetaObserveValue = PojoProperties.value("enderecoDestinatario.municipio.municipioSiglaEstado").observe(viewModel.getOrdemColeta());
		bindingContext.bindValue(observeTextTxtCidadeObserveWidget, clientemunicipiomunicipioSiglaEstadoViewModelgetOrdemColetaObserveValue, null, null);
	}
	
	/**
	 * Ties the enabled state of the editable widgets, the remove and info buttons, the add button
	 * and the volume table to the view model's liberadaEdicao value. When it is false, the order
	 * is shown but cannot be changed.
	 */
	protected void bindindEnabled(DataBindingContext bindingContext) {
		// One observable of liberadaEdicao is shared by every enabled binding. As a POJO value it
		// is read when each binding is created, so a change to liberadaEdicao shows only after the
		// next initDataBinding.
		IObservableValue<Object> ordemLiberadaEdicaoViewModelObserveValue = PojoProperties.value("liberadaEdicao").observe(viewModel);
		bindingContext.bindValue(WidgetProperties.enabled().observe(dtColeta), ordemLiberadaEdicaoViewModelObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(dtEmissao), ordemLiberadaEdicaoViewModelObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtNumOrdemColeta), ordemLiberadaEdicaoViewModelObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtSituacao), ordemLiberadaEdicaoViewModelObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtProdutoPredominante), ordemLiberadaEdicaoViewModelObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnRemoverMotorista), ordemLiberadaEdicaoViewModelObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnRemoverVeiculo), ordemLiberadaEdicaoViewModelObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnRemoverDestinatario), ordemLiberadaEdicaoViewModelObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnInfCliente), ordemLiberadaEdicaoViewModelObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnInfClienteDestinatario), ordemLiberadaEdicaoViewModelObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnAdicionarVolumes), ordemLiberadaEdicaoViewModelObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtEmailRemetente), ordemLiberadaEdicaoViewModelObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtTelefoneRemetente), ordemLiberadaEdicaoViewModelObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtContatoRemetente), ordemLiberadaEdicaoViewModelObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtEmailDestinatario), ordemLiberadaEdicaoViewModelObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtTelefoneDestinatario), ordemLiberadaEdicaoViewModelObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtContatoDestinatario), ordemLiberadaEdicaoViewModelObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtObservacao), ordemLiberadaEdicaoViewModelObserveValue, null, null);
		// Disabling the table also stops its context menu and double-click from being used, so
		// volumes cannot be removed or edited while the order is locked.
		bindingContext.bindValue(WidgetProperties.enabled().observe(tvVolumes.getTable()), ordemLiberadaEdicaoViewModelObserveValue, null, null);
	}
}
