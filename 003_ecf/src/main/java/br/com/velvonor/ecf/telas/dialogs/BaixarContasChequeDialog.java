/*
 * Builds the modal dialog that pays one or more payable accounts with a single cheque, and then
 * posts those payments. The user adds accounts to a table, can flag one of them for
 * re-installment, and picks a payment date, while running totals compare the accounts' sum with
 * the cheque's value. On OK, okPressed validates the selection, has prepararContas stamp each
 * account and work out either a new account for the shortfall or change for the excess, and asks
 * for confirmation. It then posts one account through baixarConta or several through baixarContas,
 * which groups them, saves a new account or a change movement where needed, and generates a
 * receipt. The fields totalContas, troco and contaReparcelamento carry state between these steps,
 * so the order of calls in okPressed matters.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.services.ChequeService;
import br.com.velvonor.ecf.aplicacao.services.ContasAgrupadasService;
import br.com.velvonor.ecf.aplicacao.services.DuplicataPagaNotaService;
import br.com.velvonor.ecf.aplicacao.services.HistoricoMovimentacaoChequeService;
import br.com.velvonor.ecf.aplicacao.services.MovimentacaoCaixaService;
import br.com.velvonor.ecf.aplicacao.services.OrigemService;
import br.com.velvonor.ecf.aplicacao.services.SituacaoChequeService;
import br.com.velvonor.ecf.aplicacao.viewmodel.ContaPagarReceberViewModel;
import br.com.velvonor.ecf.dominio.modelo.cheque.Cheque;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContasAgrupadas;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.historico.HistoricoContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.historico.TipoAlteracaoContaPagarReceberEnum;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.duplicata.DuplicataPagaNota;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import com.google.common.collect.Lists;
import com.ibm.icu.text.DecimalFormat;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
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
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * The cheque must be set before createDialogArea runs, because the dialog reads its value to fill
 * the read-only cheque field.
 */
public class BaixarContasChequeDialog extends VelvonorDialog {

	private Logger log = Logger.getLogger(BaixarContasChequeDialog.class);
	
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

	private ContasAgrupadasService contasAgrupadasService = new ContasAgrupadasService();

	/**
	 * This same list instance is the table's input and the working set for every total and posting
	 * step, so it is changed in place and the viewer is then refreshed.
	 */
	private List<ContaPagarReceber> contasPagar = Lists.newArrayList();

	private ChequeService service = new ChequeService();
	private SituacaoChequeService situacaoService = new SituacaoChequeService();
	private HistoricoMovimentacaoChequeService historicoService = new HistoricoMovimentacaoChequeService();
	private ContaPagarReceberViewModel contaPagarReceberViewModel = new ContaPagarReceberViewModel();

	private Cheque cheque;
	/**
	 * Recomputed only by atualizarValorTotal; prepararContas and criarContaReparcelamento read it
	 * as it stood after the last add or remove.
	 */
	private BigDecimal totalContas = BigDecimal.ZERO;
	/**
	 * Reset and possibly set by prepararContas; a positive value means the cheque exceeds the
	 * accounts' total and triggers both a confirmation prompt and a change movement.
	 */
	private BigDecimal troco = BigDecimal.ZERO;

	private TableViewer tvContasPagar;
	private Text txtTotalContas;
	private Button btnAdicionarConta;
	private MenuItem mntmReparcelar;
	private MenuItem mntmRemoverReparcelar;
	/**
	 * Reset by prepararContas and filled by criarContaReparcelamento when the accounts' total
	 * exceeds the cheque; a non-null value makes okPressed ask for confirmation and save the new
	 * account.
	 */
	private ContaPagarReceber contaReparcelamento;
	private Text txtTotalReparcelar;
	private DateChooserComboAdapter dtPagamento;

	public BaixarContasChequeDialog(Shell parentShell) {
	}

	/**
	 * Copies the modal shell's style so the dialog opens with the same window flags as the
	 * application's other modal windows.
	 */
	public BaixarContasChequeDialog(Cheque cheque) {
		this.cheque = cheque;
		setShellStyle(ShellHelper.getModalShell().getStyle());
	}

	/**
	 * Create contents of the dialog.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(new GridLayout(4, false));
		GridData gdContainer = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gdContainer.heightHint = 11;
		container.setLayoutData(gdContainer);

		Section sctnContas = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnContas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
		formToolkit.paintBordersFor(sctnContas);
		sctnContas.setText("Contas a pagar");
		sctnContas.setExpanded(true);

		Composite compositeContas = formToolkit.createComposite(sctnContas, SWT.NONE);
		formToolkit.paintBordersFor(compositeContas);
		sctnContas.setClient(compositeContas);
		// Six columns; the blank Label widgets created further down are placeholders that push the
		// totals and date widgets into the right grid cells.
		compositeContas.setLayout(new GridLayout(6, false));

		btnAdicionarConta = new Button(compositeContas, SWT.NONE);
		btnAdicionarConta.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		btnAdicionarConta.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The current list is passed to the selection dialog and any accounts it returns
				// are appended. A null or empty result leaves the list and the OK button
				// unchanged.
				List<ContaPagarReceber> contas = DialogHelper.openSelecaoContasPagar(contasPagar);
				if (contas != null && !contas.isEmpty()) {
					for (ContaPagarReceber conta : contas) {
						contasPagar.add(conta);
					}
					// OK is disabled when the dialog area is built and again when the list becomes
					// empty, so adding accounts is what enables it.
					buttonOk.setEnabled(true);
					tvContasPagar.refresh();
				}
				// Runs even when nothing was chosen, so the totals and the enabled state of the
				// add button are always recomputed after the selection dialog closes.
				atualizarValorTotal();
			}
		});
		btnAdicionarConta.setImage(ResourceManager.getPluginImage("funcoes/plus16.png"));

		tvContasPagar = new TableViewer(compositeContas, SWT.FULL_SELECTION | SWT.BORDER);
		tvContasPagar.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// Lets the context menu offer only the applicable action: an account already
				// flagged can only have the flag removed, and an unflagged one can only be
				// flagged.
				ContaPagarReceber conta = (ContaPagarReceber) SelectionHelper.getObject(tvContasPagar.getSelection());
				if (conta != null) {
					mntmReparcelar.setEnabled(!conta.isReparcelar());
					mntmRemoverReparcelar.setEnabled(conta.isReparcelar());
				}
			}
		});

		Table tblContasPagar = tvContasPagar.getTable();
		tblContasPagar.setLinesVisible(true);
		tblContasPagar.setHeaderVisible(true);

		tvContasPagar.setContentProvider(ArrayContentProvider.getInstance());
		// The viewer holds the list reference, so adding or removing accounts only needs a refresh
		// rather than a new input.
		tvContasPagar.setInput(contasPagar);
		GridData gdTable = new GridData(SWT.FILL, SWT.FILL, true, false, 5, 2);
		gdTable.widthHint = 408;
		gdTable.heightHint = 40;
		tblContasPagar.setLayoutData(gdTable);

		TableViewerColumn tvcDescricao = new TableViewerColumn(tvContasPagar, SWT.NONE);
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((ContaPagarReceber) element).getTipoDescricaoValor();
			}
		});
		TableColumn tableColumn = tvcDescricao.getColumn();
		tableColumn.setWidth(431);
		tableColumn.setText("Descrição");

		TableViewerColumn tvcReparcelamento = new TableViewerColumn(tvContasPagar, SWT.NONE);
		tvcReparcelamento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Shows the in-memory re-installment flag, which the context menu and
				// prepararContas set on the account object itself.
				if (((ContaPagarReceber) element).isReparcelar())
					return "Reparcelar";
				else
					return "";
			}
		});
		TableColumn tblclmnReparcelamento = tvcReparcelamento.getColumn();
		tblclmnReparcelamento.setText("Status");
		tblclmnReparcelamento.setWidth(80);

		// The context menu belongs to the table, so its actions always act on the table's current
		// selection.
		Menu menuContas = new Menu(tblContasPagar);
		tblContasPagar.setMenu(menuContas);

		mntmReparcelar = new MenuItem(menuContas, SWT.NONE);
		mntmReparcelar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Flags the selected account as the one that will absorb the shortfall when the
				// cheque does not cover the total.
				ContaPagarReceber contaSelecionada = (ContaPagarReceber) SelectionHelper
						.getObject(tvContasPagar.getSelection());
				if (contaSelecionada != null) {
					contaSelecionada.setReparcelar(true);
					// Once any account is flagged, verificarReparcelar returns true and the
					// Reparcelar item is disabled, so the menu can flag only one account at a
					// time.
					mntmReparcelar.setEnabled(!verificarReparcelar());
					tvContasPagar.refresh();
					// Resets the displayed re-installment total to zero; the field is written
					// again only by atualizarValorTotal or removerConta.
					txtTotalReparcelar.setText("R$0,00");
				}
			}
		});
		mntmReparcelar.setImage(ResourceManager.getPluginImage("funcoes/param-1-16.png"));
		mntmReparcelar.setText("Reparcelar");

		mntmRemoverReparcelar = new MenuItem(menuContas, SWT.NONE);
		mntmRemoverReparcelar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ContaPagarReceber contaSelecionada = (ContaPagarReceber) SelectionHelper
						.getObject(tvContasPagar.getSelection());
				// Acts only on a flagged account, then re-enables Reparcelar whenever no flagged
				// account remains in the list.
				if (contaSelecionada != null && contaSelecionada.isReparcelar()) {
					contaSelecionada.setReparcelar(false);
					// After the flag is cleared, verificarReparcelar scans the whole list, so the
					// item is re-enabled only when no other account is still flagged.
					mntmReparcelar.setEnabled(!verificarReparcelar());
					tvContasPagar.refresh();
				}
			}
		});
		mntmRemoverReparcelar.setImage(ResourceManager.getPluginImage("funcoes/param-1-16.png"));
		mntmRemoverReparcelar.setText("Remover Reparcelar");

		Button btnRemoverConta = new Button(compositeContas, SWT.NONE);
		btnRemoverConta.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// removerConta mutates the list first, and atualizarValorTotal then recomputes
				// totalContas from what remains and re-enables adding when the total falls below
				// the cheque.
				removerConta();
				atualizarValorTotal();
			}
		});
		btnRemoverConta.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, true, 1, 1));
		btnRemoverConta.setImage(ResourceManager.getPluginImage("funcoes/deletarCancelar16.png"));
		// Empty grid fillers that keep the label and date chooser in the intended columns of the
		// six-column layout.
		new Label(compositeContas, SWT.NONE);
		new Label(compositeContas, SWT.NONE);

		Label lblDataPagamento = new Label(compositeContas, SWT.NONE);
		lblDataPagamento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDataPagamento.setFont(SWTResourceManager.getFont("Ubuntu", 11, SWT.BOLD));
		formToolkit.adapt(lblDataPagamento, true, true);
		lblDataPagamento.setText("Data pagamento: ");

		dtPagamento = new DateChooserComboAdapter(compositeContas, DateChooserComboAdapter.TipoDateChooser.HOJE);
		GridData gdDtPagamento = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdDtPagamento.widthHint = 114;
		dtPagamento.setLayoutData(gdDtPagamento);
		formToolkit.adapt(dtPagamento);
		formToolkit.paintBordersFor(dtPagamento);

		Label lblTotalCheque = new Label(compositeContas, SWT.NONE);
		lblTotalCheque.setFont(SWTResourceManager.getFont("Ubuntu", 11, SWT.BOLD));
		lblTotalCheque.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblTotalCheque.setText("Valor do cheque:");

		Text txtTotalCheque = new Text(compositeContas, SWT.BORDER);
		txtTotalCheque.setFont(SWTResourceManager.getFont("Ubuntu", 11, SWT.BOLD));
		txtTotalCheque.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		txtTotalCheque.setEnabled(false);
		// Formatted once with the ICU currency format for the default locale; changing the cheque
		// later through setCheque does not update this field.
		txtTotalCheque.setText(DecimalFormat.getCurrencyInstance().format(cheque.getValor()));
		new Label(compositeContas, SWT.NONE);
		new Label(compositeContas, SWT.NONE);
		new Label(compositeContas, SWT.NONE);
		new Label(compositeContas, SWT.NONE);

		Label lblTotalContas = new Label(compositeContas, SWT.NONE);
		lblTotalContas.setFont(SWTResourceManager.getFont("Ubuntu", 11, SWT.BOLD));
		lblTotalContas.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1));
		lblTotalContas.setText("Total contas:");

		txtTotalContas = new Text(compositeContas, SWT.BORDER);
		txtTotalContas.setFont(SWTResourceManager.getFont("Ubuntu", 11, SWT.BOLD));
		txtTotalContas.setText("R$0,00");
		txtTotalContas.setEnabled(false);
		GridData gdTxtTotalContas = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtTotalContas.widthHint = 90;
		txtTotalContas.setLayoutData(gdTxtTotalContas);
		new Label(compositeContas, SWT.NONE);
		new Label(compositeContas, SWT.NONE);
		new Label(compositeContas, SWT.NONE);
		new Label(compositeContas, SWT.NONE);

		Label lblTotalReparcelar = new Label(compositeContas, SWT.NONE);
		lblTotalReparcelar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblTotalReparcelar.setText("Total reparcelar:");
		lblTotalReparcelar.setFont(SWTResourceManager.getFont("Ubuntu", 11, SWT.BOLD));
		formToolkit.adapt(lblTotalReparcelar, true, true);

		txtTotalReparcelar = new Text(compositeContas, SWT.BORDER);
		txtTotalReparcelar.setText("R$0,00");
		txtTotalReparcelar.setFont(SWTResourceManager.getFont("Ubuntu", 11, SWT.BOLD));
		txtTotalReparcelar.setEnabled(false);
		txtTotalReparcelar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtTotalReparcelar, true, true);
		
		// disabled button ok on dialog
		disableButtonOk();
		return container;
	}

	/**
	 * Returns true as soon as any account in the list carries the re-installment flag, and false
	 * for an empty list.
	 */
	protected boolean verificarReparcelar() {
		for (ContaPagarReceber conta : contasPagar) {
			if (conta.isReparcelar())
				return true;
		}
		return false;
	}

	/**
	 * Removes the selected account and recomputes the re-installment amount from the remaining
	 * accounts. With no selection it shows a message and changes nothing.
	 */
	protected void removerConta() {
		ContaPagarReceber contaSelecionada = (ContaPagarReceber) SelectionHelper.getObject(tvContasPagar
				.getSelection());
		if (contaSelecionada == null) {
			MessageHelper.openInformation("Nenhuma conta selecionada!");
			return;
		}

		contasPagar.remove(contaSelecionada);
		// The input is set again with the same list instance, and the refresh redraws the rows
		// without the removed account.
		tvContasPagar.setInput(contasPagar);
		tvContasPagar.refresh();

		// For example, a cheque of 100 with remaining accounts of 70 and 50 sums to 120 and
		// displays 20 to re-install, while remaining accounts totalling 90 display R$0,00.
		BigDecimal valorContas = BigDecimal.ZERO;
		for (ContaPagarReceber contaPagarReceber : contasPagar) {
			valorContas = valorContas.add(contaPagarReceber.getValor());
		}

		if (valorContas.compareTo(cheque.getValor()) <= 0) {
			txtTotalReparcelar.setText("R$0,00");
		} else {
			txtTotalReparcelar.setText(DecimalFormat.getCurrencyInstance().format(
					valorContas.subtract(cheque.getValor())));
		}

		// An empty list disables OK, so okPressed never has to handle zero accounts coming from
		// this path.
		if (contasPagar.isEmpty())
			buttonOk.setEnabled(false);
	}

	@SuppressWarnings("deprecation")
	private void atualizarValorTotal() {
		totalContas = BigDecimal.ZERO;
		for (ContaPagarReceber conta : contasPagar) {
			totalContas = totalContas.add(conta.getValor());
		}
		txtTotalContas.setText(DecimalFormat.getCurrencyInstance().format(totalContas));

		// Writes the re-installment field only when the total exceeds the cheque, so a total at or
		// below the cheque leaves whatever that field last showed.
		if (totalContas.compareTo(cheque.getValor()) > 0) {
			txtTotalReparcelar.setText(DecimalFormat.getCurrencyInstance().format(
					totalContas.subtract(cheque.getValor())));
		}

		// Adding stops once the accounts reach or pass the cheque's value. For example, with a
		// cheque of 100, accounts summing to 100 or 120 disable the button and 90 keeps it
		// enabled.
		if (totalContas.compareTo(cheque.getValor()) >= 0)
			btnAdicionarConta.setEnabled(false);
		else
			btnAdicionarConta.setEnabled(true);
	}

	@Override
	protected void okPressed() {
		try {
			if (contasPagar != null) {
				// caso tenha mais de uma conta a ser paga, será feito a baixa de todas com agrupamento de contas
				if (contasPagar.size() > 1) {

					// With several accounts, every account must belong to the same customer or
					// supplier, because they are grouped into one ContasAgrupadas record.
					if (!verificarContasMesmoCliente().isOK())
						return;

					// With several accounts and a total above the cheque, one account must already
					// be flagged to absorb the shortfall. With a single account, prepararContas
					// flags it automatically instead.
					if (totalContas.compareTo(cheque.getValor()) > 0 && !verificarReparcelar()) {
						NotifierHelper.notifyErro("Ocorreu um erro", "Selecione uma das contas para ser reparcelada");
						return;
					}
				}
				
				// Validated before prepararContas, so a future date returns before any account is
				// modified.
				if (!verificarDataPagamento().isOK())
					return;

				// Must run before both confirmation prompts, because it is what sets
				// contaReparcelamento and troco, which those prompts test.
				prepararContas();

				// pergunta para o usuario se deseja continuar operação
				if (contaReparcelamento != null
						&& MessageHelper
								.openQuestionYesNo("Valor do cheque é insuficiente para baixar as contas.\nSerá gerado uma nova conta com o valor restante, deseja continuar?") != IDialogConstants.YES_ID) {
					// prepararContas has already altered the account objects (note, dates, cheque,
					// history), so declining calls revertChanges before returning with the dialog
					// still open.
					EntityManagerHelper.revertChanges();
					return;
				}

				// Asked after prepararContas has set troco, which is positive only when the
				// accounts' total is below the cheque's value.
				if (troco.compareTo(BigDecimal.ZERO) > 0
						&& MessageHelper
								.openQuestionYesNo("O valor do cheque é maior que o valor total das contas.\nSerá restado o troco do valor restante do cheque, deseja continuar?") != IDialogConstants.YES_ID) {
					EntityManagerHelper.revertChanges();
					return;
				}

				// Several accounts are posted as a group, and a single account is posted directly.
				if (contasPagar.size() > 1) {
					baixarContas(contasPagar, troco);
					// Runs after baixarContas has saved the accounts; it links each object to the
					// service's current grouping and clears its re-installment flag.
					for (ContaPagarReceber conta : contasPagar) {
						if (contasAgrupadasService.getContasAgrupadas() != null)
							conta.setContaAgrupada(contasAgrupadasService.getContasAgrupadas());
						conta.setReparcelar(false);
					}
				} else {
					// baixa de uma única conta
					baixarConta(contasPagar.get(0));
				}

				// The new account for the unpaid remainder is saved only after the original
				// accounts have been posted.
				if (contaReparcelamento != null) {
					contaPagarReceberViewModel.salvar(contaReparcelamento);
				}

				if (troco.compareTo(BigDecimal.ZERO) > 0) {
					// The first account is fetched again by id, and its stored change amount is
					// what gerarMovimentacaoTroco uses in the single-account case.
					gerarMovimentacaoTroco(contaPagarReceberViewModel.find(contasPagar.get(0).getId()));
				}

				// A receipt is generated either for the group, passing a null account, or for the
				// single account, passing a null grouping, mirroring the branch taken for posting.
				if (contasPagar.size() > 1)
					contaPagarReceberViewModel.gerarRecibo(null, contasAgrupadasService.getContasAgrupadas());
				else
					contaPagarReceberViewModel.gerarRecibo(contasPagar.get(0), null);

				super.okPressed();
			} else {
				NotifierHelper.notifyWarn("Atenção!", "Selecione alguma conta para efetuar a baixa");
				return;
			}
		} catch (Exception ex) {
			// Any failure during posting is only logged; the dialog stays open and no rollback is
			// done here.
			log.error(ex.getMessage(), ex);
		}
	}

	/**
	 * Rejects a payment date later than the current instant. The comparison includes the time of
	 * day, so today's date itself passes the check.
	 */
	private IStatus verificarDataPagamento() {
        if (dtPagamento.getValue().compareTo(new Date()) > 0) {
        	NotifierHelper.notifyErro("Ocorreu um erro", "Não foi possível realizar a baixa devido a data do pagamento informada ser posterior a data atual.");
            return Status.CANCEL_STATUS;
        }
        return Status.OK_STATUS;
	}
	
	/**
	 * all account needs to be of one customer
	 */
	private IStatus verificarContasMesmoCliente() {
		for (int i = 0; i < contasPagar.size(); i++) {
			for (int j = 0; j < contasPagar.size(); j++) {
				// Every pair of accounts is compared, including each account with itself. A null
				// customer on the outer account skips its comparisons, while a null on the inner
				// account against a non-null outer one fails the check.
				if (contasPagar.get(i).getClienteFornecedor() != null
						&& !contasPagar.get(i).getClienteFornecedor().equals(contasPagar.get(j).getClienteFornecedor())) {
					NotifierHelper.notifyErro("Ocorreu um erro", "Não é possível baixar as contas. As contas devem ser do mesmo cliente/fornecedor.");
					return Status.CANCEL_STATUS;
				}
			}
		}
		return Status.OK_STATUS;
	}

	@SuppressWarnings("deprecation")
	private void prepararContas() {
		// Cleared on each call, so a previous OK attempt that was declined leaves no stale new
		// account or change amount.
		contaReparcelamento = null;
		troco = BigDecimal.ZERO;
		for (ContaPagarReceber conta : contasPagar) {
			// Appends to an existing note with a " - " separator; otherwise the text starts
			// directly with the pre-dated marker or a period, followed by the cheque's number,
			// value and date text.
			conta.setObservacao((conta.getObservacao() != null ? conta.getObservacao() + " - " : "")
					+ (cheque.getPreDatado() != null ? "pré-datado. " : ". ") + cheque.getNumValorData());
			conta.setDataPagamento(dtPagamento.getValue());
			conta.setContaBaixa(cheque.getContaCheque());
			conta.setCheque(cheque);

			// caso conta seja unica essa terá a marcação de reparcelar
			if (contasPagar.size() == 1 && totalContas.compareTo(cheque.getValor()) > 0) {
				// A single account over the cheque's value is flagged automatically, so the next
				// check sends it down the partial-payment path without the user flagging it.
				contasPagar.get(0).setReparcelar(true);
			}

			// Only the flagged account is paid partially; other accounts in a short group fall to
			// the final branch and are paid in full.
			if (totalContas.compareTo(cheque.getValor()) > 0 && conta.isReparcelar()) {

				// Worked example: a cheque of 100 with accounts of 70 (flagged) and 50. The new
				// account is 120 - 100 = 20, the flagged account's paid amount is 70 - 20 = 50,
				// and the other account pays 50, so 100 is paid in total.
				criarContaReparcelamento(conta);

				// calcula o valor pago, pois será feito pagamento parcial
				conta.setValorPago(MoneyHelper.subtrair(conta.getValor(), contaReparcelamento.getValor()));
				
                HistoricoContaPagarReceber historico = new HistoricoContaPagarReceber(conta, TipoAlteracaoContaPagarReceberEnum.BAIXA_PARCIAL);
                historico.setDescricao(String.format("Baixa parcial no valor de %s utilizando o cheque %s, originando a conta Nº%s com o valor restante", 
                		NumberFormat.getCurrencyInstance().format(conta.getValorPago()), cheque.getNumValorData(), contaReparcelamento.getNumeroDocumento()));
                conta.addHistorico(historico);

			} else if (totalContas.compareTo(cheque.getValor()) < 0) {
				// se o valor total das contas for menor que o valor do cheque, será gerado o troco
				troco = MoneyHelper.subtrair(cheque.getValor(), totalContas);

				// Worked example: a cheque of 100 with accounts of 30 and 40 gives troco 30. Each
				// account is paid in full and records the same change of 30, which is the whole
				// cheque's excess rather than a per-account share.
				conta.setValorPago(conta.getValor());
				conta.setTroco(troco);
				
                HistoricoContaPagarReceber historico = new HistoricoContaPagarReceber(conta, TipoAlteracaoContaPagarReceberEnum.BAIXA_TOTAL);
                historico.setDescricao(String.format("Baixa integral da conta utilizando o cheque %s, gerando troco de %s", 
                		cheque.getNumValorData(), NumberFormat.getCurrencyInstance().format(conta.getTroco())));
                conta.addHistorico(historico);
                
			} else {
				// nos demais casos o valor pago será o valor integral da conta
				conta.setValorPago(conta.getValor());
				
                // Reached when the total equals the cheque, or for unflagged accounts when the
                // total exceeds it.
                HistoricoContaPagarReceber historico = new HistoricoContaPagarReceber(conta, TipoAlteracaoContaPagarReceberEnum.BAIXA_TOTAL);
                historico.setDescricao(String.format("Baixa integral da conta utilizando o cheque %s", cheque.getNumValorData()));
                conta.addHistorico(historico);
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void criarContaReparcelamento(ContaPagarReceber conta) {
		ContaPagarReceber contaNova = new ContaPagarReceber();

		// The new due date is the later of the original due date and the current moment, so an
		// overdue account produces a remainder due now.
		if (conta.getDataVencimento().compareTo(new Date()) > 0) {
			contaNova.setDataVencimento(conta.getDataVencimento());
		} else {
			contaNova.setDataVencimento(new Date());
		}

		contaNova.setClienteFornecedor(conta.getClienteFornecedor());
		contaNova.setContaAgrupada(conta.getContaAgrupada());
		contaNova.setDescricaoConta(conta.getDescricaoConta());
		contaNova.setDtEmissaoNfe(conta.getDtEmissaoNfe());
		contaNova.setDtEmissaoBoleto(conta.getDtEmissaoBoleto());
		contaNova.setEmpresa(conta.getEmpresa());
		contaNova.setNatureza(conta.getNatureza());
		contaNova.setNossoNumero(conta.getNossoNumero());
		contaNova.setNumeroNfe(conta.getNumeroNfe());
		contaNova
				.setObservacao("Conta gerada a partir de reparcelamento de conta paga com o cheque "
						+ cheque.getNumValorData());
		// The origin is looked up again by its description rather than copied from the original
		// account's object.
		contaNova.setOrigem(new OrigemService().findByDescricao(conta.getOrigem().getDescricao()));
		contaNova.setGrupoDespesaReceita(conta.getGrupoDespesaReceita());
		contaNova.setTipo(conta.getTipo());
		// The value is the whole shortfall of all accounts against the cheque, not this account's
		// own value, so one flagged account carries the entire remainder.
		contaNova.setValor(totalContas.subtract(cheque.getValor()));
		contaNova.setParametroBoleto(conta.getParametroBoleto());
		// A document number is reserved as soon as the new account is built, before the user
		// confirms in okPressed.
		contaNova.setNumeroDocumento(contaPagarReceberViewModel.getProximoNumDocumento());
		contaNova.setNrParcela(1);
		// Links the new account to the one it continues; the history text below also cites the
		// original's document number.
		contaNova.setContaOrigemReparcelamento(conta);
		
        HistoricoContaPagarReceber historico = new HistoricoContaPagarReceber(contaNova, TipoAlteracaoContaPagarReceberEnum.CONTA_CRIADA);
        historico.setDescricao(String.format("Lançamento de conta provisionada oriunda de reparcelamento da conta Nº%s pois valor do cheque emitido Nº%s é insuficiente para quitar a conta",
        		conta.getNumeroDocumento(), cheque.getNumero()));
        contaNova.addHistorico(historico);

		contaReparcelamento = contaNova;
	}
	
	/**
	 * Creates the cash movement for the cheque's excess. A single account uses the change stored
	 * on that account and links the movement to it; several accounts use the change on the saved
	 * grouping and link the movement to the group.
	 */
	private void gerarMovimentacaoTroco(ContaPagarReceber conta) {
		MovimentacaoCaixaService serviceMovCaixa = new MovimentacaoCaixaService();
		
        // com apenas uma conta, o troco é vinculado à própria conta; senão, ao agrupamento
        if (contasPagar.size() == 1) {
            // gerando movimentacao de troco para conta receber
            String obs = new StringBuilder("Troco referente ao pagamento de conta Nº ")
                    .append(conta.getNumeroDocumento()).append(" com cheque ")
                    .append(cheque.getNumValorData()).append(" cujo valor é maior que o valor da conta.").toString();
            
            // Relies on the change amount that prepararContas wrote on the account, as read from
            // the object that okPressed fetched again.
            serviceMovCaixa.gerarMovimentacaoReceberTroco(obs, conta.getTroco(), conta, null);
        } else {
            // gerando movimentacao de troco para contas receber
            String obs = new StringBuilder("Troco referente ao pagamento de contas, com cheque ")
                    .append(cheque.getNumValorData()).append(" cujo valor é maior que o valor das contas.").toString();
            
            
            // Relies on baixarContas having already created and saved the grouping in
            // contasAgrupadasService.
            serviceMovCaixa.gerarMovimentacaoReceberTroco(obs, contasAgrupadasService.getContasAgrupadas().getTroco(), 
            		null, contasAgrupadasService.getContasAgrupadas());
        }
	}

	@SuppressWarnings("deprecation")
	private ContasAgrupadas agruparContas(BigDecimal troco) {
		ContasAgrupadas contasAgrupada = new ContasAgrupadas();

		BigDecimal valorTotalPago = BigDecimal.ZERO;
		BigDecimal valorTotalContas = BigDecimal.ZERO;
		for (ContaPagarReceber conta : contasPagar) {
			contasAgrupada.setEmpresa(conta.getEmpresa());
			contasAgrupada.setClienteFornecedor(conta.getClienteFornecedor());
			contasAgrupada.setTipo(conta.getTipo());
			contasAgrupada.setContaBaixa(conta.getContaBaixa());
			contasAgrupada.setDataBaixa(conta.getDataPagamento());
			// The running sums are written on every pass, so after the loop they hold the totals
			// of all accounts; the paid sum reflects any partial payment on the flagged account.
			valorTotalPago = valorTotalPago.add(conta.getValorPago());
			valorTotalContas = valorTotalContas.add(conta.getValor());
			contasAgrupada.setValorTotalPago(valorTotalPago);
			contasAgrupada.setValorTotalContas(valorTotalContas);
			contasAgrupada.setNumeroRecibo(conta.getNumeroRecibo());
			conta.setContaAgrupada(contasAgrupada);
		}
		contasAgrupada
				.setObservacao((contasAgrupada.getObservacao() != null ? contasAgrupada.getObservacao() + " - " : "")
						+ "Pagamento de conta com cheque "
						+ (cheque.getPreDatado() != null ? "pré-datado. " : ". ")
						+ cheque.getNumValorData());

		contasAgrupada.setTroco(troco);
		// The grouping holds the same list instance the dialog works on.
		contasAgrupada.setContas(contasPagar);

		return contasAgrupada;
	}

	/**
	 * Posts several accounts together. It records a paid-duplicate entry for each account that has
	 * a duplicate, saves the grouping, saves the accounts, and then marks the cheque and records
	 * its history.
	 */
	private void baixarContas(List<ContaPagarReceber> contas, BigDecimal troco) {
        DuplicataPagaNotaService serviceDpn = new DuplicataPagaNotaService();
        
		// Every grouped account is paid in full here, except the one marked for reparceling, which
		// keeps the partial valorPago that prepararContas set. For that account the difference
		// below is stored as discount.
		for (ContaPagarReceber conta : contas) {
			// Overwrites the payment date and cheque already set by prepararContas; they hold the
			// same values at this point.
			conta.setDataPagamento(dtPagamento.getValue());
			if (!conta.isReparcelar())
				conta.setValorPago(conta.getValor());
			conta.setCheque(cheque);
			
            if (conta.getDuplicataNota() != null) {
                DuplicataPagaNota dpn = new DuplicataPagaNota();
                dpn.setDuplicata(conta.getDuplicataNota());
                dpn.setDataPagamento(dtPagamento.getValue());
                dpn.setValorRecebido(conta.getValorPago());
                
                // Worked example: an account of 70 paid 50 records 50 received, 20 discount and
                // zero interest. An account paid in full records zero for both.
                if (conta.getValorPago().compareTo(conta.getValor()) < 0) {
                    dpn.setValorDesconto(conta.getValor().subtract(conta.getValorPago()));
                } else {
                    dpn.setValorDesconto(BigDecimal.ZERO);
                }

                if (conta.getValorPago().compareTo(conta.getValor()) > 0) {
                    dpn.setValorJuros(conta.getValorPago().subtract(conta.getValor()));
                } else {
                    dpn.setValorJuros(BigDecimal.ZERO);
                }

                serviceDpn.salvar(dpn);
            }
		}

		// The grouping is built only after every account's paid amount has been settled in the
		// loop above, so its paid total is correct.
		contasAgrupadasService.setContasAgrupadas(agruparContas(troco));
		contasAgrupadasService.salvar();
		
		// Points every account at the grouping held by the service after its save, and only then
		// are the accounts saved.
		for (ContaPagarReceber conta : contas) {
			conta.setContaAgrupada(contasAgrupadasService.getContasAgrupadas());
		}
		
		contaPagarReceberViewModel.salvar(contas);
		
		// After payment the cheque is marked as awaiting clearing, and its situation is looked up
		// as the default for that status.
		cheque.setStatus(Cheque.StatusCheque.A_COMPENSAR);
		cheque.setSituacao(situacaoService.getSituacaoPadrao(cheque.getStatus()));

		service.salvar(cheque);
		historicoService.registrarHistorico(null, cheque);

		MessageHelper.openInformation("Contas baixadas com sucesso!");
	}

	/**
	 * Posts a single account using the paid amount that prepararContas set. It records a
	 * paid-duplicate entry when there is a duplicate, appends a payment note, saves the account,
	 * and then updates and saves the cheque with its history.
	 */
	private void baixarConta(ContaPagarReceber contaBaixar) {
        if (contaBaixar.getDuplicataNota() != null) {
            DuplicataPagaNotaService serviceDpn = new DuplicataPagaNotaService();
            
            DuplicataPagaNota dpn = new DuplicataPagaNota();
            dpn.setDuplicata(contaBaixar.getDuplicataNota());
            dpn.setDataPagamento(dtPagamento.getValue());
            dpn.setValorRecebido(contaBaixar.getValorPago());
            
            // Worked example: a cheque of 100 against an account of 150 leaves 100 paid, so the
            // duplicate records 100 received and 50 discount, while the new account carries the
            // 50.
            if (contaBaixar.getValorPago().compareTo(contaBaixar.getValor()) < 0) {
                dpn.setValorDesconto(contaBaixar.getValor().subtract(contaBaixar.getValorPago()));
            } else {
                dpn.setValorDesconto(BigDecimal.ZERO);
            }

            if (contaBaixar.getValorPago().compareTo(contaBaixar.getValor()) > 0) {
                dpn.setValorJuros(contaBaixar.getValorPago().subtract(contaBaixar.getValor()));
            } else {
                dpn.setValorJuros(BigDecimal.ZERO);
            }

            serviceDpn.salvar(dpn);
        }
        
		// A second note naming the cheque number is appended after the one prepararContas already
		// added.
		contaBaixar.setObservacao((contaBaixar.getObservacao() != null ? contaBaixar.getObservacao() + " - " : "")
				+ "Pagamento efetuado por cheque " + cheque.getNumero());
		contaBaixar.setDataPagamento(dtPagamento.getValue());
		contaBaixar.setCheque(cheque);

		contaPagarReceberViewModel.salvar(contaBaixar);

		// Same cheque status and history steps as baixarContas, so the cheque ends in the same
		// state whether one account or several were posted.
		cheque.setStatus(Cheque.StatusCheque.A_COMPENSAR);
		cheque.setSituacao(situacaoService.getSituacaoPadrao(cheque.getStatus()));
		service.salvar(cheque);
		historicoService.registrarHistorico(null, cheque);

		MessageHelper.openInformation("Conta baixada com sucesso!");
	}

	
	@Override
	public String getTitleDialog() {
		return "Pagar conta com cheque";
	}

	@Override
	public String getMessageDialog() {
		return "Selecione a(s) conta(s) que deseja pagar com o cheque emitido";
	}

	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/cheque/cheque32.png");
	}

	@Override
	protected Point getInitialSize() {
		// Fixed initial size of 620 by 433 pixels.
		return new Point(620, 433);
	}

	public Cheque getCheque() {
		return cheque;
	}

	/**
	 * Replaces the cheque used by the totals and posting steps; the value field already displayed
	 * in the dialog is not refreshed.
	 */
	public void setCheque(Cheque cheque) {
		this.cheque = cheque;
	}
}
