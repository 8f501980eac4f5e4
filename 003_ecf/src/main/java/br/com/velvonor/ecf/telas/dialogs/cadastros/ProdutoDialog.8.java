package br.com.velvonor.ecf.telas.dialogs.cadastros;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ModuloHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.TabelaHelper;
import br.com.velvonor.ecf.aplicacao.services.CESTService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.ProdutoViewModel;
import br.com.velvonor.ecf.dominio.modelo.beneficiofiscal.ParametroBeneficioFiscal;
import br.com.velvonor.ecf.dominio.modelo.cest.CEST;
import br.com.velvonor.ecf.dominio.modelo.ncm.NCM;
import br.com.velvonor.ecf.dominio.modelo.produto.Combustivel;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.produto.ProdutoFornecedor;
import br.com.velvonor.ecf.telas.dialogs.ConsultaParametroNCMDialog;
import br.com.velvonor.ecf.telas.dialogs.EditarProdutoFornecedorDialog;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.OrigemMercadoriaEnum;
import java.util.ArrayList;
import java.util.List;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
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
	private Text txtNcmDesc;
	private Text txtNcms;
	private ControlDecoration ncmDecoration;
	private Button btnCheckboxNcms;
	private Button btnCheckDerivadoPetroleo;
	private ComboViewer cvOrigemMercadoria;
	private TabFolder tabFolder;
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Button btnVendaDeProduo;
	private Button btnParametrosNcm;
	private Text txtCest;
	private TableViewer tvFornecedores;
	private Button btnTributacaoDiferenciada;
	private Combo comboOrigemMercadoria;
	private Text txtCodigoBeneficioFiscal;
	private Button btnMedicamento;

	/**
	 * Builds the "Dados Fiscais e Fornecedores" tab. It reads viewModel.getProduto() during
	 * construction, so viewModel must be set before this runs. The supplier section is built only
	 * when ModuloHelper.containsEmissorDocumentoFiscal() is false. When it is skipped,
	 * tvFornecedores stays null.
	 */
	private void tabItemNcm() {
		TabItem tbtmNcm = new TabItem(tabFolder, SWT.NONE);
		tbtmNcm.setText("Dados Fiscais e Fornecedores");
		tbtmNcm.setImage(ResourceManager.getPluginImage("parametros/param16.png")); //$NON-NLS-1$
		final Composite container = formToolkit.createComposite(tabFolder, SWT.NONE);
		tbtmNcm.setControl(container);
		formToolkit.paintBordersFor(container);
		GridLayout gl_container = new GridLayout(1, false);
		container.setLayout(gl_container);
		container.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

		final Section sctnDadosFiscais = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnDadosFiscais.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnDadosFiscais);
		sctnDadosFiscais.setText("Dados fiscais");

		final Composite compositeDadosFiscais = formToolkit.createComposite(sctnDadosFiscais, SWT.NONE);
		formToolkit.paintBordersFor(compositeDadosFiscais);
		sctnDadosFiscais.setClient(compositeDadosFiscais);
		// Nine columns. Most labels and controls span 2 cells, so each field lines up above its
		// value plus its selection button.
		GridLayout gl_compositeDadosFiscais = new GridLayout(9, false);
		gl_compositeDadosFiscais.marginHeight = 0;
		compositeDadosFiscais.setLayout(gl_compositeDadosFiscais);
		compositeDadosFiscais.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

		Label lblNcm = new Label(compositeDadosFiscais, SWT.NONE);
			lblNcm.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
			lblNcm.setText("NCM");
			formToolkit.adapt(lblNcm, true, true);

		Label lblDescricaoNcm = new Label(compositeDadosFiscais, SWT.NONE);
			lblDescricaoNcm.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
			lblDescricaoNcm.setText("Descrição NCM");
			formToolkit.adapt(compositeDadosFiscais, true, true);

		Label lblCest = new Label(compositeDadosFiscais, SWT.NONE);
			formToolkit.adapt(lblCest, true, true);
			lblCest.setText("CEST");

		Label lblCodigoBeneficioFiscal = new Label(compositeDadosFiscais, SWT.NONE);
			lblCodigoBeneficioFiscal.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
			formToolkit.adapt(lblCodigoBeneficioFiscal, true, true);
			lblCodigoBeneficioFiscal.setText("Benefício Fiscal");

		Label lblOrigemMercadoria = new Label(compositeDadosFiscais, SWT.NONE);
			lblOrigemMercadoria.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
			formToolkit.adapt(lblOrigemMercadoria, true, true);
			lblOrigemMercadoria.setText("Origem mercadoria");

		txtNcms = new NumberTextField(compositeDadosFiscais, SWT.BORDER);
		txtNcms.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});
		formToolkit.adapt(txtNcms, true, true);
		txtNcms.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtNcms.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// Leaving the NCM field runs digitouNcm, which fills the description from the
				// typed number. This is the TAB behaviour the tooltip describes.
				digitouNcm();
			}
		});
		txtNcms.setToolTipText("Selecione o NCM usando o botão de seleção, ou se prefirir, digite-o e pressione TAB para preenchimento da descrição");
		// The warning decoration stays hidden until an NCM without parametrisation is detected
		// elsewhere.
		ncmDecoration = new ControlDecoration(txtNcms, SWT.LEFT | SWT.TOP);
		ncmDecoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_WARNING).getImage());
		ncmDecoration.setDescriptionText("O NCM selecionado não possui parametrização. Favor verificar a parametrização.");
		ncmDecoration.hide();
		final Button btnSelecionarNcm = new Button(compositeDadosFiscais, SWT.NONE);
		btnSelecionarNcm.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent evt) {
				// A cancelled selection returns null and leaves the product and fields untouched.
				final NCM selecionado = DialogHelper.openNCMTreeDialog();
				if (selecionado != null) {
					viewModel.getProduto().setNcm(selecionado.getNumero());
					// The exception number is stored together with the NCM number, so both always
					// come from the same selected entry.
					viewModel.getProduto().setNumeroExcecao(selecionado.getExcecao());
					txtNcms.setText(selecionado.getNumero());
					txtNcmDesc.setText(selecionado.getDescricao());
					btnParametrosNcm.setEnabled(true);
					//Buscar CEST
					buscarCest(selecionado.getNumero());
				}
			}
		});
		btnSelecionarNcm.setImage(ResourceManager.getPluginImage("funcoes/selecionar16.png"));
		formToolkit.adapt(btnSelecionarNcm, true, true);

		txtNcmDesc = new Text(compositeDadosFiscais, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL | SWT.MULTI);
		final GridData gd_txtNcmDesc = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_txtNcmDesc.heightHint = 30;
		gd_txtNcmDesc.widthHint = 100;
		txtNcmDesc.setLayoutData(gd_txtNcmDesc);
		txtNcmDesc.setEditable(false);
		formToolkit.adapt(txtNcmDesc, true, true);
		btnParametrosNcm = new Button(compositeDadosFiscais, SWT.NONE);
		btnParametrosNcm.setImage(ResourceManager.getPluginImage("parametros/param16.png"));
		btnParametrosNcm.setToolTipText("Mostrar parâmetro do NCM");
		btnParametrosNcm.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent evt) {
				ConsultaParametroNCMDialog cpnd = new ConsultaParametroNCMDialog(viewModel.getProduto());
				cpnd.open();
			}
		});
		// Starts disabled and is enabled only once an NCM or CEST has been chosen through a
		// selection button.
		btnParametrosNcm.setEnabled(false);
		formToolkit.adapt(btnParametrosNcm, true, true);
		
		final Composite compositeCest = formToolkit.createComposite(compositeDadosFiscais, SWT.NONE);
		formToolkit.paintBordersFor(compositeCest);
		GridLayout gl_compositecompositeCest = new GridLayout(2, false);
		compositeCest.setLayout(gl_compositecompositeCest);
		compositeCest.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		txtCest = new NumberTextField(compositeCest, SWT.BORDER);
		GridData gd_txtCest = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_txtCest.widthHint = 60;
		txtCest.setLayoutData(gd_txtCest);
		txtCest.setToolTipText("Código Especificador da Substituição Tributária");
		formToolkit.adapt(txtCest, true, true);
		
		
		final Button btnSelecionarCest = new Button(compositeCest, SWT.NONE);
		btnSelecionarCest.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				final List<CEST> listaCest = new CESTService().findAll();
				// A missing or empty CEST table stops the selection and asks the user to import
				// the table first.
				if (listaCest == null || listaCest.isEmpty()) {
					NotifierHelper.notifyWarn("Atenção!", "Não existem CEST cadastrados! Importe a tabela CEST (Ferramentas >> Importação >> Importar tabela CEST)");
					return;
				}
				final CEST selecionado = DialogHelper.openCESTSelectionDialog(listaCest);
				if (selecionado != null) {
					viewModel.getProduto().setCest(selecionado.getCest());
					txtCest.setText(selecionado.getCest());
					// Choosing a CEST also enables the NCM parameter button, as choosing an NCM
					// does.
					btnParametrosNcm.setEnabled(true);
				}				
			}
		});
		btnSelecionarCest.setImage(ResourceManager.getPluginImage("funcoes/selecionar16.png"));
		formToolkit.adapt(btnSelecionarCest, true, true);
		
		txtCodigoBeneficioFiscal = new Text(compositeDadosFiscais, SWT.BORDER);
		txtCodigoBeneficioFiscal.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtCodigoBeneficioFiscal.setToolTipText("Código de Benefício Fiscal");
		// Limits typing to 10 characters. A code set from the selection dialog goes through
		// setText instead.
		txtCodigoBeneficioFiscal.setTextLimit(10);
		formToolkit.adapt(txtCodigoBeneficioFiscal, true, true);
		
		final Button btnSelecionarBeneficioFiscal = new Button(compositeDadosFiscais, SWT.NONE);
		btnSelecionarBeneficioFiscal.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				final ParametroBeneficioFiscal beneficioFiscal = DialogHelper.openBeneficioFiscalSelecionDialog();
				// Cancelling the benefit dialog keeps the current code.
				if (beneficioFiscal == null) return;
				viewModel.getProduto().setCodigoBeneficioFiscal(beneficioFiscal.getCodigo());
				txtCodigoBeneficioFiscal.setText(beneficioFiscal.getCodigo());
			}
		});
		btnSelecionarBeneficioFiscal.setImage(ResourceManager.getPluginImage("funcoes/selecionar16.png"));
		formToolkit.adapt(btnSelecionarBeneficioFiscal, true, true);

		
		cvOrigemMercadoria = new ComboViewer(compositeDadosFiscais, SWT.READ_ONLY);
		cvOrigemMercadoria.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				// Each item shows as "code - description". Every element is assumed to be an
				// OrigemMercadoriaEnum, because the input is OrigemMercadoriaEnum.values().
				return super.getText(((OrigemMercadoriaEnum) element).getCodigo() + " - " + ((OrigemMercadoriaEnum) element).getDescricao());
			}
		});
		cvOrigemMercadoria.setContentProvider(ArrayContentProvider.getInstance());
		cvOrigemMercadoria.setInput(OrigemMercadoriaEnum.values());
		comboOrigemMercadoria = cvOrigemMercadoria.getCombo();
		comboOrigemMercadoria.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		comboOrigemMercadoria.setToolTipText("A origem da mercadoria é fornecida pela fabricante.");
		formToolkit.adapt(comboOrigemMercadoria, true, true);
		
		Button btnEditarOrigem = new Button(compositeDadosFiscais, SWT.NONE);
		btnEditarOrigem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Toggles whether the origin combo can be edited. For an existing product the
				// combo starts disabled.
				comboOrigemMercadoria.setEnabled(!comboOrigemMercadoria.isEnabled());
			}
		});
		btnEditarOrigem.setImage(ImageEnum.ICONE_EDITAR.getImage());
		btnEditarOrigem.setToolTipText("Pressione o botão para libera a edição do número");
		formToolkit.adapt(btnEditarOrigem, true, true);
		// Only a saved product, one with a non-null id, can unlock the origin combo. For a new
		// product the combo stays editable from the start.
		btnEditarOrigem.setEnabled(viewModel.getProduto().getId() != null);

		btnCheckboxNcms = new Button(compositeDadosFiscais, SWT.CHECK);
			btnCheckboxNcms.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 2, 1));
			btnCheckboxNcms.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent e) {
					atalhosPadrao(e);
				}
			});
			btnCheckboxNcms.setToolTipText("Caso não queira usar a parâmetrização do NCM, desmarque a opção e selecione os CST's que deseja utilizar na venda do produto");
			btnCheckboxNcms.setText("Usar CSTs do NCM");
			formToolkit.adapt(btnCheckboxNcms, true, true);

		btnCheckDerivadoPetroleo = new Button(compositeDadosFiscais, SWT.CHECK);
		btnCheckDerivadoPetroleo.setText("Derivado de petróleo?");
		btnCheckDerivadoPetroleo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				final Produto produto = viewModel.getProduto();
				// A Combustivel is attached before the flag is flipped, so the fuel tab never
				// opens on a product without fuel data. Unticking the box does not remove the
				// object again.
				if (produto.getCombustivel() == null) {
					produto.setCombustivel(new Combustivel());
				}
				// The flag is flipped from the model's current value, not read from the checkbox.
				// Model and checkbox must start in agreement, or they stay inverted.
				produto.setDerivadoPetroleo(!produto.isDerivadoPetroleo());
				ativarDesativarTabCombustivel();
			}
		});
		formToolkit.adapt(btnCheckDerivadoPetroleo, true, true);

			btnVendaDeProduo = new Button(compositeDadosFiscais, SWT.CHECK);
			btnVendaDeProduo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
			btnVendaDeProduo.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent e) {
					atalhosPadrao(e);
				}
			});
			btnVendaDeProduo.setToolTipText("Caso não queira usar a parâmetrização do NCM, desmarque a opção "
					+ "e selecione os CST's que deseja utilizar na venda do produto");
			btnVendaDeProduo.setText("Produção própria sujeita ao IPI.");
			formToolkit.adapt(btnVendaDeProduo, true, true);
			
			btnTributacaoDiferenciada = new Button(compositeDadosFiscais, SWT.CHECK);
			btnTributacaoDiferenciada.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
			btnTributacaoDiferenciada.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Flipped from the model rather than read from the checkbox, so the initial
					// checkbox state has to match the model.
					viewModel.getProduto().setTributacaoDiferenciada(!viewModel.getProduto().isTributacaoDiferenciada());
					ativarDesativarTabTributacaoDiferenciada();
				}
			});
			btnTributacaoDiferenciada.setToolTipText("Caso não queira usar a parâmetrização do NCM, desmarque a opção e selecione os CST's que deseja utilizar na venda do produto");
			btnTributacaoDiferenciada.setText("Tributação diferenciada?");
			formToolkit.adapt(btnTributacaoDiferenciada, true, true);
			
			btnMedicamento = new Button(compositeDadosFiscais, SWT.CHECK);
			btnMedicamento.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
			formToolkit.adapt(btnMedicamento, true, true);
			btnMedicamento.setText("Medicamento");
			btnMedicamento.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Same toggle rule as the other checkboxes: the model value is inverted on
					// every click.
					viewModel.getProduto().setProdutoMedicamento(!viewModel.getProduto().isProdutoMedicamento());
					ativarDesativarTabMedicamento();
				}
			});
			

			// The origin of a saved product is locked until the edit button is pressed.
			if (viewModel.getProduto().getId() != null) {
				comboOrigemMercadoria.setEnabled(false);
			}

		if (!ModuloHelper.containsEmissorDocumentoFiscal()) {
			final Section sctnFornecedores = formToolkit.createSection(container, Section.TITLE_BAR);
			sctnFornecedores.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
			formToolkit.paintBordersFor(sctnFornecedores);
			sctnFornecedores.setText("Fornecedores");
			final Composite compositeFornecedores = formToolkit.createComposite(sctnFornecedores, SWT.NONE);
			formToolkit.paintBordersFor(compositeFornecedores);
			GridLayout gl_compositeFornecedores = new GridLayout(3, false);
			gl_compositeFornecedores.marginHeight = 0;
			compositeFornecedores.setLayout(gl_compositeFornecedores);
			sctnFornecedores.setClient(compositeFornecedores);
			
			final Button btnAddFornecedor = new Button(compositeFornecedores, SWT.NONE);
			btnAddFornecedor.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
			btnAddFornecedor.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent e) {
					atalhosPadrao(e);
				}
			});
			btnAddFornecedor.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					final ProdutoFornecedor p = new ProdutoFornecedor();
					p.setProduto(viewModel.getProduto());
					final EditarProdutoFornecedorDialog dialog = new EditarProdutoFornecedorDialog(p);
					// Only a dialog closed with OK adds a supplier. Cancelling discards the new
					// ProdutoFornecedor, even though it already points back to the product.
					if (dialog.open() == Dialog.OK) {
						// The supplier list is created lazily. A product with no suppliers may
						// hold null here until the first one is added.
						if (viewModel.getProduto().getFornecedores() == null) {
							viewModel.getProduto().setFornecedores(new ArrayList<>());
						}
						viewModel.getProduto().getFornecedores().add(dialog.getProdutoFornecedor());
						atualizarTabelaFornecedores(null);
					}
				}
			});
			btnAddFornecedor.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
			formToolkit.adapt(btnAddFornecedor, true, true);
			
			//LISTA (TABELA DE FORNECEDORES)
			tvFornecedores = new TableViewer(compositeFornecedores, SWT.BORDER | SWT.FULL_SELECTION);
			tvFornecedores.setContentProvider(ArrayContentProvider.getInstance());
			// A product that comes from an entry invoice gets no input here. Its rows appear only
			// when the deferred atualizarTabelaFornecedores call runs.
			if (!viewModel.getProduto().isOrigemNotaEntrada()) tvFornecedores.setInput(viewModel.getProduto().getFornecedores());
			final Table tableFornecedores = tvFornecedores.getTable();
			tableFornecedores.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent e) {
					atalhosPadrao(e);
				}
			});
			tableFornecedores.setLinesVisible(true);
			tableFornecedores.setHeaderVisible(true);
			tableFornecedores.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
			formToolkit.paintBordersFor(tableFornecedores);
			
			TableViewerColumn tvcRazaoSocial = new TableViewerColumn(tvFornecedores, SWT.NONE);
			tvcRazaoSocial.setLabelProvider(new ColumnLabelProvider() {
				@Override
				public String getText(Object element) {
					final ProdutoFornecedor pf = ((ProdutoFornecedor) element);
					// A blank razão social shows as an empty cell. getClienteFornecedor() is
					// assumed to be non-null here.
					if (pf.getClienteFornecedor().getRazaoSocial() == null || pf.getClienteFornecedor().getRazaoSocial().isEmpty()) {
						return "";
					}
					return pf.getClienteFornecedor().getRazaoSocial();
				}
			});
			TableColumn tblclmnRazoSocial = tvcRazaoSocial.getColumn();
			tblclmnRazoSocial.setMoveable(true);
			tblclmnRazoSocial.setWidth(260);
			tblclmnRazoSocial.setText("Razão social");
			
			TableViewerColumn tvcNomeFantasia = new TableViewerColumn(tvFornecedores, SWT.NONE);
			tvcNomeFantasia.setLabelProvider(new ColumnLabelProvider() {
				@Override
				public String getText(Object element) {
					final ProdutoFornecedor pf = ((ProdutoFornecedor) element);
					// A blank nome fantasia shows as an empty cell.
					if (pf.getClienteFornecedor().getNomeFantasia() == null || pf.getClienteFornecedor().getNomeFantasia().isEmpty()) {
						return "";
					}
					return pf.getClienteFornecedor().getNomeFantasia();
				}
			});
			TableColumn tblclmnNomeFantasia = tvcNomeFantasia.getColumn();
			tblclmnNomeFantasia.setMoveable(true);
			tblclmnNomeFantasia.setWidth(240);
			tblclmnNomeFantasia.setText("Nome fantasia");

			TableViewerColumn tvcCnpj = new TableViewerColumn(tvFornecedores, SWT.NONE);
			tvcCnpj.setLabelProvider(new ColumnLabelProvider() {
				@Override
				public String getText(Object element) {
					final ProdutoFornecedor pf = ((ProdutoFornecedor) element);
					// A blank CPF/CNPJ shows as an empty cell.
					if (pf.getClienteFornecedor().getCpfCnpj() == null || pf.getClienteFornecedor().getCpfCnpj().isEmpty()) {
						return "";
					}
					return pf.getClienteFornecedor().getCpfCnpj();
				}
			});
			TableColumn tblclmnCnpj = tvcCnpj.getColumn();
			tblclmnCnpj.setMoveable(true);
			tblclmnCnpj.setWidth(110);
			tblclmnCnpj.setText("CNPJ");

			TableViewerColumn tvcCodigoInterno = new TableViewerColumn(tvFornecedores, SWT.NONE);
			tvcCodigoInterno.setLabelProvider(new ColumnLabelProvider() {
				@Override
				public String getText(Object element) {
					final ProdutoFornecedor pf = ((ProdutoFornecedor) element);
					// A blank internal supplier code shows as an empty cell.
					if (pf.getCodigoInternoFornecedor() == null || pf.getCodigoInternoFornecedor().isEmpty()) {
						return "";
					}
					return pf.getCodigoInternoFornecedor();
				}
			});
			TableColumn tblclmnCodInterno = tvcCodigoInterno.getColumn();
			tblclmnCodInterno.setMoveable(true);
			tblclmnCodInterno.setWidth(120);
			tblclmnCodInterno.setText("Código interno");

			Menu menuFornecedores = new Menu(tableFornecedores);
			tableFornecedores.setMenu(menuFornecedores);
			MenuItem mntmRemoverFornecedor = new MenuItem(menuFornecedores, SWT.NONE);
			mntmRemoverFornecedor.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					final IStructuredSelection selecao = (IStructuredSelection) tvFornecedores.getSelection();
					if (selecao.isEmpty()) return;
					final ProdutoFornecedor produto = (ProdutoFornecedor) selecao.getFirstElement();
					// Removal runs only when openQuestionYesNo returns 2. Any other value,
					// including closing the question, leaves the supplier list unchanged.
					if (MessageHelper.openQuestionYesNo("Deseja excluir o vínculo do produto com o fornecedor selecionado?") == 2) {
						// Removal matches the selected object through List.remove, so it depends
						// on how ProdutoFornecedor defines equality.
						viewModel.getProduto().getFornecedores().remove(produto);
						atualizarTabelaFornecedores(null);
						NotifierHelper.notifyInfo(
								"Vínculo excluído com sucesso",
								"O vínculo do produto com o "
						);
						MessageHelper.openInformation("Vínculo excluído com sucesso"
						);
					}
				}
			});
			mntmRemoverFornecedor.setImage(ImageEnum.ICONE_REMOVER.getImage());
			mntmRemoverFornecedor.setText("Remover");
			// An empty label fills the third grid cell.
			new Label(compositeFornecedores, SWT.NONE);

			// The first table refresh is deferred to a later pass of the event loop, after the
			// dialog has finished building. The dispose check covers a dialog that was closed
			// before that pass runs.
			Display.getCurrent().asyncExec(() -> {
				if (!tvFornecedores.getTable().isDisposed()) atualizarTabelaFornecedores(null);
			});
			TabelaHelper.personalizaTabela(tvFornecedores, false, null);
			// The table is customised again on every resize, with the flag set to true. The call
			// before this one uses false.
			tvFornecedores.getTable().addListener(SWT.Resize, new Listener() {
				@Override
				public void handleEvent(Event event) {
					TabelaHelper.personalizaTabela(tvFornecedores, true, null);
				}

			});
		}
	}


}
