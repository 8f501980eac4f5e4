/*
 * Editor form for a print group. It holds the group's name, its printer (picked from a printer
 * dialog, with optional server address), its location, and the list of products linked to it. The
 * editor input's group is placed in a view model during init, and addComponents builds the widgets
 * against it. Widget text is kept in step with the group by data bindings. Products come from a
 * filtered multi-selection search or from a code/EAN lookup, and are added as ItemGrupoImpressao
 * entries to the group's own list, which the table shows directly. Save, deactivate, reactivate
 * and dirty state are all delegated to the view model.
 */
package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.commands.relatorios.ShowTesteImpressaoReport;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.services.DepartamentoService;
import br.com.velvonor.ecf.aplicacao.services.GrupoImpressaoService;
import br.com.velvonor.ecf.aplicacao.services.MarcaService;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.aplicacao.services.SubdepartamentoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.utils.WinspoolExt;
import br.com.velvonor.ecf.aplicacao.viewmodel.GrupoImpressaoViewModel;
import br.com.velvonor.ecf.dominio.modelo.departamento.Departamento;
import br.com.velvonor.ecf.dominio.modelo.itemGrupoImpressao.ItemGrupoImpressao;
import br.com.velvonor.ecf.dominio.modelo.marca.Marca;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.subdepartamento.Subdepartamento;
import br.com.velvonor.ecf.telas.editors.editorsInput.GrupoImpressaoEditorInput;
import br.com.velvonor.ecf.telas.widgets.NumberDotTextField;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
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
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

public class GrupoImpressaoEditor extends VelvonorEditor {

	public static final String ID = "br.com.velvonor.ecf.telas.editors.GrupoImpressaoEditor";
	/**
	 * Current binding context. initDataBinding replaces it, and atualizaBind disposes the old one
	 * first so the old bindings stop acting on the widgets.
	 */
	private DataBindingContext m_bindingContext;
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Holds the group being edited. Every binding, table input and action in this editor goes
	 * through it.
	 */
	private GrupoImpressaoViewModel viewModel = new GrupoImpressaoViewModel();
	private Text txtImpressora;
	private Text txtIP;
	private Text txtLocalizacao;
	private Text txtCodigo;
	private Text txtNome;
	private Label lblMensagemIp;
	/**
	 * Next free code, computed in addComponents as the last stored code plus one. It is only
	 * written into the group when the group has no id yet.
	 */
	Long codigo;
	/**
	 * These three lists are loaded from their services when the editor object is created. They are
	 * fixed inputs for the filter combos and are not reloaded afterwards.
	 */
	private List<Departamento> listaDepartamentos = new DepartamentoService().findAll();
	private List<Subdepartamento> listaSubdepartamentos = new SubdepartamentoService().findAll();
	private List<Marca> listaMarcas = new MarcaService().findAll();
	private GrupoImpressaoService giService = new GrupoImpressaoService();
	private ComboViewer cvDepartamento;
	private ComboViewer cvSubdepartamento;
	private ComboViewer cvMarca;
	private ProdutoService serviceProduto = new ProdutoService();
	private Text txtProduto;
	private TableViewer tvProdutosGrupoImpressao;

	public GrupoImpressaoEditor() {
		// Replaces the view model made by the field initializer. init must run before
		// addComponents so this view model holds the input's group.
		this.viewModel = new GrupoImpressaoViewModel();
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// The input must be a GrupoImpressaoEditorInput; any other type fails this cast.
		GrupoImpressaoEditorInput gi = (GrupoImpressaoEditorInput) input;
		this.viewModel.setGrupoImpressao(gi.getGrupoImpressao());

		// The deactivate action is offered only for a stored group (id present) that is still
		// active. A new group, or one already inactive, gets no deactivate action.
		this.setShowDesativar(viewModel.getGrupoImpressao().getId() != null && viewModel.getGrupoImpressao().getAtivo());

		this.setSite(site);
		this.setInput(gi);
	}

	@Override
	protected void addComponents(Composite compositeTop) {
		// Five columns. Each row is label, field, and up to three more cells; empty Labels fill
		// the unused cells so the next row starts in the first column.
		compositeTop.setLayout(new GridLayout(5, false));

		this.setTitulo("Grupo de impressão");
		this.setImagem(ResourceManager.getPluginImage("grupoImpressao/grupoImpressao32.png"));

		Label lblCodigo = new Label(compositeTop, SWT.NONE);
		lblCodigo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		this.formToolkit.adapt(lblCodigo, true, true);
		lblCodigo.setText("Código");

		this.txtCodigo = new NumberTextField(compositeTop, SWT.BORDER);
		GridData gdTxtCodigo = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtCodigo.widthHint = 58;
		this.txtCodigo.setLayoutData(gdTxtCodigo);
		this.formToolkit.adapt(this.txtCodigo, true, true);
		this.txtCodigo.setEnabled(false);
		// If the service throws, for example because no group exists yet, numbering starts at 1.
		// Example: last stored code 7 gives 8.
		try {
			codigo = giService.getUltimoCodigo() + 1L;
		} catch (Exception e1) {
			codigo = 1L;
		}
		// Existing groups keep their stored code. The computed value is only applied to a group
		// that has not been saved yet.
		if (viewModel.getGrupoImpressao().getId() == null) {
			viewModel.getGrupoImpressao().setCodigo(codigo);
		}
		new Label(compositeTop, SWT.NONE);
		new Label(compositeTop, SWT.NONE);
		new Label(compositeTop, SWT.NONE);

		Label lblNome = new Label(compositeTop, SWT.NONE);
		lblNome.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		this.formToolkit.adapt(lblNome, true, true);
		lblNome.setText("Nome");

		this.txtNome = new Text(compositeTop, SWT.BORDER);
		this.txtNome.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		this.formToolkit.adapt(this.txtNome, true, true);
		new Label(compositeTop, SWT.NONE);
		new Label(compositeTop, SWT.NONE);
		new Label(compositeTop, SWT.NONE);
		Label lblImpressora = new Label(compositeTop, SWT.NONE);
		lblImpressora.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		this.formToolkit.adapt(lblImpressora, true, true);
		lblImpressora.setText("Impressora");

		this.txtImpressora = new Text(compositeTop, SWT.BORDER);
		// The printer field is read-only and disabled, so it can only be filled through the search
		// button and cleared through the clear button.
		this.txtImpressora.setEditable(false);
		this.txtImpressora.setEnabled(false);
		GridData gdTxtImpressora = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtImpressora.widthHint = 300;
		this.txtImpressora.setLayoutData(gdTxtImpressora);
		this.formToolkit.adapt(this.txtImpressora, true, true);

		Button btnBuscarImpressoras = new Button(compositeTop, SWT.NONE);
		btnBuscarImpressoras.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnBuscarImpressoras.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				WinspoolExt.PRINTER_INFO_2 ps = DialogHelper.openImpressoraSelecionDialog();

				// A null result means the dialog was closed without choosing a printer; the group
				// is left unchanged.
				if (ps == null) {
					return;
				}

				// A printer with a server name is treated as a network printer. Its server name,
				// with the double backslash removed, becomes the IP; for example "\\HOST" becomes
				// "HOST". A local printer has its IP cleared instead.
				if (StringUtils.isNoneEmpty(ps.pServerName)) {

					viewModel.getGrupoImpressao().setIpImpressora(ps.pServerName.replace("\\\\", ""));
					viewModel.getGrupoImpressao().setNomeImpressora(ps.pPrinterName);
					viewModel.getGrupoImpressao().setpDriverName(ps.pDriverName);
				} else {
					viewModel.getGrupoImpressao().setNomeImpressora(ps.pPrinterName);
					viewModel.getGrupoImpressao().setpDriverName(ps.pDriverName);
					viewModel.getGrupoImpressao().setIpImpressora(null);
				}

				// The bindings observe plain objects with no change events, so setting model
				// properties directly does not reach the widgets. Rebuilding the bindings rereads
				// the model and shows the new printer values.
				atualizaBind();
				// The system printer name is not among the bound properties, so setting it after
				// the rebind does not affect the form.
				viewModel.getGrupoImpressao().setNomeImpressoraSistema(ps.pPrinterName);

			}
		});
		this.formToolkit.adapt(btnBuscarImpressoras, true, true);

		Button btnLimpar = new Button(compositeTop, SWT.NONE);
		btnLimpar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clears all four printer properties together, then rebinds so the printer and IP
				// fields show them as empty.
				viewModel.getGrupoImpressao().setNomeImpressora(null);
				viewModel.getGrupoImpressao().setNomeImpressoraSistema(null);
				viewModel.getGrupoImpressao().setIpImpressora(null);
				viewModel.getGrupoImpressao().setpDriverName(null);
				atualizaBind();
			}
		});
		btnLimpar.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		this.formToolkit.adapt(btnLimpar, true, true);
		new Label(compositeTop, SWT.NONE);

		Label lblIp = new Label(compositeTop, SWT.NONE);
		lblIp.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		this.formToolkit.adapt(lblIp, true, true);
		lblIp.setText("IP");

		this.txtIP = new NumberDotTextField(compositeTop);
		// The IP field is disabled; its value only comes from the printer search or the clear
		// button.
		this.txtIP.setEnabled(false);
		this.txtIP.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		this.formToolkit.adapt(this.txtIP, true, true);
		new Label(compositeTop, SWT.NONE);
		new Label(compositeTop, SWT.NONE);
		new Label(compositeTop, SWT.NONE);

		this.lblMensagemIp = new Label(compositeTop, SWT.NONE);
		this.lblMensagemIp.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1));
		this.formToolkit.adapt(this.lblMensagemIp, true, true);
		this.lblMensagemIp.setText("Se a impressora estiver instalada no computador em que está sendo feito o cadastro, deve ser informado o IP do computador.");

		Label lblLocalizacao = new Label(compositeTop, SWT.NONE);
		lblLocalizacao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		this.formToolkit.adapt(lblLocalizacao, true, true);
		lblLocalizacao.setText("Localização");

		this.txtLocalizacao = new Text(compositeTop, SWT.BORDER);
		this.txtLocalizacao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		this.formToolkit.adapt(this.txtLocalizacao, true, true);
		new Label(compositeTop, SWT.NONE);
		new Label(compositeTop, SWT.NONE);
		new Label(compositeTop, SWT.NONE);

		Section sctnVinculacaoProdutos = this.formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		GridData gdSctnVinculacaoProdutos = new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1);
		gdSctnVinculacaoProdutos.minimumHeight = 300;
		sctnVinculacaoProdutos.setLayoutData(gdSctnVinculacaoProdutos);
		this.formToolkit.paintBordersFor(sctnVinculacaoProdutos);
		sctnVinculacaoProdutos.setText("Vinculação de produtos");

		Composite composite = this.formToolkit.createComposite(sctnVinculacaoProdutos, SWT.NONE);
		this.formToolkit.paintBordersFor(composite);
		sctnVinculacaoProdutos.setClient(composite);
		composite.setLayout(new GridLayout(3, false));

		// A collapsible section holding the three optional filters used by buscarProdutos.
		Section sectionDepartamentoSubdepartamentoMarca = this.formToolkit.createSection(composite, Section.TWISTIE | Section.TITLE_BAR);
		sectionDepartamentoSubdepartamentoMarca.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));
		this.formToolkit.paintBordersFor(sectionDepartamentoSubdepartamentoMarca);
		sectionDepartamentoSubdepartamentoMarca.setText("Departamento, subdepartamento e marca");

		Composite compositeDepartamentoSudepartamentoMarca = new Composite(sectionDepartamentoSubdepartamentoMarca, SWT.NONE);
		this.formToolkit.adapt(compositeDepartamentoSudepartamentoMarca);
		this.formToolkit.paintBordersFor(compositeDepartamentoSudepartamentoMarca);
		sectionDepartamentoSubdepartamentoMarca.setClient(compositeDepartamentoSudepartamentoMarca);
		compositeDepartamentoSudepartamentoMarca.setLayout(new GridLayout(3, false));

		Label lblDepartamento = new Label(compositeDepartamentoSudepartamentoMarca, SWT.NONE);
		lblDepartamento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDepartamento.setText("Departamento");
		lblDepartamento.setAlignment(SWT.RIGHT);
		this.formToolkit.adapt(lblDepartamento, true, true);

		// Read-only combos only allow choosing from the loaded list; free text cannot be entered.
		this.cvDepartamento = new ComboViewer(compositeDepartamentoSudepartamentoMarca, SWT.READ_ONLY);
		Combo cbDepartamento = this.cvDepartamento.getCombo();
		GridData gdCbDepartamento = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdCbDepartamento.widthHint = 200;
		cbDepartamento.setLayoutData(gdCbDepartamento);
		this.cvDepartamento.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Departamento) element).getDescricao();
			}

		});
		this.cvDepartamento.setContentProvider(ArrayContentProvider.getInstance());
		this.cvDepartamento.setInput(this.listaDepartamentos);
		this.formToolkit.paintBordersFor(cbDepartamento);

		Button btnLimparDepartamento = new Button(compositeDepartamentoSudepartamentoMarca, SWT.NONE);
		btnLimparDepartamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clearing the widget selection leaves the viewer with an empty selection, so the
				// next search gets no department from this combo.
				cvDepartamento.getCombo().deselectAll();
			}
		});
		btnLimparDepartamento.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		this.formToolkit.adapt(btnLimparDepartamento, true, true);

		Label lblSubdepartamento = new Label(compositeDepartamentoSudepartamentoMarca, SWT.NONE);
		lblSubdepartamento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblSubdepartamento.setText("Subdepartamento");
		this.formToolkit.adapt(lblSubdepartamento, true, true);

		this.cvSubdepartamento = new ComboViewer(compositeDepartamentoSudepartamentoMarca, SWT.READ_ONLY);
		Combo cbSubdepartamento = this.cvSubdepartamento.getCombo();
		cbSubdepartamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		this.cvSubdepartamento.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Subdepartamento) element).getDescricao();
			}

		});
		this.cvSubdepartamento.setContentProvider(ArrayContentProvider.getInstance());
		this.cvSubdepartamento.setInput(this.listaSubdepartamentos);
		this.formToolkit.paintBordersFor(cbSubdepartamento);

		Button btnLimparSubdepartamento = new Button(compositeDepartamentoSudepartamentoMarca, SWT.NONE);
		btnLimparSubdepartamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				cvSubdepartamento.getCombo().deselectAll();
			}
		});
		btnLimparSubdepartamento.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		this.formToolkit.adapt(btnLimparSubdepartamento, true, true);

		Label lblMarca = new Label(compositeDepartamentoSudepartamentoMarca, SWT.NONE);
		lblMarca.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblMarca.setText("Marca");
		this.formToolkit.adapt(lblMarca, true, true);

		this.cvMarca = new ComboViewer(compositeDepartamentoSudepartamentoMarca, SWT.READ_ONLY);
		Combo cbMarca = this.cvMarca.getCombo();
		cbMarca.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		this.cvMarca.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Marca) element).getDescricao();
			}

		});
		this.cvMarca.setContentProvider(ArrayContentProvider.getInstance());
		this.cvMarca.setInput(this.listaMarcas);
		this.formToolkit.paintBordersFor(cbMarca);

		Button btnLimparMarca = new Button(compositeDepartamentoSudepartamentoMarca, SWT.NONE);
		btnLimparMarca.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				cvMarca.getCombo().deselectAll();
			}
		});
		btnLimparMarca.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		this.formToolkit.adapt(btnLimparMarca, true, true);

		Label lblProduto = new Label(composite, SWT.NONE);
		lblProduto.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		this.formToolkit.adapt(lblProduto, true, true);
		lblProduto.setText("Produto");

		this.txtProduto = new Text(composite, SWT.BORDER);
		this.txtProduto.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Enter or Tab in the product field starts the single lookup by internal code or
				// EAN. Other keys are ignored.
				if (e.character == SWT.CR || e.character == SWT.TAB) {
					buscarProdutoCodigoEan();
				}
			}
		});
		GridData gdTxtProduto = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtProduto.widthHint = 200;
		this.txtProduto.setLayoutData(gdTxtProduto);
		this.formToolkit.adapt(this.txtProduto, true, true);

		Button btnBuscarProduto = new Button(composite, SWT.NONE);
		btnBuscarProduto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				buscarProdutos();
			}
		});
		btnBuscarProduto.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		this.formToolkit.adapt(btnBuscarProduto, true, true);
		btnBuscarProduto.setText("");

		// Multi-selection lets the Remove menu item act on several rows at once.
		this.tvProdutosGrupoImpressao = new TableViewer(composite, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		this.tvProdutosGrupoImpressao.setContentProvider(ArrayContentProvider.getInstance());
		Table tbProdutosGrupoImpressao = this.tvProdutosGrupoImpressao.getTable();
		tbProdutosGrupoImpressao.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 3));
		tbProdutosGrupoImpressao.setLinesVisible(true);
		tbProdutosGrupoImpressao.setHeaderVisible(true);
		this.formToolkit.paintBordersFor(tbProdutosGrupoImpressao);
		TableViewerColumn tvcCodigoInterno = new TableViewerColumn(this.tvProdutosGrupoImpressao, SWT.NONE);
		tvcCodigoInterno.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {

				return ((ItemGrupoImpressao) element).getProduto().getCodigoInterno();
			}
		});
		// Makes the column header clickable to sort by the value this method returns.
		new TableViewerColumnSorter(tvcCodigoInterno) {

			@Override
			protected Object getValue(Object o) {
				return ((ItemGrupoImpressao) o).getProduto().getCodigoInterno();
			}
		};
		TableColumn tblclmnCodigoInterno = tvcCodigoInterno.getColumn();
		tblclmnCodigoInterno.setWidth(100);
		tblclmnCodigoInterno.setText("Codigo interno");

		TableViewerColumn tvcEan = new TableViewerColumn(this.tvProdutosGrupoImpressao, SWT.NONE);

		tvcEan.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {

				return ((ItemGrupoImpressao) element).getProduto().getEanComercial();
			}
		});

		new TableViewerColumnSorter(tvcEan) {

			@Override
			protected Object getValue(Object o) {
				// Blank or missing EANs sort as an empty string, so they are compared like any
				// other value.
				String ean = ((ItemGrupoImpressao) o).getProduto().getEanComercial();
				if (StringUtils.isNotBlank(ean)) {
					return ean;
				} else {
					return "";
				}
			}
		};
		TableColumn tblclmnEan = tvcEan.getColumn();
		tblclmnEan.setWidth(100);
		tblclmnEan.setText("EAN");

		TableViewerColumn tvcDescricao = new TableViewerColumn(this.tvProdutosGrupoImpressao, SWT.NONE);
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {

				return ((ItemGrupoImpressao) element).getProduto().getDescricao();
			}
		});
		new TableViewerColumnSorter(tvcDescricao) {

			@Override
			protected Object getValue(Object o) {
				return ((ItemGrupoImpressao) o).getProduto().getDescricao();
			}
		};

		TableColumn tblclmnDescrio = tvcDescricao.getColumn();
		tblclmnDescrio.setWidth(350);
		tblclmnDescrio.setText("Descrição");

		TableViewerColumn tvcDepartamento = new TableViewerColumn(this.tvProdutosGrupoImpressao, SWT.NONE);
		tvcDepartamento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {

				Departamento departamento = ((ItemGrupoImpressao) element).getProduto().getDepartamento();
				if (departamento != null) {
					return departamento.getNomeExibicao();

				} else {
					// Products without a department show an empty cell. The matching sorter uses
					// "" in that case.
					return null;
				}

			}
		});
		new TableViewerColumnSorter(tvcDepartamento) {

			@Override
			protected Object getValue(Object o) {
				Departamento departamento = ((ItemGrupoImpressao) o).getProduto().getDepartamento();
				if (departamento != null) {
					return departamento.getNomeExibicao();
				} else {
					return "";
				}

			}
		};
		TableColumn tblclmnDepartamento = tvcDepartamento.getColumn();
		tblclmnDepartamento.setWidth(100);
		tblclmnDepartamento.setText("Departamento");

		TableViewerColumn tvcSubdepartamento = new TableViewerColumn(this.tvProdutosGrupoImpressao, SWT.NONE);
		tvcSubdepartamento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {

				Subdepartamento subdepartamento = ((ItemGrupoImpressao) element).getProduto().getSubdepartamento();

				if (subdepartamento != null) {
					return subdepartamento.getNomeExibicao();
				} else {
					return null;
				}

			}
		});

		new TableViewerColumnSorter(tvcSubdepartamento) {

			@Override
			protected Object getValue(Object o) {
				Subdepartamento subdepartamento = ((ItemGrupoImpressao) o).getProduto().getSubdepartamento();
				if (subdepartamento != null) {
					return subdepartamento.getNomeExibicao();
				} else {
					return "";
				}

			}
		};
		TableColumn tblclmnSubdepartamento = tvcSubdepartamento.getColumn();
		tblclmnSubdepartamento.setWidth(100);
		tblclmnSubdepartamento.setText("Subdepartamento");

		// Context menu on the product table; its only item removes the selected rows.
		Menu menu = new Menu(tbProdutosGrupoImpressao);
		tbProdutosGrupoImpressao.setMenu(menu);

		MenuItem mntmRemover = new MenuItem(menu, SWT.NONE);
		mntmRemover.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmRemover.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				removerProduto();

			}
		});
		mntmRemover.setText("Remover");
		// The table's input is the group's own item list, not a copy. Adding to or removing from
		// that list followed by refresh() is how the table is updated.
		this.tvProdutosGrupoImpressao.setInput(this.viewModel.getGrupoImpressao().getItemGrupoImpressao());
		// Must run after every bound widget exists. Its result is also stored in m_bindingContext,
		// which atualizaBind disposes later.
		this.initDataBinding();
		this.addBotao("Testar impressora", new Action() {
			@Override
			public void run() {
				testarImpressora();
			}
		}, "assets/impressora/impressora32.png", true);
		// The reactivate button is shown only when the group is inactive. After a successful
		// reactivation the editor closes.
		this.addBotaoReativar(new Action() {
			@Override
			public void run() {
				if (viewModel.reativarRegistro().isOK()) {
					MessageHelper.openInformation("Grupo de impressão reativado com sucesso!");
					GrupoImpressaoEditor.this.closeThisEditor();

				}
			}
		}, !viewModel.getGrupoImpressao().getAtivo());
	}

	/**
	 * Searches with the three optional filters, then lets the user pick several products to add. A
	 * product already in this group's list is skipped silently. A product already linked to any
	 * print group is not added; its description goes into a warning shown after the loop. Example:
	 * choosing A (already in the table), B (in another group) and C adds only C and warns about B.
	 */
	private void buscarProdutos() {

		Departamento departamento = (Departamento) SelectionHelper.getObject(this.cvDepartamento.getSelection());
		Marca marca = (Marca) SelectionHelper.getObject(this.cvMarca.getSelection());
		Subdepartamento subdepartamento = (Subdepartamento) SelectionHelper.getObject(this.cvSubdepartamento.getSelection());
		String msg = "";
		// The remaining arguments are passed as two nulls and true. If the search finds nothing,
		// the user is warned and no dialog opens.
		List<Object[]> produtosPesquisa = this.serviceProduto.findProdutoEtiquetaForSelectioDialog(departamento, marca, subdepartamento, null, null, true);
		if (produtosPesquisa == null || produtosPesquisa.isEmpty()) {
			NotifierHelper.notifyWarn("Atenção!", "Não foi encontrado produtos nos parâmetros informados");
			return;
		}

		List<Produto> produtosSelecionados = DialogHelper.openProdutosMultipleSelectionDialog(produtosPesquisa);
		if (produtosSelecionados != null && !produtosSelecionados.isEmpty()) {
			for (Produto p : produtosSelecionados) {
				boolean adicionar = true;
				for (ItemGrupoImpressao igiTemp : this.viewModel.getGrupoImpressao().getItemGrupoImpressao()) {
					// Duplicates are detected by product id, so a product appears at most once per
					// group even if different instances are loaded.
					if (igiTemp.getProduto().getId().equals(p.getId())) {
						adicionar = false;
						break;
					}
				}
				if (adicionar) {
					if (p.getItemGrupoImpressao() != null && !p.getItemGrupoImpressao().isEmpty()) {
						msg += "Produto [" + p.getDescricao() + " ]\n";
					} else {
						// Each new item carries the logged-in company, the product and a
						// back-reference to this group, then goes straight into the group's list.
						ItemGrupoImpressao igi = new ItemGrupoImpressao();
						igi.setEmpresa(EmpresaHelper.getEmpresaLogada());
						igi.setProduto(p);
						igi.setGrupoImpressao(this.viewModel.getGrupoImpressao());
						this.viewModel.getGrupoImpressao().getItemGrupoImpressao().add(igi);
						this.tvProdutosGrupoImpressao.refresh();
					}
				}
			}
		}
		if (!msg.isEmpty()) {
			MessageHelper.openWarning("Os seguintes produtos já estão inseridos em um grupo de impressão:\n" + msg);
			msg = "";
		}
	}

	/**
	 * Looks up a single product by the text typed, as internal code or EAN. Blank text and codes
	 * with no match do nothing, and the text is kept. A match is added unless it is already in
	 * this group's list; in both cases the field is cleared. Only duplicates within this group are
	 * checked here, not membership in other groups.
	 */
	private void buscarProdutoCodigoEan() {

		String codigoEan = this.txtProduto.getText();

		if (StringUtils.isNotBlank(codigoEan)) {

			Produto produto = this.serviceProduto.findByCodigoInternoOrEAN(codigoEan);
			if (produto != null) {

				boolean adicionar = true;
				for (ItemGrupoImpressao igiTemp : this.viewModel.getGrupoImpressao().getItemGrupoImpressao()) {
					if (igiTemp.getProduto().getId().equals(produto.getId())) {
						adicionar = false;
						break;
					}
				}

				if (adicionar) {
					ItemGrupoImpressao igi = new ItemGrupoImpressao();
					igi.setEmpresa(EmpresaHelper.getEmpresaLogada());
					igi.setProduto(produto);
					igi.setGrupoImpressao(this.viewModel.getGrupoImpressao());
					this.viewModel.getGrupoImpressao().getItemGrupoImpressao().add(igi);
					this.txtProduto.setText("");
					this.tvProdutosGrupoImpressao.refresh();
				} else {
					this.txtProduto.setText("");
				}
			}
		}
	}

	/**
	 * Removes the selected rows from the group's list after confirmation. With no selection
	 * nothing happens. Removal uses the list's remove, so each selected item is taken out of the
	 * same list the table displays.
	 */
	private void removerProduto() {
		List<ItemGrupoImpressao> listaItemGrupoImpressaoSelecionado = SelectionHelper.getObjects(this.tvProdutosGrupoImpressao.getSelection());
		if (listaItemGrupoImpressaoSelecionado != null && !listaItemGrupoImpressaoSelecionado.isEmpty()) {
			if (MessageHelper.openConfirm("Deseja remover o produto(s) selecionado(s)?")) {
				for (ItemGrupoImpressao igiTemp : listaItemGrupoImpressaoSelecionado) {
					this.viewModel.getGrupoImpressao().getItemGrupoImpressao().remove(igiTemp);
				}
			}
			// Runs even when the user declines the confirmation, which leaves the table unchanged
			// in that case.
			this.tvProdutosGrupoImpressao.refresh();
		}
	}

	/**
	 * Saving is done by the view model. Only a status reporting OK shows the success notice and
	 * closes the editor; otherwise the editor stays open with its changes.
	 */
	@Override
	protected void salvarRegistro() {
		if (this.viewModel.salvarRegistro().isOK()) {
			NotifierHelper.notifySuccess("Salvo com sucesso", "O grupo de impressão foi salvo com sucesso.");
			this.closeThisEditor();
		}
	}

	/**
	 * Same pattern as saving: the editor closes only when the view model reports success.
	 */
	@Override
	protected void excluirDesativarRegistro() {
		if (this.viewModel.excluirDesativarRegistro().isOK()) {
			NotifierHelper.notifySuccess("Desativado com sucesso", "O grupo de impressão foi desativado com sucesso.");
			this.closeThisEditor();
		}
	}

	/**
	 * Dirty state comes entirely from the view model, not from the widgets or bindings.
	 */
	@Override
	public boolean isDirty() {
		return this.viewModel.isDirty();
	}

	/**
	 * Disposes the current bindings before creating new ones, so the old and new bindings never
	 * both act on the same widgets. The new bindings read the model's current values into the
	 * widgets.
	 */
	private void atualizaBind() {
		if (m_bindingContext != null) {
			m_bindingContext.dispose();
		}
		m_bindingContext = this.initDataBinding();
	}

	/**
	 * Prints a test report for the group as currently edited, including unsaved printer settings.
	 * It prints automatically to the group's own printer. Execution errors are shown as a
	 * notification rather than thrown.
	 */
	private void testarImpressora() {
		ShowTesteImpressaoReport report = new ShowTesteImpressaoReport(this.viewModel.getGrupoImpressao());
		report.setImprimirAutomaticamente(true);
		report.setImpressoraPersonalizada(true);
		try {
			report.execute(null);
		} catch (ExecutionException e) {
			NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao realizar o teste", e);
		}
	}

	/**
	 * Creates five two-way text bindings between widgets and group properties, updating on every
	 * Modify event. With null update strategies, default conversion applies, for example between
	 * the code text and its number.
	 */
	protected DataBindingContext initDataBinding() {
		m_bindingContext = new DataBindingContext();

		IObservableValue<String> observeTextTxtIDObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCodigo);
		// Bound through the view model by the nested path, so the binding follows whichever group
		// the view model holds.
		IObservableValue<Object> grupoImpressaoidViewModelObserveValue = PojoProperties.value("grupoImpressao.codigo").observe(viewModel);
		m_bindingContext.bindValue(observeTextTxtIDObserveWidget, grupoImpressaoidViewModelObserveValue, null, null);

		IObservableValue<String> observeTextTxtNomeObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNome);
		IObservableValue<Object> grupoImpressaonomeViewModelObserveValue = PojoProperties.value("grupoImpressao.nome").observe(viewModel);
		m_bindingContext.bindValue(observeTextTxtNomeObserveWidget, grupoImpressaonomeViewModelObserveValue, null, null);

		IObservableValue<String> observeTextTxtImpressoraObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtImpressora);
		// The printer field shows the driver name, not the printer name. It is bound to the group
		// object present at this moment, so a replaced group is only seen after another rebind.
		IObservableValue<Object> nomeImpressoraViewModelgetGrupoImpressaoObserveValue = PojoProperties.value("pDriverName").observe(viewModel.getGrupoImpressao());
		m_bindingContext.bindValue(observeTextTxtImpressoraObserveWidget, nomeImpressoraViewModelgetGrupoImpressaoObserveValue, null, null);

		IObservableValue<String> observeTextTxtIPObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtIP);
		IObservableValue<Object> grupoImpressaoipImpressoraViewModelObserveValue = PojoProperties.value("grupoImpressao.ipImpressora").observe(viewModel);
		m_bindingContext.bindValue(observeTextTxtIPObserveWidget, grupoImpressaoipImpressoraViewModelObserveValue, null, null);

		IObservableValue<String> observeTextTxtLocalizacaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtLocalizacao);
		// Like the printer binding, location is observed on the group instance held when the
		// binding is built, not through the view-model path.
		IObservableValue<Object> localizacaoViewModelgetGrupoImpressaoObserveValue = PojoProperties.value("localizacao").observe(viewModel.getGrupoImpressao());
		m_bindingContext.bindValue(observeTextTxtLocalizacaoObserveWidget, localizacaoViewModelgetGrupoImpressaoObserveValue, null, null);

		return m_bindingContext;
	}
}
