/*
 * Lists tables (Mesa) from MesaService in a form table. The user can add one, add several at once,
 * edit one by double-click, or disable one from the context menu. The actions are created in the
 * constructor and refer to tvMesas, which is assigned only in createPartControl, so they must not
 * run before it. Each dialog that closes with OK triggers actionAtualizar, which reloads the whole
 * list from the service. createPartControl sets no input itself; rows come from setFocus, which
 * reloads them on every focus.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.services.MesaService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.mesa.Mesa;
import br.com.velvonor.ecf.telas.dialogs.AdicionarVariasMesasCartoesDialog;
import br.com.velvonor.ecf.telas.dialogs.CadastrarMesaDialog;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;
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

public class MesaView extends ViewPart {
    public static final String ID = "br.com.velvonor.ecf.telas.views.MesaView";
    private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
    /**
     * Shared by listing and saving; salvar persists whatever Mesa was last passed to setMesa.
     */
    private MesaService service = new MesaService();
    private Action actionAtualizar;
    private Action actionAdicionar;
    private Action actionAdicionarVariasMesas;
    private TableViewer tvMesas;

    public MesaView() {
        // tvMesas is still null here, so none of these actions can run until the part control
        // exists.
        createActions();
    }

    private void createActions() {
        actionAtualizar = new Action("Atualizar") {
            @Override
            public void run() {
                // Replaces the input with a fresh list from the service, so edits made in a dialog
                // become visible.
                tvMesas.setInput(service.findAll());
                tvMesas.refresh();
            }
        };
        actionAtualizar.setImageDescriptor(ImageEnum.ICONE_RECARREGAR.getImageDescriptor());

        actionAdicionar = new Action("Adicionar") {
            @Override
            public void run() {
                CadastrarMesaDialog dialog = new CadastrarMesaDialog();
                // Reloads only when the dialog closes with OK; Cancel leaves the current rows in
                // place.
                if (dialog.open() == Dialog.OK) actionAtualizar.run();
            }
        };
        actionAdicionar.setImageDescriptor(ImageEnum.ICONE_ADICIONAR.getImageDescriptor());

        actionAdicionarVariasMesas = new Action("Cadastrar Várias Mesas") {
            @Override
            public void run() {
                AdicionarVariasMesasCartoesDialog dialog = new AdicionarVariasMesasCartoesDialog(false);
                // As with a single add, the list is reloaded only when the bulk dialog returns OK.
                if (dialog.open() == Dialog.OK) actionAtualizar.run();
            }
        };
        actionAdicionarVariasMesas.setImageDescriptor(ResourceManager.getPluginImageDescriptor("cadastrarVarios/engrenagem16.png"));

    }

    @Override
    public void createPartControl(Composite parent) {
        // The layout goes on the parent itself, with no inner composite, so the form fills the
        // whole view.
        parent.setLayout(new FillLayout(SWT.HORIZONTAL));

        Form frmMesas = formToolkit.createForm(parent);
        frmMesas.setImage(ResourceManager.getPluginImage("mesa/mesa32.png"));
        formToolkit.paintBordersFor(frmMesas);
        frmMesas.setText("Mesas");
        // A single column, so the table alone fills the body.
        frmMesas.getBody().setLayout(new GridLayout(1, false));

        tvMesas = new TableViewer(frmMesas.getBody(), SWT.BORDER | SWT.FULL_SELECTION);
        tvMesas.setContentProvider(ArrayContentProvider.getInstance());
        Table tableMesas = tvMesas.getTable();
        // Listens on the raw Table instead of the viewer; the first click of the double-click has
        // already set the viewer selection that is read here.
        tableMesas.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDoubleClick(MouseEvent e) {
                IStructuredSelection selecao = (IStructuredSelection) tvMesas.getSelection();
                // A double-click on an empty area leaves the selection empty, and the handler
                // returns without opening the dialog.
                if (selecao.isEmpty()) return;
                // The table has no SWT.MULTI style, so at most one row is selected and the first
                // element is that row.
                CadastrarMesaDialog dialog = new CadastrarMesaDialog((Mesa) selecao.getFirstElement());
                if (dialog.open() == Dialog.OK) actionAtualizar.run();
            }
        });
        tableMesas.setLinesVisible(true);
        tableMesas.setHeaderVisible(true);
        tableMesas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        formToolkit.paintBordersFor(tableMesas);

        // Only the description and location columns get sorters; code and number keep the order
        // from the service.
        TableViewerColumn tvcCodigo = new TableViewerColumn(tvMesas, SWT.NONE);
        tvcCodigo.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                // The Código column shows the Mesa id.
                return ((Mesa) element).getId().toString();
            }
        });
        TableColumn tblclmnCdigo = tvcCodigo.getColumn();
        tblclmnCdigo.setWidth(100);
        tblclmnCdigo.setText("Código");

        TableViewerColumn tvcNumero = new TableViewerColumn(tvMesas, SWT.NONE);
        tvcNumero.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return ((Mesa) element).getNumero().toString();
            }
        });
        TableColumn tblclmnNmero = tvcNumero.getColumn();
        tblclmnNmero.setWidth(100);
        tblclmnNmero.setText("Número");

        TableViewerColumn tvcDescricao = new TableViewerColumn(tvMesas, SWT.NONE);
        new TableViewerColumnSorter(tvcDescricao) {
            @Override
            protected String getValue(Object o) {
                // A null description sorts as the empty string, ahead of any non-empty text.
                return ((Mesa) o).getDescricao() != null ? ((Mesa) o).getDescricao() : "";
            }
        };
        tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return ((Mesa) element).getDescricao();
            }
        });
        TableColumn tblclmnDescricao = tvcDescricao.getColumn();
        tblclmnDescricao.setWidth(160);
        tblclmnDescricao.setText("Descrição");

        TableViewerColumn tvcLocalizacao = new TableViewerColumn(tvMesas, SWT.NONE);
        new TableViewerColumnSorter(tvcLocalizacao) {
            @Override
            protected String getValue(Object o) {
                // A null location sorts as the empty string, so those rows come first in ascending
                // order.
                return ((Mesa) o).getLocalizacao() != null ? ((Mesa) o).getLocalizacao() : "";
            }
        };
        tvcLocalizacao.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                Mesa mesa = (Mesa) element;
                return mesa.getLocalizacao();
            }
        });
        TableColumn tblclmnLocalizacao = tvcLocalizacao.getColumn();
        tblclmnLocalizacao.setWidth(150);
        tblclmnLocalizacao.setText("Localização");

        Menu menu = new Menu(tableMesas);
        tableMesas.setMenu(menu);

        MenuItem mntmDesativar = new MenuItem(menu, SWT.NONE);
        mntmDesativar.setImage(ImageEnum.ICONE_REMOVER.getImage());
        // The disable flow runs in this order: confirm, mark inactive, hand the mesa to the
        // service, save, reload, notify.
        mntmDesativar.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                IStructuredSelection selecao = (IStructuredSelection) tvMesas.getSelection();
                if (selecao.isEmpty()) return;
                Mesa mesa = (Mesa) selecao.getFirstElement();
                // Only a YES answer proceeds; any other answer leaves the mesa untouched.
                if (MessageHelper.openQuestionYesNo("Deseja desativar a mesa selecionada?") == IDialogConstants.YES_ID) {
                    // Changes the same object the table is showing; setMesa then hands it to the
                    // service so that salvar persists it.
                    mesa.setAtiva(false);
                    service.setMesa(mesa);
                    service.salvar();
                    // Reloads from the service so the table reflects the saved state instead of
                    // the edited in-memory object.
                    actionAtualizar.run();
                    NotifierHelper.notifySuccess("Mesa desativada", "A mesa foi desativada com sucesso!");
                }
            }
        });
        mntmDesativar.setText("Desativar");

        frmMesas.getToolBarManager().add(actionAtualizar);
        frmMesas.getToolBarManager().add(actionAdicionarVariasMesas);
        frmMesas.getToolBarManager().add(actionAdicionar);
        // Forces the toolbar to rebuild so that the three actions appear in the order refresh, add
        // several, add.
        frmMesas.getToolBarManager().update(true);
    }

    @Override
    public void setFocus() {
        // The only place the table is filled: it runs on each focus, including the first
        // activation of the view.
        actionAtualizar.run();
    }
}
