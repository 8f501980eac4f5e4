package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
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
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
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

public class ProdutoEditor extends VelvonorEditor {

	private ProdutoViewModel viewModel;
	// Logger
	private Logger log = Logger.getLogger(ProdutoEditor.class);
	private TabelaPrecoService serviceTabelaPreco = new TabelaPrecoService();
	// Componentes
	private Text txtCodigoInterno;
	private Text txtUniComercial;
	private TabFolder tabFolder;
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private TabItem tbtmTributacaoDiferenciada;
	private TabItem tbtmProdutoMedicamento;
	private Button btnSelecionarImagem;
	private Button btnRemoverImagem;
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
	private TabItem tbtmComponentePizza;
	
	private Text txtSubdepartamento;
	private Text txtDepartamento;
	
	private Text txtMarca;
	
	/**
	 * Adds the "Tabelas de preço" tab only when the logged company's preferences turn on price
	 * tables per product; otherwise tvTabelasPreco and mntmDesfazerPadrao stay null, so
	 * adicionarTabela and isTabelaPadrao must not run.
	 */
	public void tabItemTabelaPreco() {
		//Tabela de Preço
		if (PreferenciaHelper.getPreferenciaEmpresaLogada() != null && PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPrecoProduto()) {
			TabItem tbtmTabelasPreco = null;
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
					// A code typed in the field is looked up when Enter or Tab is released; empty
					// text does nothing. The text is selected afterwards so the next code can be
					// typed over it.
					if (e.character == SWT.CR || e.character == SWT.TAB) {
						if (txtAdicionarTabelasPreco.getText() != null && !txtAdicionarTabelasPreco.getText().isEmpty()) {
							TabelaPreco tabela = serviceTabelaPreco.findByCodigo(txtAdicionarTabelasPreco.getText());
							if (tabela == null) {
								NotifierHelper.notifyErro("Erro ao adicionar", "Tabela de preço não cadastrada ou desativada.");
							} else {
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
					TabelaPreco selecionado = DialogHelper.openTabelasPrecoSelectionDialogList(serviceTabelaPreco.findAll(EmpresaHelper.getEmpresaLogada()), true);
					if (selecionado != null) {
						adicionarTabela(selecionado);
					}
				}
			});
			btnBuscarTabelasPreco.setImage(ImageEnum.ICONE_BUSCAR.getImage());

			tvTabelasPreco = new TableViewer(compositeTabelaPreco, SWT.BORDER | SWT.FULL_SELECTION);
			tvTabelasPreco.setContentProvider(ArrayContentProvider.getInstance());
			// Keeps the "unset default" item enabled only while the selected row is already the
			// default table.
			tvTabelasPreco.addSelectionChangedListener(new ISelectionChangedListener() {
				public void selectionChanged(SelectionChangedEvent event) {
					mntmDesfazerPadrao.setEnabled(isTabelaPadrao());
				}
			});

			Table tableTabelasPreco = tvTabelasPreco.getTable();
			formToolkit.adapt(tableTabelasPreco, true, true);
			tableTabelasPreco.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 3));
			tableTabelasPreco.setLinesVisible(true);
			tableTabelasPreco.setHeaderVisible(true);

			// This local shadows the tvcCodigo field, which therefore stays null.
			TableViewerColumn tvcCodigo = new TableViewerColumn(tvTabelasPreco, SWT.NONE);
			tvcCodigo.setLabelProvider(new ColumnLabelProvider() {

				@Override
				public Image getImage(Object element) {
					// Rows marked as default show a green marker icon in the code column.
					ProdutoTabelaPreco tabela = (ProdutoTabelaPreco) element;
					if (tabela.getPadrao()) {
						String path = Cores.GREEN.getPath16();
						return ResourceManager.getPluginImage("br.com.velvonor.ecf", path);
					}

					return null;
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

			// The viewer reads the product's own list, so add and remove below change that list
			// directly and only need refresh().
			tvTabelasPreco.setInput(viewModel.getProduto().getProdutoTabelasPreco());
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

					// Desmarca todas, depois marca a selecionada
					for (ProdutoTabelaPreco tabela : viewModel.getProduto().getProdutoTabelasPreco()) {
						tabela.setPadrao(false);
					}
					ProdutoTabelaPreco selecionada = (ProdutoTabelaPreco) selecao.getFirstElement();
					selecionada.setPadrao(true);
					tvTabelasPreco.refresh();
				}
			});
			mntmPadrao.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/funcoes/check16.png"));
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
					// Only the first selected row is changed; the table is single-selection, so
					// that is the whole selection.
					ProdutoTabelaPreco selecionada = (ProdutoTabelaPreco) selecao.getFirstElement();
					selecionada.setPadrao(false);
					tvTabelasPreco.refresh();
				}
			});
			mntmDesfazerPadrao.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/funcoes/cancelar16.png"));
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
					tvTabelasPreco.refresh();
				}

			});
			mntmRemover.setImage(ImageEnum.ICONE_REMOVER.getImage());
			mntmRemover.setText("Remover");
		}
	}
	
	/**
	 * Links a price table to the product; duplicates are detected through
	 * ProdutoTabelaPreco.contains, i.e. its equals, so a pair already in the list is rejected with
	 * an error message instead of being added twice.
	 */
	private void adicionarTabela(TabelaPreco tabela) {
		ProdutoTabelaPreco ptp = new ProdutoTabelaPreco(viewModel.getProduto(), tabela);
		if (viewModel.getProduto().getProdutoTabelasPreco().contains(ptp)) {
			MessageHelper.openErrorStatus("Não foi possível adicionar tabela", "Tabela de preço já foi vinculada a esse cliente!");
		} else {
			viewModel.getProduto().getProdutoTabelasPreco().add(ptp);
			tvTabelasPreco.refresh();
		}
	}
	
	/**
	 * Returns false when nothing is selected, since getFirstElement() gives null on an empty
	 * selection.
	 */
	private boolean isTabelaPadrao() {
		IStructuredSelection selecao = (IStructuredSelection) tvTabelasPreco.getSelection();
		ProdutoTabelaPreco selecionada = (ProdutoTabelaPreco) selecao.getFirstElement();
		if (selecionada == null) {
			return false;
		}
		return selecionada.getPadrao();
	}
	
	/**
	 * True only for a product not yet saved (null id) that did not originate from an incoming
	 * invoice; a null product or any saved product gives false.
	 */
	public boolean isHabilitadoNotaCompra() {
		if (viewModel.getProduto() == null) {
			return false;
		} else if (viewModel.getProduto().isOrigemNotaEntrada()) {
			return false;
		} else if (viewModel.getProduto().getId() == null) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Creates the fuel tab for petroleum-derived products and disposes it otherwise, then rebinds
	 * so bindings match the tabs now present. The same pattern is used for the tabs below.
	 */
	protected void ativarDesativarTabCombustivel() {
		if (viewModel.getProduto().isDerivadoPetroleo()) {
			tabItemCombustivel();
		} else {
			if (tbtmCombustvel != null) {
				tbtmCombustvel.dispose();
			}
		}
		
		initDataBinding();
	}
	
	protected void ativarDesativarTabTributacaoDiferenciada() {
		if (viewModel.getProduto().isTributacaoDiferenciada()) {
			tabItemTributacaoDiferenciada();
		} else {
			if (tbtmTributacaoDiferenciada != null) {
				tbtmTributacaoDiferenciada.dispose();
			}
		}
		
		initDataBinding();
	}
	
	/**
	 * Unlike the other tab toggles, this one does not call initDataBinding afterwards.
	 */
	protected void ativarDesativarTabComponentesPizza() {
		if (viewModel.getProduto().isComponentePizza()) {
			tabItemComponentesPizza();
		} else {
			if (tbtmComponentePizza != null) {
				tbtmComponentePizza.dispose();
			}
		}
	}
	
	protected void ativarDesativarTabMedicamento() {
		if (viewModel.getProduto().isProdutoMedicamento()) {
			tabItemMedicamento();
		} else {
			if (tbtmProdutoMedicamento != null) {
				tbtmProdutoMedicamento.dispose();
			}
		}

		initDataBinding();
	}
	
	public void selecionarDepartamento() {
		Departamento departamento = DialogHelper.openDepartamentoSelectionDialog();
		if (departamento != null) {
			viewModel.getProduto().setDepartamento(departamento);
			txtDepartamento.setText(departamento.getNomeExibicao());
		}
		
	}
	
	/**
	 * When the product has a department the subdepartment dialog is limited to it; without one
	 * every subdepartment is offered.
	 */
	public void selecionarSubdepartamento() {
		Departamento dep = viewModel.getProduto().getDepartamento();
		Subdepartamento subdepartamento = dep != null ? DialogHelper.openSubdepartamentoSelectionDialog(dep) : DialogHelper.openSubdepartamentoSelectionDialog();
		if (subdepartamento != null) {
			viewModel.getProduto().setSubdepartamento(subdepartamento);
			txtSubdepartamento.setText(subdepartamento.getNomeExibicao());
		}
	}
	
	/**
	 * Sets the commercial unit on the product and updates the sale-unit text and the plural label,
	 * e.g. "UNIDADE(S)".
	 */
	void selecionarUnidadeMedida() {
		UnidadeMedida unidadeMedida = DialogHelper.openUnidadeMedidaSelectionDialog();
		if (unidadeMedida != null) {
			viewModel.getProduto().setUnidadeMedidaComercial(unidadeMedida);
			txtUniComercial.setText(unidadeMedida.getSigla());
			txtUnVenda.setText(unidadeMedida.getDescricao().toUpperCase());
			lblMsgInformativa2.setText(txtUnVenda.getText() + ("(S)"));
			lblMsgInformativa2.redraw();
		}
	}
	
	/**
	 * Only the purchase-unit text and label change here; the chosen unit is not set on the
	 * product.
	 */
	void selecionarUnidadeMedidaCompra() {
		UnidadeMedida unidadeMedida = DialogHelper.openUnidadeMedidaSelectionDialog();
		if (unidadeMedida != null) {
			txtUnCompra.setText(unidadeMedida.getDescricao().toUpperCase());
			lblMensagemInformativa.setText("Um(a) " + txtUnCompra.getText() + " equivale a ");
			lblMsgInformativa2.redraw();
		}
	}
	
	public void selecionarMarca() {
		Marca marca = DialogHelper.openMarcaSelectionDialog();
		if (marca != null) {
			viewModel.getProduto().setMarca(marca);
			txtMarca.setText(marca.toString());
		}
	}
	
	/**
	 * Clears the product's image bytes, shows the placeholder and re-enables selection since the
	 * image is now null.
	 */
	protected void removerImagemProduto() {
		try {
			viewModel.getProduto().setImagemProduto(null);
			lblImagem.setImage(getLogoPDV(viewModel.getProduto()));
			btnSelecionarImagem.setEnabled(viewModel.getProduto().getImagemProduto() == null);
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
			caminho = file.open();
			arquivo = file.getFileName();
			// FileDialog.getFileName() returns an empty string when the dialog is cancelled, which
			// is what this check relies on; caminho is null in that case and is only used past it.
			if (!arquivo.equals("")) {
				Image image = ImageHelper.criarImagem(caminho);
				// Pictures taller than 800 or wider than 600 are shrunk to 600x800 and written
				// back over the chosen file before reading it, so the stored bytes come from the
				// resized file, not the original. A 1024x768 image is replaced on disk.
				if (image.getBounds().height > 800 || image.getBounds().width > 600) {
					image = ImageHelper.resizeImagem(image, 600, 800);
					ImageHelper.substituirImagem(caminho, image);
				}
				File origem = new File(caminho);
				viewModel.getProduto().setImagemProduto(ImageHelper.imageToByte(origem));
				// The select button stays enabled only while the company preference has no ECF
				// image, unlike removerImagemProduto, which ties it to the product's own image.
				btnSelecionarImagem.setEnabled(PreferenciaHelper.getPreferenciaEmpresaLogada().getImagemEcf() == null);
				btnRemoverImagem.setEnabled(true);
				lblImagem.setImage(getLogoPDV(viewModel.getProduto()));
			}
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			// Any failure while reading, resizing or converting the file is logged and shown as a
			// generic notification; the product keeps whatever image it had before.
			NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao adicionar a imagem. Tente novamente.");
		}
	}

	/**
	 * Builds the preview image for the product: with no stored bytes it scales the bundled
	 * "semFoto.jpg" placeholder to 180x120. Stored bytes are decoded into a new Image on the
	 * current display; a square image (say 500x500) goes to 120x120 and any other shape (say
	 * 800x600) to 180x120, so non-square pictures are stretched to that fixed size rather than
	 * scaled proportionally.
	 */
	private static Image getLogoPDV(Produto produto) {
		Image pluginImage = ResourceManager.getPluginImage("produto/semFoto.jpg");
		int widthDefault = 180;
		int heightDefault = 120;
		// imagem quadrada
		int sizeDefault = 120;
		// Display.getCurrent() is only non-null on the UI thread, so this method must be called
		// from SWT event or UI code.
		if ((produto != null) && (produto.getImagemProduto() != null)) {
			ByteArrayInputStream baots = new ByteArrayInputStream(produto.getImagemProduto());
			pluginImage = new Image(Display.getCurrent(), baots);
			if (pluginImage.getImageData().width == pluginImage.getImageData().height) {
				pluginImage = ImageHelper.resizeImagem(pluginImage, sizeDefault, sizeDefault);
			} else {
				pluginImage = ImageHelper.resizeImagem(pluginImage, widthDefault, heightDefault);
			}
		} else {
			pluginImage = ImageHelper.resizeImagem(pluginImage, widthDefault, heightDefault);
		}
		return pluginImage;
	}

	@Override
	protected void setAsyncFocus() {
		// Focus is requested asynchronously, so the field may already be disposed when this runs.
		if (txtCodigoInterno != null && !txtCodigoInterno.isDisposed())
			txtCodigoInterno.setFocus();
	}
	
	protected void selecionarEstado() {
		Estado estado = DialogHelper.openEstadoSelectionDialog();
		if (estado != null) {
			// Assumes the product has a fuel record; rebinding refreshes fields that show the
			// consumption state.
			viewModel.getProduto().getCombustivel().setEstadoConsumo(estado);
			initDataBinding();
		}	
	}
	
}
