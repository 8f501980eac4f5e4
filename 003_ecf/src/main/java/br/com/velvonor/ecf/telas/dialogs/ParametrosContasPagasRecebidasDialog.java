/*
 * Shows a modal filter form for a report of paid and received accounts, and keeps each choice in a
 * field that the caller reads through getters once the dialog closes. createDialogArea builds rows
 * of form sections. Search and clear buttons, the radios and the table add and remove actions
 * write straight into those fields while the dialog is open. okPressed then copies the date
 * pickers and the sort radios into fields and insists on a grouping choice before closing. Getter
 * values are only complete after OK, since dates, tipoOrdenacao and ordem are filled only then.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.services.ContaService;
import br.com.velvonor.ecf.aplicacao.services.UsuarioService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.conta.Conta;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.grupoDespesaReceita.GrupoDespesaReceita;
import br.com.velvonor.ecf.dominio.modelo.natureza.Natureza;
import br.com.velvonor.ecf.dominio.modelo.origem.Origem;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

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
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Filter state lives in plain fields shared by the widget listeners and the getters. None of it is
 * reset between openings, so a reused instance keeps its earlier picks.
 */
public class ParametrosContasPagasRecebidasDialog extends VelvonorDialog {
	/**
	 * Both dates are copied from the date choosers only in setarData during okPressed. Before that
	 * they hold null or whatever a setter stored.
	 */
	private Date dataInicial;
	private Date dataFinal;
	/**
	 * Status code written by the Tipo radios: 0 for Pagas, 1 for Recebidas, 2 for Ambos. It starts
	 * at 2 to match the Ambos radio, which is selected by default.
	 */
	private Integer status = 2;
	/**
	 * Starts as an empty instance, becomes the picked entity after a search, and becomes null
	 * after a clear. Callers therefore see three states, and grupoDespesaReceita, usuario and
	 * origem follow the same pattern.
	 */
	private ClienteFornecedor clifor = new ClienteFornecedor();
	private GrupoDespesaReceita grupoDespesaReceita = new GrupoDespesaReceita();
	/**
	 * Stays null unless the user picks a salesperson, or createDialogArea pins it to the logged
	 * user's employee when their role lacks the by-salesperson permission.
	 */
	private Funcionario funcionario = null;
	private Usuario usuario = new Usuario();
	/**
	 * Null until an account is picked through the Conta search, and null again after a clear.
	 */
	private Conta conta;
	private Text txtClifor;
	private Origem origem = new Origem();
	private Text txtOrigem;
	private Text txtGrupoReceitaDespesa;
	private ComboViewer cvAgrupamento;
	/**
	 * Codes offered by the grouping combo. The label provider turns each code into a caption, and
	 * okPressed stores the selected code in ordem.
	 */
	private List<String> ordenacao = Arrays.asList("0", "1", "2", "3");
	private String ordem;
	private Text txtUsuario;
	private Text txtVendedor;
	private Text txtConta;
	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;
	/**
	 * Builds and paints every section and composite. It is created when the field is initialised,
	 * on the default display.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private TableViewer tvNaturezas;
	/**
	 * Backing list of tvNaturezas. It is changed in place and then the viewer is refreshed,
	 * because ArrayContentProvider rereads the same list on refresh.
	 */
	private List<Natureza> listNaturezas = new ArrayList<>();
	/**
	 * Backing list of tvEmpresas. getEmpresas inserts the logged company whenever the list is
	 * empty.
	 */
	private List<Empresa> empresas = new ArrayList<>();
	private TableViewer tvEmpresas;
	/**
	 * Filled by setarTipoOrdencao on OK, so it stays an empty string until the user confirms.
	 */
	private String tipoOrdenacao = "";
	private Button btnOrdemPagamento;
	private Button btnVencimento;

	/**
	 * Create the dialog.
	 */
	public ParametrosContasPagasRecebidasDialog() {
		super(true);
	}

	/**
	 * Stacks the rows top to bottom in a one-column container. Each row is its own composite with
	 * its own column count, so sections can sit side by side within a row.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		
		parent.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		Composite container = (Composite) super.createDialogArea(parent);
		GridLayout gl_container = new GridLayout(1, false);
		gl_container.horizontalSpacing = 0;
		gl_container.verticalSpacing = 0;
		gl_container.marginWidth = 0;
		gl_container.marginHeight = 0;
		container.setLayout(gl_container);
		
		// First row, two columns: the period pickers on the left and the grouping combo on the
		// right.
		Composite container1 = new Composite(container, SWT.NONE);
		container1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		GridLayout gl_container1 = new GridLayout(2, false);
		gl_container1.marginWidth = 0;
		gl_container1.horizontalSpacing = 0;
		gl_container1.marginHeight = 0;
		container1.setLayout(gl_container1);
		
		Section sctnPeriodo = formToolkit.createSection(container1, Section.TITLE_BAR);
		formToolkit.paintBordersFor(sctnPeriodo);
		sctnPeriodo.setText("Período");
		
		Composite compositePeriodo = formToolkit.createComposite(sctnPeriodo, SWT.NONE);
		formToolkit.paintBordersFor(compositePeriodo);
		sctnPeriodo.setClient(compositePeriodo);
		GridLayout gl_compositePeriodo = new GridLayout(2, false);
		gl_compositePeriodo.verticalSpacing = 2;
		gl_compositePeriodo.marginHeight = 0;
		compositePeriodo.setLayout(gl_compositePeriodo);
		
		Label lblDataInicial = new Label(compositePeriodo, SWT.NONE);
		lblDataInicial.setText("Data Inicial");
		
		Label lblDataFinal = new Label(compositePeriodo, SWT.NONE);
		GridData gdlblDataFinal = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdlblDataFinal.widthHint = 65;
		lblDataFinal.setLayoutData(gdlblDataFinal);
		lblDataFinal.setText("Data Final");
		
		// The adapters are created with the INICIO and FIM kinds. Their values are read only when
		// setarData runs on OK.
		dtInicial = new DateChooserComboAdapter(compositePeriodo, SWT.BORDER, DateChooserComboAdapter.TipoDateChooser.INICIO);
		
		dtFinal = new DateChooserComboAdapter(compositePeriodo, SWT.BORDER, DateChooserComboAdapter.TipoDateChooser.FIM);
		dtFinal.addSelectionListener(new SelectionAdapter() {
		});
		
		Section sctnAgrupamento = formToolkit.createSection(container1, Section.TITLE_BAR);
		sctnAgrupamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));
		formToolkit.paintBordersFor(sctnAgrupamento);
		sctnAgrupamento.setText("Visão Agrupada");
		
		Composite compositeAgrupamento = formToolkit.createComposite(sctnAgrupamento, SWT.NONE);
		formToolkit.paintBordersFor(compositeAgrupamento);
		sctnAgrupamento.setClient(compositeAgrupamento);
		GridLayout gl_compositeAgrupamento = new GridLayout(1, false);
		gl_compositeAgrupamento.verticalSpacing = 2;
		gl_compositeAgrupamento.marginHeight = 0;
		compositeAgrupamento.setLayout(gl_compositeAgrupamento);
		
		Label lblAgrupamento = new Label(compositeAgrupamento, SWT.NONE);
		lblAgrupamento.setText("Agrupamento");
		
		// Read-only, so only one of the four codes can be chosen. No item is preselected, so OK
		// keeps warning until the user picks one.
		cvAgrupamento = new ComboViewer(compositeAgrupamento, SWT.READ_ONLY);
		Combo combo = cvAgrupamento.getCombo();
		combo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		cvAgrupamento.setContentProvider(ArrayContentProvider.getInstance());
		cvAgrupamento.setInput(this.ordenacao);
		
		// Maps the stored code to its visible caption: for example "2" is shown as "Natureza", and
		// ordem later receives the "2".
		cvAgrupamento.setLabelProvider(new LabelProvider(){
			
			@Override
			public String getText(Object element) {
				if (element.toString().equals("0")) {
					return "Cliente/Fornecedor";
				}
				else if (element.toString().equals("1")) {
					return "Data Pagamento";
				}
				else if (element.toString().equals("2")) {
					return "Natureza";
				}
				else if (element.toString().equals("3")) {
					return "Contas";
				}
				else {
					return "Usuário";
				}
			}
		});
		
		// Second row, three columns: the ordering radios, the type radios and the origin selector.
		Composite container2 = new Composite(container, SWT.NONE);
		container2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		GridLayout gl_container2 = new GridLayout(3, false);
		gl_container2.marginWidth = 0;
		gl_container2.verticalSpacing = 0;
		gl_container2.marginHeight = 0;
		container2.setLayout(gl_container2);
		
		Section sctnOrdenacao = formToolkit.createSection(container2, Section.TITLE_BAR);
		sctnOrdenacao.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnOrdenacao);
		sctnOrdenacao.setText("Ordenação");
		
		Composite compositeOrdenacao = formToolkit.createComposite(sctnOrdenacao, SWT.NONE);
		formToolkit.paintBordersFor(compositeOrdenacao);
		sctnOrdenacao.setClient(compositeOrdenacao);
		GridLayout gl_compositeOrdenacao = new GridLayout(2, false);
		gl_compositeOrdenacao.verticalSpacing = 2;
		gl_compositeOrdenacao.marginHeight = 2;
		compositeOrdenacao.setLayout(gl_compositeOrdenacao);
		
		// Both ordering radios share compositeOrdenacao, so SWT makes them exclusive. Neither is
		// preselected, so without a click setarTipoOrdencao falls back to "agrupadasId".
		btnOrdemPagamento = new Button(compositeOrdenacao, SWT.RADIO);
		formToolkit.adapt(btnOrdemPagamento, true, true);
		btnOrdemPagamento.setText("Pagamento");
		
		btnVencimento = new Button(compositeOrdenacao, SWT.RADIO);
		formToolkit.adapt(btnVencimento, true, true);
		btnVencimento.setText("Vencimento");
		
		Section sctnTipo = formToolkit.createSection(container2, Section.TITLE_BAR);
		sctnTipo.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnTipo);
		sctnTipo.setText("Tipo");
		
		Composite composite = formToolkit.createComposite(sctnTipo, SWT.NONE);
		formToolkit.paintBordersFor(composite);
		sctnTipo.setClient(composite);
		GridLayout gl_composite = new GridLayout(3, false);
		gl_composite.verticalSpacing = 2;
		gl_composite.horizontalSpacing = 0;
		gl_composite.marginHeight = 2;
		composite.setLayout(gl_composite);
		
		// The three Tipo radios share one composite. Each listener writes its own code into
		// status: Pagas 0, Recebidas 1, Ambos 2.
		Button btnPagas = new Button(composite, SWT.RADIO);
		btnPagas.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				status = 0;
			}
		});
		btnPagas.setText("Pagas");
		
		Button btnRecebidas = new Button(composite, SWT.RADIO);
		btnRecebidas.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				status = 1;
			}
		});
		btnRecebidas.setText("Recebidas");
		
		Button btnAmbas = new Button(composite, SWT.RADIO);
		// Preselected so that the visible choice agrees with the initial status of 2.
		btnAmbas.setSelection(true);
		btnAmbas.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				status = 2;
			}
		});
		btnAmbas.setText("Ambos");
		
		Section sctnOrigem = formToolkit.createSection(container2, Section.TITLE_BAR);
		sctnOrigem.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnOrigem);
		sctnOrigem.setText("Origem");
		
		Composite compositeOrigem = formToolkit.createComposite(sctnOrigem, SWT.NONE);
		formToolkit.paintBordersFor(compositeOrigem);
		sctnOrigem.setClient(compositeOrigem);
		GridLayout gl_compositeOrigem = new GridLayout(3, false);
		gl_compositeOrigem.verticalSpacing = 0;
		gl_compositeOrigem.marginHeight = 0;
		compositeOrigem.setLayout(gl_compositeOrigem);
		
		// The text is disabled, so origem changes only through the search and clear buttons and
		// the text always mirrors the field. Every selector row below uses the same disabled-text,
		// search and clear layout.
		txtOrigem = new Text(compositeOrigem, SWT.BORDER);
		txtOrigem.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtOrigem.setEnabled(false);
		
		Button btnSelecionarOrigem = formToolkit.createButton(compositeOrigem, "", SWT.NONE);
		btnSelecionarOrigem.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A null result leaves both origem and its text unchanged, so the previous choice
				// survives.
				Origem ori = DialogHelper.openOrigemSelectionDialog();
				if (ori != null) {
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
				// Clearing stores null rather than the empty Origem the field started with.
				origem = null;
				txtOrigem.setText("");
			}
		});
		btnLimparOrigem.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		
		// Third row, two columns: the account selector and the revenue/expense group selector.
		Composite container3 = new Composite(container, SWT.NONE);
		container3.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		GridLayout gl_container3 = new GridLayout(2, false);
		gl_container3.marginWidth = 0;
		gl_container3.verticalSpacing = 0;
		gl_container3.marginHeight = 0;
		container3.setLayout(gl_container3);
		
		Section sctnConta = formToolkit.createSection(container3, Section.TITLE_BAR);
		sctnConta.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnConta);
		sctnConta.setText("Conta");
		sctnConta.setExpanded(true);
		
		Composite compositeConta = formToolkit.createComposite(sctnConta, SWT.NONE);
		formToolkit.paintBordersFor(compositeConta);
		sctnConta.setClient(compositeConta);
		GridLayout gl_compositeConta = new GridLayout(3, false);
		gl_compositeConta.verticalSpacing = 0;
		gl_compositeConta.marginHeight = 1;
		compositeConta.setLayout(gl_compositeConta);
		
		txtConta = new Text(compositeConta, SWT.BORDER);
		txtConta.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtConta.setEnabled(false);
		
		Button btnSelecionarConta = formToolkit.createButton(compositeConta, "", SWT.NONE);
		btnSelecionarConta.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Builds a single-choice list on the modal shell, labelled by codigoDescricao. The
				// accounts are fetched from ContaService each time the button is pressed.
				ElementListSelectionDialog dialog = new ElementListSelectionDialog(ShellHelper.getModalShell(), new LabelProvider() {
					public String getText(Object element) {
						Conta conta = (Conta) element;
						return conta.getCodigoDescricao();
					}
				});

				dialog.setTitle("Conta");
				dialog.setMessage("Selecione uma conta");
				dialog.setElements(new ContaService().getContasEmpresa().toArray());
				// Only OK applies the choice. getFirstResult is the chosen account, which goes
				// through setConta and is then echoed in the text.
				if (dialog.open() == Window.OK) {
					Conta contaSelecionada = (Conta) dialog.getFirstResult();
					setConta(contaSelecionada);
					txtConta.setText(contaSelecionada.getCodigoDescricao());
				}
			}
		});
		btnSelecionarConta.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		
		Button btnLimparConta = formToolkit.createButton(compositeConta, "", SWT.NONE);
		btnLimparConta.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				conta = null;
				txtConta.setText("");
			}
		});
		btnLimparConta.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		
		Section sctnGrupoReceitadespesa = formToolkit.createSection(container3, Section.TITLE_BAR);
		sctnGrupoReceitadespesa.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnGrupoReceitadespesa);
		sctnGrupoReceitadespesa.setText("Grupo Receita/Despesa");
		sctnGrupoReceitadespesa.setExpanded(true);
		
		Composite composite3 = formToolkit.createComposite(sctnGrupoReceitadespesa, SWT.NONE);
		formToolkit.paintBordersFor(composite3);
		sctnGrupoReceitadespesa.setClient(composite3);
		GridLayout gl_composite3 = new GridLayout(3, false);
		gl_composite3.verticalSpacing = 0;
		gl_composite3.marginHeight = 1;
		composite3.setLayout(gl_composite3);
		
		txtGrupoReceitaDespesa = new Text(composite3, SWT.BORDER);
		txtGrupoReceitaDespesa.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtGrupoReceitaDespesa.setEnabled(false);
		
		Button btnGrupo = formToolkit.createButton(composite3, "", SWT.NONE);
		btnGrupo.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Same flow as origem: a null result changes nothing, and a pick updates the field
				// through the setter and shows codigoDescricao.
				GrupoDespesaReceita grupoSelecionado = DialogHelper.openGrupoDespesaReceitaSelectionDialog();
				if (grupoSelecionado != null) {
					setGrupoDespesaReceita(grupoSelecionado);
					txtGrupoReceitaDespesa.setText(grupoSelecionado.getCodigoDescricao());
				}
			}
		});
		btnGrupo.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		
		Button btnLimparGrupo = formToolkit.createButton(composite3, "", SWT.NONE);
		btnLimparGrupo.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				grupoDespesaReceita = null;
				// Clearing leaves the field null, not the empty instance it started with.
				txtGrupoReceitaDespesa.setText("");
			}
		});
		btnLimparGrupo.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		
		// Fourth row: the natures table with its add button.
		Composite container4 = new Composite(container, SWT.NONE);
		container4.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		GridLayout gl_container4 = new GridLayout(1, false);
		gl_container4.marginWidth = 0;
		gl_container4.marginHeight = 0;
		container4.setLayout(gl_container4);
		
		Section sctnNatureza = formToolkit.createSection(container4, Section.TITLE_BAR);
		sctnNatureza.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 4, 1));
		formToolkit.paintBordersFor(sctnNatureza);
		sctnNatureza.setText("Natureza");
		sctnNatureza.setExpanded(true);
		
		Composite composite1 = formToolkit.createComposite(sctnNatureza, SWT.NONE);
		formToolkit.paintBordersFor(composite1);
		sctnNatureza.setClient(composite1);
		GridLayout gl_composite1 = new GridLayout(2, false);
		gl_composite1.verticalSpacing = 0;
		gl_composite1.marginHeight = 0;
		composite1.setLayout(gl_composite1);
		
		Button btnAdicionarNatureza = formToolkit.createButton(composite1, "", SWT.NONE);
		btnAdicionarNatureza.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
		btnAdicionarNatureza.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Merges the returned natures into listNaturezas and skips those already present
				// according to equals. For example, a list holding A and B plus a returned B and C
				// ends as A, B, C.
				List<Natureza> natureza = DialogHelper.openNaturezasSelectionDialog();
				
				for (Natureza nat : natureza) {
					if (!listNaturezas.contains(nat))
						listNaturezas.add(nat);
				}
				// The list was changed in place, so the viewer needs a refresh to show the new
				// rows.
				tvNaturezas.refresh();
			}
		});
		btnAdicionarNatureza.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		formToolkit.adapt(btnAdicionarNatureza, true, true);
		
		// MULTI lets several natures be selected together, so the context menu can remove them in
		// one step.
		tvNaturezas = new TableViewer(composite1, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		tvNaturezas.setContentProvider(ArrayContentProvider.getInstance());
		Table tbNaturezas = tvNaturezas.getTable();
		tbNaturezas.setLinesVisible(true);
		tbNaturezas.setHeaderVisible(true);
		GridData gdTbNaturezas = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gdTbNaturezas.heightHint = 47;
		tbNaturezas.setLayoutData(gdTbNaturezas);
		formToolkit.paintBordersFor(tbNaturezas);
		
		TableViewerColumn tvcCodigoNatureza = new TableViewerColumn(tvNaturezas, SWT.NONE);
		tvcCodigoNatureza.setLabelProvider(new ColumnLabelProvider(){
			
			public String getText(Object element) {
				return ((Natureza) element).getNumero().toString();
			}
		});
		TableColumn tblclmnCodigoNatureza = tvcCodigoNatureza.getColumn();
		tblclmnCodigoNatureza.setWidth(40);
		tblclmnCodigoNatureza.setText("Cód.");
		
		TableViewerColumn tvcDescricaoNatureza = new TableViewerColumn(tvNaturezas, SWT.NONE);
		tvcDescricaoNatureza.setLabelProvider(new ColumnLabelProvider(){
			
			public String getText(Object element) {
				return ((Natureza) element).getDescricao();
			}
		});
		TableColumn tblclmnDescricaoNatureza = tvcDescricaoNatureza.getColumn();
		tblclmnDescricaoNatureza.setWidth(190);
		tblclmnDescricaoNatureza.setText("Descrição");
		
		TableViewerColumn tvcTipoNatureza = new TableViewerColumn(tvNaturezas, SWT.NONE);
		tvcTipoNatureza.setLabelProvider(new ColumnLabelProvider(){
			
			public String getText(Object element) {
				// A nature without a tipoNatureza shows an empty cell instead of failing on the
				// description.
				if(((Natureza) element).getTipoNatureza() != null)
					return ((Natureza) element).getTipoNatureza().getDescricao();
				else 
					return "";
			}
		});
		TableColumn tblclmnTipoNatureza = tvcTipoNatureza.getColumn();
		tblclmnTipoNatureza.setWidth(115);
		tblclmnTipoNatureza.setText("Tipo");
		
		Menu menu = new Menu(tbNaturezas);
		tbNaturezas.setMenu(menu);
		
		MenuItem mntmExcluirNatureza = new MenuItem(menu, SWT.NONE);
		mntmExcluirNatureza.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// getObjects gathers every selected row. An empty or null selection leaves the
				// list untouched.
				List<Natureza> natureza = SelectionHelper.getObjects(tvNaturezas.getSelection());
				if(natureza == null || natureza.isEmpty()){
				} else {
					listNaturezas.removeAll(natureza);
					tvNaturezas.refresh();
				}
			}
		});
		mntmExcluirNatureza.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmExcluirNatureza.setText("Excluir");
		
		// Fifth row: the client/supplier selector.
		Composite container5 = new Composite(container, SWT.NONE);
		container5.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		GridLayout gl_container5 = new GridLayout(1, false);
		gl_container5.marginWidth = 0;
		gl_container5.marginHeight = 2;
		container5.setLayout(gl_container5);
		
		Section sctnClientefornecedor = formToolkit.createSection(container5, Section.TITLE_BAR);
		sctnClientefornecedor.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 4, 1));
		formToolkit.paintBordersFor(sctnClientefornecedor);
		sctnClientefornecedor.setText("Cliente/Fornecedor");
		sctnClientefornecedor.setExpanded(true);

		Composite composite2 = formToolkit.createComposite(sctnClientefornecedor, SWT.NONE);
		formToolkit.paintBordersFor(composite2);
		sctnClientefornecedor.setClient(composite2);
		GridLayout gl_composite2 = new GridLayout(3, false);
		gl_composite2.verticalSpacing = 0;
		gl_composite2.horizontalSpacing = 0;
		gl_composite2.marginHeight = 0;
		composite2.setLayout(gl_composite2);

		txtClifor = new Text(composite2, SWT.BORDER);
		txtClifor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtClifor.setEnabled(false);

		Button btnSelecionarClifor = formToolkit.createButton(composite2, "", SWT.NONE);
		btnSelecionarClifor.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// On a non-null pick, the field is set first and the text is then built from it as
				// "nomeFantasia - cpfCnpj".
				ClienteFornecedor cf = DialogHelper.openClienteFornecedorAllTipoSelectionDialog();
				if (cf != null) {
					setClifor(cf);
					txtClifor.setText(clifor.getNomeFantasia() + " - " + clifor.getCpfCnpj());
				}
			}
		});
		btnSelecionarClifor.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		
		Button btnLimparCliente = formToolkit.createButton(composite2, "", SWT.NONE);
		btnLimparCliente.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clearing stores null, so getClifor returns null rather than the initial empty
				// instance.
				clifor = null;
				txtClifor.setText("");
			}
		});
		btnLimparCliente.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		
		// Sixth row: the companies table, flanked by add and remove buttons.
		Composite container6 = new Composite(container, SWT.NONE);
		container6.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		GridLayout gl_container6 = new GridLayout(1, false);
		gl_container6.marginWidth = 0;
		gl_container6.marginHeight = 2;
		container6.setLayout(gl_container6);
		
		Section sctnEmpresas = formToolkit.createSection(container6, Section.TITLE_BAR);
		sctnEmpresas.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 5, 1));
		formToolkit.paintBordersFor(sctnEmpresas);
		sctnEmpresas.setText("Empresas");
		
		Composite compositeEmpresas = formToolkit.createComposite(sctnEmpresas, SWT.NONE);
		formToolkit.paintBordersFor(compositeEmpresas);
		sctnEmpresas.setClient(compositeEmpresas);
		GridLayout gl_compositeEmpresas = new GridLayout(3, false);
		gl_compositeEmpresas.marginHeight = 2;
		compositeEmpresas.setLayout(gl_compositeEmpresas);
		
		Button btnAdicionarEmpresa = formToolkit.createButton(compositeEmpresas, "", SWT.NONE);
		btnAdicionarEmpresa.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A company is added only when it is non-null and not already listed, so each
				// company appears at most once.
				Empresa empresa = DialogHelper.openAllEmpresaSelectionDialog();
				if(empresa != null && !empresas.contains(empresa)) {
					empresas.add(empresa);
					tvEmpresas.refresh();
				}
			}
		});
		
		btnAdicionarEmpresa.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		
		// Without MULTI only one row can be selected, which is why the removal handlers read a
		// single object.
		tvEmpresas = new TableViewer(compositeEmpresas, SWT.BORDER | SWT.FULL_SELECTION);
		Table tableEmpresas = tvEmpresas.getTable();
		tableEmpresas.setLinesVisible(true);
		tableEmpresas.setHeaderVisible(true);
		
		tvEmpresas.setContentProvider(ArrayContentProvider.getInstance());
		tvEmpresas.setInput(this.empresas);
		
		// In the three-column grid the table spans 2 columns and 3 rows. The add button sits left
		// of its first row, the remove button left of the second, and the bare label created below
		// fills the third.
		GridData gdTableContasRecebidas = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 3);
		gdTableContasRecebidas.heightHint = 66;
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
		tblclmnDescricao.setWidth(400);
		tblclmnDescricao.setText("Razão social");
		
		Menu menuContas = new Menu(tableEmpresas);
		tableEmpresas.setMenu(menuContas);
		
		MenuItem mntmRemoverEmpresa = new MenuItem(menuContas, SWT.NONE);
		mntmRemoverEmpresa.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The context menu entry and the remove button run the same removal. Nothing
				// happens when no row is selected.
				Empresa empresaSelecionada = (Empresa) SelectionHelper.getObject(tvEmpresas.getSelection());
				if(empresaSelecionada != null) {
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
				Empresa empresaSelecionada = (Empresa) SelectionHelper.getObject(tvEmpresas.getSelection());
				if(empresaSelecionada != null) {
					empresas.remove(empresaSelecionada);
					tvEmpresas.refresh();
				}
			}
		});
		btnRemoverEmpresa.setImage(ImageEnum.ICONE_REMOVER.getImage());
		
		// Filler cell for the third grid row beside the table, as described at the table's layout
		// data.
		new Label(compositeEmpresas, SWT.NONE);
		// Naturezas input is set here. From now on, refresh calls reread listNaturezas.
		tvNaturezas.setInput(listNaturezas);
		// Called for its side effect, and its string result is discarded. An empty company list
		// receives the logged company, so the table opens showing it.
		getEmpresas();
		tvEmpresas.refresh();
		
		// Seventh row: the user selector.
		Composite container7 = new Composite(container, SWT.NONE);
		container7.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		GridLayout gl_container7 = new GridLayout(1, false);
		gl_container7.marginWidth = 0;
		gl_container7.marginHeight = 0;
		container7.setLayout(gl_container7);
		
		Section sctnUsurio = formToolkit.createSection(container7, Section.TITLE_BAR);
		sctnUsurio.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 4, 1));
		formToolkit.paintBordersFor(sctnUsurio);
		sctnUsurio.setText("Usuário");
		
		Composite composite4 = formToolkit.createComposite(sctnUsurio, SWT.NONE);
		formToolkit.paintBordersFor(composite4);
		sctnUsurio.setClient(composite4);
		GridLayout gl_composite4 = new GridLayout(3, false);
		gl_composite4.marginHeight = 0;
		composite4.setLayout(gl_composite4);
		
		txtUsuario = new Text(composite4, SWT.BORDER);
		txtUsuario.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtUsuario.setEnabled(false);
		
		Button btnSelecionarUsuario = formToolkit.createButton(composite4, "", SWT.NONE);
		btnSelecionarUsuario.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				ElementListSelectionDialog dialog = new ElementListSelectionDialog(ShellHelper.getModalShell(), new LabelProvider() {
					public String getText(Object element) {
						Usuario usuario = (Usuario) element;
						return usuario.getUsuario() + " - " + usuario.getNome();
					}
				});

				dialog.setTitle("Usuário");
				dialog.setMessage("Selecione um usuário");
				// Loads every user from UsuarioService. The list shows "login - name", while the
				// text field afterwards shows only the name.
				dialog.setElements(new UsuarioService().getAllUsuarios().toArray());
				if (dialog.open() == Window.OK) {
					Usuario usuarioSelecionado = (Usuario) dialog.getFirstResult();
					setUsuario(usuarioSelecionado);
					txtUsuario.setText(usuarioSelecionado.getNome());
				}
			}
		});
		btnSelecionarUsuario.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		
		Button btnLimparUsuario = formToolkit.createButton(composite4, "", SWT.NONE);
		btnLimparUsuario.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clearing stores null in place of the initial empty Usuario.
				usuario = null;
				txtUsuario.setText("");
			}
		});
		btnLimparUsuario.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		
		// A role without the by-salesperson permission gets funcionario fixed to the logged user's
		// employee. The text and the buttons below are disabled under the same condition, so such
		// a user cannot change it.
		if (!UsuarioHelper.getPapelUsuarioLogado().isRelatorioContasPagarReceberPorVendedor())
			funcionario = UsuarioHelper.getUsuarioLogado().getFuncionario();
		
		Composite composite_1 = new Composite(container, SWT.NONE);
		GridLayout gl_composite_1 = new GridLayout(1, false);
		gl_composite_1.marginWidth = 0;
		gl_composite_1.marginHeight = 0;
		composite_1.setLayout(gl_composite_1);
		GridData gd_composite_1 = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		composite_1.setLayoutData(gd_composite_1);
		formToolkit.adapt(composite_1);
		formToolkit.paintBordersFor(composite_1);
		
		// TWISTIE lets the user fold this section. It opens expanded.
		Section sctnVendedor = formToolkit.createSection(composite_1, Section.TWISTIE | Section.TITLE_BAR);
		sctnVendedor.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnVendedor);
		sctnVendedor.setText("Responsável pedido");
		sctnVendedor.setExpanded(true);
		
		Composite compositeVendedor = formToolkit.createComposite(sctnVendedor, SWT.NONE);
		formToolkit.paintBordersFor(compositeVendedor);
		sctnVendedor.setClient(compositeVendedor);
		GridLayout gl_compositeVendedor = new GridLayout(3, false);
		gl_compositeVendedor.marginHeight = 0;
		compositeVendedor.setLayout(gl_compositeVendedor);
		
		txtVendedor = new Text(compositeVendedor, SWT.BORDER);
		GridData gd_txtCaixa = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		txtVendedor.setLayoutData(gd_txtCaixa);
		// The text and both buttons all follow the same permission check used above for pinning
		// funcionario.
		txtVendedor.setEnabled(UsuarioHelper.getPapelUsuarioLogado().isRelatorioContasPagarReceberPorVendedor());
		
		Button btnSelecionarVendedor = formToolkit.createButton(compositeVendedor, "", SWT.NONE);
		btnSelecionarVendedor.setEnabled(UsuarioHelper.getPapelUsuarioLogado().isRelatorioContasPagarReceberPorVendedor());
		btnSelecionarVendedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Whatever the helper returns, null included, replaces funcionario directly, and
				// the text is refreshed from it.
				funcionario = DialogHelper.openFuncionarioSelectionDialog();
				atualizarTextoFuncionario();
			}
		});
		btnSelecionarVendedor.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		
		Button btnLimparVendedor = formToolkit.createButton(compositeVendedor, "", SWT.NONE);
		btnLimparVendedor.setEnabled(UsuarioHelper.getPapelUsuarioLogado().isRelatorioContasPagarReceberPorVendedor());
		btnLimparVendedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				funcionario = null;
				atualizarTextoFuncionario();
			}
		});
		btnLimparVendedor.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		// By now the list already holds at least the logged company, so this call adds nothing and
		// only the refresh matters.
		getEmpresas();
		tvEmpresas.refresh();
		return container;
	}
	
	/**
	 * Shared by the select and clear listeners: it shows codigoNome, or an empty string when no
	 * salesperson is set.
	 */
	protected void atualizarTextoFuncionario(){
		txtVendedor.setText(funcionario != null ? funcionario.getCodigoNome() : "");
	}
	
	/**
	 * Pagamento is tested first, but the radios are exclusive, so at most one is true. With
	 * neither checked the value becomes "agrupadasId".
	 */
	private void setarTipoOrdencao() {
		if (btnOrdemPagamento.getSelection())
			tipoOrdenacao = "contapagarreceber.datapagamento";
		else if (btnVencimento.getSelection())
			tipoOrdenacao = "contapagarreceber.datavencimento";
		else 
			tipoOrdenacao = "agrupadasId";
	}

	/**
	 * Captures sort type and dates before validating, then requires a grouping. Only when both
	 * succeed does super.okPressed close the dialog with OK.
	 */
	@Override
	protected void okPressed() {
		setarTipoOrdencao();
		setarData();
		// The combo input holds String codes, so the cast is safe. getObject yields null when
		// nothing is selected.
		ordem = (String) SelectionHelper.getObject(cvAgrupamento.getSelection());
		// Returning without calling super keeps the dialog open after the warning. tipoOrdenacao
		// and the dates have already been overwritten by then.
		if (ordem == null) {
			NotifierHelper.notifyWarn("Atenção!", "Informe o tipo de agrupamento do relatório");
			return;
		}
		super.okPressed();
	}

	@Override
	protected Point getInitialSize() {
		// Fixed initial size of 600 by 800 pixels, sized for the tall stack of rows.
		return new Point(600, 800);
	}

	/**
	 * Called only from okPressed. It overwrites any dates stored earlier through the setters.
	 */
	private void setarData() {
		dataInicial = dtInicial.getValue();
		dataFinal = dtFinal.getValue();
	}

	public Funcionario getFuncionario() {
		return funcionario;
	}

	public void setFuncionario(Funcionario funcionario) {
		this.funcionario = funcionario;
	}

	public Date getDataInicial() {
		return dataInicial;
	}

	public void setDataInicial(Date dataInicial) {
		this.dataInicial = dataInicial;
	}

	public Date getDataFinal() {
		return dataFinal;
	}

	public Origem getOrigem() {
		return origem;
	}

	public void setOrigem(Origem origem) {
		this.origem = origem;
	}

	public void setDataFinal(Date dataFinal) {
		this.dataFinal = dataFinal;
	}

	public Integer getStatus() {
		return status;
	}

	/**
	 * Changes only the field and not the Tipo radios, and the next radio click overwrites it.
	 */
	public void setStatus(Integer status) {
		this.status = status;
	}
	
	/**
	 * Returns the live backing list of the natures table rather than a copy, so a caller's changes
	 * would affect that table's contents.
	 */
	public List<Natureza> getNaturezas() {
		return listNaturezas;
	}
	
	public Conta getConta() {
		return conta;
	}

	public void setConta(Conta conta) {
		this.conta = conta;
	}

	public ClienteFornecedor getClifor() {
		return clifor;
	}

	public void setClifor(ClienteFornecedor clifor) {
		this.clifor = clifor;
	}

	public GrupoDespesaReceita getGrupoDespesaReceita() {
		return grupoDespesaReceita;
	}

	public void setGrupoDespesaReceita(GrupoDespesaReceita grupoDespesaReceita) {
		this.grupoDespesaReceita = grupoDespesaReceita;
	}

	/**
	 * Holds one of "0" to "3" after a successful OK, matching the grouping combo's codes.
	 */
	public String getOrdem() {
		return ordem;
	}

	public void setOrdem(String ordem) {
		this.ordem = ordem;
	}
	
	public Usuario getUsuario() {
		return usuario;
	}
	
	public void setUsuario(Usuario usuario) {
		this.usuario = usuario;
	}
	
	/**
	 * Has a side effect: if the user removed every company, this call puts the logged company back
	 * before formatting. The returned string is whatever FormatterHelper builds from the list.
	 */
	public String getEmpresas() {
		if(empresas.isEmpty()) {
			this.empresas.add(EmpresaHelper.getEmpresaLogada());
		}
		return FormatterHelper.gerarStringIdElement(empresas);
	}

	@Override
	public String getTitleDialog() {
		return "Relatório de contas pagas/recebidas";
	}

	@Override
	public String getMessageDialog() {
		return "Selecione a ordenação e demais filtros para ter um relatório das contas pagas e recebidas";
	}

	@Override
	public Image getImageDialog() {
		// Returns no image, so the dialog header shows none.
		return null;
	}

	/**
	 * Meaningful only after OK. Before that it is the empty string, or the value last passed to
	 * setTipoOrdenacao.
	 */
	public String getTipoOrdenacao() {
		return tipoOrdenacao;
	}

	public void setTipoOrdenacao(String tipoOrdenacao) {
		this.tipoOrdenacao = tipoOrdenacao;
	}
}
