/*
 * Collects the filters for a cash-movement report and exposes them through getters once the user
 * presses OK. The filters are a user (only for roles with the financial-review permission), one
 * cash register typed by number or several picked in a checkbox dialog, a movement number, a date
 * range, a value range, a printer type, a model code and a list of companies. Widget listeners
 * keep the fields consistent while the dialog is open. okPressed then copies widget values into
 * fields, deriving the dates from the chosen register or registers before falling back to the date
 * pickers. getEmpresas is called during construction so the company table starts with the
 * logged-in company.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.services.CaixaService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.caixa.Caixa;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoImpressoraEnum;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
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
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;

public class ParametrosRelatorioMovimentacaoCaixa extends VelvonorDialog {

	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private static Logger log = Logger.getLogger(ParametrosRelatorioMovimentacaoCaixa.class);

	/**
	 * Starts as an empty Usuario, so getUsuario returns that placeholder rather than null when no
	 * user was picked or the user row is hidden.
	 */
	private Usuario usuario = new Usuario();
	/**
	 * Stays null unless the movement field has text when OK is pressed.
	 */
	private Long movimentacaoId;
	private BigDecimal valorInicial;
	private BigDecimal valorFinal;
	private String formaPagamento;
	private TipoImpressoraEnum tipo;
	private Date dataInicial;
	private Date dataFinal;
	/**
	 * Model codes shown as "Resumido" for "R" and "Detalhado" for anything else; index 0 ("R") is
	 * the default and the forced value for non-A4 printers.
	 */
	private List<String> listModelo = Lists.newArrayList("R", "D");
	private String modelo;
	/**
	 * Registers picked in the checkbox dialog. While non-empty it suppresses the single-number
	 * lookup in buscaCaixa, and it drives the dates in buscaDatasInicialFinal.
	 */
	private List<Caixa> listaCaixasSelecionados = Lists.newArrayList();
	/**
	 * Register found by the typed number; when set it takes precedence over
	 * listaCaixasSelecionados for the dates.
	 */
	private Caixa caixa;
	/**
	 * Backing list of tvEmpresas; the add and remove handlers change it in place and then refresh
	 * the viewer.
	 */
	private List<Empresa> empresas = new ArrayList<Empresa>();
	private TableViewer tvEmpresas;

	private Text txtUsuario;
	private Text txtNumeroCaixa;
	private Text txtNumeroMovimentacao;
	private MoneyTextField txtValorInicial;
	private MoneyTextField txtValorFinal;
	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;
	private ComboViewer cvTipo;
	private ComboViewer cvModelo;
	private Combo comboModelo;
	private Section sctnEmpresas;

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		// Six columns: each row is a 2-column label followed by fields spanning the other 4.
		area.setLayout(new GridLayout(6, false));
		area.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Without this permission txtUsuario is never created and usuario keeps its default.
		if (UsuarioHelper.getUsuarioLogado().getPapel().isPermissaoFinanceiroConferenciaMovimentacoes()) {
			Label lblUsuario = new Label(area, SWT.NONE);
			lblUsuario.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 2, 1));
			lblUsuario.setText("Usuário");
			txtUsuario = new Text(area, SWT.BORDER);
			txtUsuario.setEnabled(false);
			txtUsuario.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
			Button btnSelecionar = new Button(area, SWT.NONE);
			btnSelecionar.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
			btnSelecionar.setImage(ImageEnum.ICONE_BUSCAR.getImage());
			btnSelecionar.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Cancelling the user dialog keeps the current usuario, initially the empty
					// Usuario created at construction.
					Usuario selecionado = DialogHelper.openUsuarioSelecionDialog();
					if (selecionado == null) {
						return;
					}
					usuario = selecionado;
					txtUsuario.setText(usuario.getNome());
				}
			});
			formToolkit.adapt(btnSelecionar, true, true);
		}
		Label lblNDoCaixa = new Label(area, SWT.NONE);
		lblNDoCaixa.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 2, 1));
		lblNDoCaixa.setText("Nº do caixa");
		txtNumeroCaixa = new Text(area, SWT.BORDER);
		// Leaving the field runs the lookup, which fills and locks the date pickers when the
		// register exists.
		txtNumeroCaixa.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				buscaCaixa();
			}
		});
		// Inserted text is accepted when its first character is a digit; backspace, delete and
		// empty text always pass, so editing and clearing still work.
		txtNumeroCaixa.addVerifyListener(e -> {
			if ((e.keyCode != SWT.BS && e.keyCode != SWT.DEL) && !e.text.isEmpty()) {
				if (!Character.isDigit(e.text.charAt(0))) { // NOT DIGIT
					e.doit = false;
					return;
				}
			}
		});
		// Date pickers stay enabled only while the number field is empty, because a typed register
		// supplies its own dates.
		txtNumeroCaixa.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				dtFinal.setEnabled(txtNumeroCaixa.getText().isEmpty());
				dtInicial.setEnabled(txtNumeroCaixa.getText().isEmpty());
			}
		});
		txtNumeroCaixa.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		Button btnSelecionarCaixa = new Button(area, SWT.NONE);
		btnSelecionarCaixa.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				// The register list is loaded from CaixaService on every click, and the current
				// selection is passed in with it.
				SelecionarCaixaCheckboxDialog dialog = new SelecionarCaixaCheckboxDialog(new CaixaService().findAllDtFechamentoDecrescente(), listaCaixasSelecionados);

				if (dialog.open() == Window.OK) {
					listaCaixasSelecionados = dialog.getListaCaixasSelecionados();
					txtNumeroCaixa.setText(dialog.montaListaCaixas());
					// A non-empty selection switches to multi-register mode: the single register
					// is dropped and the number and movement fields are locked, so only the list
					// drives the dates.
					if (listaCaixasSelecionados != null && !listaCaixasSelecionados.isEmpty()) {
						caixa = null;
						txtNumeroCaixa.setEnabled(false);
						txtNumeroMovimentacao.setEnabled(false);
						txtNumeroMovimentacao.setText("");
					}
				}
			}
		});
		btnSelecionarCaixa.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnSelecionarCaixa, true, true);

		Button btnLimparCaixa = new Button(area, SWT.NONE);
		btnLimparCaixa.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Returns to manual mode. The list is cleared in place, and the movement field is
				// re-enabled but its text is left untouched.
				listaCaixasSelecionados.clear();
				caixa = null;
				txtNumeroCaixa.setText("");
				dtFinal.setEnabled(true);
				dtInicial.setEnabled(true);
				txtNumeroCaixa.setEnabled(true);
				txtNumeroMovimentacao.setEnabled(true);
			}
		});
		btnLimparCaixa.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		formToolkit.adapt(btnLimparCaixa, true, true);

		Label lblNDaMovimentao = new Label(area, SWT.NONE);
		lblNDaMovimentao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 2, 1));
		lblNDaMovimentao.setText("Nº da movimentação");
		txtNumeroMovimentacao = new Text(area, SWT.BORDER);
		// Unlike the register field, every inserted character is checked, so pasted text
		// containing any non-digit is rejected before okPressed parses it with Long.parseLong.
		txtNumeroMovimentacao.addVerifyListener(e -> {
			if ((e.keyCode != SWT.BS && e.keyCode != SWT.DEL) && !e.text.isEmpty()) {
				if (!e.text.chars().allMatch(Character::isDigit)) { // NOT DIGIT
					e.doit = false;
					return;
				}
			}
		});
		txtNumeroMovimentacao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));

		Label lblPeriodoDe = new Label(area, SWT.NONE);
		lblPeriodoDe.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 2, 1));
		lblPeriodoDe.setText("Período de");

		dtInicial = new DateChooserComboAdapter(area, SWT.BORDER);
		GridData gdDtInicial = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdDtInicial.widthHint = 120;
		dtInicial.setLayoutData(gdDtInicial);

		Label label = new Label(area, SWT.NONE);
		GridData gdLabel = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdLabel.widthHint = 18;
		label.setLayoutData(gdLabel);
		label.setText("até");
		dtFinal = new DateChooserComboAdapter(area, SWT.BORDER);
		GridData gdDtFinal = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		gdDtFinal.widthHint = 120;
		dtFinal.setLayoutData(gdDtFinal);

		Label lblValorDe = new Label(area, SWT.NONE);
		lblValorDe.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 2, 1));
		lblValorDe.setText("Valor de");

		txtValorInicial = new MoneyTextField(area, SWT.BORDER);
		txtValorInicial.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Label lblValorAte = new Label(area, SWT.NONE);
		lblValorAte.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblValorAte.setText("até");

		txtValorFinal = new MoneyTextField(area, SWT.BORDER);
		txtValorFinal.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		Label lblTipo = new Label(area, SWT.NONE);
		lblTipo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 2, 1));
		lblTipo.setText("Tipo");
		cvTipo = new ComboViewer(area, SWT.READ_ONLY);
		Combo comboTipo = cvTipo.getCombo();
		cvTipo.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((TipoImpressoraEnum) element).getImpressora();
			}
		});
		// The local tipo shadows the field. A4 enables the model choice and the companies section;
		// any other type resets the model to index 0 ("R"), disables it and collapses the section.
		cvTipo.addSelectionChangedListener(event -> {
			TipoImpressoraEnum tipo = (TipoImpressoraEnum) SelectionHelper.getObject(cvTipo.getSelection());
			if (tipo.equals(TipoImpressoraEnum.IMPRESSAO_A4)) {
				comboModelo.setEnabled(true);
				sctnEmpresas.setExpanded(true);
				sctnEmpresas.setEnabled(true);
			} else {
				comboModelo.select(0);
				comboModelo.setEnabled(false);
				sctnEmpresas.setExpanded(false);
				sctnEmpresas.setEnabled(false);

			}
		});
		comboTipo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));
		cvTipo.setContentProvider(ArrayContentProvider.getInstance());
		// Which entry is preselected below depends only on index (0 for A4, 1 otherwise), so the
		// order of this list decides the default.
		cvTipo.setInput(TipoImpressoraEnum.getTipoImpressao58mm());

		Label lblModelo = new Label(area, SWT.NONE);
		lblModelo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 2, 1));
		lblModelo.setText("Modelo");

		cvModelo = new ComboViewer(area, SWT.READ_ONLY);
		cvModelo.setContentProvider(ArrayContentProvider.getInstance());
		cvModelo.setInput(listModelo);
		cvModelo.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				if (element.equals("R")) {
					return "Resumido";
				}
				return "Detalhado";
			}
		});
		comboModelo = cvModelo.getCombo();
		comboModelo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));
		comboModelo.select(0);

		// Combo.select does not fire the viewer's selection listener, so the disabled model and
		// the section state are set by hand here and at the end of the method.
		if (ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressoraRelatorioMovCaixa().equals(TipoImpressoraEnum.IMPRESSAO_A4)) {
			comboTipo.select(0);
		} else {
			comboTipo.select(1);
			comboModelo.setEnabled(false);
		}

		// Twistie section holding the company table. It is only enabled for A4 printing.
		sctnEmpresas = formToolkit.createSection(area, Section.TWISTIE | Section.TITLE_BAR);
		GridData gdSctnNewSection = new GridData(SWT.FILL, SWT.FILL, true, true, 6, 1);
		gdSctnNewSection.widthHint = 667;
		sctnEmpresas.setLayoutData(gdSctnNewSection);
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
				if (empresa == null) {
					return;
				}
				if (!empresas.contains(empresa)) {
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
		tvEmpresas.setInput(empresas);
		GridData gdTableContasRecebidas = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 2);
		gdTableContasRecebidas.widthHint = 350;
		gdTableContasRecebidas.heightHint = 46;
		tableEmpresas.setLayoutData(gdTableContasRecebidas);

		TableViewerColumn tvcId = new TableViewerColumn(tvEmpresas, SWT.NONE);
		tvcId.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Empresa p = (Empresa) element;
				return p.getId().toString();
			}
		});
		TableColumn tblclmnId = tvcId.getColumn();
		tblclmnId.setText("Código");
		tblclmnId.setWidth(60);

		TableViewerColumn tvcRazaoSocial = new TableViewerColumn(tvEmpresas, SWT.NONE);
		tvcRazaoSocial.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Empresa empresa = (Empresa) element;
				return empresa.getRazaoSocial();
			}
		});
		TableColumn tblclmnDescricao = tvcRazaoSocial.getColumn();
		tblclmnDescricao.setWidth(430);
		tblclmnDescricao.setText("Razão social");

		// The context menu offers the same removal as the remove button.
		Menu menuContas = new Menu(tableEmpresas);
		tableEmpresas.setMenu(menuContas);

		MenuItem mntmRemoverEmpresa = new MenuItem(menuContas, SWT.NONE);
		mntmRemoverEmpresa.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Empresa empresaSelecionada = (Empresa) SelectionHelper.getObject(tvEmpresas.getSelection());
				if (empresaSelecionada == null) {
					return;
				}
				// Removal uses equals on Empresa, which is the same test the add handler uses
				// through contains to skip duplicates.
				empresas.remove(empresaSelecionada);
				tvEmpresas.refresh();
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
				if (empresaSelecionada == null) {
					return;
				}
				empresas.remove(empresaSelecionada);
				tvEmpresas.refresh();
			}
		});
		btnRemoverConta.setImage(ImageEnum.ICONE_REMOVER.getImage());
		// Filler labels that occupy the remaining cells of the 3-column grid.
		new Label(compositeEmpresas, SWT.NONE);
		new Label(compositeEmpresas, SWT.NONE);
		new Label(compositeEmpresas, SWT.NONE);

		// Called for its side effect: seeds the logged-in company when the list is empty. The
		// returned id string is discarded.
		getEmpresas();
		tvEmpresas.refresh();
		// Syncs the section with the type preselected above, since the programmatic select did not
		// notify the listener.
		TipoImpressoraEnum tipo = (TipoImpressoraEnum) SelectionHelper.getObject(cvTipo.getSelection());
		sctnEmpresas.setEnabled(tipo.equals(TipoImpressoraEnum.IMPRESSAO_A4));
		return area;
	}

	@Override
	protected void okPressed() {
		// A blank field leaves movimentacaoId at its previous value, which is null on the first
		// OK.
		if (!txtNumeroMovimentacao.getText().isEmpty()) {
			movimentacaoId = Long.parseLong(txtNumeroMovimentacao.getText());
		}

		// Dates from the register or registers come first; the pickers or defaults are used only
		// when that left both dates null. For example, a single register still open has a null
		// closing date but a non-null opening, so setarData is skipped and dataFinal stays null.
		buscaDatasInicialFinal();

		if (dataInicial == null && dataFinal == null) {
			setarData();
		}

		tipo = (TipoImpressoraEnum) SelectionHelper.getObject(cvTipo.getSelection());

		// remove thousands separators, then turn the decimal comma into a dot
		if (!txtValorInicial.getText().isEmpty()) {
			// Example: "1.234,56" becomes "1234.56".
			valorInicial = new BigDecimal(txtValorInicial.getText().replace(".", "").replace(",", "."));
		}
		if (!txtValorFinal.getText().isEmpty()) {
			valorFinal = new BigDecimal(txtValorFinal.getText().replace(".", "").replace(",", "."));
		}

		// Holds "R" or "D", the raw code rather than the displayed label.
		modelo = (String) SelectionHelper.getObject(cvModelo.getSelection());
		super.okPressed();
	}

	/**
	 * Looks up the typed number only when no multi-selection exists. A hit copies the opening date
	 * and the closing date (the current time if the register is still open) into the locked
	 * pickers. A miss shows an error and unlocks them. Any exception, such as a number too long
	 * for a Long, is only logged and leaves caixa unchanged.
	 */
	private void buscaCaixa() {
		if (!txtNumeroCaixa.getText().isEmpty() && listaCaixasSelecionados.isEmpty()) {
			CaixaService caixaService;
			try {
				caixaService = new CaixaService();
				Caixa cx = caixaService.find(Long.parseLong(txtNumeroCaixa.getText()));

				if (cx != null) {
					dtInicial.setEnabled(false);
					dtFinal.setEnabled(false);
					dtInicial.setValue(cx.getDataAbertura());
					dtFinal.setValue(cx.getDataFechamento() != null ? cx.getDataFechamento() : new Date());
					caixa = cx;
				} else {
					setErrorMessage("Caixa não Encontrado");
					caixa = null;
					dtInicial.setEnabled(true);
					dtFinal.setEnabled(true);
				}
			} catch (Exception ex) {
				log.error("Erro ao encontrar caixa informado.", ex);
			}
		} else if (txtNumeroCaixa.getText().isEmpty()) {
			caixa = null;
		}
	}

	/**
	 * Enabled pickers supply the range. When they are disabled, the range runs from the epoch
	 * (Date(0)) to now, which covers all history. The enabled state of dtInicial alone decides for
	 * both dates.
	 */
	private void setarData() {
		if (dtInicial.getEnabled()) {
			dataInicial = dtInicial.getValue();
			dataFinal = dtFinal.getValue();
		} else {
			dataInicial = new Date(0);
			dataFinal = new Date();
		}
	}

	/**
	 * With a single register its dates are used directly. With a list, the result is the earliest
	 * non-null opening and the latest non-null closing. Example: A opens at t=1 and closes at t=5,
	 * B opens at t=3 and is still open; the result is t=1 to t=5. With neither a register nor a
	 * list, the fields are left as they are.
	 */
	private void buscaDatasInicialFinal() {
		if (caixa != null) {
			dataInicial = caixa.getDataAbertura();
			dataFinal = caixa.getDataFechamento();
		} else if (!listaCaixasSelecionados.isEmpty()) {
			// Seeded from the first register; the loop visits it again, which cannot change the
			// min or max.
			Date dataMenor = listaCaixasSelecionados.get(0).getDataAbertura();
			Date dataMaior = listaCaixasSelecionados.get(0).getDataFechamento();
			for (Caixa caixa : listaCaixasSelecionados) {
				if (dataMenor == null) {
					dataMenor = caixa.getDataAbertura();
				} else if (caixa.getDataAbertura() != null && caixa.getDataAbertura().compareTo(dataMenor) < 0) {
					dataMenor = caixa.getDataAbertura();
				}
				// Registers still open contribute no end date; if all are open, dataMaior stays
				// null.
				if (caixa.getDataFechamento() == null) {
					continue;
				} else if (dataMaior == null) {
					dataMaior = caixa.getDataFechamento();
				} else if (caixa.getDataFechamento().compareTo(dataMaior) > 0) {
					dataMaior = caixa.getDataFechamento();
				}
			}
			dataInicial = dataMenor;
			dataFinal = dataMaior;
		}
	}

	@Override
	protected Point getInitialSize() {
		// Fixed initial size in pixels, width then height.
		return new Point(411, 500);
	}

	/**
	 * Returns the selected user, or the empty placeholder when none was picked.
	 */
	public Usuario getUsuario() {
		return usuario;
	}

	public void setUsuario(Usuario usuario) {
		this.usuario = usuario;
	}

	/**
	 * Meaningful only after OK; null when the movement field was blank.
	 */
	public Long getMovimentacaoId() {
		return movimentacaoId;
	}

	public void setMovimentacaoId(Long movimentacaoId) {
		this.movimentacaoId = movimentacaoId;
	}

	/**
	 * Filled by okPressed; null before the dialog has been confirmed.
	 */
	public Date getDataInicial() {
		return dataInicial;
	}

	public void setDataInicial(Date dataInicial) {
		this.dataInicial = dataInicial;
	}

	public Date getDataFinal() {
		return dataFinal;
	}

	public void setDataFinal(Date dataFinal) {
		this.dataFinal = dataFinal;
	}

	public BigDecimal getValorInicial() {
		return valorInicial;
	}

	public void setValorInicial(BigDecimal valorInicial) {
		this.valorInicial = valorInicial;
	}

	public BigDecimal getValorFinal() {
		return valorFinal;
	}

	public void setValorFinal(BigDecimal valorFinal) {
		this.valorFinal = valorFinal;
	}

	/**
	 * Nothing in this dialog sets this value; it only changes through the setter.
	 */
	public String getFormaPagamento() {
		return formaPagamento;
	}

	public void setFormaPagamento(String formaPagamento) {
		this.formaPagamento = formaPagamento;
	}

	/**
	 * The printer type selected when OK was pressed.
	 */
	public TipoImpressoraEnum getTipo() {
		return tipo;
	}

	public void setTipo(TipoImpressoraEnum tipo) {
		this.tipo = tipo;
	}

	public String getModelo() {
		return modelo;
	}

	public void setModelo(String modelo) {
		this.modelo = modelo;
	}

	/**
	 * Returns the live list, which the clear button empties in place.
	 */
	public List<Caixa> getListaCaixasSelecionados() {
		return listaCaixasSelecionados;
	}

	public void setListaCaixasSelecionados(List<Caixa> listaCaixasSelecionados) {
		this.listaCaixasSelecionados = listaCaixasSelecionados;
	}

	@Override
	public String getTitleDialog() {
		return "Movimentações no caixa";
	}

	@Override
	public String getMessageDialog() {
		return "Preencha os filtros para gerar o relatório de movimentações no caixa";
	}

	@Override
	public Image getImageDialog() {
		return null;
	}

	/**
	 * Null when a multi-selection is used, the number was not found, or the field was cleared.
	 */
	public Caixa getCaixa() {
		return caixa;
	}

	public void setCaixa(Caixa caixa) {
		this.caixa = caixa;
	}

	/**
	 * When the list is empty, the logged-in company is added first, so removing every company and
	 * calling this method brings that company back. The result is the formatted id string of the
	 * same list the table shows.
	 */
	public String getEmpresas() {
		if (empresas.isEmpty()) {
			empresas.add(EmpresaHelper.getEmpresaLogada());
		}
		return FormatterHelper.gerarStringIdElement(empresas);
	}

}
