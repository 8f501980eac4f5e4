package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.services.CESTService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.ProdutoViewModel;
import br.com.velvonor.ecf.dominio.modelo.beneficiofiscal.ParametroBeneficioFiscal;
import br.com.velvonor.ecf.dominio.modelo.cest.CEST;
import br.com.velvonor.ecf.dominio.modelo.ncm.NCM;
import br.com.velvonor.ecf.dominio.modelo.produto.Combustivel;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.produto.ProdutoFornecedor;
import br.com.velvonor.ecf.dominio.modelo.produto.pizza.Pizza;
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

/**
 * Editor for a product's registration data. Only the NCM tab builder is shown here; every widget
 * it creates reads or writes through viewModel.getProduto(), so the view model must be set before
 * tabItemNcm runs.
 */
public class ProdutoEditor extends VelvonorEditor {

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
	private TableViewer tvFornecedores;
	private Text txtCest;
	private Button btnTributacaoDiferenciada;
	private Combo comboOrigemMercadoria;
	private Text txtCodigoBeneficioFiscal;
	private Button btnMedicamento;
	private Button btnPizza;
	/**
	 * Cria a aba "NCM" que possui a tabela de fornecedores do produto e o enquadramento fiscal do produto
	 */
	private void tabItemNcm() {
		//NCM
		TabItem tbtmNcm = new TabItem(tabFolder, SWT.NULL);
		tbtmNcm.setText("NCM");
		tbtmNcm.setImage(ResourceManager.getPluginImage("parametros/param16.png"));
		
		Composite cmpNCM = new Composite(tabFolder, SWT.NONE);
		tbtmNcm.setControl(cmpNCM);
		formToolkit.paintBordersFor(cmpNCM);
		cmpNCM.setLayout(new GridLayout(1, false));
		
		Section sctnNcm = formToolkit.createSection(cmpNCM, Section.TITLE_BAR);
		sctnNcm.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		formToolkit.paintBordersFor(sctnNcm);
		sctnNcm.setText("NCM");
		
		Composite compositeNcm = formToolkit.createComposite(sctnNcm, SWT.NONE);
		formToolkit.paintBordersFor(compositeNcm);
		sctnNcm.setClient(compositeNcm);
		compositeNcm.setLayout(new GridLayout(10, false));
		compositeNcm.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		Section sctnFornecedores = formToolkit.createSection(cmpNCM, Section.TITLE_BAR);
		sctnFornecedores.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 2, 1));
		formToolkit.paintBordersFor(sctnFornecedores);
		sctnFornecedores.setText("Fornecedores");
		
		Composite compositeFornecedores = formToolkit.createComposite(sctnFornecedores, SWT.NONE);
		formToolkit.paintBordersFor(compositeFornecedores);
		sctnFornecedores.setClient(compositeFornecedores);
		compositeFornecedores.setLayout(new GridLayout(3, false));
		compositeFornecedores.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		Button btnAddFornecedor = new Button(compositeFornecedores, SWT.NONE);
		btnAddFornecedor.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 1, 1));
		btnAddFornecedor.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(final KeyEvent e) {
				atalhosPadrao(e);
			}
			
		});
		
		btnAddFornecedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The new link is bound to the current product before the dialog opens so the
				// dialog can show or validate against it. Cancelling leaves the product's list
				// untouched.
				ProdutoFornecedor p = new ProdutoFornecedor();
				p.setProduto(viewModel.getProduto());
				
				EditarProdutoFornecedorDialog dialog = new EditarProdutoFornecedorDialog(p);
				
				if (dialog.open() == Dialog.OK) {
					// A product may reach this editor with a null supplier list, so the list is
					// created lazily on the first confirmed add instead of risking a
					// NullPointerException on add.
					if (viewModel.getProduto().getFornecedores() == null) {
						viewModel.getProduto().setFornecedores(new ArrayList<ProdutoFornecedor>());
					}
					
					viewModel.getProduto().getFornecedores().add(dialog.getProdutoFornecedor());
					// The table input is the product's own list, so it only shows the change once
					// it is refreshed.
					atualizarTabelaFornecedores();
				}				
			}
		});
		btnAddFornecedor.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		formToolkit.adapt(btnAddFornecedor, true, true);
		
		tvFornecedores = new TableViewer(compositeFornecedores, SWT.BORDER | SWT.FULL_SELECTION);
		tvFornecedores.setContentProvider(ArrayContentProvider.getInstance());
		// Products that came from an incoming invoice (isOrigemNotaEntrada) get no table input
		// here, so their supplier list is not shown on this tab even though it may exist.
		if (!viewModel.getProduto().isOrigemNotaEntrada()) {
			tvFornecedores.setInput(viewModel.getProduto().getFornecedores());
		}
		
		Table tableFornecedores = tvFornecedores.getTable();
		tableFornecedores.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(final KeyEvent e) {
				atalhosPadrao(e);
			}
			
		});
		tableFornecedores.setLinesVisible(true);
		tableFornecedores.setHeaderVisible(true);
		GridData gdtableFornecedores = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		gdtableFornecedores.heightHint = 80;
		tableFornecedores.setLayoutData(gdtableFornecedores);
		formToolkit.paintBordersFor(tableFornecedores);
		
		TableViewerColumn tvcRazaoSocial = new TableViewerColumn(tvFornecedores, SWT.NONE);
		tvcRazaoSocial.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// The three supplier columns assume getClienteFornecedor() is never null for a
				// listed link. A null or empty text field shows as a blank cell, not "null".
				ProdutoFornecedor pf = (ProdutoFornecedor) element;
				if (pf.getClienteFornecedor().getRazaoSocial() != null &&
					!pf.getClienteFornecedor().getRazaoSocial().isEmpty()) {
					return pf.getClienteFornecedor().getRazaoSocial();
				}
				return "";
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
				ProdutoFornecedor pf = (ProdutoFornecedor) element;
				if (pf.getClienteFornecedor().getNomeFantasia() != null &&
					!pf.getClienteFornecedor().getNomeFantasia().isEmpty()) {
					return pf.getClienteFornecedor().getNomeFantasia();
				}
				return "";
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
				ProdutoFornecedor pf = (ProdutoFornecedor) element;
				
				if (pf.getClienteFornecedor().getCpfCnpj() != null && 
					!pf.getClienteFornecedor().getCpfCnpj().isEmpty()) {
					
					return pf.getClienteFornecedor().getCpfCnpj();
				}
				return "";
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
				ProdutoFornecedor pf = (ProdutoFornecedor) element;
				if (pf.getCodigoInternoFornecedor() != null &&
					!pf.getCodigoInternoFornecedor().isEmpty()) {
					return pf.getCodigoInternoFornecedor();
				}
				return "";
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
				IStructuredSelection selecao = ((IStructuredSelection) tvFornecedores.getSelection());
				if (selecao.isEmpty()) {
					return;
				}
				
				ProdutoFornecedor produto = (ProdutoFornecedor) selecao.getFirstElement();
				
				// A return value of 2 is treated as the "yes" answer. Any other answer leaves the
				// link in place.
				if (MessageHelper.openQuestionYesNo("Deseja excluir o vínculo do produto com o fornecedor selecionado?") == 2) {
					// The entry is removed by object equality from the product's own list, the
					// same list the table shows. The selection can only be non-empty if a row was
					// shown, so the list is not null here.
					viewModel.getProduto().getFornecedores().remove(produto);	
					atualizarTabelaFornecedores();
					
					NotifierHelper.notifyInfo("Vínculo excluído com sucesso", "O vínculo do produto com o ");
					MessageHelper.openInformation("Vínculo excluído com sucesso");
				}
			}
		});
		mntmRemoverFornecedor.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmRemoverFornecedor.setText("Remover");
		
		Label lblNcm = new Label(compositeNcm, SWT.NONE);
		lblNcm.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblNcm.setText("NCM");
		formToolkit.adapt(lblNcm, true, true);
		
		// The empty labels are spacers. The grid has 10 columns laid out in pairs of caption plus
		// filler, matching the pairs below: NCM field + select button, description + parameter
		// button, CEST + select button, benefit code + select button, origin combo + edit button.
		// Adding or removing a control here shifts every later cell.
		new Label(compositeNcm, SWT.NONE);
		
		Label lblDescrioNcm = new Label(compositeNcm, SWT.NONE);
		formToolkit.adapt(lblDescrioNcm, true, true);
		lblDescrioNcm.setText("Descrição NCM");
		
		new Label(compositeNcm, SWT.NONE);
		
		Label lblCest = new Label(compositeNcm, SWT.NONE);
		lblCest.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCest, true, true);
		lblCest.setText("CEST");
		
		new Label(compositeNcm, SWT.NONE);
		
		Label lblCodigoBeneficioFiscal = new Label(compositeNcm, SWT.NONE);
		lblCodigoBeneficioFiscal.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCodigoBeneficioFiscal, true, true);
		lblCodigoBeneficioFiscal.setText("Benefício Fiscal");
		
		new Label(compositeNcm, SWT.NONE);
		
		Label lblOrigemMercadoria = new Label(compositeNcm, SWT.NONE);
		lblOrigemMercadoria.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblOrigemMercadoria, true, true);
		lblOrigemMercadoria.setText("Origem");
		
		new Label(compositeNcm, SWT.NONE);
		
		txtNcms = new NumberTextField(compositeNcm, SWT.BORDER);
		txtNcms.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(final KeyEvent e) {
				atalhosPadrao(e);
			}
			
		});
		
		GridData gdtxtNcms = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdtxtNcms.widthHint = 100;
		formToolkit.adapt(txtNcms, true, true);
		txtNcms.setLayoutData(gdtxtNcms);
		txtNcms.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// The NCM can be typed as well as picked. Losing focus (for example on TAB) runs
				// the lookup, so the description and checks are filled in without a separate
				// button.
				digitouNcm();
			}
		});
		txtNcms.setToolTipText("Selecione o NCM usando o botão de seleção, ou se prefirir, digite-o e pressione TAB para preenchimento da descrição");
		
		ncmDecoration = new ControlDecoration(txtNcms, SWT.LEFT | SWT.TOP);
		ncmDecoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_WARNING).getImage());
		ncmDecoration.setDescriptionText("O NCM selecionado não possui parametrização. Favor verificar a parametrização.");
		// The warning icon starts hidden. It is meant to show only when the chosen NCM has no tax
		// parameters.
		ncmDecoration.hide();
		
		Button btnSelecionarNcm = new Button(compositeNcm, SWT.NONE);
		btnSelecionarNcm.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				NCM selecionado = DialogHelper.openNCMTreeDialog();
				if (selecionado != null) {
					// Both the NCM number and its exception code come from the picked entry, so
					// the product never keeps an exception code left over from a previous NCM.
					viewModel.getProduto().setNcm(selecionado.getNumero());
					viewModel.getProduto().setNumeroExcecao(selecionado.getExcecao());
					
					txtNcms.setText(selecionado.getNumero());
					txtNcmDesc.setText(selecionado.getDescricao());
					
					btnParametrosNcm.setEnabled(true);
					
					// Choosing an NCM also looks up a CEST for it, so the CEST box may change as a
					// side effect of this button.
					buscarCest(selecionado.getNumero());
				}				
			}
		});
		btnSelecionarNcm.setImage(ResourceManager.getPluginImage("funcoes/selecionar16.png"));
		
		formToolkit.adapt(btnSelecionarNcm, true, true);
		
		txtNcmDesc = new Text(compositeNcm, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		GridData gdtxtNcmDesc = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gdtxtNcmDesc.widthHint = 355;
		gdtxtNcmDesc.heightHint = 10;
		txtNcmDesc.setLayoutData(gdtxtNcmDesc);
		txtNcmDesc.setEditable(false);
		
		formToolkit.adapt(txtNcmDesc, true, true);
		
		btnParametrosNcm = new Button(compositeNcm, SWT.NONE);
		btnParametrosNcm.setImage(ResourceManager.getPluginImage("parametros/param16.png"));
		btnParametrosNcm.setToolTipText("Mostrar parâmetro do NCM");
		btnParametrosNcm.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ConsultaParametroNCMDialog cpnd = new ConsultaParametroNCMDialog(viewModel.getProduto());
				cpnd.open();
			}
		});
		// The parameters button stays disabled until an NCM or CEST has been chosen in this
		// session, since the dialog reads the product's current NCM.
		btnParametrosNcm.setEnabled(false);
		formToolkit.adapt(btnParametrosNcm, true, true);
		
		txtCest = new NumberTextField(compositeNcm, SWT.BORDER);
		GridData gdTxtCest = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		txtCest.setLayoutData(gdTxtCest);
		txtCest.setToolTipText("Código Especificador da Substituição Tributária");
		formToolkit.adapt(txtCest, true, true);
		
		Button btnSelecionarCest = new Button(compositeNcm, SWT.NONE);
		btnSelecionarCest.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				List<CEST> listaCest = new CESTService().findAll();
				// An empty or null CEST table ends the action with a warning telling the user how
				// to import it, instead of opening an empty selection dialog.
				if (listaCest == null || listaCest.isEmpty()) {
					NotifierHelper.notifyWarn("Atenção!", "Não existem CEST cadastrados! Importe a tabela CEST (Ferramentas >> Importação >> Importar tabela CEST)");
					return;
				}
				
				CEST selecionado = DialogHelper.openCESTSelectionDialog(listaCest);
				if (selecionado != null) {					
					viewModel.getProduto().setCest(selecionado.getCest());
					txtCest.setText(selecionado.getCest());
					
					btnParametrosNcm.setEnabled(true);
				}				
			}
		});
		btnSelecionarCest.setImage(ResourceManager.getPluginImage("funcoes/selecionar16.png"));
		formToolkit.adapt(btnSelecionarCest, true, true);
		
		txtCodigoBeneficioFiscal = new Text(compositeNcm, SWT.BORDER);
		GridData gdtxtCodigoBeneficioFiscal = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		txtCodigoBeneficioFiscal.setLayoutData(gdtxtCodigoBeneficioFiscal);
		txtCodigoBeneficioFiscal.setToolTipText("Código de Benefício Fiscal");
		// The benefit code field takes at most 10 characters. Only a code chosen through the
		// dialog is written to the product here. Text typed directly is not copied to the product
		// in this method.
		txtCodigoBeneficioFiscal.setTextLimit(10);
		formToolkit.adapt(txtCodigoBeneficioFiscal, true, true);
		
		Button btnSelecionarBeneficioFiscal = new Button(compositeNcm, SWT.NONE);
		btnSelecionarBeneficioFiscal.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ParametroBeneficioFiscal beneficioFiscal = DialogHelper.openBeneficioFiscalSelecionDialog();
				if (beneficioFiscal == null) {
					return;
				}
				
				viewModel.getProduto().setCodigoBeneficioFiscal(beneficioFiscal.getCodigo());
				txtCodigoBeneficioFiscal.setText(beneficioFiscal.getCodigo());
			}
		});
		btnSelecionarBeneficioFiscal.setImage(ResourceManager.getPluginImage("funcoes/selecionar16.png"));
		formToolkit.adapt(btnSelecionarBeneficioFiscal, true, true);
		
		cvOrigemMercadoria = new ComboViewer(compositeNcm, SWT.READ_ONLY);
		cvOrigemMercadoria.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				// Each origin shows as code and description, so entries are told apart by their
				// code.
				return super.getText(((OrigemMercadoriaEnum) element).getCodigo() + " - " +  ((OrigemMercadoriaEnum) element).getDescricao());
			}
		});
		cvOrigemMercadoria.setContentProvider(ArrayContentProvider.getInstance());
		cvOrigemMercadoria.setInput(OrigemMercadoriaEnum.values());
		comboOrigemMercadoria = cvOrigemMercadoria.getCombo();
		GridData gdComboOrigemMercadoria = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdComboOrigemMercadoria.widthHint = 250;
		comboOrigemMercadoria.setLayoutData(gdComboOrigemMercadoria);
		comboOrigemMercadoria.setToolTipText("A origem da mercadoria é fornecida pela fabricante.");
		formToolkit.adapt(comboOrigemMercadoria, true, true);
		
		Button btnEditarOrigem = new Button(compositeNcm, SWT.NONE);
		btnEditarOrigem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				comboOrigemMercadoria.setEnabled(!comboOrigemMercadoria.isEnabled());
			}
		});
		btnEditarOrigem.setImage(ImageEnum.ICONE_EDITAR.getImage());
		btnEditarOrigem.setToolTipText("Pressione o botão para libera a edição do número");
		formToolkit.adapt(btnEditarOrigem, true, true);
		// For a product that is already saved (id not null), the origin combo is locked below and
		// this button toggles it. For a new product the combo stays enabled and the button is
		// disabled.
		btnEditarOrigem.setEnabled(viewModel.getProduto().getId() != null);
		
		Composite cpmOpcoes = new Composite(compositeNcm, SWT.NONE);
		cpmOpcoes.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 10, 1));
		formToolkit.adapt(cpmOpcoes);
		formToolkit.paintBordersFor(cpmOpcoes);
		cpmOpcoes.setLayout(new GridLayout(6, false));
		
		btnCheckboxNcms = new Button(cpmOpcoes, SWT.CHECK);
		btnCheckboxNcms.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(final KeyEvent e) {
				atalhosPadrao(e);
			}
			
		});
		
		btnCheckboxNcms.setToolTipText("Caso não queira usar a parâmetrização do NCM, desmarque a opção e selecione os CST's que deseja utilizar na venda do produto");
		btnCheckboxNcms.setText("Usar CSTs do NCM");
		formToolkit.adapt(btnCheckboxNcms, true, true);
		
		btnCheckDerivadoPetroleo = new Button(cpmOpcoes, SWT.CHECK);
		btnCheckDerivadoPetroleo.setText("Derivado de petróleo?");
		btnCheckDerivadoPetroleo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Produto produto = viewModel.getProduto();
				// A Combustivel record is created before the flag is flipped, so the fuel tab
				// always has an object to bind to. It is kept even if the box is later unchecked.
				if (produto.getCombustivel() == null) {
					produto.setCombustivel(new Combustivel());
				}
				
				// The flag is flipped rather than copied from the checkbox. This relies on the
				// model and the checkbox starting in agreement; if they ever differ, they stay out
				// of step on every click. The same holds for the diferenciada, pizza and
				// medicamento boxes.
				produto.setDerivadoPetroleo(!produto.isDerivadoPetroleo());
				ativarDesativarTabCombustivel();
			}
		});
		formToolkit.adapt(btnCheckDerivadoPetroleo, true, true);
		
		btnVendaDeProduo = new Button(cpmOpcoes, SWT.CHECK);
		btnVendaDeProduo.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(final KeyEvent e) {
				atalhosPadrao(e);
			}
			
		});
		btnVendaDeProduo.setToolTipText("Caso não queira usar a parâmetrização do NCM, desmarque a opção e selecione os CST's que deseja utilizar na venda do produto");
		btnVendaDeProduo.setText("Produção própria sujeita ao IPI.");
		formToolkit.adapt(btnVendaDeProduo, true, true);
				
		btnTributacaoDiferenciada = new Button(cpmOpcoes, SWT.CHECK);
		btnTributacaoDiferenciada.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// After flipping the flag, the dependent tab is shown or hidden to match the new
				// value.
				viewModel.getProduto().setTributacaoDiferenciada(!viewModel.getProduto().isTributacaoDiferenciada());
				ativarDesativarTabTributacaoDiferenciada();
			}
		});
		btnTributacaoDiferenciada.setToolTipText("Caso não queira usar a parâmetrização do NCM, desmarque a opção e selecione os CST's que deseja utilizar na venda do produto");
		btnTributacaoDiferenciada.setText("Tributação diferenciada?");
		formToolkit.adapt(btnTributacaoDiferenciada, true, true);
				
		btnMedicamento = new Button(cpmOpcoes, SWT.CHECK);
		formToolkit.adapt(btnMedicamento, true, true);
		btnMedicamento.setText("Medicamento");
		
		btnPizza = new Button(cpmOpcoes, SWT.CHECK);
		formToolkit.adapt(btnPizza, true, true);
		btnPizza.setText("Utilizar componentes de Pizza");
		
		btnPizza.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				Produto produto = viewModel.getProduto();
				
				// A Pizza object is created lazily, so turning pizza components on never leaves
				// the pizza tab without a model.
				if (produto.getPizza() == null) {
					produto.setPizza(new Pizza());
				}
				
				produto.setComponentePizza(!produto.isComponentePizza());
				ativarDesativarTabComponentesPizza();
			}
		});
		
		btnMedicamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				viewModel.getProduto().setProdutoMedicamento(!viewModel.getProduto().isProdutoMedicamento());
				ativarDesativarTabMedicamento();
			}
		});
		
		// Produto já cadastrado: a origem só é editável pelo botão de edição
		if (viewModel.getProduto().getId() != null) {
			comboOrigemMercadoria.setEnabled(false);
		}
		
		// Borders are painted again once all children exist, so controls added after the first
		// paint also get the toolkit border.
		formToolkit.paintBordersFor(sctnNcm);
	}

}
