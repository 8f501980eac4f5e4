/*
 * Collects the parameters for the credit settlement statement report: a period, a grouping code
 * ("dt" shown as Data pagamento, "cf" shown as Cliente/Fornecedor), and a list of companies. The
 * companies list is itself the table viewer's input, and the add and remove handlers change it in
 * place and then refresh the viewer. okPressed copies both dates and the grouping into fields that
 * callers read through the getters. getEmpresas both seeds the list with the logged-in company
 * when it is empty and returns the ids as a formatted string. createDialogArea calls it once, so
 * the table opens with that company listed.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.services.EmpresaService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import com.google.common.collect.Lists;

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
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

public class ParametrosRelatorioExtratoCrediarioDialog extends VelvonorDialog {

	/**
	 * Used to build the three sections and their client composites and to paint their borders.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Shared by reference with tvEmpresas, so any add or remove must be followed by
	 * tvEmpresas.refresh() to show up in the table.
	 */
	private List<Empresa> empresas = Lists.newArrayList();
	private TableViewer tvEmpresas;
	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;
	/**
	 * Raw grouping codes that getAgrupamento returns; their order decides which item select(0)
	 * picks.
	 */
	private List<String> listAgrupamento = Lists.newArrayList("dt", "cf");
	
	/**
	 * Stays null until okPressed fills it, like the two dates below.
	 */
	private String agrupamento;
	private Date dataInicial;
	private Date dataFinal;
	
	private ComboViewer cvAgrupamento;

	@Override
	protected Control createDialogArea(final Composite parent) {
		final Composite area = (Composite) super.createDialogArea(parent);
		// A single column, so the three sections stack from top to bottom.
		area.setLayout(new GridLayout(1, false));

		final Section sctnPeriodo = formToolkit.createSection(area, Section.TITLE_BAR);
		final GridData gd_sctnPeriodo = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		gd_sctnPeriodo.widthHint = 368;
		sctnPeriodo.setLayoutData(gd_sctnPeriodo);
		formToolkit.paintBordersFor(sctnPeriodo);
		sctnPeriodo.setText("Período");

		final Composite compositePeriodo = formToolkit.createComposite(sctnPeriodo, SWT.NONE);
		formToolkit.paintBordersFor(compositePeriodo);
		sctnPeriodo.setClient(compositePeriodo);
		compositePeriodo.setLayout(new GridLayout(4, false));

		final Label lblDataInicial = new Label(compositePeriodo, SWT.NONE);
		final GridData gd_lblDataInicial = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_lblDataInicial.widthHint = 66;
		lblDataInicial.setLayoutData(gd_lblDataInicial);
		formToolkit.adapt(lblDataInicial, true, true);
		lblDataInicial.setText("Data inicial");

		dtInicial = new DateChooserComboAdapter(compositePeriodo, DateChooserComboAdapter.TipoDateChooser.INICIO);
		final GridData gd_dtInicial = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_dtInicial.widthHint = 79;
		dtInicial.setLayoutData(gd_dtInicial);

		final Label lblDataFinal = new Label(compositePeriodo, SWT.NONE);
		final GridData gd_lblDataFinal = new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1);
		gd_lblDataFinal.widthHint = 57;
		lblDataFinal.setLayoutData(gd_lblDataFinal);
		lblDataFinal.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblDataFinal.setText("Data final");

		dtFinal = new DateChooserComboAdapter(compositePeriodo, DateChooserComboAdapter.TipoDateChooser.FIM);
		dtFinal.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		final Section sctnAgrupamento = formToolkit.createSection(area, Section.TITLE_BAR);
		final GridData gd_sctnAgrupamento = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_sctnAgrupamento.widthHint = 366;
		sctnAgrupamento.setLayoutData(gd_sctnAgrupamento);
		formToolkit.paintBordersFor(sctnAgrupamento);
		sctnAgrupamento.setText("Agrupamento");

		final Composite composite = formToolkit.createComposite(sctnAgrupamento, SWT.NONE);
		formToolkit.paintBordersFor(composite);
		sctnAgrupamento.setClient(composite);
		composite.setLayout(new GridLayout(1, false));
		
		cvAgrupamento = new ComboViewer(composite, SWT.READ_ONLY);
		cvAgrupamento.setContentProvider(ArrayContentProvider.getInstance());
		cvAgrupamento.setInput(listAgrupamento);
		cvAgrupamento.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				// "dt" is labelled Data pagamento; any other code is labelled Cliente/Fornecedor.
				return element.equals("dt") ? "Data pagamento" : "Cliente/Fornecedor";
			}
		});
		Combo comboAgrupamento = cvAgrupamento.getCombo();
		comboAgrupamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(comboAgrupamento);
		// Preselects "dt", so the grouping is never empty when okPressed reads it.
		comboAgrupamento.select(0);

		final Section sctnEmpresas = formToolkit.createSection(area, Section.TITLE_BAR | Section.TWISTIE);
		// Enabled only when the service finds more than one company. It starts collapsed, so with
		// one company the list cannot be edited and keeps the seeded company.
		sctnEmpresas.setEnabled(isNotUnicaEmpresa());
		sctnEmpresas.setExpanded(false);
		final GridData gd_sctnEmpresas = new GridData(SWT.FILL, SWT.FILL, false, false, 5, 1);
		gd_sctnEmpresas.widthHint = 382;
		sctnEmpresas.setLayoutData(gd_sctnEmpresas);
		formToolkit.paintBordersFor(sctnEmpresas);
		sctnEmpresas.setText("Empresas");

		final Composite compositeEmpresas = formToolkit.createComposite(sctnEmpresas, SWT.NONE);
		formToolkit.paintBordersFor(compositeEmpresas);
		sctnEmpresas.setClient(compositeEmpresas);
		compositeEmpresas.setLayout(new GridLayout(3, false));

		final Button btnAdicionarEmpresa = new Button(compositeEmpresas, SWT.NONE);
		btnAdicionarEmpresa.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Empresa empresa = DialogHelper.openAllEmpresaSelectionDialog();
				// A null result from the selection dialog is ignored. A company already in the
				// list, by contains, is not added twice.
				if (empresa != null && !empresas.contains(empresa)) {
					empresas.add(empresa);
					tvEmpresas.refresh();
				}
			}
		});
		btnAdicionarEmpresa.setImage(ImageEnum.ICONE_ADICIONAR.getImage());

		tvEmpresas = new TableViewer(compositeEmpresas, SWT.BORDER | SWT.FULL_SELECTION);
		final Table tableEmpresas = tvEmpresas.getTable();
		tableEmpresas.setLinesVisible(true);
		tableEmpresas.setHeaderVisible(true);
		tvEmpresas.setContentProvider(ArrayContentProvider.getInstance());
		tvEmpresas.setInput(empresas);
		// In the three-column grid the table spans 2 columns and 2 rows. The add button takes
		// column 1 of row 1, the table takes columns 2 and 3 of rows 1 and 2, and the remove
		// button falls into column 1 of row 2.
		final GridData gdTableContasRecebidas = new GridData(SWT.FILL, SWT.FILL, false, false, 2, 2);
		gdTableContasRecebidas.widthHint = 325;
		gdTableContasRecebidas.heightHint = 243;
		tableEmpresas.setLayoutData(gdTableContasRecebidas);

		final TableViewerColumn tvcId = new TableViewerColumn(tvEmpresas, SWT.NONE);
		tvcId.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// The Código column shows the company id as text.
				return ((Empresa) element).getId().toString();
			}
		});
		final TableColumn tblclmnId = tvcId.getColumn();
		tblclmnId.setText("Código");
		tblclmnId.setWidth(60);

		final TableViewerColumn tvcRazaoSocial = new TableViewerColumn(tvEmpresas, SWT.NONE);
		tvcRazaoSocial.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Empresa) element).getRazaoSocial();
			}
		});
		final TableColumn tblclmnDescricao = tvcRazaoSocial.getColumn();
		tblclmnDescricao.setWidth(430);
		tblclmnDescricao.setText("Razão social");

		// The context menu offers the same removal as the remove button, through an identical
		// handler.
		Menu menuContas = new Menu(tableEmpresas);
		tableEmpresas.setMenu(menuContas);

		final MenuItem mntmRemoverEmpresa = new MenuItem(menuContas, SWT.NONE);
		mntmRemoverEmpresa.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				final Empresa empresaSelecionada = (Empresa) SelectionHelper.getObject(tvEmpresas.getSelection());
				// Nothing happens when no row is selected.
				if (empresaSelecionada != null) {
					empresas.remove(empresaSelecionada);
					tvEmpresas.refresh();
				}
			}
		});
		mntmRemoverEmpresa.setImage(ResourceManager.getPluginImage("funcoes/param-1-16.png"));
		mntmRemoverEmpresa.setText("Remover empresa");

		final Button btnRemoverEmpresa = new Button(compositeEmpresas, SWT.NONE);
		btnRemoverEmpresa.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
		btnRemoverEmpresa.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				final Empresa empresaSelecionada = (Empresa) SelectionHelper.getObject(tvEmpresas.getSelection());
				if (empresaSelecionada != null) {
					empresas.remove(empresaSelecionada);
					tvEmpresas.refresh();
				}
			}
		});
		btnRemoverEmpresa.setImage(ImageEnum.ICONE_REMOVER.getImage());

		// Called for its side effect only: it adds the logged-in company when the list is empty,
		// and the returned string is dropped. The refresh that follows makes that row visible.
		getEmpresas();
		tvEmpresas.refresh();
		return area;
	}
	
	@Override
	protected void okPressed() {
		// Both values must be read before super.okPressed closes the dialog and disposes the combo
		// and date choosers.
		setarDatas();
		agrupamento = (String) SelectionHelper.getObject(cvAgrupamento.getSelection());
		super.okPressed();
	}
	
	/**
	 * Copies whatever both choosers hold at that moment; it is public, so it may be called before
	 * OK as well.
	 */
	public void setarDatas() {
		dataInicial = dtInicial.getValue();
		dataFinal = dtFinal.getValue();
	}

	@Override
	protected Point getInitialSize() {
		// Fixed starting size of 424 by 612 pixels, tall enough for the companies table's
		// 243-pixel height hint.
		return new Point(424, 612);
	}

	@Override
	public String getTitleDialog() {
		return "Parâmetros relatório extrato de baixa de crediário";
	}

	@Override
	public String getMessageDialog() {
		return "Informe os parâmetros para gerar o relatório extrato de baixa de crediário";
	}

	@Override
	public Image getImageDialog() {
		return null;
	}

	private boolean isNotUnicaEmpresa() {
		// Loads every company only to count them. It returns true for two or more and false for
		// zero or one.
		if (new EmpresaService().findAll().size() > 1)
			return true;
		else
			return false;
	}

	/**
	 * This getter can change state. If the user removed every row, a later call adds the logged-in
	 * company back before formatting. So the returned string is built from a list that holds at
	 * least one entry.
	 */
	public String getEmpresas() {
		if (empresas.isEmpty()) {
			empresas.add(EmpresaHelper.getEmpresaLogada());
		}
		return FormatterHelper.gerarStringIdElement(empresas);
	}

	/**
	 * Returns the grouping code captured at OK, "dt" or "cf", not its label.
	 */
	public String getAgrupamento() {
		return agrupamento;
	}

	public void setAgrupamento(String agrupamento) {
		this.agrupamento = agrupamento;
	}

	public Date getDataInicial() {
		return dataInicial;
	}

	/**
	 * Setters only assign fields; okPressed overwrites the dates and grouping with the widget
	 * values.
	 */
	public void setDataInicial(Date dataInicial) {
		this.dataInicial = dataInicial;
	}

	public Date getDataFinal() {
		return dataFinal;
	}

	public void setDataFinal(Date dataFinal) {
		this.dataFinal = dataFinal;
	}
}
