package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.ClienteFornecedorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.services.CampoAdicionalService;
import br.com.velvonor.ecf.aplicacao.viewmodel.ClienteFornecedorViewModel;
import br.com.velvonor.ecf.dominio.modelo.campoAdicional.CampoAdicional;
import br.com.velvonor.ecf.dominio.modelo.campoAdicional.TipoCampo;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.Anexo;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.CamposAdicionaisCliente;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedorTabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.TabelaPreco;
import br.com.velvonor.ecf.telas.dialogs.cadastros.VelvonorCadastroDialog;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;

import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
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
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;

public class ClienteFornecedorDialog extends VelvonorCadastroDialog {

	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Logger log = Logger.getLogger(getClass());
	private ClienteFornecedorViewModel viewModel = new ClienteFornecedorViewModel();

	private Table tableDependentes; 

	private Table tableEquipamentos;
	private Table tableContatosAdicionais;
	private Table tableTabelasPreco;
	private Table tableOutrosEnderecos;

	private TableViewer tvContatosAdicionais;
	private TableViewer tvDependentes;
	private TableViewer tvEquipamentos;
	private TableViewer tvTabelasPreco;
	private Text txtDescricaoAnexo;
	private Text txtAnexo;
	private Button btnBuscaArquivo;
	private TableViewer tvAnexos;
	private TabFolder tabFolder;
	private Anexo anexoEditor = new Anexo();
	private TableViewer tvOutrosEnderecos;
	private Table tableAnexos;
	private MoneyTextField txtCreditoDisponivel;
	private Text txtLimiteUtilizado;
	private Text txtLimiteDisponivel;
	private Button btnSemLimiteCrediario;
	private Button btnPermitirSomenteVendasAVista;

	private void createTabFolderCrediario() {
		TabItem tbtmCrediario = new TabItem(tabFolder, SWT.NONE);
		tbtmCrediario.setText("Financeiro");
		tbtmCrediario.setImage(ResourceManager.getPluginImage("contaPagarReceber/financeiroContas16.png"));
		
		Composite compositeFinanceiro = new Composite(tabFolder, SWT.NONE);
		tbtmCrediario.setControl(compositeFinanceiro);
		formToolkit.paintBordersFor(compositeFinanceiro);
		compositeFinanceiro.setLayout(new GridLayout(2, false));
		
		Section sctnParcelamentoBloquado = formToolkit.createSection(compositeFinanceiro, Section.TITLE_BAR);
		sctnParcelamentoBloquado.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnParcelamentoBloquado);
		sctnParcelamentoBloquado.setText("Parcelamento bloqueado");
		
		Composite compositeParcelamentoBloqueado = formToolkit.createComposite(sctnParcelamentoBloquado, SWT.NONE);
		formToolkit.paintBordersFor(compositeParcelamentoBloqueado);
		sctnParcelamentoBloquado.setClient(compositeParcelamentoBloqueado);
		compositeParcelamentoBloqueado.setLayout(new GridLayout(1, false));
		
		btnPermitirSomenteVendasAVista = new Button(compositeParcelamentoBloqueado, SWT.CHECK);
		btnPermitirSomenteVendasAVista.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Without the password the checkbox returns to its previous state
				if(PreferenciaHelper.getPreferenciaEmpresaLogada().isSolicitarSenhaBloquearParcelamentoCliente()){
					SolicitacaoSenhaDialog dialogSenha = new SolicitacaoSenhaDialog(SolicitacaoSenhaDialog.TipoSolicitacao.BLOQUEIO_PARCELAMENTO);
					if (dialogSenha.open() != Dialog.OK) {
						// SWT fires the listener after the check state has already flipped, so
						// inverting the current selection puts back the state from before the
						// click.
						btnPermitirSomenteVendasAVista.setSelection(!btnPermitirSomenteVendasAVista.getSelection());
						return;
					}
				}
			}
		});

		btnPermitirSomenteVendasAVista.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(btnPermitirSomenteVendasAVista, true, true);
		btnPermitirSomenteVendasAVista.setText("Permitir somente vendas \u00E0 vista");
		
		Section sctnCreditoVenda = formToolkit.createSection(compositeFinanceiro, Section.TITLE_BAR);
		sctnCreditoVenda.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(sctnCreditoVenda);
		sctnCreditoVenda.setText("Limites de compras a prazo");
		
		Composite compositeCreditoVenda = formToolkit.createComposite(sctnCreditoVenda, SWT.NONE);
		formToolkit.paintBordersFor(compositeCreditoVenda);
		sctnCreditoVenda.setClient(compositeCreditoVenda);
		compositeCreditoVenda.setLayout(new GridLayout(3, false));
		
		Label lblValorDoCrdito = new Label(compositeCreditoVenda, SWT.NONE);
		lblValorDoCrdito.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblValorDoCrdito, true, true);
		lblValorDoCrdito.setText("Limite de crédito");
		
		txtCreditoDisponivel = new MoneyTextField(compositeCreditoVenda, SWT.BORDER);
		GridData gdTxtCreditoDisponivel = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtCreditoDisponivel.widthHint = 144;
		txtCreditoDisponivel.setLayoutData(gdTxtCreditoDisponivel);
		formToolkit.adapt(txtCreditoDisponivel, true, true);
		txtCreditoDisponivel.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent arg0) {
				// The typed credit value reaches the bind only when the field loses focus.
				atualizaBind();
			}
		});
		
		btnSemLimiteCrediario = new Button(compositeCreditoVenda, SWT.CHECK);
		btnSemLimiteCrediario.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The flag is written to the model first. The credit field is disabled while "no
				// limit" is checked.
				viewModel.getClienteFornecedor().setSemLimitesCrediario(Button.class.cast(e.getSource()).getSelection());
				txtCreditoDisponivel.setEnabled(!Button.class.cast(e.getSource()).getSelection());
				
				// "No limit" stores a null credit value, and unchecking it starts the value at
				// zero. Either way the bind is updated so the field shows the new value.
				if(Button.class.cast(e.getSource()).getSelection()){
					viewModel.getClienteFornecedor().setValorCredito(null);
				}else{
					viewModel.getClienteFornecedor().setValorCredito(BigDecimal.ZERO);
				}
				atualizaBind();
			}
		});
		formToolkit.adapt(btnSemLimiteCrediario, true, true);
		btnSemLimiteCrediario.setText("Sem limites");
		
		Label lblLimiteUtilizado = new Label(compositeCreditoVenda, SWT.NONE);
		lblLimiteUtilizado.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblLimiteUtilizado, true, true);
		lblLimiteUtilizado.setText("Limite utilizado");
		
		txtLimiteUtilizado = new MoneyTextField(compositeCreditoVenda, SWT.BORDER);
		txtLimiteUtilizado.setEnabled(false);
		txtLimiteUtilizado.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtLimiteUtilizado, true, true);
		// An empty label fills the third column of this three-column grid, so the next label
		// starts a new row.
		new Label(compositeCreditoVenda, SWT.NONE);
		
		Label lblLimiteDisponivel = new Label(compositeCreditoVenda, SWT.NONE);
		lblLimiteDisponivel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblLimiteDisponivel, true, true);
		lblLimiteDisponivel.setText("Limite disponível");
		
		txtLimiteDisponivel = new MoneyTextField(compositeCreditoVenda, SWT.BORDER);
		txtLimiteDisponivel.setEnabled(false);
		txtLimiteDisponivel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtLimiteDisponivel, true, true);
		new Label(compositeCreditoVenda, SWT.NONE);
	}

	private void atualizarDados() {
		atualizarDadosTable(tvAnexos, tableAnexos, viewModel.getClienteFornecedor().getAnexos());
		atualizarDadosTable(tvDependentes, tableDependentes, viewModel.getClienteFornecedor().getDependentes());
		atualizarDadosTable(tvContatosAdicionais, tableContatosAdicionais, viewModel.getClienteFornecedor().getContatosAdicionais());
		atualizarDadosTable(tvEquipamentos, tableEquipamentos, viewModel.getClienteFornecedor().getEquipamentos());
		atualizarDadosTable(tvTabelasPreco, tableTabelasPreco, viewModel.getClienteFornecedor().getCliforTabelasPreco());
		atualizarDadosTable(tvOutrosEnderecos, tableOutrosEnderecos, ClienteFornecedorHelper.getEnderecosDistincts(viewModel.getClienteFornecedor().getOutrosEnderecos()));
	}

	public void selecionarArquivoAnexo() {
		// The path field is cleared before the dialog opens, so it stays empty if the user cancels
		// and the method returns early.
		txtAnexo.setText("");
		try {
			FileDialog fileDialog = new FileDialog(ShellHelper.getActiveShell());
			fileDialog.setText("Selecione um arquivo");
			fileDialog.setFilterExtensions(new String[] { "*.jpeg;*.jpg;*.png;*.gif;*.pdf", "*.jpg;*.jpeg", "*.png", "*.gif", "*.pdf" });
			fileDialog.setFilterNames(new String[] { "Arquivos de imagem", ".jpg", ".png", ".gif", ".pdf" });
			String caminho = "";
			String arquivo = "";
			String ext = "";
			caminho = fileDialog.open();
			if (caminho == null) {
				return;
			}
			arquivo = fileDialog.getFileName();
			// The extension is whatever follows the last dot in the full path. A path with no dot
			// yields the whole path as the extension.
			String aux[] = caminho.split("\\.");
			ext = aux[aux.length - 1];

			if (!StringUtils.isNoneEmpty(arquivo)) {
				return;
			}
			// A fresh Anexo is created for each selected file, so a description or bytes from an
			// earlier pick never carry over.
			anexoEditor = new Anexo();
			txtAnexo.setText(caminho);
			anexoEditor.setExtensao("." + ext);
			File file = new File(caminho);
			// Files up to and including 10214400 bytes are read into the attachment. Larger ones
			// reset the editor and the fields, so no partial attachment stays selected.
			if (file.length() <= 10214400L) {
				if (ext.equalsIgnoreCase("pdf")) {
					anexoEditor.setArquivo(ImageHelper.imageToByte(file));
				} else {
					File origem = new File(caminho);
					anexoEditor.setArquivo(ImageHelper.imageToByte(origem));
				}
			} else {
				caminho = "";
				arquivo = "";
				ext = "";
				resetAnexo();
				NotifierHelper.notifyWarn("Atenção!", "Arquivo deve ter no maximo 10MB");
				return;
			}
		} catch (Exception ex) {
			resetAnexo();
			log.error("Erro ao adicionar a anexo.", ex);
			NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao adicionar o anexo. Tente novamente.");
			return;
		} catch (OutOfMemoryError e) {
			log.error("Erro ao adicionar a imagem. Verifique o tamanho da imagem.", e);
			resetAnexo();
			MessageHelper.openErrorStatus("Erro ao adicionar imagem.", "Por favor selecione outra imagem", ExceptionHelper.getStackTrace(e));
			return;
		}
	}

	private void adicionarAnexo() {

		if (anexoEditor == null) {
			return;
		}

		// An empty description field keeps whatever description the editor already holds, so the
		// check below only fails when neither has one.
		if (!txtDescricaoAnexo.getText().isEmpty()) {
			anexoEditor.setDescricao(txtDescricaoAnexo.getText());
		}

		if (StringUtils.isEmpty(anexoEditor.getDescricao())) {
			NotifierHelper.notifyErro("Ocorreu um erro", "A descrição do anexo deve ser informada");
			txtDescricaoAnexo.forceFocus();
			return;
		}

		if (anexoEditor.getArquivo() == null) {
			NotifierHelper.notifyErro("Ocorreu um erro", "O anexo deve ter um arquivo selecionado");
			btnBuscaArquivo.forceFocus();
			return;
		}
		// The owner is set before adding, so the attachment list only ever holds attachments
		// linked to the client being edited.
		anexoEditor.setClienteFornecedor(viewModel.getClienteFornecedor());
		if (viewModel.getClienteFornecedor().adicionarAnexo(anexoEditor)) {
			// The table is refreshed from the model list so the new attachment appears, and the
			// editor is then reset for the next one.
			atualizarDadosTable(tvAnexos, tableAnexos, viewModel.getClienteFornecedor().getAnexos());
			resetAnexo();
		} else {
			NotifierHelper.notifyErro("Erro ao adicionar anexo", "O anexo não pôde ser adicionado.");
		}

	}

	private void resetAnexo() {
		anexoEditor = new Anexo();
		txtAnexo.setText("");
		txtDescricaoAnexo.setText("");
	}

	private void atualizarDadosTable(TableViewer tvAtualizar, Table tableAtualizar, List<?> listaDados) {
		// An empty list also returns early, so a table keeps showing its previous rows instead of
		// being cleared.
		if (tvAtualizar == null || tableAtualizar == null || listaDados == null || listaDados.isEmpty()) {
			return;
		}
		// The content provider is set only once per viewer. Later calls just replace the input.
		if (tvAtualizar.getContentProvider() == null) {
			tvAtualizar.setContentProvider(ArrayContentProvider.getInstance());
		}
		tvAtualizar.setInput(listaDados);
		tvAtualizar.refresh();
		// Row colours are set on the TableItems after refresh, because refresh recreates the items
		// and would drop colours set earlier.
		aplicandoCorNasLinhasDaTable(tableAtualizar);
	}

	private void aplicandoCorNasLinhasDaTable(Table table) {
		final Color cinzaClaro = new Color(Display.getDefault(), 240, 240, 240);
		TableItem[] items = table.getItems();
		for (int i = 0; i < items.length; i++) {
			TableItem item = items[i];
			// Even rows (0, 2, 4 …) are white and odd rows are light grey, counting from the first
			// row shown.
			if (i % 2 == 0) {
				item.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
			} else {
				item.setBackground(cinzaClaro);
			}
		}

		// The grey Color is an OS resource, so it is released when the table is disposed rather
		// than right away, while rows still use it.
		table.addDisposeListener(e -> cinzaClaro.dispose());
	}

	private void carregarCamposAdicionais(Composite parent) {
		List<CampoAdicional> campos = new CampoAdicionalService().findAll();
		ClienteFornecedor editando = viewModel.getClienteFornecedor();

		for (CampoAdicional campoAdicional : campos) {

			// Inactive fields get no label and no text box, so values stored for them are not
			// shown or edited here.
			if (!campoAdicional.getAtivo()) {
				continue;
			}
			Label lblNomeCampo = new Label(parent, SWT.NONE);
			lblNomeCampo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			lblNomeCampo.setText(campoAdicional.getNome());

			Text textCampoAtivo = null;
			if (campoAdicional.getTipoCampo().equals(TipoCampo.DESCRICAO)) {
				textCampoAtivo = new Text(parent, SWT.BORDER);
				textCampoAtivo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			}

			if (campoAdicional.getTipoCampo().equals(TipoCampo.NUMERICO)) {
				textCampoAtivo = new Text(parent, SWT.BORDER);
				textCampoAtivo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			}

			if (campoAdicional.getTipoCampo().equals(TipoCampo.TEXTO)) {
				textCampoAtivo = new Text(parent, SWT.BORDER | SWT.MULTI);
				GridData gdReferencias = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
				gdReferencias.heightHint = 80;
				textCampoAtivo.setLayoutData(gdReferencias);
			}

			// Any other field type still gets a plain single-line box, so each label always has a
			// control beside it in the grid.
			if (textCampoAtivo == null) {
				textCampoAtivo = new Text(parent, SWT.BORDER);
			}

			// The field definition is stored on the widget so the widget can be traced back to its
			// field.
			textCampoAtivo.setData(campoAdicional);

			// If several stored values match this field, the last one in the list is the one
			// shown.
			for (CamposAdicionaisCliente campoCliente : editando.getCamposAdicionais()) {
				if (campoCliente.getCampoAdicional().equals(campoAdicional)) {
					textCampoAtivo.setText(campoCliente.getValor());
				}
			}

			textCampoAtivo.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					ClienteFornecedor cliFor = viewModel.getClienteFornecedor();
					String valor = Text.class.cast(e.widget).getText();
					// An empty value is ignored, so clearing a box does not remove a value already
					// stored.
					if (valor == null || valor.isEmpty())
						return;

					// An unchanged value is not stored again
					if (cliFor.getCamposAdicionais() != null && !cliFor.getCamposAdicionais().isEmpty()) {
						try {
							// indexOf returns -1 when no entry matches, and get(-1) throws. The
							// empty catch turns that case into "not stored yet".
							CamposAdicionaisCliente campoCliente = cliFor.getCamposAdicionais().get(cliFor.getCamposAdicionais().indexOf(new CamposAdicionaisCliente(campoAdicional)));
							if (campoCliente != null && valor.equals(campoCliente.getValor())) {
								return;
							}
						} catch (Exception ex) {
						}
					}

					synchronized (cliFor) {
						CamposAdicionaisCliente campo = new CamposAdicionaisCliente();
						campo.setCampoAdicional(campoAdicional);
						campo.setValor(valor);
						try {
							// validar runs before the value is added, so an invalid value never
							// reaches the client. On failure the box is cleared and keeps focus.
							campo.validar();
							cliFor.adicionarCampoAdicional(campo);
						} catch (Exception ex) {
							new ErroDialog(ex.getMessage()).open();
							Text.class.cast(e.widget).setText("");
							Text.class.cast(e.widget).forceFocus();
						}
					}
				}
			});
		}
	}

	private void adicionarTabela(TabelaPreco tabela) {

		ClienteFornecedorTabelaPreco cftp = new ClienteFornecedorTabelaPreco(viewModel.getClienteFornecedor(), tabela);
		// Duplicates are found with contains, so equality on ClienteFornecedorTabelaPreco decides
		// whether a table is already linked.
		if (viewModel.getClienteFornecedor().getCliforTabelasPreco().contains(cftp)) {
			MessageHelper.openErrorStatus("Não foi possível adicionar tabela", "Tabela de preço já foi vinculada a esse cliente!");
		} else {
			viewModel.getClienteFornecedor().getCliforTabelasPreco().add(cftp);
			tvTabelasPreco.refresh();
		}
	}

	/**
	 * Obtem a resolução do monitor
	 *
	 * @return Dimension com a largura e altura do monitor
	 */
	public static Dimension getScreenResolution() {
		// Only the default screen device is read, so on systems with several monitors this gives
		// the primary monitor's current mode.
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice gd = ge.getDefaultScreenDevice();
		DisplayMode displayMode = gd.getDisplayMode();
		int width = displayMode.getWidth(); // Largura do monitor primário
		int height = displayMode.getHeight(); // Altura do monitor primário
		return new Dimension(width, height);
	}

}
