/*
 * Builds the parameter dialog for the inactive-clients report and holds the chosen period, sort
 * key, seller and company list until the caller reads them through the getters. createDialogArea
 * lays out the sections, and the listeners on the two preset combos write into the date choosers
 * through trocarData and resetarData. Whichever preset combo is set to a non-empty value disables
 * the other. okPressed then copies the choosers into dataInicial and dataFinal through setarData.
 * The empresas list is both the table's input and the value returned to the caller, so add and
 * remove actions change it directly.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.EmpresaViewModel;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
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

/**
 * Report parameters live in plain fields. Only the dates depend on okPressed to be filled from the
 * widgets; the other fields are updated as the user acts.
 */
public class ParametroRelatorioClientesInertesDialog extends VelvonorDialog {
    private DateChooserComboAdapter dateChooserDataInicial;
    private DateChooserComboAdapter dateChooserDataFinal;
    /**
     * Starts as the key for "Data", which is the combo entry selected by default. A programmatic
     * select does not fire the selection listener, so this value must match that initial entry.
     */
    private String ordenacao = "dataultima";
    /**
     * Null until OK is pressed, and null afterwards too when the initial chooser was cleared by an
     * open-ended preset.
     */
    private Date dataInicial;
    private Date dataFinal;
    /**
     * Same list object that tvEmpresas uses as input, so adding or removing here and calling
     * refresh is enough to update the table.
     */
    private List<Empresa> empresas = new ArrayList<>();
    private TableViewer tvEmpresas;
    private Text txtVendedor;
    /**
     * Null means no seller filter. The clear button and setVendedor(null) both return it to null.
     */
    private Funcionario vendedor;
    private ComboViewer cvDeAte;
    private ComboViewer cvAPatirDe;
    private ComboViewer cvOrdenacao;
    private Combo comboDeAte;
    private Combo comboAPartirDe;
    private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

    @Override
    protected Control createDialogArea(Composite parent) {
        // Resets the company list to just the logged-in company each time the dialog area is
        // built.
        empresas.clear();
        empresas.add(EmpresaHelper.getEmpresaLogada());

        final Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(2, false));

        Section sctnPerodo = formToolkit.createSection(area, Section.TITLE_BAR);
        sctnPerodo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
        formToolkit.paintBordersFor(sctnPerodo);
        sctnPerodo.setText("Período");

        Composite compositePeriodo = formToolkit.createComposite(sctnPerodo, SWT.NONE);
        formToolkit.paintBordersFor(compositePeriodo);
        sctnPerodo.setClient(compositePeriodo);
        compositePeriodo.setLayout(new GridLayout(3, false));

        dateChooserDataInicial = new DateChooserComboAdapter(compositePeriodo, DateChooserComboAdapter.TipoDateChooser.INICIO);
        formToolkit.adapt(dateChooserDataInicial);
        formToolkit.paintBordersFor(dateChooserDataInicial);
        // Both choosers default to today, so with no preset chosen the period is the current day.
        dateChooserDataInicial.setValue(new Date());


        Label lblAt = new Label(compositePeriodo, SWT.NONE);
        formToolkit.adapt(lblAt, true, true);
        lblAt.setText("até");

        dateChooserDataFinal = new DateChooserComboAdapter(compositePeriodo, DateChooserComboAdapter.TipoDateChooser.INICIO);
        formToolkit.adapt(dateChooserDataFinal);
        formToolkit.paintBordersFor(dateChooserDataFinal);
        dateChooserDataFinal.setValue(new Date());
        // The final date can only be changed through the preset combos, which call trocarData or
        // resetarData.
        dateChooserDataFinal.setEnabled(false);


        Section sctnOrdenao = formToolkit.createSection(area, Section.TITLE_BAR);
        sctnOrdenao.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
        formToolkit.paintBordersFor(sctnOrdenao);
        sctnOrdenao.setText("Ordenação");

        Composite composite = formToolkit.createComposite(sctnOrdenao, SWT.NONE);
        formToolkit.paintBordersFor(composite);
        sctnOrdenao.setClient(composite);
        composite.setLayout(new GridLayout(1, false));

        cvOrdenacao = new ComboViewer(composite, SWT.READ_ONLY);
        cvOrdenacao.setContentProvider(ArrayContentProvider.getInstance());
        cvOrdenacao.setInput(Arrays.asList("Data", "Nome"));
        // Maps the display label to the sort key: "Data" gives dataultima, and any other entry
        // gives the client-name column.
        cvOrdenacao.addSelectionChangedListener(event -> {
            final String ordenacao = (String) SelectionHelper.getObject(cvOrdenacao.getSelection());
            if( ordenacao.equalsIgnoreCase("Data") )
                setOrdenacao("dataultima");
            else
                setOrdenacao("filtro_clientes.nome_cliente");
        });
        final Combo combo = cvOrdenacao.getCombo();
        combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        formToolkit.paintBordersFor(combo);
        combo.select(0);


        Section sctnDeAte = formToolkit.createSection(area, Section.TITLE_BAR);
        sctnDeAte.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
        formToolkit.paintBordersFor(sctnDeAte);
        sctnDeAte.setText("De - Até");

        Composite compositeDeAte = formToolkit.createComposite(sctnDeAte, SWT.NONE);
        formToolkit.paintBordersFor(compositeDeAte);
        sctnDeAte.setClient(compositeDeAte);
        compositeDeAte.setLayout(new GridLayout(1, false));

        cvDeAte = new ComboViewer(compositeDeAte, SWT.READ_ONLY);
        cvDeAte.setContentProvider(ArrayContentProvider.getInstance());
        // The empty first entry means no preset range; it is the one selected at startup.
        cvDeAte.setInput(Arrays.asList("", "1 mês - 3 meses", "3 meses - 6 meses", "6 meses - 1 ano", "1 -2 anos", "Mais de 2 anos"));
        comboDeAte = cvDeAte.getCombo();

        GridData gdCombo = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gdCombo.widthHint = 150;
        comboDeAte.select(0);
        comboDeAte.setLayoutData(gdCombo);
        formToolkit.paintBordersFor(comboDeAte);

        // Null elements render as an empty string rather than throwing.
        cvDeAte.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                return element != null ? element.toString() : "";
            }
        });

        cvDeAte.addSelectionChangedListener(new ISelectionChangedListener() {
            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                // comboAPartirDe is assigned further down in this method, so it is set before any
                // user selection can trigger this listener.
                final String deAte = (String) SelectionHelper.getObject(cvDeAte.getSelection());
                // Clearing the range puts both dates back to today and re-enables the other preset
                // combo.
                if( deAte.equals("") ) {
                    resetarData();
                    comboAPartirDe.setEnabled(true);
                } else {
                    // Each label passes (days back for the start, days back for the end); for "3
                    // meses - 6 meses", on day D the start becomes D-180 and the end D-90.
                    if( deAte.equalsIgnoreCase("1 mês - 3 meses") )
                        trocarData(90, 30);
                    else if( deAte.equalsIgnoreCase("3 meses - 6 meses") )
                        trocarData(180, 90);
                    else if( deAte.equalsIgnoreCase("6 meses - 1 ano") )
                        trocarData(365, 180);
                    else if( deAte.equalsIgnoreCase("1 -2 anos") )
                        trocarData(730, 365);
                    else if( deAte.equalsIgnoreCase("Mais de 2 anos") )
                        trocarData(0, 730);

                    // Only one preset combo can be active at a time, so the dates cannot be
                    // overwritten by both.
                    comboAPartirDe.setEnabled(false);
                }
            }
        });


        Section sctnAPartirDe = formToolkit.createSection(area, Section.TITLE_BAR);
        sctnAPartirDe.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        formToolkit.paintBordersFor(sctnAPartirDe);
        sctnAPartirDe.setText("A partir de");

        Composite compositeAPartirDe = formToolkit.createComposite(sctnAPartirDe, SWT.NONE);
        formToolkit.paintBordersFor(compositeAPartirDe);
        sctnAPartirDe.setClient(compositeAPartirDe);
        compositeAPartirDe.setLayout(new GridLayout(1, false));

        cvAPatirDe = new ComboViewer(compositeAPartirDe, SWT.READ_ONLY);
        cvAPatirDe.setContentProvider(ArrayContentProvider.getInstance());
        // The option list depends on the logged company's preference and is built once, when the
        // dialog is created.
        cvAPatirDe.setInput(getIntervaloApartir());
        cvAPatirDe.addSelectionChangedListener(event -> {
           final String aPatirDe = (String) SelectionHelper.getObject(cvAPatirDe.getSelection());
           if( aPatirDe.equals("") ) {
               resetarData();
               comboDeAte.setEnabled(true);
           } else {
               // Matches the preference-based entry: with a preference of 45, the label "45 dias"
               // sets no start date and an end date 45 days before today. The fixed labels below
               // cannot equal an "N dias" label, so only one branch changes the dates.
               if(PreferenciaHelper.getPreferenciaEmpresaLogada() != null
                       && PreferenciaHelper.getPreferenciaEmpresaLogada().getDiasClienteInerte() != null
                       && aPatirDe.equalsIgnoreCase(PreferenciaHelper.getPreferenciaEmpresaLogada().getDiasClienteInerte() + " dias") )
                   trocarData(0, PreferenciaHelper.getPreferenciaEmpresaLogada().getDiasClienteInerte());

               if( aPatirDe.equalsIgnoreCase("1 mês") )
                   trocarData(0, 30);
               else if( aPatirDe.equalsIgnoreCase("3 meses") )
                   trocarData(0, 90);
               else if( aPatirDe.equalsIgnoreCase("6 meses") )
                   trocarData(0, 180);
               else if( aPatirDe.equalsIgnoreCase("1 ano") )
                   trocarData(0, 365);

               // Disables the range combo while an "a partir de" option is set; selecting the
               // empty entry re-enables it.
               comboDeAte.setEnabled(false);
           }
        });
        cvAPatirDe.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                return element != null ? element.toString() : "";
            }
        });

        // Kept in a field so the range combo's listener can enable and disable it.
        comboAPartirDe = cvAPatirDe.getCombo();
        comboAPartirDe.select(0);
        GridData gdComboAPartirDe = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gdComboAPartirDe.widthHint = 150;
        comboAPartirDe.setLayoutData(gdComboAPartirDe);
        formToolkit.paintBordersFor(comboAPartirDe);

        Section sctnVendedor = formToolkit.createSection(area, Section.TITLE_BAR);
        sctnVendedor.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        formToolkit.paintBordersFor(sctnVendedor);
        sctnVendedor.setText("Vendedor");

        Composite compositeVendedor = formToolkit.createComposite(sctnVendedor, SWT.NONE);
        formToolkit.paintBordersFor(compositeVendedor);
        sctnVendedor.setClient(compositeVendedor);
        compositeVendedor.setLayout(new GridLayout(3, false));

        txtVendedor = new Text(compositeVendedor, SWT.BORDER);
        txtVendedor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

        Button btnSelecionarVendedor = formToolkit.createButton(compositeVendedor, "", SWT.NONE);
        btnSelecionarVendedor.setImage(ImageEnum.ICONE_BUSCAR.getImage());
        btnSelecionarVendedor.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // A null result, as when the selection dialog is dismissed, keeps the current
                // seller.
                final Funcionario f = DialogHelper.openFuncionarioSelectionDialog();
                if( f!= null )
                    setVendedor(f);
            }
        });

        Button btnLimparVendedor = formToolkit.createButton(compositeVendedor, "", SWT.NONE);
        btnLimparVendedor.setImage(ImageEnum.ICONE_LIMPAR.getImage());
        btnLimparVendedor.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Clears the filter and the text together so they cannot disagree.
                vendedor = null;
                txtVendedor.setText("");
            }
        });


        Section sctnEmpresas = formToolkit.createSection(area, Section.TWISTIE | Section.TITLE_BAR);
        sctnEmpresas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        formToolkit.paintBordersFor(sctnEmpresas);
        sctnEmpresas.setText("Empresas");
        sctnEmpresas.setExpanded(false);

        // With at most one company in the system, the section is disabled, so the list keeps only
        // the logged-in company.
        if( new EmpresaViewModel().findAll().size() <=1 )
            sctnEmpresas.setEnabled(false);

        Composite compositeEmpresas = formToolkit.createComposite(sctnEmpresas, SWT.NONE);
        formToolkit.paintBordersFor(compositeEmpresas);
        sctnEmpresas.setClient(compositeEmpresas);
        compositeEmpresas.setLayout(new GridLayout(3, false));

        Button btnAdicionarEmpresa = new Button(compositeEmpresas, SWT.NONE);
        btnAdicionarEmpresa.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                final Empresa empresa = DialogHelper.openAllEmpresaSelectionDialog();
                // contains uses Empresa equality to stop the same company from being listed twice.
                if( empresa != null && !empresas.contains(empresa)) {
                    empresas.add(empresa);
                    tvEmpresas.refresh();
                }
            }
        });
        btnAdicionarEmpresa.setImage(ImageEnum.ICONE_ADICIONAR.getImage());

        //Criar tabela de empresas
        tvEmpresas = new TableViewer(compositeEmpresas, SWT.BORDER | SWT.FULL_SELECTION);
        final Table tableEmpresas = tvEmpresas.getTable();
        tableEmpresas.setLinesVisible(true);
        tableEmpresas.setHeaderVisible(true);
        // The table spans two columns and two rows of the three-column grid, sitting beside the
        // add button with the remove button below.
        GridData gdTableContasRecebidas = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 2);
        gdTableContasRecebidas.widthHint = 350;
        gdTableContasRecebidas.heightHint = 46;
        tableEmpresas.setLayoutData(gdTableContasRecebidas);

        TableViewerColumn tvcId = new TableViewerColumn(tvEmpresas, SWT.NONE);
        tvcId.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                // First column shows the company id; the second shows the legal name.
                return ((Empresa) element).getId().toString();
            }
        });
        TableColumn tblclmnId = tvcId.getColumn();
        tblclmnId.setText("Código");
        tblclmnId.setWidth(60);

        TableViewerColumn tvcRazaoSocial = new TableViewerColumn(tvEmpresas, SWT.NONE);
        tvcRazaoSocial.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return ((Empresa) element).getRazaoSocial();
            }
        });
        TableColumn tblclmnDescricao = tvcRazaoSocial.getColumn();
        tblclmnDescricao.setWidth(430);
        tblclmnDescricao.setText("Razão social");


        //Criar menu de contexto da tabela de empresas
        Menu menuContas = new Menu(tableEmpresas);
        tableEmpresas.setMenu(menuContas);
        MenuItem mntmRemoverEmpresa = new MenuItem(menuContas, SWT.NONE);
        mntmRemoverEmpresa.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Acts on the current table selection; with nothing selected the action does
                // nothing. The remove button below uses the same logic.
                final Empresa empresaSelecionada = (Empresa) SelectionHelper.getObject(tvEmpresas.getSelection());
                if( empresaSelecionada != null ) {
                    empresas.remove(empresaSelecionada);
                    tvEmpresas.refresh();
                }
            }
        });
        mntmRemoverEmpresa.setImage(ResourceManager.getPluginImage("funcoes/param-1-16.png"));
        mntmRemoverEmpresa.setText("Remover empresa");

        Button btnRemoverConta = new Button(compositeEmpresas, SWT.NONE);
        btnRemoverConta.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, true, 1, 1));
        btnRemoverConta.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                final Empresa empresaSelecionada = (Empresa) SelectionHelper.getObject(tvEmpresas.getSelection());
                if( empresaSelecionada != null ) {
                    empresas.remove(empresaSelecionada);
                    tvEmpresas.refresh();
                }
            }
        });
        btnRemoverConta.setImage(ImageEnum.ICONE_REMOVER.getImage());

        // The content provider and input are set after the columns exist; refresh shows the
        // initial logged-in company.
        tvEmpresas.setContentProvider(ArrayContentProvider.getInstance());
        tvEmpresas.setInput(empresas);
        tvEmpresas.refresh();

        return area;
    }

    @Override
    protected void okPressed() {
        // The dates must be read before super.okPressed closes the dialog and disposes the
        // choosers.
        setarData();
        super.okPressed();
    }

    /**
     * Sets the start and end to midnight, in the system time zone, of today minus the given number
     * of days. A first argument of 0 clears the start instead. For example, trocarData(90, 30) on
     * day D gives start D-90 and end D-30.
     */
    private void trocarData(int diminuirPrimeiraData, int diminuirSegundaData) {
        if( diminuirPrimeiraData == 0) {
            dateChooserDataInicial.setValue(null);
        } else {
            dateChooserDataInicial.setValue(Date.from(LocalDate.now().minusDays(diminuirPrimeiraData)
                    .atStartOfDay(ZoneId.systemDefault()).toInstant()));
        }
        dateChooserDataFinal.setValue(Date.from(LocalDate.now().minusDays(diminuirSegundaData)
                .atStartOfDay(ZoneId.systemDefault()).toInstant()));
    }

    /**
     * Copies the choosers into the result fields. A null chooser value stays null, and non-null
     * values pass through DateHelper.zerarHoras for the start and DateHelper.ultimaHoras for the
     * end.
     */
    private void setarData() {
        if(dateChooserDataInicial.getValue() == null) {
            this.dataInicial = null;
        } else {
            this.dataInicial = DateHelper.zerarHoras(dateChooserDataInicial.getValue());
        }

        if(dateChooserDataFinal.getValue() == null) {
            this.dataFinal = null;
        } else {
            this.dataFinal = DateHelper.ultimaHoras(dateChooserDataFinal.getValue());
        }
    }

    /**
     * Both choosers go back to today's date and time. setarData later normalises them, and the
     * final chooser stays disabled.
     */
    private void resetarData() {
        dateChooserDataInicial.setValue(new Date());
        dateChooserDataFinal.setValue(new Date());
    }

    @Override
    protected Point getInitialSize() {
        // Fixed starting size for the dialog, in pixels.
        return new Point(520, 500);
    }

    @Override
    public String getTitleDialog() {
        return "Clientes inertes";
    }

    @Override
    public String getMessageDialog() {
        // No subtitle message; the dialog shows only its title.
        return "";
    }

    @Override
    public Image getImageDialog() {
        // No header image for this dialog.
        return null;
    }

    /**
     * Meaningful only after OK; otherwise it holds whatever was last set.
     */
    public Date getDataInicial() {
        return dataInicial;
    }

    public void setDataInicial(Date dataInicial) {
        this.dataInicial = dataInicial;
    }

    public Date getDataFinal() {
        return dataFinal;
    }

    public void setDataFinal(Date dataFinal) {
        this.dataFinal = dataFinal;
    }

    public String getOrdenacao() {
        return ordenacao;
    }

    public void setOrdenacao(String ordenacao) {
        this.ordenacao = ordenacao;
    }

    /**
     * Returns the live list that the table displays, not a copy.
     */
    public List<Empresa> getEmpresas() {
        return empresas;
    }

    /**
     * Replaces only the field; a table that has already been built keeps showing its original
     * input list.
     */
    public void setEmpresas(List<Empresa> empresas) {
        this.empresas = empresas;
    }

    public Funcionario getVendedor() {
        return vendedor;
    }

    /**
     * Keeps the field and the text box in step. It needs txtVendedor, so it can only be called
     * after createDialogArea. A null argument clears both the field and the text.
     */
    public void setVendedor(Funcionario f) {
        if( f == null ) {
            txtVendedor.setText("");
            vendedor = null;
            return;
        }

        this.vendedor = f;
        txtVendedor.setText(f.getCodigoNome());
    }

    /**
     * The empty entry always comes first. When the logged company has a days-inactive preference,
     * its "N dias" label is inserted second, ahead of the fixed periods.
     */
    private List<String> getIntervaloApartir() {
        if( PreferenciaHelper.getPreferenciaEmpresaLogada() != null
                && PreferenciaHelper.getPreferenciaEmpresaLogada().getDiasClienteInerte() != null)
            return Arrays.asList("",
                    (PreferenciaHelper.getPreferenciaEmpresaLogada().getDiasClienteInerte() + " dias"),
                    "1 mês", "3 meses", "6 meses", "1 ano");

        return Arrays.asList("", "1 mês", "3 meses", "6 meses", "1 ano");
    }
}
