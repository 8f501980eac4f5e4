/*
 * Collects the parameters of a report on overdue payables and receivables: a date period, a
 * grouping code, an ordering code, a payable/receivable type, optional natureza,
 * cliente/fornecedor, origem, grupo and conta filters, and a list of empresas. createDialogArea
 * builds the widgets, and their selection listeners write the filter fields and the empresas list
 * as the user acts. okPressed copies the dates and the two combo codes into fields only when OK is
 * pressed. The caller opens the dialog and then reads the results through the getters, so
 * dataInicial, dataFinal, agrupamento and ordenacao stay null unless OK was pressed or a setter
 * was called. getEmpresas runs at the end of createDialogArea and puts the logged-in company into
 * an empty company list.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.services.ContaService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.conta.Conta;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.grupoDespesaReceita.GrupoDespesaReceita;
import br.com.velvonor.ecf.dominio.modelo.natureza.Natureza;
import br.com.velvonor.ecf.dominio.modelo.origem.Origem;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter.TipoDateChooser;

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

public class ParametrosContasPgRecVencidasDialog extends VelvonorDialog {

	/**
	 * Starts null; the search button sets it and the clear button sets it back to null.
	 */
	private Natureza natureza;
	/**
	 * Starts as a new empty instance rather than null, but the clear button sets it to null, so
	 * code reading getClifor can get an empty object, null or a chosen ClienteFornecedor.
	 */
	private ClienteFornecedor clifor = new ClienteFornecedor();
	/**
	 * Like clifor: an empty instance at first, null after the clear button, and the chosen Origem
	 * after a search.
	 */
	private Origem origem = new Origem();
	/**
	 * Like clifor: an empty instance at first, null after the clear button, and the chosen group
	 * after a search.
	 */
	private GrupoDespesaReceita grupoDespesaReceita = new GrupoDespesaReceita();

	/**
	 * Creates and styles the labels, sections, composites and buttons below, on the default
	 * Display.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Backs the tvEmpresas table. The add and remove listeners change this list and then refresh
	 * the viewer, which is what keeps the table in step with it.
	 */
	private List<Empresa> empresas = new ArrayList<Empresa>();
	/**
	 * Codes for the grouping combo. The label provider shows "0" as Cliente/Fornecedor, "1" as
	 * Data vencimento and any other value as Natureza; agrupamento receives the code, not the
	 * label.
	 */
	private List<String> listAgrupamento = Arrays.asList("0", "1", "2");
	/**
	 * Ordering codes: "0" is labelled Data de emissão and any other value Data de vencimento.
	 */
	private List<String> listOrdenacao = Arrays.asList("0", "1");
	/**
	 * Filled from the date widgets only in setarData, during okPressed.
	 */
	private Date dataInicial;
	private Date dataFinal;
	/**
	 * Type filter written by the radio buttons: 2 for Todas, 0 for A Pagar, 1 for A Receber. The
	 * default 2 matches the radio that starts selected.
	 */
	private Integer status = 2;

	/**
	 * These text fields are disabled and only mirror the current selection; only the search and
	 * clear listeners write them.
	 */
	private Text txtNatureza;
	private Text txtClifor;
	private Text txtGrupo;
	private Text txtConta;
	private Text txtOrigem;
	/**
	 * Null until a conta is picked in the list dialog, and null again after the clear button.
	 */
	private Conta conta;

	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;
	private Button btnLimparNatureza;
	private Button btnLimparCliente;
	private Button btnLimparConta;
	private TableViewer tvEmpresas;
	private ComboViewer cvAgrupamento;
	private Combo comboAgrupamento;
	/**
	 * Holds the selected grouping code, for example "1" for Data vencimento; null until okPressed.
	 */
	private String agrupamento;
	private ComboViewer cvOrdenacao;
	/**
	 * Holds the selected ordering code, "0" or "1"; null until okPressed.
	 */
	private String ordenacao;

	/**
	 * DIALOG_TRIM does not include SWT.RESIZE, so the user cannot resize the shell and its size
	 * comes from getInitialSize.
	 */
	public ParametrosContasPgRecVencidasDialog() {
		setShellStyle(SWT.DIALOG_TRIM);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// The cast assumes the inherited dialog area uses a GridLayout. Two columns pair each
		// label with its control.
		Composite area = (Composite) super.createDialogArea(parent);
		GridLayout gridLayout = (GridLayout) area.getLayout();
		gridLayout.numColumns = 2;

		Label lblDataInicial = new Label(area, SWT.NONE);
		lblDataInicial.setText("Data Inicial");

		// Read only in setarData, when OK is pressed.
		dtInicial = new DateChooserComboAdapter(area, SWT.BORDER, TipoDateChooser.INICIO);

		Label lblDataFinal = new Label(area, SWT.NONE);
		lblDataFinal.setText("Data Final");

		dtFinal = new DateChooserComboAdapter(area, SWT.BORDER, TipoDateChooser.FIM);
		// setTituloSection is called after both date widgets have been created. What it does is
		// defined in VelvonorDialog.
		setTituloSection("Período");

		Label lblOrdenacao = formToolkit.createLabel(area, "Agrupamento", SWT.NONE);
		lblOrdenacao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));

		// Read-only, so the user can only choose one of the listed codes.
		cvAgrupamento = new ComboViewer(area, SWT.READ_ONLY);
		comboAgrupamento = cvAgrupamento.getCombo();
		comboAgrupamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(comboAgrupamento);

		cvAgrupamento.setContentProvider(ArrayContentProvider.getInstance());
		// The input is the list of codes; the label provider below turns each code into display
		// text.
		cvAgrupamento.setInput(this.listAgrupamento);

		cvAgrupamento.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				if (element.toString().equals("0")) {
					return "Cliente/Fornecedor";
				}
				if (element.toString().equals("1")) {
					return "Data vencimento";
				}
				return "Natureza";
			}
		});

		// Preselects index 0, so agrupamento gets "0" (Cliente/Fornecedor) even if the user never
		// touches the combo. This must come after the input is set, because the combo has no items
		// before that.
		comboAgrupamento.select(0);

		Label lblOrdenao = new Label(area, SWT.NONE);
		lblOrdenao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblOrdenao, true, true);
		lblOrdenao.setText("Ordenação");

		cvOrdenacao = new ComboViewer(area, SWT.READ_ONLY);
		Combo comboOrdenacao = cvOrdenacao.getCombo();
		comboOrdenacao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		cvOrdenacao.setContentProvider(ArrayContentProvider.getInstance());
		cvOrdenacao.setInput(listOrdenacao);

		cvOrdenacao.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				if (element.toString().equals("0")) {
					return "Data de emissão";
				}
				return "Data de vencimento";
			}
		});
		formToolkit.paintBordersFor(comboOrdenacao);
		// Preselects "0" (Data de emissão), so ordenacao is never left without a choice at OK.
		comboOrdenacao.select(0);

		Section sctnTipo = formToolkit.createSection(area, Section.TITLE_BAR);
		sctnTipo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		formToolkit.paintBordersFor(sctnTipo);
		sctnTipo.setText("Tipo");
		sctnTipo.setExpanded(true);

		Composite composite = formToolkit.createComposite(sctnTipo, SWT.NONE);
		formToolkit.paintBordersFor(composite);
		sctnTipo.setClient(composite);
		composite.setLayout(new GridLayout(5, false));

		// Starts selected, matching the default status of 2. SWT groups radio buttons in the same
		// composite, so selecting one clears the others.
		Button btnTodas = new Button(composite, SWT.RADIO);
		btnTodas.setSelection(true);
		btnTodas.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				status = 2;
			}
		});
		btnTodas.setText("Todas");

		Button btnAPagar = new Button(composite, SWT.RADIO);
		btnAPagar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				status = 0;
			}
		});
		btnAPagar.setText("A Pagar");

		Button btnAReceber = new Button(composite, SWT.RADIO);
		btnAReceber.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				status = 1;
			}
		});
		btnAReceber.setText("A Receber");

		Section sctnNatureza = formToolkit.createSection(area, Section.TWISTIE | Section.TITLE_BAR);
		sctnNatureza.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		formToolkit.paintBordersFor(sctnNatureza);
		sctnNatureza.setText("Natureza");
		sctnNatureza.setExpanded(true);

		Composite composite1 = formToolkit.createComposite(sctnNatureza, SWT.NONE);
		formToolkit.paintBordersFor(composite1);
		sctnNatureza.setClient(composite1);
		composite1.setLayout(new GridLayout(3, false));

		txtNatureza = new Text(composite1, SWT.BORDER);
		txtNatureza.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtNatureza.setEnabled(false);

		Button btnSelecionar = formToolkit.createButton(composite1, "", SWT.NONE);
		btnSelecionar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A null result, such as a cancelled dialog, leaves the current natureza and its
				// text unchanged.
				Natureza naturezaSelecionada = DialogHelper.openNaturezaSelectionDialog();

				if (naturezaSelecionada != null) {
					setNatureza(naturezaSelecionada);
					txtNatureza.setText(naturezaSelecionada.getCodigoDescricao());
				}
			}
		});
		btnSelecionar.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		btnLimparNatureza = formToolkit.createButton(composite1, "", SWT.NONE);
		btnLimparNatureza.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// After clearing, getNatureza returns null.
				natureza = null;
				txtNatureza.setText("");
			}
		});
		btnLimparNatureza.setImage(ImageEnum.ICONE_LIMPAR.getImage());

		Section sctnClientefornecedor = formToolkit.createSection(area, Section.TWISTIE | Section.TITLE_BAR);
		sctnClientefornecedor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		formToolkit.paintBordersFor(sctnClientefornecedor);
		sctnClientefornecedor.setText("Cliente/Fornecedor");
		sctnClientefornecedor.setExpanded(true);

		Composite composite2 = formToolkit.createComposite(sctnClientefornecedor, SWT.NONE);
		formToolkit.paintBordersFor(composite2);
		sctnClientefornecedor.setClient(composite2);
		composite2.setLayout(new GridLayout(3, false));

		txtClifor = new Text(composite2, SWT.BORDER);
		txtClifor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtClifor.setEnabled(false);

		Button btnSelecionarClifor = formToolkit.createButton(composite2, "", SWT.NONE);
		btnSelecionarClifor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The text is built from the stored clifor after setClifor. For example, nome
				// fantasia "Loja A" and CPF/CNPJ "123" give "Loja A - 123".
				ClienteFornecedor cf = DialogHelper.openClienteFornecedorAllTipoSelectionDialog();

				if (cf != null) {
					setClifor(cf);
					txtClifor.setText(clifor.getNomeFantasia() + " - " + clifor.getCpfCnpj());
				}
			}
		});
		btnSelecionarClifor.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		btnLimparCliente = formToolkit.createButton(composite2, "", SWT.NONE);
		btnLimparCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				clifor = null;
				txtClifor.setText("");
			}
		});
		btnLimparCliente.setImage(ImageEnum.ICONE_LIMPAR.getImage());

		Section sctnOrigem = formToolkit.createSection(area, Section.TWISTIE | Section.TITLE_BAR);
		sctnOrigem.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
		formToolkit.paintBordersFor(sctnOrigem);
		sctnOrigem.setText("Origem");
		sctnOrigem.setExpanded(true);

		Composite compositeOrigem = formToolkit.createComposite(sctnOrigem, SWT.NONE);
		formToolkit.paintBordersFor(compositeOrigem);
		sctnOrigem.setClient(compositeOrigem);
		compositeOrigem.setLayout(new GridLayout(3, false));

		txtOrigem = new Text(compositeOrigem, SWT.BORDER);
		txtOrigem.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtOrigem.setEnabled(false);

		Button btnSelecionarOrigem = formToolkit.createButton(compositeOrigem, "", SWT.NONE);
		btnSelecionarOrigem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Origem ori = DialogHelper.openOrigemSelectionDialog();

				if (ori != null) {
					// Assigned directly instead of through setOrigem; the effect is the same.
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
				// After clearing, getOrigem returns null, not the empty instance it started with.
				origem = null;
				txtOrigem.setText("");
			}
		});
		btnLimparOrigem.setImage(ImageEnum.ICONE_LIMPAR.getImage());

		Section sctnGrupoReceitadespesa = formToolkit.createSection(area, Section.TWISTIE | Section.TITLE_BAR);
		sctnGrupoReceitadespesa.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		formToolkit.paintBordersFor(sctnGrupoReceitadespesa);
		sctnGrupoReceitadespesa.setText("Grupo Receita/Despesa");
		sctnGrupoReceitadespesa.setExpanded(true);

		Composite composite3 = formToolkit.createComposite(sctnGrupoReceitadespesa, SWT.NONE);
		formToolkit.paintBordersFor(composite3);
		sctnGrupoReceitadespesa.setClient(composite3);
		composite3.setLayout(new GridLayout(3, false));

		txtGrupo = new Text(composite3, SWT.BORDER);
		txtGrupo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtGrupo.setEnabled(false);

		Button btnSelecionarGrupo = formToolkit.createButton(composite3, "", SWT.NONE);
		btnSelecionarGrupo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A null result leaves the current group and its text unchanged.
				GrupoDespesaReceita grupo = DialogHelper.openGrupoDespesaReceitaSelectionDialog();

				if (grupo != null) {
					setGrupoDespesaReceita(grupo);
					txtGrupo.setText(grupo.getCodigoDescricao());
				}
			}
		});
		btnSelecionarGrupo.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		Button btnLimparGrupo = formToolkit.createButton(composite3, "", SWT.NONE);
		btnLimparGrupo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// After clearing, getGrupoDespesaReceita returns null, not the empty instance it
				// started with.
				grupoDespesaReceita = null;
				txtGrupo.setText("");
			}
		});
		btnLimparGrupo.setImage(ImageEnum.ICONE_LIMPAR.getImage());

		Section sctnConta = formToolkit.createSection(area, Section.TWISTIE | Section.TITLE_BAR);
		sctnConta.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
		formToolkit.paintBordersFor(sctnConta);
		sctnConta.setText("Conta");
		sctnConta.setExpanded(true);

		Composite compositeConta = formToolkit.createComposite(sctnConta, SWT.NONE);
		formToolkit.paintBordersFor(compositeConta);
		sctnConta.setClient(compositeConta);
		compositeConta.setLayout(new GridLayout(3, false));

		txtConta = new Text(compositeConta, SWT.BORDER);
		txtConta.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtConta.setEnabled(false);

		Button btnSelecionarConta = formToolkit.createButton(compositeConta, "", SWT.NONE);
		btnSelecionarConta.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				// Unlike the other filters, the conta picker is built here. Each click creates a
				// new ContaService and asks it for the company's contas, and each element is
				// labelled with its código/descrição.
				ElementListSelectionDialog dialog = new ElementListSelectionDialog(ShellHelper.getModalShell(),
						new LabelProvider() {

							@Override
							public String getText(Object element) {
								Conta conta = (Conta) element;
								return conta.getCodigoDescricao();
							}
						});

				dialog.setTitle("Conta");
				dialog.setMessage("Selecione uma conta");
				dialog.setElements(new ContaService().getContasEmpresa().toArray());

				// The result is read only on OK; cancelling leaves conta and txtConta unchanged.
				if (dialog.open() == Window.OK) {
					Conta contaSelecionada = (Conta) dialog.getFirstResult();
					setConta(contaSelecionada);
					txtConta.setText(contaSelecionada.getCodigoDescricao());
				}
			}
		});
		btnSelecionarConta.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		btnLimparConta = formToolkit.createButton(compositeConta, "", SWT.NONE);
		btnLimparConta.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				conta = null;
				txtConta.setText("");
			}
		});
		btnLimparConta.setImage(ImageEnum.ICONE_LIMPAR.getImage());

		Section sctnEmpresas = formToolkit.createSection(area, Section.TWISTIE | Section.TITLE_BAR);
		GridData gdsctnEmpresas = new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1);
		// The height hint fixes the section height so the company table stays compact inside the
		// fixed-size dialog.
		gdsctnEmpresas.heightHint = 172;
		sctnEmpresas.setLayoutData(gdsctnEmpresas);
		formToolkit.paintBordersFor(sctnEmpresas);
		sctnEmpresas.setText("Empresas");

		Composite compositeEmpresas = formToolkit.createComposite(sctnEmpresas, SWT.NONE);
		formToolkit.paintBordersFor(compositeEmpresas);
		sctnEmpresas.setClient(compositeEmpresas);
		compositeEmpresas.setLayout(new GridLayout(3, false));

		Button btnAdicionarEmpresa = formToolkit.createButton(compositeEmpresas, "", SWT.NONE);
		btnAdicionarEmpresa.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				Empresa empresa = DialogHelper.openAllEmpresaSelectionDialog();
				if (empresa != null) {
					// contains uses Empresa's equals, so choosing the same company twice adds it
					// only once.
					if (!empresas.contains(empresa)) {
						empresas.add(empresa);
						tvEmpresas.refresh();
					}
				}
			}
		});
		btnAdicionarEmpresa.setImage(ImageEnum.ICONE_ADICIONAR.getImage());

		tvEmpresas = new TableViewer(compositeEmpresas, SWT.FULL_SELECTION | SWT.BORDER);
		Table tableEmpresas = tvEmpresas.getTable();
		tableEmpresas.setLinesVisible(true);
		tableEmpresas.setHeaderVisible(true);
		tvEmpresas.setContentProvider(ArrayContentProvider.getInstance());
		// The viewer takes the empresas list itself as its input, so calling refresh after each
		// change to the list redraws the table.
		tvEmpresas.setInput(empresas);

		GridData gdTableContasRecebidas = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 3);
		gdTableContasRecebidas.widthHint = 350;
		gdTableContasRecebidas.heightHint = 46;
		tableEmpresas.setLayoutData(gdTableContasRecebidas);

		TableViewerColumn tvcId = new TableViewerColumn(tvEmpresas, SWT.NONE);
		tvcId.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// getId must be non-null for every row, or toString throws while the table paints.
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

		// This context menu offers the same removal as the remove button next to the table.
		Menu menuContas = new Menu(tableEmpresas);
		tableEmpresas.setMenu(menuContas);

		MenuItem mntmRemoverEmpresa = new MenuItem(menuContas, SWT.NONE);
		mntmRemoverEmpresa.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The null check skips removal when SelectionHelper.getObject returns no element,
				// for example when no row is selected.
				Empresa empresaSelecionada = (Empresa) SelectionHelper
						.getObject(tvEmpresas.getSelection());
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
				// Same logic as the context menu item: the selected company is removed from the
				// backing list and the table is refreshed.
				Empresa empresaSelecionada = (Empresa) SelectionHelper
						.getObject(tvEmpresas.getSelection());
				if (empresaSelecionada != null) {
					empresas.remove(empresaSelecionada);
					tvEmpresas.refresh();
				}
			}
		});
		btnRemoverEmpresa.setImage(ImageEnum.ICONE_REMOVER.getImage());

		// An empty placeholder that fills a cell of the three-column grid next to the table.
		new Label(compositeEmpresas, SWT.NONE);

		// Called for its side effect. An empty list receives the logged-in company, so the table
		// opens showing it; the returned string is not used here.
		getEmpresas();
		tvEmpresas.refresh();
		return area;
	}

	@Override
	protected void okPressed() {
		// The dates and both codes are read before super.okPressed, which closes the dialog and
		// disposes the widgets. After that, the viewers and date widgets can no longer be read.
		setarData();
		agrupamento = (String) SelectionHelper.getObject(cvAgrupamento.getSelection());
		ordenacao = (String) SelectionHelper.getObject(cvOrdenacao.getSelection());
		super.okPressed();
	}

	@Override
	protected Point getInitialSize() {
		// A fixed size of 414 by 711 pixels. Because the shell is not resizable, this is also the
		// size it keeps.
		return new Point(414, 711);
	}

	/**
	 * Copies the widget values into fields that remain available after the widgets are disposed.
	 */
	private void setarData() {
		this.dataInicial = this.dtInicial.getValue();
		this.dataFinal = this.dtFinal.getValue();
	}

	/**
	 * Null unless OK was pressed or setDataInicial was called.
	 */
	public Date getDataInicial() {
		return dataInicial;
	}

	/**
	 * Sets only the field, not the date widget, and okPressed overwrites it with the widget value.
	 */
	public void setDataInicial(Date dataInicial) {
		this.dataInicial = dataInicial;
	}

	public Date getDataFinal() {
		return dataFinal;
	}

	/**
	 * Like setDataInicial: okPressed overwrites this value with the value from dtFinal.
	 */
	public void setDataFinal(Date dataFinal) {
		this.dataFinal = dataFinal;
	}

	public Conta getConta() {
		return conta;
	}

	/**
	 * Changes only the field; the conta picker's listener writes txtConta separately.
	 */
	public void setConta(Conta conta) {
		this.conta = conta;
	}

	/**
	 * Returns 0, 1 or 2, as described for the status field.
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

	/**
	 * Changes only the field; the search listener writes txtNatureza separately.
	 */
	public void setNatureza(Natureza natureza) {
		this.natureza = natureza;
	}

	public ClienteFornecedor getClifor() {
		return clifor;
	}

	/**
	 * Changes only the field; the search listener builds txtClifor's text from the field after
	 * calling this.
	 */
	public void setClifor(ClienteFornecedor clifor) {
		this.clifor = clifor;
	}

	public GrupoDespesaReceita getGrupoDespesaReceita() {
		return grupoDespesaReceita;
	}

	public Origem getOrigem() {
		return origem;
	}

	public void setOrigem(Origem origem) {
		this.origem = origem;
	}

	public void setGrupoDespesaReceita(GrupoDespesaReceita grupoDespesaReceita) {
		this.grupoDespesaReceita = grupoDespesaReceita;
	}

	/**
	 * Not a plain getter. When the list is empty it first adds EmpresaHelper.getEmpresaLogada(),
	 * so FormatterHelper.gerarStringIdElement always receives at least one entry. If the user
	 * removes every company, the next call puts the logged-in one back into the list and the
	 * table.
	 */
	public String getEmpresas() {
		if (this.empresas.isEmpty()) {
			this.empresas.add(EmpresaHelper.getEmpresaLogada());
		}
		return FormatterHelper.gerarStringIdElement(empresas);
	}

	@Override
	public String getTitleDialog() {
		// Title shown by the dialog base class.
		return "Relatório de Contas a pagar/receber vencidas";
	}

	@Override
	public String getMessageDialog() {
		return null;
	}

	@Override
	public Image getImageDialog() {
		return null;
	}

	public String getAgrupamento() {
		return agrupamento;
	}

	/**
	 * Overwrites the grouping code, but okPressed replaces it with the combo's selection.
	 */
	public void setAgrupamento(String ordem) {
		this.agrupamento = ordem;
	}

	public String getOrdenacao() {
		return ordenacao;
	}

	/**
	 * Overwrites the ordering code, but okPressed replaces it with the combo's selection.
	 */
	public void setOrdenacao(String ordenacao) {
		this.ordenacao = ordenacao;
	}
}
