/*
 * The dialog keeps its LancamentoSalario inside LancamentoSalarioService and reads it back through
 * getSalario(), so every button, binding and calculation works on that one object.
 * createDialogArea builds the form and, depending on service.isLiberadaEdicao(), either wires
 * recalculation and vale lookup or disables the inputs. Picking a funcionário or changing the
 * competência refills the vale table through buscarVales, which drops any edited vale amounts;
 * each change of amounts ends in calcularValorLiquido. okPressed validates in a fixed order, then
 * saves the salary, closes its vales, creates the payable and the cash or bank movement, saves
 * again and finally stores the leftover vales.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.CaixaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ValidatorHelper;
import br.com.velvonor.ecf.aplicacao.services.LancamentoSalarioService;
import br.com.velvonor.ecf.aplicacao.services.ValeService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.conta.Conta;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.grupoDespesaReceita.GrupoDespesaReceita;
import br.com.velvonor.ecf.dominio.modelo.natureza.Natureza;
import br.com.velvonor.ecf.dominio.modelo.pedido.Status;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.ecf.dominio.modelo.salario.LancamentoSalario;
import br.com.velvonor.ecf.dominio.modelo.salario.TipoSalarioEnum;
import br.com.velvonor.ecf.dominio.modelo.vale.Vale;
import br.com.velvonor.ecf.telas.editingSupport.EditarValorValeLancamentoSalario;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import br.com.velvonor.ecf.telas.widgets.formatter.VelvonorFormattedDateText;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ViewerProperties;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.ResourceManager;

/**
 * Lançamento do salário de um funcionário numa competência (MM/aaaa). Os vales em aberto do
 * funcionário na competência são descontados do salário; o valor descontado de cada vale pode ser
 * reduzido na tabela (EditarValorValeLancamentoSalario), e o que sobra do vale continua em aberto
 * num novo vale. Ao confirmar, o salário é salvo com a conta a pagar já paga e a movimentação de
 * caixa ou bancária da conta escolhida. Um salário já lançado abre somente para consulta.
 */
public class LancamentoSalarioFuncionarioDialog extends VelvonorDialog {

	private static Logger log = Logger.getLogger(LancamentoSalarioFuncionarioDialog.class);

	/**
	 * Holds the salary being edited; getSalario() always reads it from here.
	 */
	private LancamentoSalarioService service = new LancamentoSalarioService();
	private ValeService valeService = new ValeService();
	/**
	 * Replaced on every initDataBindings call; the previous context is disposed there first.
	 */
	private DataBindingContext bindingContext;

	/** Tabela dos vales: coluna 0 o número do vale, 1 a data, 2 o valor descontado ("1.234,56"). */
	public Table tableVales;
	/** Marcado pela edição do valor de um vale quando o novo valor difere do valor do vale. */
	public boolean isMudouValorVale = false;
	/** Valor a descontar de cada vale (pelo id) quando diferente do valor do vale. */
	private Map<Long, BigDecimal> novoValorVale = new HashMap<>();
	/** Vales com a diferença dos vales reduzidos, gravados depois que o salário é salvo. */
	private List<Vale> saldosVales = new ArrayList<>();

	private TableViewer tvVales;
	private Text txtFuncionario;
	private Text txtCompetencia;
	private ComboViewer cvTipoSalario;
	private Text txtConta;
	private Text txtNatureza;
	private Text txtGrupo;
	/**
	 * The five MoneyTextField fields are also placed in a Text array below, so MoneyTextField is a
	 * Text subtype.
	 */
	private MoneyTextField txtValor;
	private MoneyTextField txtBonificacao;
	private MoneyTextField txtVencimentos;
	private MoneyTextField txtDescontos;
	private MoneyTextField txtInss;
	private Text txtValorLiquido;
	private Text txtObservacoes;
	/**
	 * Filled by campoSelecao with each search button, so read-only mode can disable all four at
	 * once.
	 */
	private List<Button> botoesSelecao = new ArrayList<>();

	/** Novo lançamento, com a conta, a natureza e o grupo padrão de salários das preferências. */
	public LancamentoSalarioFuncionarioDialog() {
		// If the preferences have no default conta, natureza or grupo, those stay null and
		// okPressed asks for them before saving.
		Preferencia prefs = PreferenciaHelper.getPreferenciaEmpresaLogada();
		LancamentoSalario salario = new LancamentoSalario();
		salario.setEmpresa(EmpresaHelper.getEmpresaLogada());
		// Starts at the current month as MM/yyyy, the same shape the competência modify listener
		// requires.
		salario.setCompetencia(FormatterHelper.formatDataMask(new Date(), "MM/yyyy"));
		salario.setConta(prefs.getContaPadraoValeSalarios());
		salario.setNatureza(prefs.getNaturezaValeSalarios());
		salario.setGrupo(prefs.getGrupoReceitaDespesaValeSalarios());
		// Amounts start at zero rather than null; with a salary of 0, calcularValorLiquido leaves
		// the líquido empty until a positive salary is typed.
		salario.setValor(BigDecimal.ZERO);
		salario.setValorBonificacao(BigDecimal.ZERO);
		salario.setValorVencimentos(BigDecimal.ZERO);
		salario.setValorDescontos(BigDecimal.ZERO);
		salario.setValorInss(BigDecimal.ZERO);
		salario.setValorLiquido(BigDecimal.ZERO);
		service.setLancamentoSalario(salario);
	}

	/** Consulta de um salário já lançado. */
	public LancamentoSalarioFuncionarioDialog(LancamentoSalario salario) {
		// The given salary is used as is; whether the dialog opens read-only is decided by
		// service.isLiberadaEdicao(), not by which constructor ran.
		service.setLancamentoSalario(salario);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		// Six columns: each campoSelecao takes three cells, so two selection fields share a row,
		// and each campoValor takes two.
		container.setLayout(new GridLayout(6, false));

		txtFuncionario = campoSelecao(container, "Funcionário", new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Funcionario funcionario = DialogHelper.openFuncionarioSelectionDialog();
				if (funcionario != null) {
					getSalario().setFuncionario(funcionario);
					// Changing the funcionário invalidates the vales already loaded, so they are
					// reloaded before the bindings are rebuilt.
					buscarVales();
					// Pojo observables do not notice the setter call, so the bindings are rebuilt
					// to push the new codigoNome into the read-only text.
					initDataBindings();
				}
			}
		});

		new Label(container, SWT.NONE).setText("Competência");
		// Only the Text control of the formatter widget is kept; the monthly format matches the
		// MM/yyyy competência.
		txtCompetencia = new VelvonorFormattedDateText(container, SWT.BORDER, VelvonorFormattedDateText.TipoDateFormatterEnum.MENSAL_FORMAT).getControl();
		GridData gdCompetencia = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdCompetencia.widthHint = 70;
		txtCompetencia.setLayoutData(gdCompetencia);

		// Empty filler closing the first row of six cells: three for funcionário, two for
		// competência, one here.
		new Label(container, SWT.NONE);

		// Conta, natureza and grupo follow the funcionário pattern without touching the vales: set
		// on the model, then rebind to refresh the read-only text.
		txtConta = campoSelecao(container, "Conta", new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Conta conta = DialogHelper.openContaSelectionDialog();
				if (conta != null) {
					getSalario().setConta(conta);
					initDataBindings();
				}
			}
		});
		txtNatureza = campoSelecao(container, "Natureza", new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Natureza natureza = DialogHelper.openNaturezaSelectionDialog();
				if (natureza != null) {
					getSalario().setNatureza(natureza);
					initDataBindings();
				}
			}
		});
		txtGrupo = campoSelecao(container, "Grupo", new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				GrupoDespesaReceita grupo = DialogHelper.openGrupoDespesaReceitaSelectionDialog();
				if (grupo != null) {
					getSalario().setGrupo(grupo);
					initDataBindings();
				}
			}
		});

		new Label(container, SWT.NONE).setText("Tipo");
		cvTipoSalario = new ComboViewer(container, SWT.READ_ONLY);
		cvTipoSalario.getCombo().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		cvTipoSalario.setContentProvider(ArrayContentProvider.getInstance());
		cvTipoSalario.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				// The cast holds because the only input is TipoSalarioEnum.values().
				return ((TipoSalarioEnum) element).getDescricao();
			}
		});
		cvTipoSalario.setInput(TipoSalarioEnum.values());

		// Two cells each, so these five fields plus the líquido label and text fill exactly two
		// rows of six.
		txtValor = campoValor(container, "Salário");
		txtBonificacao = campoValor(container, "Bonificação");
		txtVencimentos = campoValor(container, "Vencimentos");
		txtDescontos = campoValor(container, "Descontos");
		txtInss = campoValor(container, "INSS");
		new Label(container, SWT.NONE).setText("Valor líquido");
		txtValorLiquido = new Text(container, SWT.BORDER | SWT.RIGHT);
		// Not editable and not bound: the text is written only by calcularValorLiquido or, in
		// read-only mode, from the stored líquido.
		txtValorLiquido.setEditable(false);
		txtValorLiquido.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Label lblVales = new Label(container, SWT.NONE);
		lblVales.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 6, 1));
		lblVales.setText("Vales descontados (duplo clique no valor para alterar)");

		tvVales = new TableViewer(container, SWT.BORDER | SWT.FULL_SELECTION);
		tableVales = tvVales.getTable();
		tableVales.setHeaderVisible(true);
		tableVales.setLinesVisible(true);
		// Spans all six columns; the label above does the same.
		GridData gdTableVales = new GridData(SWT.FILL, SWT.FILL, true, true, 6, 1);
		gdTableVales.heightHint = 110;
		tableVales.setLayoutData(gdTableVales);
		tvVales.setContentProvider(ArrayContentProvider.getInstance());

		TableViewerColumn tvcNumero = new TableViewerColumn(tvVales, SWT.NONE);
		tvcNumero.getColumn().setText("Nº");
		tvcNumero.getColumn().setWidth(70);
		tvcNumero.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Vale) element).getId().toString();
			}
		});
		TableViewerColumn tvcData = new TableViewerColumn(tvVales, SWT.NONE);
		tvcData.getColumn().setText("Data");
		tvcData.getColumn().setWidth(100);
		tvcData.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return FormatterHelper.formatDataMask(((Vale) element).getDataVale(), "dd/MM/yyyy");
			}
		});
		TableViewerColumn tvcValor = new TableViewerColumn(tvVales, SWT.RIGHT);
		tvcValor.getColumn().setText("Valor");
		tvcValor.getColumn().setWidth(110);
		tvcValor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Vale vale = (Vale) element;
				// Shows the amount that will be discounted: the edited value from novoValorVale
				// when this id has one, otherwise the vale's own valor, so a 300,00 vale reduced
				// to 200,00 reads 200,00.
				return FormatterHelper.getDecimalFormatDuasCasas().format(novoValorVale.getOrDefault(vale.getId(), vale.getValor()));
			}
		});

		new Label(container, SWT.NONE).setText("Observações");
		txtObservacoes = new Text(container, SWT.BORDER | SWT.WRAP | SWT.MULTI | SWT.V_SCROLL);
		GridData gdObservacoes = new GridData(SWT.FILL, SWT.FILL, true, false, 5, 1);
		gdObservacoes.heightHint = 40;
		txtObservacoes.setLayoutData(gdObservacoes);

		// Read once here to pick edit wiring or disabling; okPressed and getMessageDialog ask the
		// service again.
		boolean liberado = service.isLiberadaEdicao();
		if (liberado) {
			// Editing support is attached only in edit mode; in read-only mode the value column
			// cannot be changed.
			tvcValor.setEditingSupport(new EditarValorValeLancamentoSalario(tvVales, this, service, valeService, null));
			// O líquido é refeito ao sair de cada valor, e não a cada tecla, para não avisar de
			// vales maiores que um salário ainda sendo digitado.
			FocusAdapter recalcular = new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					calcularValorLiquido();
				}
			};
			// One listener shared by all five amount fields.
			for (Text valor : new Text[] { txtValor, txtBonificacao, txtVencimentos, txtDescontos, txtInss }) {
				valor.addFocusListener(recalcular);
			}
			txtCompetencia.addModifyListener(e -> {
				// A partial text such as 05/20 is ignored until it is a full MM/yyyy; the equality
				// test keeps a value already on the model from reloading the vales and discarding
				// edited amounts.
				if (txtCompetencia.getText().matches("\\d{2}/\\d{4}") && !txtCompetencia.getText().equals(getSalario().getCompetencia())) {
					getSalario().setCompetencia(txtCompetencia.getText());
					buscarVales();
				}
			});
		} else {
			// Read-only mode disables every input; the search buttons are disabled right after.
			for (Control campo : new Control[] { txtCompetencia, cvTipoSalario.getCombo(), txtValor, txtBonificacao, txtVencimentos, txtDescontos, txtInss, txtObservacoes }) {
				campo.setEnabled(false);
			}
			botoesSelecao.forEach(botao -> botao.setEnabled(false));
		}

		// The viewer gets the live list from the model, so buscarVales only needs refresh() after
		// clearing and refilling it.
		tvVales.setInput(getSalario().getValesSalario());
		// initDataBindings also sets the field; later calls dispose this context before building
		// the next.
		bindingContext = initDataBindings();
		// Edit mode recomputes the líquido from current values; read-only mode shows the stored
		// líquido and never recalculates, since its amount fields are disabled.
		if (liberado) {
			calcularValorLiquido();
		} else if (getSalario().getValorLiquido() != null) {
			txtValorLiquido.setText(FormatterHelper.getDecimalFormatDuasCasas().format(getSalario().getValorLiquido()));
		}
		return container;
	}

	/** Rótulo, texto somente leitura e botão de busca, ocupando meia linha do grid. */
	private Text campoSelecao(Composite container, String rotulo, SelectionAdapter acao) {
		new Label(container, SWT.NONE).setText(rotulo);
		Text txt = new Text(container, SWT.BORDER);
		// Typing is blocked; the text changes only through the bindings after a search button
		// fills the model.
		txt.setEditable(false);
		txt.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		Button btn = new Button(container, SWT.NONE);
		btn.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btn.addSelectionListener(acao);
		// Kept so read-only mode can disable it along with the other three.
		botoesSelecao.add(btn);
		return txt;
	}

	/**
	 * Label plus MoneyTextField, two grid cells; the value reaches the model only through the
	 * BigDecimal bindings in initDataBindings.
	 */
	private MoneyTextField campoValor(Composite container, String rotulo) {
		new Label(container, SWT.NONE).setText(rotulo);
		MoneyTextField txt = new MoneyTextField(container, SWT.BORDER);
		txt.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		return txt;
	}

	private LancamentoSalario getSalario() {
		return service.getLancamentoSalario();
	}

	/** Os vales em aberto do funcionário na competência passam a ser os vales do salário. */
	private void buscarVales() {
		LancamentoSalario salario = getSalario();
		// Cleared in place because the table viewer holds this same list as its input.
		salario.getValesSalario().clear();
		// Edited amounts belong to the vales being dropped, so they go too.
		novoValorVale.clear();
		isMudouValorVale = false;
		// Without both a funcionário and a competência the table stays empty.
		if (salario.getFuncionario() != null && salario.getCompetencia() != null) {
			List<Vale> vales = valeService.findAllValeFuncionarioByStatus(salario.getFuncionario(), salario.getCompetencia(), Status.ABERTO);
			// A null result from the service is treated as no vales.
			if (vales != null) {
				salario.getValesSalario().addAll(vales);
			}
		}
		tvVales.refresh();
		// The discounted vales changed, so the líquido is redone.
		calcularValorLiquido();
	}

	/**
	 * Chamado pela edição do valor de um vale: guarda o novo valor e recalcula o líquido.
	 */
	public void atualizarDadosTabelaVale(Vale vale, Map<Long, BigDecimal> novoValorVale, BigDecimal valor, boolean isMudouValorVale) {
		// Holds the flag of the latest edit only, not whether any vale is still reduced.
		this.isMudouValorVale = isMudouValorVale;
		if (isMudouValorVale) {
			// Keyed by vale id; an edit back to the vale's own value removes the key, so the
			// column falls back to vale.getValor().
			novoValorVale.put(vale.getId(), valor);
		} else {
			novoValorVale.remove(vale.getId());
		}
		// The map received from the editor becomes the dialog's own map, so the column and the
		// calculation read its latest entries.
		setNovoValorVale(novoValorVale);
		tvVales.refresh();
		calcularValorLiquido();
	}

	public void setNovoValorVale(Map<Long, BigDecimal> novoValorVale) {
		// Replaces the reference; the value column and calcularValorLiquido read whatever map is
		// set here.
		this.novoValorVale = novoValorVale;
	}

	/** Líquido = salário − (vales + descontos + INSS) + (vencimentos + bonificação). */
	private boolean calcularValorLiquido() {
		LancamentoSalario salario = getSalario();
		// Without a positive salary there is no líquido yet: the field is cleared and false
		// returned.
		if (salario.getValor() == null || salario.getValor().signum() <= 0) {
			txtValorLiquido.setText("");
			return false;
		}
		// The service gets the edited vale amounts; okPressed reports a false return as vales
		// larger than the salary.
		BigDecimal liquido = service.calculaValorLiquidoSalario(salario, null, novoValorVale, false);
		if (liquido == null) {
			return false;
		}
		// Stored on the model so the saved salary carries the figure shown, since the líquido text
		// is unbound.
		salario.setValorLiquido(liquido);
		txtValorLiquido.setText(FormatterHelper.getDecimalFormatDuasCasas().format(liquido));
		return true;
	}

	@Override
	protected void okPressed() {
		// Read-only mode: OK just closes, nothing is validated or saved.
		if (!service.isLiberadaEdicao()) {
			super.okPressed();
			return;
		}
		LancamentoSalario salario = getSalario();
		try {
			// Checks stop at the first failure and leave the dialog open with the message in its
			// header.
			if (salario.getFuncionario() == null) {
				setErrorMessage("Selecione o funcionário!");
				return;
			}
			if (salario.getTipoSalario() == null) {
				setErrorMessage("Selecione o tipo do salário!");
				return;
			}
			if (salario.getConta() == null || salario.getNatureza() == null || salario.getGrupo() == null) {
				setErrorMessage("Informe a conta, a natureza e o grupo do lançamento!");
				return;
			}
			if (salario.getValor() == null || salario.getValor().compareTo(BigDecimal.ZERO) <= 0) {
				setErrorMessage("Informe um valor de salário maior que 0");
				return;
			}
			// Also refreshes valorLiquido on the model right before saving.
			if (!calcularValorLiquido()) {
				setErrorMessage("O valor dos vales é maior que o salário, verifique!");
				return;
			}
			// Checked on a copy carrying the edited amounts, so reducing a vale can bring the set
			// under the limit; with no vales the check is skipped.
			if (!salario.getValesSalario().isEmpty() && !service.validarLimiteValeSalario(salarioComNovosValores())) {
				setErrorMessage("O valor dos vales deve ser menor que o valor do salário!");
				return;
			}
			// Saving creates a cash or bank movement; when abrirCaixa returns false the dialog
			// stays open with no message.
			if (!CaixaHelper.abrirCaixa("Seu caixa esta fechado. Abra-o primeiro para depois lançar o salário")) {
				return;
			}

			// A ValidationException thrown anywhere in this block is shown as the header error by
			// the catch below.
			ValidatorHelper.validar(salario);

			// Applied only after every check has passed, since it changes vale amounts and queues
			// leftover vales in saldosVales.
			aplicarNovosValoresVales();
			// O id do salário entra na descrição da conta, então ele é salvo antes de gerá-la, sem
			// os vales: eles já existem e persisti-los com o salário novo os duplicaria.
			List<Vale> vales = new ArrayList<>(salario.getValesSalario());
			salario.getValesSalario().clear();
			try {
				service.saveOrUpdate();
			} finally {
				// The finally block restores the list even if the save throws, so the table and
				// the later steps still see the vales.
				salario.getValesSalario().addAll(vales);
			}
			for (Vale vale : vales) {
				// Each vale is closed and pointed at the salary, which now has an id from the
				// first save.
				vale.setStatus(Status.FECHADO);
				vale.setLancamentoSalario(salario);
			}
			// Must follow the first save; the movement that follows is drawn on the conta chosen
			// in the dialog.
			service.gerarContaPagarReceberBySalario(salario);
			// O movimento grava a conta nova com ele; o salário é salvo de novo com a conta e os vales.
			service.gerarMovimentacaoCaixaBancaria(salario.getConta(), salario);
			service.saveOrUpdate();
			// Leftover vales are saved last and removed one at a time, so a failure leaves only
			// the unsaved ones queued.
			while (!saldosVales.isEmpty()) {
				valeService.saveOrUpdate(saldosVales.get(0));
				saldosVales.remove(0);
			}

			NotifierHelper.notifySuccess("Salário lançado", "O salário foi lançado com sucesso!");
			// Printing happens only after every save has run.
			service.imprimirRelatorio(salario);
		} catch (ValidationException e) {
			// Validation messages go to the header and the dialog stays open.
			setErrorMessage(e.getMessage());
			return;
		} catch (Exception e) {
			// Any other failure is logged and notified; the dialog also stays open.
			log.error("Erro ao lançar o salário", e);
			NotifierHelper.notifyErro("Ocorreu um erro", "Erro ao lançar o salário!", e);
			return;
		}
		// Closes only after the whole save sequence ran without an exception.
		super.okPressed();
	}

	/** Cópia do salário com os vales nos valores que serão descontados, para validar o limite. */
	private LancamentoSalario salarioComNovosValores() {
		// Carries only valor and the discounted amounts, for validarLimiteValeSalario in
		// okPressed; a 1.000,00 salary with an 800,00 vale reduced to 400,00 gives a copy holding
		// one vale of 400,00.
		LancamentoSalario copia = new LancamentoSalario();
		copia.setValor(getSalario().getValor());
		for (Vale vale : getSalario().getValesSalario()) {
			Vale valeDescontado = new Vale();
			valeDescontado.setValor(novoValorVale.getOrDefault(vale.getId(), vale.getValor()));
			copia.getValesSalario().add(valeDescontado);
		}
		return copia;
	}

	/**
	 * Um vale descontado por um valor menor fica com esse valor; a diferença continua devida pelo
	 * funcionário num novo vale em aberto, com a mesma data e conta.
	 */
	private void aplicarNovosValoresVales() {
		for (Vale vale : getSalario().getValesSalario()) {
			BigDecimal novoValor = novoValorVale.get(vale.getId());
			// Only reductions create a leftover: a 500,00 vale edited to 300,00 is saved as 300,00
			// and a new open vale of 200,00 is queued; no edit, or an amount not below the
			// original, is skipped.
			if (novoValor == null || novoValor.compareTo(vale.getValor()) >= 0) {
				continue;
			}
			Vale saldo = new Vale();
			saldo.setEmpresa(vale.getEmpresa());
			saldo.setFuncionario(vale.getFuncionario());
			saldo.setDataVale(vale.getDataVale());
			saldo.setContaVale(vale.getContaVale());
			// Open, unlike the original vale, which okPressed closes.
			saldo.setStatus(Status.ABERTO);
			saldo.setValor(vale.getValor().subtract(novoValor));
			// Queued, not saved: okPressed stores these only after the salary and its movement are
			// saved.
			saldosVales.add(saldo);
			vale.setValor(novoValor);
		}
	}

	protected DataBindingContext initDataBindings() {
		// Disposing first keeps rebinding after each selection from piling up duplicate bindings
		// on the same widgets.
		if (bindingContext != null) {
			bindingContext.dispose();
		}
		bindingContext = new DataBindingContext();
		LancamentoSalario salario = getSalario();
		// Nested paths such as funcionario.codigoNome are resolved when bound, so an object set
		// later shows only after the next initDataBindings.
		bindingContext.bindValue(WidgetProperties.text(SWT.NONE).observe(txtFuncionario), PojoProperties.value("funcionario.codigoNome").observe(salario), null, null);
		bindingContext.bindValue(WidgetProperties.text(SWT.NONE).observe(txtConta), PojoProperties.value("conta.codigoDescricao").observe(salario), null, null);
		bindingContext.bindValue(WidgetProperties.text(SWT.NONE).observe(txtNatureza), PojoProperties.value("natureza.descricao").observe(salario), null, null);
		bindingContext.bindValue(WidgetProperties.text(SWT.NONE).observe(txtGrupo), PojoProperties.value("grupo.codigoDescricao").observe(salario), null, null);
		// SWT.Modify pushes each change of the text to the model while typing.
		bindingContext.bindValue(WidgetProperties.text(SWT.Modify).observe(txtCompetencia), PojoProperties.value("competencia").observe(salario), null, null);
		bindingContext.bindValue(ViewerProperties.singleSelection().observe(cvTipoSalario), PojoProperties.value("tipoSalario").observe(salario), null, null);
		// Money fields go through the DataBindHelper converters in both directions.
		bindingContext.bindValue(WidgetProperties.text(SWT.Modify).observe(txtValor), PojoProperties.value("valor").observe(salario),
				DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter());
		bindingContext.bindValue(WidgetProperties.text(SWT.Modify).observe(txtBonificacao), PojoProperties.value("valorBonificacao").observe(salario),
				DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter());
		bindingContext.bindValue(WidgetProperties.text(SWT.Modify).observe(txtVencimentos), PojoProperties.value("valorVencimentos").observe(salario),
				DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter());
		bindingContext.bindValue(WidgetProperties.text(SWT.Modify).observe(txtDescontos), PojoProperties.value("valorDescontos").observe(salario),
				DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter());
		bindingContext.bindValue(WidgetProperties.text(SWT.Modify).observe(txtInss), PojoProperties.value("valorInss").observe(salario),
				DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter());
		bindingContext.bindValue(WidgetProperties.text(SWT.Modify).observe(txtObservacoes), PojoProperties.value("observacoes").observe(salario), null, null);
		return bindingContext;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(720, 560);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Vendara :: Lançamento de Salário");
	}

	@Override
	public String getTitleDialog() {
		return "Lançamento de Salário";
	}

	@Override
	public String getMessageDialog() {
		// The same service check as in createDialogArea, so the header message matches the mode.
		return service.isLiberadaEdicao() ? "Informe os dados do pagamento do salário" : "Salário já lançado: somente consulta";
	}

	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("venda/money32.png");
	}
}
