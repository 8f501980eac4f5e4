/*
 * Builds a dialog that collects the parameters for a unified services report: a date range, which
 * origins to include ("Nota fiscal de serviço", "Auxiliar de serviço"), one grouping choice, an
 * optional employee and client, and a list of companies. createDialogArea lays out five form
 * sections and wires listeners that update the chosen employee, client and company list in fields
 * as the user acts. okPressed reads the date choosers and checkboxes, then either shows an error
 * and keeps the dialog open, or copies the widget state into plain fields and closes. Callers read
 * the results through the getters afterwards.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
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
import org.eclipse.ui.forms.widgets.TableWrapLayout;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

public class ParametrosServicosPeriodoDialog extends VelvonorDialog {
	/**
	 * Toolkit bound to the default display; it creates the sections and composites and adapts
	 * widgets so they share its form styling.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Companies chosen in the "Empresas" section. The table viewer uses this same list as its
	 * input, so each add or remove is followed by a refresh. getEmpresas may also append to it.
	 */
	private List<Empresa> empresas = new ArrayList<Empresa>();
	/**
	 * Set at once by the search and clear buttons, not by okPressed, so getFuncionario reflects
	 * the last pick even when the dialog is cancelled; the same holds for cliente.
	 */
	private Funcionario funcionario = null;
	private ClienteFornecedor cliente = null;
	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;
	/**
	 * Filled by setarData at the start of okPressed and null until then; getDataInicial and
	 * getDataFinal return these values.
	 */
	private Date dataInicial;
	private Date dataFinal;
	/**
	 * These five flags are copied from the widgets only after okPressed's checks pass. Unless a
	 * setter is called, they stay false when the dialog is cancelled.
	 */
	private boolean auxiliarServico;
	private boolean notaFiscalServico;
	private boolean tipoDocumento;
	private boolean responsavel;
	private boolean agrupamentoCliente;
	private Text txtVendedor;
	private Button btnAuxiliarDeServico;
	private Button btnNotaFiscalServico;
	private Button btnTodos;
	private Button btnRbTipoDoc;
	private Button btnRbFuncionario;
	private Text txtCliente;
	private Button btnRbCliente;
	private TableViewer tvEmpresas;

	/**
	 * Create the dialog.
	 * 
	 * @param parentShell
	 */
	public ParametrosServicosPeriodoDialog(Shell parentShell) {
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		
		Composite container = new Composite(area, SWT.NONE);
		container.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		container.setLayout(new GridLayout(1, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		
				// "Período" section: its eight-column grid holds the start label, the start
				// chooser spanning five columns, then the end label and end chooser.
				Section sctnDialog = formToolkit.createSection(container, Section.TITLE_BAR);
				sctnDialog.setTouchEnabled(true);
				sctnDialog.setText("Período");
				sctnDialog.setExpanded(true);
				sctnDialog.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
				formToolkit.paintBordersFor(sctnDialog);
				
				Composite compositeArea = formToolkit.createComposite(sctnDialog, SWT.NONE);
				sctnDialog.setClient(compositeArea);
				formToolkit.paintBordersFor(compositeArea);
				compositeArea.setLayout(new GridLayout(8, false));
				
				Label lblDataInicial = new Label(compositeArea, SWT.NONE);
				lblDataInicial.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 1, 1));
				formToolkit.adapt(lblDataInicial, true, true);
				lblDataInicial.setText("Data inicial");
				
				dtInicial = new DateChooserComboAdapter(compositeArea, DateChooserComboAdapter.TipoDateChooser.INICIO);
				dtInicial.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1));
				
				Label lblDataFinal = new Label(compositeArea, SWT.NONE);
				lblDataFinal.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 1, 1));
				lblDataFinal.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
				lblDataFinal.setText("Data final");
				
				dtFinal = new DateChooserComboAdapter(compositeArea, DateChooserComboAdapter.TipoDateChooser.FIM);
				
				Section sctnOrigem = formToolkit.createSection(container, Section.TITLE_BAR);
				GridData gdSctnOrigem = new GridData(SWT.FILL, SWT.FILL, false, false, 6, 1);
				gdSctnOrigem.heightHint = 48;
				gdSctnOrigem.widthHint = 423;
				sctnOrigem.setLayoutData(gdSctnOrigem);
				formToolkit.paintBordersFor(sctnOrigem);
				sctnOrigem.setText("Origem");
				sctnOrigem.setExpanded(true);
				
				Composite compositeOrigem = formToolkit.createComposite(sctnOrigem, SWT.NONE);
				formToolkit.paintBordersFor(compositeOrigem);
				sctnOrigem.setClient(compositeOrigem);
				TableWrapLayout twlCompositeOrigem = new TableWrapLayout();
				twlCompositeOrigem.numColumns = 5;
				compositeOrigem.setLayout(twlCompositeOrigem);
				
				btnTodos = new Button(compositeOrigem, SWT.CHECK);
				btnTodos.setSelection(true);
				btnTodos.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						// In SWT, setSelection does not fire selection events, so changing the two
						// origin boxes here does not run their own listeners.
						if(btnTodos.getSelection()){
							btnNotaFiscalServico.setSelection(true);
							btnAuxiliarDeServico.setSelection(true);
						} else {
							btnNotaFiscalServico.setSelection(false);
							btnAuxiliarDeServico.setSelection(false);
						}
					}
				});
				btnTodos.setText("Todos");
				
				btnNotaFiscalServico = new Button(compositeOrigem, SWT.CHECK);
				btnNotaFiscalServico.setSelection(true);
				btnNotaFiscalServico.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						if(btnNotaFiscalServico.getSelection() && btnAuxiliarDeServico.getSelection()){
							btnTodos.setSelection(true);
						} else {
							btnTodos.setSelection(false);
						}
					}
				});
				btnNotaFiscalServico.setText("Nota fiscal de serviço");
				
				btnAuxiliarDeServico = new Button(compositeOrigem, SWT.CHECK);
				btnAuxiliarDeServico.setSelection(true);
				btnAuxiliarDeServico.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						if(btnNotaFiscalServico.getSelection() && btnAuxiliarDeServico.getSelection()){
							btnTodos.setSelection(true);
						} else {
							btnTodos.setSelection(false);
						}
					}
				});
				btnAuxiliarDeServico.setText("Auxiliar de serviço");
				
				Section sectionAgrupar = formToolkit.createSection(container, Section.TITLE_BAR);
				GridData gdSectionAgrupar = new GridData(SWT.FILL, SWT.CENTER, true, false, 6, 1);
				gdSectionAgrupar.widthHint = 434;
				sectionAgrupar.setLayoutData(gdSectionAgrupar);
				formToolkit.paintBordersFor(sectionAgrupar);
				sectionAgrupar.setText("Agrupar");
				
				Composite compositeAgrupar = formToolkit.createComposite(sectionAgrupar, SWT.NONE);
				formToolkit.paintBordersFor(compositeAgrupar);
				sectionAgrupar.setClient(compositeAgrupar);
				compositeAgrupar.setLayout(new GridLayout(3, false));
				
				// SWT makes radio buttons that share a parent mutually exclusive. Starting with
				// "Cliente" selected means, through the UI, exactly one of the three grouping
				// flags ends up true.
				btnRbCliente = new Button(compositeAgrupar, SWT.RADIO);
				btnRbCliente.setSelection(true);
				formToolkit.adapt(btnRbCliente, true, true);
				btnRbCliente.setText("Cliente");
				
				btnRbFuncionario = new Button(compositeAgrupar, SWT.RADIO);
				formToolkit.adapt(btnRbFuncionario, true, true);
				btnRbFuncionario.setText("Funcionario");
				
				btnRbTipoDoc = new Button(compositeAgrupar, SWT.RADIO);
				formToolkit.adapt(btnRbTipoDoc, true, true);
				btnRbTipoDoc.setText("Tipo de documento");
				
				Section sctnVendedorCliente = formToolkit.createSection(container, Section.TITLE_BAR);
				sctnVendedorCliente.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 6, 1));
				formToolkit.paintBordersFor(sctnVendedorCliente);
				sctnVendedorCliente.setText("Cliente/Funcionário");
				sctnVendedorCliente.setExpanded(true);
				
				Composite composite2 = new Composite(sctnVendedorCliente, SWT.NONE);
				formToolkit.adapt(composite2);
				formToolkit.paintBordersFor(composite2);
				sctnVendedorCliente.setClient(composite2);
				composite2.setLayout(new GridLayout(9, false));
				
				Label lblVendedor = new Label(composite2, SWT.NONE);
				lblVendedor.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
				lblVendedor.setText("Funcionário");
				
				txtVendedor = new Text(composite2, SWT.BORDER);
				GridData gdTxtVendedor = new GridData(SWT.FILL, SWT.CENTER, false, false, 6, 1);
				gdTxtVendedor.widthHint = 188;
				txtVendedor.setLayoutData(gdTxtVendedor);
				// The field is read-only for the user; its text is written only by
				// atualizarTextoFuncionario.
				txtVendedor.setEnabled(false);
				
				Button btnSelecionarFuncionario = new Button(composite2, SWT.NONE);
				btnSelecionarFuncionario.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						// Whatever the selection dialog returns replaces the current employee, and
						// the text box is redrawn from that value.
						funcionario = DialogHelper.openFuncionarioSelectionDialog();
						atualizarTextoFuncionario();
					}
				});
				btnSelecionarFuncionario.setImage(ImageEnum.ICONE_BUSCAR.getImage());
				formToolkit.adapt(btnSelecionarFuncionario, true, true);
				
				Button btnLimparVendedor = new Button(composite2, SWT.NONE);
				btnLimparVendedor.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						// Clearing goes through the same refresh method, which shows an empty
						// string for null.
						funcionario  = null;
						atualizarTextoFuncionario();
					}
				});
				btnLimparVendedor.setImage(ImageEnum.ICONE_LIMPAR.getImage());
				formToolkit.adapt(btnLimparVendedor, true, true);
				
				Label lblCliente = new Label(composite2, SWT.NONE);
				formToolkit.adapt(lblCliente, true, true);
				lblCliente.setText("Cliente");
				
				txtCliente = new Text(composite2, SWT.BORDER);
				GridData gdTxtCliente = new GridData(SWT.FILL, SWT.CENTER, false, false, 6, 1);
				gdTxtCliente.widthHint = 48;
				txtCliente.setLayoutData(gdTxtCliente);
				// Like the employee field, this box is filled only by atualizarTextoCliente.
				txtCliente.setEnabled(false);
				formToolkit.adapt(txtCliente, true, true);
				
				Button btnSelecionalCliente = new Button(composite2, SWT.NONE);
				btnSelecionalCliente.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						// The selection dialog's result replaces the current client directly, with
						// no check before the text is refreshed.
						cliente  = DialogHelper.openClienteFornecedorAllTipoSelectionDialog();
						atualizarTextoCliente();
					}
				});
				btnSelecionalCliente.setImage(ImageEnum.ICONE_BUSCAR.getImage());
				formToolkit.adapt(btnSelecionalCliente, true, true);

				Button btnLimparCliente = new Button(composite2, SWT.NONE);
				btnLimparCliente.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						cliente  = null;
						atualizarTextoCliente();
					}
				});
				btnLimparCliente.setImage(ImageEnum.ICONE_LIMPAR.getImage());
				formToolkit.adapt(btnLimparCliente, true, true);
		
				// The company list sits in a collapsible section that starts collapsed; an empty
				// list is handled later by getEmpresas.
				Section sctnEmpresas = formToolkit.createSection(container, Section.TWISTIE | Section.TITLE_BAR);
				sctnEmpresas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1));
				formToolkit.paintBordersFor(sctnEmpresas);
				sctnEmpresas.setText("Empresas");
				sctnEmpresas.setExpanded(false);
				
				Composite compositeEmpresas = formToolkit.createComposite(sctnEmpresas, SWT.NONE);
				formToolkit.paintBordersFor(compositeEmpresas);
				sctnEmpresas.setClient(compositeEmpresas);
				compositeEmpresas.setLayout(new GridLayout(3, false));
				
				Button btnAdicionarEmpresa = new Button(compositeEmpresas, SWT.NONE);
				btnAdicionarEmpresa.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						Empresa empresa = DialogHelper.openAllEmpresaSelectionDialog();
						// A null result is ignored. A company already in the list, judged by
						// contains() and therefore by Empresa's equals, is not added twice.
						if (empresa != null && !empresas.contains(empresa)) {
							empresas.add(empresa);
							tvEmpresas.refresh();
						}
					}
				});
				btnAdicionarEmpresa.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
				formToolkit.adapt(btnAdicionarEmpresa, true, true);
				
				tvEmpresas = new TableViewer(compositeEmpresas, SWT.FULL_SELECTION | SWT.BORDER);
				Table tableEmpresas = tvEmpresas.getTable();
				tableEmpresas.setLinesVisible(true);
				tableEmpresas.setHeaderVisible(true);
				tvEmpresas.setContentProvider(ArrayContentProvider.getInstance());
				// The input is the live field list, not a copy, so later changes to empresas show
				// up after refresh().
				tvEmpresas.setInput(empresas);
				// Spans two columns and two rows of the three-column grid, beside the add button
				// and the remove button below it.
				GridData gdTableContasRecebidas = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 2);
				gdTableContasRecebidas.widthHint = 350;
				gdTableContasRecebidas.heightHint = 46;
				tableEmpresas.setLayoutData(gdTableContasRecebidas);
				
				TableViewerColumn tvcId = new TableViewerColumn(tvEmpresas, SWT.NONE);
				tvcId.setLabelProvider(new ColumnLabelProvider() {
					@Override
					public String getText(Object element) {
						// Shows the company id as text in the "Código" column.
						return (((Empresa) element).getId().toString());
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
				
				// Context menu on the table; its single item removes the selected row with the
				// same logic as the remove button.
				Menu menuContas = new Menu(tableEmpresas);
				tableEmpresas.setMenu(menuContas);
				
				MenuItem mntmRemoverEmpresa = new MenuItem(menuContas, SWT.NONE);
				mntmRemoverEmpresa.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						// SelectionHelper.getObject extracts the selected element. A null result
						// leaves the list untouched.
						Empresa empresaSelecionada = (Empresa) SelectionHelper.getObject(tvEmpresas.getSelection());
						if(empresaSelecionada != null) {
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
						if(empresaSelecionada != null) {
							empresas.remove(empresaSelecionada);
							tvEmpresas.refresh();
						}
					}
				});
				btnRemoverConta.setImage(ImageEnum.ICONE_REMOVER.getImage());
				formToolkit.adapt(btnRemoverConta, true, true);
				// These three empty labels fill the cells of a further row in the three-column
				// grid below the table and buttons.
				new Label(compositeEmpresas, SWT.NONE);
				new Label(compositeEmpresas, SWT.NONE);
				new Label(compositeEmpresas, SWT.NONE);

		return area;
	}
	
	/**
	 * Shows the employee's getCodigoNome text, or clears the box when no employee is chosen.
	 */
	protected void atualizarTextoFuncionario() {
		txtVendedor.setText(funcionario != null ? funcionario.getCodigoNome() : "");
	}
	
	/**
	 * Shows the client's name, or clears the box when cliente is null.
	 */
	protected void atualizarTextoCliente() {
		txtCliente.setText(cliente != null ? cliente.getNome() : "");
	}

	@Override
	protected Point getInitialSize() {
		// Fixed initial size of 500 by 700 pixels, regardless of content.
		return new Point(500, 700);
	}

	@Override
	protected void okPressed() {
		// Dates are read first so both the null check and the getters use what the choosers
		// currently hold.
		setarData();

		// Returning before super.okPressed keeps the dialog open with the error shown. A range
		// with only one end filled is rejected the same way as an empty one.
		if (dataInicial == null || dataFinal == null) {
			setErrorMessage("Informe o período");
			return;
		}
		
		// At least one origin must be on. With both unchecked, the flags below are not copied and
		// the dialog stays open.
		if(!btnAuxiliarDeServico.getSelection() && !btnNotaFiscalServico.getSelection()){
			setErrorMessage("Selecione pelo menos 1 origem");
			return;
		}
		
		// Snapshots the widget state into fields so callers can read it after the dialog closes
		// and its widgets are disposed.
		auxiliarServico = btnAuxiliarDeServico.getSelection();
		notaFiscalServico = btnNotaFiscalServico.getSelection();
		tipoDocumento = btnRbTipoDoc.getSelection();
		responsavel = btnRbFuncionario.getSelection();
		agrupamentoCliente = btnRbCliente.getSelection();

		// Only reached after both checks pass; the base class then closes the dialog with the OK
		// result.
		super.okPressed();
	}

	/**
	 * Método para setar o data
	 */
	private void setarData() {
		// Values come straight from the choosers; okPressed then rejects the input if either one
		// is null.
		dataInicial = dtInicial.getValue();
		dataFinal = dtFinal.getValue();
	}

	public Date getDataFinal() {
		return dataFinal;
	}

	public Date getDataInicial() {
		return dataInicial;
	}
	
	public boolean isAuxiliarServico() {
		return auxiliarServico;
	}
	
	public void setAuxiliarServico(boolean auxiliarServico) {
		this.auxiliarServico = auxiliarServico;
	}
	
	public boolean isNotaFiscalServico() {
		return notaFiscalServico;
	}
	
	public void setNotaFiscalServico(boolean notaFiscalServico) {
		this.notaFiscalServico = notaFiscalServico;
	}

	public Funcionario getFuncionario() {
		return funcionario;
	}
	
	public ClienteFornecedor getCliente() {
		return cliente;
	}
	
	public void setCliente(ClienteFornecedor cliente) {
		this.cliente = cliente;
	}
	
	public boolean isTipoDocumento() {
		return tipoDocumento;
	}
	
	public void setTipoDocumento(boolean tipoDocumento) {
		this.tipoDocumento = tipoDocumento;
	}
	
	public boolean isResponsavel() {
		return responsavel;
	}
	
	public void setResponsavel(boolean responsavel) {
		this.responsavel = responsavel;
	}
	
	public boolean isAgrupamentoCliente() {
		return agrupamentoCliente;
	}
	
	public void setAgrupamentoCliente(boolean agrupamentoCliente) {
		this.agrupamentoCliente = agrupamentoCliente;
	}

	/**
	 * Title and message are supplied to VelvonorDialog through these overrides rather than set
	 * directly.
	 */
	@Override
	public String getTitleDialog() {
		return "Relatório unificado de serviços";
	}

	@Override
	public String getMessageDialog() {
		return "Selecione o período desejado para gerar o relatório unificado de serviços";
	}

	@Override
	public Image getImageDialog() {
		// No header image is supplied for this dialog.
		return null;
	}

	/**
	 * When no company was chosen, appends the logged-in company to the shared list itself before
	 * formatting. That entry then stays in the table and in later calls, so a second call does not
	 * add it again. How the ids become a string is left to FormatterHelper.gerarStringIdElement.
	 */
	public String getEmpresas() {
		if (empresas.isEmpty())
			empresas.add(EmpresaHelper.getEmpresaLogada());
		return FormatterHelper.gerarStringIdElement(empresas);
	}
	
}
