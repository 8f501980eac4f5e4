/*
 * Builds the parameter dialog for the report of posted accounts and keeps each chosen filter in a
 * field. After the dialog closes, callers read these fields through the getters. createDialogArea
 * lays out titled form sections in a three-column grid. Each search button opens a DialogHelper
 * selection dialog and stores what it returns, and each clear button sets the matching field to
 * null. The radio buttons and the check box write status and ignoraContaParcial as soon as they
 * change. The dates and the ordering are read from their widgets only in buttonPressed, when the
 * OK button is pressed, and the company list is turned into a string by getEmpresas.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.grupoDespesaReceita.GrupoDespesaReceita;
import br.com.velvonor.ecf.dominio.modelo.natureza.Natureza;
import br.com.velvonor.ecf.dominio.modelo.origem.Origem;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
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
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;

/**
 * Overrides the VelvonorDialog hooks for the title, message and image, plus the standard JFace
 * hooks for the dialog area, button handling, shell text and size; the rest is plain state with
 * accessors.
 */
public class ParametrosRelatorioContasLancadasDialog extends VelvonorDialog {
    /**
     * Filled only by setarData when OK is pressed, so it stays null for a cancelled dialog unless
     * setDataInicial was called.
     */
    private Date dataInicial;
    private Date dataFinal;

    /**
     * Report type code: 2 for Ambos, 0 for Pagas, 1 for Recebidas. It starts at 2 because the
     * Ambos radio is created already selected, and the two must agree.
     */
    private Integer status = 2;

    /**
     * The filter objects start as new empty instances rather than null. A caller can therefore see
     * three states: an empty object when nothing was picked, the picked entity, or null after the
     * clear button was used.
     */
    private Natureza natureza = new Natureza();
    private Text txtNatureza;
    private ClienteFornecedor clifor = new ClienteFornecedor();
    private Usuario usuario = new Usuario();
    private GrupoDespesaReceita grupoDespesaReceita = new GrupoDespesaReceita();
    private Text txtClifor;
    private Text txtUsuario;
    private Origem origem = new Origem();
    private Text txtOrigem;
    private Text txtGrupoReceitaDespesa;
    private ComboViewer cvOrdenacao;
    /**
     * Null means no seller filter. createDialogArea replaces it with the logged-in user's own
     * employee when the user's role lacks the per-seller report permission.
     */
    private Funcionario funcionario = null;
    private Text txtVendedor;
    /**
     * Codes offered by the ordering combo. The label provider maps "0" to Pagador/Recebedor, "1"
     * to Vencimento and "2" to Categoria, and anything else, here "3", falls through to
     * Lançamento.
     */
    private List<String> ordenacao = Arrays.asList("0", "1", "2", "3");
    /**
     * The selected ordering code copied from the combo on OK; it stays null until then.
     */
    private String ordem;

    private DateChooserComboAdapter dtInicial;
    private DateChooserComboAdapter dtFinal;
    /**
     * A single toolkit styles every section, composite and button built in createDialogArea, so
     * new widgets should be adapted through it to look the same.
     */
    private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
    
    /**
     * Starts true to match the check box, which is created already checked; its listener keeps the
     * two in step on every toggle.
     */
    private boolean ignoraContaParcial = true;
    
    /**
     * This same list object is the table viewer's input, so changing it and then calling refresh()
     * is what updates the visible rows.
     */
    private List<Empresa> empresas = new ArrayList<>();
    private TableViewer tvEmpresas;

    /**
     * Create contents of the dialog.
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        // The three-column grid places Período, the check-box section and Tipo on the first row.
        // Ordenar Por shares the next row with Origem (span 2), and Grupo shares the row after
        // with Categoria (span 2). Every later section spans all three columns.
        Composite container = (Composite) super.createDialogArea(parent);
        setTituloSection("");
        GridLayout gl_container = new GridLayout(3, false);
        gl_container.horizontalSpacing = 1;
        gl_container.marginRight = 5;
        container.setLayout(gl_container);
        container.setLayoutData(new GridData(GridData.FILL_BOTH));

        Section sctnPeriodo = formToolkit.createSection(container, Section.TITLE_BAR);
        sctnPeriodo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

        formToolkit.paintBordersFor(sctnPeriodo);
        sctnPeriodo.setText("Período");

        Composite composite_1 = new Composite(sctnPeriodo, SWT.NONE);
        formToolkit.adapt(composite_1);
        formToolkit.paintBordersFor(composite_1);
        sctnPeriodo.setClient(composite_1);
        // The two labels fill the first row, so each date picker lands under its own label in the
        // second row.
        composite_1.setLayout(new GridLayout(2, false));

        Label lblDataInicial = new Label(composite_1, SWT.NONE);
        lblDataInicial.setText("Data Inicial");

        Label lblDataFinal = new Label(composite_1, SWT.NONE);
        lblDataFinal.setText("Data Final");

        // The adapters are told whether they choose a start or an end date; their values are only
        // read later, by setarData.
        dtInicial = new DateChooserComboAdapter(composite_1, SWT.BORDER, DateChooserComboAdapter.TipoDateChooser.INICIO);
        
        dtFinal = new DateChooserComboAdapter(composite_1, SWT.BORDER, DateChooserComboAdapter.TipoDateChooser.FIM);
        dtInicial.addSelectionListener(new SelectionAdapter() {
        	@Override
        	public void widgetSelected(SelectionEvent e) {
        		
        	}
        });
       
        // This section has no title; it only frames the check box and its caption.
        Section section = formToolkit.createSection(container, Section.TITLE_BAR);
        section.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        formToolkit.paintBordersFor(section);
        
        Composite composite_4 = new Composite(section, SWT.NONE);
        formToolkit.adapt(composite_4);
        formToolkit.paintBordersFor(composite_4);
        section.setClient(composite_4);
        composite_4.setLayout(new GridLayout(2, false));
    	
    	Button btnIgnorarContasBaixadas = new Button(composite_4, SWT.CHECK);
    	// Checked by default so the control matches the initial value of ignoraContaParcial.
    	btnIgnorarContasBaixadas.setSelection(true);
    	btnIgnorarContasBaixadas.addSelectionListener(new SelectionAdapter() {
    		
    		@Override
    		public void widgetSelected(SelectionEvent e) {
    			ignoraContaParcial = btnIgnorarContasBaixadas.getSelection();
    		}
    		
    	});
    	
    	formToolkit.adapt(btnIgnorarContasBaixadas, true, true);
    	
    	// A read-only multi-line text serves as the check box's caption, which lets the wording
    	// break over three lines.
    	txtIgnorarContasBaixadas = new Text(composite_4, SWT.MULTI);
    	txtIgnorarContasBaixadas.setEditable(false);
    	txtIgnorarContasBaixadas.setText("Ignorar contas\r\nbaixadas\r\nparcialmente");
    	formToolkit.adapt(txtIgnorarContasBaixadas, true, true);
    	
        Section sctnTipo = formToolkit.createSection(container, Section.TITLE_BAR);
        sctnTipo.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 1, 1));
        formToolkit.paintBordersFor(sctnTipo);
        sctnTipo.setText("Tipo");
        sctnTipo.setExpanded(true);

        // Three columns keep the three radio buttons on one line. SWT radios in the same composite
        // exclude each other, so exactly one status code is active at a time.
        Composite composite = formToolkit.createComposite(sctnTipo, SWT.NONE);
        formToolkit.paintBordersFor(composite);
        sctnTipo.setClient(composite);
        composite.setLayout(new GridLayout(3, false));

        Button btnAmbas = new Button(composite, SWT.RADIO);
        btnAmbas.setSelection(true);
        btnAmbas.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Each radio writes its own code only when it becomes selected, which is why the
                // field's default must match the radio selected at start.
                status = 2;
            }
        });
        btnAmbas.setText("Ambos");

        Button btnPagas = new Button(composite, SWT.RADIO);
        btnPagas.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                status = 0;
            }
        });
        btnPagas.setText("Pagas");

        Button btnRecebidas = new Button(composite, SWT.RADIO);
        btnRecebidas.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                status = 1;
            }
        });
        btnRecebidas.setText("Recebidas");

        Section sctnVisaoOrdenada = formToolkit.createSection(container, Section.TITLE_BAR);
        GridData gd_sctnVisaoOrdenada = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gd_sctnVisaoOrdenada.widthHint = 201;
        sctnVisaoOrdenada.setLayoutData(gd_sctnVisaoOrdenada);
        formToolkit.paintBordersFor(sctnVisaoOrdenada);
        sctnVisaoOrdenada.setText("Ordenar Por");
        sctnVisaoOrdenada.setExpanded(true);

        Composite composite_2 = new Composite(sctnVisaoOrdenada, SWT.NONE);
        formToolkit.adapt(composite_2);
        formToolkit.paintBordersFor(composite_2);
        sctnVisaoOrdenada.setClient(composite_2);
        composite_2.setLayout(new GridLayout(1, false));

        // The combo is read-only and nothing is preselected. SelectionHelper therefore yields null
        // for ordem until the user picks an entry, and buttonPressed then keeps the dialog open.
        cvOrdenacao = new ComboViewer(composite_2, SWT.READ_ONLY);
        Combo cbOrdenacao = cvOrdenacao.getCombo();
        GridData gd_cbOrdenacao = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gd_cbOrdenacao.widthHint = 159;
        cbOrdenacao.setLayoutData(gd_cbOrdenacao);
        cvOrdenacao.setContentProvider(ArrayContentProvider.getInstance());
        cvOrdenacao.setInput(ordenacao);
        cvOrdenacao.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                if (element.toString().equals("0")) {
                    return "Pagador/Recebedor";
                } else if (element.toString().equals("1")) {
                    return "Vencimento";
                } else if (element.toString().equals("2")) {
                    return "Categoria";
                }
                return "Lançamento";
            }
        });

        Section sctnOrigem = formToolkit.createSection(container, Section.TITLE_BAR);
        GridData gd_sctnOrigem = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
        gd_sctnOrigem.widthHint = 205;
        sctnOrigem.setLayoutData(gd_sctnOrigem);
        formToolkit.paintBordersFor(sctnOrigem);
        sctnOrigem.setText("Origem");
        sctnOrigem.setExpanded(true);

        Composite compositeOrigem = formToolkit.createComposite(sctnOrigem, SWT.NONE);
        formToolkit.paintBordersFor(compositeOrigem);
        sctnOrigem.setClient(compositeOrigem);
        compositeOrigem.setLayout(new GridLayout(3, false));

        // Disabled so the description can only change through the search and clear buttons beside
        // it, keeping the text and the origem field consistent.
        txtOrigem = new Text(compositeOrigem, SWT.BORDER);
        txtOrigem.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        txtOrigem.setEnabled(false);

        Button btnSelecionarOrigem = formToolkit.createButton(compositeOrigem, "", SWT.NONE);
        btnSelecionarOrigem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                Origem ori = DialogHelper.openOrigemSelectionDialog();
                // A null result from the picker leaves both the current origem and its text
                // unchanged.
                if (ori != null) {
                    origem = ori;
                    txtOrigem.setText(ori.getDescricao());
                }
            }
        });
        btnSelecionarOrigem.setImage(ImageEnum.ICONE_BUSCAR.getImage());

        Button btnLimparOrigem = formToolkit.createButton(compositeOrigem, "", SWT.NONE);
        btnLimparOrigem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // A cleared filter is marked by null, not by an empty Origem, so callers can tell
                // it apart from one that was never touched.
                origem = null;
                txtOrigem.setText("");
            }
        });
        btnLimparOrigem.setImage(ImageEnum.ICONE_LIMPAR.getImage());

        // Users whose role lacks the per-seller permission are pinned to their own employee. The
        // seller controls below are disabled for them, so this value cannot be changed from the
        // dialog.
        if (!UsuarioHelper.getPapelUsuarioLogado().isRelatorioContasPagarReceberPorVendedor())
            funcionario = UsuarioHelper.getUsuarioLogado().getFuncionario();

        Section sctnGrupoDespesaReceita = formToolkit.createSection(container, Section.TITLE_BAR);
        sctnGrupoDespesaReceita.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        formToolkit.paintBordersFor(sctnGrupoDespesaReceita);
        sctnGrupoDespesaReceita.setText("Grupo de Despesa/Receita");
        sctnGrupoDespesaReceita.setExpanded(true);

        Composite compositeGrupoDespesaReceita = formToolkit.createComposite(sctnGrupoDespesaReceita, SWT.NONE);
        formToolkit.paintBordersFor(compositeGrupoDespesaReceita);
        sctnGrupoDespesaReceita.setClient(compositeGrupoDespesaReceita);
        compositeGrupoDespesaReceita.setLayout(new GridLayout(3, false));

        txtGrupoReceitaDespesa = new Text(compositeGrupoDespesaReceita, SWT.BORDER);
        txtGrupoReceitaDespesa.setEnabled(false);
        txtGrupoReceitaDespesa.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

        Button btnGrupo = formToolkit.createButton(compositeGrupoDespesaReceita, "", SWT.NONE);
        btnGrupo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                GrupoDespesaReceita grupoSelecionado = DialogHelper.openGrupoDespesaReceitaSelectionDialog();
                if (grupoSelecionado != null) {
                	// Stored through the setter, then shown as the group's code and description.
                	setGrupoDespesaReceita(grupoSelecionado);
                    txtGrupoReceitaDespesa.setText(grupoSelecionado.getCodigoDescricao());
                }
            }
        });
        btnGrupo.setImage(ImageEnum.ICONE_BUSCAR.getImage());

        Button btnLimparGrupo = formToolkit.createButton(compositeGrupoDespesaReceita, "", SWT.NONE);
        btnLimparGrupo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Same clearing rule as origem: the field becomes null and the text empty.
                grupoDespesaReceita = null;
                txtGrupoReceitaDespesa.setText("");
            }
        });
        btnLimparGrupo.setImage(ImageEnum.ICONE_LIMPAR.getImage());

        Section sctnCategoria = formToolkit.createSection(container, Section.TITLE_BAR);
        GridData gd_sctnCategoria = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
        gd_sctnCategoria.widthHint = 126;
        sctnCategoria.setLayoutData(gd_sctnCategoria);
        formToolkit.paintBordersFor(sctnCategoria);
        sctnCategoria.setText("Categoria");
        sctnCategoria.setExpanded(true);

        Composite compositeNatureza = formToolkit.createComposite(sctnCategoria, SWT.NONE);
        formToolkit.paintBordersFor(compositeNatureza);
        sctnCategoria.setClient(compositeNatureza);
        compositeNatureza.setLayout(new GridLayout(3, false));

        txtNatureza = new Text(compositeNatureza, SWT.BORDER);
        txtNatureza.setEnabled(false);
        txtNatureza.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

        Button btnSelecionar = formToolkit.createButton(compositeNatureza, "", SWT.NONE);
        btnSelecionar.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                Natureza naturezaSelecionada = DialogHelper.openNaturezaSelectionDialog();
                if (naturezaSelecionada != null) {
                	// Stored through the setter; the text shows the nature's code and description
                	// so the user can confirm the choice.
                	setNatureza(naturezaSelecionada);
                    txtNatureza.setText(naturezaSelecionada.getCodigoDescricao());
                }
            }
        });
        btnSelecionar.setImage(ImageEnum.ICONE_BUSCAR.getImage());

        Button btnLimparNatureza = formToolkit.createButton(compositeNatureza, "", SWT.NONE);
        btnLimparNatureza.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                natureza = null;
                txtNatureza.setText("");
            }
        });
        btnLimparNatureza.setImage(ImageEnum.ICONE_LIMPAR.getImage());

        Section sctnPagadorRecebedor = formToolkit.createSection(container, Section.TITLE_BAR);
        GridData gd_sctnPagadorRecebedor = new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1);
        gd_sctnPagadorRecebedor.widthHint = 542;
        sctnPagadorRecebedor.setLayoutData(gd_sctnPagadorRecebedor);
        formToolkit.paintBordersFor(sctnPagadorRecebedor);
        sctnPagadorRecebedor.setText("Pagador/Recebedor");
        sctnPagadorRecebedor.setExpanded(true);

        Composite clienteFornecedor = formToolkit.createComposite(sctnPagadorRecebedor, SWT.NONE);
        formToolkit.paintBordersFor(clienteFornecedor);
        sctnPagadorRecebedor.setClient(clienteFornecedor);
        clienteFornecedor.setLayout(new GridLayout(3, false));

        txtClifor = new Text(clienteFornecedor, SWT.BORDER);
        txtClifor.setEnabled(false);
        txtClifor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

        Button btnSelecionarClifor = formToolkit.createButton(clienteFornecedor, "", SWT.NONE);
        btnSelecionarClifor.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The picker offers clients and suppliers of every type. The text is then built
                // from the field just set, as trade name and CPF/CNPJ joined by a dash.
                ClienteFornecedor cf = DialogHelper.openClienteFornecedorAllTipoSelectionDialog();
                if (cf != null) {
                	setClifor(cf);
                    txtClifor.setText(clifor.getNomeFantasia() + " - " + clifor.getCpfCnpj());
                }
            }
        });
        btnSelecionarClifor.setImage(ImageEnum.ICONE_BUSCAR.getImage());

        Button btnLimparCliente = formToolkit.createButton(clienteFornecedor, "", SWT.NONE);
        btnLimparCliente.setImage(ImageEnum.ICONE_LIMPAR.getImage());
        btnLimparCliente.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Clearing sets the field to null, like the other clear buttons.
                clifor = null;
                txtClifor.setText("");
            }
        });
        
        // The section is created expanded and spans the full row, because the company table needs
        // the width.
        Section sctnEmpresas = formToolkit.createSection(container, Section.TITLE_BAR | Section.EXPANDED);
        sctnEmpresas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));
        formToolkit.paintBordersFor(sctnEmpresas);
        sctnEmpresas.setText("Empresas");
        sctnEmpresas.setExpanded(true);
        
        Composite compositeEmpresas = formToolkit.createComposite(sctnEmpresas, SWT.NONE);
        formToolkit.paintBordersFor(compositeEmpresas);
        sctnEmpresas.setClient(compositeEmpresas);
        compositeEmpresas.setLayout(new GridLayout(3, false));
        
        Button btnAdicionarEmpresa = formToolkit.createButton(compositeEmpresas, "", SWT.NONE);
        btnAdicionarEmpresa.addSelectionListener(new SelectionAdapter() {
        	@Override
        	public void widgetSelected(SelectionEvent e) {
        		Empresa empresa = DialogHelper.openAllEmpresaSelectionDialog();
        		// contains relies on Empresa.equals, so a company already in the list is not added
        		// a second time; refresh shows the new row.
        		if (empresa != null && !empresas.contains(empresa)) {
        			empresas.add(empresa);
        			tvEmpresas.refresh();
        		}
        	}
        });
        btnAdicionarEmpresa.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
        
        tvEmpresas = new TableViewer(compositeEmpresas, SWT.BORDER | SWT.FULL_SELECTION);
        Table tableEmpresas = tvEmpresas.getTable();
        tableEmpresas.setLinesVisible(true);
        tableEmpresas.setHeaderVisible(true);
        tvEmpresas.setContentProvider(ArrayContentProvider.getInstance());
        // ArrayContentProvider reads the list on each refresh, which is why every change to
        // empresas is followed by tvEmpresas.refresh().
        tvEmpresas.setInput(empresas);
        
        // The table spans two columns and three rows, so the add button, the remove button and the
        // filler label stack in the first column beside it.
        GridData gdTableContasRecebidas = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 3);
        gdTableContasRecebidas.widthHint = 350;
        gdTableContasRecebidas.heightHint = 46;
        tableEmpresas.setLayoutData(gdTableContasRecebidas);
        
        TableViewerColumn tvcId = new TableViewerColumn(tvEmpresas, SWT.NONE);
        tvcId.setLabelProvider(new ColumnLabelProvider() {

        	@Override
        	public String getText(Object element) {
        		// Assumes every element is an Empresa with a non-null id, since only companies
        		// from the picker or the logged-in company enter the list.
        		return ((Empresa)element).getId().toString();
        	}
        });
        TableColumn tblclmnId = tvcId.getColumn();
        tblclmnId.setText("Código");
        tblclmnId.setWidth(60);
        
        TableViewerColumn tvcRazaoSocial = new TableViewerColumn(tvEmpresas, SWT.NONE);
        tvcRazaoSocial.setLabelProvider(new ColumnLabelProvider() {

        	@Override
        	public String getText(Object element) {
        		return ((Empresa)element).getRazaoSocial();
        	}
        });
        TableColumn tblclmnDescricao = tvcRazaoSocial.getColumn();
        tblclmnDescricao.setWidth(430);
        tblclmnDescricao.setText("Razão social");
        
        // The context menu repeats the remove button's behaviour on the selected row.
        Menu menuContas = new Menu(tableEmpresas);
        tableEmpresas.setMenu(menuContas);
        MenuItem mntmRemoverEmpresa = new MenuItem(menuContas, SWT.NONE);
        mntmRemoverEmpresa.addSelectionListener(new SelectionAdapter() {
        	@Override
        	public void widgetSelected(SelectionEvent e) {
        		// SelectionHelper gives null when no row is selected, which turns the removal into
        		// a no-op.
        		Empresa empresaSelecionada = (Empresa) SelectionHelper.getObject(tvEmpresas.getSelection());
        		if (empresaSelecionada != null) {
        			empresas.remove(empresaSelecionada);
        			tvEmpresas.refresh();
        		}
        	}
        });
        mntmRemoverEmpresa.setImage(ResourceManager.getPluginImage("funcoes/param-1-16.png"));
        mntmRemoverEmpresa.setText("Remover empresa");
        
        Button btnRemoverEmpresa = formToolkit.createButton(compositeEmpresas, "", SWT.NONE);
        btnRemoverEmpresa.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, true, 1, 1));
        btnRemoverEmpresa.addSelectionListener(new SelectionAdapter() {
        	@Override
        	public void widgetSelected(SelectionEvent e) {
        		// Same removal as the context menu: the selected company is taken out of the list
        		// and the table is refreshed.
        		Empresa empresaSelecionada = (Empresa) SelectionHelper.getObject(tvEmpresas.getSelection());
        		if (empresaSelecionada != null) {
        			empresas.remove(empresaSelecionada);
        			tvEmpresas.refresh();
        		}
        	}
        });
        btnRemoverEmpresa.setImage(ImageEnum.ICONE_REMOVER.getImage());
        // Fills the third cell of the first column so the table's three-row span has matching
        // cells on its left.
        @SuppressWarnings("unused")
		Label label = new Label(compositeEmpresas, SWT.NONE);
        
        tvEmpresas.refresh();
        // getEmpresas is called here for its side effect. With an empty list it inserts the
        // logged-in company, so the table opens showing it; the returned string is discarded.
        getEmpresas();
        tvEmpresas.refresh();

        Section sctnUsuario = formToolkit.createSection(container, Section.TITLE_BAR);
        GridData gd_sctnUsuario = new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1);
        gd_sctnUsuario.widthHint = 542;
        sctnUsuario.setLayoutData(gd_sctnUsuario);
        formToolkit.paintBordersFor(sctnUsuario);
        sctnUsuario.setText("Usuário");
        sctnUsuario.setExpanded(true);

        Composite compositeUsuario = formToolkit.createComposite(sctnUsuario, SWT.NONE);
        formToolkit.paintBordersFor(compositeUsuario);
        sctnUsuario.setClient(compositeUsuario);
        compositeUsuario.setLayout(new GridLayout(3, false));

        txtUsuario = new Text(compositeUsuario, SWT.BORDER);
        txtUsuario.setEnabled(false);
        txtUsuario.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

        Button btnSelecionarUsuario = formToolkit.createButton(compositeUsuario, "", SWT.NONE);
        btnSelecionarUsuario.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // A null result leaves the previous user and its text in place.
                Usuario usu = DialogHelper.openUsuarioSelecionDialog();
                if (usu != null) {
                    usuario = usu;
                    txtUsuario.setText(usuario.getNome());
                }
            }
        });
        btnSelecionarUsuario.setImage(ImageEnum.ICONE_BUSCAR.getImage());

        Button btnLimparUsuario = formToolkit.createButton(compositeUsuario, "", SWT.NONE);
        btnLimparUsuario.setImage(ImageEnum.ICONE_LIMPAR.getImage());

        Section sctnVendedor = formToolkit.createSection(container, Section.TITLE_BAR);
        sctnVendedor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));
        formToolkit.paintBordersFor(sctnVendedor);
        sctnVendedor.setText("Responsável pedido");

        Composite compositeVendedor = formToolkit.createComposite(sctnVendedor, SWT.NONE);
        formToolkit.paintBordersFor(compositeVendedor);
        sctnVendedor.setClient(compositeVendedor);
        compositeVendedor.setLayout(new GridLayout(3, false));

        txtVendedor = new Text(compositeVendedor, SWT.BORDER);
        txtVendedor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        // The seller text and both seller buttons are enabled only for roles that have the
        // per-seller report permission.
        txtVendedor.setEnabled(UsuarioHelper.getPapelUsuarioLogado().isRelatorioContasPagarReceberPorVendedor());


        Button btnSelecionarVendedor = formToolkit.createButton(compositeVendedor, "", SWT.NONE);
        btnSelecionarVendedor.setEnabled(UsuarioHelper.getPapelUsuarioLogado().isRelatorioContasPagarReceberPorVendedor());
        btnSelecionarVendedor.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Unlike the other pickers, the result is stored without a null check, so a null
                // result clears the seller filter. The text is then redrawn from the field.
                funcionario = DialogHelper.openFuncionarioSelectionDialog();
                atualizarTextoFuncionario();
            }
        });
        btnSelecionarVendedor.setImage(ImageEnum.ICONE_BUSCAR.getImage());

        Button btnLimparVendedor = formToolkit.createButton(compositeVendedor, "", SWT.NONE);
        btnLimparVendedor.setEnabled(UsuarioHelper.getPapelUsuarioLogado().isRelatorioContasPagarReceberPorVendedor());
        btnLimparVendedor.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Clearing goes through the same text refresh, so the field and the display cannot
                // drift apart.
                funcionario = null;
                atualizarTextoFuncionario();
            }
        });
        btnLimparVendedor.setImage(ImageEnum.ICONE_LIMPAR.getImage());

        // Attached here, after the seller section is built; the listener only nulls usuario and
        // empties its text.
        btnLimparUsuario.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                usuario = null;
                txtUsuario.setText("");

            }
        });

        // The container returned here becomes the dialog area shown above the buttons.
        return container;
    }

    /**
     * Shows the seller as code and name, or empty text when funcionario is null. Both seller
     * buttons call it right after changing the field.
     */
    protected void atualizarTextoFuncionario() {
        txtVendedor.setText(funcionario != null ? funcionario.getCodigoNome() : "");
    }

    @Override
    protected void buttonPressed(int buttonId) {
        // Button id 0 is the JFace OK id. Dates are copied before the ordering check, so they are
        // captured even when the check fails and the dialog stays open with the error message.
        if (buttonId == 0) {
            setarData();
            ordem = (String) SelectionHelper.getObject(cvOrdenacao.getSelection());
            if (ordem == null) {
                // Returning before super.buttonPressed is what keeps the dialog open until an
                // ordering is chosen.
                setErrorMessage("Informe o tipo de ordenação do relatório");
                return;
            }
        }
        // Reached for every other button, and for OK once an ordering is set; the base dialog then
        // closes with that result.
        super.buttonPressed(buttonId);
    }

    @Override
    protected void configureShell(Shell newShell) {
        // Sets the window caption; this caption differs from the title text returned by
        // getTitleDialog.
        newShell.setText("Emissão relatório de contas lançadas");
        super.configureShell(newShell);
    }

    /**
     * Return the initial size of the dialog.
     */
    @Override
    protected Point getInitialSize() {
        // Fixed starting size of 576 by 730 pixels, sized to fit the stacked full-width sections.
        return new Point(576, 730);
    }

    /**
     * Copies both picker values into the fields that the getters expose; buttonPressed calls it
     * only when OK is pressed.
     */
    private void setarData() {
        dataInicial = dtInicial.getValue();
        dataFinal = dtFinal.getValue();
    }

    public Date getDataInicial() {
        return dataInicial;
    }

    public void setDataInicial(Date dataInicial) {
        this.dataInicial = dataInicial;
    }

    public Usuario getUsuario() {
        return usuario;
    }

    public void setUsuario(Usuario usuario) {
        this.usuario = usuario;
    }

    public Date getDataFinal() {
        return dataFinal;
    }

    public void setDataFinal(Date dataFinal) {
        this.dataFinal = dataFinal;
    }

    public Funcionario getFuncionario() {
        return funcionario;
    }

    public void setFuncionario(Funcionario funcionario) {
        this.funcionario = funcionario;
    }

    @Override
    public String getTitleDialog() {
        return "Relatório de contas lançadas";
    }

    @Override
    public String getMessageDialog() {
        return "Selecione a ordenação e demais filtros para ter um relatório das contas lançadas.";
    }

    @Override
    public Image getImageDialog() {
        return null;
    }

    /**
     * Returns 2, 0 or 1 as last written by the Tipo radios, or whatever setStatus stored.
     */
    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Natureza getNatureza() {
        return natureza;
    }

    public void setNatureza(Natureza natureza) {
        this.natureza = natureza;
    }

    public ClienteFornecedor getClifor() {
        return clifor;
    }

    public void setClifor(ClienteFornecedor clifor) {
        this.clifor = clifor;
    }

    public Origem getOrigem() {
        return origem;
    }

    public void setOrigem(Origem origem) {
        this.origem = origem;
    }

    public GrupoDespesaReceita getGrupoDespesaReceita() {
		return grupoDespesaReceita;
	}

	public void setGrupoDespesaReceita(GrupoDespesaReceita grupoDespesaReceita) {
		this.grupoDespesaReceita = grupoDespesaReceita;
	}

	/**
	 * One of "0" to "3" after a valid OK, null before then.
	 */
	public String getOrdem() {
        return ordem;
    }

    public void setOrdem(String ordem) {
        this.ordem = ordem;
    }

	/**
	 * Reflects the check box; it defaults to true if the box was never toggled.
	 */
	public boolean isIgnoraContaParcial() {
		return ignoraContaParcial;
	}

	public void setIgnoraContaParcial(boolean ignoraContaParcial) {
		this.ignoraContaParcial = ignoraContaParcial;
	}

	/**
	 * Caption widget for the partial-settlement check box, assigned in createDialogArea.
	 */
	private Text txtIgnorarContasBaixadas;

	/**
	 * Not a plain getter. When the list is empty it first adds the logged-in company, so the list
	 * changes even if the user removed every row. The string returned is whatever
	 * FormatterHelper.gerarStringIdElement builds from the companies in list order, and the list
	 * is never empty at that point.
	 */
	public String getEmpresas() {
		if (empresas.isEmpty())
			empresas.add(EmpresaHelper.getEmpresaLogada());
		return FormatterHelper.gerarStringIdElement(empresas);
	}
    
}
