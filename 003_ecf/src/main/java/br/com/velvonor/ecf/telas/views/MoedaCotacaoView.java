/*
 * Eclipse view that lists currency quotations and currencies in two tabs of one form, each tab
 * backed by a JFace table viewer fed from its view model's findAll and narrowed by its own filter.
 * A search box, a refresh action and an insert action are shared by both tabs, and they decide
 * what to act on by the selected tab index: 0 means quotations, any other index means currencies.
 * Editing happens through dialogs opened by double-click, and deactivation through a context menu
 * on the currency table. The actions are built in the constructor but use tabFolder and the
 * viewers, which exist only after createPartControl has run.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.CotacaoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.MoedaViewModel;
import br.com.velvonor.ecf.dominio.modelo.moeda.Cotacao;
import br.com.velvonor.ecf.dominio.modelo.moeda.Moeda;
import br.com.velvonor.ecf.telas.dialogs.CotacaoDialog;
import br.com.velvonor.ecf.telas.dialogs.MoedaDialog;
import br.com.velvonor.ecf.telas.filtros.CotacaoFilter;
import br.com.velvonor.ecf.telas.filtros.MoedaFilter;
import br.com.velvonor.ecf.telas.notifier.cache.ImageCache;

import java.text.NumberFormat;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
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
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

public class MoedaCotacaoView extends ViewPart {

	/**
	 * Bound to the default display when the view object is constructed, before any parent
	 * composite exists.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

	/**
	 * Both view models are shared by several handlers, each of which calls setModel right before
	 * saving, so whatever model a previous handler left behind is overwritten.
	 */
	private MoedaViewModel moedaViewModel = new MoedaViewModel();
	private CotacaoViewModel cotacaoViewModel = new CotacaoViewModel();
	/**
	 * The filters are attached to their viewers in createPartControl and get their search text
	 * from the key listener on txtBusca.
	 */
	private MoedaFilter moedafilter = new MoedaFilter();
	private CotacaoFilter cotacaoFilter = new CotacaoFilter();
	private Text txtBusca;
	private Table tableMoedas;
	private TableViewer tvMoedas;

	private Action actionAtualizarLista;
	private Action actionInserirNovo;
	private TabFolder tabFolder;

	private TableViewer tvCotacoes;

	public MoedaCotacaoView() {
		createActions();
	}

	/**
	 * Only builds the actions; they are added to the form toolbar at the end of createPartControl.
	 */
	private void createActions() {
		actionAtualizarLista = new Action("Atualizar listas") {
			@Override
			public void run() {
				// Index 0 is the quotations tab because its TabItem is created first; setInput
				// replaces the list with a fresh findAll result before the viewer is refreshed.
				if (tabFolder.getSelectionIndex() == 0) {
					tvCotacoes.setInput(cotacaoViewModel.findAll());
					tvCotacoes.refresh();
				} else {
					tvMoedas.setInput(moedaViewModel.findAll());
					tvMoedas.refresh();
				}
			}
		};
		actionAtualizarLista
				.setImageDescriptor(ResourceManager.getPluginImageDescriptor("funcoes/refresh16.png")); //$NON-NLS-1$
		actionInserirNovo = new Action("Inserir nova cotação/moeda") {
			@Override
			public void run() {
				// Guards the case where the action runs before createPartControl has created the
				// tab folder.
				if (tabFolder != null) {
					if (tabFolder.getSelectionIndex() == 0) {
						CotacaoDialog vd = new CotacaoDialog();
						if (vd.open() == Dialog.OK) {
							// A new local view model shadows the field, so saving a new quotation
							// leaves the field's model unchanged.
							CotacaoViewModel cotacaoViewModel = new CotacaoViewModel();
							cotacaoViewModel.setModel(vd.getCotacao());
							// The success notice appears only when the save status is OK, but the
							// list is reloaded either way.
							if (cotacaoViewModel.salvarRegistro().isOK()) {
								NotifierHelper.notifySuccess("Salvo com sucesso", "A Cotação foi salva com sucesso.");
							}
							// The refresh reloads the current tab, which is still the quotations
							// tab here.
							actionAtualizarLista.run();
						}
					} else {
						MoedaDialog vd = new MoedaDialog();
						if (vd.open() == Dialog.OK) {
							// Unlike the quotation branch, the shared field view model is reused,
							// replacing whatever model it held.
							moedaViewModel.setModel(vd.getMoeda());
							if (moedaViewModel.salvarRegistro().isOK()) {
								NotifierHelper.notifySuccess("Salvo com sucesso", "A moeda foi salva com sucesso.");
							}
							actionAtualizarLista.run();
						}
					}
				}
			}
		};
		actionInserirNovo
				.setImageDescriptor(ResourceManager.getPluginImageDescriptor("funcoes/plus16.png")); //$NON-NLS-1$
	}

	@Override
	public void createPartControl(Composite parent) {

		Form frmNewForm = formToolkit.createForm(parent);
		frmNewForm.setImage(ResourceManager.getPluginImage("moeda/moeda_32x.png")); //$NON-NLS-1$
		formToolkit.paintBordersFor(frmNewForm);
		frmNewForm.setText("Cotação/Moeda"); //$NON-NLS-1$
		// Two columns: the search label and text share the first row, and the tab folder below
		// spans both.
		frmNewForm.getBody().setLayout(new GridLayout(2, false));

		Label lblBusca = new Label(frmNewForm.getBody(), SWT.NONE);
		lblBusca.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblBusca, true, true);
		lblBusca.setText("Busca"); //$NON-NLS-1$

		txtBusca = new Text(frmNewForm.getBody(), SWT.BORDER | SWT.SEARCH);
		// Only the filter of the visible tab receives the text; the other tab's filter keeps the
		// text it had when last updated.
		txtBusca.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(final KeyEvent e) {
				if (tabFolder.getSelectionIndex() == 0) {
					cotacaoFilter.setSearchText(txtBusca.getText());
					tvCotacoes.refresh();
				} else {
					moedafilter.setSearchText(txtBusca.getText());
					tvMoedas.refresh();
				}
			}
		});
		txtBusca.setMessage("Filtro..."); //$NON-NLS-1$
		GridData gdtxtBusca = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		// Fixes the preferred width at 350 pixels even though the cell grabs extra horizontal
		// space.
		gdtxtBusca.widthHint = 350;
		txtBusca.setLayoutData(gdtxtBusca);
		formToolkit.adapt(txtBusca, true, true);

		tabFolder = new TabFolder(frmNewForm.getBody(), SWT.NONE);
		// Switching tabs reloads the newly selected tab from its view model.
		tabFolder.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				actionAtualizarLista.run();
			}
		});
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		formToolkit.adapt(tabFolder);
		formToolkit.paintBordersFor(tabFolder);

		TabItem tbtmCotacoes = new TabItem(tabFolder, SWT.NONE);
		tbtmCotacoes.setText("Cotações"); //$NON-NLS-1$
		tbtmCotacoes.setImage(ResourceManager.getPluginImage("produto/tabelaPreco16.png")); //$NON-NLS-1$

		Composite compositeCotacoes = formToolkit.createComposite(tabFolder, SWT.NONE);
		tbtmCotacoes.setControl(compositeCotacoes);
		formToolkit.paintBordersFor(compositeCotacoes);
		compositeCotacoes.setLayout(new GridLayout(1, false));

		tvCotacoes = new TableViewer(compositeCotacoes, SWT.BORDER | SWT.FULL_SELECTION);
		tvCotacoes.addFilter(cotacaoFilter);

		Table tableCotacoes = tvCotacoes.getTable();
		// A plain mouse listener on the table; it reads the viewer's current selection, which the
		// click has already set.
		tableCotacoes.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(final MouseEvent e) {
				Cotacao cotacao = (Cotacao) SelectionHelper.getObject(tvCotacoes.getSelection());
				if (cotacao != null) {
					CotacaoDialog vd = new CotacaoDialog(cotacao);
					if (vd.open() == Dialog.OK) {
						// The save status is ignored here, so no notice is shown, and the list is
						// reloaded either way.
						cotacaoViewModel.setModel(vd.getCotacao());
						cotacaoViewModel.salvarRegistro();
						actionAtualizarLista.run();
					}
				}
			}
		});
		tableCotacoes.setHeaderVisible(true);
		tableCotacoes.setLinesVisible(true);
		tableCotacoes.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		tvCotacoes.setContentProvider(ArrayContentProvider.getInstance());
		formToolkit.paintBordersFor(tableCotacoes);

		TableViewerColumn tcvDataCotacao = new TableViewerColumn(tvCotacoes, SWT.NONE);
		tcvDataCotacao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(final Object element) {
				// A null element yields an empty cell instead of failing on the cast.
				return element == null ? "" : FormatterHelper.formatDate(((Cotacao) element).getDataCotacao());
			}
		});
		TableColumn tblcmANTT = tcvDataCotacao.getColumn();
		tblcmANTT.setWidth(100);
		tblcmANTT.setText("Data Cotação"); //$NON-NLS-1$

		TableViewerColumn tcvMoeda = new TableViewerColumn(tvCotacoes, SWT.NONE);
		tcvMoeda.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(final Object element) {
				return element == null ? "" : ((Cotacao) element).getMoeda().getDescricao();
			}
		});
		TableColumn tblcmPlaca = tcvMoeda.getColumn();
		tblcmPlaca.setWidth(100);
		tblcmPlaca.setText("Moeda"); //$NON-NLS-1$

		TableViewerColumn tcvValor = new TableViewerColumn(tvCotacoes, SWT.NONE);
		tcvValor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(final Object element) {
				// Built for every cell with the default locale's currency format; the
				// fraction-digit preference is read on each render, so a changed preference shows
				// on the next refresh. With a preference of 2, a value of 5.1234 is shown with at
				// most two decimals.
				NumberFormat formatter = NumberFormat.getCurrencyInstance();
				formatter.setMaximumFractionDigits(PreferenciaHelper.getNumeroCasasAposVirgulaMoeda());
				return element == null ? "" : formatter.format(((Cotacao) element).getValor());
			}
		});
		TableColumn tblcmMunicipio = tcvValor.getColumn();
		tblcmMunicipio.setWidth(100);
		tblcmMunicipio.setText("Valor"); //$NON-NLS-1$

		TabItem tbtmMoeda = new TabItem(tabFolder, SWT.NONE);
		tbtmMoeda.setText("Moedas"); //$NON-NLS-1$
		// This icon comes from ImageCache, while the other tab and the form use ResourceManager.
		tbtmMoeda.setImage(ImageCache.getImage("moeda/moeda_16x.png")); //$NON-NLS-1$

		Composite compositeMoeda = formToolkit.createComposite(tabFolder, SWT.NONE);
		tbtmMoeda.setControl(compositeMoeda);
		formToolkit.paintBordersFor(compositeMoeda);
		compositeMoeda.setLayout(new GridLayout(1, false));

		tvMoedas = new TableViewer(compositeMoeda, SWT.BORDER | SWT.FULL_SELECTION);
		tvMoedas.addFilter(moedafilter);
		// Unlike the quotation table, this uses the viewer's double-click event and takes the
		// selection from the event itself.
		tvMoedas.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(final DoubleClickEvent event) {
				// An empty selection gives null and the handler returns without opening a dialog.
				Moeda selecionado = (Moeda) SelectionHelper.getObject(event.getSelection());
				if (selecionado == null) {
					return;
				}
				MoedaDialog vd = new MoedaDialog(selecionado);
				if (vd.open() == Dialog.OK) {
					moedaViewModel.setModel(vd.getMoeda());
					moedaViewModel.salvarRegistro();
					actionAtualizarLista.run();
				}
			}
		});
		tvMoedas.setContentProvider(ArrayContentProvider.getInstance());

		tableMoedas = tvMoedas.getTable();
		tableMoedas.setToolTipText("Dê um duplo clique para editar");
		tableMoedas.setLinesVisible(true);
		tableMoedas.setHeaderVisible(true);
		tableMoedas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		formToolkit.paintBordersFor(tableMoedas);

		TableViewerColumn tvcCodigo = new TableViewerColumn(tvMoedas, SWT.NONE);
		// Constructing the sorter is enough to hook it to the column; getValue supplies the sort
		// key. Ids are compared as text, so 10 sorts before 9.
		new TableViewerColumnSorter(tvcCodigo) {
			@Override
			protected Object getValue(final Object o) {
				return ((Moeda) o).getId().toString();
			}
		};
		tvcCodigo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(final Object element) {
				// There is no null check here, unlike the quotation columns.
				return ((Moeda) element).getId().toString();
			}
		});
		TableColumn tblclmnNomeFantasia = tvcCodigo.getColumn();
		tblclmnNomeFantasia.setWidth(100);
		tblclmnNomeFantasia.setText("Código");

		TableViewerColumn tvcDescricao = new TableViewerColumn(tvMoedas, SWT.NONE);
		new TableViewerColumnSorter(tvcDescricao) {
			@Override
			protected Object getValue(final Object o) {
				return ((Moeda) o).getDescricao();
			}
		};
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(final Object element) {
				return ((Moeda) element).getDescricao();
			}
		});
		TableColumn tblclmnDescricao = tvcDescricao.getColumn();
		tblclmnDescricao.setWidth(500);
		tblclmnDescricao.setText("Descrição");

		// The context menu is attached only to the currency table; quotations have no deactivate
		// option.
		Menu menu = new Menu(tableMoedas);
		tableMoedas.setMenu(menu);

		MenuItem mntmDesativarMoeda = new MenuItem(menu, SWT.NONE);
		mntmDesativarMoeda.setText("Desativar moeda");
		mntmDesativarMoeda.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				Moeda moeda = (Moeda) SelectionHelper.getObject(tvMoedas.getSelection());
				if (moeda == null) {
					return;
				}
				moedaViewModel.setModel(moeda);
				// The list is reloaded and the notice shown only when deactivation returns an OK
				// status; otherwise nothing changes on screen.
				if (moedaViewModel.excluirDesativarRegistro().isOK()) {
					actionAtualizarLista.run();
					NotifierHelper.notifySuccess("Desativada com sucesso", "A moeda foi desativada com sucesso!");
				}
			}
		});
		mntmDesativarMoeda.setImage(ImageEnum.ICONE_REMOVER.getImage());
		// Both tables are loaded once here; later reloads affect only the selected tab.
		tvCotacoes.setInput(cotacaoViewModel.findAll());
		tvMoedas.setInput(moedaViewModel.findAll());
		frmNewForm.getToolBarManager().add(actionAtualizarLista);
		frmNewForm.getToolBarManager().add(actionInserirNovo);
		// Forces the toolbar to rebuild so that the two actions just added appear.
		frmNewForm.getToolBarManager().update(true);

	}

	@Override
	public void setFocus() {
		// Each time the view gets focus, the selected tab is reloaded from its view model.
		actionAtualizarLista.run();
	}

}
