package br.com.velvonor.ecf.telas.dialogs.cadastros;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.helpers.TabelaHelper;
import br.com.velvonor.ecf.aplicacao.services.TabelaPrecoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.ProdutoViewModel;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.TabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.cores.Cores;
import br.com.velvonor.ecf.dominio.modelo.departamento.Departamento;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Estado;
import br.com.velvonor.ecf.dominio.modelo.marca.Marca;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.produto.ProdutoTabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.subdepartamento.Subdepartamento;
import br.com.velvonor.ecf.dominio.modelo.unidadeMedida.UnidadeMedida;

import java.io.ByteArrayInputStream;
import java.io.File;
import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;

public class ProdutoDialog extends VelvonorCadastroDialog {

	private ProdutoViewModel viewModel;
	private Logger log = Logger.getLogger(ProdutoDialog.class);
	private TabelaPrecoService serviceTabelaPreco = new TabelaPrecoService();

	private Text txtUniComercial;
	private TabFolder tabFolder;
	private Text txtDepartamento;
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private TabItem tbtmTributacaoDiferenciada;
	private TabItem tbtmProdutoMedicamento;
	private Button btnSelecionarImagem;
	private Button btnRemoverImagem;

	private Text txtMarca;
	private Text txtSubdepartamento;
	private TabItem tbtmCombustvel;

	private Label lblImagem;
	private Text txtUnCompra;

	private Text txtUnVenda;
	private Label lblMensagemInformativa;
	private Label lblMsgInformativa2;
	private Text txtAdicionarTabelasPreco;
	private TableViewer tvTabelasPreco;
	private MenuItem mntmDesfazerPadrao;
	private TableViewerColumn tvcCodigo;

	/**
	 * Builds the "Tabelas de preço" tab only when the logged-in company's preference turns on
	 * price tables per product. Otherwise tvTabelasPreco and mntmDesfazerPadrao stay null, so code
	 * that touches them has to run only when this tab exists.
	 */
	public void tabItemTabelaPreco() {
		TabItem tbtmTabelasPreco = null;
		if (PreferenciaHelper.getPreferenciaEmpresaLogada() != null && PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPrecoProduto()) {
			tbtmTabelasPreco = new TabItem(tabFolder, SWT.NONE);
			tbtmTabelasPreco.setText("Tabelas de preço");
			tbtmTabelasPreco.setImage(ResourceManager.getPluginImage("produto/liquidacao16.png"));

			Section sctnTabelaPreco = formToolkit.createSection(tabFolder, Section.TITLE_BAR);
			tbtmTabelasPreco.setControl(sctnTabelaPreco);
			GridData gdSctnTabelasPreco = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
			gdSctnTabelasPreco.widthHint = 397;
			sctnTabelaPreco.setLayoutData(gdSctnTabelasPreco);
			formToolkit.paintBordersFor(sctnTabelaPreco);
			sctnTabelaPreco.setText("Tabelas de preço");

			Composite compositeTabelaPreco = formToolkit.createComposite(sctnTabelaPreco, SWT.NONE);
			formToolkit.paintBordersFor(compositeTabelaPreco);
			sctnTabelaPreco.setClient(compositeTabelaPreco);
			compositeTabelaPreco.setLayout(new GridLayout(4, false));

			txtAdicionarTabelasPreco = new Text(compositeTabelaPreco, SWT.BORDER);
			GridData gdtext = new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1);
			gdtext.widthHint = 91;
			txtAdicionarTabelasPreco.setLayoutData(gdtext);
			txtAdicionarTabelasPreco.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent e) {
					// Enter or Tab looks up the typed code. An unknown or inactive code only shows
					// a notification, and the text is selected again in both cases so the next
					// code can be typed over it.
					if (e.character == SWT.CR || e.character == SWT.TAB) {
						if (txtAdicionarTabelasPreco.getText() != null && !txtAdicionarTabelasPreco.getText().isEmpty()) {
							TabelaPreco tabela = serviceTabelaPreco.findByCodigo(txtAdicionarTabelasPreco.getText());
							if (tabela == null) {
								NotifierHelper.notifyErro("Erro ao adicionar", "Tabela de preço não cadastrada ou desativada.");
							}else {
								adicionarTabela(tabela);
							}
							
							txtAdicionarTabelasPreco.selectAll();
						}
					}
				}
			});

			formToolkit.adapt(txtAdicionarTabelasPreco, true, true);

			Button btnBuscarTabelasPreco = new Button(compositeTabelaPreco, SWT.NONE);
			formToolkit.adapt(btnBuscarTabelasPreco, true, true);
			btnBuscarTabelasPreco.setText("");
			btnBuscarTabelasPreco.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					TabelaPreco selecionado = DialogHelper
							.openTabelasPrecoSelectionDialogList(serviceTabelaPreco.findAll(EmpresaHelper.getEmpresaLogada()), true);
					if (selecionado != null) {
						adicionarTabela(selecionado);
					}
				}
			});
			btnBuscarTabelasPreco.setImage(ImageEnum.ICONE_BUSCAR.getImage());

			tvTabelasPreco = new TableViewer(compositeTabelaPreco, SWT.BORDER | SWT.FULL_SELECTION);
			tvTabelasPreco.setContentProvider(ArrayContentProvider.getInstance());
			// The "unset default" menu item is enabled only while the selected row is the default
			// table. This field is assigned further down, before any selection can happen.
			tvTabelasPreco.addSelectionChangedListener(new ISelectionChangedListener() {
				public void selectionChanged(SelectionChangedEvent event) {
					mntmDesfazerPadrao.setEnabled(isTabelaPadrao());
				}
			});
			Table tableTabelasPreco = tvTabelasPreco.getTable();
			formToolkit.adapt(tableTabelasPreco, true, true);
			tableTabelasPreco.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 4, 3));
			tableTabelasPreco.setLinesVisible(true);
			tableTabelasPreco.setHeaderVisible(true);

			TableViewerColumn tvcCodigo = new TableViewerColumn(tvTabelasPreco, SWT.NONE);
			tvcCodigo.setLabelProvider(new ColumnLabelProvider() {

				@Override
				public Image getImage(Object element) {
					ProdutoTabelaPreco tabela = (ProdutoTabelaPreco) element;
					if (tabela.getPadrao()) {
						String path = Cores.GREEN.getPath16();
						return ResourceManager.getPluginImage("br.com.velvonor.ecf", path);
					}else{
						return null;
					}
				}

				@Override
				public String getText(Object element) {
					ProdutoTabelaPreco tabela = (ProdutoTabelaPreco) element;
					return tabela.getTabelaPreco().getCodigo();
				}
			});
			TableColumn tblclmnCodigo = tvcCodigo.getColumn();
			tblclmnCodigo.setAlignment(SWT.CENTER);
			tblclmnCodigo.setWidth(100);
			tblclmnCodigo.setText("Código");

			TableViewerColumn tvcNomeTabela = new TableViewerColumn(tvTabelasPreco, SWT.NONE);
			tvcNomeTabela.setLabelProvider(new ColumnLabelProvider() {
				@Override
				public String getText(Object element) {
					ProdutoTabelaPreco tabela = (ProdutoTabelaPreco) element;
					return tabela.getTabelaPreco().getNome();
				}
			});
			TableColumn tblclmnNomeTabela = tvcNomeTabela.getColumn();
			tblclmnNomeTabela.setWidth(400);
			tblclmnNomeTabela.setText("Nome");
			// The viewer shows the product's own collection, so adding or removing through the
			// menu changes the product directly and only needs a refresh afterwards.
			tvTabelasPreco.setInput(this.viewModel.getProduto().getProdutoTabelasPreco());

			Menu menuTabelasPreco = new Menu(tableTabelasPreco);
			tableTabelasPreco.setMenu(menuTabelasPreco);

			MenuItem mntmPadrao = new MenuItem(menuTabelasPreco, SWT.NONE);
			mntmPadrao.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					IStructuredSelection selecao = (IStructuredSelection) tvTabelasPreco.getSelection();
					if (selecao.isEmpty()) {
						NotifierHelper.notifyWarn("Atenção!", "Selecione uma tabela de preço!");
						return;
					}
					
					// At most one table is the default. Every row is cleared before the selected
					// one is marked.
					for (ProdutoTabelaPreco tabela : viewModel.getProduto().getProdutoTabelasPreco()) {
						tabela.setPadrao(false);
					}
					
					ProdutoTabelaPreco selecionada = (ProdutoTabelaPreco) selecao.getFirstElement();
					selecionada.setPadrao(true);
					atualizarTabelaTabelasDePreco();
				}
			});
			mntmPadrao.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf","assets/funcoes/check16.png"));
			mntmPadrao.setText("Tornar tabela padrão");
			
			mntmDesfazerPadrao = new MenuItem(menuTabelasPreco, SWT.NONE);
			mntmDesfazerPadrao.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					IStructuredSelection selecao = (IStructuredSelection) tvTabelasPreco.getSelection();
					if (selecao.isEmpty()) {
						NotifierHelper.notifyWarn("Atenção!", "Selecione uma tabela de preço!");
						return;
					}
					
					ProdutoTabelaPreco selecionada = (ProdutoTabelaPreco) selecao.getFirstElement();
					selecionada.setPadrao(false);
					atualizarTabelaTabelasDePreco();
				}
			});
			mntmDesfazerPadrao.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf","assets/funcoes/cancelar16.png"));
			mntmDesfazerPadrao.setText("Desmarcar como tabela padrão");
			
			MenuItem mntmRemover = new MenuItem(menuTabelasPreco, SWT.NONE);
			mntmRemover.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					IStructuredSelection selecao = (IStructuredSelection) tvTabelasPreco.getSelection();
					if (selecao.isEmpty()) {
						NotifierHelper.notifyWarn("Atenção!", "Selecione uma tabela de preço!");
						return;
					}
					ProdutoTabelaPreco selecionada = (ProdutoTabelaPreco) selecao.getFirstElement();
					viewModel.getProduto().getProdutoTabelasPreco().remove(selecionada);
					atualizarTabelaTabelasDePreco();
				}
			});
			mntmRemover.setImage(ImageEnum.ICONE_REMOVER.getImage());
			mntmRemover.setText("Remover");
			
			
			TabelaHelper.personalizaTabela(tvTabelasPreco, false, null);
			// The columns are laid out once here and again on every resize of the table.
			tvTabelasPreco.getTable().addListener(SWT.Resize, new Listener() {
				@Override
				public void handleEvent(Event event) {
					TabelaHelper.personalizaTabela(tvTabelasPreco, true, null);
				}
			});
		}
	}
	
	/**
	 * Links a price table to the product. Duplicates are found with contains, so whether two links
	 * count as equal depends on ProdutoTabelaPreco.equals. A duplicate only shows an error status
	 * and the list is left unchanged.
	 */
	private void adicionarTabela(TabelaPreco tabela) {
		ProdutoTabelaPreco ptp = new ProdutoTabelaPreco(viewModel.getProduto(), tabela);
		if(viewModel.getProduto().getProdutoTabelasPreco().contains(ptp)) {
			MessageHelper.openErrorStatus("Não foi possível adicionar tabela", "Tabela de preço já foi vinculada a esse cliente!");
		}else{
			viewModel.getProduto().getProdutoTabelasPreco().add(ptp);
			atualizarTabelaTabelasDePreco();
		}
	}
	
	/**
	 * Returns false when nothing is selected, because getFirstElement gives null for an empty
	 * selection.
	 */
	private boolean isTabelaPadrao() {
		IStructuredSelection selecao = (IStructuredSelection) tvTabelasPreco.getSelection();
		ProdutoTabelaPreco selecionada = (ProdutoTabelaPreco) selecao.getFirstElement();
		if(selecionada == null) {
			return false;
		}
		return selecionada.getPadrao();
	}

	/**
	 * True only for a product that is not yet saved (id null) and did not come from an entry
	 * invoice.
	 */
	public boolean isHabilitadoNotaCompra() {
		// É necessário existir um produto
		if (this.viewModel.getProduto() == null) {
			return false;
		} else if (this.viewModel.getProduto().isOrigemNotaEntrada()) { // Verifica se a origem é a nota de entrada
			return false;
		} else if (this.viewModel.getProduto().getId() == null) { // Se ele for novo ainda pode ser utilizada esta regra
			return true;
		} else { // Nenhum outro caso
			return false;
		}
	}
	
	/**
	 * Creates or disposes the fuel tab to match the product flag, then binds again so the widgets
	 * of a newly created tab are bound too. The other two ativarDesativar methods follow the same
	 * rule.
	 */
	protected void ativarDesativarTabCombustivel() {
		if (this.viewModel.getProduto().isDerivadoPetroleo()) {
			this.tabItemCombustivel();
		} else {
			if (tbtmCombustvel != null) {
				this.tbtmCombustvel.dispose();
			}
		}
		this.initDataBinding();
	}
	protected void ativarDesativarTabTributacaoDiferenciada() {
		if (this.viewModel.getProduto().isTributacaoDiferenciada()) {
			this.tabItemTributacaoDiferenciada();
		} else {
			if (tbtmTributacaoDiferenciada != null) {
				this.tbtmTributacaoDiferenciada.dispose();
			}
		}
		this.initDataBinding();
	}
	protected void ativarDesativarTabMedicamento() {
		if (this.viewModel.getProduto().isProdutoMedicamento()) {
			this.tabItemMedicamento();
		} else {
			if (tbtmProdutoMedicamento != null) {
				this.tbtmProdutoMedicamento.dispose();
			}
		}
		this.initDataBinding();
	}
	public void selecionarDepartamento() {
		Departamento departamento = DialogHelper.openDepartamentoSelectionDialog();
		if (departamento != null) {
			this.viewModel.getProduto().setDepartamento(departamento);
			txtDepartamento.setText(departamento.getNomeExibicao());
		}
		
	}
	
	public void selecionarSubdepartamento() {
		Departamento dep = this.viewModel.getProduto().getDepartamento();
		// When the product has a department, the choice is limited to its subdepartments;
		// otherwise the unfiltered dialog opens.
		Subdepartamento subdepartamento = (dep != null) ? DialogHelper.openSubdepartamentoSelectionDialog(dep) : DialogHelper.openSubdepartamentoSelectionDialog();
		if (subdepartamento != null) {
			this.viewModel.getProduto().setSubdepartamento(subdepartamento);
			txtSubdepartamento.setText(subdepartamento.getNomeExibicao());
		}
	}
	
	
	void selecionarUnidadeMedida() {
		UnidadeMedida unidadeMedida = (UnidadeMedida) DialogHelper.openUnidadeMedidaSelectionDialog();
		if (unidadeMedida != null) {
			this.viewModel.getProduto().setUnidadeMedidaComercial(unidadeMedida);
			txtUniComercial.setText(unidadeMedida.getSigla());
			// The sales unit text and the informative label follow the commercial unit's
			// description. For example, a description of "caixa" shows as "CAIXA" and the label
			// reads "CAIXA(S)".
			txtUnVenda.setText(unidadeMedida.getDescricao().toUpperCase());
			lblMsgInformativa2.setText(txtUnVenda.getText() + "(S)");
			lblMsgInformativa2.redraw();
		}
	}

	/**
	 * Only the displayed text and label change here; no purchase unit is set on the product.
	 */
	void selecionarUnidadeMedidaCompra() {
		UnidadeMedida unidadeMedida = (UnidadeMedida) DialogHelper.openUnidadeMedidaSelectionDialog();
		if (unidadeMedida != null) {
			
			txtUnCompra.setText(unidadeMedida.getDescricao().toUpperCase());
			// Builds the start of the conversion sentence, for example "Um(a) CAIXA equivale a ",
			// which is completed by lblMsgInformativa2.
			lblMensagemInformativa.setText(
					"Um(a) "
					+ txtUnCompra.getText()
					+ " equivale a ");
			lblMsgInformativa2.redraw();
		}
	}
	
	public void selecionarMarca() {
		Marca marca = (Marca) DialogHelper.openMarcaSelectionDialog();
		if (marca != null) {
			this.viewModel.getProduto().setMarca(marca);
			txtMarca.setText(marca.toString());
		}
	}

	protected void removerImagemProduto() {
		// Any failure while clearing or redrawing is only logged, so the dialog stays open and the
		// user is not told.
		try {
			// Clearing the image makes getLogoPDV fall back to the placeholder, and the select
			// button comes back because the image is now null.
			this.viewModel.getProduto().setImagemProduto(null);
			this.lblImagem.setImage(getLogoPDV(this.viewModel.getProduto()));
			
			btnSelecionarImagem.setEnabled(this.viewModel.getProduto().getImagemProduto() == null);
			
		} catch (Exception e) {
			log.error(e.getMessage(), e);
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

			// Abre o explorador de arquivos
			caminho = file.open();
			arquivo = file.getFileName();

			// Se o arquivo não tiver vazio pega o caminho completo do logo
			if (!arquivo.equals("")) {
				Image image = ImageHelper.criarImagem(caminho);
				// Images taller than 800 or wider than 600 are resized and written back over the
				// chosen file before it is read, so the bytes stored on the product come from the
				// resized file on disk.
				if (image.getBounds().height > 800 || image.getBounds().width > 600) {
					image = ImageHelper.resizeImagem(image, 600, 800);
					ImageHelper.substituirImagem(caminho, image);	
				}
				File origem = new File(caminho);

				// The product keeps the raw file bytes; the preview below is decoded again from
				// those bytes by getLogoPDV.
				this.viewModel.getProduto().setImagemProduto(ImageHelper.imageToByte(origem));
				// After a successful pick the select button depends on the company preference's
				// ECF image, not on the product's own image as in removerImagemProduto.
				btnSelecionarImagem.setEnabled(PreferenciaHelper.getPreferenciaEmpresaLogada().getImagemEcf() == null);
				btnRemoverImagem.setEnabled(true);
				this.lblImagem.setImage(getLogoPDV(this.viewModel.getProduto()));
			}
			
			
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao adicionar a imagem. Tente novamente.");

		}
	}

	/**
	 * Returns the product's stored image scaled for the preview label, or the bundled "semFoto"
	 * placeholder when there is none. A square image is scaled to 120x120 and any other shape to
	 * 180x120, so a 400x400 photo shows as 120x120 and a 600x800 photo as 180x120.
	 */
	private static Image getLogoPDV(Produto produto) {
		Image pluginImage = ResourceManager.getPluginImage("produto/semFoto.jpg");
		int widthDefault = 180;
		int heightDefault = 120;
		int sizeDefault = 120;
		//Logo padrão do sistema
		if (produto != null && produto.getImagemProduto() != null) {
			// The stored bytes are decoded into a new SWT Image tied to the current display, which
			// is only available on the UI thread.
			ByteArrayInputStream baots = new ByteArrayInputStream(produto.getImagemProduto());
			pluginImage = new Image(Display.getCurrent(), baots);
			if(pluginImage.getImageData().width == pluginImage.getImageData().height){
				pluginImage = ImageHelper.resizeImagem(pluginImage, sizeDefault, sizeDefault);
			} else {
				pluginImage = ImageHelper.resizeImagem(pluginImage, widthDefault, heightDefault);
			}
		} else {
			pluginImage = ImageHelper.resizeImagem(pluginImage, widthDefault, heightDefault);
		}
		return pluginImage;
	}

	protected void selecionarEstado() {
		Estado estado = DialogHelper.openEstadoSelectionDialog();
		if (estado != null) {
			// Assumes the product has a fuel record; binding again refreshes the widgets that show
			// the consumption state.
			this.viewModel.getProduto().getCombustivel().setEstadoConsumo(estado);
			this.initDataBinding();
		}
	}
}
