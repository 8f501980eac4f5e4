/*
 * Lists deactivated accounts in a filterable table, opens one in its editor on double-click, and
 * reactivates the selected one from a right-click menu. createPartControl builds the form, the
 * filter field, a six-column table, the menu and a toolbar reload action, then runs that action
 * once to load the data. The reload action is the one path that fetches data. setFocus and a
 * successful reactivation both call it, so the list is fetched again each time. The filter object
 * is shared by the text field's listener and the table viewer. Typing only changes the filter and
 * refreshes the viewer, with no new fetch.
 */
package br.com.velvonor.ecf.telas.views.reativacao;

import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.ContaViewModel;
import br.com.velvonor.ecf.dominio.modelo.conta.Conta;
import br.com.velvonor.ecf.telas.editors.VelvonorEditor;
import br.com.velvonor.ecf.telas.editors.editorsInput.ContaEditorInput;
import br.com.velvonor.ecf.telas.filtros.ContaFilter;

import de.ralfebert.rcputils.tables.ColumnBuilder;
import de.ralfebert.rcputils.tables.TableViewerBuilder;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.ResourceManager;

public class ContasReativarView extends ViewPart {

    /**
     * Identifier string for this view, equal to the fully qualified class name.
     */
    public static final String ID = "br.com.velvonor.ecf.telas.views.reativacao.ContasReativarView";
    /**
     * Toolkit on the default display; it creates the form and adapts each widget so it takes the
     * form's colours and borders.
     */
    private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
    private Text txtFiltro;
    /**
     * Gives the deactivated list and does the reactivation; reativarRegistro works on whatever
     * account was last passed to setConta.
     */
    private ContaViewModel viewModel = new ContaViewModel();
    /**
     * Built by createActions. It must exist before setFocus runs, because setFocus calls run on it
     * directly.
     */
    private Action actionAtualizar;
    private TableViewerBuilder tvbContas;
    private ContaFilter filtro = new ContaFilter();

    public ContasReativarView() {
        this.filtro = new ContaFilter();
    }

    /**
     * Builds the reload action. It replaces the table's whole input with a fresh list, so any
     * selection is based on the new objects.
     */
    private void createActions() {
        this.actionAtualizar = new Action() {
            public void run() {
                tvbContas.setInput(viewModel.findAllDesativados());
                // The explicit refresh reapplies the current filter to the new input.
                tvbContas.getTableViewer().refresh();
            }
        };
        this.actionAtualizar.setImageDescriptor(ImageEnum.ICONE_RECARREGAR.getImageDescriptor());
    }

    /**
     * Create contents of the view part.
     */
    @Override
    public void createPartControl(Composite parent) {
        // FillLayout on the container makes the form take the whole view area.
        final Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(new FillLayout(SWT.HORIZONTAL));

        final Form frmContas = this.formToolkit.createForm(container);
        frmContas.setImage(ResourceManager.getPluginImage("conta/conta32.png"));
        this.formToolkit.paintBordersFor(frmContas);
        frmContas.setText("Contas desativadas");
        // Two grid columns: the label and the filter field share the first row, and the table
        // composite spans both columns below.
        frmContas.getBody().setLayout(new GridLayout(2, false));

        final Label lblFiltrar = new Label(frmContas.getBody(), SWT.NONE);
        // The label sits right-aligned and vertically centered next to the field.
        lblFiltrar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        this.formToolkit.adapt(lblFiltrar, true, true);
        lblFiltrar.setText("Filtrar");

        this.txtFiltro = new Text(frmContas.getBody(), SWT.BORDER | SWT.SEARCH);
        // On each key release the full current text goes into the filter and the viewer is
        // refreshed. The filter then runs again over the rows already loaded, with no fetch.
        this.txtFiltro.addKeyListener(new KeyAdapter() {

            @Override
            public void keyReleased(KeyEvent e) {

                filtro.setSearchText(txtFiltro.getText());
                tvbContas.getTableViewer().refresh();

            }
        });
        this.txtFiltro.setMessage("Buscar...");
        // The field grabs spare width but starts at a 350 px hint.
        final GridData gdTxtFilrtro = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
        gdTxtFilrtro.widthHint = 350;
        this.txtFiltro.setLayoutData(gdTxtFilrtro);
        this.formToolkit.adapt(this.txtFiltro, true, true);

        final Composite composite = new Composite(frmContas.getBody(), SWT.NONE);
        composite.setLayout(new FillLayout(SWT.HORIZONTAL));
        // Spans both grid columns and grabs vertical space, so the table fills the height below
        // the filter row.
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 2, 1));
        this.formToolkit.adapt(composite);
        this.formToolkit.paintBordersFor(composite);
        this.tvbContas = new TableViewerBuilder(composite);

        ColumnBuilder colunaCodigo = this.tvbContas.createColumn("Código Interno");
        // The remaining columns also set a custom label provider before binding. Each provider
        // turns a null field into an empty cell.
        colunaCodigo.bindToProperty("id").setPixelWidth(120).build();
        ColumnBuilder colunaConta = this.tvbContas.createColumn("Conta/Dv");
        colunaConta.setCustomLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                // The null check is on codigoConta, but the text shown is the code-with-digit
                // value: a null code shows "", otherwise getCodigoDigitoConta is displayed.
                return ((Conta) element).getCodigoConta() == null ? "" : ((Conta) element).getCodigoDigitoConta();
            }
        });
        colunaConta.bindToProperty("codigoConta").setPixelWidth(130).build();
        ColumnBuilder colunaAgencia = this.tvbContas.createColumn("Agência/Dv");
        colunaAgencia.setCustomLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                // Same pattern for the agency: it tests codigoAgencia and shows
                // getCodigoDigitoAgencia.
                return ((Conta) element).getCodigoAgencia() == null ? "" : ((Conta) element).getCodigoDigitoAgencia();
            }
        });
        colunaAgencia.bindToProperty("codigoAgencia").setPixelWidth(130).build();
        ColumnBuilder colunaDescricao = this.tvbContas.createColumn("Banco");
        colunaDescricao.setCustomLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return ((Conta) element).getDescricao() == null ? "" : ((Conta) element).getDescricao();
            }
        });
        colunaDescricao.bindToProperty("descricao").setPixelWidth(300).build();
        ColumnBuilder colunaTitular = this.tvbContas.createColumn("Titular");
        colunaTitular.setCustomLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return ((Conta) element).getRazaoSocial() == null ? "" : ((Conta) element).getRazaoSocial();
            }
        });
        colunaTitular.bindToProperty("razaoSocial").setPixelWidth(200).build();
        ColumnBuilder colunaCPFCNPJ = this.tvbContas.createColumn("CPF/CNPJ");
        colunaCPFCNPJ.setCustomLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return ((Conta) element).getCpfCnpj() == null ? "" : ((Conta) element).getCpfCnpj();
            }
        });
        colunaCPFCNPJ.bindToProperty("cpfCnpj").setPixelWidth(180).build();

        this.formToolkit.adapt(this.tvbContas.getTable());
        this.formToolkit.paintBordersFor(this.tvbContas.getTable());

        // The filter is attached once here, and every later refresh or setInput passes through it.
        this.tvbContas.getTableViewer().addFilter(filtro);

        Menu menu = new Menu(this.tvbContas.getTable());
        this.tvbContas.getTable().setMenu(menu);

        // Opens the selected account in the account editor. Nothing happens when SelectionHelper
        // yields null for the selection.
        this.tvbContas.getTableViewer().addDoubleClickListener((e) -> {
            final Conta contaSelecionada = (Conta) SelectionHelper.getObject(this.tvbContas.getTableViewer().getSelection());
            if (contaSelecionada != null) {

                VelvonorEditor.abrirEditor(new ContaEditorInput(contaSelecionada), "br.com.velvonor.ecf.telas.editors.ContaEditor");
            }
        });

        MenuItem mntmReativarConta = new MenuItem(menu, SWT.NONE);
        mntmReativarConta.setImage(ResourceManager.getPluginImage("redo/redo16.png"));
        // Reactivation stores the selected account in the view model and then calls
        // reativarRegistro. Only an OK status shows the success notice and calls setFocus, which
        // reloads the list. On any other status this handler shows nothing.
        mntmReativarConta.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                Conta conta = (Conta) SelectionHelper.getObject(tvbContas.getTableViewer().getSelection());
                if (conta == null) {
                    return;
                }
                viewModel.setConta(conta);
                if (viewModel.reativarRegistro().isOK()) {
                    NotifierHelper.notifySuccess("Reativada com sucesso", "A conta foi reativada com sucesso!");
                    setFocus();
                }

            }
        });
        mntmReativarConta.setText("Reativar");

        // createActions must run before the action is added to the toolbar. update(true) makes the
        // toolbar show the new item.
        this.createActions();
        frmContas.getToolBarManager().add(this.actionAtualizar);
        frmContas.getToolBarManager().update(true);

        // Initial load, through the same action the toolbar button uses.
        this.actionAtualizar.run();
    }

    @Override
    public void setFocus() {
        // Each time the view gets focus the list is fetched again, not just refreshed.
        actionAtualizar.run();
    }
}
