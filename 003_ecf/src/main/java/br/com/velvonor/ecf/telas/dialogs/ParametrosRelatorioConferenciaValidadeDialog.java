/*
 * Builds a dialog that collects the settings for a report: a start and end date, a grouping code,
 * optional product, department, subdepartment and brand filters, and three display checkboxes.
 * createDialogArea lays out the widgets. The search and clear buttons write the chosen entity into
 * a field at once and refresh its read-only text box. The checkbox states and dates are copied
 * into fields only in okPressed, before the dialog closes. The caller therefore reads the getters
 * after the dialog has returned; the checkbox and date getters keep their defaults if the dialog
 * was cancelled.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.departamento.Departamento;
import br.com.velvonor.ecf.dominio.modelo.marca.Marca;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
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

public class ParametrosRelatorioConferenciaValidadeDialog extends VelvonorDialog {
	
	/**
	 * One toolkit per dialog instance, created on the default display; every widget made or
	 * adapted through it gets the form look (borders, background) that paintBordersFor and adapt
	 * apply.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text txtAgruparPor;
	private ComboViewer cvAgrupar;
	private Combo cbAgruparPor;
	
	private String agrupar = "SA";
	/**
	 * The list order fixes the combo index: index 0 is "SA" and index 1 is "P". These codes are
	 * what getAgrupar hands back to the caller.
	 */
	private List<String> listAgrupar = Arrays.asList("SA","P");
	private Text txtProduto;
	private Text txtDepartamento;
	private Text txtSubdepartamento;
	private Text txtMarca;
	/**
	 * The four filter entities stay null until chosen through their search buttons, and return to
	 * null when the matching clear button is pressed.
	 */
	private Produto produto;
	private Subdepartamento subdepartamento;
	private Departamento departamento;
	private Marca marca;
	private Button btnExibirApenasVencidos;
	private Button btnExibirObservacao;
	private Button btnExibirChecklist;
	/**
	 * The checkbox snapshots are filled only in okPressed, so they stay false when the dialog is
	 * cancelled.
	 */
	private boolean isExibirApenasVencidos;	
	private boolean isExibirObservacao;	
	private boolean isExibirChecklist;
	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;
	/**
	 * Like the flags, the dates are copied from the pickers only by setarData on OK, so they stay
	 * null after a cancel unless a setter assigned them.
	 */
	private Date dataInicial;
	private Date dataFinal;
	

	@Override
	protected Control createDialogArea(Composite parent) {
		// The layout the superclass area had is replaced by a two-column grid; the sections below
		// span both columns.
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(2, false));
		setTituloSection("Periodo");
		
		Composite compositeArea = formToolkit.createComposite(area, SWT.NONE);
		GridData gd_compositeArea = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_compositeArea.widthHint = 317;
		compositeArea.setLayoutData(gd_compositeArea);
		formToolkit.paintBordersFor(compositeArea);
		// Eight columns make the date row fit on one line: label (1) + start picker spanning 5 +
		// label (1) + end picker (1) = 8.
		compositeArea.setLayout(new GridLayout(8, false));
		
		Label lblDataInicial = new Label(compositeArea, SWT.NONE);
		lblDataInicial.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDataInicial, true, true);
		lblDataInicial.setText("Data inicial");
		
		dtInicial = new DateChooserComboAdapter(compositeArea,DateChooserComboAdapter.TipoDateChooser.INICIO);		
		dtInicial.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1));
		
		Label lblDataFinal = new Label(compositeArea, SWT.NONE);
		lblDataFinal.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDataFinal.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblDataFinal.setText("Data final");
		
		// This picker has no layout data, so it takes a single default cell, which completes the
		// eight columns.
		dtFinal = new DateChooserComboAdapter(compositeArea,DateChooserComboAdapter.TipoDateChooser.FIM);		
		
		// The date composite fills only one of the area's two columns, so this blank label takes
		// the second cell and the next section starts on a fresh row.
		new Label(area, SWT.NONE);
		
		Section sectionAgrupamento = formToolkit.createSection(area, Section.TITLE_BAR);
		GridData gd_sectionAgrupamento = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		gd_sectionAgrupamento.heightHint = 60;
		sectionAgrupamento.setLayoutData(gd_sectionAgrupamento);
		formToolkit.paintBordersFor(sectionAgrupamento);
		sectionAgrupamento.setText("Agrupamento");
		
		Composite compositeAgrupamento = formToolkit.createComposite(sectionAgrupamento, SWT.NONE);
		formToolkit.paintBordersFor(compositeAgrupamento);
		sectionAgrupamento.setClient(compositeAgrupamento);
		compositeAgrupamento.setLayout(new GridLayout(2, false));
		
		txtAgruparPor = new Text(compositeAgrupamento, SWT.NONE);
		GridData gd_txtAgruparPor = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		gd_txtAgruparPor.widthHint = 74;
		txtAgruparPor.setLayoutData(gd_txtAgruparPor);
		txtAgruparPor.setText("Agrupar por:");
		formToolkit.adapt(txtAgruparPor, true, true);
		
		// READ_ONLY stops free typing, so agrupar can only become one of the codes in listAgrupar.
		cvAgrupar = new ComboViewer(compositeAgrupamento, SWT.READ_ONLY);
		cbAgruparPor = cvAgrupar.getCombo();
		cbAgruparPor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The viewer's selection holds the raw list element, so the cast to String yields
				// the code itself ("SA" or "P"), not the label shown to the user.
				agrupar = (String) SelectionHelper.getObject(cvAgrupar.getSelection());
			}
		});
		cvAgrupar.setLabelProvider(new LabelProvider(){
			@Override
			public String getText(Object element) {
				// The comparison ignores case and everything other than "SA" is labelled
				// "Produto"; a third code added to listAgrupar would also show as "Produto" unless
				// this mapping is extended.
				if(element.toString().equalsIgnoreCase("SA")){
					return "Sem agrupamento";	
				}
				return "Produto";
			}
		});
		cvAgrupar.setContentProvider(ArrayContentProvider.getInstance());
		
		// The content provider is set first, so setInput can turn the List into combo items
		// through ArrayContentProvider.
		cvAgrupar.setInput(listAgrupar);
		GridData gd_cbAgruparPor = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_cbAgruparPor.widthHint = 171;
		cbAgruparPor.setLayoutData(gd_cbAgruparPor);
		formToolkit.paintBordersFor(cbAgruparPor);
		cbAgruparPor.select(0);
		
		Section sctnOrigem = formToolkit.createSection(area, Section.TITLE_BAR);
		GridData gdSctnOrigem = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		gdSctnOrigem.heightHint = 250;
		sctnOrigem.setLayoutData(gdSctnOrigem);
		formToolkit.paintBordersFor(sctnOrigem);
		sctnOrigem.setText("Filtros");
		sctnOrigem.setExpanded(true);
		
		Composite compositeFiltros = formToolkit.createComposite(sctnOrigem, SWT.NONE);
		formToolkit.paintBordersFor(compositeFiltros);
		sctnOrigem.setClient(compositeFiltros);
		// Each filter row fills the four columns in order: label, read-only text, search button,
		// clear button.
		compositeFiltros.setLayout(new GridLayout(4, false));
		
		Label lblProduto = new Label(compositeFiltros, SWT.NONE);
		formToolkit.adapt(lblProduto, true, true);
		lblProduto.setText("Produto");
		
		txtProduto = new Text(compositeFiltros, SWT.BORDER);
		GridData gdTxtProduto = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdTxtProduto.widthHint = 48;
		txtProduto.setLayoutData(gdTxtProduto);
		// The text box is disabled, so a filter can only be set or removed through the two
		// buttons; it only displays the chosen entity.
		txtProduto.setEnabled(false);
		formToolkit.adapt(txtProduto, true, true);
		
		Button btnSelecionalProduto = new Button(compositeFiltros, SWT.NONE);
		btnSelecionalProduto.addSelectionListener(new SelectionAdapter() {
			@SuppressWarnings("unchecked")
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The full product list is fetched again on every click and handed to the
				// selection dialog. Whatever the helper returns, null included, replaces the
				// current product before the text is refreshed.
				List<Object[]> produtos = new ProdutoService().findAllForSelectioDialog(false);
				produto = DialogHelper.openProdutoSelectionDialogList(produtos);
				atualizarTextoProduto(produto);
			}
		});
		btnSelecionalProduto.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnSelecionalProduto, true, true);
		
		Button btnLimparProduto = new Button(compositeFiltros, SWT.NONE);
		btnLimparProduto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clearing goes through the same refresh method, so a null product blanks the text
				// box.
				produto = null;
				atualizarTextoProduto(produto);
			}
		});
		btnLimparProduto.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		formToolkit.adapt(btnLimparProduto, true, true);
		
		Label lblDepartamento = new Label(compositeFiltros, SWT.NONE);
		formToolkit.adapt(lblDepartamento, true, true);
		lblDepartamento.setText("Departamento");
		
		txtDepartamento = new Text(compositeFiltros, SWT.BORDER);
		GridData gdTxtDepartamento = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdTxtDepartamento.widthHint = 48;
		txtDepartamento.setLayoutData(gdTxtDepartamento);
		txtDepartamento.setEnabled(false);
		formToolkit.adapt(txtDepartamento, true, true);
		
		Button btnSelecionalDepartamento = new Button(compositeFiltros, SWT.NONE);
		btnSelecionalDepartamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Same pattern as the product row: the helper's result replaces the field, then
				// the text is rebuilt from the field.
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
		
		btnExibirApenasVencidos = new Button(compositeFiltros, SWT.CHECK);
		formToolkit.adapt(btnExibirApenasVencidos, true, true);
		btnExibirApenasVencidos.setText("Exibir apenas vencidos");
		
		// Three blank labels pad the remaining columns of the four-column grid, so each checkbox
		// starts on its own row.
		new Label(compositeFiltros, SWT.NONE);
		new Label(compositeFiltros, SWT.NONE);
		new Label(compositeFiltros, SWT.NONE);
		
		btnExibirObservacao = new Button(compositeFiltros, SWT.CHECK);
		btnExibirObservacao.setText("Exibir observa\u00E7\u00E3o");
		formToolkit.adapt(btnExibirObservacao, true, true);
		
		new Label(compositeFiltros, SWT.NONE);
		new Label(compositeFiltros, SWT.NONE);
		new Label(compositeFiltros, SWT.NONE);
		
		btnExibirChecklist = new Button(compositeFiltros, SWT.CHECK);
		btnExibirChecklist.setText("Exibir checklist");
		formToolkit.adapt(btnExibirChecklist, true, true);
		
		new Label(compositeFiltros, SWT.NONE);
		new Label(compositeFiltros, SWT.NONE);
		new Label(compositeFiltros, SWT.NONE);

		return area;
	}
	
	@Override
	protected void okPressed() {
		// The widgets are read before super.okPressed, because that call closes the dialog and its
		// controls cannot be queried afterwards.
		isExibirApenasVencidos = btnExibirApenasVencidos.getSelection();
		isExibirObservacao = btnExibirObservacao.getSelection();
		isExibirChecklist = btnExibirChecklist.getSelection();
		// The dates are copied here for the same reason, and only on OK.
		setarData();
		super.okPressed();
	}

	/**
	 * Example: codigoInterno 123 and descricao "Arroz" produce "(123) Arroz"; null produces an
	 * empty string. Both call sites pass the produto field.
	 */
	private void atualizarTextoProduto(Produto produto) {
		if (produto != null) {
			txtProduto.setText(new StringBuilder("(").append(produto.getCodigoInterno()).append(") ")
					.append(produto.getDescricao()).toString());
		} else {
			txtProduto.setText("");
		}
	}
	
	private void atualizarTextoDepartamento(){
		// Shows the entity's display name, or an empty string when no department is set.
		this.txtDepartamento.setText(departamento != null ? departamento.getNomeExibicao() : "");
	}
	
	private void atualizarTextoSubdepartamento(){
		this.txtSubdepartamento.setText(subdepartamento != null ? subdepartamento.getNomeExibicao() : "");
	}
	
	private void atualizarTextoMarca(){
		this.txtMarca.setText(marca != null ? marca.getNomeExibicao() : "");
	}

	private void setarData() {
		// Takes whatever each picker currently holds; this runs only from okPressed, while the
		// pickers still exist.
		dataInicial = dtInicial.getValue();
		dataFinal = dtFinal.getValue();
	}
	

	public Produto getProduto() {
		return produto;
	}
	
	/**
	 * Only assigns the field. The text box is refreshed only by the button handlers, and
	 * createDialogArea does not read this field.
	 */
	public void setProduto(Produto produto) {
		this.produto = produto;
	}
	
	public Subdepartamento getSubdepartamento(){
		return subdepartamento;
	}
	
	public void setSubdepartamento(Subdepartamento subdepartamento){
		this.subdepartamento = subdepartamento;
	}
	
	public Departamento getDepartamento() {
		return departamento;
	}
	
	public void setDepartamento(Departamento departamento) {
		this.departamento = departamento;
	}

	public Marca getMarca() {
		return marca;
	}

	public void setMarca(Marca marca) {
		this.marca = marca;
	}
	
	/**
	 * Returns a code from listAgrupar, "SA" by default, not the label shown in the combo.
	 */
	public String getAgrupar(){
		return agrupar;
	}
	
	/**
	 * Changes only the returned code; the combo still starts at index 0 when the dialog area is
	 * built.
	 */
	public void setAgrupar(String agrupar){
		this.agrupar = agrupar;
	}
	
	/**
	 * Meaningful only after the dialog closed with OK; otherwise false.
	 */
	public boolean isExibirApenasVencidos() {
		return isExibirApenasVencidos;
	}
	
	public boolean isExibirObservacao() {
		return isExibirObservacao;
	}
	
	public boolean isExibirChecklist() {
		return isExibirChecklist;
	}
	
	@Override
	protected Point getInitialSize() {
		// Fixed initial width and height in pixels, 560 by 510, sized to fit the date row, the
		// grouping section and the 250-pixel filter section.
		return new Point(560, 510);
	}
	
	@Override
	public String getTitleDialog() {
		return "Conferência de validade";
	}
	
	@Override
	public String getMessageDialog() {
		return "Preencha os filtros para gerar o relatório";
	}
	
	@Override
	public Image getImageDialog() {
		return null;
	}

	/**
	 * Null until OK was pressed or setDataInicial was called.
	 */
	public Date getDataInicial() {
		return dataInicial;
	}
	
	public void setDataInicial(Date dataInicial) {
		this.dataInicial = dataInicial;
	}
	
	/**
	 * Null until OK was pressed or setDataFinal was called.
	 */
	public Date getDataFinal() {
		return dataFinal;
	}
	
	public void setDataFinal(Date dataFinal) {
		this.dataFinal = dataFinal;
	}
}
