package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.exceptions.CNPJWebServiceException;
import br.com.velvonor.ecf.aplicacao.helpers.ClienteFornecedorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.validators.CnpjValidator;
import br.com.velvonor.ecf.aplicacao.viewmodel.ClienteFornecedorViewModel;
import br.com.velvonor.ecf.dominio.compartilhado.DadosCnpjReceita;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.Endereco;
import br.com.velvonor.ecf.infraestrutura.comunicacao.ws.CNPJWebService;
import br.com.velvonor.ecf.telas.dialogs.cadastros.VelvonorCadastroDialog;
import br.com.velvonor.ecf.telas.views.TableLabelProvider;
import java.io.File;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.progress.UIJob;
import org.eclipse.wb.swt.ResourceManager;

/**
 * Dialog for editing a client/supplier: CNPJ lookup, photo, and a tab listing the other addresses.
 * All widgets here are created through formToolkit so they share the forms look.
 */
public class ClienteFornecedorDialog extends VelvonorCadastroDialog {
	
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Logger log = Logger.getLogger(getClass());
	private ClienteFornecedorViewModel viewModel = new ClienteFornecedorViewModel();
	private String stringCep;
	private Button btnExcluirOutrosEnderecos;
	private Button btnAdicionarFoto;
	private Button btnRemoverFoto;
	private Label lblFoto;
	private Table tableOutrosEnderecos;
	private TabFolder tabFolder;
	private TableViewer tvOutrosEnderecos;
	
	protected void buscaDadosByCnpj() {
		// Checked first because the test below calls isEmpty() on the same value and would throw
		// on null.
		if (viewModel.getClienteFornecedor().getCpfCnpj() == null)
			return;
		// The lookup runs only for a non-empty value that passes CNPJ validation and that the
		// entity itself reports as a CNPJ. Anything else, a CPF for example, gets the warning
		// instead.
		if (!viewModel.getClienteFornecedor().getCpfCnpj().isEmpty() && new CnpjValidator().isValid(viewModel.getClienteFornecedor().getCpfCnpj(), null)
				&& viewModel.getClienteFornecedor().isCnpj()) {
			Job jobBuscaDadosByCnpj = new Job("Buscando pelo Cnpj...") {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					try {
						monitor.beginTask("Aguarde enquanto o sistema busca os dados da empresa", -1);
						DadosCnpjReceita dados = CNPJWebService.getDadosCNPJWebService(viewModel.getClienteFornecedor().getCpfCnpj());
						// A null result means the service found nothing. It ends as CANCEL, so the
						// later UI update is skipped.
						if (dados != null) {
							// This copies the returned data into the same entity the form is bound
							// to. It happens off the UI thread, and the form shows it only after
							// the UIJob runs.
							dados.setDadosClienteFornecedor(viewModel.getClienteFornecedor());
							monitor.done();
							return Status.OK_STATUS;
						} else
							return Status.CANCEL_STATUS;
					} catch (CNPJWebServiceException e1) {
						log.error(e1);
						// The exception's message can be null, so the localized message is used as
						// a fallback for the error status.
						return MessageHelper.createErrorStatus(e1.getMessage()!=null ? e1.getMessage() : e1.getLocalizedMessage());
					}
				}
			};
			// A user job shows progress to the user; the -1 passed to beginTask means the total
			// work is unknown.
			jobBuscaDadosByCnpj.setUser(true);
			jobBuscaDadosByCnpj.schedule();
			// The listener is attached after schedule(), so a job that finishes first may never
			// reach done() and the screen would not be updated.
			jobBuscaDadosByCnpj.addJobChangeListener(new JobChangeAdapter() {
				@Override
				public void done(IJobChangeEvent event) {
					// done() runs on a worker thread. Widgets may only be touched on the UI
					// thread, so the update is handed to a UIJob instead of being done here.
					UIJob job = new UIJob("Atualizando tela") {
						@Override
						public IStatus runInUIThread(IProgressMonitor monitor) {
							// stringCep is set before buscarCep(), which uses that field rather
							// than taking a parameter. The CEP search only runs when the lookup
							// filled a CEP.
							if(StringUtils.isNotEmpty(viewModel.getClienteFornecedor().getCep())){
								stringCep = viewModel.getClienteFornecedor().getCep();
								buscarCep();
							}									
							// A CNPJ match forces the registration type to "J" and redraws the
							// type-dependent fields.
							viewModel.getClienteFornecedor().setTipoRegistro("J");
							atualizaTipoRegistro();							
							MessageHelper.openWarning("A busca não traz informações sobre a inscrição estadual.\n\n"
									+ "Devem ser verificadas e revisadas essas e todas as demais informações para um cadastro correto do Cliente/Fornecedor.");
							return Status.OK_STATUS;
						}
					};
					// The screen is refreshed only on an OK result. Both CANCEL (no data returned)
					// and the error status from a failed lookup leave the form as it was.
					if (event.getResult().isOK())
						job.schedule();
				}
			});
		} else {
			NotifierHelper.notifyWarn("Atenção!", "CNPJ inválido para consulta.");
		}
		
	}

	private void sectionImagemCliente(Composite composite) {
		Section sctnImagemClienteFornecedor = formToolkit.createSection(composite, ExpandableComposite.TITLE_BAR);
		sctnImagemClienteFornecedor.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnImagemClienteFornecedor);
		sctnImagemClienteFornecedor.setText("Imagem do cliente/fornecedor");

		Composite compositeImagemCliente = formToolkit.createComposite(sctnImagemClienteFornecedor, SWT.NONE);
		GridLayout gl_compositeImagemCliente = new GridLayout(2, false);
		gl_compositeImagemCliente.horizontalSpacing = 0;
		gl_compositeImagemCliente.marginHeight = 0;
		compositeImagemCliente.setLayout(gl_compositeImagemCliente);
		compositeImagemCliente.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		sctnImagemClienteFornecedor.setClient(compositeImagemCliente);

		Composite compositeBotoes = new Composite(compositeImagemCliente, SWT.NONE);
		compositeBotoes.setLayout(new GridLayout(1, true));
		compositeBotoes.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, false, false));
		formToolkit.adapt(compositeBotoes);

		btnAdicionarFoto = formToolkit.createButton(compositeBotoes, "", SWT.NONE);
		btnAdicionarFoto.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnAdicionarFoto.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, false, false));
		btnAdicionarFoto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selecionarImagem();
			}
		});

		btnRemoverFoto = formToolkit.createButton(compositeBotoes, "", SWT.NONE);
		btnRemoverFoto.setImage(ImageEnum.ICONE_REMOVER.getImage());
		btnRemoverFoto.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, false, false));
		btnRemoverFoto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				removerImagem();
			}
		});

		lblFoto = formToolkit.createLabel(compositeImagemCliente, "", SWT.NONE);
		lblFoto.setImage(viewModel.getFotoCliente());
		GridData gd_lblFoto = new GridData(SWT.FILL, SWT.FILL, true, true);
		// A fixed height hint keeps the photo area at 70 pixels whatever the image size.
		gd_lblFoto.heightHint = 70;
		lblFoto.setLayoutData(gd_lblFoto);
	}

	protected void removerImagem() {
		try {
			viewModel.getClienteFornecedor().setImagemCliente(null);
			lblFoto.setImage(viewModel.getFotoCliente());
			// The two buttons are always kept opposite. Add is enabled only without a photo, and
			// remove only with one.
			btnAdicionarFoto.setEnabled(viewModel.getClienteFornecedor().getImagemCliente() == null);
			btnRemoverFoto.setEnabled(viewModel.getClienteFornecedor().getImagemCliente() != null);
		} catch (Exception e) {
			log.error("Erro ao remover a imagem", e);
			NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao remover a imagem.", e);
		}
	}

	public void selecionarImagem() {
		try {
			FileDialog file = new FileDialog(ShellHelper.getActiveShell());
			file.setText("Selecione uma imagem");
			file.setFilterExtensions(new String[] { "*.jpg", "*.jpeg" });
			file.setFilterNames(new String[] { "Arquivos de imagem" });

			String caminho = "";
			String arquivo = "";
			caminho = file.open();
			arquivo = file.getFileName();

			// This comparison fails on a null file name. Any exception, including a failed image
			// load, ends in the catch and shows a notification.
			if (!arquivo.equals("")) {
				Image image = ImageHelper.criarImagem(caminho);

				// Images over 600 wide or 800 high are scaled down to 600x800. The resized image
				// overwrites the chosen file on disk, and those file bytes are what get stored.
				if (image.getBounds().height > 800 || image.getBounds().width > 600) {
					image = ImageHelper.resizeImagem(image, 600, 800);
					ImageHelper.substituirImagem(caminho, image);
				}
				// The stored bytes are read from the file path, not taken from the in-memory
				// Image.
				File origem = new File(caminho);
				viewModel.getClienteFornecedor().setImagemCliente(ImageHelper.imageToByte(origem));

				btnAdicionarFoto.setEnabled(viewModel.getClienteFornecedor().getImagemCliente() == null);
				btnRemoverFoto.setEnabled(viewModel.getClienteFornecedor().getImagemCliente() != null);
				lblFoto.setImage(viewModel.getFotoCliente());
				// The label may change size with the new photo, so the parent is laid out again.
				lblFoto.getParent().layout(true);
			}
		} catch (Exception ex) {
			log.error("Erro ao adicionar a image.", ex);
			NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao adicionar a imagem. Tente novamente.");
		}
	}

	private void createTabFolderOutrosEnderecos() {
		TabItem tbtmOutrosEnderecos = new TabItem(tabFolder, SWT.NONE);
		tbtmOutrosEnderecos.setText("Outros Endereços");
		tbtmOutrosEnderecos.setImage(ResourceManager.getPluginImage("mdfe/map16.png"));

		Composite compositeOutrosEnderecos = new Composite(tabFolder, SWT.NONE);
		tbtmOutrosEnderecos.setControl(compositeOutrosEnderecos);
		formToolkit.paintBordersFor(compositeOutrosEnderecos);
		compositeOutrosEnderecos.setLayout(new GridLayout(1, false));

		Section stcnOutrosEnderecos = formToolkit.createSection(compositeOutrosEnderecos, ExpandableComposite.TITLE_BAR);
		stcnOutrosEnderecos.setText("Outros Endereços");
		stcnOutrosEnderecos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Composite compositeOutrosEnderecosInfos = new Composite(stcnOutrosEnderecos, SWT.NONE);
		compositeOutrosEnderecosInfos.setLayout(new GridLayout(1, false));
		formToolkit.adapt(compositeOutrosEnderecosInfos);
		stcnOutrosEnderecos.setClient(compositeOutrosEnderecosInfos);

		Composite compositeBotoes = new Composite(compositeOutrosEnderecosInfos, SWT.NONE);
		compositeBotoes.setLayoutData(new GridData(SWT.END, SWT.TOP, false, false));
		GridLayout layoutBotoes = new GridLayout(2, false);
		layoutBotoes.marginWidth = 0;
		layoutBotoes.marginHeight = 0;
		layoutBotoes.horizontalSpacing = 5;
		compositeBotoes.setLayout(layoutBotoes);

		btnExcluirOutrosEnderecos = new Button(compositeBotoes, SWT.NONE);
		btnExcluirOutrosEnderecos.setToolTipText("Excluir Endereço");
		btnExcluirOutrosEnderecos.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Deleting needs a selection. Without one, the user gets a warning and nothing
				// changes.
				Endereco endereco = (Endereco) SelectionHelper.getObject(tvOutrosEnderecos.getSelection());
				if (endereco == null) {
					NotifierHelper.notifyWarn("Atenção!", "Selecione algum endereço");
					return;
				}
				if (MessageHelper.openConfirm("Deseja excluir o endereço?")) {
					// The entity's own list is changed first. The table then gets a new
					// de-duplicated copy, so it never holds the entity's list directly.
					viewModel.getClienteFornecedor().getOutrosEnderecos().remove(endereco);
					tvOutrosEnderecos.setInput(ClienteFornecedorHelper.getEnderecosDistincts(viewModel.getClienteFornecedor().getOutrosEnderecos()));
					tvOutrosEnderecos.refresh();
				}
			}
		});
		btnExcluirOutrosEnderecos.setImage(ImageEnum.ICONE_REMOVER.getImage());
		formToolkit.adapt(btnExcluirOutrosEnderecos, true, true);

		Button btnAdicionarOutrosEnderecos = new Button(compositeBotoes, SWT.NONE);
		btnAdicionarOutrosEnderecos.setToolTipText("Adicionar Endereço");
		btnAdicionarOutrosEnderecos.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				EnderecoClienteFornecedorDialog add = new EnderecoClienteFornecedorDialog(viewModel.getClienteFornecedor());
				if (add.open() == Dialog.OK) {
					Endereco novoEndereco = add.getEndereco();
					viewModel.getClienteFornecedor().getOutrosEnderecos().add(novoEndereco);
					// The table input is rebuilt from the de-duplicated list, so adding an address
					// equal to an existing one adds no new row.
					tvOutrosEnderecos.setInput(ClienteFornecedorHelper.getEnderecosDistincts(viewModel.getClienteFornecedor().getOutrosEnderecos()));
					atualizarDados();
					tvOutrosEnderecos.refresh();
				}
			}
		});
		btnAdicionarOutrosEnderecos.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		formToolkit.adapt(btnAdicionarOutrosEnderecos, true, true);

		Composite compositeTabelaOutrosEnderecos = new Composite(compositeOutrosEnderecosInfos, SWT.NONE);
		compositeTabelaOutrosEnderecos.setLayout(new GridLayout(1, false));
		compositeTabelaOutrosEnderecos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		formToolkit.paintBordersFor(compositeTabelaOutrosEnderecos);

		tvOutrosEnderecos = new TableViewer(compositeTabelaOutrosEnderecos, SWT.FULL_SELECTION | SWT.BORDER);
		tableOutrosEnderecos = tvOutrosEnderecos.getTable();
		tableOutrosEnderecos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 8, 2));
		tableOutrosEnderecos.setLinesVisible(true);
		tableOutrosEnderecos.setHeaderVisible(true);
		formToolkit.paintBordersFor(tableOutrosEnderecos);
		tvOutrosEnderecos.setLabelProvider(new TableLabelProvider());
		tvOutrosEnderecos.setContentProvider(ArrayContentProvider.getInstance());
		tvOutrosEnderecos.addDoubleClickListener(event -> {
			Endereco endereco = (Endereco) SelectionHelper.getObject(event.getSelection());
			if (endereco == null) {
				NotifierHelper.notifyWarn("Atenção!", "Selecione algum endereço");
				return;
			}
			// This edits the selected address in place. On cancel, the entity is refreshed through
			// the entity manager to drop the unsaved edits, then the row is redrawn.
			EnderecoClienteFornecedorDialog dialog = new EnderecoClienteFornecedorDialog(endereco);
			if (dialog.open() != Dialog.OK)
				EntityManagerHelper.refresh(endereco);
			tvOutrosEnderecos.refresh();
		});

		TableViewerColumn tvcIdentificação = new TableViewerColumn(tvOutrosEnderecos, SWT.NONE);
		tvcIdentificação.getColumn().setText("Identificação");
		tvcIdentificação.getColumn().setWidth(150);
		tvcIdentificação.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Endereco endereco = (Endereco) element;
				// The label providers show an empty cell instead of null for missing fields.
				return endereco.getIdentificacao() != null ? endereco.getIdentificacao() : "";
			}
		});

		TableViewerColumn tvcInscriçãoEstadual = new TableViewerColumn(tvOutrosEnderecos, SWT.NONE);
		tvcInscriçãoEstadual.getColumn().setText("Inscrição Estadual");
		tvcInscriçãoEstadual.getColumn().setWidth(100);
		tvcInscriçãoEstadual.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Endereco endereco = (Endereco) element;
				return endereco.getInscricaoEstadual() != null ? endereco.getInscricaoEstadual() : "";
			}
		});

		TableViewerColumn tvcEndereço = new TableViewerColumn(tvOutrosEnderecos, SWT.NONE);
		tvcEndereço.getColumn().setText("Endereço");
		tvcEndereço.getColumn().setWidth(200);
		tvcEndereço.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Endereco endereco = (Endereco) element;
				return endereco.getEnderecoCompleto() != null ? endereco.getEnderecoCompleto() : "";
			}
		});

		TableViewerColumn tvcMunicípio = new TableViewerColumn(tvOutrosEnderecos, SWT.NONE);
		tvcMunicípio.getColumn().setText("Municipio");
		tvcMunicípio.getColumn().setWidth(150);
		tvcMunicípio.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Endereco endereco = (Endereco) element;
				// A null municipality shows an empty cell; otherwise its name is shown.
				return endereco.getMunicipio() != null ? endereco.getMunicipio().getNome() : "";
			}
		});
		// This fills the table once, when the tab is built, from the addresses the entity holds at
		// that moment.
		atualizarDadosTable(tvOutrosEnderecos, tableOutrosEnderecos, ClienteFornecedorHelper.getEnderecosDistincts(viewModel.getClienteFornecedor().getOutrosEnderecos()));
	}
}
