package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.services.FuncionarioService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.ClienteFornecedorViewModel;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ContatoAdicional;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.Dependente;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.telas.dialogs.cadastros.VelvonorCadastroDialog;
import br.com.velvonor.ecf.telas.views.TableLabelProvider;
import java.text.DateFormat;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;

public class ClienteFornecedorDialog extends VelvonorCadastroDialog {

	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

	private ClienteFornecedorViewModel viewModel = new ClienteFornecedorViewModel();
	
	private Button btnAdicionarDependente;

	private Button btnExcluirDependente;

	private Table tableDependentes;
	
	private Table tableContatosAdicionais;
	
	private TableViewer tvContatosAdicionais;
	
	private TableViewer tvDependentes;
	
	private TabFolder tabFolder;
	
	private Text txtNomeVendedor;	

	/**
	 * Builds the tab with three sections: additional contacts on the left spanning two rows,
	 * dependents on the upper right and the seller on the lower right. Button handlers change the
	 * view model's client directly and refresh the matching viewer.
	 */
	private void createTabFolderContatosAdicionaisERelacionamentos() {
		TabItem tbtmContAdicRelacionamentos = new TabItem(tabFolder, SWT.NONE);
		tbtmContAdicRelacionamentos.setText("Contatos Adicionais e Relacionamentos");
		tbtmContAdicRelacionamentos.setImage(ResourceManager.getPluginImage("fornecedor/contatos_adicionais_e_relacionados16.png"));

		Composite compositeContAdcRelacionamento = new Composite(tabFolder, SWT.NONE);
		tbtmContAdicRelacionamentos.setControl(compositeContAdcRelacionamento);
		formToolkit.paintBordersFor(compositeContAdcRelacionamento);
		compositeContAdcRelacionamento.setLayout(new GridLayout(2, false));

		Section sctnContatosAdicionais = formToolkit.createSection(compositeContAdcRelacionamento, Section.TITLE_BAR);
		// Spanning two rows lets the contacts section take the full height next to the dependents
		// and seller sections.
		sctnContatosAdicionais.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 1, 2));
		formToolkit.paintBordersFor(sctnContatosAdicionais);
		sctnContatosAdicionais.setText("Contatos adicionais");

		Composite compositeContatosAdicionais = formToolkit.createComposite(sctnContatosAdicionais, SWT.NONE);
		formToolkit.paintBordersFor(compositeContatosAdicionais);
		sctnContatosAdicionais.setClient(compositeContatosAdicionais);
		compositeContatosAdicionais.setLayout(new GridLayout(1, false));

		Section sctnDepententes = formToolkit.createSection(compositeContAdcRelacionamento, Section.TITLE_BAR);
		sctnDepententes.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(sctnDepententes);
		sctnDepententes.setText("Dependentes");

		Composite compositeDependentes = formToolkit.createComposite(sctnDepententes, SWT.NONE);
		formToolkit.paintBordersFor(compositeDependentes);
		sctnDepententes.setClient(compositeDependentes);
		GridLayout gl_compositeDependentes = new GridLayout(1, false);
		// Setting the top and bottom margins to zero lines the button row up with the section
		// title bar.
		gl_compositeDependentes.marginHeight = 0;
		compositeDependentes.setLayout(gl_compositeDependentes);
		formToolkit.adapt(compositeDependentes);

		Composite compositeBotoesDependentes = new Composite(compositeDependentes, SWT.NONE);
		compositeBotoesDependentes.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false));
		// Two columns keep the remove and add buttons side by side, aligned to the right above the
		// table.
		GridLayout layoutBotoesDependentes = new GridLayout(2, false);
		layoutBotoesDependentes.marginWidth = 0;
		layoutBotoesDependentes.marginHeight = 0;
		layoutBotoesDependentes.horizontalSpacing = 5;
		compositeBotoesDependentes.setLayout(layoutBotoesDependentes);

		btnExcluirDependente = new Button(compositeBotoesDependentes, SWT.NONE);
		btnExcluirDependente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only the first selected row is removed; the table allows a single selection.
				IStructuredSelection selecao = (IStructuredSelection) tvDependentes.getSelection();
				if (selecao.isEmpty()) {
					NotifierHelper.notifyWarn("Atenção!", "Selecione algum dependente");
					return;
				}

				if (MessageHelper.openConfirm("Deseja excluir o dependente?")) {
					Dependente firstElement = (Dependente) selecao.getFirstElement();
					// Removal changes only the client's in-memory list; nothing is persisted until
					// the dialog saves.
					viewModel.getClienteFornecedor().getDependentes().remove(firstElement);
					tvDependentes.refresh();
				}

			}
		});
		btnExcluirDependente.setImage(ImageEnum.ICONE_REMOVER.getImage());
		formToolkit.adapt(btnExcluirDependente, true, true);

		btnAdicionarDependente = new Button(compositeBotoesDependentes, SWT.NONE);
		btnAdicionarDependente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				AdicionarEditarDependenteDialog add = new AdicionarEditarDependenteDialog(ShellHelper.getActiveShell());
				if (add.open() == Window.OK) {
					Dependente novoDependente = add.getDependente();
					// The new dependent is linked to the client before it is added to the list, so
					// both sides of the relation agree. atualizarDados runs before the table
					// refresh.
					novoDependente.setClienteFornecedor(viewModel.getClienteFornecedor());
					viewModel.getClienteFornecedor().getDependentes().add(novoDependente);
					atualizarDados();
					tvDependentes.refresh();
				}
			}
		});
		btnAdicionarDependente.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		formToolkit.adapt(btnAdicionarDependente, true, true);

		tvDependentes = new TableViewer(compositeDependentes, SWT.BORDER | SWT.FULL_SELECTION);
		tableDependentes = tvDependentes.getTable();
		tableDependentes.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		tableDependentes.setLinesVisible(true);
		tableDependentes.setHeaderVisible(true);
		formToolkit.paintBordersFor(tableDependentes);
		tvDependentes.setLabelProvider(new TableLabelProvider());
		// ArrayContentProvider expects the dependents collection as input; that input is set
		// outside this method.
		tvDependentes.setContentProvider(ArrayContentProvider.getInstance());
		tvDependentes.addDoubleClickListener(event -> {
			IStructuredSelection selecao = (IStructuredSelection) event.getSelection();
			// A double click on an empty area of the table gives an empty selection, which only
			// shows a warning.
			if (selecao.isEmpty()) {
				NotifierHelper.notifyWarn("Atenção!", "Selecione algum dependente");
				return;
			}

			AdicionarEditarDependenteDialog editar = new AdicionarEditarDependenteDialog((Dependente) selecao.getFirstElement());
			if (editar.open() == Window.OK) {
				Dependente dependenteEditado = editar.getDependente();
				// The dependent is replaced by removing the selected instance and adding the one
				// the dialog returns, so its position in the list can change. Unlike the add
				// button, the edited dependent is not linked back to the client here and
				// atualizarDados is not called.
				viewModel.getClienteFornecedor().getDependentes().remove(selecao.getFirstElement());
				viewModel.getClienteFornecedor().getDependentes().add(dependenteEditado);
				tvDependentes.refresh();
			}
		});

		TableViewerColumn tvcNome = new TableViewerColumn(tvDependentes, SWT.NONE);
		tvcNome.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Dependente dep = (Dependente) element;
				return dep.getNome();
			}
		});
		TableColumn tblclmnNome = tvcNome.getColumn();
		tblclmnNome.setWidth(120);
		tblclmnNome.setText("Nome");

		TableViewerColumn tvcCpf = new TableViewerColumn(tvDependentes, SWT.NONE);
		tvcCpf.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return FormatterHelper.formatarCpfCnpj(((Dependente) element).getCpf());
			}
		});
		TableColumn tblclmnCpf = tvcCpf.getColumn();
		tblclmnCpf.setWidth(100);
		tblclmnCpf.setText("CPF");

		TableViewerColumn tvcDataNasc = new TableViewerColumn(tvDependentes, SWT.NONE);
		tvcDataNasc.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Date data = ((Dependente) element).getDataNascimento();
				// Dependents without a birth date show an empty cell; the date uses the default
				// locale's format.
				return data != null ? DateFormat.getDateInstance().format(data) : "";
			}
		});
		TableColumn tblclmnDataNasc = tvcDataNasc.getColumn();
		tblclmnDataNasc.setWidth(135);
		tblclmnDataNasc.setText("Data nascimento");

		Composite compositeTabelaContatosAdicionais = new Composite(compositeContatosAdicionais, SWT.NONE);
		GridLayout gl_compositeTabelaContatosAdicionais = new GridLayout(1, false);
		gl_compositeTabelaContatosAdicionais.marginHeight = 0;
		compositeTabelaContatosAdicionais.setLayout(gl_compositeTabelaContatosAdicionais);
		compositeTabelaContatosAdicionais.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		formToolkit.paintBordersFor(compositeTabelaContatosAdicionais);

		Composite compositeBotoes = new Composite(compositeTabelaContatosAdicionais, SWT.NONE);
		compositeBotoes.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false));
		GridLayout layoutBotoes = new GridLayout(2, false);
		layoutBotoes.marginWidth = 0;
		layoutBotoes.marginHeight = 0;
		layoutBotoes.horizontalSpacing = 5;
		compositeBotoes.setLayout(layoutBotoes);

		Button btnExcluirContatoAdicional = new Button(compositeBotoes, SWT.NONE);
		btnExcluirContatoAdicional.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		// setBounds has no lasting effect because the GridLayout of compositeBotoes sets the
		// position at layout time.
		btnExcluirContatoAdicional.setBounds(740, 10, 27, 27);
		btnExcluirContatoAdicional.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection selecao = (IStructuredSelection) tvContatosAdicionais.getSelection();
				if (selecao.isEmpty()) {
					NotifierHelper.notifyWarn("Atenção!", "Selecione algum contato adicional");
					return;
				}

				if (MessageHelper.openConfirm("Deseja excluir o contato adicional?")) {
					ContatoAdicional firstElement = (ContatoAdicional) selecao.getFirstElement();
					// As with dependents, the contact is removed only from the in-memory list.
					viewModel.getClienteFornecedor().getContatosAdicionais().remove(firstElement);
					tvContatosAdicionais.refresh();
				}

			}
		});
		btnExcluirContatoAdicional.setImage(ImageEnum.ICONE_REMOVER.getImage());
		formToolkit.adapt(btnExcluirContatoAdicional, true, true);

		Button btnContatosAdicionais = new Button(compositeBotoes, SWT.NONE);
		btnContatosAdicionais.setBounds(767, 10, 27, 27);
		btnContatosAdicionais.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				AdicionarEditarContatoAdicionalDialog add = new AdicionarEditarContatoAdicionalDialog();
				if (add.open() == Window.OK) {
					ContatoAdicional novoContatoAdc = add.getContatoAdicional();
					// Same order as for dependents: link the contact to the client, add it to the
					// list, then refresh.
					novoContatoAdc.setClienteFornecedor(viewModel.getClienteFornecedor());
					viewModel.getClienteFornecedor().getContatosAdicionais().add(novoContatoAdc);
					atualizarDados();
					tvContatosAdicionais.refresh();
				}
			}
		});
		btnContatosAdicionais.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		formToolkit.adapt(btnContatosAdicionais, true, true);

		tvContatosAdicionais = new TableViewer(compositeTabelaContatosAdicionais, SWT.BORDER | SWT.FULL_SELECTION);
		tableContatosAdicionais = tvContatosAdicionais.getTable();
		getScreenResolution();
		// The span of 8 columns by 2 rows sits in a one-column layout.
		tableContatosAdicionais.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 8, 2));
		tableContatosAdicionais.setLinesVisible(true);
		tableContatosAdicionais.setHeaderVisible(true);
		formToolkit.paintBordersFor(tableContatosAdicionais);
		tvContatosAdicionais.setLabelProvider(new TableLabelProvider());
		tvContatosAdicionais.setContentProvider(ArrayContentProvider.getInstance());

		TableViewerColumn tvcNomeContatoAdicional = new TableViewerColumn(tvContatosAdicionais, SWT.NONE);
		tvcNomeContatoAdicional.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ContatoAdicional contato = (ContatoAdicional) element;
				// defaultString turns a null name or e-mail into an empty cell.
				return StringUtils.defaultString(contato.getNome());
			}
		});
		TableColumn tblclmNomeContatoAdicional = tvcNomeContatoAdicional.getColumn();
		tblclmNomeContatoAdicional.setWidth(150);
		tblclmNomeContatoAdicional.setText("Nome");

		TableViewerColumn tvcEmailContatoAdicional = new TableViewerColumn(tvContatosAdicionais, SWT.NONE);
		tvcEmailContatoAdicional.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ContatoAdicional contato = (ContatoAdicional) element;
				return StringUtils.defaultString(contato.getEmail());
			}
		});
		TableColumn tblclmEmailContatoAdicional = tvcEmailContatoAdicional.getColumn();
		tblclmEmailContatoAdicional.setWidth(120);
		tblclmEmailContatoAdicional.setText("E-mail");

		TableViewerColumn tvcTelefoneContatoAdicional = new TableViewerColumn(tvContatosAdicionais, SWT.NONE);
		tvcTelefoneContatoAdicional.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ContatoAdicional contato = (ContatoAdicional) element;
				if (contato.getTelefone() != null) {
					return FormatterHelper.formatarTelefone(contato.getTelefone());
				} else {
					return "";
				}
			}
		});
		TableColumn tblclmTelefoneContatoAdicional = tvcTelefoneContatoAdicional.getColumn();
		tblclmTelefoneContatoAdicional.setWidth(70);
		tblclmTelefoneContatoAdicional.setText("Telefone");

		TableViewerColumn tvcWhatsappContatoAdicional = new TableViewerColumn(tvContatosAdicionais, SWT.NONE);
		tvcWhatsappContatoAdicional.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ContatoAdicional contato = (ContatoAdicional) element;
				// This column reads the mobile number from the client the contact belongs to, not
				// from the contact, so every row of one client shows the same number. A contact
				// whose client is null throws here.
				if (contato.getClienteFornecedor().getCelular() != null) {
					return FormatterHelper.formatarTelefone(contato.getClienteFornecedor().getCelular());
				} else {
					return "";
				}
			}
		});
		TableColumn tblclmWhatsappContatoAdicional = tvcWhatsappContatoAdicional.getColumn();
		tblclmWhatsappContatoAdicional.setWidth(70);
		tblclmWhatsappContatoAdicional.setText("Whatsapp");

		// The edit dialog changes the selected contact in place; the table is refreshed whether
		// the dialog was confirmed or cancelled.
		tvContatosAdicionais.addDoubleClickListener(event -> {
			ContatoAdicional contato = (ContatoAdicional) SelectionHelper.getObject(tvContatosAdicionais.getSelection());
			new AdicionarEditarContatoAdicionalDialog(contato).open();
			tvContatosAdicionais.refresh();
		});

		Section sctnVendedor = formToolkit.createSection(compositeContAdcRelacionamento, Section.TITLE_BAR);
		sctnVendedor.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnVendedor);
		sctnVendedor.setText("Vendedor");

		Composite compositeVendedor = formToolkit.createComposite(sctnVendedor, SWT.NONE);
		formToolkit.paintBordersFor(compositeVendedor);
		sctnVendedor.setClient(compositeVendedor);
		GridLayout gl_compositeVendedor = new GridLayout(3, false);
		gl_compositeVendedor.marginHeight = 0;
		compositeVendedor.setLayout(gl_compositeVendedor);

		Label lblNomeVendedor = new Label(compositeVendedor, SWT.NONE);
		lblNomeVendedor.setText("Nome");
		formToolkit.adapt(lblNomeVendedor, true, true);
		// Two empty labels fill the rest of the three-column row, so the text field and both
		// buttons begin on the next row.
		new Label(compositeVendedor, SWT.NONE);
		new Label(compositeVendedor, SWT.NONE);

		txtNomeVendedor = new Text(compositeVendedor, SWT.BORDER);
		// The seller name can't be typed in; it changes only through the search and clear buttons.
		txtNomeVendedor.setEnabled(false);
		txtNomeVendedor.setEditable(false);
		txtNomeVendedor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtNomeVendedor, true, true);

		Button btnAdicionarVendedor = new Button(compositeVendedor, SWT.NONE);
		btnAdicionarVendedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Offers a seller swap only for a client that already has an id and when the
				// logged company's preference enables it; a new client always gets false.
				// initDataBinding runs afterwards so the seller field shows whatever the dialog
				// left on the client.
				DialogHelper.openTrocaFuncionarioCadastroCliente(viewModel.getClienteFornecedor(),
						viewModel.getClienteFornecedor().getId() == null ? false : PreferenciaHelper.getPreferenciaEmpresaLogada().isHabilitarTrocaVendedor());
				initDataBinding();
			}
		});
		btnAdicionarVendedor.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnAdicionarVendedor, true, true);

		Button btnRemoverVendedor = new Button(compositeVendedor, SWT.NONE);
		btnRemoverVendedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Persisted client with a seller: may require a password, then unlinks the seller in the database
				if (viewModel.getClienteFornecedor().getFuncionario() != null && viewModel.getClienteFornecedor().getId() != null) {
					// A password is asked when either preference is on; cancelling the password
					// dialog leaves the seller linked and skips the rebinding below.
					if (PreferenciaHelper.getPreferenciaEmpresaLogada().isSolicitarSenhaModificarVendedor() || PreferenciaHelper.getPreferenciaEmpresaLogada().isHabilitarTrocaVendedor()) {
						SolicitacaoSenhaDialog solicitacaoSenha = new SolicitacaoSenhaDialog(SolicitacaoSenhaDialog.TipoSolicitacao.LIMPAR_VENDEDOR);
						if (solicitacaoSenha.open() != Window.OK)
							return;
					}

					// Loads the seller again through the service and removes this client from that
					// seller's client list before saving, so both sides of the link are cleared in
					// the same save.
					FuncionarioService funcService = new FuncionarioService();
					Funcionario func = funcService.find(viewModel.getClienteFornecedor().getFuncionario().getId());
					viewModel.getClienteFornecedor().setFuncionario(null);
					func.getClientes().remove(viewModel.getClienteFornecedor());
					funcService.setFuncionario(func);
					funcService.saveOrUpdate();
				} else {
					// Client not yet saved or without a seller: only the in-memory link is cleared
					// and nothing is written to the database.
					FuncionarioService funcService = new FuncionarioService();
					viewModel.getClienteFornecedor().setFuncionario(null);
					funcService.setFuncionario(null);
				}
				initDataBinding();
			}
		});
		btnRemoverVendedor.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		btnRemoverVendedor.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
		formToolkit.adapt(btnRemoverVendedor, true, true);
	}

}
