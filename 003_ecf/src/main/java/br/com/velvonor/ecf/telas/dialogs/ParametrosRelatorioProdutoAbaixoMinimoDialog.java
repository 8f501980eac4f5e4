/*
 * Shows a dialog that collects the options for the "Produtos abaixo do mínimo" report: a sort
 * code, a grouping code, and optional department, subdepartment, brand and supplier filters.
 * createDialogArea builds the widgets and attaches listeners. Those listeners write each choice
 * straight into the dialog's fields, so the caller reads the result through the getters once the
 * dialog closes. The sort and grouping fields start at the first code of their lists, which is
 * also the entry each combo shows at first.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.services.ClienteFornecedorService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.departamento.Departamento;
import br.com.velvonor.ecf.dominio.modelo.marca.Marca;
import br.com.velvonor.ecf.dominio.modelo.subdepartamento.Subdepartamento;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.ComboViewer;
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
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.SWTResourceManager;

public class ParametrosRelatorioProdutoAbaixoMinimoDialog extends VelvonorDialog {

	/**
	 * Toolkit on the default display that gives the dialog's widgets the forms look and paints
	 * borders on the combos, section and filter composite.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

	private Text txtDepartamento;
	private Text txtSubdepartamento;
	private Text txtMarca;
	private ComboViewer cvOrdenacao;
	private Combo cbOrdenarPor;
	private ComboViewer cvAgrupar;
	private Combo cbAgruparPor;
	
	private Subdepartamento subdepartamento;
	private Departamento departamento;
	private ClienteFornecedor fornecedor;
	private Marca marca;
	/**
	 * These initial values must equal index 0 of listOrdem and listAgrupar. The combos show that
	 * entry with select(0), which does not fire the selection listeners, so this is the only way
	 * the fields get their starting value.
	 */
	private String ordem = "D";
	private String agrupar ="SA";
	
	/**
	 * Codes the combos list, in display order. The label providers turn each code into a caption,
	 * and the code itself is what getOrdem and getAgrupar return.
	 */
	private List<String> listOrdem = Arrays.asList("D","CI");
	private List<String> listAgrupar = Arrays.asList("SA","P","S","M");
	private Text txtOrdenarPor;
	private Text txtAgruparPor;
	private Text txtFornecedor;
	
	@Override
	protected Control createDialogArea(Composite parent) {

		Composite area = (Composite) super.createDialogArea(parent);		
		// Two columns, so each row holds a caption on the left and a combo on the right.
		GridLayout gl_area = new GridLayout(2, false);
		area.setLayout(gl_area);
		setTituloSection("Ordenação/Agrupamento");
		
		// A Text, not a Label, is used for the caption. Its width hint of 74 matches txtAgruparPor
		// so the two combos line up.
		txtOrdenarPor = new Text(area, SWT.NONE);
		txtOrdenarPor.setText("Ordenar por:");
		GridData gd_txtOrdenarPor = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_txtOrdenarPor.widthHint = 74;
		txtOrdenarPor.setLayoutData(gd_txtOrdenarPor);
		formToolkit.adapt(txtOrdenarPor, true, true);
		cvOrdenacao = new ComboViewer(area, SWT.READ_ONLY);
		cbOrdenarPor = cvOrdenacao.getCombo();
		cbOrdenarPor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Stores the selected code ("D" or "CI") as a String. It runs only when the user
				// changes the combo.
				ordem = (String) SelectionHelper.getObject(cvOrdenacao.getSelection());
			}
		});
		cvOrdenacao.setLabelProvider(new org.eclipse.jface.viewers.LabelProvider() {

			@Override
			public String getText(Object element) {
				// Any element other than "D" (ignoring case) is shown as "Codigo interno". A new
				// sort code therefore needs its own branch, or it will take that caption.
				if (element.toString().equalsIgnoreCase("D"))
					return "Descrição";				
				else 
					return "Codigo interno";

			}
		});
		cvOrdenacao.setContentProvider(org.eclipse.jface.viewers.ArrayContentProvider.getInstance());
		cvOrdenacao.setInput(listOrdem);
		GridData gd_cbOrdenarPor = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_cbOrdenarPor.widthHint = 171;
		cbOrdenarPor.setLayoutData(gd_cbOrdenarPor);
		formToolkit.paintBordersFor(cbOrdenarPor);
		// Shows "Descrição" without notifying the listener, so ordem keeps its initializer "D"
		// until the user picks something else.
		cbOrdenarPor.select(0);
		
		txtAgruparPor = new Text(area, SWT.NONE);
		GridData gd_txtAgruparPor = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_txtAgruparPor.widthHint = 74;
		txtAgruparPor.setLayoutData(gd_txtAgruparPor);
		txtAgruparPor.setText("Agrupar por:");
		formToolkit.adapt(txtAgruparPor, true, true);
		
		cvAgrupar = new ComboViewer(area, SWT.READ_ONLY);
		cbAgruparPor = cvAgrupar.getCombo();
		cbAgruparPor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				agrupar = (String) SelectionHelper.getObject(cvAgrupar.getSelection());
			}
		});
		cvAgrupar.setLabelProvider(new org.eclipse.jface.viewers.LabelProvider() {

			@Override
			public String getText(Object element) {
				// "M" maps to Marca, "SA" to Sem agrupamento and "P" to Departamento. Every other
				// code, which here is only "S", falls through to Subdepartamento.
				if (element.toString().equalsIgnoreCase("M"))
					return "Marca";
				else if (element.toString().equalsIgnoreCase("SA"))
					return "Sem agrupamento";
				else if (element.toString().equalsIgnoreCase("P"))
					return "Departamento"; 
				else
					return "Subdepartamento";

			}
		});
		cvAgrupar.setContentProvider(org.eclipse.jface.viewers.ArrayContentProvider.getInstance());
		cvAgrupar.setInput(listAgrupar);
		GridData gd_cbAgruparPor = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_cbAgruparPor.widthHint = 171;
		cbAgruparPor.setLayoutData(gd_cbAgruparPor);
		formToolkit.paintBordersFor(cbAgruparPor);
		// As with the sort combo, this shows "Sem agrupamento" and leaves agrupar at "SA" without
		// firing the listener.
		cbAgruparPor.select(0);
		
		Section sctnOrigem = formToolkit.createSection(area, Section.TITLE_BAR);
		// The section spans both columns of the area, below the two combo rows, with a height hint
		// of 184.
		GridData gdSctnOrigem = new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1);
		gdSctnOrigem.heightHint = 184;
		sctnOrigem.setLayoutData(gdSctnOrigem);
		formToolkit.paintBordersFor(sctnOrigem);
		sctnOrigem.setText("Filtros");
		sctnOrigem.setExpanded(true);

		Composite compositeFiltros = formToolkit.createComposite(sctnOrigem, SWT.NONE);
		formToolkit.paintBordersFor(compositeFiltros);
		sctnOrigem.setClient(compositeFiltros);
		// Four columns per filter row: caption, read-only text, search button, clear button.
		GridLayout gl_compositeFiltros = new GridLayout(4, false);
		compositeFiltros.setLayout(gl_compositeFiltros);

		Label lblDepartamento = new Label(compositeFiltros, SWT.NONE);
		formToolkit.adapt(lblDepartamento, true, true);
		lblDepartamento.setText("Departamento");

		txtDepartamento = new Text(compositeFiltros, SWT.BORDER);
		GridData gdTxtDepartamento = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdTxtDepartamento.widthHint = 48;
		txtDepartamento.setLayoutData(gdTxtDepartamento);
		// The box only displays the chosen department. It changes only through
		// atualizarTextoDepartamento, which the two buttons call.
		txtDepartamento.setEnabled(false);
		formToolkit.adapt(txtDepartamento, true, true);

		Button btnSelecionalDepartamento = new Button(compositeFiltros, SWT.NONE);
		btnSelecionalDepartamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Whatever the helper returns replaces the previous department, with no null
				// check. The text is refreshed right after, and atualizarTextoDepartamento shows
				// "" when the value is null.
				departamento = DialogHelper.openDepartamentoSelectionDialog();
				atualizarTextoDepartamento();
			}
		});
		btnSelecionalDepartamento.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnSelecionalDepartamento, true, true);

		Button btnLimparDepartamento = new Button(compositeFiltros, SWT.NONE);
		btnLimparDepartamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				departamento = null;				
				atualizarTextoDepartamento();
			}
		});
		btnLimparDepartamento.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		formToolkit.adapt(btnLimparDepartamento, true, true);

		Label lblSubdepartamento = new Label(compositeFiltros, SWT.NONE);
		// This label and the text below are not passed to formToolkit.adapt, so the background is
		// set by hand to white.
		lblSubdepartamento.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblSubdepartamento.setText("Subdepartamento");

		txtSubdepartamento = new Text(compositeFiltros, SWT.BORDER);
		GridData gdTxtSubdepartamento = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdTxtSubdepartamento.widthHint = 188;
		txtSubdepartamento.setLayoutData(gdTxtSubdepartamento);
		txtSubdepartamento.setEnabled(false);

		Button btnSelecionarSubdepartamento = new Button(compositeFiltros, SWT.NONE);
		btnSelecionarSubdepartamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Same pattern as the department search: the helper's result is assigned
				// unconditionally and the text is then refreshed.
				subdepartamento = DialogHelper.openSubdepartamentoSelectionDialog();
				atualizarTextoSubdepartamento();
			}
		});
		btnSelecionarSubdepartamento.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnSelecionarSubdepartamento, true, true);

		Button btnLimparSubdepartamento = new Button(compositeFiltros, SWT.NONE);
		btnLimparSubdepartamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				subdepartamento = null;
				atualizarTextoSubdepartamento();
			}
		});
		btnLimparSubdepartamento.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		formToolkit.adapt(btnLimparSubdepartamento, true, true);
		
				
		Label lblMarca = new Label(compositeFiltros, SWT.NONE);
		formToolkit.adapt(lblMarca, true, true);
		lblMarca.setText("Marca");

		txtMarca = new Text(compositeFiltros, SWT.BORDER);
		GridData gdTxtMarca = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdTxtMarca.widthHint = 48;
		txtMarca.setLayoutData(gdTxtMarca);
		txtMarca.setEnabled(false);
		formToolkit.adapt(txtMarca, true, true);
		
		Button btnSelecionarMarca = new Button(compositeFiltros, SWT.NONE);
		btnSelecionarMarca.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The helper's result replaces the brand with no null check, and
				// atualizarTextoMarca then redraws the box.
				marca = DialogHelper.openMarcaSelectionDialog();
				atualizarTextoMarca();
			}
		});
		btnSelecionarMarca.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnSelecionarMarca, true, true);

		Button btnLimparMarca = new Button(compositeFiltros, SWT.NONE);
		btnLimparMarca.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				marca = null;
				atualizarTextoMarca();
			}
		});
		btnLimparMarca.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		formToolkit.adapt(btnLimparMarca, true, true);
		
		Label lblFornecedor = new Label(compositeFiltros, SWT.NONE);
		lblFornecedor.setText("Fornecedor");
		formToolkit.adapt(lblFornecedor, true, true);
		
		txtFornecedor = new Text(compositeFiltros, SWT.BORDER);
		txtFornecedor.setEnabled(false);
		txtFornecedor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtFornecedor, true, true);
		
		Button btnBuscarFornecedor = new Button(compositeFiltros, SWT.NONE);
		btnBuscarFornecedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Each click builds a new ClienteFornecedorService and loads every supplier from
				// findAllFornecedores before opening the picker.
				ClienteFornecedor selecionado = DialogHelper.openClienteSelectionDialogList(new ClienteFornecedorService().findAllFornecedores());
				// Keeps the old text and field when nothing is chosen.
				if(selecionado == null)
					return;
				fornecedor = selecionado;
				// Shows getNome, not getNomeExibicao as the other filters do, and it writes the
				// text directly instead of through a helper method.
				txtFornecedor.setText(fornecedor.getNome());
			}
		});
		formToolkit.adapt(btnBuscarFornecedor, true, true);
		btnBuscarFornecedor.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		
		Button btnLimparFornecedor = new Button(compositeFiltros, SWT.NONE);
		
		// With four columns, the supplier row is full after its clear button. This empty label and
		// the three below fill a fifth row of blank cells.
		Label label = new Label(compositeFiltros, SWT.NONE);
		btnLimparFornecedor.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		btnLimparFornecedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				fornecedor = null;
				// Clearing sets the field to null and the box to "", the same end state the other
				// clear buttons reach through their helpers.
				txtFornecedor.setText("");
			}
		});
		formToolkit.adapt(btnLimparFornecedor, true, true);
		
		Label label_1 = new Label(compositeFiltros, SWT.NONE);
		
		Label label_2 = new Label(compositeFiltros, SWT.NONE);
		
		Label label_3 = new Label(compositeFiltros, SWT.NONE);

		return area;
	}

	/**
	 * Only delegates. Every choice was already stored by the listeners, so nothing is read from
	 * the widgets here.
	 */
	@Override
	protected void okPressed() {
		super.okPressed();
	}
	
	private void atualizarTextoDepartamento() {
		// A null department shows as an empty string, and a selected one shows as its display
		// name.
		txtDepartamento.setText(departamento != null ? departamento.getNomeExibicao() : "");
	}
	
	private void atualizarTextoSubdepartamento() {
		txtSubdepartamento.setText(subdepartamento != null ? subdepartamento.getNomeExibicao() : "");
	}

	public Subdepartamento getSubdepartamento() {
		return subdepartamento;
	}
	
	private void atualizarTextoMarca() {
		txtMarca.setText(marca != null ? marca.getNomeExibicao() : "");
	}

	/**
	 * Changes only the field. Neither this setter nor createDialogArea writes it into
	 * txtSubdepartamento.
	 */
	public void setSubdepartamento(Subdepartamento subdepartamento) {
		this.subdepartamento = subdepartamento;
	}

	public Departamento getDepartamento() {
		return departamento;
	}

	public void setDepartamento(Departamento departamento) {
		this.departamento = departamento;
	}

	public ClienteFornecedor getFornecedor() {
		return fornecedor;
	}

	public void setFornecedor(ClienteFornecedor fornecedor) {
		this.fornecedor = fornecedor;
	}

	public String getOrdem() {
		return ordem;
	}

	/**
	 * Only the field changes. The combo still opens at index 0 and is not positioned from this
	 * value.
	 */
	public void setOrdem(String ordem) {
		this.ordem = ordem;
	}

	public String getAgrupar() {
		return agrupar;
	}

	/**
	 * Expected values are the codes in listAgrupar. This method itself checks nothing.
	 */
	public void setAgrupar(String agrupar) {
		this.agrupar = agrupar;
	}
	
	@Override
	protected Point getInitialSize() {
		// Fixed opening size of 450 by 412 pixels, sized for the two combo rows plus the filter
		// section with its 184 height hint.
		return new Point(450, 412);		
	}

	@Override
	public String getTitleDialog() {
		return "Produtos abaixo do mínimo";
	}

	@Override
	public String getMessageDialog() {
		return "Preencha os filtros para gerar o relatório";
	}

	@Override
	public Image getImageDialog() {
		// The dialog has no header image.
		return null;
	}

	/**
	 * The brand filter is read-only from outside. It is changed only by the search and clear
	 * buttons.
	 */
	public Marca getMarca() {
		return marca;
	}
}
