/*
 * Lets the user split a nota's total into monthly instalments (DuplicataNota), shows them in an
 * editable table, and checks them when OK is pressed. Typing the instalment count, or leaving the
 * date picker, rebuilds the whole list from valorTotal, dataPrimeiraDuplicata and tipoFaturamento,
 * and any remainder goes to the last instalment. The table viewer reads that same list, so every
 * change is a clear-and-refill followed by a refresh. On OK the destinatario's credit limit is
 * compared with valorTotal, which may ask for a password or a yes/no answer. The instalments must
 * then add up exactly to the total before the dialog closes, and getDuplicatas hands the list
 * back.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NumeroDuplicataHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.ContaPagarReceberViewModel;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.duplicata.DuplicataNota;
import br.com.velvonor.ecf.telas.editingSupport.EditarDataDuplicataNotaFiscal;
import br.com.velvonor.ecf.telas.editingSupport.EditarValorDuplicataNota;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class AdicionarDuplicatasNotaDialog extends TitleAreaDialog {
	private Logger log = Logger.getLogger(this.getClass());
	private Text txtValorTotal;
	private Text txtNumParcelas;
	/**
	 * The amount to split. The count field's listener lowers it by the remainder for a moment and
	 * then adds the remainder back. OK rounds it to two places before comparing.
	 */
	private BigDecimal valorTotal;
	private BigDecimal valorDaDuplicata;
	private DateTime dateTime;
	private Integer numeroDeParcelas;
	/**
	 * Starts as the moment the dialog is built and changes only when the date picker loses focus,
	 * so until then due dates are counted from now.
	 */
	private Calendar dataPrimeiraDuplicata = Calendar.getInstance();
	private Table table;
	/**
	 * The table viewer's input is this very list, so the listeners empty and refill it in place
	 * rather than replacing it.
	 */
	private List<DuplicataNota> duplicatas = Lists.newArrayList();
	private TableViewer tvDuplicatas;
	private String tipoFaturamento;
	private BigDecimal limiteCredito = BigDecimal.ZERO;
	private NotaFiscal nota;
	private Text txtTotal;

	/**
	 * Create the dialog.
	 * 
	 * @param valorTotal
	 * @param nota
	 */
	public AdicionarDuplicatasNotaDialog(BigDecimal valorTotal, NotaFiscal nota) {
		super(ShellHelper.getActiveShell());
		this.valorTotal = valorTotal;
		this.nota = nota;
		// A billing type of 0 labels every instalment "Pagar"; any other value gives "Receber".
		this.tipoFaturamento = nota.getNotaFiscalId().getTipoFaturamento() == 0 ? "Pagar" : "Receber";
	}

	/**
	 * Create contents of the dialog.
	 * 
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		parent.setToolTipText("Duplicatas");
		setTitle("Duplicatas");
		Composite area = (Composite) super.createDialogArea(parent);

		Composite container = new Composite(area, SWT.NONE);
		container.setLayout(new GridLayout(2, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		Label lblValorTotal = new Label(container, SWT.NONE);
		lblValorTotal.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblValorTotal.setText("Valor");

		txtValorTotal = new Text(container, SWT.BORDER);
		txtValorTotal.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
		txtValorTotal.setEditable(false);
		txtValorTotal.setText(NumberFormat.getCurrencyInstance().format(valorTotal));
		GridData gdTxtValorTotal = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdTxtValorTotal.widthHint = 150;
		gdTxtValorTotal.heightHint = 18;
		txtValorTotal.setLayoutData(gdTxtValorTotal);

		Label lblDiaDeVencimento = new Label(container, SWT.NONE);
		lblDiaDeVencimento.setText("Dia de Vencimento");

		dateTime = new DateTime(container, SWT.BORDER);
		dateTime.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				// clear() also drops the current time of day, so the stored date holds only the
				// picked day, month and year at midnight.
				dataPrimeiraDuplicata.clear();
				dataPrimeiraDuplicata.set(Calendar.MONTH, dateTime.getMonth());
				dataPrimeiraDuplicata.set(Calendar.DAY_OF_MONTH, dateTime.getDay());
				dataPrimeiraDuplicata.set(Calendar.YEAR, dateTime.getYear());
				// With an empty count field only the date is stored, and the current list is left
				// as it is.
				if (!txtNumParcelas.getText().isEmpty()) {
					try {
						duplicatas.clear();
						numeroDeParcelas = Integer.parseInt(txtNumParcelas.getText());
						// As in the count field's listener, the remainder is taken off so the rest
						// divides evenly and goes to the last instalment, e.g. 100.00 / 3 gives
						// 33.00, 33.00 and 34.00; a count of 0 throws ArithmeticException, which
						// is caught here.
						BigDecimal resto = valorTotal.remainder(new BigDecimal(numeroDeParcelas));
						valorDaDuplicata = valorTotal.subtract(resto).divide(new BigDecimal(numeroDeParcelas));
						// Here instalment i+1 is due i months after the picked date, so the first
						// instalment falls on that date itself.
						for (int i = 0; i < numeroDeParcelas; i++) {
							DuplicataNota dn = new DuplicataNota();
							dn.setNumeroParcela(i + 1);
							Calendar cc = Calendar.getInstance();
							cc.setTimeInMillis(dataPrimeiraDuplicata.getTimeInMillis());
							cc.add(Calendar.MONTH, i);
							dn.setDataVencimento(cc.getTime());
							// A new number is requested for every instalment each time the list is
							// rebuilt.
							dn.setNumeroDuplicata(NumeroDuplicataHelper.getNovoNossoNumero());
							dn.setValor(MoneyHelper.arredondarDuasCasas(i == numeroDeParcelas - 1 ? valorDaDuplicata.add(resto) : valorDaDuplicata));
							dn.setTipo(tipoFaturamento);
							duplicatas.add(dn);
						}
						tvDuplicatas.refresh();
					} catch (NumberFormatException | ArithmeticException e1) {
						tvDuplicatas.refresh();
						log.error("Ocorreu um erro ao converter o número da parcela da duplicata.", e1);
					}
				}
			}
		});

		Label lblNumDeParcelas = new Label(container, SWT.NONE);
		lblNumDeParcelas.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNumDeParcelas.setText("Nº de parcelas");

		txtNumParcelas = new Text(container, SWT.BORDER);
		GridData gdTxtNumParcelas = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtNumParcelas.widthHint = 152;
		txtNumParcelas.setLayoutData(gdTxtNumParcelas);
		// Runs on every key release, including keys that do not change the text, so each release
		// rebuilds the list and requests new instalment numbers.
		txtNumParcelas.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// An empty field or a count of 0 or less empties the table; a non-numeric text
				// counts as 0 and empties it too.
				if (!txtNumParcelas.getText().isEmpty())
					if (lerNumeroParcelas() > 0)
						try {
							duplicatas.clear();
							numeroDeParcelas = Integer.parseInt(txtNumParcelas.getText());
							BigDecimal resto = valorTotal.remainder(new BigDecimal(numeroDeParcelas));
							// valorTotal itself drops to the evenly divisible part until the loop
							// ends, e.g. 100.00 with 3 instalments becomes 99.00 and gives 33.00
							// each.
							valorTotal = valorTotal.subtract(resto);
							valorDaDuplicata = valorTotal.divide(new BigDecimal(numeroDeParcelas));
							// Instalment i is due i months after dataPrimeiraDuplicata. With 10
							// March chosen and a count of 2, the dates are 10 April and 10 May.
							for (int i = 1; i <= numeroDeParcelas; i++) {
								Calendar cc = Calendar.getInstance();
								cc.setTimeInMillis(dataPrimeiraDuplicata.getTimeInMillis());
								cc.add(Calendar.MONTH, i);
								DuplicataNota dn = new DuplicataNota();
								dn.setNumeroParcela(i);
								dn.setDataVencimento(cc.getTime());
								dn.setNumeroDuplicata(NumeroDuplicataHelper.getNovoNossoNumero());
								dn.setTipo(tipoFaturamento);
								if (i == numeroDeParcelas) {
									// valorDaDuplicata itself is overwritten for the last
									// instalment, so afterwards the field holds the last
									// instalment's value, not the regular one.
									valorDaDuplicata = valorDaDuplicata.add(resto);
								}
								dn.setValor(MoneyHelper.arredondarDuasCasas(valorDaDuplicata));
								duplicatas.add(dn);
							}
							// Adding the remainder back restores valorTotal to its full amount,
							// which the OK check compares against. The Total display then shows
							// that same amount.
							valorTotal = valorTotal.add(resto);
							txtTotal.setText(NumberFormat.getCurrencyInstance().format(valorTotal));
							tvDuplicatas.refresh();
						} catch (Exception ex) {
							log.error("Ocorreu um erro ao converter o número da parcela da duplicata.", ex);
						}
					else {
						duplicatas.clear();
						valorDaDuplicata = BigDecimal.ZERO;
						numeroDeParcelas = 0;
						tvDuplicatas.refresh();
					}
				else {
					duplicatas.clear();
					valorDaDuplicata = BigDecimal.ZERO;
					numeroDeParcelas = 0;
					tvDuplicatas.refresh();
				}
			}
		});

		tvDuplicatas = new TableViewer(container, SWT.BORDER | SWT.FULL_SELECTION);
		table = tvDuplicatas.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		GridData gdTable = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		gdTable.widthHint = 405;
		table.setLayoutData(gdTable);
		tvDuplicatas.setContentProvider(ArrayContentProvider.getInstance());
		// ArrayContentProvider reads the list given here on each refresh, which is why the
		// listeners only call refresh after mutating it.
		tvDuplicatas.setInput(duplicatas);

		TableViewerColumn tvcDataDeVencimento = new TableViewerColumn(tvDuplicatas, SWT.NONE);
		// Date and value cells are edited through EditingSupport classes; the value editor also
		// receives this dialog.
		tvcDataDeVencimento.setEditingSupport(new EditarDataDuplicataNotaFiscal(tvDuplicatas));
		tvcDataDeVencimento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Dates and amounts are shown in the default locale's date and currency formats.
				return DateFormat.getDateInstance().format(((DuplicataNota) element).getDataVencimento());
			}
		});

		TableColumn tbclmDataDeVencimento = tvcDataDeVencimento.getColumn();
		tbclmDataDeVencimento.setWidth(157);
		tbclmDataDeVencimento.setText("Data De Vencimento");

		TableViewerColumn tvcValorDaDuplicata = new TableViewerColumn(tvDuplicatas, SWT.NONE);
		tvcValorDaDuplicata.setEditingSupport(new EditarValorDuplicataNota(tvDuplicatas, this));
		tvcValorDaDuplicata.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return NumberFormat.getCurrencyInstance().format(((DuplicataNota) element).getValor());
			}
		});

		TableColumn tblclmnValor = tvcValorDaDuplicata.getColumn();
		tblclmnValor.setWidth(161);
		tblclmnValor.setText("Valor da Duplicata");

		Label lblTotal = new Label(container, SWT.NONE);
		lblTotal.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblTotal.setText("Total");
		// txtTotal is created after the listeners that write to it; they only run on user events,
		// after this method has returned.
		txtTotal = new Text(container, SWT.BORDER);
		txtTotal.setEditable(false);
		txtTotal.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
		GridData gdText = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdText.widthHint = 150;
		txtTotal.setLayoutData(gdText);

		// Focus starts on the count field so the number of instalments is typed first.
		setFocus();
		return area;
	}

	private void setFocus() {
		txtNumParcelas.forceFocus();
	}

	/**
	 * Text that is not an integer gives 0, which the key listener treats like an empty field and
	 * answers by emptying the table.
	 */
	private int lerNumeroParcelas() {
		try {
			return Integer.parseInt(txtNumParcelas.getText());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected void configureShell(Shell newShell) {
		newShell.setText("Duplicatas");
		super.configureShell(newShell);
	}

	/**
	 * Return the initial size of the dialog.
	 */
	@Override
	protected Point getInitialSize() {
		return new Point(340, 394);
	}

	public List<DuplicataNota> getDuplicatas() {
		return duplicatas;
	}

	public void setDuplicatas(List<DuplicataNota> duplicatas) {
		this.duplicatas = duplicatas;
	}

	/**
	 * Sums the current instalment values into the Total display only; valorTotal and the list are
	 * left unchanged. An empty list shows zero.
	 */
	public void setValorTotal() {
		BigDecimal valor = BigDecimal.ZERO;
		for (DuplicataNota dupli : duplicatas) {
			valor = valor.add(dupli.getValor());
		}
		txtTotal.setText(NumberFormat.getCurrencyInstance().format(valor));
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// Cancel and any other button skip both checks below and go straight to the default
		// handling.
		if (buttonId == IDialogConstants.OK_ID) {
			// Verifica limite de credito do destinatario da nota
			limiteCredito = new ContaPagarReceberViewModel().getValorLimiteCreditoCliente(nota.getDestinatario());
			// A null limit skips the credit check. Otherwise a limit below the total, e.g. 500.00
			// against 800.00, needs confirmation before going on.
			if (limiteCredito != null && limiteCredito.compareTo(valorTotal) < 0) {
				setErrorMessage("Cliente não tem limite disponivel. Valor Disponivel: R$ " + FormatterHelper.formatarValorSemSimbolo(limiteCredito));
				// A company preference picks between a password prompt and a plain question.
				// Closing the password dialog with anything but OK keeps this dialog open.
				if (PreferenciaHelper.getPreferenciaEmpresaLogada().getSenhaCreditoCliente()) {
					SolicitacaoSenhaDialog dialog = new SolicitacaoSenhaDialog();
					dialog.create();
					dialog.setMessage("Cliente não tem limite disponivel. Valor Disponivel: R$ " + FormatterHelper.formatarValorSemSimbolo(limiteCredito));
					if (dialog.open() != Window.OK) {
						return;
					}
				} else {
					int ret = MessageHelper.openQuestionYesNoCancel("Cliente não tem limite disponivel. \nValor Disponivel: R$ " + FormatterHelper.formatarValorSemSimbolo(limiteCredito) + "\nDeseja lançar o pagamento?");

					// Only a result of YES_ID from the yes/no/cancel question goes on; any other answer
					// keeps the dialog open.
					if (ret != IDialogConstants.YES_ID) {
						return;
					}
				}

				// Once the user has confirmed, the credit warning is cleared, so only the sum
				// check below can still show an error.
				setErrorMessage(null);
			}
			BigDecimal valor = BigDecimal.ZERO;
			for (DuplicataNota dupli : duplicatas) {
				valor = valor.add(dupli.getValor());
			}
			// compareTo ignores scale, so 100.0 and 100.00 match. Instalments of 33.00, 33.00 and
			// 34.00 pass against 100.00, while an empty list sums to zero and fails for any
			// non-zero total.
			valorTotal = MoneyHelper.arredondarDuasCasas(valorTotal);
			if (valor.compareTo(valorTotal) != 0) {
				setErrorMessage("O valor total das duplicatas difere do valor total da nota. Por favor verifique.");
				return;
			}
		}
		// For OK this is reached only after both checks pass, and JFace then closes the dialog
		// with that button's return code.
		super.buttonPressed(buttonId);
	}
}
