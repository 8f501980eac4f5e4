/*
 * Builds the parameter dialog for the inert-products report and holds the values the caller reads
 * once it closes. The dialog collects a period, a sort column, optional department, subdepartment
 * and brand filters, and a list of companies. The "De - Até" and "A partir de" presets overwrite
 * the two date choosers, and choosing a non-empty value in one combo disables the other. Until OK
 * is pressed, the choosers' values are not copied to dataInicial and dataFinal. The filter and
 * company selections are stored in fields as soon as they change.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.services.DepartamentoService;
import br.com.velvonor.ecf.aplicacao.services.MarcaService;
import br.com.velvonor.ecf.aplicacao.services.SubdepartamentoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.EmpresaViewModel;
import br.com.velvonor.ecf.dominio.modelo.departamento.Departamento;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.marca.Marca;
import br.com.velvonor.ecf.dominio.modelo.subdepartamento.Subdepartamento;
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
import org.eclipse.jface.window.Window;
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
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;

/**
 * Callers open this dialog and then read the getters afterwards. Only ordenacao, departamento,
 * subdepartamento, marca and empresas change while the dialog is open. dataInicial and dataFinal
 * are set only when OK is pressed.
 */
public class ParametroRelatorioProdutosInertesDialog extends VelvonorDialog {
	private Text txtDepartamento;
	private Text txtSubdepartamento;
	private Text txtMarca;
	private Departamento departamento;
	private Subdepartamento subdepartamento;
	private Marca marca;
	private DateChooserComboAdapter dateChooserDataInicial;
	private DateChooserComboAdapter dateChooserDataFinal;
	/**
	 * The default is the SQL-style key for the "Data" entry. The combo's programmatic select(0)
	 * sends no selection event, so this field must already match the first entry.
	 */
	private String ordenacao = "dataultima";
	/**
	 * These stay null until okPressed runs setarData. They also stay null when the matching
	 * chooser is empty, as happens with open-ended presets.
	 */
	private Date dataInicial;
	private Date dataFinal;
	/**
	 * This list instance is the table viewer's input, so every add or remove on it must be
	 * followed by tvEmpresas.refresh() to show on screen.
	 */
	private List<Empresa> empresas = new ArrayList<>();
	private TableViewer tvEmpresas;
	private ComboViewer cvDeAte;
	private ComboViewer cvAPatirDe;
	private ComboViewer cvOrdenacao;
	private Combo comboDeAte;
	private Combo comboAPartirDe;
	
	/**
	 * The toolkit is created when the dialog object is built, using the default display, and it
	 * styles every section and control made in createDialogArea.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

	/**
	 * Builds five sections on a two-column grid: period, ordering, "De - Até", "A partir de", then
	 * full-width filter and company sections. Each listener writes straight into this dialog's
	 * fields, except the date presets, which only move the choosers. Each call resets the company
	 * list, so reopening starts again from the logged-in company.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		// The list is emptied and seeded with the logged-in company before the table is bound to
		// it. The report therefore always starts with at least that company.
		empresas.clear();
		empresas.add(EmpresaHelper.getEmpresaLogada());
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(2, false));
		
		Section sctnPerodo = formToolkit.createSection(area, Section.TITLE_BAR);
		sctnPerodo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnPerodo);
		sctnPerodo.setText("Período");
		
		
		Composite compositePeriodo = formToolkit.createComposite(sctnPerodo, SWT.NONE);
		formToolkit.paintBordersFor(compositePeriodo);
		sctnPerodo.setClient(compositePeriodo);
		compositePeriodo.setLayout(new GridLayout(3, false));
		// Both choosers start at today, so with no preset chosen the period covers only the
		// current day once setarData widens it to whole days.
		dateChooserDataInicial = new DateChooserComboAdapter(compositePeriodo, DateChooserComboAdapter.TipoDateChooser.INICIO);
		formToolkit.adapt(dateChooserDataInicial);
		formToolkit.paintBordersFor(dateChooserDataInicial);
		dateChooserDataInicial.setValue(new Date());
		
		Label lblAt = new Label(compositePeriodo, SWT.NONE);
		formToolkit.adapt(lblAt, true, true);
		lblAt.setText("até");
		
		dateChooserDataFinal = new DateChooserComboAdapter(compositePeriodo, DateChooserComboAdapter.TipoDateChooser.INICIO);
		formToolkit.adapt(dateChooserDataFinal);
		formToolkit.paintBordersFor(dateChooserDataFinal);
		dateChooserDataFinal.setValue(new Date());
		// The end date cannot be edited by hand. It changes only through trocarData when a preset
		// is chosen, or through resetarData when a combo goes back to the empty entry.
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
		cvOrdenacao.setInput(Arrays.asList("Data", "Descição"));
		// Maps the visible label to the sort key kept in ordenacao. Only "Data" gives
		// "dataultima", and any other entry gives the description column.
		cvOrdenacao.addSelectionChangedListener(event -> {
			String ordenacao = (String) SelectionHelper.getObject(cvOrdenacao.getSelection());
			
			if (ordenacao.equalsIgnoreCase("Data")) {
				setOrdenacao("dataultima");
			} else {
				setOrdenacao("filtro_produtos.descricao");
			}
		});
		
		Combo combo = cvOrdenacao.getCombo();
		combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.paintBordersFor(combo);
		// select(0) shows "Data" without firing the listener above, which is why ordenacao is
		// initialised to the matching key.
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
		// The leading empty entry means "no preset". It is selected at start, and choosing it
		// again restores today's dates.
		cvDeAte.setInput(Arrays.asList("", "1 mês - 3 meses", "3 meses - 6 meses", "6 meses - 1 ano", "1 -2 anos", "Mais de 2 anos"));
		
		comboDeAte = cvDeAte.getCombo();
		GridData gdCombo = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdCombo.widthHint = 150;
		comboDeAte.select(0);
		comboDeAte.setLayoutData(gdCombo);
		formToolkit.paintBordersFor(comboDeAte);
		
		cvDeAte.setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				return element != null ? element.toString() : "";
			};
		});
		
		cvDeAte.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// An empty entry resets both dates and re-enables the other preset combo. Any
				// other entry applies its range and locks "A partir de", so only one preset drives
				// the dates at a time.
				String deAte = (String) SelectionHelper.getObject(cvDeAte.getSelection());

				if (deAte.equals("")) {
					resetarData();
					comboAPartirDe.setEnabled(true);
				} else {
					if (deAte.equalsIgnoreCase("1 mês - 3 meses")) {
						// Arguments are days back for the start and then the end. For example, "1
						// mês - 3 meses" gives a start 90 days ago and an end 30 days ago.
						trocarData(90, 30);
					} else if (deAte.equalsIgnoreCase("3 meses - 6 meses")) {
						trocarData(180, 90);
					} else if (deAte.equalsIgnoreCase("6 meses - 1 ano")) {
						trocarData(365, 180);
					} else if (deAte.equalsIgnoreCase("1 -2 anos")) {
						trocarData(730, 365);
					} else if (deAte.equalsIgnoreCase("Mais de 2 anos")) {
						// A first argument of 0 clears the start date, so "Mais de 2 anos" leaves
						// the start open and ends 730 days before today.
						trocarData(0, 730);
					}
					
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
		// The options depend on the logged-in company's preference. When it defines a number of
		// days, an extra "N dias" entry is offered.
		cvAPatirDe.setInput(getIntervaloApartir());
		cvAPatirDe.addSelectionChangedListener(event -> {
			String aPatirDe = (String) SelectionHelper.getObject(cvAPatirDe.getSelection());
			
			if (aPatirDe.equals("")) {
				resetarData();
				comboDeAte.setEnabled(true);
			} else {
				// Matches the preference entry by rebuilding its label. For example, a preference
				// of 45 turns the label "45 dias" into an open start with an end 45 days ago.
				if (PreferenciaHelper.getPreferenciaEmpresaLogada() != null && PreferenciaHelper.getPreferenciaEmpresaLogada().getDiasProdutoInerte() != null) {
					if (aPatirDe.equalsIgnoreCase(PreferenciaHelper.getPreferenciaEmpresaLogada().getDiasProdutoInerte() + " dias")) {
						trocarData(0, PreferenciaHelper.getPreferenciaEmpresaLogada().getDiasProdutoInerte());
					}
				}
				
				// These fixed labels are checked after the preference entry. A label such as "45
				// dias" matches none of them, so the preference result is kept.
				if (aPatirDe.equalsIgnoreCase("1 mês")) {
					trocarData(0, 30);
				} else if (aPatirDe.equalsIgnoreCase("3 meses")) {
					trocarData(0, 90);
				} else if (aPatirDe.equalsIgnoreCase("6 meses")) {
					trocarData(0, 180);
				} else if (aPatirDe.equalsIgnoreCase("1 ano")) {
					trocarData(0, 365);
				}
				
				// Any non-empty choice here locks "De - Até" until this combo goes back to the
				// empty entry.
				comboDeAte.setEnabled(false);
			}
		});
		
		cvAPatirDe.setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				return element != null ? element.toString() : "";
			};
		});
		
		comboAPartirDe = cvAPatirDe.getCombo();
		// The empty first entry is selected without firing the listener, so the dates stay at
		// today and both combos remain enabled.
		comboAPartirDe.select(0);
		GridData gdComboAPartirDe = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdComboAPartirDe.widthHint = 150;
		comboAPartirDe.setLayoutData(gdComboAPartirDe);
		formToolkit.paintBordersFor(comboAPartirDe);
		
		Section sctnFiltro = formToolkit.createSection(area, Section.TWISTIE | Section.TITLE_BAR);
		sctnFiltro.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		formToolkit.paintBordersFor(sctnFiltro);
		sctnFiltro.setText("Filtro");
		sctnFiltro.setExpanded(true);
		
		Composite compositeFiltro = formToolkit.createComposite(sctnFiltro, SWT.NONE);
		formToolkit.paintBordersFor(compositeFiltro);
		sctnFiltro.setClient(compositeFiltro);
		compositeFiltro.setLayout(new GridLayout(1, false));
		
		Composite compositeDepartamento = new Composite(compositeFiltro, SWT.NONE);
		compositeDepartamento.setLayout(new GridLayout(4, false));
		compositeDepartamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		Label lblDepartamento = new Label(compositeDepartamento, SWT.NONE);
		lblDepartamento.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		lblDepartamento.setText("Departamento");
		
		txtDepartamento = new Text(compositeDepartamento, SWT.BORDER);
		txtDepartamento.setEnabled(false);
		txtDepartamento.setEditable(false);
		GridData gdTxtDepartamento = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdTxtDepartamento.widthHint = 92;
		txtDepartamento.setLayoutData(gdTxtDepartamento);
		
		Button btnSelecionar = new Button(compositeDepartamento, SWT.NONE);
		btnSelecionar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Departamento depto = openSelecaoDepartamento();
				if (depto != null) {
					// A cancelled selection returns null, which leaves the previous department and
					// its text unchanged.
					departamento = depto;
					txtDepartamento.setText(departamento.getDescricao());
				}
			}
		});
		btnSelecionar.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnSelecionar, true, true);
		
		Button btnLimparDepartamento = new Button(compositeDepartamento, SWT.NONE);
		formToolkit.adapt(btnLimparDepartamento, true, true);
		btnLimparDepartamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clearing sets the field to null, so getDepartamento returns null and the caller
				// gets no department filter.
				txtDepartamento.setText("");
				departamento = null;
				setDepartamento(departamento);
			}
		});
		btnLimparDepartamento.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		
		Label lblSubdepartamento = new Label(compositeDepartamento, SWT.NONE);
		lblSubdepartamento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblSubdepartamento.setText("Subdepartamento");
		
		txtSubdepartamento = new Text(compositeDepartamento, SWT.BORDER);
		txtSubdepartamento.setEnabled(false);
		txtSubdepartamento.setEditable(false);
		GridData gdTxtSubdepartamento = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtSubdepartamento.widthHint = 92;
		txtSubdepartamento.setLayoutData(gdTxtSubdepartamento);
		
		Button btnSelecionarSubDep = new Button(compositeDepartamento, SWT.NONE);
		btnSelecionarSubDep.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Subdepartamento subDepto = openSelecaoSubDepartamento();
				if (subDepto != null) {
					// As with the department, the subdepartment is replaced only when a selection
					// was confirmed.
					subdepartamento = subDepto;
					txtSubdepartamento.setText(subdepartamento.getDescricao());
				}
			}
		});
		btnSelecionarSubDep.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnSelecionarSubDep, true, true);
		
		Button btnLimparSubDepartamento = new Button(compositeDepartamento, SWT.NONE);
		formToolkit.adapt(btnLimparSubDepartamento, true, true);
		btnLimparSubDepartamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				txtSubdepartamento.setText("");
				subdepartamento = null;
				setSubdepartamento(subdepartamento);
			}
		});
		btnLimparSubDepartamento.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		
		
		Label lblMarca = new Label(compositeDepartamento, SWT.NONE);
		lblMarca.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		formToolkit.adapt(lblMarca, true, true);
		lblMarca.setText("Marca");
		
		txtMarca = new Text(compositeDepartamento, SWT.BORDER);
		txtMarca.setEnabled(false);
		txtMarca.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtMarca, true, true);
		
		Button btnMarca = new Button(compositeDepartamento, SWT.NONE);
		btnMarca.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Marca mar = openSelecaoMarca();
				if (mar != null) {
					// The chosen brand is kept in the field the caller reads through getMarca.
					marca = mar;
					txtMarca.setText(marca.getDescricao());
				}
			}
		});
		btnMarca.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnMarca, true, true);
		
		Button btnLimparMarca = new Button(compositeDepartamento, SWT.NONE);
		formToolkit.adapt(btnLimparMarca, true, true);
		btnLimparMarca.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				txtMarca.setText("");
				marca = null;
				setMarca(marca);
			}
		});
		btnLimparMarca.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		
		Section sctnEmpresas = formToolkit.createSection(area, Section.TWISTIE | Section.TITLE_BAR);
		sctnEmpresas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		formToolkit.paintBordersFor(sctnEmpresas);
		sctnEmpresas.setText("Empresas");
		sctnEmpresas.setExpanded(false);
		
		// All companies are loaded here only to decide whether the section is usable. The table
		// itself shows just the empresas list.
		List<Empresa> listarEmpresas = new EmpresaViewModel().findAll();
		
		// Only one company registered: nothing to choose, so the section stays disabled
		if (listarEmpresas.size() <= 1) {
			sctnEmpresas.setEnabled(false);
		}
		
		Composite compositeEmpresas = formToolkit.createComposite(sctnEmpresas, SWT.NONE);
		formToolkit.paintBordersFor(compositeEmpresas);
		sctnEmpresas.setClient(compositeEmpresas);
		compositeEmpresas.setLayout(new GridLayout(3, false));
		
		Button btnAdicionarEmpresa = new Button(compositeEmpresas, SWT.NONE);
		btnAdicionarEmpresa.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Empresa empresa = DialogHelper.openAllEmpresaSelectionDialog();
				// The contains check keeps a company from appearing twice, and the table is
				// refreshed because it renders the same list.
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
		GridData gdTableContasRecebidas = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 2);
		gdTableContasRecebidas.widthHint = 350;
		gdTableContasRecebidas.heightHint = 46;
		tableEmpresas.setLayoutData(gdTableContasRecebidas);
		
		TableViewerColumn tvcId = new TableViewerColumn(tvEmpresas, SWT.NONE);
		tvcId.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// The code column shows the company id as text, so every row's Empresa must have a
				// non-null id.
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
		
		Menu menuContas = new Menu(tableEmpresas);
		tableEmpresas.setMenu(menuContas);
		MenuItem mntmRemoverEmpresa = new MenuItem(menuContas, SWT.NONE);
		mntmRemoverEmpresa.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The context menu and the remove button both take the first selected row and
				// remove it from empresas. With no row selected, nothing happens.
				Empresa empresaSelecionada = (Empresa) SelectionHelper.getObject(tvEmpresas.getSelection());
				
				if (empresaSelecionada != null) {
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
				Empresa empresaSelecionada = (Empresa) SelectionHelper.getObject(tvEmpresas.getSelection());
				
				if (empresaSelecionada != null) {
					empresas.remove(empresaSelecionada);
					tvEmpresas.refresh();
				}
			}
		});
		btnRemoverConta.setImage(ImageEnum.ICONE_REMOVER.getImage());
			
		tvEmpresas.setContentProvider(ArrayContentProvider.getInstance());
		// Binding the live list means the add and remove handlers only need to mutate empresas and
		// then refresh.
		tvEmpresas.setInput(empresas);
		tvEmpresas.refresh();
		
		return area;
	}

	/**
	 * Loads every department, shows them by description in a single-pick list dialog, and returns
	 * the first result on OK. It returns null on cancel, which the button handler treats as "keep
	 * the current value".
	 */
	protected Departamento openSelecaoDepartamento() {
		List<Departamento> departamentos = new DepartamentoService().findAll();

		ElementListSelectionDialog element = new ElementListSelectionDialog(ShellHelper.getActiveShell(),
				new LabelProvider() {
					public String getText(Object element) {
						Departamento dpto = (Departamento) element;
						return dpto.getDescricao();
					};
				});
		element.setElements(departamentos.toArray());
		element.setMessage("Selecione um departamento");
		element.setTitle("Clientes");
		
		if (element.open() == Window.OK) {
			return (Departamento) element.getFirstResult();
		}
		return null;
	}
	
	/**
	 * Same flow as the department picker, applied to all subdepartments.
	 */
	protected Subdepartamento openSelecaoSubDepartamento() {
		List<Subdepartamento> subDepartamentos = new SubdepartamentoService().findAll();

		ElementListSelectionDialog element = new ElementListSelectionDialog(ShellHelper.getActiveShell(),
				new LabelProvider() {
					public String getText(Object element) {
						Subdepartamento subDpto = (Subdepartamento) element;
						return subDpto.getDescricao();
					};
				});
		element.setElements(subDepartamentos.toArray());
		element.setMessage("Selecione um subdepartamento");
		element.setTitle("Subdertamento");
		
		if (element.open() == Window.OK) {
			return (Subdepartamento) element.getFirstResult();
		}
		return null;
	}
	
	/**
	 * Same flow as the department picker, applied to all brands.
	 */
	protected Marca openSelecaoMarca() {
		List<Marca> marcas = new MarcaService().findAll();

		ElementListSelectionDialog element = new ElementListSelectionDialog(ShellHelper.getActiveShell(),
				new LabelProvider() {
					public String getText(Object element) {
						return ((Marca) element).getDescricao();
					};
				});
		element.setElements(marcas.toArray());
		element.setMessage("Selecione uma marca");
		element.setTitle("Marca");
		
		if (element.open() == Window.OK) {
			return (Marca) element.getFirstResult();
		}
		return null;
	}
	
	/**
	 * setarData must run before super.okPressed, because closing the dialog disposes the choosers
	 * and their values could no longer be read.
	 */
	@Override
	protected void okPressed() {
		setarData();
		super.okPressed();
	}

	// Sets the period to today minus the given days; a first value of 0 leaves the start date open
	private void trocarData(int diminuirPrimeiraData, int diminuirSegundaData) {
		// A zero start offset empties the start chooser instead of picking today. For example,
		// trocarData(0, 730) gives no start and an end 730 days before today.
		if (diminuirPrimeiraData == 0) {
			dateChooserDataInicial.setValue(null);
		} else {
			// Days are subtracted from today's local date and converted at the start of the day in
			// the system time zone. The time part is later normalised by setarData anyway.
			dateChooserDataInicial.setValue(Date.from(LocalDate.now().minusDays(diminuirPrimeiraData).atStartOfDay(ZoneId.systemDefault()).toInstant()));
		}
		dateChooserDataFinal.setValue(Date.from(LocalDate.now().minusDays(diminuirSegundaData).atStartOfDay(ZoneId.systemDefault()).toInstant()));
	}
	
	/**
	 * Copies the choosers into the result fields. The start date has its time zeroed, and the end
	 * date is moved to the last hour of its day, so both boundary days are covered. An empty
	 * chooser yields null.
	 */
	private void setarData() {
		if (dateChooserDataInicial.getValue() == null) {
			dataInicial = null;
		} else {
			dataInicial = DateHelper.zerarHoras(dateChooserDataInicial.getValue());
		}
		if (dateChooserDataFinal.getValue() == null) {
			dataFinal = null;
		} else {
			dataFinal = DateHelper.ultimaHoras(dateChooserDataFinal.getValue());
		}
	}
	
	/**
	 * Used when a preset combo goes back to empty. Both dates return to today, which restores the
	 * initial one-day period.
	 */
	private void resetarData() {
		dateChooserDataInicial.setValue(new Date());
		dateChooserDataFinal.setValue(new Date());
	}

	
	/**
	 * Fixed initial size of 520 by 500 pixels, wide enough for the two-column section layout.
	 */
	@Override
	protected Point getInitialSize() {
		return new Point(520, 500);
	}

	@Override
	public String getTitleDialog() {
		return "Produtos inertes";
	}
	
	@Override
	public String getMessageDialog() {
		return "";
	}
	
	@Override
	public Image getImageDialog() {
		return null;
	}

	/**
	 * The start date is null until OK is pressed, and also when an open-ended preset was applied.
	 */
	public Date getDataInicial() {
		return dataInicial;
	}

	public Departamento getDepartamento() {
		return departamento;
	}

	public void setDepartamento(Departamento departamento) {
		this.departamento = departamento;
	}

	public Subdepartamento getSubdepartamento() {
		return subdepartamento;
	}

	public void setSubdepartamento(Subdepartamento subdepartamento) {
		this.subdepartamento = subdepartamento;
	}

	public Marca getMarca() {
		return marca;
	}

	public void setMarca(Marca marca) {
		this.marca = marca;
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

	public List<Empresa> getEmpresas() {
		return empresas;
	}

	/**
	 * createDialogArea empties whichever list is set here and then adds the logged-in company.
	 * Entries set before the dialog opens are therefore lost.
	 */
	public void setEmpresas(List<Empresa> empresas) {
		this.empresas = empresas;
	}
	
	/**
	 * The preference entry goes right after the empty option, using the same "N dias" label format
	 * that the "A partir de" listener rebuilds to recognise it.
	 */
	private List<String> getIntervaloApartir() {
		if (PreferenciaHelper.getPreferenciaEmpresaLogada() != null && PreferenciaHelper.getPreferenciaEmpresaLogada().getDiasProdutoInerte() != null) {
			return Arrays.asList("", PreferenciaHelper.getPreferenciaEmpresaLogada().getDiasProdutoInerte() + " dias", "1 mês", "3 meses", "6 meses", "1 ano");
		}
		return Arrays.asList("", "1 mês", "3 meses", "6 meses", "1 ano");
	}
}
