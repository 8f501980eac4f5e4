/*
 * Collects the filters for the income statement report: a start and end date, a model code and a
 * set of companies. createDialogArea builds the widgets and binds the company table directly to
 * the empresas list, so the add and remove handlers change that list and then refresh the viewer.
 * Before returning, it calls getEmpresas so that an empty list gets the logged-in company. The
 * dates and the model are copied from the widgets only in okPressed, so their getters return
 * widget values only after OK. getEmpresas also serves as the output for the chosen companies,
 * returning them as an id string.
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
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;

public class ParametroRelatorioDREDialog extends VelvonorDialog {

	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Read only in setarDatas; until OK, the date fields stay null unless set from outside.
	 */
	private DateChooserComboAdapter dtInicial, dtFinal;
	private ComboViewer cvModelo;
	private Date dataInicial, dataFinal;
	/**
	 * Codes offered by the model combo, in this order; index 0 is "P".
	 */
	private List<String> modelos = Arrays.asList("P", "V");
	/**
	 * Default value, overwritten in okPressed by whatever the combo holds.
	 */
	private String modelo = "V";
	/**
	 * Same list object the table viewer uses as input, so changes show only after
	 * tvEmpresas.refresh().
	 */
	private List<Empresa> empresas = Lists.newArrayList();
	private TableViewer tvEmpresas;

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		GridLayout gridLayout = (GridLayout) area.getLayout();
		// Four columns give one row of label, date, label, date for the two dates.
		gridLayout.numColumns = 4;

		Label lblDataInicial = new Label(area, SWT.NONE);
		lblDataInicial.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDataInicial.setText("Data inicial");
		formToolkit.adapt(lblDataInicial, true, true);

		dtInicial = new DateChooserComboAdapter(area, DateChooserComboAdapter.TipoDateChooser.INICIO);
		dtInicial.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(dtInicial, true, true);

		Label lblDataFinal = new Label(area, SWT.NONE);
		lblDataFinal.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDataFinal.setText("Data final");
		formToolkit.adapt(lblDataFinal, true, true);

		dtFinal = new DateChooserComboAdapter(area, DateChooserComboAdapter.TipoDateChooser.FIM);
		formToolkit.adapt(dtFinal, true, true);
		
		Label lblModelo = new Label(area, SWT.NONE);
		lblModelo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblModelo, true, true);
		lblModelo.setText("Modelo");
		
		cvModelo = new ComboViewer(area, SWT.READ_ONLY);
		cvModelo.setContentProvider(ArrayContentProvider.getInstance());
		cvModelo.setInput(modelos);
		cvModelo.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				// "V" is shown as "Previsão" and any other code, here "P", as "Real".
				return element.toString().equals("V") ? "Previsão" : "Real"; 
			}
		});
		Combo cbModelo = cvModelo.getCombo();
		GridData gd_cbModelo = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
		gd_cbModelo.widthHint = 76;
		cbModelo.setLayoutData(gd_cbModelo);
		formToolkit.paintBordersFor(cbModelo);
		// Index 0 is "P", so the combo opens on "Real" even though the modelo field starts as "V";
		// okPressed takes the combo's value.
		cbModelo.select(0);
		
		Section sctnEmpresas = formToolkit.createSection(area,
				ExpandableComposite.TITLE_BAR | Section.TWISTIE);
		// Enabled only when more than one company exists, so with a single company the list keeps
		// just the logged-in one.
		sctnEmpresas.setEnabled(isNotUnicaEmpresa());
		GridData gd_sctnEmpresas = new GridData(SWT.FILL, SWT.FILL, false, false, 5, 1);
		gd_sctnEmpresas.heightHint = 210;
		sctnEmpresas.setLayoutData(gd_sctnEmpresas);
		formToolkit.paintBordersFor(sctnEmpresas);
		sctnEmpresas.setText("Empresas");

		Composite compositeEmpresas = formToolkit.createComposite(sctnEmpresas, SWT.NONE);
		formToolkit.paintBordersFor(compositeEmpresas);
		sctnEmpresas.setClient(compositeEmpresas);
		compositeEmpresas.setLayout(new GridLayout(3, false));
		
		Button btnAdicionarEmpresa = new Button(compositeEmpresas, SWT.NONE);
		btnAdicionarEmpresa.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Empresa empresa = DialogHelper.openAllEmpresaSelectionDialog();
				// A null result is ignored and a company already present is not added twice,
				// judged by Empresa.equals through contains.
				if( empresa != null && !empresas.contains(empresa) ) {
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
		// Giving the list itself as input means the handlers can edit empresas and just refresh.
		tvEmpresas.setInput(empresas);

		GridData gdTableContasRecebidas = new GridData(SWT.FILL, SWT.FILL,
				false, false, 2, 2);
		gdTableContasRecebidas.widthHint = 325;
		gdTableContasRecebidas.heightHint = 100;
		tableEmpresas.setLayoutData(gdTableContasRecebidas);
		
		TableViewerColumn tvcId = new TableViewerColumn(tvEmpresas, SWT.NONE);
		tvcId.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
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

		// The context menu repeats the remove button's action for the selected row.
		Menu menuContas = new Menu(tableEmpresas);
		tableEmpresas.setMenu(menuContas);

		MenuItem mntmRemoverEmpresa = new MenuItem(menuContas, SWT.NONE);
		mntmRemoverEmpresa.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Empresa empresaSelecionada = (Empresa) SelectionHelper
						.getObject(tvEmpresas.getSelection());
				
				// With no selected row nothing is removed.
				if (empresaSelecionada != null) {
					empresas.remove(empresaSelecionada);
					tvEmpresas.refresh();
				}
			}
		});
		// Icon loaded from a plugin path, unlike the ImageEnum icons of the buttons.
		mntmRemoverEmpresa.setImage(ResourceManager.getPluginImage("funcoes/param-1-16.png"));
		mntmRemoverEmpresa.setText("Remover empresa");

		Button btnRemoverEmpresa = new Button(compositeEmpresas, SWT.NONE);
		btnRemoverEmpresa.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false,
				true, 1, 1));
		btnRemoverEmpresa.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Empresa empresaSelecionada = (Empresa) SelectionHelper
						.getObject(tvEmpresas.getSelection());
				
				if (empresaSelecionada != null) {
					empresas.remove(empresaSelecionada);
					tvEmpresas.refresh();
				}
			}
		});
		btnRemoverEmpresa.setImage(ImageEnum.ICONE_REMOVER.getImage());
		
		// Called for its side effect: it adds the logged-in company when the list is empty, and
		// the string it returns is dropped; the refresh then shows that row.
		getEmpresas();
		tvEmpresas.refresh();
		
		// Empty label that fills a grid cell.
		new Label(area, SWT.NONE);

		return area;
	}
	
	@Override
	protected void okPressed() {
		// Widget values are copied into fields before the superclass's OK handling, so the getters
		// still have them once the dialog has closed.
		setarDatas();
		// The selected element is one of the strings in modelos, so the cast holds.
		modelo = (String) SelectionHelper.getObject(cvModelo.getSelection());
		super.okPressed();
	}

	private void setarDatas() {
		dataInicial = dtInicial.getValue();
		dataFinal = dtFinal.getValue();
	}

	public Date getDataInicial() {
		return dataInicial;
	}
	
	public Date getDataFinal() {
		return dataFinal;
	}
	
	public String getModelo() {
		return modelo;
	}

	public void setDataInicial(Date dataInicial) {
		this.dataInicial = dataInicial;
	}
	
	public void setDataFinal(Date dataFinal) {
		this.dataFinal = dataFinal;
	}

	public void setModelo(String modelo) {
		this.modelo = modelo;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(450, 450);
	}

	@Override
	public String getTitleDialog() {
		return "Demonstrativo de Resultado do Exercício";
	}

	@Override
	public String getMessageDialog() {
		return "Preencha os filtros para gerar o relatório";
	}

	@Override
	public Image getImageDialog() {
		return null;
	}
	
	private boolean isNotUnicaEmpresa() {
		// Loads every company only to count them; more than one enables the company section.
		if (new EmpresaService().findAll().size() > 1) {
			return true;
		}

		return false;
	}
	
	/**
	 * If the user removed every row, a later call puts the logged-in company back, so the result
	 * always covers at least one company.
	 */
	public String getEmpresas() {
		if (empresas.isEmpty()) {
			empresas.add(EmpresaHelper.getEmpresaLogada());
		}

		// The list is handed to FormatterHelper.gerarStringIdElement, which builds the string
		// returned here.
		return FormatterHelper.gerarStringIdElement(empresas);
	}

}
