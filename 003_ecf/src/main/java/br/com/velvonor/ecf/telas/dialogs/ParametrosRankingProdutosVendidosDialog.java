/*
 * Collects the filters for a sold-products ranking report: a date range, a sort order code, an
 * optional supplier, and lists of departments and subdepartments. createDialogArea builds the
 * widgets and wires listeners that write straight into the fields clifor, ordem, listDepartamentos
 * and listSubdepartamento while the dialog is open. The two dates are copied from their pickers
 * only when OK is pressed. Callers open the dialog and then read the results through the getters;
 * the lists they get back are the same objects the tables display.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.services.ClienteFornecedorService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.departamento.Departamento;
import br.com.velvonor.ecf.dominio.modelo.subdepartamento.Subdepartamento;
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
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Essa classe gera o dialog que pega os parametros da consulta de ranking de produtos vendidos
 */
public class ParametrosRankingProdutosVendidosDialog extends VelvonorDialog{

	/** The form toolkit. */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

	/** The tv departamentos. */
	private TableViewer tvDepartamentos;
	
	/** The dt inicial. */
	private DateChooserComboAdapter dtInicial;
	
	/** The dt final. */
	private DateChooserComboAdapter dtFinal;
	
	/** The tv sub departamentos. */
	private TableViewer tvSubDepartamentos;
	
	/** The data inicial. */
	private Date dataInicial;
	
	/** The data final. */
	private Date dataFinal;
	
	/** The list departamentos. */
	private List<Departamento> listDepartamentos = Lists.newArrayList();
	
	/** The list subdepartamento. */
	private List<Subdepartamento> listSubdepartamento = Lists.newArrayList();
	
	/** The cv ordem. */
	private ComboViewer cvOrdem;
	
	/** The ordem. */
	private String ordem = "V";
	
	/** The list ordem. */
	private List<String> listOrdem = Arrays.asList("V","L","Q");
	
	/** The txt fornecedor. */
	private Text txtFornecedor;
	
	/** The clifor. */
	private ClienteFornecedor clifor;
	
	/** The btn buscar fornecedor. */
	private Button btnBuscarFornecedor;
	
	/**
	 * Instantiates a new parametros ranking produtos vendidos dialog.
	 */
	public ParametrosRankingProdutosVendidosDialog() {
		// Holds the three order codes in the sequence the combo lists them; the first, V, equals
		// the initial value of ordem, so the default combo selection and the field agree without
		// any selection event.
		listOrdem = Arrays.asList("V","L","Q");
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createDialogArea(final Composite parent) {
		final Composite area = (Composite) super.createDialogArea(parent);
		// Four grid columns: the first row holds label, start picker, label and end picker; the
		// ordem combo spans the last three columns of its row, and each section below spans all
		// four.
		area.setLayout(new GridLayout(4, false));
		
		// lblDataInicial
		final Label lblDataInicial = new Label(area, SWT.NONE);
		lblDataInicial.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDataInicial, true, true);
		lblDataInicial.setText("Data inicial");
		
		// dt inicial
		dtInicial = new DateChooserComboAdapter(area, DateChooserComboAdapter.TipoDateChooser.INICIO);
		
		// lblDataFinal
		final Label lblDataFinal = new Label(area, SWT.NONE);
		lblDataFinal.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDataFinal.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblDataFinal.setText("Data final");
		
		// dt final
		dtFinal = new DateChooserComboAdapter(area, DateChooserComboAdapter.TipoDateChooser.FIM);
		dtFinal.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		
		// label ordem
		final Label lblOrdem = new Label(area, SWT.NONE);
		lblOrdem.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblOrdem, true, true);
		lblOrdem.setText("Ordem");
		
		//combo ordem
		cvOrdem = new ComboViewer(area, SWT.READ_ONLY);
		final Combo cbOrdem = cvOrdem.getCombo();
		
		//listener
		cbOrdem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// The viewer's input is listOrdem, so the selected element is one of the codes V,
				// L or Q and is stored as is.
				ordem = 
						SelectionHelper.<String> getObject(cvOrdem.getSelection());
			}
		});
		
		//provider
		cvOrdem.setLabelProvider(new LabelProvider(){
			@Override
			public String getText(final Object element) {
				// Codes are compared case-insensitively: V is shown as gross value and L as net
				// value, and any other element, Q included, falls through to the quantity caption.
				if(element.toString().equalsIgnoreCase("V")){
					return "Valor Bruto";
				}else if (element.toString().equalsIgnoreCase("L")) {
					return "Valor Liquido";
				}else {
					return "Quantidade";
				}

			}
		});
		cvOrdem.setContentProvider(ArrayContentProvider.getInstance());
		
		//set input
		cvOrdem.setInput(listOrdem);
		
		//griddata
		final GridData gdCbOrdem = new GridData(SWT.LEFT, SWT.CENTER, true, false, 3, 1);
		// The combo takes the three remaining grid columns but its width hint keeps it about 115
		// pixels wide.
		gdCbOrdem.widthHint = 115;
		cbOrdem.setLayoutData(gdCbOrdem);
		formToolkit.paintBordersFor(cbOrdem);
		
		//selec index 0
		cbOrdem.select(0);
		
//		fornecedor
		//section fornecedor
		final Section sctnFornecedor = formToolkit.createSection(area, ExpandableComposite.TITLE_BAR);
		// Spans all four columns with fixed height and width hints so the absolutely placed
		// supplier controls below fit inside.
		final GridData gd_sctnFornecedor = new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1);
		gd_sctnFornecedor.heightHint = 58;
		gd_sctnFornecedor.widthHint = 411;
		sctnFornecedor.setLayoutData(gd_sctnFornecedor);
		formToolkit.paintBordersFor(sctnFornecedor);
		sctnFornecedor.setText("Fornecedor");
		//composite filtro
		final Composite compositeFiltro = new Composite(sctnFornecedor, SWT.NONE);
		formToolkit.adapt(compositeFiltro);
		formToolkit.paintBordersFor(compositeFiltro);
		sctnFornecedor.setClient(compositeFiltro);
		//txtFornecedor
		txtFornecedor = new Text(compositeFiltro, SWT.BORDER);
		// Disabled so the supplier name changes only through the search and clear buttons, keeping
		// the text in step with clifor.
		txtFornecedor.setEnabled(false);
		txtFornecedor.setBounds(72, 0, 268, 21);
		formToolkit.adapt(txtFornecedor, true, true);
		//lblFornecedor
		final Label lblFornecedor = new Label(compositeFiltro, SWT.NONE);
		lblFornecedor.setText("Fornecedor");
		lblFornecedor.setBounds(0, 3, 80, 16);
		formToolkit.adapt(lblFornecedor, true, true);
		
		//btnBuscarFornecedor
		btnBuscarFornecedor = new Button(compositeFiltro, SWT.NONE);
		btnBuscarFornecedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// If the lookup dialog is cancelled, it returns null. Clifor and txtFornecedor
				// then keep the previous supplier.
				final ClienteFornecedor selecionado = DialogHelper.openClienteSelectionDialogList(new ClienteFornecedorService().findAllFornecedores());
				if (selecionado == null) {
					return;
				}
				clifor = selecionado;
				txtFornecedor.setText(clifor.getNome());
			}
		});
		btnBuscarFornecedor.setBounds(345, 0, 28, 24);
		formToolkit.adapt(btnBuscarFornecedor, true, true);
		btnBuscarFornecedor.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		
		//btnLimparFornecedor
		final Button btnLimparFornecedor = new Button(compositeFiltro, SWT.NONE);
		new Label(compositeFiltro, SWT.NONE);
		btnLimparFornecedor.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		btnLimparFornecedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// With clifor null, getClifor reports that no supplier filter was chosen.
				clifor = null;
				txtFornecedor.setText("");
			}
		});
		btnLimparFornecedor.setBounds(374, 0, 28, 24);
		formToolkit.adapt(btnLimparFornecedor, true, true);
		
		//departamentos
		//sctnDepartamentos
		final Section sctnDepartamentos = formToolkit.createSection(area, ExpandableComposite.TITLE_BAR);
		final GridData gdSctnDepartamentos = new GridData(SWT.FILL, SWT.FILL, false, false, 4, 1);
		// The fixed height hint leaves room for the add button and the table inside the section.
		gdSctnDepartamentos.heightHint = 150;
		sctnDepartamentos.setLayoutData(gdSctnDepartamentos);
		formToolkit.paintBordersFor(sctnDepartamentos);
		sctnDepartamentos.setText("Departamentos");
		sctnDepartamentos.setExpanded(true);
		
		//compositeDepartamentos
		final Composite compositeDepartamentos = formToolkit.createComposite(sctnDepartamentos, SWT.NONE);
		formToolkit.paintBordersFor(compositeDepartamentos);
		sctnDepartamentos.setClient(compositeDepartamentos);
		compositeDepartamentos.setLayout(new GridLayout(1, false));
		
		final Button btnAdicionardepartamento = new Button(compositeDepartamentos, SWT.NONE);
		btnAdicionardepartamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// The dialog result goes straight into the containment check below.
				final Departamento departamento = DialogHelper.openDepartamentoSelectionDialog();
				// List.contains compares with equals, so a department equal to one already listed
				// is not added again; instead a warning is shown and the list stays as it was.
				if(!listDepartamentos.contains(departamento)){
					listDepartamentos.add(departamento);
				}else{
					NotifierHelper.notifyWarn("Atenção!", "Departamento já informado");
				}
				// Refreshed in both branches; the table's input is this same list, so refresh is
				// all that is needed to show an addition.
				tvDepartamentos.refresh();
			}
		});
		btnAdicionardepartamento.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		formToolkit.adapt(btnAdicionardepartamento, true, true);
		
		//tvDepartamentos
		tvDepartamentos = new TableViewer(compositeDepartamentos, SWT.BORDER | SWT.FULL_SELECTION);
		// ArrayContentProvider turns the list bound at the end of this method into rows, in the
		// list's insertion order.
		tvDepartamentos.setContentProvider(ArrayContentProvider.getInstance());
		//tabela departamentos
		final Table tbDepartamentos = tvDepartamentos.getTable();
		tbDepartamentos.setLinesVisible(true);
		tbDepartamentos.setHeaderVisible(true);
		final GridData gdTbDepartamentos = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gdTbDepartamentos.heightHint = 93;
		tbDepartamentos.setLayoutData(gdTbDepartamentos);
		formToolkit.paintBordersFor(tbDepartamentos);
		
		//tvcCodigoDepartamento
		final TableViewerColumn tvcCodigoDepartamento = new TableViewerColumn(tvDepartamentos, SWT.NONE);
		tvcCodigoDepartamento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(final Object element) {
				// Each row is cast to Departamento, so only departments may be put in this table's
				// list.
				return ((Departamento) element).getCodigo().toString();
			}
		});
		final TableColumn tblclmnCodigoDepartamento = tvcCodigoDepartamento.getColumn();
		tblclmnCodigoDepartamento.setWidth(69);
		tblclmnCodigoDepartamento.setText("C\u00F3digo");
		
		//TableViewerColumn tvcDescricaoDepartamento
		final TableViewerColumn tvcDescricaoDepartamento = new TableViewerColumn(tvDepartamentos, SWT.NONE);
		tvcDescricaoDepartamento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(final Object element) {
				return ((Departamento) element).getDescricao();
			}
		});
		final TableColumn tblclmnDescricaoDepartamento = tvcDescricaoDepartamento.getColumn();
		tblclmnDescricaoDepartamento.setWidth(301);
		tblclmnDescricaoDepartamento.setText("Descri\u00E7\u00E3o");
		
		//menu de departamentos
		final Menu menu = new Menu(tbDepartamentos);
		tbDepartamentos.setMenu(menu);
		
		//menu item excluir departamento
		final MenuItem mntmExcluirDepartamento = new MenuItem(menu, SWT.NONE);
		mntmExcluirDepartamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				final Departamento dtp = SelectionHelper.getObject(tvDepartamentos.getSelection());
				// When the selection lookup yields null, the handler returns before touching the
				// list or the table.
				if (dtp == null) {
					return;
				}
				// List.remove drops the first element equal to the selected one, then the refresh
				// updates the rows.
				listDepartamentos.remove(dtp);
				tvDepartamentos.refresh();
			}
		});
		mntmExcluirDepartamento.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmExcluirDepartamento.setText("Excluir");
		
		//sctnSubDepartamentos
		final Section sctnSubDepartamentos = formToolkit.createSection(area, ExpandableComposite.TWISTIE | ExpandableComposite.TITLE_BAR);
		final GridData gdSctnSubDepartamentos = new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1);
		gdSctnSubDepartamentos.heightHint = 118;
		sctnSubDepartamentos.setLayoutData(gdSctnSubDepartamentos);
		formToolkit.paintBordersFor(sctnSubDepartamentos);
		sctnSubDepartamentos.setText("Subdepartamentos");
		sctnSubDepartamentos.setExpanded(true);
		
		//compositeSubDepartamento
		final Composite compositeSubDepartamento = formToolkit.createComposite(sctnSubDepartamentos, SWT.NONE);
		formToolkit.paintBordersFor(compositeSubDepartamento);
		sctnSubDepartamentos.setClient(compositeSubDepartamento);
		compositeSubDepartamento.setLayout(new GridLayout(1, false));
		
		//btnAdicionarsubdepartamento
		final Button btnAdicionarsubdepartamento = new Button(compositeSubDepartamento, SWT.NONE);
		btnAdicionarsubdepartamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				final Subdepartamento sub = DialogHelper.openSubdepartamentoSelectionDialog();
				// Same duplicate rule as departments: an element already in the list by equals
				// triggers a warning instead of a second entry.
				if(!listSubdepartamento.contains(sub)){
					listSubdepartamento.add(sub);
				}else{
					NotifierHelper.notifyWarn("Atenção!", "Subdepartamento já informado");
				}
				// Refreshed whether or not the subdepartment was added, since the table reads
				// listSubdepartamento directly.
				tvSubDepartamentos.refresh();
			}
		});
		btnAdicionarsubdepartamento.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		formToolkit.adapt(btnAdicionarsubdepartamento, true, true);
		
		//tvSubDepartamentos
		tvSubDepartamentos = new TableViewer(compositeSubDepartamento, SWT.BORDER | SWT.FULL_SELECTION);
		tvSubDepartamentos.setContentProvider(ArrayContentProvider.getInstance());
		//tabela subdepartemntos
		final Table tbSubDepartamentos = tvSubDepartamentos.getTable();
		tbSubDepartamentos.setLinesVisible(true);
		tbSubDepartamentos.setHeaderVisible(true);
		final GridData gdTbSubDepartamentos = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gdTbSubDepartamentos.heightHint = 91;
		tbSubDepartamentos.setLayoutData(gdTbSubDepartamentos);
		formToolkit.paintBordersFor(tbSubDepartamentos);
		
		//tvcCodigoSubDepartamento
		final TableViewerColumn tvcCodigoSubDepartamento = new TableViewerColumn(tvSubDepartamentos, SWT.NONE);
		tvcCodigoSubDepartamento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(final Object element) {
				// Rows are cast to Subdepartamento, so the list must hold only subdepartments.
				return ((Subdepartamento) element).getCodigo().toString();
			}
		});
		final TableColumn tblclmnCodigoSubDepartamento = tvcCodigoSubDepartamento.getColumn();
		tblclmnCodigoSubDepartamento.setWidth(69);
		tblclmnCodigoSubDepartamento.setText("C\u00F3digo");
		
		//tvcDescricaoSubDepartamento
		final TableViewerColumn tvcDescricaoSubDepartamento = new TableViewerColumn(tvSubDepartamentos, SWT.NONE);
		tvcDescricaoSubDepartamento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(final Object element) {
				return ((Subdepartamento) element).getDescricao();
			}
		});
		final TableColumn tblclmnDescricaosubdepartamento = tvcDescricaoSubDepartamento.getColumn();
		tblclmnDescricaosubdepartamento.setWidth(301);
		tblclmnDescricaosubdepartamento.setText("Descri\u00E7\u00E3o");
		
		//menu de subdepartamentos
		final Menu menuSub = new Menu(tbSubDepartamentos);
		tbSubDepartamentos.setMenu(menuSub);
		
		//menu item excluir subdepartamento
		final MenuItem mntmExcluirSubDepartamento = new MenuItem(menuSub, SWT.NONE);
		mntmExcluirSubDepartamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				final Subdepartamento dtp = SelectionHelper.getObject(tvSubDepartamentos.getSelection());
				// A null selection result leaves the list and table unchanged.
				if (dtp == null) {
					return;
				}
				listSubdepartamento.remove(dtp);
				tvSubDepartamentos.refresh();
			}
		});
		mntmExcluirSubDepartamento.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmExcluirSubDepartamento.setText("Excluir");
		
		//setinput
		tvDepartamentos.setInput(listDepartamentos);
		tvSubDepartamentos.setInput(listSubdepartamento);
		
		return area;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.TrayDialog#okPressed()
	 */
	@Override
	protected void okPressed() {
		// Dates are read from the pickers before super.okPressed closes the dialog; on cancel this
		// never runs, so dataInicial and dataFinal keep whatever they held before, null by
		// default.
		setarData();
		super.okPressed();
	}
	
	/**
 * Setar data.
 */
private void setarData() {
		dataInicial = dtInicial.getValue();
		dataFinal = dtFinal.getValue();
	}

	/**
	 * Gets the list departamentos.
	 *
	 * @return the list departamentos
	 */
	public List<Departamento> getListDepartamentos() {
		// Returns the live list shown in the table, not a copy, so changes a caller makes appear
		// after the next refresh.
		return listDepartamentos;
	}

	/**
	 * Sets the list departamentos.
	 *
	 * @param listDepartamentos the new list departamentos
	 */
	public void setListDepartamentos(final List<Departamento> listDepartamentos) {
		// The table stays bound to the list passed to setInput in createDialogArea, so a
		// replacement list shows on screen only if it is set before the dialog area is built.
		this.listDepartamentos = listDepartamentos;
	}

	/**
	 * Gets the list subdepartamento.
	 *
	 * @return the list subdepartamento
	 */
	public List<Subdepartamento> getListSubdepartamento() {
		// Returns the same list object the subdepartment table displays and the add and remove
		// handlers modify.
		return listSubdepartamento;
	}

	/**
	 * Sets the list subdepartamento.
	 *
	 * @param listSubdepartamento the new list subdepartamento
	 */
	public void setListSubdepartamento(
			final List<Subdepartamento> listSubdepartamento) {
		// As with departments, the table is bound at dialog creation, so a list set afterwards is
		// not what the table shows or what its refresh updates.
		this.listSubdepartamento = listSubdepartamento;
	}

	/**
	 * Gets the data inicial.
	 *
	 * @return the data inicial
	 */
	public Date getDataInicial() {
		// Null until OK is pressed unless a caller set it; after OK it holds the start picker's
		// value.
		return dataInicial;
	}

	/**
	 * Sets the data inicial.
	 *
	 * @param dataInicial the new data inicial
	 */
	public void setDataInicial(final Date dataInicial) {
		this.dataInicial = dataInicial;
	}

	/**
	 * Gets the data final.
	 *
	 * @return the data final
	 */
	public Date getDataFinal() {
		// Null until OK is pressed unless a caller set it; after OK it holds the end picker's
		// value.
		return dataFinal;
	}

	/**
	 * Sets the data final.
	 *
	 * @param dataFinal the new data final
	 */
	public void setDataFinal(final Date dataFinal) {
		this.dataFinal = dataFinal;
	}

	/**
	 * Gets the ordem.
	 *
	 * @return the ordem
	 */
	public String getOrdem() {
		// One of the codes in listOrdem, V unless the user picked another entry in the combo.
		return ordem;
	}

	/**
	 * Sets the ordem.
	 *
	 * @param ordem the new ordem
	 */
	public void setOrdem(final String ordem) {
		// Does not move the combo selection, which createDialogArea always sets to the first
		// entry, V.
		this.ordem = ordem;
	}

	/**
	 * Gets the txt fornecedor.
	 *
	 * @return the txt fornecedor
	 */
	public Text getTxtFornecedor() {
		// Null until createDialogArea has created the text box.
		return txtFornecedor;
	}

	/**
	 * Sets the txt fornecedor.
	 *
	 * @param txtFornecedor the new txt fornecedor
	 */
	public void setTxtFornecedor(final Text txtFornecedor) {
		this.txtFornecedor = txtFornecedor;
	}

	/**
	 * Gets the clifor.
	 *
	 * @return the clifor
	 */
	public ClienteFornecedor getClifor() {
		// Null when no supplier was chosen or after the clear button was pressed.
		return clifor;
	}

	/**
	 * Sets the clifor.
	 *
	 * @param clifor the new clifor
	 */
	public void setClifor(final ClienteFornecedor clifor) {
		// Does not write the supplier name into txtFornecedor, so a value set here is not shown in
		// the dialog.
		this.clifor = clifor;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#getInitialSize()
	 */
	@Override
	protected Point getInitialSize() {
		// Fixed initial size, 442 by 591 pixels, used in place of the computed preferred size.
		return new Point(442, 591);
	}

	/* (non-Javadoc)
	 * @see br.com.velvonor.ecf.telas.dialogs.VelvonorDialog#getTitleDialog()
	 */
	@Override
	public String getTitleDialog() {
		return "Ranking de produtos vendidos";
	}

	/* (non-Javadoc)
	 * @see br.com.velvonor.ecf.telas.dialogs.VelvonorDialog#getMessageDialog()
	 */
	@Override
	public String getMessageDialog() {
		return "Preencha os filtros para gerar o relatório";
	}

	/* (non-Javadoc)
	 * @see br.com.velvonor.ecf.telas.dialogs.VelvonorDialog#getImageDialog()
	 */
	@Override
	public Image getImageDialog() {
		return null;
	}
}
