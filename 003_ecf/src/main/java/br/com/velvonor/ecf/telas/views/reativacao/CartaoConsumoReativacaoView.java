/*
 * Shows the deactivated consumption cards in a workbench view and lets the user edit or reactivate
 * them. The "Atualizar tabela" action is the single reload path: it puts
 * service.findAllDesativados() into the table, and the toolbar button, setFocus, the double-click
 * editor and the Reativar menu item all call it. The constructor must build that action before
 * createPartControl adds it to the form toolbar. Its run method reads tvCartoes, which is only
 * assigned in createPartControl.
 */
package br.com.velvonor.ecf.telas.views.reativacao;

import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.services.CartaoConsumoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.cartaoConsumo.CartaoConsumo;
import br.com.velvonor.ecf.telas.dialogs.CartaoConsumoDialog;
import br.com.velvonor.ecf.telas.notifier.cache.ImageCache;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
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

public class CartaoConsumoReativacaoView extends ViewPart {

	/**
	 * Matches the fully qualified name of this class.
	 */
	public static final String ID = "br.com.velvonor.ecf.telas.views.reativacao.CartaoConsumoReativacaoView"; //$NON-NLS-1$

	/**
	 * Built on the default display when the view is constructed, before any parent widget exists;
	 * it creates the form and paints borders for the form and the table.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * One service instance serves every reactivation; the card given to setCartaoConsumo stays in
	 * it for the following reativar call.
	 */
	private CartaoConsumoService service = new CartaoConsumoService();
	private Action actionAtualizar;
	private TableViewer tvCartoes;

	/**
	 * The action is created here so it already exists when createPartControl adds it to the
	 * toolbar and when any listener runs it.
	 */
	public CartaoConsumoReativacaoView() {
		createActions();
	}

	private void createActions() {
		actionAtualizar = new Action("Atualizar tabela") {
			@Override
			public void run() {
				// Replaces the whole table input with the list just fetched; ArrayContentProvider
				// accepts either an array or a collection.
				tvCartoes.setInput(service.findAllDesativados());
				tvCartoes.refresh();
			};
		};
		actionAtualizar.setImageDescriptor(ImageEnum.ICONE_RECARREGAR.getImageDescriptor());
	}

	@Override
	public void createPartControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		// FillLayout lets the single form fill the whole view area.
		container.setLayout(new FillLayout(SWT.HORIZONTAL));

		Form frmCartesDeConsumo = formToolkit.createForm(container);
		frmCartesDeConsumo.setImage(ResourceManager.getPluginImage("cartaoConsumo/cartaoConsumo32.png"));
		formToolkit.paintBordersFor(frmCartesDeConsumo);
		frmCartesDeConsumo.setText("Reativação de Cartões de Consumo");
		// A one-column grid, so the table's FILL/grab GridData gives it all of the form body.
		frmCartesDeConsumo.getBody().setLayout(new GridLayout(1, false));

		// FULL_SELECTION selects the whole row, so a click in any column selects the card.
		tvCartoes = new TableViewer(frmCartesDeConsumo.getBody(), SWT.BORDER | SWT.FULL_SELECTION);
		tvCartoes.setContentProvider(ArrayContentProvider.getInstance());
		Table tableCartoes = tvCartoes.getTable();
		tableCartoes.setLinesVisible(true);
		tableCartoes.setHeaderVisible(true);
		tableCartoes.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				IStructuredSelection selecao = (IStructuredSelection) tvCartoes.getSelection();
				// A double-click on empty table space leaves the selection empty, and nothing is
				// opened.
				if (selecao.isEmpty())
					return;

				// Abre a dialog para edição do registro selecionado.
				CartaoConsumoDialog dialog = new CartaoConsumoDialog((CartaoConsumo) selecao.getFirstElement());
				dialog.open();
				// Reloads once open returns, whatever button closed the dialog, so any change made
				// there shows in the list.
				actionAtualizar.run();
			}
		});
		tableCartoes.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(tableCartoes);

		TableViewerColumn tvcNumeroInterno = new TableViewerColumn(tvCartoes, SWT.NONE);
		// Header-click sorting uses getValue as the key; a card with no internal number sorts by
		// an empty string.
		new TableViewerColumnSorter(tvcNumeroInterno) {
			@Override
			protected Object getValue(Object o) {
				CartaoConsumo cartao = (CartaoConsumo) o;
				if (cartao.getNumeroInterno() != null) {
					return cartao.getNumeroInterno();
				}
				return "";
			}
		};
		tvcNumeroInterno.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				CartaoConsumo cartao = (CartaoConsumo) element;
				if (cartao.getNumeroInterno() != null) {
					// The number is turned into text, and a null number shows as an empty cell.
					return cartao.getNumeroInterno().toString();
				}
				return "";
			}
		});
		TableColumn tblclmnNumeroInterno = tvcNumeroInterno.getColumn();
		tblclmnNumeroInterno.setWidth(100);
		tblclmnNumeroInterno.setText("Número Interno");

		TableViewerColumn tvcCodigoBarras = new TableViewerColumn(tvCartoes, SWT.NONE);
		new TableViewerColumnSorter(tvcCodigoBarras) {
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

		// This column has no TableViewerColumnSorter, so clicking its header does not reorder
		// rows.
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

		Menu menu = new Menu(tableCartoes);
		tableCartoes.setMenu(menu);

		MenuItem mntmReativar = new MenuItem(menu, SWT.NONE);
		mntmReativar.setImage(ImageCache.getImage("redo/redo16.png"));
		mntmReativar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection selecao = (IStructuredSelection) tvCartoes.getSelection();
				if (selecao.isEmpty())
					return;

				CartaoConsumo cartao = (CartaoConsumo) selecao.getFirstElement();
				// Only YES_ID continues; a No answer or a closed dialog leaves the card unchanged.
				int operacao = MessageHelper.openQuestionYesNo("Deseja ativar o cartão selecionado?");
				if (operacao == IDialogConstants.YES_ID) {
					// The card must be set on the service before reativar, which works on the card
					// the service currently holds.
					service.setCartaoConsumo(cartao);
					service.reativar();
					// Reloads the deactivated list before the success notice, so the table already
					// reflects the change when it appears.
					actionAtualizar.run();
					NotifierHelper.notifySuccess("Cartão reativado", "O cartão de consumo foi reativado com sucesso!");
				}
			}
		});
		mntmReativar.setText("Reativar");

		frmCartesDeConsumo.getToolBarManager().add(actionAtualizar);
		// update(true) forces the form toolbar to rebuild, so the newly added action shows as a
		// button.
		frmCartesDeConsumo.getToolBarManager().update(true);
	}

	@Override
	public void setFocus() {
		// Each time the view gains focus the list is fetched again; this is also what first fills
		// the table.
		actionAtualizar.run();
	}
}
