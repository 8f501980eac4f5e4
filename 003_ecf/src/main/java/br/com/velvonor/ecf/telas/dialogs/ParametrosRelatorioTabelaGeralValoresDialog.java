/*
 * Collects the filters for the general price-values report: an optional department, subdepartment
 * and brand, a sort order, a grouping and two display flags. createDialogArea builds a four-column
 * grid in which each search button opens a selection list filled by the matching service's
 * findAll, stores the chosen object in a field and shows its description, while each clear button
 * empties both the field and the text box. Combo and checkbox listeners write straight into
 * fields, and the caller reads the final choices through the getters once the dialog has closed.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.services.DepartamentoService;
import br.com.velvonor.ecf.aplicacao.services.MarcaService;
import br.com.velvonor.ecf.aplicacao.services.SubdepartamentoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.departamento.Departamento;
import br.com.velvonor.ecf.dominio.modelo.marca.Marca;
import br.com.velvonor.ecf.dominio.modelo.subdepartamento.Subdepartamento;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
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
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ParametrosRelatorioTabelaGeralValoresDialog extends
		VelvonorDialog {
	private Text txtDepartamento;
	private Text txtSubdepartamento;
	/**
	 * Null until the user picks one through its search button, and set back to null by the
	 * matching clear button; the same holds for subdepartamento and marca.
	 */
	private Departamento departamento;
	private Subdepartamento subdepartamento;
	private Marca marca; 
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * The entries shown by the two read-only combos. Index 0 of each list must equal the initial
	 * value of ordenacao or agrupamento, because the combos start on index 0 without firing their
	 * listeners.
	 */
	private List<String> tipoOrdenacao = Arrays.asList("Descrição","Maior valor","Menor valor");
	private List<String> tipoAgrupamento = Arrays.asList("Departamento","Subdepartamento","Marca","Lista geral");
	private String ordenacao = "Descrição";

	private String agrupamento = "Departamento";
	/**
	 * Package-private, unlike the other fields; the combo listeners read the current selection
	 * back through these viewers.
	 */
	ComboViewer cvOrdenarPor;
	ComboViewer cvAgruparPor;
	private Text txtMarca;
	/**
	 * Updated only by the checkbox listeners, so each stays false unless the user ticks its box.
	 */
	private boolean mostrarValorMinimo;
	private boolean mostrarDescontoMax;
	private Button btnMostrarValorMinimo;
	private Button btnMostrarDescontoMax;

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		// Four columns per row: label, value widget, search button, clear button. Rows with fewer
		// widgets are padded with empty Labels further down so that later widgets stay in the
		// right column.
		area.setLayout(new GridLayout(4, false));

		Label lblDepartamento = new Label(area, SWT.NONE);
		lblDepartamento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER,
				false, false, 1, 1));
		lblDepartamento.setText("Departamento");

		txtDepartamento = new Text(area, SWT.BORDER);
		// Disabled and read-only, so the department can only be set through the search button,
		// which keeps the text and the departamento field in step.
		txtDepartamento.setEnabled(false);
		txtDepartamento.setEditable(false);
		GridData gdTxtDepartamento = new GridData(SWT.FILL, SWT.CENTER, false,
				false, 1, 1);
		gdTxtDepartamento.widthHint = 92;
		txtDepartamento.setLayoutData(gdTxtDepartamento);

		Button btnSelecionar = new Button(area, SWT.NONE);
		btnSelecionar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				Departamento depto = openSelecaoDepartamento();

				// The picker returns null when cancelled; the earlier choice and its displayed
				// text are then kept.
				if (depto != null) {
					departamento = depto;
					txtDepartamento.setText(departamento.getDescricao());
				}

			}
		});
		btnSelecionar.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnSelecionar, true, true);

		Button btnLimparDepartamento = new Button(area, SWT.NONE);
		formToolkit.adapt(btnLimparDepartamento, true, true);
		btnLimparDepartamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				txtDepartamento.setText("");
				departamento = null;
				
				// Repeats the null assignment above through the setter; both leave departamento
				// null.
				setDepartamento(departamento);
			}
		
		});
		btnLimparDepartamento.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		
		Label lblSubdepartamento = new Label(area, SWT.NONE);
		lblSubdepartamento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER,
				false, false, 1, 1));
		lblSubdepartamento.setText("Subdepartamento");

		txtSubdepartamento = new Text(area, SWT.BORDER);
		txtSubdepartamento.setEnabled(false);
		txtSubdepartamento.setEditable(false);
		GridData gdTxtSubdepartamento = new GridData(SWT.FILL, SWT.CENTER,
				false, false, 1, 1);
		gdTxtSubdepartamento.widthHint = 92;
		txtSubdepartamento.setLayoutData(gdTxtSubdepartamento);

		Button btnSelecionarSubDep = new Button(area, SWT.NONE);
		btnSelecionarSubDep.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Subdepartamento subDepto = openSelecaoSubDepartamento();

				if (subDepto != null) {
					subdepartamento = subDepto;
					txtSubdepartamento.setText(subdepartamento.getDescricao());
				}

			}
		});
		btnSelecionarSubDep.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnSelecionarSubDep, true, true);

		Button btnLimparSubDepartamento = new Button(area, SWT.NONE);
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
		
		
		Label lblMarca = new Label(area, SWT.NONE);
		lblMarca.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false,
				1, 1));
		formToolkit.adapt(lblMarca, true, true);
		lblMarca.setText("Marca");
		
		// Unlike the other two text boxes, this one grabs the spare horizontal space, and the
		// widths of the other columns follow from it.
		txtMarca = new Text(area, SWT.BORDER);
		txtMarca.setEnabled(false);
		txtMarca.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false,
				1, 1));
		formToolkit.adapt(txtMarca, true, true);
		
		Button btnMarca = new Button(area, SWT.NONE);
		btnMarca.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				Marca mar = openSelecaoMarca();

				if (mar != null) {
					marca = mar;
					txtMarca.setText(marca.getDescricao());
				}
			}

			
		});
		btnMarca.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnMarca, true, true);
		
		Button btnLimparMarca = new Button(area, SWT.NONE);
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
		
		
		Label lblOrdenarPor = new Label(area, SWT.NONE);
		lblOrdenarPor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false,
				1, 1));
		formToolkit.adapt(lblOrdenarPor, true, true);
		lblOrdenarPor.setText("Ordenar por");
		 
		// READ_ONLY stops free typing, so the listener below only ever sees one of the strings in
		// tipoOrdenacao.
		cvOrdenarPor = new ComboViewer(area, SWT.READ_ONLY);
		cvOrdenarPor.setContentProvider(ArrayContentProvider.getInstance());
		Combo comboOrdenar = cvOrdenarPor.getCombo();
		comboOrdenar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Copies the chosen string into the field right away, so getOrdenacao still works
				// after the widgets are disposed.
				ordenacao = (String) SelectionHelper
						.getObject(cvOrdenarPor.getSelection());
			}
		});
		comboOrdenar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false,
				1, 1));
		formToolkit.paintBordersFor(comboOrdenar);
		this.cvOrdenarPor.setInput(tipoOrdenacao);
		// A programmatic select does not send a selection event, so ordenacao keeps its initial
		// value "Descrição", which matches this first entry.
		comboOrdenar.select(0);
		
	
		// Fill columns 3 and 4 of the sort row, so that the grouping label starts a new row.
		new Label(area, SWT.NONE);
		new Label(area, SWT.NONE);
		
		
		Label lblAgruparPor = new Label(area, SWT.NONE);
		lblAgruparPor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false,
				1, 1));
		formToolkit.adapt(lblAgruparPor, true, true);
		lblAgruparPor.setText("Agrupar por");
		
		cvAgruparPor = new ComboViewer(area, SWT.READ_ONLY);
		cvAgruparPor.setContentProvider(ArrayContentProvider.getInstance());
		Combo comboAgruparPor = cvAgruparPor.getCombo();
		comboAgruparPor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Same approach as the sort combo: the chosen grouping string is kept in a field
				// that the caller reads later.
				agrupamento = (String) SelectionHelper
						.getObject(cvAgruparPor.getSelection());
			}
		});
		GridData gdComboAgruparPor = new GridData(SWT.FILL, SWT.CENTER, false, false,
				1, 1);
		gdComboAgruparPor.widthHint = 174;
		comboAgruparPor.setLayoutData(gdComboAgruparPor);
		this.cvAgruparPor.setInput(tipoAgrupamento);
		formToolkit.paintBordersFor(comboAgruparPor);
		// As with the sort combo, this does not fire the listener; agrupamento stays
		// "Departamento", which is index 0 of tipoAgrupamento.
		comboAgruparPor.select(0);
		
		
		// Three fillers: columns 3 and 4 of the grouping row, then column 1 of the next row, so
		// the checkbox sits in column 2 under the combos.
		new Label(area, SWT.NONE);
		new Label(area, SWT.NONE);
		new Label(area, SWT.NONE);
		
		
		
		
		btnMostrarValorMinimo = new Button(area, SWT.CHECK);
		btnMostrarValorMinimo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Mirrors the checkbox into the boolean field that isMostrarValorMinimo returns
				// after the dialog closes.
				setMostrarValorMinimo(btnMostrarValorMinimo.getSelection());
				
			}
		
		});
		formToolkit.adapt(btnMostrarValorMinimo, true, true);
		btnMostrarValorMinimo.setText("Mostrar valor mínimo");
		// Columns 3 and 4 end the first checkbox row; the filler after them takes column 1 of the
		// next row, keeping both checkboxes aligned.
		new Label(area, SWT.NONE);
		new Label(area, SWT.NONE);
		
		
		new Label(area, SWT.NONE);
		btnMostrarDescontoMax = new Button(area, SWT.CHECK);
		btnMostrarDescontoMax.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setMostrarDescontoMax(btnMostrarDescontoMax.getSelection());
			}
		
		});
		formToolkit.adapt(btnMostrarDescontoMax, true, true);
		btnMostrarDescontoMax.setText("Mostrar desconto máximo");
		new Label(area, SWT.NONE);
		new Label(area, SWT.NONE);
	
		return area;
	}

	/**
	 * Create contents of the button bar.
	 * 
	 * @param parent
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// OK is the default button, so Enter closes the dialog with the current filter values.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL,
				true);
		Button button1 = createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);
		// Replaces the stock Cancel label with a Portuguese one.
		button1.setText("Cancelar");
	
	}

	/**
	 * Return the initial size of the dialog.
	 */
	@Override
	protected Point getInitialSize() {
		// Fixed starting size of 440 by 388 pixels.
		return new Point(440, 388);
	}
	

	/**
	 * Loads every department through a new DepartamentoService on each call and lists them by
	 * description. Returns the first selected element on OK, or null when the list is cancelled.
	 */
	protected Departamento openSelecaoDepartamento() {
		List<Departamento> departamentos = new DepartamentoService().findAll();

		ElementListSelectionDialog element = new ElementListSelectionDialog(
				ShellHelper.getActiveShell(), new LabelProvider() {

					@Override
					public String getText(Object element) {
						Departamento dpto = (Departamento) element;
						return dpto.getDescricao();
					}

				});

		element.setElements(departamentos.toArray());
		element.setMessage("Selecione um departamento");
		element.setTitle("Clientes");

		// The dialog is compared with ElementListSelectionDialog.OK; any other return code, such
		// as Cancel, gives null to the caller.
		if (element.open() == ElementListSelectionDialog.OK)
			return (Departamento) element.getFirstResult();
		return null;
	}
	
	
	/**
	 * Same flow as openSelecaoDepartamento, using all subdepartments from SubdepartamentoService.
	 */
	protected Subdepartamento openSelecaoSubDepartamento() {
		List<Subdepartamento> subDepartamentos = new SubdepartamentoService().findAll();

		ElementListSelectionDialog element = new ElementListSelectionDialog(
				ShellHelper.getActiveShell(), new LabelProvider() {

					@Override
					public String getText(Object element) {
						Subdepartamento subDpto = (Subdepartamento) element;
						return subDpto.getDescricao();
					}

				});

		element.setElements(subDepartamentos.toArray());
		element.setMessage("Selecione um subdepartamento");
		element.setTitle("Subdertamento");

		if (element.open() == ElementListSelectionDialog.OK)
			return (Subdepartamento) element.getFirstResult();
		return null;
	}

	/**
	 * Same flow for brands: every Marca from MarcaService, labelled by description, with null
	 * returned unless the user confirms.
	 */
	protected Marca openSelecaoMarca() {
		List<Marca> marcas = new MarcaService().findAll();

		ElementListSelectionDialog element = new ElementListSelectionDialog(
				ShellHelper.getActiveShell(), new LabelProvider() {

					@Override
					public String getText(Object element) {
						return ((Marca) element).getDescricao();
					}

				});

		element.setElements(marcas.toArray());
		element.setMessage("Selecione uma marca");
		element.setTitle("Marca");

		if (element.open() == ElementListSelectionDialog.OK)
			return (Marca) element.getFirstResult();
		return null;
	}
	
	
	@Override
	protected void buttonPressed(int buttonId) {
		// Only delegates, so OK and Cancel keep the base dialog's behaviour.
		super.buttonPressed(buttonId);
	}

	
	/**
	 * These accessors hand the stored choices to the code that opened the dialog; a null entity
	 * means the user did not select one or cleared it.
	 */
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

	public String getOrdenacao() {
		return ordenacao;
	}

	public void setOrdenacao(String ordenacao) {
		this.ordenacao = ordenacao;
	}

	public String getAgrupamento() {
		return agrupamento;
	}

	public void setAgrupamento(String agrupamento) {
		this.agrupamento = agrupamento;
	}

	public Marca getMarca() {
		return marca;
	}

	public void setMarca(Marca marca) {
		this.marca = marca;
	}

	@Override
	public String getTitleDialog() {
		return "Tabela geral de valores";
	}

	@Override
	public String getMessageDialog() {
		return "Preencha os filtros para gerar o relatório";
	}

	@Override
	public Image getImageDialog() {
		// No header image is supplied for this dialog.
		return null;
	}

	/**
	 * True only if the user ticked "Mostrar valor mínimo" before closing the dialog.
	 */
	public boolean isMostrarValorMinimo() {
		return mostrarValorMinimo;
	}

	public void setMostrarValorMinimo(boolean mostrarValorMinimo) {
		this.mostrarValorMinimo = mostrarValorMinimo;
	}

	/**
	 * True only if the user ticked "Mostrar desconto máximo" before closing the dialog.
	 */
	public boolean isMostrarDescontoMax() {
		return mostrarDescontoMax;
	}

	public void setMostrarDescontoMax(boolean mostrarDescontoMax) {
		this.mostrarDescontoMax = mostrarDescontoMax;
	}
	
	
}
