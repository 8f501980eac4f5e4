/*
 * Modal dialog that builds a list of products and expands it into the flat list of labels a caller
 * prints. Rows reach produtosTabela in three ways: a code typed or scanned into the product field,
 * optionally prefixed by a quantity and a multiplication operator; a multiple-selection picker
 * filtered by department, subdepartment, brand and price-change period; or invoice entry items
 * converted in a background job when the second constructor is used. All three pass through the
 * shared produto and produtoEtiqueta fields, and the first two add rows through
 * inserirProdutoEtiqueta. The chosen label model shows or enables the options for term prices,
 * internal code and monthly interest, and decides which table columns can be edited. On OK,
 * okPressed repeats each row once per unit into produtosImprimir, optionally after blank labels
 * that skip positions already used, and the caller reads that list, the model, the flags and the
 * interest rate through the getters.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EditingSupportHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.services.DepartamentoService;
import br.com.velvonor.ecf.aplicacao.services.ImpressaoEtiquetaService;
import br.com.velvonor.ecf.aplicacao.services.MarcaService;
import br.com.velvonor.ecf.aplicacao.services.PreferenciaService;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.aplicacao.services.SubdepartamentoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.departamento.Departamento;
import br.com.velvonor.ecf.dominio.modelo.marca.Marca;
import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.ItemNotaFiscalEntrada;
import br.com.velvonor.ecf.dominio.modelo.preferencia.ImpressaoEtiqueta;
import br.com.velvonor.ecf.dominio.modelo.preferencia.ImpressaoEtiquetaEnum;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.produto.ProdutoEtiqueta;
import br.com.velvonor.ecf.dominio.modelo.subdepartamento.Subdepartamento;
import br.com.velvonor.ecf.telas.editingSupport.AbstractEditingSupport;
import br.com.velvonor.ecf.telas.jobs.ISchedulingRuleHelper;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

public class ImpressaoEtiquetaDialog extends VelvonorDialog {

	private Table tableProdutos;
	private TableViewer tvProdutos;

	/**
	 * Rows shown in the table, one per product; each row's quantity text says how many labels it
	 * yields when OK is pressed.
	 */
	private List<ProdutoEtiqueta> produtosTabela = Lists.newArrayList();
	/**
	 * Filled only by okPressed, one entry per label in print order; a row with quantity 3 appears
	 * three times as the same object.
	 */
	private List<ProdutoEtiqueta> produtosImprimir = Lists.newArrayList();

	private Text txtProduto;
	/**
	 * Scratch state shared by the key listener, selecionarProdutos and converterProduto: the
	 * product just looked up and the row built for it, which inserirProdutoEtiqueta then adds;
	 * produto is set back to null after each insertion.
	 */
	private Produto produto;
	private List<Produto> produtosSelecionados;
	private ProdutoEtiqueta produtoEtiqueta;
	/**
	 * Selected label model; null until the user picks one, and okPressed refuses to continue while
	 * it is null.
	 */
	private ImpressaoEtiquetaEnum tipo;
	private Button btnAdicionar;
	/**
	 * Toolkit tied to the default display; it adapts and paints borders for the sections and
	 * controls built in createDialogArea.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Sum of the integer parts of all row quantities, recomputed by calcularTotalEtiquetas and
	 * bound to txtTotalEtiqueta through the totalItens bean property.
	 */
	private Integer totalItens = 0;
	private String codigoPersonalizado;
	private ProdutoService serviceProduto = new ProdutoService();
	/**
	 * Loaded once when the dialog object is built; its operator flags decide how a quantity prefix
	 * is split off the text in the product field.
	 */
	private Preferencia pref = new PreferenciaService().find();
	private Text txtTotalEtiqueta;
	private ComboViewer cvTipoEtiqueta;
	private MenuItem mntmRemoverProduto;
	private Section sctnProdutos;
	private Composite compositeProdutos;
	private ComboViewer cvMarca;
	/**
	 * Both lists are fetched when the dialog object is built; listaDepartamentos also supplies the
	 * index used when a subdepartment selection moves the department combo.
	 */
	private List<Marca> listaMarcas = new MarcaService().findAll();
	private List<Departamento> listaDepartamentos = new DepartamentoService().findAll();
	private ComboViewer cvDepartamento;
	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;
	private Label lblDataInicial;
	private Label lblDataFinal;
	private Button btnBuscarProdutosCom;
	private ComboViewer cvSubdepartamento;
	/**
	 * Stay null unless the price-change period checkbox is ticked when products are searched;
	 * unticking it sets them back to null.
	 */
	private Date dataInicial;
	private Date dataFinal;
	private Button btnInserirQuantidadeEstoque;
	/**
	 * Invoice entry items passed to the second constructor; when set, createDialogArea fills the
	 * table from them instead of starting empty.
	 */
	private List<ItemNotaFiscalEntrada> produtosNota;
	private Text txtEtiquetasvazias;
	private Button btnContinuarImpressao;
	private Button btnImprimirSemValor;
	private boolean imprimirSemValor;
	private boolean imprimirComCodInterno;
	private Button btnEditarValorPrazo;
	private boolean usarValoresPrazo = false;
	private Button btnImprimirComCdigo;
	private Text txtJuros;
	/**
	 * Monthly interest read from txtJuros at OK; stays zero when that field is empty, which is the
	 * case for every model that hides it.
	 */
	private BigDecimal valorJurosAM = BigDecimal.ZERO;
	private Button btnQtde1;
	/**
	 * Set by the second constructor; it decides whether the set-to-one checkbox or the
	 * stock-quantity checkbox is created, so exactly one of btnQtde1 and
	 * btnInserirQuantidadeEstoque exists.
	 */
	private boolean mudarBtnQtde1 = false;
	/**
	 * Currency format of the default locale, used by the value columns of the table.
	 */
	NumberFormat formatter = NumberFormat.getCurrencyInstance();
	/**
	 * Label models stored in the database, used to fill the model combo when the company
	 * preference restricts model selection.
	 */
	private List<ImpressaoEtiqueta> etiquetas = new ImpressaoEtiquetaService().findAll();
	/**
	 * Set only while ETIQUETA_9X4_GONDOLA_PROMOCAO is the chosen model; selecionarProdutos then
	 * opens the promotional product picker instead of the normal one.
	 */
	private boolean usarPromocao;

	/**
	 * Used when the dialog starts with an empty table; limits the formatted values to two decimal
	 * places.
	 */
	public ImpressaoEtiquetaDialog() {
		formatter.setMaximumFractionDigits(2);
	}

	/**
	 * Opens the dialog with invoice items to be converted into rows when the area is built;
	 * mudarBtnQtde1 picks which quantity checkbox appears.
	 */
	public ImpressaoEtiquetaDialog(List<ItemNotaFiscalEntrada> produtosNota, boolean mudarBtnQtde1) {
		this.produtosNota = produtosNota;
		this.mudarBtnQtde1 = mudarBtnQtde1;
	}

	/**
	 * Builds five sections in a three-column grid: label model, price-change period and label
	 * position side by side, then the department, subdepartment and brand filters and the product
	 * table spanning all three columns. The table is filled last, from invoice items or by
	 * computing the empty total, before the total binding is set up.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		setMessage("Insira a % de juros ao mês");

		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(3, false));

		Section sctnClassificao = formToolkit.createSection(area, Section.TITLE_BAR);
		GridData gd_sctnClassificao = new GridData(SWT.FILL, SWT.TOP, false, false, 1, 1);
		gd_sctnClassificao.widthHint = 400;
		sctnClassificao.setLayoutData(gd_sctnClassificao);
		formToolkit.paintBordersFor(sctnClassificao);
		sctnClassificao.setText("Classificação");

		Composite composite = new Composite(sctnClassificao, SWT.NONE);
		formToolkit.adapt(composite);
		formToolkit.paintBordersFor(composite);
		sctnClassificao.setClient(composite);
		composite.setLayout(new GridLayout(1, false));

		Label lblTipoDeEtiqueta = new Label(composite, SWT.NONE);
		lblTipoDeEtiqueta.setText("Tipo/modelo da etiqueta");

		// Read-only combo of label models; its label provider casts every element to
		// ImpressaoEtiquetaEnum and shows the description for its code.
		cvTipoEtiqueta = new ComboViewer(composite, SWT.READ_ONLY);
		cvTipoEtiqueta.setContentProvider(ArrayContentProvider.getInstance());
		cvTipoEtiqueta.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				ImpressaoEtiquetaEnum mp = (ImpressaoEtiquetaEnum) element;
				return ImpressaoEtiquetaEnum.getDesricaoEtiqueta(mp.getCodigo());
			}
		});

		Combo comboTipoEtiqueta = cvTipoEtiqueta.getCombo();
		GridData gd_comboTipoEtiqueta = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_comboTipoEtiqueta.widthHint = 350;
		comboTipoEtiqueta.setLayoutData(gd_comboTipoEtiqueta);

		// Interest field, hidden and disabled until one of the two logo models is chosen in the
		// combo.
		txtJuros = new MoneyTextField(composite, SWT.BORDER, 1);
		txtJuros.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		txtJuros.setEnabled(false);
		formToolkit.adapt(txtJuros, true, true);
		txtJuros.setMessage("Insira a % de juros ao mês");
		lblTipoDeEtiqueta.setVisible(true);
		txtJuros.setVisible(false);

		comboTipoEtiqueta.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Re-evaluates every model-dependent option whenever the model changes: the
				// term-price checkbox, internal-code printing, the interest field and the
				// promotion search.
				tipo = (ImpressaoEtiquetaEnum) SelectionHelper.getObject(cvTipoEtiqueta.getSelection());

				if (tipo != null && isEtiquetaComValorPrazo()) {
					btnEditarValorPrazo.setEnabled(true);
				} else {
					btnEditarValorPrazo.setEnabled(false);
					// With the checkbox disabled, the two logo models still get it ticked and
					// every other model gets it unticked; SWT setters raise no selection event, so
					// the checkbox's own listener does not run here.
					btnEditarValorPrazo.setSelection(isVirMarcadoValorPrazo());
				}

				// Internal-code printing is offered only for ETIQUETAS_11X3_GONDOLA; any other
				// model disables the checkbox and removes its tick.
				if (tipo != null && liberadoImprimirCodInterno())
					btnImprimirComCdigo.setEnabled(true);
				else {
					btnImprimirComCdigo.setEnabled(false);
					btnImprimirComCdigo.setSelection(false);
				}

				// The two logo models show the interest field; other models hide it and empty its
				// text, so okPressed leaves valorJurosAM at zero.
				if ((tipo != null && tipo.equals(ImpressaoEtiquetaEnum.ETIQUETAS_45X45_LOGO)) || tipo.equals(ImpressaoEtiquetaEnum.ETIQUETAS_7X4_LOGO)) {
					txtJuros.setVisible(true);
					txtJuros.setEnabled(true);
				} else {
					txtJuros.setVisible(false);
					txtJuros.setEnabled(false);
					txtJuros.setText("");
				}

				if (tipo.equals(ImpressaoEtiquetaEnum.ETIQUETA_9X4_GONDOLA_PROMOCAO)) {
					usarPromocao = true;
				} else {
					usarPromocao = false;
				}
			}
		});

		// With the company preference on, only the models stored in the database are offered,
		// added one by one; otherwise every enum constant is the combo input.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarSelecaoModeloEtiqueta()) {
			for (ImpressaoEtiqueta etiqueta : etiquetas) {
				cvTipoEtiqueta.add(etiqueta.getEtiqueta());
			}
		} else
			cvTipoEtiqueta.setInput(ImpressaoEtiquetaEnum.values());

		Section sctnDataAlteraoPreo = formToolkit.createSection(area, Section.TWISTIE | Section.TITLE_BAR);
		GridData gd_sctnDataAlteraoPreo = new GridData(SWT.FILL, SWT.TOP, false, false, 1, 1);
		gd_sctnDataAlteraoPreo.widthHint = 300;
		sctnDataAlteraoPreo.setLayoutData(gd_sctnDataAlteraoPreo);
		formToolkit.paintBordersFor(sctnDataAlteraoPreo);
		sctnDataAlteraoPreo.setText("Data alteração de preço de venda");
		sctnDataAlteraoPreo.setExpanded(true);

		Composite compositeDataAlteracaoPreco = formToolkit.createComposite(sctnDataAlteraoPreo, SWT.NONE);
		formToolkit.paintBordersFor(compositeDataAlteracaoPreco);
		sctnDataAlteraoPreo.setClient(compositeDataAlteracaoPreco);
		compositeDataAlteracaoPreco.setLayout(new GridLayout(2, false));

		lblDataInicial = new Label(compositeDataAlteracaoPreco, SWT.NONE);
		lblDataInicial.setEnabled(false);
		lblDataInicial.setText("Período");

		lblDataFinal = new Label(compositeDataAlteracaoPreco, SWT.RIGHT);
		lblDataFinal.setEnabled(false);
		lblDataFinal.setText("até");

		// Both date pickers start disabled and are read by selecionarProdutos only while the
		// checkbox below is ticked.
		dtInicial = new DateChooserComboAdapter(compositeDataAlteracaoPreco, SWT.BORDER);
		dtInicial.getControl().setEnabled(false);
		GridData gdDtInicial = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdDtInicial.widthHint = 90;
		dtInicial.setLayoutData(gdDtInicial);

		dtFinal = new DateChooserComboAdapter(compositeDataAlteracaoPreco, SWT.BORDER);
		dtFinal.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {}
		});
		dtFinal.getControl().setEnabled(false);
		GridData gdDtFinal = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdDtFinal.widthHint = 90;
		dtFinal.setLayoutData(gdDtFinal);

		btnBuscarProdutosCom = new Button(compositeDataAlteracaoPreco, SWT.CHECK);
		btnBuscarProdutosCom.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, false, false, 2, 1));
		btnBuscarProdutosCom.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Ticking enables the period controls; unticking disables them and forgets dates
				// taken by an earlier search, so the next search runs without a period.
				if (btnBuscarProdutosCom.getSelection()) {
					lblDataInicial.setEnabled(true);
					lblDataFinal.setEnabled(true);
					dtInicial.setEnabled(true);
					dtFinal.setEnabled(true);
				} else {
					lblDataInicial.setEnabled(false);
					lblDataFinal.setEnabled(false);
					dtInicial.setEnabled(false);
					dtFinal.setEnabled(false);
					dataFinal = null;
					dataInicial = null;
				}
			}
		});
		formToolkit.adapt(btnBuscarProdutosCom, true, true);
		btnBuscarProdutosCom.setText("Produtos com preço de venda alterado no período");

		Section sctnPosicaoEtiqueta = formToolkit.createSection(area, Section.TWISTIE | Section.TITLE_BAR);
		GridData gd_sctnPosicaoEtiqueta = new GridData(SWT.FILL, SWT.TOP, false, false, 1, 1);
		gd_sctnPosicaoEtiqueta.widthHint = 100;
		sctnPosicaoEtiqueta.setLayoutData(gd_sctnPosicaoEtiqueta);
		formToolkit.paintBordersFor(sctnPosicaoEtiqueta);
		sctnPosicaoEtiqueta.setText("Posição da etiqueta");
		sctnPosicaoEtiqueta.setExpanded(true);

		Composite compositeEtiquetas = formToolkit.createComposite(sctnPosicaoEtiqueta, SWT.NONE);
		formToolkit.paintBordersFor(compositeEtiquetas);
		sctnPosicaoEtiqueta.setClient(compositeEtiquetas);
		compositeEtiquetas.setLayout(new GridLayout(3, false));

		btnContinuarImpressao = new Button(compositeEtiquetas, SWT.CHECK);
		GridData gd_btnContinuarImpressao = new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1);
		gd_btnContinuarImpressao.widthHint = 160;
		btnContinuarImpressao.setLayoutData(gd_btnContinuarImpressao);
		btnContinuarImpressao.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Either way the count of used labels is emptied, so switching the option on
				// always asks for a fresh number.
				if (!btnContinuarImpressao.getSelection()) {
					txtEtiquetasvazias.setEnabled(false);
					txtEtiquetasvazias.setText("");
				} else {
					txtEtiquetasvazias.setEnabled(true);
					txtEtiquetasvazias.setText("");
				}
			}
		});
		btnContinuarImpressao.setText("Alterar posição da etiqueta");
		formToolkit.adapt(btnContinuarImpressao, true, true);

		Label lblAPartir = new Label(compositeEtiquetas, SWT.NONE);
		GridData gdLblAPartir = new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1);
		gdLblAPartir.widthHint = 150;
		lblAPartir.setLayoutData(gdLblAPartir);
		formToolkit.adapt(lblAPartir, true, true);
		lblAPartir.setText("Etiquetas já utilizadas");

		// Number of label positions already used on the sheet; okPressed turns it into that many
		// blank labels placed before the real ones.
		txtEtiquetasvazias = new NumberTextField(compositeEtiquetas, SWT.BORDER);
		GridData gdTxtEtiquetasvazias = new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1);
		gdTxtEtiquetasvazias.widthHint = 220;
		txtEtiquetasvazias.setLayoutData(gdTxtEtiquetasvazias);
		txtEtiquetasvazias.setEnabled(false);
		formToolkit.adapt(txtEtiquetasvazias, true, true);

		Section sctnDepartamentoSubdepartamentoE = formToolkit.createSection(area, Section.TWISTIE | Section.TITLE_BAR);
		GridData gd_sctnDepartamentoSubdepartamentoE = new GridData(SWT.FILL, SWT.FILL, false, false, 3, 1);
		gd_sctnDepartamentoSubdepartamentoE.widthHint = 500;
		sctnDepartamentoSubdepartamentoE.setLayoutData(gd_sctnDepartamentoSubdepartamentoE);
		formToolkit.paintBordersFor(sctnDepartamentoSubdepartamentoE);
		sctnDepartamentoSubdepartamentoE.setText("Agrupamento e categorização");

		Composite compositeFiltroDepartamento = formToolkit.createComposite(sctnDepartamentoSubdepartamentoE, SWT.NONE);
		formToolkit.paintBordersFor(compositeFiltroDepartamento);
		sctnDepartamentoSubdepartamentoE.setClient(compositeFiltroDepartamento);
		// Nine columns: each filter takes a two-column combo plus a clear button, and the labels
		// are padded with empty cells so they line up above their combos.
		compositeFiltroDepartamento.setLayout(new GridLayout(9, false));

		Label lblDepartamento = new Label(compositeFiltroDepartamento, SWT.NONE);
		lblDepartamento.setAlignment(SWT.RIGHT);
		formToolkit.adapt(lblDepartamento, true, true);
		lblDepartamento.setText("Departamento");
		new Label(compositeFiltroDepartamento, SWT.NONE);
		new Label(compositeFiltroDepartamento, SWT.NONE);

		Label lblSubdepartamento = new Label(compositeFiltroDepartamento, SWT.NONE);
		lblSubdepartamento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblSubdepartamento, true, true);
		lblSubdepartamento.setText("Subdepartamento");
		new Label(compositeFiltroDepartamento, SWT.NONE);
		new Label(compositeFiltroDepartamento, SWT.NONE);

		Label lblMarca = new Label(compositeFiltroDepartamento, SWT.NONE);
		formToolkit.adapt(lblMarca, true, true);
		lblMarca.setText("Marca");
		new Label(compositeFiltroDepartamento, SWT.NONE);
		new Label(compositeFiltroDepartamento, SWT.NONE);

		cvDepartamento = new ComboViewer(compositeFiltroDepartamento, SWT.READ_ONLY);
		cvDepartamento.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// Narrows the subdepartment list to the active ones of the chosen department, or
				// restores the full list when nothing is selected.
				Departamento departamento = (Departamento) SelectionHelper.getObject(cvDepartamento.getSelection());

				if (departamento == null) {
					cvSubdepartamento.setInput(new SubdepartamentoService().findAll());
				} else {
					cvSubdepartamento.setInput(new SubdepartamentoService().findByDepartamentoAtivo(departamento));
				}
			}
		});
		Combo cbDepartamento = cvDepartamento.getCombo();
		GridData gdCbDepartamento = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
		gdCbDepartamento.widthHint = 250;
		cbDepartamento.setLayoutData(gdCbDepartamento);
		cvDepartamento.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Departamento) element).getDescricao();
			}
		});
		cvDepartamento.setContentProvider(ArrayContentProvider.getInstance());
		cvDepartamento.setInput(listaDepartamentos);
		formToolkit.paintBordersFor(cbDepartamento);

		Button btLimparDepartamento = new Button(compositeFiltroDepartamento, SWT.NONE);
		btLimparDepartamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clearing the department restores the full subdepartment list but keeps the
				// subdepartment that was chosen, reselected by its index in the new list; if it is
				// absent, indexOf gives -1.
				cvDepartamento.getCombo().deselectAll();

				List<Subdepartamento> listaSubDepartamento = new SubdepartamentoService().findAll();
				Subdepartamento subDepartamento = (Subdepartamento) SelectionHelper.getObject(cvSubdepartamento.getSelection());

				cvSubdepartamento.setInput(listaSubDepartamento);
				if (subDepartamento != null) cvSubdepartamento.getCombo().select(listaSubDepartamento.indexOf(subDepartamento));
			}
		});
		btLimparDepartamento.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		formToolkit.adapt(btLimparDepartamento, true, true);

		cvSubdepartamento = new ComboViewer(compositeFiltroDepartamento, SWT.READ_ONLY);
		cvSubdepartamento.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				Subdepartamento subdepartamento = (Subdepartamento) SelectionHelper.getObject(cvSubdepartamento.getSelection());
				// the selection is lost when a new departamento reloads the list
				if (subdepartamento == null) return;
				// Moves the department combo to the chosen subdepartment's department, matched by
				// equals in listaDepartamentos. Selecting through the Combo widget raises no
				// selection event, so the department listener does not run and the subdepartment
				// list is not reloaded.
				if (subdepartamento.getDepartamento() != null) cvDepartamento.getCombo().select(listaDepartamentos.indexOf(subdepartamento.getDepartamento()));
				else cvDepartamento.getCombo().select(- 1);
			}
		});
		cvSubdepartamento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Subdepartamento) element).getDescricao();
			}
		});
		Combo cbSubdepartamento = cvSubdepartamento.getCombo();
		GridData gd_cbSubdepartamento = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
		gd_cbSubdepartamento.widthHint = 250;
		cbSubdepartamento.setLayoutData(gd_cbSubdepartamento);
		cvSubdepartamento.setContentProvider(ArrayContentProvider.getInstance());
		cvSubdepartamento.setInput(new SubdepartamentoService().findAll());
		formToolkit.paintBordersFor(cbSubdepartamento);

		Button btLimparSubdepartamento = new Button(compositeFiltroDepartamento, SWT.NONE);
		btLimparSubdepartamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				cvSubdepartamento.getCombo().deselectAll();
			}
		});
		btLimparSubdepartamento.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		formToolkit.adapt(btLimparSubdepartamento, true, true);

		cvMarca = new ComboViewer(compositeFiltroDepartamento, SWT.READ_ONLY);
		Combo cbMarca = cvMarca.getCombo();
		GridData gd_cbMarca = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
		gd_cbMarca.widthHint = 250;
		cbMarca.setLayoutData(gd_cbMarca);
		cvMarca.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Marca) element).getDescricao();
			}
		});
		cvMarca.setContentProvider(ArrayContentProvider.getInstance());
		cvMarca.setInput(listaMarcas);
		formToolkit.paintBordersFor(cbMarca);

		Button btLimparMarca = new Button(compositeFiltroDepartamento, SWT.NONE);
		btLimparMarca.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				cvMarca.getCombo().deselectAll();
			}
		});
		btLimparMarca.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		formToolkit.adapt(btLimparMarca, true, true);

		sctnProdutos = formToolkit.createSection(area, Section.TITLE_BAR);
		GridData gdSctnProdutos = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
		gdSctnProdutos.widthHint = 500;
		sctnProdutos.setLayoutData(gdSctnProdutos);
		formToolkit.paintBordersFor(sctnProdutos);
		sctnProdutos.setText("Produtos impressão");

		compositeProdutos = formToolkit.createComposite(sctnProdutos, SWT.NONE);
		formToolkit.paintBordersFor(compositeProdutos);
		sctnProdutos.setClient(compositeProdutos);
		compositeProdutos.setLayout(new GridLayout(6, false));

		Label lblProduto = new Label(compositeProdutos, SWT.NONE);
		lblProduto.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 6, 1));
		lblProduto.setText("Produto");

		txtProduto = new Text(compositeProdutos, SWT.BORDER);
		// Enter or Tab in the product field looks up the typed code and adds it as a row. Spaces
		// are removed and an optional quantity prefix is split off by the operators enabled in the
		// preferences; with the asterisk operator, "3 * 7891000" becomes quantity "3" and code
		// "7891000", and without a prefix the quantity stays "1".
		txtProduto.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (e.character == '\r' || e.character == '\t') {
					String codigoEan = txtProduto.getText();
					if (! codigoEan.isEmpty()) {
						String eanQuantidade = txtProduto.getText().replace(" ", "");
						String quantidade = "1";
						String msg = "Informe um valor positivo e maior que '0' para a quantidade";

						// Operator rules: none configured stops the entry with an error; both
						// configured tries '*', then 'x', then 'X'; asterisk only accepts just
						// '*'; 'x' only accepts 'x' in either case; anything else uses the whole
						// text as the code.
						if (pref.isNullOperador()) {
							NotifierHelper.notifyErro("Ocorreu um erro", "Nenhum operador de multiplicação informado na preferência do sistema!");
							return;
						} else if (pref.isAmbosOperador()) {
							if (eanQuantidade.contains("*")) {
								String[] splitted = eanQuantidade.split("\\*");
								quantidade = splitted[0];
								// A quantity containing a minus sign or equal to "0" is refused;
								// "-2*789" and "0*789" both stop here with a warning, and every
								// operator branch below repeats the same check.
								if (quantidade.contains("-") || quantidade.equals("0")) {
									NotifierHelper.notifyWarn("Atenção!", msg);
									return;
								}
								codigoEan = splitted[1];
							} else if (eanQuantidade.contains("x")) {
								String[] splitted = eanQuantidade.split("x");
								quantidade = splitted[0];
								if (quantidade.contains("-") || quantidade.equals("0")) {
									NotifierHelper.notifyWarn("Atenção!", msg);
									return;
								}
								codigoEan = splitted[1];
							} else if (eanQuantidade.contains("X")) {
								String[] splitted = eanQuantidade.split("X");
								quantidade = splitted[0];
								if (quantidade.contains("-") || quantidade.equals("0")) {
									NotifierHelper.notifyWarn("Atenção!", msg);
									return;
								}
								codigoEan = splitted[1];
							} else codigoEan = eanQuantidade;
						} else if (pref.getOperadorAsterisco()) {
							if (eanQuantidade.contains("*")) {
								String[] splitted = eanQuantidade.split("\\*");
								quantidade = splitted[0];
								if (quantidade.contains("-") || quantidade.equals("0")) {
									NotifierHelper.notifyWarn("Atenção!", msg);
									return;
								}
								codigoEan = splitted[1];
							} else codigoEan = eanQuantidade;
						} else if (pref.getOperadorXis()) {
							if (eanQuantidade.contains("x")) {
								String[] splitted = eanQuantidade.split("x");
								quantidade = splitted[0];
								if (quantidade.contains("-") || quantidade.equals("0")) {
									NotifierHelper.notifyWarn("Atenção!", msg);
									return;
								}
								codigoEan = splitted[1];
							} else if (eanQuantidade.contains("X")) {
								String[] splitted = eanQuantidade.split("X");
								quantidade = splitted[0];
								if (quantidade.contains("-") || quantidade.equals("0")) {
									NotifierHelper.notifyWarn("Atenção!", msg);
									return;
								}
								codigoEan = splitted[1];
							} else codigoEan = eanQuantidade;
						} else codigoEan = eanQuantidade;

						// Looks up by internal code or EAN; a null result is not handled here but
						// by inserirProdutoEtiqueta, which asks the user to inform a product.
						produto = serviceProduto.findByCodigoInternoOrEAN(codigoEan);

						if (produto != null) {
							// Codes shorter than three characters are refused and produto is
							// cleared so nothing is inserted.
							if (produto.getCodigoInterno().length() < 3) {
								NotifierHelper.notifyErro("Ocorreu um erro", "Somente permitido gerar etiquetas de produtos com código interno com tamanho superior a 3 caracteres");
								produto = null;
								return;
							}

							int qtd = 0;

							// The mudarBtnQtde1 test must come first, because in that mode the
							// stock checkbox is never created. In stock mode the product is
							// reloaded and the value shown in the Total estoque column becomes the
							// label count; zero or less stops the entry.
							if (! mudarBtnQtde1 && btnInserirQuantidadeEstoque.getSelection()) {
								EntityManagerHelper.refresh(produto);
								qtd = produto.getQuantidadeMinima().intValue();
								if (qtd <= 0) {
									MessageHelper.openWarning("O produto " + produto.getDescricao() + " está com estoque zerado ou negativo!\n" + "Estoque: " + produto.getQuantidadeMinima().toString());
									return;
								}

							} else {
								// Fractions are dropped: "2.5*789" yields 2 labels. Text that is
								// not a number makes the BigDecimal constructor throw
								// NumberFormatException.
								qtd = new BigDecimal(quantidade).intValue();
							}

							produtoEtiqueta = new ProdutoEtiqueta(produto, String.valueOf(qtd));

						}
						// Called even when the lookup found nothing, so the user gets the
						// missing-product warning.
						inserirProdutoEtiqueta();
					}
				}
			}
		});
		GridData gdTxtProduto = new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1);
		gdTxtProduto.widthHint = 990;
		txtProduto.setLayoutData(gdTxtProduto);
		txtProduto.forceFocus();

		btnAdicionar = new Button(compositeProdutos, SWT.NONE);
		GridData gdBtnAdicionar = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		gdBtnAdicionar.widthHint = 30;
		btnAdicionar.setLayoutData(gdBtnAdicionar);
		btnAdicionar.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnAdicionar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				// Opens the filtered product picker, then returns focus to the code field for the
				// next scan.
				selecionarProdutos();
				txtProduto.forceFocus();
			}
		});

		if (mudarBtnQtde1) {
			btnQtde1 = new Button(compositeProdutos, SWT.CHECK);
			formToolkit.adapt(btnQtde1, true, true);
			btnQtde1.setText("Alterar quantidade para 1");
			btnQtde1.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {

					// Ticking sets every row to one label and recomputes the total; unticking
					// changes nothing, so rows keep the value 1.
					if (btnQtde1.getSelection()) {
						for (ProdutoEtiqueta produto : produtosTabela) {
							produto.setQuantidade("1");
							calcularTotalEtiquetas();
						}
						calcularTotalEtiquetas();
						tvProdutos.setInput(produtosTabela);
						tvProdutos.refresh();
						return;
					}

				}
			});
		} else {
			btnInserirQuantidadeEstoque = new Button(compositeProdutos, SWT.CHECK);
			formToolkit.adapt(btnInserirQuantidadeEstoque, true, true);
			btnInserirQuantidadeEstoque.setText("Adicionar quantidade atual de estoque");
			btnInserirQuantidadeEstoque.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Ticking replaces every row's quantity with its stock figure; unticking
					// resets every row to "1", discarding quantities typed before.
					if (btnInserirQuantidadeEstoque.getSelection()) {
						for (ProdutoEtiqueta produto : produtosTabela) {
							produto.atualizarQuantidadeComEstoque();
						}
					} else {
						for (ProdutoEtiqueta produto : produtosTabela) {
							if (! produto.getQuantidade().equals("1")) {
								produto.setQuantidade("1");
							}
						}
					}
					calcularTotalEtiquetas();
					tvProdutos.setInput(produtosTabela);
					tvProdutos.refresh();
				}
			});
		}

		btnImprimirSemValor = new Button(compositeProdutos, SWT.CHECK);
		btnImprimirSemValor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only the flag is stored here; the prices are removed from the rows in okPressed.
				setImprimirSemValor(btnImprimirSemValor.getSelection());
			}
		});
		formToolkit.adapt(btnImprimirSemValor, true, true);
		btnImprimirSemValor.setText("Imprimir sem preço");
		btnImprimirSemValor.setToolTipText("Imprime as etiquetas selecionadas sem valor de venda");

		btnEditarValorPrazo = new Button(compositeProdutos, SWT.CHECK);
		GridData gdBtnEditarValorPrazo = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdBtnEditarValorPrazo.widthHint = 138;
		btnEditarValorPrazo.setLayoutData(gdBtnEditarValorPrazo);
		btnEditarValorPrazo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Term prices and printing without price exclude each other: ticking this disables
				// and unticks the no-price option and clears its flag, and unticking enables it
				// again.
				setUsarValoresPrazo(btnEditarValorPrazo.getSelection());
				btnImprimirSemValor.setEnabled(! btnEditarValorPrazo.getSelection());
				if (btnEditarValorPrazo.getSelection()) {
					btnImprimirSemValor.setSelection(false);
					setImprimirSemValor(btnImprimirSemValor.getSelection());
				}
			}
		});
		formToolkit.adapt(btnEditarValorPrazo, true, true);
		btnEditarValorPrazo.setText("Usar valores a prazo");
		btnEditarValorPrazo.setEnabled(false);
		btnEditarValorPrazo.setToolTipText("Etiquetas disponíveis: Tamanho 4,5x6 (com logo)");

		btnImprimirComCdigo = new Button(compositeProdutos, SWT.CHECK);
		btnImprimirComCdigo.setEnabled(false);
		formToolkit.adapt(btnImprimirComCdigo, true, true);
		btnImprimirComCdigo.setText("Imprimir com código interno");

		btnImprimirComCdigo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setImprimirComCodInterno(btnImprimirComCdigo.getSelection());
			}
		});
		new Label(compositeProdutos, SWT.NONE);
		new Label(compositeProdutos, SWT.NONE);

		// Table of rows; each column reads the ProdutoEtiqueta directly, and some columns are
		// editable depending on the model and the checkboxes.
		tvProdutos = new TableViewer(compositeProdutos, SWT.BORDER | SWT.FULL_SELECTION);
		tableProdutos = tvProdutos.getTable();
		GridData gdTableProdutos = new GridData(SWT.FILL, SWT.FILL, true, true, 6, 1);
		gdTableProdutos.widthHint = 500;
		tableProdutos.setLayoutData(gdTableProdutos);
		tableProdutos.setLinesVisible(true);
		tableProdutos.setHeaderVisible(true);
		tvProdutos.setContentProvider(ArrayContentProvider.getInstance());

		TableViewerColumn tvcCodigo = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcCodigo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((ProdutoEtiqueta) element).getCodigoInterno();
			}
		});
		new TableViewerColumnSorter(tvcCodigo) {
			@Override
			protected Object getValue(Object o) {
				return ((ProdutoEtiqueta) o).getCodigoInterno();
			}
		};
		TableColumn tblclmnCodigo = tvcCodigo.getColumn();
		tblclmnCodigo.setWidth(72);
		tblclmnCodigo.setText("Cód. interno");

		TableViewerColumn tvcDescricao = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((ProdutoEtiqueta) element).getDescricao();
			}
		});
		new TableViewerColumnSorter(tvcDescricao) {
			@Override
			protected Object getValue(Object o) {
				return ((ProdutoEtiqueta) o).getDescricao();
			}
		};
		tvcDescricao.setEditingSupport(new AbstractEditingSupport<ProdutoEtiqueta>(tvProdutos) {
			@Override
			protected Object doGetValue(ProdutoEtiqueta element) {
				return element.getDescricao();
			}

			@Override
			protected void doSetValue(ProdutoEtiqueta element, Object value) {

				// Rejects empty text and text over 120 characters with a warning, leaving the
				// previous description on the row.
				String descricao = value.toString();
				if (StringUtils.isEmpty(descricao)) {
					NotifierHelper.notifyWarn("Atenção!", "A descrição não pode ser vazia.");
				} else if (descricao.length() > 120) {
					NotifierHelper.notifyWarn("Atenção!", "Tamanho máximo da descrição: 120 caracteres.");
				} else {
					element.setDescricao(descricao);
				}
			}
		});

		TableColumn tblclmnDescrio = tvcDescricao.getColumn();
		tblclmnDescrio.setWidth(190);
		tblclmnDescrio.setText("Descrição");

		TableViewerColumn tableViewerColumn = new TableViewerColumn(tvProdutos, SWT.NONE);
		tableViewerColumn.setEditingSupport(new AbstractEditingSupport<ProdutoEtiqueta>(tvProdutos) {

			@Override
			protected boolean canEdit(Object element) {

				// The custom code column is editable only for ETIQUETAS_4_7x1_2; for other models
				// it just shows the code the row already holds.
				if (tipo != null && tipo.equals(ImpressaoEtiquetaEnum.ETIQUETAS_4_7x1_2)) {return true;}
				return false;
			}

			@Override
			protected void doSetValue(ProdutoEtiqueta element, Object value) {
				element.setCodigoPersonalizado(value.toString());
				tvProdutos.refresh();
			}

			@Override
			protected Object doGetValue(ProdutoEtiqueta element) {
				return element.getCodigoPersonalizado();
			}
		});
		tableViewerColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((ProdutoEtiqueta) element).getCodigoPersonalizado();
			}
		});
		TableColumn tblclmnCodigoPersonalizado = tableViewerColumn.getColumn();
		tblclmnCodigoPersonalizado.setWidth(150);
		tblclmnCodigoPersonalizado.setText("Codigo Personalizado");

		TableViewerColumn tvcQtdEstoque = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcQtdEstoque.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return FormatterHelper.getDecimalFormatDuasCasas().format(((ProdutoEtiqueta) element).getQuantidadeMinima());
			}
		});
		TableColumn tblclmnQtdEstoque = tvcQtdEstoque.getColumn();
		tblclmnQtdEstoque.setWidth(88);
		tblclmnQtdEstoque.setText("Total estoque");

		TableViewerColumn tvcQuantidade = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcQuantidade.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((ProdutoEtiqueta) element).getQuantidade();
			}
		});
		tvcQuantidade.setEditingSupport(new AbstractEditingSupport<ProdutoEtiqueta>(tvProdutos) {
			@Override
			protected void doSetValue(ProdutoEtiqueta element, Object value) {
				// Parsed by EditingSupportHelper; a null result leaves the row unchanged,
				// otherwise the quantity is stored as text and the total recomputed.
				BigDecimal quantidade = EditingSupportHelper.getQuantidadeInformada(value);

				if (quantidade != null) {
					element.setQuantidade(quantidade.toString());
					calcularTotalEtiquetas();
				}
			}

			@Override
			protected Object doGetValue(ProdutoEtiqueta element) {
				return element.getQuantidade();
			}
		});
		TableColumn tblclmnQuantidade = tvcQuantidade.getColumn();
		tblclmnQuantidade.setWidth(77);
		tblclmnQuantidade.setText("Quantidade");

		TableViewerColumn tvcPrecoAVista = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcPrecoAVista.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return formatter.format(((ProdutoEtiqueta) element).getValorUnitarioComercial());
			}
		});

		TableColumn tblclmnPreoAVista = tvcPrecoAVista.getColumn();
		tblclmnPreoAVista.setWidth(75);
		tblclmnPreoAVista.setText("Valor à vista");

		TableViewerColumn tvcValorAPrazo = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcValorAPrazo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return formatter.format(((ProdutoEtiqueta) element).getValorPrazo());
			}
		});
		tvcValorAPrazo.setEditingSupport(new AbstractEditingSupport<ProdutoEtiqueta>(tvProdutos) {
			@Override

			protected void doSetValue(ProdutoEtiqueta element, Object value) {
				// Editable only while the term-price checkbox is ticked; a parsed value is stored
				// and the row then recomputes its values through calcularValores.
				BigDecimal valorPrazo = EditingSupportHelper.getValorUnitInformado(value);

				if (valorPrazo != null) {
					element.setValorPrazo(valorPrazo);
					element.calcularValores();
				}
			}

			@Override
			protected boolean canEdit(Object element) {
				return btnEditarValorPrazo.getSelection();
			}

			@Override
			protected Object doGetValue(ProdutoEtiqueta element) {
				return element.getValorPrazo().toString();
			}

		});
		TableColumn tblclmnValorAPrazo = tvcValorAPrazo.getColumn();
		tblclmnValorAPrazo.setWidth(88);
		tblclmnValorAPrazo.setText("Valor a prazo");

		TableViewerColumn tvcParcelas = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcParcelas.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((ProdutoEtiqueta) element).getNumParcelas().toString();
			}
		});

		tvcParcelas.setEditingSupport(new AbstractEditingSupport<ProdutoEtiqueta>(tvProdutos) {
			@Override
			protected void doSetValue(ProdutoEtiqueta element, Object value) {
				Integer parcelas;

				// Input that parses to null keeps the current number of installments; the count is
				// still written back, the row recomputed and the total refreshed.
				if (EditingSupportHelper.getQuantidadeInformada(value) != null) {
					parcelas = EditingSupportHelper.getQuantidadeInformada(value).intValue();
				} else parcelas = element.getNumParcelas();

				if (parcelas != null) {
					element.setNumParcelas(parcelas);
					element.calcularValores();
					calcularTotalEtiquetas();
				}
			}

			@Override
			protected boolean canEdit(Object element) {
				// Requires the term-price checkbox ticked and a model other than
				// ETIQUETAS_33X2_ZEBRA.
				if (btnEditarValorPrazo.getSelection() && liberadoEdicaoParcelas()) return true;
				return false;

			}

			@Override
			protected Object doGetValue(ProdutoEtiqueta element) {
				return element.getNumParcelas().toString();
			}
		});
		TableColumn tblclmnParcelas = tvcParcelas.getColumn();
		tblclmnParcelas.setWidth(75);
		tblclmnParcelas.setText("Parcelas");

		TableViewerColumn tvcValorParcelas = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcValorParcelas.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return formatter.format(((ProdutoEtiqueta) element).getValorParcelas());
			}
		});

		TableColumn tblclmnValorParcelas = tvcValorParcelas.getColumn();
		tblclmnValorParcelas.setWidth(90);
		tblclmnValorParcelas.setText("Valor parcelas");
		new Label(compositeProdutos, SWT.NONE);
		new Label(compositeProdutos, SWT.NONE);

		Menu menu = new Menu(tableProdutos);
		tableProdutos.setMenu(menu);

		mntmRemoverProduto = new MenuItem(menu, SWT.NONE);
		mntmRemoverProduto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Removes the first selected row after confirmation; the loop keeps calling remove
				// until it returns false, so every occurrence equal to that row leaves the list.
				IStructuredSelection selecao = (IStructuredSelection) tvProdutos.getSelection();

				if (selecao.isEmpty()) return;
				ProdutoEtiqueta produtoSelecionado = (ProdutoEtiqueta) selecao.getFirstElement();

				if (MessageHelper.openConfirm("Deseja remover o produto selecionado?")) {
					while (produtosTabela.remove(produtoSelecionado))
						produtosTabela.remove(produtoSelecionado);
					tvProdutos.refresh();
				}

			}
		});
		mntmRemoverProduto.setText("Remover produto");
		mntmRemoverProduto.setImage(ImageEnum.ICONE_REMOVER.getImage());
		new Label(compositeProdutos, SWT.NONE);
		new Label(compositeProdutos, SWT.NONE);

		Label lblTotalEtiquetas = new Label(compositeProdutos, SWT.CENTER | SWT.WRAP);
		lblTotalEtiquetas.setFont(SWTResourceManager.getFont("Segoe UI", 12, SWT.NORMAL));
		lblTotalEtiquetas.setAlignment(SWT.CENTER);
		GridData gdLblTotalEtiquetas = new GridData(SWT.RIGHT, SWT.FILL, false, false, 1, 1);
		gdLblTotalEtiquetas.heightHint = 20;
		lblTotalEtiquetas.setLayoutData(gdLblTotalEtiquetas);
		formToolkit.adapt(lblTotalEtiquetas, true, true);
		lblTotalEtiquetas.setText("Total de etiquetas:");

		// Read-only; its text comes from the totalItens binding made in initDataBindings.
		txtTotalEtiqueta = new Text(compositeProdutos, SWT.NONE);
		txtTotalEtiqueta.setFont(SWTResourceManager.getFont("Segoe UI", 12, SWT.NORMAL));
		GridData gdTxtTotalEtiqueta = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdTxtTotalEtiqueta.widthHint = 125;
		txtTotalEtiqueta.setLayoutData(gdTxtTotalEtiqueta);
		txtTotalEtiqueta.setEditable(false);
		formToolkit.adapt(txtTotalEtiqueta, true, true);

		removeDefaultButtonOk();

		// Invoice items are converted asynchronously and the job recomputes the total when it
		// finishes; otherwise the empty table's total of 0 is shown now.
		if (produtosNota != null) {
			converterProduto();
		} else {
			calcularTotalEtiquetas();
		}

		initDataBindings();

		return area;
	}

	/**
	 * True when tipo is one of the seventeen models listed; the combo listener uses it to enable
	 * the term-price checkbox. tipo must be set, since equals is called on it.
	 */
	public boolean isEtiquetaComValorPrazo() {

		if (!tipo.equals(ImpressaoEtiquetaEnum.ETIQUETAS_45X6_LOGO) && !tipo.equals(ImpressaoEtiquetaEnum.ETIQUETAS_3X2_SENSOR) && !tipo.equals(ImpressaoEtiquetaEnum.ETIQUETAS_38X2_ZEBRA) && !tipo.equals(ImpressaoEtiquetaEnum.ETIQUETAS_37X2_A4) && !tipo.equals(ImpressaoEtiquetaEnum.ETIQUETAS_33X2_ZEBRA) && !tipo.equals(ImpressaoEtiquetaEnum.ETIQUETAS_38X2) && !tipo.equals(ImpressaoEtiquetaEnum.ETIQUETAS_5X3_SENSOR) && !tipo.equals(ImpressaoEtiquetaEnum.ETIQUETAS_5X3_SEM_ESPACAMENTO) && !tipo.equals(ImpressaoEtiquetaEnum.ETIQUETAS_5X3_COM_ESPACAMENTO) && !tipo.equals(ImpressaoEtiquetaEnum.ETIQUETAS_3X2_ZEBRA) && !tipo.equals(ImpressaoEtiquetaEnum.ETIQUETAS_34X23) && !tipo.equals(ImpressaoEtiquetaEnum.ETIQUETAS_40X20) && !tipo.equals(ImpressaoEtiquetaEnum.ETIQUETAS_35X59) && !tipo.equals(ImpressaoEtiquetaEnum.ETIQUETAS_4X9) && !tipo.equals(ImpressaoEtiquetaEnum.ETIQUETAS_6X4) && !tipo.equals(ImpressaoEtiquetaEnum.ETIQUETAS_34X23_2) && !tipo.equals(ImpressaoEtiquetaEnum.ETIQUETAS_45X60))
			return false;
		return true;
	}

	/**
	 * True only for ETIQUETA_5x2_5_ZEBRA; like the other model checks, it expects tipo to be
	 * non-null.
	 */
	public boolean isEtiquetaComRazaoSocial() {
		if (tipo.equals(ImpressaoEtiquetaEnum.ETIQUETA_5x2_5_ZEBRA)) return true;

		return false;
	}

	/**
	 * Editing of the installments column is refused only for ETIQUETAS_33X2_ZEBRA.
	 */
	private boolean liberadoEdicaoParcelas() {
		if (tipo.equals(ImpressaoEtiquetaEnum.ETIQUETAS_33X2_ZEBRA))
			return false;
		return true;
	}

	private boolean liberadoImprimirCodInterno() {
		if (tipo.equals(ImpressaoEtiquetaEnum.ETIQUETAS_11X3_GONDOLA)) return true;

		return false;
	}

	/**
	 * True for the same two logo models that show the interest field in the combo listener.
	 */
	private boolean liberadoImprimirJuros() {
		if (tipo.equals(ImpressaoEtiquetaEnum.ETIQUETAS_45X45_LOGO) || tipo.equals(ImpressaoEtiquetaEnum.ETIQUETAS_7X4_LOGO))
			return true;
		return false;
	}

	/**
	 * Decides the tick given to the disabled term-price checkbox when the chosen model does not
	 * enable it: ticked for the two logo models, unticked otherwise.
	 */
	private boolean isVirMarcadoValorPrazo() {

		if (tipo.equals(ImpressaoEtiquetaEnum.ETIQUETAS_45X45_LOGO) || tipo.equals(ImpressaoEtiquetaEnum.ETIQUETAS_7X4_LOGO))
			return true;
		return false;

	}

	/**
	 * Adds produtoEtiqueta, built by the caller, unless a row for the same product exists, then
	 * refreshes the table, clears the code field and recomputes the total. Duplicates are judged
	 * with Produto.equals, so scanning a product twice gives a warning instead of a larger
	 * quantity.
	 */
	private void inserirProdutoEtiqueta() {
		if (produto != null) {
			if (produto.getQuantidadeMinima() != BigDecimal.ZERO) {
				if (! produtosTabela.isEmpty()) {
					boolean produtoOk = false;

					for (ProdutoEtiqueta produtoQuantidade : produtosTabela) {
						if (produtoQuantidade.getProduto().equals(produto)) {
							NotifierHelper.notifyWarn("Atenção!", "O produto já foi informado na lista!");
							return;
						} else {
							produtoOk = true;
						}
					}
					// Reached only when no row matched, since a match returns early; with a
					// non-empty list produtoOk is then true.
					if (produtoOk) produtosTabela.add(produtoEtiqueta);
				} else
					produtosTabela.add(produtoEtiqueta);

				tvProdutos.setInput(produtosTabela);
				tvProdutos.refresh();

				// Cleared so the next entry must look up its own product.
				produto = null;
				txtProduto.setText("");

				calcularTotalEtiquetas();

			} else {
				NotifierHelper.notifyWarn("Atenção!", "A quantidade deve ser um número inteiro diferente de zero!");
				return;
			}
		} else {
			NotifierHelper.notifyWarn("Atenção!", "Informe o produto!");
			txtProduto.forceFocus();
		}
	}

	@Override
	protected void okPressed() {
		// The position option needs the count of used labels; without it the dialog stays open.
		if (btnContinuarImpressao.getSelection() && (txtEtiquetasvazias.getText().isEmpty() || txtEtiquetasvazias.getText().equals(""))) {
			NotifierHelper.notifyErro("Ocorreu um erro", "Para utilizar a opção 'Alterar posição da etiqueta' deve ser informado a quantidade de etiquetas utilizadas na ultima impressão");
			return;
		}

		if (tipo != null) {
			Integer quantidadeItens = 0;
			// Rebuilt from scratch on each attempt, so an OK that stopped earlier leaves nothing
			// behind.
			produtosImprimir = Lists.newArrayList();

			if (btnContinuarImpressao.getSelection()) {
				// With 3 used positions, three blank entries with no product, quantity "1" and
				// empty description come first, so the first real label prints in the fourth
				// position. Text that is not an integer makes the Integer constructor throw
				// NumberFormatException.
				Integer posicao = new Integer(txtEtiquetasvazias.getText());

				for (int i = 0; i < posicao; i++) {
					ProdutoEtiqueta prodQtd = new ProdutoEtiqueta(null, "1");
					prodQtd.setDescricao("");
					produtosImprimir.add(prodQtd);
				}
			}

			for (ProdutoEtiqueta produtoQuantidade : produtosTabela) {
				// Each row is added once per whole unit of its quantity, the same object each
				// time: "2.5" gives 2 entries and "0" gives none.
				for (int i = 0; i < Double.valueOf(produtoQuantidade.getQuantidade()).intValue(); i++) {
					// The EAN model needs a commercial EAN. The first row without one cancels OK,
					// and produtosImprimir is rebuilt on the next attempt.
					if (tipo.equals(ImpressaoEtiquetaEnum.ETIQUETAS_35X62_EAN) && (produtoQuantidade.getEanComercial() == null || produtoQuantidade.getEanComercial().equals(""))) {
						NotifierHelper.notifyWarn("Atenção!", "Produto " + produtoQuantidade.getProduto().getCodigoDescricao() + "sem EAN comercial!");
						return;

					} else {
						// Prices are cleared on the row objects themselves, which are the same
						// objects the table shows.
						if (imprimirSemValor) {
							produtoQuantidade.setValorCompra(null);
							produtoQuantidade.setValorMinimo(null);
							produtoQuantidade.setValorSugerido(null);
							produtoQuantidade.setValorUnitarioComercial(null);
							produtoQuantidade.setValorUnitarioTributado(null);
						}

						// Printing with the internal code, or a commercial EAN that is an empty
						// string, sets the row's EAN to null.
						if (imprimirComCodInterno || (produtoQuantidade.getEanComercial() != null && produtoQuantidade.getEanComercial().isEmpty())) {
							produtoQuantidade.setEanComercial(null);
						}

						produtosImprimir.add(produtoQuantidade);
						quantidadeItens++;
					}
				}
			}

			// More than 100 labels asks for confirmation; refusing keeps the dialog open.
			if ((quantidadeItens > 100) && ! MessageHelper.openConfirm("É recomendado imprimir quantidade menores de 100 etiquetas por vez!")) {
				return;
			}

			// Blank position entries count here too, so with positions filled and no rows the list
			// is still not empty.
			if (produtosImprimir.size() > 0) {
				if (! txtJuros.getText().isEmpty()) {
					// Converts comma-decimal text: "1.234,50" loses the dot to give "1234,50",
					// then the comma becomes a point, giving 1234.50.
					valorJurosAM = new BigDecimal(txtJuros.getText().replace(".", "").replace(",", "."));
				}
				// Only here does the dialog close with OK; every other path returns and keeps it
				// open.
				super.okPressed();
			} else {
				NotifierHelper.notifyWarn("Atenção!", "Nenhum produto informado na lista para gerar etiqueta!");
				return;
			}
		} else {
			NotifierHelper.notifyWarn("Atenção!", "Informe o tipo de etiqueta!");
		}
	}

	@Override
	protected Point getInitialSize() {
		return new Point(1000, 807);
	}

	/**
	 * Sums the integer part of every row quantity, so "3" and "2.9" give 5, the same count
	 * okPressed expands. It rebinds afterwards because POJO observables report no changes, and
	 * only a new binding copies the new total into the text field.
	 */
	private void calcularTotalEtiquetas() {
		totalItens = 0;

		for (ProdutoEtiqueta produtoQuantidade : produtosTabela) {
			setTotalItens(getTotalItens() + Double.valueOf(produtoQuantidade.getQuantidade()).intValue());
		}
		initDataBindings();
	}

	public Integer getTotalItens() {
		return totalItens;
	}

	public ImpressaoEtiquetaEnum getTipo() {
		return tipo;
	}

	/**
	 * Read after OK; it starts with entries whose product is null when the position option was
	 * used.
	 */
	public List<ProdutoEtiqueta> getProdutosImprimir() {
		return produtosImprimir;
	}

	public void setProdutosImprimir(List<ProdutoEtiqueta> produtosImprimir) {
		this.produtosImprimir = produtosImprimir;
	}

	public void setTipo(ImpressaoEtiquetaEnum tipo) {
		this.tipo = tipo;
	}

	public void setTotalItens(Integer totalItens) {
		this.totalItens = totalItens;
	}

	public boolean isUsarValoresPrazo() {

		return usarValoresPrazo;
	}

	public void setUsarValoresPrazo(boolean usarValoresPrazo) {
		this.usarValoresPrazo = usarValoresPrazo;
	}

	@Override
	public String getTitleDialog() {
		return "Impressão de etiquetas";
	}

	@Override
	public String getMessageDialog() {
		return "Verifique as configuração da impressora tais como: alinhamento do papel, bobina(quando houver) e o tipo de etiqueta antes de imprimir.";
	}

	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("etiqueta/etiqueta32.png");
	}

	/**
	 * Opens the product picker with the current filters and adds each chosen product as a row.
	 * Dates are taken only while the period checkbox is ticked; otherwise dataInicial and
	 * dataFinal are null.
	 */
	private void selecionarProdutos() {
		Departamento departamento = (Departamento) SelectionHelper.getObject(cvDepartamento.getSelection());
		Marca marca = (Marca) SelectionHelper.getObject(cvMarca.getSelection());
		Subdepartamento subdepartamento = (Subdepartamento) SelectionHelper.getObject(cvSubdepartamento.getSelection());

		if (btnBuscarProdutosCom.getSelection()) {
			dataInicial = dtInicial.getValue();
			dataFinal = dtFinal.getValue();
		}

		if (usarPromocao) {

			produtosSelecionados = DialogHelper.openProdutosPromocaoMultipleSelectionDialog(departamento, subdepartamento, marca, dataInicial, dataFinal);
		} else {
			produtosSelecionados = DialogHelper.openProdutosMultipleSelectionDialog(departamento, subdepartamento, marca, dataInicial, dataFinal);
		}

		// Each product gets the checks of a typed code, but a short code only skips that product,
		// while zero or negative stock in stock mode ends the whole loop and later products are
		// not added.
		if (produtosSelecionados != null && ! produtosSelecionados.isEmpty()) {
			for (Produto p : produtosSelecionados) {

				if (p.getCodigoInterno().length() < 3) {
					MessageHelper.openError("Somente permitido gerar etiquetas de produtos com código interno com tamanho superior a 3 caracteres\nProduto " + p.getCodigoDescricao() + " não será incluído.");
					continue;
				}

				produto = p;
				int qtd = 0;

				if (! mudarBtnQtde1 && btnInserirQuantidadeEstoque.getSelection()) {
					EntityManagerHelper.refresh(produto);
					qtd = produto.getQuantidadeMinima().intValue();
					if (qtd <= 0) {
						NotifierHelper.notifyWarn("Atenção!", "O produto " + produto.getDescricao() + " está com estoque zerado ou negativo!\n" + "Estoque: " + produto.getQuantidadeMinima().toString());
						return;
					}
				} else qtd = new BigDecimal(BigDecimal.ONE.toString()).intValue(); //transforma sem casas decimais

				produtoEtiqueta = new ProdutoEtiqueta(produto, String.valueOf(qtd));
				inserirProdutoEtiqueta();
			}
		}else return;
	}

	/**
	 * Runs the conversion in a background Job that adds rows to produtosTabela off the UI thread;
	 * the done listener then uses syncExec to show collected errors, refresh the table and
	 * recompute the total on the UI thread.
	 */
	private void converterProduto() {
		List<String> erros = Lists.newArrayList();

		Job job = new Job("Convertendo itens...") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				for (ItemNotaFiscalEntrada item : produtosNota) {

					// Short codes are collected into erros and shown together in one dialog when
					// the job finishes.
					if (item.getProduto().getCodigoInterno().length() < 3) {
						erros.add("Somente permitido gerar etiquetas de produtos com código interno com tamanho superior a 3 caracteres\nProduto " + item.getProduto().getCodigoDescricao() + " não será incluído.");
						continue;
					}
					produto = item.getProduto();
					// The invoice quantity, cut to an int, becomes the label count; contains
					// relies on ProdutoEtiqueta.equals to skip repeated items.
					int qtd = item.getQuantidade().intValue();
					produtoEtiqueta = new ProdutoEtiqueta(produto, String.valueOf(qtd));
					if (! produtosTabela.contains(produtoEtiqueta)){
						produtosTabela.add(produtoEtiqueta);
					}
				}
				return Status.OK_STATUS;
			};
		};

		job.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				Display.getDefault().syncExec(() -> {
					if (! erros.isEmpty()) {
						MessageHelper.openErrorMultiStatus("Não será gerado etiqueta para os seguintes itens", erros);
					}
					tvProdutos.setInput(produtosTabela);
					tvProdutos.refresh();

					calcularTotalEtiquetas();
				});
			}
		});

		// setUser(true) marks the job as user-initiated so the platform can show its progress; the
		// rule comes from ISchedulingRuleHelper.
		job.setRule(ISchedulingRuleHelper.getDefaultRule());
		job.setUser(true);
		job.schedule();

	}

	public boolean isImprimirSemValor() {
		return imprimirSemValor;
	}

	public void setImprimirSemValor(boolean imprimirSemValor) {
		this.imprimirSemValor = imprimirSemValor;
	}

	public boolean isImprimirComCodInterno() {
		return imprimirComCodInterno;
	}

	public void setImprimirComCodInterno(boolean imprimirComCodInterno) {
		this.imprimirComCodInterno = imprimirComCodInterno;
	}

	public String getCodigoPersonalizado() {
		return codigoPersonalizado;
	}

	public void setCodigoPersonalizado(String codigoPersonalizado) {
		this.codigoPersonalizado = codigoPersonalizado;
	}

	public BigDecimal getValorJurosAM() {
		return valorJurosAM;
	}

	public void setValorJurosAM(BigDecimal valorJurosAM) {
		this.valorJurosAM = valorJurosAM;
	}

	public boolean isUsarPromocao() {
		return usarPromocao;
	}

	/**
	 * Creates a fresh context binding txtTotalEtiqueta's text to the totalItens property through
	 * getTotalItens and setTotalItens; binding copies the current total into the field at once.
	 */
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		IObservableValue<String> observeTextTxtTotalEtiquetaObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtTotalEtiqueta);
		IObservableValue<Object> nameTotalItensgetClassObserveValue = PojoProperties.value("totalItens").observe(this);
		bindingContext.bindValue(observeTextTxtTotalEtiquetaObserveWidget, nameTotalItensgetClassObserveValue, null, null);
		return bindingContext;
	}
}
