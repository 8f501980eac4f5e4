/*
 * Lets the user pick receivable accounts and settle them with one received cheque, then persists
 * the settlement, the cheque's new status and any resulting records. The add button opens a
 * selection dialog and keeps a running total in valorTotalContas, shown beside the cheque value.
 * On OK, one account goes through baixarSomenteUmaConta; several go through the same-customer
 * check and then baixarContaAgrupada. Each path compares the cheque value with the account total
 * and splits into three cases: equal amounts, a shortfall (a new account holds the remainder) or
 * an excess (change paid out of the cash register). The shared flag contasBaixadas decides whether
 * the dialog closes.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.services.ChequeRecebidoService;
import br.com.velvonor.ecf.aplicacao.services.ContasAgrupadasService;
import br.com.velvonor.ecf.aplicacao.services.DuplicataPagaNotaService;
import br.com.velvonor.ecf.aplicacao.services.HistoricoMovimentacaoChequeService;
import br.com.velvonor.ecf.aplicacao.services.MovimentacaoCaixaService;
import br.com.velvonor.ecf.aplicacao.services.OrigemService;
import br.com.velvonor.ecf.aplicacao.services.SituacaoChequeService;
import br.com.velvonor.ecf.aplicacao.viewmodel.ContaPagarReceberViewModel;
import br.com.velvonor.ecf.dominio.modelo.chequeRecebido.ChequeRecebido;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContasAgrupadas;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.historico.HistoricoContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.historico.TipoAlteracaoContaPagarReceberEnum;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.duplicata.DuplicataPagaNota;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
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
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

public class BaixarContaChequeRecebidoDialog extends VelvonorDialog {
	/**
	 * Orders accounts by ascending due date; baixarContaAgrupada reverses the sorted list, so the
	 * latest due date comes first. A null due date on either side makes compareTo throw
	 * NullPointerException.
	 */
	public class CustomComparatorContaPagarReceber implements Comparator<ContaPagarReceber> {

		@Override
		public int compare(ContaPagarReceber o1, ContaPagarReceber o2) {
			return o1.getDataVencimento().compareTo(o2.getDataVencimento());
		}
	}

	/**
	 * Toolkit bound to the default display; it builds the section and composites and paints their
	 * borders.
	 */
	protected final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Live list used as the table viewer's input: add, remove and the sort in baixarContaAgrupada
	 * all change the same instance, and a refresh shows each change.
	 */
	private List<ContaPagarReceber> contasReceber = Lists.newArrayList();
	private ChequeRecebidoService service = new ChequeRecebidoService();
	private ContaPagarReceberViewModel contaPagarReceberViewModel = new ContaPagarReceberViewModel();
	private ContasAgrupadasService contasAgrupadasService = new ContasAgrupadasService();
	private MovimentacaoCaixaService serviceCaixa = new MovimentacaoCaixaService();
	private TableViewer tvContasReceber;
	private Button btnAdicionarConta;
	/**
	 * Running sum of getValor() over contasReceber, raised on add and lowered on remove; it is not
	 * recomputed from the list, so every list change must go through those two handlers.
	 */
	private BigDecimal valorTotalContas = BigDecimal.ZERO;
	private Text txtTotalContas;
	private MenuItem mntmReparcelar;
	/**
	 * Working balance shared by baixarContaAgrupada and baixarContas, and each resets it to the
	 * cheque value before use; the parameter of gerarContaReparcelamento with the same name hides
	 * it.
	 */
	private BigDecimal valorRestante;
	private Text txtTotalReparcelar;
	/**
	 * Reset to false by okPressed and set to true only at the end of baixarConta and baixarContas,
	 * so every early return in the settlement paths leaves the dialog open.
	 */
	private boolean contasBaixadas;

	public BaixarContaChequeRecebidoDialog() {
	}

	/**
	 * Every later amount comparison reads the cheque back from the service, so this constructor
	 * must run before createDialogArea, which formats the cheque value.
	 */
	public BaixarContaChequeRecebidoDialog(ChequeRecebido cheque) {
		this.service.setChequeRecebido(cheque);
		setShellStyle(ShellHelper.getModalShell().getStyle());
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		final Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		container.setLayout(new GridLayout(5, false));
		GridData gdContainer = new GridData(GridData.FILL_BOTH);
		gdContainer.heightHint = 11;
		container.setLayoutData(gdContainer);

		Section sctnContas = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnContas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1));
		formToolkit.paintBordersFor(sctnContas);
		sctnContas.setText("Contas a receber");
		sctnContas.setExpanded(true);

		Composite compositeContas = formToolkit.createComposite(sctnContas, SWT.NONE);
		formToolkit.paintBordersFor(compositeContas);
		sctnContas.setClient(compositeContas);
		compositeContas.setLayout(new GridLayout(3, false));

		// The add button lives in the first cell of the 3-column grid, beside the table that spans
		// two columns and two rows.
		btnAdicionarConta = new Button(compositeContas, SWT.NONE);
		btnAdicionarConta.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The current list is passed to the selection dialog; a null or empty result adds
				// nothing, but the total text and the limit check below still run.
				List<ContaPagarReceber> contas = DialogHelper.openSelecaoContasReceber(contasReceber);
				if (contas != null && !contas.isEmpty()) {
					for (ContaPagarReceber conta : contas) {
						contasReceber.add(conta);
						// Example: cheque 100, accounts 60 and 70 are picked, so the total is 130,
						// "Total reparcelar" shows 30 and the add button is disabled.
						valorTotalContas = valorTotalContas.add(conta.getValor());
					}
					tvContasReceber.refresh();
					buttonOk.setEnabled(true);

					// Only an excess updates the reparcelar text; an equal or lower total leaves
					// whatever was shown before.
					if (valorTotalContas.compareTo(service.getChequeRecebido().getValor()) > 0) {
						txtTotalReparcelar.setText(DecimalFormat.getCurrencyInstance().format(
								valorTotalContas.subtract(service.getChequeRecebido().getValor())));
					}
				}

				txtTotalContas.setText(DecimalFormat.getCurrencyInstance().format(valorTotalContas));

				// Once the accounts cover the cheque, no more can be added; removerConta turns the
				// button back on when the total drops to the cheque value or below.
				if (valorTotalContas.compareTo(service.getChequeRecebido().getValor()) >= 0) {
					btnAdicionarConta.setEnabled(false);
				}
			}
		});
		btnAdicionarConta.setImage(ResourceManager.getPluginImage("funcoes/plus16.png"));
		tvContasReceber = new TableViewer(compositeContas, SWT.BORDER | SWT.FULL_SELECTION);
		Table tableContasReceber = tvContasReceber.getTable();
		tableContasReceber.setLinesVisible(true);
		tableContasReceber.setHeaderVisible(true);

		tvContasReceber.setContentProvider(ArrayContentProvider.getInstance());
		// Passing the list itself lets tvContasReceber.refresh() show in-place adds without a new
		// setInput.
		tvContasReceber.setInput(contasReceber);
		GridData gdTableContasRecebidas = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 2);
		gdTableContasRecebidas.widthHint = 408;
		gdTableContasRecebidas.heightHint = 46;
		tableContasReceber.setLayoutData(gdTableContasRecebidas);

		TableViewerColumn tvcDescricao = new TableViewerColumn(tvContasReceber, SWT.NONE);
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((ContaPagarReceber) element).getTipoDescricaoValor();
			}
		});
		TableColumn tblclmnDescricao = tvcDescricao.getColumn();
		tblclmnDescricao.setWidth(440);
		tblclmnDescricao.setText("Descrição");

		// The status column reads the reparcelar flag, which the context menu, baixarContaAgrupada
		// or cancelPressed can change.
		TableViewerColumn tvcReparcelamento = new TableViewerColumn(tvContasReceber, SWT.NONE);
		tvcReparcelamento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				if (((ContaPagarReceber) element).isReparcelar())
					return "Reparcelar";
				return "";
			}
		});
		TableColumn tblclmnReparcelamento = tvcReparcelamento.getColumn();
		tblclmnReparcelamento.setText("Status");
		tblclmnReparcelamento.setWidth(80);

		Menu menuContas = new Menu(tableContasReceber);
		tableContasReceber.setMenu(menuContas);

		mntmReparcelar = new MenuItem(menuContas, SWT.NONE);
		mntmReparcelar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Flags the selected account as the one that takes the shortfall. The menu item is
				// then disabled and no shown code enables it again, so the menu can flag only one
				// account per dialog.
				ContaPagarReceber contaSelecionada = (ContaPagarReceber) SelectionHelper.getObject(tvContasReceber.getSelection());
				if (contaSelecionada != null) {
					contaSelecionada.setReparcelar(true);
					mntmReparcelar.setEnabled(false);
					tvContasReceber.refresh();
					txtTotalReparcelar.setText("R$0,00");
				}
			}
		});
		mntmReparcelar.setImage(ResourceManager.getPluginImage("funcoes/param-1-16.png"));
		mntmReparcelar.setText("Reparcelar");

		Button btnRemoverConta = new Button(compositeContas, SWT.NONE);
		btnRemoverConta.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, true, 1, 1));
		btnRemoverConta.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				removerConta();
			}
		});
		btnRemoverConta.setImage(ResourceManager.getPluginImage("funcoes/deletarCancelar16.png"));
		// Empty labels fill unused cells so each label and text pair lines up in the 3-column
		// grid.
		new Label(compositeContas, SWT.NONE);

		Label lblValorDoCheque = new Label(compositeContas, SWT.NONE);
		lblValorDoCheque.setFont(SWTResourceManager.getFont("Ubuntu", 11, SWT.BOLD));
		lblValorDoCheque.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblValorDoCheque.setText("Valor do cheque:");

		// Read-only display of the cheque value, formatted as currency for the default locale.
		Text txtTotalCheque = new Text(compositeContas, SWT.BORDER);
		txtTotalCheque.setFont(SWTResourceManager.getFont("Ubuntu", 11, SWT.BOLD));
		txtTotalCheque.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		txtTotalCheque.setEnabled(false);
		txtTotalCheque.setText(DecimalFormat.getCurrencyInstance().format(service.getChequeRecebido().getValor()));
		new Label(compositeContas, SWT.NONE);

		Label lblTotalDasContas = new Label(compositeContas, SWT.NONE);
		lblTotalDasContas.setFont(SWTResourceManager.getFont("Ubuntu", 11, SWT.BOLD));
		lblTotalDasContas.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1));
		lblTotalDasContas.setText("Total contas:");

		// Read-only total, refreshed by the add handler and by removerConta.
		txtTotalContas = new Text(compositeContas, SWT.NONE);
		txtTotalContas.setFont(SWTResourceManager.getFont("Ubuntu", 11, SWT.BOLD));
		GridData gdLblTotal = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		gdLblTotal.widthHint = 116;
		txtTotalContas.setLayoutData(gdLblTotal);
		txtTotalContas.setEnabled(false);
		txtTotalContas.setText(DecimalFormat.getCurrencyInstance().format(valorTotalContas));
		new Label(compositeContas, SWT.NONE);

		Label lblTotalReparcelar = new Label(compositeContas, SWT.NONE);
		lblTotalReparcelar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblTotalReparcelar.setText("Total reparcelar:");
		lblTotalReparcelar.setFont(SWTResourceManager.getFont("Ubuntu", 11, SWT.BOLD));
		formToolkit.adapt(lblTotalReparcelar, true, true);

		// Starts at zero and shows valorTotalContas minus the cheque value whenever the accounts
		// exceed the cheque.
		txtTotalReparcelar = new Text(compositeContas, SWT.NONE);
		txtTotalReparcelar.setText("R$0,00");
		txtTotalReparcelar.setFont(SWTResourceManager.getFont("Ubuntu", 11, SWT.BOLD));
		txtTotalReparcelar.setEnabled(false);
		txtTotalReparcelar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtTotalReparcelar, true, true);

		// OK stays disabled until the add handler gets at least one account.
		disableButtonOk();

		return area;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(610, 420);
	}

	@Override
	protected void okPressed() {
		if (contasReceber == null || contasReceber.isEmpty())
			setErrorMessage("Selecione pelo uma conta a receber!");
		else {
			contasBaixadas = false;
			if (contasReceber.size() == 1) {
				baixarSomenteUmaConta();
			} else {
				// Several accounts must belong to one customer or supplier before they can be
				// grouped; verificarContasMesmoCliente has already notified the user when it
				// fails.
				IStatus verificarContasMesmoCliente = verificarContasMesmoCliente();
				if (!verificarContasMesmoCliente.isOK())
					return;
				baixarContaAgrupada();
			}
			if (!contasBaixadas)
				return;
			super.okPressed();
		}
	}

	@Override
	protected void cancelPressed() {
		for (ContaPagarReceber conta : contasReceber) {
			conta.setReparcelar(false);
		}
		super.cancelPressed();
	}

	/**
	 * Settles the only listed account, choosing the branch by comparing the account value with the
	 * cheque value.
	 */
	private void baixarSomenteUmaConta() {
		ContaPagarReceber contaBaixar = contasReceber.get(0);
		// Equal amounts: the cheque pays the account in full, and a BAIXA_TOTAL history entry is
		// added before baixarConta persists it.
		if (contaBaixar.getValor().compareTo(service.getChequeRecebido().getValor()) == 0) {
			contaBaixar.setValorPago(service.getChequeRecebido().getValor());
			contaBaixar.setDataPagamento(new Date());

			HistoricoContaPagarReceber historico = new HistoricoContaPagarReceber(contaBaixar,
					TipoAlteracaoContaPagarReceberEnum.BAIXA_TOTAL);
			historico.setDescricao(String.format("Baixa integral da conta utilizando o cheque %s",
					service.getChequeRecebido().getNumValorData()));
			contaBaixar.addHistorico(historico);

			baixarConta(contaBaixar);
			contaPagarReceberViewModel.gerarRecibo(contaBaixar, null);
		} else if (contaBaixar.getValor().compareTo(service.getChequeRecebido().getValor()) > 0) {
			if (MessageHelper.openQuestionYesNo(
					"Valor do cheque insuficiente para baixar conta!\nDeseja gerar outra conta com o valor restante não baixado?") != IDialogConstants.YES_ID) {
				NotifierHelper.notifyErro("Ocorreu um erro", "Valor do cheque insuficiente para baixar conta selecionada.");
				return;
			}
			ContaPagarReceber contaReparcela = gerarContaReparcelamento(contaBaixar,
					contaBaixar.getValor().subtract(service.getChequeRecebido().getValor()));
			contaBaixar.setValorPago(service.getChequeRecebido().getValor());
			HistoricoContaPagarReceber historico = new HistoricoContaPagarReceber(contaBaixar,
					TipoAlteracaoContaPagarReceberEnum.BAIXA_PARCIAL);
			historico.setDescricao(String.format(
					"Baixa parcial no valor de %s utilizando o cheque %s, originando a conta Nº%s com o valor restante",
					service.getChequeRecebido().getValor(), service.getChequeRecebido().getNumValorData(),
					contaReparcela.getNumeroDocumento()));
			contaBaixar.addHistorico(historico);

			baixarConta(contaBaixar);
			contaPagarReceberViewModel.gerarRecibo(contaBaixar, null);
		} else if (contaBaixar.getValor().compareTo(service.getChequeRecebido().getValor()) < 0) {
			if (MessageHelper.openQuestionYesNo(
					"Valor do cheque é maior que o valor da conta.\nDeseja dar o troco do valor restante do cheque?") != IDialogConstants.YES_ID) {
				NotifierHelper.notifyErro("Ocorreu um erro",
						"Valor do cheque maior que a conta selecionada. Selecione outra conta ou devolva o troco!");
				return;
			}

			// The cash on hand across payment forms must cover the change (cheque minus account
			// value) before anything is persisted.
			if (serviceCaixa.getTotalEmCaixaFormas()
					.compareTo(service.getChequeRecebido().getValor().subtract(contaBaixar.getValor())) < 0) {
				MessageHelper.openError("O caixa não possui dinheiro suficiente para pagar o troco.");
				return;
			}

			String obs = new StringBuilder("Troco referente ao pagamento de conta Nº ")
					.append(contaBaixar.getNumeroDocumento()).append(" com cheque ")
					.append(service.getChequeRecebido().getNumero()).append(" cujo valor é maior que o valor da conta.")
					.toString();

			// valorPago is set to the full cheque value, above the account value, so baixarConta
			// records the change as juros on any duplicata.
			contaBaixar.setTroco(service.getChequeRecebido().getValor().subtract(contaBaixar.getValor()));
			contaBaixar.setValorPago(service.getChequeRecebido().getValor());

			HistoricoContaPagarReceber historico = new HistoricoContaPagarReceber(contaBaixar,
					TipoAlteracaoContaPagarReceberEnum.BAIXA_TOTAL);
			historico.setDescricao(String.format(
					"Baixa integral da conta utilizando o cheque %s, gerando troco de %s",
					service.getChequeRecebido().getNumValorData(),
					NumberFormat.getCurrencyInstance().format(contaBaixar.getTroco())));
			contaBaixar.addHistorico(historico);

			baixarConta(contaBaixar);

			// After saving, a new cash service is created and the account is reloaded by id, so
			// the change movement and the receipt use the instance returned by find.
			serviceCaixa = new MovimentacaoCaixaService();
			contaBaixar = contaPagarReceberViewModel.find(contaBaixar.getId());
			serviceCaixa.gerarMovimentacaoPagarTroco(obs, contaBaixar.getTroco(), contaBaixar, null);

			contaPagarReceberViewModel.gerarRecibo(contaBaixar, null);
		}
	}

	/**
	 * Settles two or more accounts against the cheque, choosing the branch by comparing
	 * valorTotalContas with the cheque value.
	 */
	private void baixarContaAgrupada() {
		if (valorTotalContas.compareTo(service.getChequeRecebido().getValor()) == 0) {
			baixarContas(contasReceber, null, null);
			contaPagarReceberViewModel.gerarRecibo(null, contasAgrupadasService.getContasAgrupadas());
		} else if (valorTotalContas.compareTo(service.getChequeRecebido().getValor()) > 0) {
			ContaPagarReceber contaPassivelBaixa = null;
			for (ContaPagarReceber c : contasReceber) {
				if (c.getValor().compareTo(service.getChequeRecebido().getValor()) == 0) {
					contaPassivelBaixa = c; // se existir uma conta no mesmo
											// valor do cheque, não pode
											// agrupar, somente esta conta
											// deve ser baixada.
					break;
				}
			}

			if (contaPassivelBaixa != null) {
				// MessageHelper.openQuestionYesNo returns YES_ID for yes, and any other answer aborts.
				// The same convention is used for every question in this class.
				int res = MessageHelper.openQuestionYesNo(String.format(
						"A conta Nº%s possui o mesmo valor do cheque (%s). %nPara realizar a baixa corretamente, somente esta conta deverá ser baixada.%nDeseja baixar somente esta conta?",
						contaPassivelBaixa.getNumeroDocumento(),
						NumberFormat.getCurrencyInstance().format(service.getChequeRecebido().getValor())));
				if (res != IDialogConstants.YES_ID) {
					NotifierHelper.notifyWarn("Verifique as contas",
							"Existe uma conta com o mesmo valor do cheque impossibilitando a baixa agrupada!");
					return;
				}
				contaPassivelBaixa.setValorPago(service.getChequeRecebido().getValor());
				contaPassivelBaixa.setDataPagamento(new Date());

				HistoricoContaPagarReceber historico = new HistoricoContaPagarReceber(contaPassivelBaixa,
						TipoAlteracaoContaPagarReceberEnum.BAIXA_TOTAL);
				historico.setDescricao(String.format("Baixa integral da conta utilizando o cheque %s",
						service.getChequeRecebido().getNumValorData()));
				contaPassivelBaixa.addHistorico(historico);

				baixarConta(contaPassivelBaixa);
				contaPagarReceberViewModel.gerarRecibo(contaPassivelBaixa, null);
			} else {
				if (MessageHelper.openQuestionYesNo(
						"Valor do cheque insuficiente para baixar as contas!\nDeseja gerar outra conta com o valor restante não baixado?") != IDialogConstants.YES_ID) {
					NotifierHelper.notifyErro("Ocorreu um erro",
							"Valor do cheque insuficiente para baixar conta selecionada.");
					return;
				}

				// Works out which account takes the shortfall: values of accounts already flagged
				// are taken off first, then the whole list is walked in order of latest due date
				// first.
				valorRestante = service.getChequeRecebido().getValor();
				ContaPagarReceber contaReparcelar = null;
				Collections.sort(contasReceber, new CustomComparatorContaPagarReceber());
				Collections.reverse(contasReceber);
				for (ContaPagarReceber c : contasReceber) {
					if (c.isReparcelar()) {
						contaReparcelar = c;
						// With several flagged accounts, contaReparcelar ends up as the last one
						// in sorted order.
						valorRestante = valorRestante.subtract(c.getValor());
					}
				}

				// Example with nothing flagged: cheque 100, A (later due) 70, B 60; 100-70=30,
				// then 30-60=-30, so B is flagged. If B is already flagged: 100-60=40, then
				// 40-70=-30 at A (skipped, not B), then -90 at B, which matches and stops the
				// walk.
				for (ContaPagarReceber c : contasReceber) {
					valorRestante = valorRestante.subtract(c.getValor());
					if (valorRestante.compareTo(BigDecimal.ZERO) < 0) {
						if (contaReparcelar == null) {
							c.setReparcelar(true);
							break;
						} else if (contaReparcelar.getId().equals(c.getId())) {
							c.setReparcelar(true);
							break;
						}
					}
				}

				// The first flagged account in the sorted list becomes the origin of the new
				// account.
				ContaPagarReceber contaOrigem = null;
				for (ContaPagarReceber c : contasReceber) {
					if (c.isReparcelar()) {
						contaOrigem = c;
						break;
					}
				}

				// Guard for a list with no flagged account; nothing has been persisted yet at this
				// point.
				if (contaOrigem == null) {
					NotifierHelper.notifyErro("Ocorreu um erro", "Selecione uma das contas para ser reparcelada");
					return;
				}
				// The new account holds the whole excess, e.g. total 130 and cheque 100 give 30.
				ContaPagarReceber contaReparcela = gerarContaReparcelamento(contaOrigem,
						valorTotalContas.subtract(service.getChequeRecebido().getValor()));
				baixarContas(contasReceber, null, contaReparcela);
				contaPagarReceberViewModel.gerarRecibo(null, contasAgrupadasService.getContasAgrupadas());
			}
		} else if (valorTotalContas.compareTo(service.getChequeRecebido().getValor()) < 0) {

			if (MessageHelper.openQuestionYesNo(
					"O valor do cheque é maior que o valor total das contas.\nDeseja dar o troco do valor restante do cheque?") != IDialogConstants.YES_ID) {
				NotifierHelper.notifyErro("Ocorreu um erro",
						"Valor do cheque maior que a contas selecionadas. Selecione outra conta ou devolva o troco!");
				return;
			} else {
				if (serviceCaixa.getTotalEmCaixaFormas()
						.compareTo(service.getChequeRecebido().getValor().subtract(valorTotalContas)) < 0) {
					NotifierHelper.notifyErro("Ocorreu um erro", "O caixa não possui dinheiro suficiente para pagar o troco.");
					return;
				}
			}

			BigDecimal troco = service.getChequeRecebido().getValor().subtract(valorTotalContas);
			// The change is stored on the grouped record through agruparContas and is quoted in
			// each account's history.
			baixarContas(contasReceber, troco, null);
			String obs = new StringBuilder("Troco referente ao pagamento de contas, com cheque ")
					.append(service.getChequeRecebido().getNumero()).append(" cujo valor é maior que o valor das contas.")
					.toString();

			// A new cash service instance makes the change movement, linked to the grouped record
			// rather than to a single account.
			serviceCaixa = new MovimentacaoCaixaService();
			serviceCaixa.gerarMovimentacaoPagarTroco(obs, troco, null, contasAgrupadasService.getContasAgrupadas());

			contaPagarReceberViewModel.gerarRecibo(null, contasAgrupadasService.getContasAgrupadas());
		}
	}

	/**
	 * Compares every pair of accounts by customer. If an account's customer is null, the checks
	 * that start from it are skipped. A non-null customer compared with a null one fails, assuming
	 * equals returns false for null, as its contract requires. On failure the user is notified and
	 * CANCEL_STATUS is returned.
	 */
	private IStatus verificarContasMesmoCliente() {
		for (int i = 0; i < contasReceber.size(); i++) {
			for (int j = 0; j < contasReceber.size(); j++) {
				if (contasReceber.get(i).getClienteFornecedor() != null
						&& !contasReceber.get(i).getClienteFornecedor().equals(contasReceber.get(j).getClienteFornecedor())) {
					NotifierHelper.notifyErro("Ocorreu um erro",
							"Não é possível baixar as contas. As contas devem ser do mesmo cliente/fornecedor.");
					return Status.CANCEL_STATUS;
				}
			}
		}
		return Status.OK_STATUS;
	}

	/**
	 * Splits the cheque value across the accounts in list order, writes duplicata payments, builds
	 * and saves the grouped record, then links each account to it with a history entry. Finally
	 * the cheque is set to A_COMPENSAR.
	 */
	private void baixarContas(List<ContaPagarReceber> contas, BigDecimal troco, ContaPagarReceber contaNovaReparcela) {
		DuplicataPagaNotaService serviceDpn = new DuplicataPagaNotaService();
		valorRestante = service.getChequeRecebido().getValor();

		for (ContaPagarReceber conta : contas) {
			conta.setDataPagamento(new Date());
			// Starts from full payment; the branches below lower it when the cheque does not cover
			// the account.
			conta.setValorPago(conta.getValor());

			// The account marked for reparcelamento takes what the cheque leaves after the other
			// accounts, between zero and its own value, wherever it stands in the list. Its valorPago
			// can therefore fall below its valor, and that difference is then recorded as desconto on
			// the duplicata.
			if (conta.isReparcelar()) {
				// Example: cheque 100, A 70, B 60 flagged: the other accounts sum to 70 and
				// 100-70=30, which the clamp keeps at 30, so B is paid 30 and its duplicata gets a
				// desconto of 30.
				BigDecimal valorOutras = BigDecimal.ZERO;
				for (ContaPagarReceber outra : contas)
					if (outra != conta)
						valorOutras = valorOutras.add(outra.getValor());
				conta.setValorPago(service.getChequeRecebido().getValor().subtract(valorOutras).max(BigDecimal.ZERO).min(conta.getValor()));
				valorRestante = valorRestante.subtract(conta.getValorPago());
			} else if (valorRestante.compareTo(BigDecimal.ZERO) <= 0)
				conta.setValorPago(BigDecimal.ZERO);
			else if (conta.getValor().compareTo(valorRestante) <= 0) {
				conta.setValorPago(conta.getValor());
				valorRestante = valorRestante.subtract(conta.getValor());
			} else {
				conta.setValorPago(valorRestante);
				valorRestante = valorRestante.subtract(conta.getValor());
			}

			conta.setChequeRecebido(service.getChequeRecebido());
			// valorPago here is never above valor (full, clamped, partial or zero), so the juros
			// recorded below is always zero and only desconto can be positive.
			if (conta.getDuplicataNota() != null) {
				DuplicataPagaNota dpn = new DuplicataPagaNota();
				dpn.setDuplicata(conta.getDuplicataNota());
				dpn.setDataPagamento(new Date());
				dpn.setValorRecebido(conta.getValorPago());

				if (conta.getValorPago().compareTo(conta.getValor()) < 0)
					dpn.setValorDesconto(conta.getValor().subtract(conta.getValorPago()));
				else
					dpn.setValorDesconto(BigDecimal.ZERO);

				if (conta.getValorPago().compareTo(conta.getValor()) > 0)
					dpn.setValorJuros(conta.getValorPago().subtract(conta.getValor()));
				else
					dpn.setValorJuros(BigDecimal.ZERO);

				serviceDpn.salvar(dpn);
			}
		}

		// The grouped record is built after the loop so its sums use the final valorPago values,
		// and it is saved before the accounts reference it.
		contasAgrupadasService.setContasAgrupadas(agruparContas(troco));
		contasAgrupadasService.salvar();

		for (ContaPagarReceber conta : contas) {
			conta.setContaAgrupada(contasAgrupadasService.getContasAgrupadas());

			HistoricoContaPagarReceber historico;
			// A flagged account gets BAIXA_PARCIAL only when a new account exists. On the
			// equal-amount path a flagged account falls through to a plain BAIXA_AGRUPADA entry.
			if (conta.isReparcelar() && contaNovaReparcela != null) {
				historico = new HistoricoContaPagarReceber(conta, TipoAlteracaoContaPagarReceberEnum.BAIXA_PARCIAL);
				historico.setDescricao(String.format(
						"Baixa parcial da conta agrupada no valor de %s utilizando o cheque %s, originando a conta Nº%s com o valor restante.",
						NumberFormat.getCurrencyInstance().format(contasAgrupadasService.getContasAgrupadas().getValorTotalPago()),
						service.getChequeRecebido().getNumValorData(), contaNovaReparcela.getNumeroDocumento()));

			} else if (troco != null) {
				historico = new HistoricoContaPagarReceber(conta, TipoAlteracaoContaPagarReceberEnum.BAIXA_AGRUPADA);
				historico.setDescricao(String.format(
						"Baixa integral da conta no %s no valor de %s utilizando o cheque %s, gerando troco de %s",
						contasAgrupadasService.getContasAgrupadas().getObservacao(),
						NumberFormat.getCurrencyInstance().format(contasAgrupadasService.getContasAgrupadas().getValorTotalPago()),
						service.getChequeRecebido().getNumValorData(), NumberFormat.getCurrencyInstance().format(troco)));

			} else {
				historico = new HistoricoContaPagarReceber(conta, TipoAlteracaoContaPagarReceberEnum.BAIXA_AGRUPADA);
				historico.setDescricao(String.format(
						"Baixa integral da conta no %s no valor de %s utilizando o cheque %s",
						contasAgrupadasService.getContasAgrupadas().getObservacao(),
						NumberFormat.getCurrencyInstance().format(contasAgrupadasService.getContasAgrupadas().getValorTotalPago()),
						service.getChequeRecebido().getNumValorData()));
			}

			conta.addHistorico(historico);
			contaPagarReceberViewModel.salvar(conta);
		}
		// The cheque moves to A_COMPENSAR with that status's default situação, is saved, and then
		// gets a movement history entry.
		service.getChequeRecebido().setStatus(ChequeRecebido.StatusChequeRecebido.A_COMPENSAR);
		service.getChequeRecebido()
				.setSituacao(new SituacaoChequeService().getSituacaoPadrao(ChequeRecebido.StatusChequeRecebido.A_COMPENSAR));
		service.salvar();

		new HistoricoMovimentacaoChequeService().registrarHistorico(service.getChequeRecebido(), null);

		NotifierHelper.notifySuccess("Contas baixadas", "As contas foram baixadas com sucesso!");
		contasBaixadas = true;
	}

	/**
	 * Persists a single-account settlement. The duplicata payment gets desconto when valorPago is
	 * below valor and juros when it is above. Unlike baixarContas, it sets no situação on the
	 * cheque and registers no cheque movement history.
	 */
	private void baixarConta(ContaPagarReceber contaBaixar) {
		if (contaBaixar.getDuplicataNota() != null) {
			DuplicataPagaNotaService serviceDpn = new DuplicataPagaNotaService();
			DuplicataPagaNota dpn = new DuplicataPagaNota();
			dpn.setDuplicata(contaBaixar.getDuplicataNota());
			dpn.setDataPagamento(new Date());
			dpn.setValorRecebido(contaBaixar.getValorPago());

			if (contaBaixar.getValorPago().compareTo(contaBaixar.getValor()) < 0)
				dpn.setValorDesconto(contaBaixar.getValor().subtract(contaBaixar.getValorPago()));
			else
				dpn.setValorDesconto(BigDecimal.ZERO);

			if (contaBaixar.getValorPago().compareTo(contaBaixar.getValor()) > 0)
				dpn.setValorJuros(contaBaixar.getValorPago().subtract(contaBaixar.getValor()));
			else
				dpn.setValorJuros(BigDecimal.ZERO);

			serviceDpn.salvar(dpn);
		}

		// Appends to any existing note with " - ", e.g. "X - Recebimento de conta com cheque
		// pré-datado. 123"; without a pre-dated date the text is ". " followed by the number.
		contaBaixar.setObservacao(
				new StringBuilder((contaBaixar.getObservacao() != null ? contaBaixar.getObservacao() + " - " : ""))
						.append("Recebimento de conta com cheque ")
						.append(service.getChequeRecebido().getPreDatado() != null ? "pré-datado. " : ". ")
						.append(service.getChequeRecebido().getNumero()).toString());
		// Overwrites any payment date set earlier in the caller with the current time.
		contaBaixar.setDataPagamento(new Date());
		contaBaixar.setChequeRecebido(service.getChequeRecebido());
		service.getChequeRecebido().setStatus(ChequeRecebido.StatusChequeRecebido.A_COMPENSAR);
		service.salvar();

		contaPagarReceberViewModel.salvar(contaBaixar);
		NotifierHelper.notifySuccess("Conta baixada", "A conta foi baixada com sucesso!");
		contasBaixadas = true;
	}

	protected void removerConta() {
		// Only the first selected element is removed; an empty selection shows an information
		// message and changes nothing.
		IStructuredSelection selecao = (IStructuredSelection) tvContasReceber.getSelection();
		if (selecao.isEmpty()) {
			MessageHelper.openInformation("Nenhuma conta selecionado!");
		} else {
			ContaPagarReceber conta = (ContaPagarReceber) selecao.getFirstElement();
			contasReceber.remove(conta);
			tvContasReceber.setInput(contasReceber);
			tvContasReceber.refresh();

			// Example: cheque 100, total 130; removing a 70 account leaves 60, so the reparcelar
			// text resets and the add button turns back on.
			valorTotalContas = valorTotalContas.subtract(conta.getValor());
			txtTotalContas.setText(DecimalFormat.getCurrencyInstance().format(valorTotalContas));

			if (valorTotalContas.compareTo(service.getChequeRecebido().getValor()) <= 0) {
				txtTotalReparcelar.setText("R$0,00");
				btnAdicionarConta.setEnabled(true);
			} else {
				txtTotalReparcelar.setText(DecimalFormat.getCurrencyInstance()
						.format(valorTotalContas.subtract(service.getChequeRecebido().getValor())));
			}

			// With no accounts left OK is disabled again, matching the state set up in
			// createDialogArea.
			if (contasReceber.isEmpty())
				buttonOk.setEnabled(false);
		}
	}

	/**
	 * Builds the grouped record from the field contasReceber rather than a parameter. Company,
	 * customer, type, contaBaixa, date and receipt number are overwritten on each pass, so the
	 * last account's values win. Document numbers accumulate, e.g. "Agrupamento das Contas Nº 1,
	 * 2".
	 */
	private ContasAgrupadas agruparContas(BigDecimal troco) {
		ContasAgrupadas contasAgrupada = new ContasAgrupadas();
		BigDecimal valorTotalPago = BigDecimal.ZERO;

		for (ContaPagarReceber conta : contasReceber) {
			contasAgrupada.setEmpresa(conta.getEmpresa());
			contasAgrupada.setClienteFornecedor(conta.getClienteFornecedor());
			contasAgrupada.setTipo(conta.getTipo());
			contasAgrupada.setContaBaixa(conta.getContaBaixa());
			contasAgrupada.setDataBaixa(conta.getDataPagamento());
			// valorTotalContas receives the same running sum of valorPago.
			valorTotalPago = valorTotalPago.add(conta.getValorPago());
			contasAgrupada.setValorTotalPago(valorTotalPago);
			contasAgrupada.setValorTotalContas(valorTotalPago);
			contasAgrupada.setNumeroRecibo(conta.getNumeroRecibo());

			if (contasAgrupada.getObservacao() == null || contasAgrupada.getObservacao().isEmpty())
				contasAgrupada
						.setObservacao(new StringBuilder("Agrupamento das Contas Nº ").append(conta.getNumeroDocumento()).toString());
			else
				contasAgrupada.setObservacao(
						new StringBuilder(contasAgrupada.getObservacao()).append(", ").append(conta.getNumeroDocumento()).toString());
		}
		// After the loop the total paid is set to the cheque value, replacing the sum of
		// valorPago, also in the change case.
		contasAgrupada.setValorTotalPago(service.getChequeRecebido().getValor());
		contasAgrupada.setValorTotalPago(service.getChequeRecebido().getValor());
		// Wraps the note, e.g. "Recebimento de Agrupamento das Contas Nº 1, 2 com cheque
		// pré-datado. "; troco is null when no change was given.
		contasAgrupada
				.setObservacao(
						new StringBuilder("Recebimento de ").append(contasAgrupada.getObservacao()).append(" com cheque ")
								.append(service.getChequeRecebido().getPreDatado() != null ? "pré-datado. " : " ").toString());
		contasAgrupada.setTroco(troco);
		return contasAgrupada;
	}

	/**
	 * Creates and saves the account for the unpaid remainder before the settlement runs, so its
	 * document number can appear in the origin's history. The due date is the later of the
	 * origin's due date and now. Descriptive fields are copied from the origin, the origem is
	 * fetched again by its description, and the account starts as parcela 1 with the next document
	 * number.
	 */
	private ContaPagarReceber gerarContaReparcelamento(ContaPagarReceber contaOrigem, BigDecimal valorRestante) {
		ContaPagarReceber contaNova = new ContaPagarReceber();

		if (contaOrigem.getDataVencimento().compareTo(new Date()) > 0)
			contaNova.setDataVencimento(contaOrigem.getDataVencimento());
		else
			contaNova.setDataVencimento(new Date());

		contaNova.setClienteFornecedor(contaOrigem.getClienteFornecedor());
		contaNova.setContaAgrupada(contaOrigem.getContaAgrupada());
		contaNova.setDescricaoConta(contaOrigem.getDescricaoConta());
		contaNova.setDtEmissaoNfe(contaOrigem.getDtEmissaoNfe());
		contaNova.setDtEmissaoBoleto(contaOrigem.getDtEmissaoBoleto());
		contaNova.setEmpresa(contaOrigem.getEmpresa());
		contaNova.setNatureza(contaOrigem.getNatureza());
		contaNova.setGrupoDespesaReceita(contaOrigem.getGrupoDespesaReceita());
		contaNova.setNossoNumero(contaOrigem.getNossoNumero());
		contaNova.setNumeroNfe(contaOrigem.getNumeroNfe());
		contaNova.setObservacao(
				new StringBuilder("Conta gerada pois valor do cheque recebido ").append(service.getChequeRecebido().getNumConta())
						.append(" é insuficiente para quitar a conta ").append(contaOrigem.getTipoDescricaoValor()).toString());
		contaNova.setOrigem(new OrigemService().findByDescricao(contaOrigem.getOrigem().getDescricao()));
		contaNova.setTipo(contaOrigem.getTipo());
		contaNova.setParametroBoleto(contaOrigem.getParametroBoleto());
		contaNova.setNumeroDocumento(contaPagarReceberViewModel.getProximoNumDocumento());
		contaNova.setNrParcela(1);
		contaNova.setContaOrigemReparcelamento(contaOrigem);
		contaNova.setValor(valorRestante);
		contaNova.setFormaPagamento(contaOrigem.getFormaPagamento());

		HistoricoContaPagarReceber historico = new HistoricoContaPagarReceber(contaNova,
				TipoAlteracaoContaPagarReceberEnum.CONTA_CRIADA);
		historico.setDescricao(String.format(
				"Lançamento de conta provisionada oriunda de reparcelamento da conta Nº%s pois valor do cheque recebido %s é insuficiente para quitar a conta",
				contaOrigem.getNumeroDocumento(), service.getChequeRecebido().getNumConta()));
		contaNova.addHistorico(historico);

		contaPagarReceberViewModel.salvar(contaNova);

		return contaNova;
	}

	/**
	 * Title, message and image are read by the VelvonorDialog base class to fill the dialog
	 * header.
	 */
	@Override
	public String getTitleDialog() {
		return "Receber conta com cheque";
	}

	@Override
	public String getMessageDialog() {
		return "Selecione a(s) conta(s) que deseja receber com o cheque recebido";
	}

	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("cheque/cheque32.png");
	}
}
