/*
 * Shows consumption cards in a table inside a form and lets the user add one card, add several,
 * edit one by double-click, and deactivate one from a context menu. The actions are built in the
 * constructor, before createPartControl creates the widgets, so the shared refresh action checks
 * that the table exists and is not disposed before reloading it from the view model. The
 * single-card add and the edit paths call EntityManagerHelper.revertChanges when their dialog is
 * not closed with OK, and both then reload the table.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.CartaoConsumoViewModel;
import br.com.velvonor.ecf.dominio.modelo.cartaoConsumo.CartaoConsumo;
import br.com.velvonor.ecf.telas.dialogs.AdicionarVariasMesasCartoesDialog;
import br.com.velvonor.ecf.telas.dialogs.CartaoConsumoDialog;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

public class CartaoConsumoView extends ViewPart {
	public static final String ID = "br.com.velvonor.ecf.telas.views.CartaoConsumoView";

	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * One view model serves two purposes: it supplies the list query in the refresh action, and it
	 * performs the deactivation, which acts on the card set on it just before.
	 */
	private CartaoConsumoViewModel viewModel = new CartaoConsumoViewModel();
	
	private Action actionAdicionar;
	private Action actionAtualizar;
	private Action actionAdicionarVariosCartoes;
	private TableViewer tvCartoes;

	/**
	 * The actions are made here so they exist before createPartControl adds them to the toolbar
	 * and before setFocus runs the refresh.
	 */
	public CartaoConsumoView() {
		createActions();
	}

	private void createActions() {
		actionAdicionar = new Action("Adicionar cartão de consumo") {
			@Override
			public void run() {
				CartaoConsumoDialog dialog = new CartaoConsumoDialog();
				// Any result other than OK, such as Cancel or closing the window, calls
				// revertChanges. The table is reloaded in both cases, so it shows what findAll
				// returns afterward.
				if (dialog.open() != Window.OK) {
					EntityManagerHelper.revertChanges();
				}
				actionAtualizar.run();
			}
		};
		actionAdicionar.setImageDescriptor(ImageEnum.ICONE_ADICIONAR.getImageDescriptor());

		actionAtualizar = new Action("Atualizar tabela") {
			@Override
			public void run() {
				// tvCartoes is null until createPartControl runs, and its table may already be
				// disposed when the view closes. In either case the reload is skipped.
				if (tvCartoes != null && !tvCartoes.getTable().isDisposed()) {
					// setInput replaces the whole row list with a fresh findAll result, and
					// refresh then redraws the labels of those rows.
					tvCartoes.setInput(viewModel.findAll());
					tvCartoes.refresh();
				}
			}
		};
		actionAtualizar.setImageDescriptor(ImageEnum.ICONE_RECARREGAR.getImageDescriptor());

		actionAdicionarVariosCartoes = new Action("Adicionar Vários Cartões") {
			@Override
			public void run() {
				// Unlike the single add, the table is reloaded only when the dialog returns OK,
				// and no revert is made when it does not.
				AdicionarVariasMesasCartoesDialog dialog = new AdicionarVariasMesasCartoesDialog(true);
				if (dialog.open() == Window.OK) {
					actionAtualizar.run();
				}
			}
		};
		actionAdicionarVariosCartoes
				.setImageDescriptor(ResourceManager.getPluginImageDescriptor("cadastrarVarios/engrenagem16.png"));
	}

	@Override
	public void createPartControl(Composite parent) {
		// A FillLayout container holds the form, whose body is a one-column grid so the table can
		// take all of it.
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new FillLayout(SWT.HORIZONTAL));

		Form frmCartesDeConsumo = formToolkit.createForm(container);
		frmCartesDeConsumo.setImage(ResourceManager.getPluginImage("cartaoConsumo/cartaoConsumo32.png"));
		formToolkit.paintBordersFor(frmCartesDeConsumo);
		frmCartesDeConsumo.setText("Cartões de Consumo");
		frmCartesDeConsumo.getBody().setLayout(new GridLayout(1, false));

		// ArrayContentProvider takes the list passed to setInput and shows each element as one
		// row.
		tvCartoes = new TableViewer(frmCartesDeConsumo.getBody(), SWT.BORDER | SWT.FULL_SELECTION);
		tvCartoes.setContentProvider(ArrayContentProvider.getInstance());

		Table tableCartoes = tvCartoes.getTable();
		tableCartoes.setLinesVisible(true);
		tableCartoes.setHeaderVisible(true);
		// The double-click is caught by the table's mouse listener, and the card edited is the
		// first element of the viewer's current selection. With nothing selected the handler
		// returns without opening a dialog.
		tableCartoes.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent e) {
				IStructuredSelection selecao = ((IStructuredSelection) tvCartoes.getSelection());
				if (selecao.isEmpty())
					return;

				CartaoConsumoDialog dialog = new CartaoConsumoDialog((CartaoConsumo) selecao.getFirstElement());
				// Same rule as the add action: a dialog not closed with OK calls revertChanges,
				// and the table reloads afterward either way.
				if (dialog.open() != Window.OK) {
					EntityManagerHelper.revertChanges();
				}
				actionAtualizar.run();
			}
		});

		tableCartoes.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(tableCartoes);

		TableViewerColumn tvcNumeroInterno = new TableViewerColumn(tvCartoes, SWT.NONE);

		@SuppressWarnings("unused")
		TableViewerColumnSorter numeroInternoSorter = new TableViewerColumnSorter(tvcNumeroInterno) {
			@Override
			protected Object getValue(Object o) {
				CartaoConsumo cartao = (CartaoConsumo) o;
				if (cartao.getNumeroInterno() != null) {
					return Long.valueOf(cartao.getNumeroInterno().longValue());
				}

				// A missing internal number sorts as the smallest long value, so it compares
				// against the number values returned by the other rows.
				return Long.valueOf(Long.MIN_VALUE);
			}
		};

		tvcNumeroInterno.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				CartaoConsumo cartao = (CartaoConsumo) element;
				if (cartao.getNumeroInterno() != null) {
					return cartao.getNumeroInterno().toString();
				}

				return "";
			}
		});

		TableColumn tblclmnNumeroInterno = tvcNumeroInterno.getColumn();
		tblclmnNumeroInterno.setWidth(110);
		tblclmnNumeroInterno.setText("Número Interno");

		TableViewerColumn tvcCodigoBarras = new TableViewerColumn(tvCartoes, SWT.NONE);

		@SuppressWarnings("unused")
		TableViewerColumnSorter codigoBarrasSorter = new TableViewerColumnSorter(tvcCodigoBarras) {
			@Override
			protected Object getValue(Object o) {
				CartaoConsumo cartao = (CartaoConsumo) o;
				if (cartao.getNumeroExterno() != null) {
					return cartao.getNumeroExterno();
				}

				return "";
			}
		};

		tvcCodigoBarras.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				CartaoConsumo cartao = (CartaoConsumo) element;
				if (cartao.getNumeroExterno() != null) {
					return cartao.getNumeroExterno();
				}

				return "";
			}
		});

		TableColumn tblclmnCodigoBarras = tvcCodigoBarras.getColumn();
		tblclmnCodigoBarras.setWidth(140);
		tblclmnCodigoBarras.setText("Código de Barras");

		// The observation column has a label but no sorter, and a null observation shows as blank.
		TableViewerColumn tvcObservacao = new TableViewerColumn(tvCartoes, SWT.NONE);
		tvcObservacao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				CartaoConsumo cartao = (CartaoConsumo) element;

				return cartao.getObservacao() != null ? cartao.getObservacao() : "";
			}
		});

		TableColumn tblclmnObservao = tvcObservacao.getColumn();
		tblclmnObservao.setWidth(201);
		tblclmnObservao.setText("Observação");

		// Context menu on the table with one entry, which deactivates the first selected card
		// after a yes/no question.
		Menu menu = new Menu(tableCartoes);
		tableCartoes.setMenu(menu);

		MenuItem mntmDesativar = new MenuItem(menu, SWT.NONE);
		mntmDesativar.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmDesativar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection selecao = (IStructuredSelection) tvCartoes.getSelection();
				if (selecao.isEmpty()) {
					return;
				}

				final CartaoConsumo cartao = (CartaoConsumo) selecao.getFirstElement();
				// The value YES_ID is compared as the "yes" answer of the helper; any other answer
				// leaves the card unchanged.
				if (MessageHelper.openQuestionYesNo("Deseja desativar o cartão selecionado?") == IDialogConstants.YES_ID) {
					// The card is set on the view model first because desativar takes no argument
					// and acts on that stored card. The table reload and the success notice follow
					// it.
					viewModel.setCartaoConsumo(cartao);
					viewModel.desativar();
					actionAtualizar.run();
					NotifierHelper.notifySuccess("Cartão desativado", "O cartão de consumo foi desativado com sucesso");
				}
			}
		});
		mntmDesativar.setText("Desativar");

		// Toolbar order is add several, add one, refresh. update(true) forces the toolbar to
		// rebuild so the three actions appear.
		frmCartesDeConsumo.getToolBarManager().add(actionAdicionarVariosCartoes);
		frmCartesDeConsumo.getToolBarManager().add(actionAdicionar);
		frmCartesDeConsumo.getToolBarManager().add(actionAtualizar);
		frmCartesDeConsumo.getToolBarManager().update(true);
	}

	@Override
	public void setFocus() {
		// The refresh is queued on the UI thread rather than run at once, so it happens after the
		// focus change finishes. The action's own null and disposed check covers a view that
		// closes before the queued refresh runs.
		Display.getDefault().asyncExec(() -> {
			actionAtualizar.run();
		});
	}
}
