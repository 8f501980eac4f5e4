/*
 * Dialog that collects the parameters for a product expiry ("validade") report: a date range, a
 * sort code, a grouping code and optional departamento, subdepartamento and marca filters. Each
 * combo writes its chosen code into ordem or agrupar as soon as the user picks an entry. Each
 * search button stores whatever DialogHelper returns and refreshes a disabled text box, and each
 * clear button sets the field back to null. The dates are copied from the date widgets only in
 * okPressed, before the dialog closes. Callers then read every choice through the getters.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.departamento.Departamento;
import br.com.velvonor.ecf.dominio.modelo.marca.Marca;
import br.com.velvonor.ecf.dominio.modelo.subdepartamento.Subdepartamento;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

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
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * The title, message and image shown by the VelvonorDialog base come from the three overrides near
 * the end of the class.
 */
public class ParametrosRelatorioProdutoValidadeDialog extends VelvonorDialog {
	/**
	 * Built at construction on the default Display; every toolkit call below creates or adapts
	 * widgets with this one instance.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text txtDepartamento;
	private Text txtSubdepartamento;
	private Text txtMarca;
	private ComboViewer cvOrdenacao;
	private Combo cbOrdenarPor;
	private ComboViewer cvAgrupar;
	private Combo cbAgruparPor;
	/**
	 * These three stay null until a search button assigns them, and go back to null when the
	 * matching clear button is pressed.
	 */
	private Subdepartamento subdepartamento;	
	private Departamento departamento;
	private Marca marca;
	
	/**
	 * The default must equal the first entry of listOrdem, because cbOrdenarPor.select(0) does not
	 * fire the selection listener, so ordem is not updated when the dialog opens.
	 */
	private String ordem = "D";
	/**
	 * Same rule as ordem: "P" is the first entry of listAgrupar, and select(0) on cbAgruparPor
	 * sends no event.
	 */
	private String agrupar = "P";
	
	/**
	 * List order is combo order, so index 0 here is the entry that select(0) shows first.
	 */
	private List<String> listOrdem = Arrays.asList("D", "CI", "DV");
	private List<String> listAgrupar = Arrays.asList("P", "S", "M");
	private Text txtOrdenarPor;
	private Text txtAgruparPor;
	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;
	/**
	 * Both dates stay null, or keep any value given to a setter, until okPressed calls setarData.
	 */
	private Date dataInicial;
	private Date dataFinal;
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		// Two columns: the date composite with a filler label beside it, then the two sections,
		// each spanning both columns.
		area.setLayout(new GridLayout(2, false));
		
		setTituloSection("Periodo");
		
		Composite compositeArea = formToolkit.createComposite(area, SWT.NONE);
		compositeArea.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(compositeArea);
		// Eight columns are needed to fit one row: label (1) + dtInicial (spans 5) + label (1) +
		// dtFinal (1) = 8.
		compositeArea.setLayout(new GridLayout(8, false));
		
		Label lblDataInicial = new Label(compositeArea, SWT.NONE);
		lblDataInicial.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDataInicial, true, true);
		lblDataInicial.setText("Data inicial");
		
		dtInicial = new DateChooserComboAdapter(compositeArea, DateChooserComboAdapter.TipoDateChooser.INICIO);
		dtInicial.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1));
		
		Label lblDataFinal = new Label(compositeArea, SWT.NONE);
		lblDataFinal.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDataFinal.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblDataFinal.setText("Data final");
		
		dtFinal = new DateChooserComboAdapter(compositeArea, DateChooserComboAdapter.TipoDateChooser.HOJE);
		// Empty filler for the second cell of the first row, next to the date composite, so that
		// both sections start on a new row.
		new Label(area, SWT.NONE);
		
		Section sectionOrdencaoAgrupamento = formToolkit.createSection(area, Section.TITLE_BAR);
		GridData gd_sectionOrdencaoAgrupamento = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		gd_sectionOrdencaoAgrupamento.heightHint = 93;
		sectionOrdencaoAgrupamento.setLayoutData(gd_sectionOrdencaoAgrupamento);
		formToolkit.paintBordersFor(sectionOrdencaoAgrupamento);
		sectionOrdencaoAgrupamento.setText("Ordenação/Agrupamento");
		
		Composite compositeAgrupaOrde = formToolkit.createComposite(sectionOrdencaoAgrupamento, SWT.NONE);
		formToolkit.paintBordersFor(compositeAgrupaOrde);
		// A Section shows nothing until its client is set, so the composite has to be attached
		// here before children are added.
		sectionOrdencaoAgrupamento.setClient(compositeAgrupaOrde);
		compositeAgrupaOrde.setLayout(new GridLayout(2, false));
		
		txtOrdenarPor = new Text(compositeAgrupaOrde, SWT.NONE);
		txtOrdenarPor.setText("Ordenar por:");
		GridData gd_txtOrdenarPor = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		gd_txtOrdenarPor.widthHint = 74;
		txtOrdenarPor.setLayoutData(gd_txtOrdenarPor);
		formToolkit.adapt(txtOrdenarPor, true, true);
		
		cvOrdenacao = new ComboViewer(compositeAgrupaOrde, SWT.READ_ONLY);
		cbOrdenarPor = cvOrdenacao.getCombo();
		cbOrdenarPor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// SelectionHelper extracts the chosen element from the viewer selection; the cast
				// holds because the input is a List of String.
				ordem = (String) SelectionHelper.getObject(cvOrdenacao.getSelection());
			}
		});
		// D = descrição, DV = data de validade, CI = código interno
		cvOrdenacao.setLabelProvider(new LabelProvider(){
			@Override
			public String getText(Object element) {
				// The match ignores case, and any value other than D or DV falls to the last
				// branch, so "CI" is shown as "Codigo interno".
				if(element.toString().equalsIgnoreCase("D")) {
					return "Descrição";
				}
				else if(element.toString().equalsIgnoreCase("DV")) {
					return "Data de validade";
				}
				else {
					return "Codigo interno";
				}								
			}
		});
		// JFace requires the content provider before setInput. ArrayContentProvider accepts the
		// List directly.
		cvOrdenacao.setContentProvider(ArrayContentProvider.getInstance());
		cvOrdenacao.setInput(listOrdem);
		GridData gd_cbOrdenarPor = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_cbOrdenarPor.widthHint = 171;
		cbOrdenarPor.setLayoutData(gd_cbOrdenarPor);
		formToolkit.paintBordersFor(cbOrdenarPor);
		// Shows "Descrição" (code D) initially; no event is raised, which is why ordem is already
		// initialised to "D".
		cbOrdenarPor.select(0);
		
		txtAgruparPor = new Text(compositeAgrupaOrde, SWT.NONE);
		GridData gd_txtAgruparPor = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		gd_txtAgruparPor.widthHint = 74;
		txtAgruparPor.setLayoutData(gd_txtAgruparPor);
		txtAgruparPor.setText("Agrupar por:");
		formToolkit.adapt(txtAgruparPor, true, true);
		
		cvAgrupar = new ComboViewer(compositeAgrupaOrde, SWT.READ_ONLY);
		cbAgruparPor = cvAgrupar.getCombo();
		cbAgruparPor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				agrupar = (String) SelectionHelper.getObject(cvAgrupar.getSelection());
			}
		});
		// M = marca, P = departamento, S = subdepartamento
		cvAgrupar.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				// Any value other than M or P falls to the last branch, so "S" is shown as
				// "Subdepartamento".
				if(element.toString().equalsIgnoreCase("M")) {
					return "Marca";
				}
				else if (element.toString().equalsIgnoreCase("P")) {
					return "Departamento";
				}
				else {
					return "Subdepartamento";
				}			
			}
		});
		cvAgrupar.setContentProvider(ArrayContentProvider.getInstance());
		cvAgrupar.setInput(listAgrupar);	
		GridData gd_cbAgruparPor = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_cbAgruparPor.widthHint = 171;
		cbAgruparPor.setLayoutData(gd_cbAgruparPor);
		formToolkit.paintBordersFor(cbAgruparPor);
		// Shows "Departamento" (code P) initially, matching the default value of agrupar.
		cbAgruparPor.select(0);
		
		Section sctnOrigem = formToolkit.createSection(area, Section.TITLE_BAR);
		GridData gdSctnOrigem = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		gdSctnOrigem.heightHint = 150;
		sctnOrigem.setLayoutData(gdSctnOrigem);
		formToolkit.paintBordersFor(sctnOrigem);
		sctnOrigem.setText("Filtros");
		sctnOrigem.setExpanded(true);

		Composite compositeFiltros = formToolkit.createComposite(sctnOrigem, SWT.NONE);
		formToolkit.paintBordersFor(compositeFiltros);
		sctnOrigem.setClient(compositeFiltros);
		// Four columns give each filter one row of label, text, search button and clear button,
		// for three rows in all.
		compositeFiltros.setLayout(new GridLayout(4, false));

		Label lblDepartamento = new Label(compositeFiltros, SWT.NONE);
		formToolkit.adapt(lblDepartamento, true, true);
		lblDepartamento.setText("Departamento");

		txtDepartamento = new Text(compositeFiltros, SWT.BORDER);
		GridData gdTxtDepartamento = new GridData(SWT.FILL, SWT.CENTER, true,false, 1, 1);
		gdTxtDepartamento.widthHint = 48;
		txtDepartamento.setLayoutData(gdTxtDepartamento);
		// Disabled so the user cannot type into it; its text changes only through
		// atualizarTextoDepartamento.
		txtDepartamento.setEnabled(false);
		formToolkit.adapt(txtDepartamento, true, true);

		Button btnSelecionalDepartamento = new Button(compositeFiltros,SWT.NONE);
		btnSelecionalDepartamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The helper's return value replaces the current departamento unconditionally, and
				// the refresh below shows its display name, or blank for null.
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
				// Clearing sets the filter to null, and the refresh then shows an empty text.
				departamento = null;
				atualizarTextoDepartamento();
			}
		});
		btnLimparDepartamento.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		formToolkit.adapt(btnLimparDepartamento, true, true);

		Label lblSubdepartamento = new Label(compositeFiltros, SWT.NONE);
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

		Button btnSelecionalMarca = new Button(compositeFiltros, SWT.NONE);
		btnSelecionalMarca.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				marca = DialogHelper.openMarcaSelectionDialog();
				atualizarTextoMarca();
			}
		});
		btnSelecionalMarca.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnSelecionalMarca, true, true);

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
		
		return area;
	}
	
	@Override
	protected void okPressed() {
		// The dates must be read before super.okPressed, because JFace closes the dialog there and
		// disposes the date widgets, after which they can no longer be queried.
		setarData();
		super.okPressed();
	}
	
	/**
	 * Shows getNomeExibicao of the current value, or an empty string when it is null. The two
	 * methods below follow the same pattern.
	 */
	private void atualizarTextoDepartamento() {
		txtDepartamento.setText(departamento != null ? departamento.getNomeExibicao() : "");
	}
	private void atualizarTextoSubdepartamento() {
		txtSubdepartamento.setText(subdepartamento != null ? subdepartamento.getNomeExibicao() : "");
	}
	private void atualizarTextoMarca() {
		txtMarca.setText(marca != null ? marca.getNomeExibicao() : "");
	}
	/**
	 * The only place where dataInicial and dataFinal receive the widgets' values; it runs only on
	 * OK, so a cancelled dialog leaves them unchanged.
	 */
	private void setarData() {
		dataInicial = dtInicial.getValue();
		dataFinal = dtFinal.getValue();
	}

	public Subdepartamento getSubdepartamento() {
		return subdepartamento;
	}

	public void setSubdepartamento(Subdepartamento subdepartamento) {
		this.subdepartamento = subdepartamento;
	}

	public Departamento getDepartamento() {
		return departamento;
	}

	public void setDepartamento(Departamento departamento) {
		this.departamento = departamento;
	}

	public String getOrdem() {
		return ordem;
	}

	/**
	 * createDialogArea does not read this field, so a value set before opening lasts until the
	 * user picks an entry in the combo.
	 */
	public void setOrdem(String ordem) {
		this.ordem = ordem;
	}

	public Marca getMarca() {
		return marca;
	}

	public void setMarca(Marca marca) {
		this.marca = marca;
	}

	public String getAgrupar() {
		return agrupar;
	}

	public void setAgrupar(String agrupar) {
		this.agrupar = agrupar;
	}

	@Override
	protected Point getInitialSize() {
		// Fixed initial size in pixels: 450 wide by 455 high.
		return new Point(450, 455);
	}
	
	@Override
	public String getTitleDialog() {
		return "Relatório de validade";
	}

	@Override
	public String getMessageDialog() {
		return "Preencha os filtros para gerar o relatório";
	}

	@Override
	public Image getImageDialog() {
		// Returns null, so no image is supplied for the dialog header.
		return null;
	}

	public Date getDataInicial() {
		return dataInicial;
	}

	/**
	 * A value set here is overwritten by setarData if the user presses OK.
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
