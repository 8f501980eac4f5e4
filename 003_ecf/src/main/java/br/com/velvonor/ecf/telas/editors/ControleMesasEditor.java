/*
 * Displays the tables as a grid of cards, each colored and labeled as occupied, reserved or free,
 * with links that open dialogs or account editors for that table, plus a number search, a
 * client-name filter and a section of totals. Rows arrive as Object arrays from the view model or
 * the service; criarCompositeGrupoMesas throws away the old grid composite and builds a new one,
 * calling criarGrupoMesas once per row, which fills the shared grpStatus field through one of the
 * status builders. Dialog confirmations and reservation cancellations end by running
 * actionAtualizar, which clears the name filter and queues atualizarMesas on the UI thread to
 * rebuild the grid and recount the totals. The column count comes from the shell width kept in
 * widthShell, so a resize that changes that width triggers a rebuild, and setFocus can trigger one
 * too.
 */
package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.commands.OpenContaGourmetCommand;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ScreenSizeHelper;
import br.com.velvonor.ecf.aplicacao.services.MesaService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.ContaGourmetViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.MesaViewModel;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.mesa.Mesa;
import br.com.velvonor.ecf.telas.dialogs.AdicionarVariasMesasCartoesDialog;
import br.com.velvonor.ecf.telas.dialogs.CadastrarMesaDialog;
import br.com.velvonor.ecf.telas.dialogs.MesaDialog;
import br.com.velvonor.ecf.telas.dialogs.ReservarMesaDialog;
import br.com.velvonor.ecf.telas.notifier.cache.ImageCache;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

public class ControleMesasEditor extends EditorPart {
    public static final String     ID                  = "br.com.velvonor.ecf.telas.editors.ControleMesasEditor";
    /**
     * One toolkit, built on the default display when the editor object is constructed, adapts and
     * paints every widget of the form and of each card.
     */
    private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
    /**
     * Single view model per editor instance; it supplies the row lists, the Mesa lookups by id,
     * the three counts for the totals and the account and reservation operations.
     */
    private MesaViewModel     viewModel   = new MesaViewModel();

    /**
     * These colors are static, so every editor instance and every card shares the same Color
     * objects; getCorFundoGrupo picks one of the three for each card.
     */
    public static final Color      COLOR_OCUPADO       = SWTResourceManager.getColor(255, 162, 145);
    public static final Color      COLOR_RESERVADO     = SWTResourceManager.getColor(255, 202, 95);
    public static final Color      COLOR_LIVRE         = SWTResourceManager.getColor(SWT.COLOR_WHITE);
    /**
     * Shell width read once at construction; getQuantidadeColunas divides it by 170 and
     * resizeScreen compares it with the live width to decide whether to rebuild.
     */
    private int                    widthShell          = ScreenSizeHelper.getWidthOfShellSize();

    private Action                 actionAtualizar;
    private Form                   formControlesDeMesas;
    private Composite              composite;
    private ScrolledComposite      scrolledComposite;
    /**
     * Reassigned for every card in criarGrupoMesas; the status builders add their links to
     * whatever group this field holds, so they give the right result only when called right after
     * it is set for the same card.
     */
    private Group                  grpStatus;
    private Action                 actionCadastarMesa;
    private Action                 actionCadastarVariasMesas;
    private Text                   txtTotalMesasLivre;
    private Text                   txtTotalMesasEmUso;
    private Text                   txtTotalMesas;
    private Text                   txtBuscarMesa;
    private Text                   txtTotalMesasReservadas;
    private Label                  lblNewLabel;
    private Text                   txtBuscaCliente;
    private Button                 btnLimparCliente;

    /**
     * Starts at 1 so that the first setFocus call does not queue a refresh; the counting is traced
     * in setFocus.
     */
    private int                    timesFocused        = 1;

    /**
     * Actions are built here, before createPartControl creates any widget, which is why
     * actionAtualizar guards txtBuscaCliente against null and disposal.
     */
    public ControleMesasEditor() {
        this.createActions();
    }

    /**
     * Create contents of the actions.
     */
    private void createActions() {
        this.actionAtualizar = new Action("Atualizar") {
            @Override
            public void run() {
                // atualizarMesas only queues the rebuild with asyncExec, so the name field below
                // is cleared first, synchronously; the queued rebuild then loads every table,
                // which matches the now empty filter.
                atualizarMesas();
                if (txtBuscaCliente != null && !txtBuscaCliente.isDisposed()) {
                    txtBuscaCliente.setText("");
                }
            }
        };
        this.actionAtualizar.setImageDescriptor(ImageEnum.ICONE_RECARREGAR.getImageDescriptor());

        this.actionCadastarMesa = new Action("Cadastrar mesa") {
            @Override
            public void run() {
                CadastrarMesaDialog dialog = new CadastrarMesaDialog();
                // Only an OK result refreshes the grid; a cancelled dialog leaves the cards as
                // they were.
                if (dialog.open() == Window.OK) {
                    actionAtualizar.run();
                }
            }
        };
        this.actionCadastarMesa.setImageDescriptor(ImageEnum.ICONE_MESA.getImageDescriptor());

        this.actionCadastarVariasMesas = new Action("Cadastrar Várias mesas") {
            @Override
            public void run() {
                AdicionarVariasMesasCartoesDialog dialog = new AdicionarVariasMesasCartoesDialog(false);
                if (dialog.open() == Window.OK) {
                    actionAtualizar.run();
                }
            }
        };
        this.actionCadastarVariasMesas
                .setImageDescriptor(ResourceManager.getPluginImageDescriptor("cadastrarVarios/engrenagem16.png"));
    }

    /**
     * Create contents of the editor part.
     */
    @Override
    public void createPartControl(Composite parent) {
        parent.setLayout(new FillLayout(SWT.HORIZONTAL));
        // Every resize of the parent calls resizeScreen, which rebuilds only when the shell width
        // reported by ScreenSizeHelper differs from widthShell, so a change in height alone never
        // rebuilds the grid.
        parent.addControlListener(new ControlAdapter() {
            @Override
            public void controlResized(ControlEvent e) {
                resizeScreen();
            }

        });

        formControlesDeMesas = this.formToolkit.createForm(parent);
        this.formToolkit.paintBordersFor(formControlesDeMesas);
        // IPreferenceStore returns false for a boolean that was never set, so the title and image
        // show unless that preference was turned on.
        if (!PlatformUI.getPreferenceStore().getBoolean("HIDE_TITLE_FORMS")) {
            formControlesDeMesas.setImage(ResourceManager.getPluginImage("mesa/controleMesa32.png"));
            formControlesDeMesas.setText("Controle de mesas");
        }
        // Six columns: the first row holds the number label, the number field, the name label, the
        // name field, the clear button and an empty filler label, while the scrolled grid and the
        // totals section below each span all six.
        formControlesDeMesas.getBody().setLayout(new GridLayout(6, false));

        Label lblBuscarMesa = new Label(formControlesDeMesas.getBody(), SWT.NONE);
        lblBuscarMesa.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        this.formToolkit.adapt(lblBuscarMesa, true, true);
        lblBuscarMesa.setText("Buscar mesa");

        this.txtBuscarMesa = new Text(formControlesDeMesas.getBody(), SWT.BORDER);
        GridData gdTxtBuscarCartao = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gdTxtBuscarCartao.widthHint = 157;
        txtBuscarMesa.setLayoutData(gdTxtBuscarCartao);
        txtBuscarMesa.setMessage("Número da mesa + Enter(\u21B5)");
        txtBuscarMesa
                .setToolTipText("Informe o número da mesa + Enter(\u21B5) para abrir a conta do cliente");
        txtBuscarMesa.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                // Both Enter and Tab trigger the search on key release, and an empty field is
                // ignored so nothing is looked up.
                if (e.character == SWT.CR || e.character == SWT.TAB) {
                    if (txtBuscarMesa.getText() == null || txtBuscarMesa.getText().isEmpty()) {
                        return;
                    }
                    try {
                        // Long.valueOf turns "12" into 12 and looks up table number 12; text such
                        // as "12a" throws NumberFormatException, handled below by an error notice
                        // and a cleared field. When the lookup yields null, nothing opens and the
                        // typed number stays in the field.
                        Mesa mesa = new MesaService().findNumero(Long.valueOf(txtBuscarMesa.getText()));
                        if (mesa != null) {
                            viewModel.abrirOuIniciarContaMesa(mesa);
                            txtBuscarMesa.setText("");
                        }
                    } catch (NumberFormatException e1) {
                        NotifierHelper.notifyErro("Ocorreu um erro",
                                "Informe somente o número para buscar a mesa!");
                        txtBuscarMesa.setText("");
                    }
                }

            }
        });
        this.formToolkit.adapt(txtBuscarMesa, true, true);

        lblNewLabel = new Label(formControlesDeMesas.getBody(), SWT.NONE);
        lblNewLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        this.formToolkit.adapt(lblNewLabel, true, true);
        lblNewLabel.setText("Consulta por nome");

        txtBuscaCliente = new Text(formControlesDeMesas.getBody(), SWT.BORDER);
        GridData gdTxtBuscaCliente = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        txtBuscaCliente.setMessage("Nome do cliente + Enter(\u21B5)");
        txtBuscaCliente.setToolTipText("Informe o nome do cliente + Enter(\u21B5) para visualizar a mesa");
        gdTxtBuscaCliente.widthHint = 201;
        txtBuscaCliente.setLayoutData(gdTxtBuscaCliente);
        txtBuscaCliente.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                if (e.character == SWT.CR || e.character == SWT.TAB) {
                    // An empty name restores the full grid and also clears the number field; a
                    // non-empty name asks the service for matching rows.
                    if (txtBuscaCliente.getText().isEmpty()) {
                        criarCompositeGrupoMesas(null);
                        txtBuscarMesa.setText("");
                    } else {
                        List<Object[]> mesasFiltro = new MesaService()
                                .findAllOpmized(txtBuscaCliente.getText());
                        // With no match, the user is notified and the name field is cleared, but
                        // the grid keeps whatever it showed before, filtered or not.
                        if (mesasFiltro == null || mesasFiltro.isEmpty()) {
                            NotifierHelper.notifyInfo("Atenção",
                                    "Não foi encontrado nenhuma mesa com o cliente informado!");
                            txtBuscaCliente.setText("");
                            return;
                        }
                        criarCompositeGrupoMesas(mesasFiltro);
                    }
                }
            }
        });
        formToolkit.adapt(txtBuscaCliente, true, true);

        btnLimparCliente = new Button(formControlesDeMesas.getBody(), SWT.NONE);
        formToolkit.adapt(btnLimparCliente, true, true);
        // Empty label created after the clear button fills the sixth cell of the first grid row.
        new Label(formControlesDeMesas.getBody(), SWT.NONE);
        btnLimparCliente.setImage(ImageEnum.ICONE_LIMPAR.getImage());
        btnLimparCliente.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The clear button rebuilds the full grid at once, without the queued refresh, so
                // the totals are not recounted here.
                txtBuscaCliente.setText("");
                criarCompositeGrupoMesas(null);
            }
        });

        this.scrolledComposite = new ScrolledComposite(formControlesDeMesas.getBody(),
                SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
        this.scrolledComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
        this.scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 6, 1));
        this.formToolkit.adapt(this.scrolledComposite);
        this.formToolkit.paintBordersFor(this.scrolledComposite);

        scrolledComposite.setExpandHorizontal(true);
        scrolledComposite.setExpandVertical(true);

        // The grid is first built here, after scrolledComposite exists, because
        // criarCompositeGrupoMesas makes it the parent of the new composite; the totals fields
        // stay empty until atualizarMesas runs.
        criarCompositeGrupoMesas(null);

        this.scrolledComposite.setContent(composite);
        this.scrolledComposite.setMinSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        // Line and page scrolling both move 15 pixels.
        this.scrolledComposite.getVerticalBar().setPageIncrement(15);
        scrolledComposite.getVerticalBar().setIncrement(15);

        Section sctnTotalizadorDeMesas = formToolkit.createSection(formControlesDeMesas.getBody(),
                ExpandableComposite.TWISTIE | ExpandableComposite.TITLE_BAR);
        sctnTotalizadorDeMesas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 6, 1));
        formToolkit.paintBordersFor(sctnTotalizadorDeMesas);
        sctnTotalizadorDeMesas.setText("Totalizador de mesas");
        sctnTotalizadorDeMesas.setExpanded(true);

        Composite compositeTotalizadorMesas = formToolkit.createComposite(sctnTotalizadorDeMesas, SWT.NONE);
        formToolkit.paintBordersFor(compositeTotalizadorMesas);
        sctnTotalizadorDeMesas.setClient(compositeTotalizadorMesas);
        // Eight columns hold the four label and field pairs in one row; only the last field grabs
        // extra width.
        compositeTotalizadorMesas.setLayout(new GridLayout(8, false));

        Label lblTotalMesasLivre = new Label(compositeTotalizadorMesas, SWT.NONE);
        lblTotalMesasLivre.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblTotalMesasLivre, true, true);
        lblTotalMesasLivre.setText("Mesas livres:");

        this.txtTotalMesasLivre = new Text(compositeTotalizadorMesas, SWT.BORDER);
        txtTotalMesasLivre.setFont(SWTResourceManager.getFont("", 10, SWT.BOLD));
        GridData gdTxtTotalCartoesLivre = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gdTxtTotalCartoesLivre.widthHint = 80;
        txtTotalMesasLivre.setLayoutData(gdTxtTotalCartoesLivre);
        // The counts are shown in disabled fields so they can't be edited; only
        // atualizarTotalizadores writes to them.
        txtTotalMesasLivre.setEnabled(false);
        formToolkit.adapt(txtTotalMesasLivre, true, true);

        Label lblTotalMesasEmUso = new Label(compositeTotalizadorMesas, SWT.NONE);
        lblTotalMesasEmUso.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblTotalMesasEmUso, true, true);
        lblTotalMesasEmUso.setText("Mesas ocupadas:");

        this.txtTotalMesasEmUso = new Text(compositeTotalizadorMesas, SWT.BORDER);
        txtTotalMesasEmUso.setFont(SWTResourceManager.getFont("", 10, SWT.BOLD));
        GridData gdTxtTotalCartoesEmUso = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gdTxtTotalCartoesEmUso.widthHint = 80;
        txtTotalMesasEmUso.setLayoutData(gdTxtTotalCartoesEmUso);
        txtTotalMesasEmUso.setEnabled(false);
        formToolkit.adapt(txtTotalMesasEmUso, true, true);

        Label lblTotalMesasReservadas = new Label(compositeTotalizadorMesas, SWT.NONE);
        lblTotalMesasReservadas.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblTotalMesasReservadas, true, true);
        lblTotalMesasReservadas.setText("Mesas reservadas:");

        this.txtTotalMesasReservadas = new Text(compositeTotalizadorMesas, SWT.BORDER);
        txtTotalMesasReservadas.setFont(SWTResourceManager.getFont("", 10, SWT.BOLD));
        GridData gdTxtTotalMesasReservadas = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gdTxtTotalMesasReservadas.widthHint = 80;
        txtTotalMesasReservadas.setLayoutData(gdTxtTotalMesasReservadas);
        txtTotalMesasReservadas.setEnabled(false);
        formToolkit.adapt(txtTotalMesasReservadas, true, true);

        Label lblTotaMesas = new Label(compositeTotalizadorMesas, SWT.NONE);
        lblTotaMesas.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblTotaMesas, true, true);
        lblTotaMesas.setText("Total de mesas:");

        this.txtTotalMesas = new Text(compositeTotalizadorMesas, SWT.BORDER);
        txtTotalMesas.setFont(SWTResourceManager.getFont("", 10, SWT.BOLD));
        GridData gdTxtTotalCartoes = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
        gdTxtTotalCartoes.widthHint = 80;
        txtTotalMesas.setLayoutData(gdTxtTotalCartoes);
        txtTotalMesas.setEnabled(false);
        formToolkit.adapt(txtTotalMesas, true, true);

        // Toolbar items appear in the order added: several tables, one table, then refresh;
        // update(true) makes the toolbar show them.
        formControlesDeMesas.getToolBarManager().add(this.actionCadastarVariasMesas);
        formControlesDeMesas.getToolBarManager().add(this.actionCadastarMesa);
        formControlesDeMesas.getToolBarManager().add(this.actionAtualizar);
        formControlesDeMesas.getToolBarManager().update(true);

    }

    /**
     * Cria o composite com o grupo de mesas, com a quantidade de colunas
     * calculada a partir da largura da tela
     */
    public void criarCompositeGrupoMesas(List<Object[]> mesasFiltro) {
        // The old grid and all its cards and listeners are disposed before a new composite is
        // created, because the card count and the column count can change between builds.
        if (this.composite != null && !this.composite.isDisposed()) {
            this.composite.dispose();
        }
        this.composite = new Composite(this.scrolledComposite, SWT.NONE);
        this.composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        this.formToolkit.adapt(this.composite);
        this.formToolkit.paintBordersFor(this.composite);
        // Equal-width columns keep every card the same width; the count comes from the shell width
        // at the time of this build.
        this.composite.setLayout(new GridLayout(this.getQuantidadeColunas(), true));
        // A null list means load every table through the view model; any other list is shown as
        // given, so an empty list would leave an empty grid.
        if (mesasFiltro == null) {
            List<Object[]> mesas = this.viewModel.findAllOpmized(null);
            for (final Object[] mesa : mesas) {
                criarGrupoMesas(mesa);
            }
        } else {
            for (Object[] mesa : mesasFiltro) {
                criarGrupoMesas(mesa);
            }
        }
        // The grid background is set after the cards, which carry their own status colors.
        this.composite.setBackground(ResourceManager.getColor(255, 239, 234));
        this.scrolledComposite.setContent(composite);
        // The minimum size is computed only after all cards exist, so the scroll bars cover the
        // whole grid.
        this.scrolledComposite.setMinSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        this.scrolledComposite.getVerticalBar().setPageIncrement(15);
        this.scrolledComposite.getVerticalBar().setIncrement(15);
    }

    /**
     * Utiliza-se um array de objetos onde o index define a seguinte estrutura:
     * 0 = id_mesa 1 = numero da mesa
     * 3 = diferente de null quando a mesa está em uso
     * 4 = "true" quando a mesa está reservada, "false" caso contrário
     * 7 = subtotal da conta 8 = nome do cliente
     **/
    public void criarGrupoMesas(Object[] mesa) {
        // Each card is a two-column bordered composite; every child below gets the same status
        // color through getCorFundoGrupo, so labels and links blend with the card background.
        Composite grpMesa = new Composite(composite, SWT.BORDER);
        GridData gd_grpMesa = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
        grpMesa.setLayoutData(gd_grpMesa);
        grpMesa.setLayout(new GridLayout(2, false));
        grpMesa.setBackground(this.getCorFundoGrupo(mesa));

        Label lblMesa = new Label(grpMesa, SWT.NONE);
        lblMesa.setFont(SWTResourceManager.getFont("", 10, SWT.BOLD));
        this.formToolkit.adapt(lblMesa, true, true);
        lblMesa.setText("Mesa " + (mesa[1] != null ? mesa[1].toString() : ""));
        lblMesa.setBackground(this.getCorFundoGrupo(mesa));

        ImageHyperlink linkImagemMesa = this.formToolkit.createImageHyperlink(grpMesa, SWT.NONE);
        linkImagemMesa.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1));
        linkImagemMesa.addHyperlinkListener(new IHyperlinkListener() {

            @Override
            public void linkExited(HyperlinkEvent e) {
            }

            @Override
            public void linkEntered(HyperlinkEvent e) {
            }

            @Override
            public void linkActivated(HyperlinkEvent e) {
                // The click loads the Mesa entity from the id in index 0 rather than working from
                // the row array, and a refresh follows only when the dialog closes with OK.
                Mesa m = viewModel.find(Long.parseLong(mesa[0].toString()));
                MesaDialog dialog = new MesaDialog(m);
                if (dialog.open() == Window.OK) {
                    actionAtualizar.run();
                }
            }
        });
        linkImagemMesa.setImage(ImageEnum.ICONE_TALHERES.getImage());
        linkImagemMesa.setUnderlined(false);
        linkImagemMesa.setBackground(this.getCorFundoGrupo(mesa));

        Label lblSeparator = new Label(grpMesa, SWT.HORIZONTAL | SWT.SEPARATOR);
        lblSeparator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        lblSeparator.setBackground(this.getCorFundoGrupo(mesa));
        this.formToolkit.adapt(lblSeparator, true, true);

        Label lblImagemStatus = new Label(grpMesa, SWT.NONE);
        lblImagemStatus.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
        lblImagemStatus.setImage(getImagemStatusMesa(mesa));
        lblImagemStatus.setBackground(this.getCorFundoGrupo(mesa));

        Label lblStatus = new Label(grpMesa, SWT.NONE);
        lblStatus.setFont(SWTResourceManager.getFont("", 10, SWT.BOLD | SWT.ITALIC));
        this.formToolkit.adapt(lblStatus, true, true);
        lblStatus.setText(getStatusMesa(mesa));
        lblStatus.setBackground(this.getCorFundoGrupo(mesa));

        Label lblSubtotal = new Label(grpMesa, SWT.NONE);
        this.formToolkit.adapt(lblSubtotal, true, true);
        lblSubtotal.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
        lblSubtotal.setBackground(this.getCorFundoGrupo(mesa));
        // The label beside the value reads "Subtotal:" only when index 4 is exactly "false"; for
        // null or any other value, including "true", it shows the text of index 5, or nothing when
        // that is null.
        if (mesa[4] == null || !mesa[4].toString().equals("false")) {
            lblSubtotal.setText(mesa[5] != null ? mesa[5].toString() : "");
        } else {
            lblSubtotal.setText("Subtotal:");
        }

        Label lblValorSubtotal = new Label(grpMesa, SWT.NONE);
        this.formToolkit.adapt(lblValorSubtotal, true, true);
        lblValorSubtotal.setBackground(this.getCorFundoGrupo(mesa));
        // An occupied row with a value at index 7 shows it formatted as currency in the default
        // locale; otherwise a reserved row shows the text of index 6 and any other row shows the
        // fixed "R$ 0,00", so an occupied row with null at index 7 that is not reserved also shows
        // "R$ 0,00".
        if (mesa[3] != null && mesa[7] != null) {
            lblValorSubtotal
                    .setText(NumberFormat.getCurrencyInstance().format(new BigDecimal(mesa[7].toString())));
        } else {
            if (mesa[4] != null && mesa[4].toString().equals("true")) {
                lblValorSubtotal.setText(mesa[6] != null ? mesa[6].toString() : "");
            } else {
                lblValorSubtotal.setText("R$ 0,00");
            }
        }

        // The client lines appear only for an occupied row with a name; a name longer than 11
        // characters keeps its first 11, so "ABCDEFGHIJKLMN" becomes "ABCDEFGHIJK".
        if (mesa[3] != null && mesa[8] != null) {
            Label lblCliente = new Label(grpMesa, SWT.NONE);
            this.formToolkit.adapt(lblCliente, true, true);
            lblCliente.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
            lblCliente.setBackground(this.getCorFundoGrupo(mesa));
            lblCliente.setText("Cliente:");
            Label lblNomeCliente = new Label(grpMesa, SWT.NONE);
            this.formToolkit.adapt(lblNomeCliente, true, true);
            lblNomeCliente.setBackground(this.getCorFundoGrupo(mesa));
            if (mesa[8].toString().length() > 11) {
                lblNomeCliente.setText(mesa[8].toString().substring(0, 11));
            } else {
                lblNomeCliente.setText(mesa[8].toString());
            }

        }

        // A fresh status group per card spans both columns and receives the links added by the
        // status builders below.
        this.grpStatus = new Group(grpMesa, SWT.NONE);
        this.grpStatus.setLayout(new GridLayout(2, false));
        GridData gd_grpStatus = new GridData(SWT.FILL, SWT.CENTER, true, true, 2, 1);
        this.grpStatus.setLayoutData(gd_grpStatus);
        this.grpStatus.setBackground(getCorFundoGrupo(mesa));

        // The three checks are independent: a row both reserved and occupied gets both the
        // reservation links and the account links, while the free-table links need index 4 to be
        // exactly "false" and index 3 null, so a row with null at both indexes gets an empty
        // status group.
        if (mesa[4] != null && mesa[4].toString().equals("true")) {
            criarGrupoStatusReserva(mesa);
        }

        if (mesa[3] != null) {
            criarGrupoStatusConsumindo(mesa);
        }

        if ((mesa[4] != null && mesa[4].toString().equals("false")) && (mesa[3] == null)) {
            criarGrupoStatusLivre(mesa);
        }
    }

    /**
     * Adds two links to the current grpStatus: one opens ReservarMesaDialog for the table and
     * refreshes on OK, the other asks for confirmation and then cancels the reservation.
     */
    private void criarGrupoStatusReserva(final Object[] mesa) {
        ImageHyperlink linkVisualizarReserva = this.formToolkit.createImageHyperlink(grpStatus, SWT.NONE);
        linkVisualizarReserva.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
        linkVisualizarReserva.addHyperlinkListener(new IHyperlinkListener() {

            @Override
            public void linkExited(HyperlinkEvent e) {
            }

            @Override
            public void linkEntered(HyperlinkEvent e) {
            }

            @Override
            public void linkActivated(HyperlinkEvent e) {
                Mesa m = viewModel.find(Long.parseLong(mesa[0].toString()));
                ReservarMesaDialog dialog = new ReservarMesaDialog(m);
                if (dialog.open() == Window.OK) {
                    actionAtualizar.run();
                }
            }
        });
        linkVisualizarReserva.setImage(ImageEnum.ICONE_BUSCAR.getImage());
        this.formToolkit.paintBordersFor(linkVisualizarReserva);
        linkVisualizarReserva.setUnderlined(false);
        linkVisualizarReserva.setBackground(this.getCorFundoGrupo(mesa));
        linkVisualizarReserva.setText("Visualizar reserva");

        ImageHyperlink linkCancelarReserva = this.formToolkit.createImageHyperlink(grpStatus, SWT.NONE);
        linkCancelarReserva.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
        linkCancelarReserva.addHyperlinkListener(new IHyperlinkListener() {

            @Override
            public void linkExited(HyperlinkEvent e) {
            }

            @Override
            public void linkEntered(HyperlinkEvent e) {
            }

            @Override
            public void linkActivated(HyperlinkEvent e) {
                // Only a result of YES_ID from the yes/no question goes on to cancel. Any other answer
                // leaves the reservation as it is.
                if (MessageHelper
                        .openQuestionYesNo("Deseja cancelar a reserva da mesa " + mesa[1].toString()) != IDialogConstants.YES_ID)
                    return;

                // After a yes answer the refresh runs right after the cancellation call;
                // cancelarReservaMesa returns nothing that this code checks.
                Mesa m = viewModel.find(Long.parseLong(mesa[0].toString()));
                viewModel.cancelarReservaMesa(m);
                actionAtualizar.run();
            }
        });
        linkCancelarReserva.setImage(ImageEnum.ICONE_REMOVER.getImage());
        this.formToolkit.paintBordersFor(linkCancelarReserva);
        linkCancelarReserva.setUnderlined(false);
        linkCancelarReserva.setBackground(this.getCorFundoGrupo(mesa));
        linkCancelarReserva.setText("Cancelar reserva");

    }

    /**
     * Adds three links for a table in use: open its account, print the consumption check for its
     * account, and start a new account for the same table.
     */
    private void criarGrupoStatusConsumindo(final Object[] mesa) {
        ImageHyperlink linkVisualizarConta = this.formToolkit.createImageHyperlink(grpStatus, SWT.NONE);
        linkVisualizarConta.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
        linkVisualizarConta.addHyperlinkListener(new IHyperlinkListener() {

            @Override
            public void linkExited(HyperlinkEvent e) {
            }

            @Override
            public void linkEntered(HyperlinkEvent e) {
            }

            @Override
            public void linkActivated(HyperlinkEvent e) {
                Mesa m = viewModel.find(Long.parseLong(mesa[0].toString()));
                // Opening the account does not refresh the grid; the card changes only on a later
                // refresh.
                viewModel.abrirOuIniciarContaMesa(m);
            }
        });
        linkVisualizarConta.setImage(ImageEnum.ICONE_CONTA_GOURMET.getImage());
        linkVisualizarConta.setBackground(this.getCorFundoGrupo(mesa));
        this.formToolkit.paintBordersFor(linkVisualizarConta);
        linkVisualizarConta.setUnderlined(false);
        linkVisualizarConta.setText("Visualizar conta");

        ImageHyperlink linkConferenciaMesa = this.formToolkit.createImageHyperlink(grpStatus, SWT.NONE);
        linkConferenciaMesa.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
        linkConferenciaMesa.addHyperlinkListener(new IHyperlinkListener() {

            @Override
            public void linkExited(HyperlinkEvent e) {
            }

            @Override
            public void linkEntered(HyperlinkEvent e) {
            }

            @Override
            public void linkActivated(HyperlinkEvent e) {
                Mesa m = viewModel.find(Long.parseLong(mesa[0].toString()));
                // The report is built from the account held by the freshly loaded Mesa, not from
                // data in the row array.
                new ContaGourmetViewModel().relatorioConferenciaDeConsumo(m.getContaGourmet());
            }
        });
        linkConferenciaMesa.setImage(ImageEnum.ICONE_IMPRESSORA.getImage());
        this.formToolkit.paintBordersFor(linkConferenciaMesa);
        linkConferenciaMesa.setUnderlined(false);
        linkConferenciaMesa.setBackground(this.getCorFundoGrupo(mesa));
        linkConferenciaMesa.setText("Conferência de mesa");

        ImageHyperlink linkNovaConta = this.formToolkit.createImageHyperlink(grpStatus, SWT.NONE);
        linkNovaConta.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
        linkNovaConta.addHyperlinkListener(new IHyperlinkListener() {

            @Override
            public void linkExited(HyperlinkEvent e) {
            }

            @Override
            public void linkEntered(HyperlinkEvent e) {
            }

            @Override
            public void linkActivated(HyperlinkEvent e) {
                Mesa m = viewModel.find(Long.parseLong(mesa[0].toString()));
                // A new account is created for the table and the editor is opened only when
                // alterarContaMesa returns true; false leaves everything as it is without a
                // message.
                ContaGourmet novaConta = ContaGourmetViewModel.novaContaGourmet(m, null);
                if (MesaViewModel.alterarContaMesa(m, novaConta)) {
                    try {
                        // An ExecutionException from opening the editor is logged and shown in an
                        // error dialog with its stack trace, while the account change above is not
                        // undone.
                        new OpenContaGourmetCommand(novaConta).execute(null);
                    } catch (ExecutionException ex) {
                        Logger.getLogger(ControleMesasEditor.class)
                                .error("Ocorreu um erro ao abrir o editor. ", ex);
                        MessageHelper.openErrorStatus("Ocorreu um erro ao abrir a tela de edição",
                                ex.getMessage(), ExceptionHelper.getStackTrace(ex));
                    }
                }
            }
        });
        linkNovaConta.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
        this.formToolkit.paintBordersFor(linkNovaConta);
        linkNovaConta.setUnderlined(false);
        linkNovaConta.setBackground(this.getCorFundoGrupo(mesa));
        linkNovaConta.setText("Nova conta");
    }

    /**
     * Adds two links for a free table: start an account through abrirOuIniciarContaMesa, or open
     * ReservarMesaDialog and refresh on OK.
     */
    private void criarGrupoStatusLivre(final Object[] mesa) {
        ImageHyperlink linkIniciarConta = this.formToolkit.createImageHyperlink(grpStatus, SWT.NONE);
        linkIniciarConta.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
        linkIniciarConta.setImage(ResourceManager.getPluginImage("mesa/talheres16.png"));
        linkIniciarConta.addHyperlinkListener(new IHyperlinkListener() {

            @Override
            public void linkExited(HyperlinkEvent e) {
            }

            @Override
            public void linkEntered(HyperlinkEvent e) {
            }

            @Override
            public void linkActivated(HyperlinkEvent e) {
                Mesa m = viewModel.find(Long.parseLong(mesa[0].toString()));
                viewModel.abrirOuIniciarContaMesa(m);
            }
        });
        this.formToolkit.paintBordersFor(linkIniciarConta);
        linkIniciarConta.setUnderlined(false);
        linkIniciarConta.setText("Iniciar conta");

        ImageHyperlink linkReservar = this.formToolkit.createImageHyperlink(grpStatus, SWT.NONE);
        linkReservar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
        linkReservar.addHyperlinkListener(new IHyperlinkListener() {

            @Override
            public void linkExited(HyperlinkEvent e) {
            }

            @Override
            public void linkEntered(HyperlinkEvent e) {
            }

            @Override
            public void linkActivated(HyperlinkEvent e) {
                Mesa m = viewModel.find(Long.parseLong(mesa[0].toString()));
                ReservarMesaDialog dialog = new ReservarMesaDialog(m);
                if (dialog.open() == Window.OK) {
                    actionAtualizar.run();
                }
            }
        });
        linkReservar.setImage(ResourceManager.getPluginImage("funcoes/clock16.png"));
        this.formToolkit.paintBordersFor(linkReservar);
        linkReservar.setUnderlined(false);
        linkReservar.setText("Reservar mesa");

    }

    private void atualizarTotalizadores() {
        txtTotalMesasLivre.setText(this.viewModel.findTotalMesasLivres().toString());
        txtTotalMesasEmUso.setText(this.viewModel.findTotalMesasOcupadas().toString());
        txtTotalMesasReservadas.setText(this.viewModel.findTotalMesasReservadas().toString());

        // Each finder runs twice, three times for the fields and three again for the sum; the
        // total is the plain sum, so 5 free, 3 occupied and 2 reserved show 10, with the Long
        // values unboxed for the addition.
        Long total = this.viewModel.findTotalMesasLivres() + this.viewModel.findTotalMesasOcupadas()
                + this.viewModel.findTotalMesasReservadas();
        txtTotalMesas.setText(total.toString());
    }

    /**
     * A largura de cada coluna é de 170
     * @return valor repesentando a quantidade de colunas
     */
    private int getQuantidadeColunas() {
        // Each card column is taken as 170 pixels wide: a width of 1366 gives about 8.04, and
        // intValue drops the fraction, giving 8 columns; a width below 170 gives 0.
        BigDecimal width = MoneyHelper.dividir(new BigDecimal(this.widthShell), new BigDecimal(170));
        return width.intValue();
    }

    /**
     * Verifica se o tamanho atual da tela alterou, e executa a ação de
     * atualizar as mesas caso tenha sido alterada.
     */
    private void resizeScreen() {
        // The stored width is updated before the refresh, so repeated resize events at the same
        // width do nothing more.
        if (this.widthShell != ScreenSizeHelper.getWidthOfShellSize()) {
            this.widthShell = ScreenSizeHelper.getWidthOfShellSize();
            this.actionAtualizar.run();
        }
    }

    /**
     * An occupied row wins over a reserved one, and only then is index 4 checked for "true";
     * getImagemStatusMesa and getStatusMesa use the same order, so a card's color, icon and status
     * text always agree.
     */
    private Color getCorFundoGrupo(Object[] mesa) {
        if (mesa[3] != null) {
            return COLOR_OCUPADO;
        }

        if (mesa[4] != null && mesa[4].toString().equals("true")) {
            return COLOR_RESERVADO;
        }

        return COLOR_LIVRE;
    }

    /**
     * Status icons come from ImageCache by path, in the same occupied, reserved, free order.
     */
    public Image getImagemStatusMesa(Object[] mesa) {
        if (mesa[3] != null) {
            return ImageCache.getImage("mesa/food32small.png");
        }

        if (mesa[4] != null && mesa[4].toString().equals("true")) {
            return ImageCache.getImage("funcoes/clock32small.png");
        }

        return ImageCache.getImage("funcoes/check32small.png");
    }

    public String getStatusMesa(Object[] mesa) {
        if (mesa[3] != null) {
            return "OCUPADA";
        }

        if (mesa[4] != null && mesa[4].toString().equals("true")) {
            return "RESERVADA";
        }

        return "LIVRE";
    }

    @Override
    public void setFocus() {
        // With the counter at 1 the first call does nothing and leaves 2; the next call queues a
        // refresh and leaves 3, and the queued task then sets it to 0, so later calls at 0 refresh
        // again. Two calls before the task runs go 0 to 1, then 1 skips and leaves 2, until the
        // task resets it to 0.
        if (this.timesFocused % 2 == 0) {
            Display.getDefault().asyncExec(() -> {
                this.actionAtualizar.run();
                this.timesFocused = 0;
                if (this.txtBuscarMesa != null && !this.txtBuscarMesa.isDisposed()) {
                    // Focus goes back to the table number field after the rebuild, unless that
                    // field is gone.
                    this.txtBuscarMesa.forceFocus();
                }
            });
        }
        this.timesFocused++;
    }

    @Override
    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
        // Only stores the site and input; the input is neither checked nor read elsewhere in this
        // editor.
        this.setSite(site);
        this.setInput(input);
    }

    @Override
    public boolean isDirty() {
        // Never dirty, so the workbench never asks to save; doSave and doSaveAs have nothing to
        // write and Save As is refused.
        return false;
    }

    @Override
    public void doSave(IProgressMonitor monitor) {
    }

    @Override
    public void doSaveAs() {
    }

    @Override
    public boolean isSaveAsAllowed() {
        return false;
    }

    public void atualizarMesas() {
        // The rebuild runs later on the UI thread; it stops if the grid was never built or is
        // already disposed.
        Display.getDefault().asyncExec(() -> {
            if (this.composite == null || this.composite.isDisposed()) {
                return;
            }
            // The grid is disposed here, so criarCompositeGrupoMesas finds it disposed and skips
            // its own dispose before building the full, unfiltered grid.
            this.composite.dispose();
            this.criarCompositeGrupoMesas(null);
            this.composite.layout(true, true);
            // Both the new grid and the whole form are laid out again so the new cards and the
            // resized scroll area show at once; the totals are recounted last.
            this.formControlesDeMesas.layout(true, true);
            this.atualizarTotalizadores();
        });
    }
}
