/*
 * A JFace dialog that splits one account payable/receivable into monthly installments and lets the
 * user adjust them before confirming. The constructors capture the source account, its value, its
 * due date and the installment count, optionally with an already built list. createDialogArea
 * builds the header fields and table, then setDadosParcelamento fills the list through
 * gerarParcelamento when it is empty. Changing the first due date or the count regenerates the
 * list, and the date and value columns get editing supports that receive this dialog. The table is
 * padded to eight rows with blank items, which are removed before every viewer refresh and added
 * back after it.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.services.OrigemService;
import br.com.velvonor.ecf.aplicacao.viewmodel.ContaPagarReceberViewModel;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.telas.editingSupport.EditarDataParcelamentoContaPagarReceber;
import br.com.velvonor.ecf.telas.editingSupport.EditarValorParcelamentoContaPagarReceber;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class ParcelamentoContaPagarReceberDialog extends VelvonorDialog {

	private Logger log = Logger.getLogger(getClass());

	private Text txtNumParcelas;
	/**
	 * Account value the installments must add up to; gerarParcelamento rescales it to two decimals
	 * with HALF_UP, and okPressed compares against it.
	 */
	private BigDecimal valorTotal;
	private DateChooserComboAdapter txtVencimento;
	/**
	 * Follows the count field: gerarParcelamento parses it from the text, and clearing the list
	 * resets it to 0.
	 */
	private Integer numeroDeParcelas;
	/**
	 * Base date for every installment; each due date is computed from it rather than from the
	 * previous installment.
	 */
	private Calendar dataPrimeiraParcela = Calendar.getInstance();
	private Table tableParcelas;
	/**
	 * Live list shown by the viewer and returned by getParcelas; it is cleared and refilled in
	 * place on every regeneration.
	 */
	private List<ContaPagarReceber> parcelas = Lists.newArrayList();
	private TableViewer tvParcelas;
	private ContaPagarReceber contaPagRec;
	/**
	 * Supplies the group number shared by one generation run and the document numbers of its
	 * installments.
	 */
	private ContaPagarReceberViewModel contaPagarReceberViewModel = new ContaPagarReceberViewModel();
	private Label txtTotal;

	public ParcelamentoContaPagarReceberDialog(ContaPagarReceber conta, int qtdParcelas) {
		this.valorTotal = conta.getValor();
		this.contaPagRec = conta;
		this.numeroDeParcelas = qtdParcelas;
		this.dataPrimeiraParcela.setTime(conta.getDataVencimento());
	}

	public ParcelamentoContaPagarReceberDialog(ContaPagarReceber conta, int qtdParcelas, List<ContaPagarReceber> parcelas) {
		this.valorTotal = conta.getValor();
		this.contaPagRec = conta;
		this.numeroDeParcelas = qtdParcelas;
		this.dataPrimeiraParcela.setTime(conta.getDataVencimento());
		// Keeps the caller's list reference, so later clears and regenerations change that same
		// list.
		this.parcelas = parcelas;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		parent.setToolTipText("Parcelas Despesa/Reembolso");
		Composite area = (Composite) super.createDialogArea(parent);
		GridLayout gridLayout = (GridLayout) area.getLayout();
		gridLayout.marginHeight = 0;

		Composite container = new Composite(area, SWT.NONE);

		GridLayout gl_container = new GridLayout(1, false);
		container.setLayout(gl_container);

		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		Composite compositeTopo = new Composite(container, SWT.NONE);
		compositeTopo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

		GridLayout gl_compositeGrupo = new GridLayout(3, false);
		gl_compositeGrupo.verticalSpacing = 2;
		gl_compositeGrupo.marginHeight = 0;
		compositeTopo.setLayout(gl_compositeGrupo);

		Label lblValorTotal = new Label(compositeTopo, SWT.NONE);
		lblValorTotal.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));

		lblValorTotal.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		lblValorTotal.setText("Valor");

		Label lblDiaDeVencimento = new Label(compositeTopo, SWT.NONE);
		lblDiaDeVencimento.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));

		lblDiaDeVencimento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		lblDiaDeVencimento.setText("Dia de Vencimento");

		Label lblNumDeParcelas = new Label(compositeTopo, SWT.NONE);
		lblNumDeParcelas.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));

		lblNumDeParcelas.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		lblNumDeParcelas.setText("Nº de parcelas");

		Text txtValorTotal = new Text(compositeTopo, SWT.BORDER);
		txtValorTotal.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
		txtValorTotal.setEditable(false);
		txtValorTotal.setText(NumberFormat.getCurrencyInstance().format(valorTotal));
		txtValorTotal.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		// Starts at the account's due date; leaving the field copies its value into
		// dataPrimeiraParcela and regenerates whenever the count field has text, even a count of
		// 1.
		txtVencimento = new DateChooserComboAdapter(compositeTopo, SWT.BORDER, dataPrimeiraParcela.getTime());
		txtVencimento.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		txtVencimento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtVencimento.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// Clearing first drops every field of the previous date before the new time is
				// set.
				dataPrimeiraParcela.clear();
				dataPrimeiraParcela.setTime(txtVencimento.getValue());

				if (!txtNumParcelas.getText().isEmpty()) {
					try {
						parcelas.clear();
						gerarParcelamento();
						removeItensVaziosTabela();
						tvParcelas.refresh();
						adicionaItensVaziosTabela();
					} catch (NumberFormatException e1) {
						log.error("Erro ao manipular a data de vencimento: " + e1.getMessage(), e1);
					}
				}
			}
		});

		txtNumParcelas = new Text(compositeTopo, SWT.BORDER);
		txtNumParcelas.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		txtNumParcelas.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtNumParcelas.selectAll();
			}
		});

		GridData gdTxtNumParcelas = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdTxtNumParcelas.widthHint = 80;
		txtNumParcelas.setLayoutData(gdTxtNumParcelas);
		txtNumParcelas.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (!txtNumParcelas.getText().isEmpty()) {
					// Only more than one installment regenerates; 1 or less clears the list and
					// sets the count to 0, so a single installment is never listed. Non-numeric
					// text is only logged.
					try {
						// For "1" or "0" the else branch runs; for "abc" parseInt throws and only
						// the log entry is written.
						if (Integer.parseInt(txtNumParcelas.getText()) > 1) {
							gerarParcelamento();
						} else {
							parcelas.clear();
							numeroDeParcelas = 0;
							removeItensVaziosTabela();
							tvParcelas.refresh();
							adicionaItensVaziosTabela();
						}
					} catch (NumberFormatException e1) {
						log.error("Erro ao ler o número de parcelas: " + e1.getMessage(), e1);
					}
				} else {
					parcelas.clear();
					numeroDeParcelas = 0;
					removeItensVaziosTabela();
					tvParcelas.refresh();
					adicionaItensVaziosTabela();
				}
			}
		});

		tvParcelas = new TableViewer(container, SWT.BORDER | SWT.FULL_SELECTION);
		tableParcelas = tvParcelas.getTable();
		tableParcelas.setHeaderVisible(true);

		GridData gdTableParcelas = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		gdTableParcelas.widthHint = 350;
		tableParcelas.setLayoutData(gdTableParcelas);
		tvParcelas.setContentProvider(ArrayContentProvider.getInstance());

		TableViewerColumn tvcParcela = new TableViewerColumn(tvParcelas, 1);
		tvcParcela.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// A null element yields an empty cell instead of a cast failure.
				if (element == null) {
					return "";
				}
				return ((ContaPagarReceber) element).getNrParcela().toString();
			}
		});
		TableColumn tblclmnParcela = tvcParcela.getColumn();
		tblclmnParcela.setWidth(70);
		tblclmnParcela.setText("Parcela");

		TableViewerColumn tvcDataDeVencimento = new TableViewerColumn(tvParcelas, 1);
		// The editing support is handed the viewer and this dialog, so edited dates land in the
		// same objects held by parcelas.
		tvcDataDeVencimento.setEditingSupport(new EditarDataParcelamentoContaPagarReceber(tvParcelas, this));
		tvcDataDeVencimento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				if (element == null) {
					return "";
				}
				return new SimpleDateFormat("dd/MM/yyyy").format(((ContaPagarReceber) element).getDataVencimento());
			}
		});
		TableColumn tbclmDataDeVencimento = tvcDataDeVencimento.getColumn();
		tbclmDataDeVencimento.setWidth(110);
		tbclmDataDeVencimento.setText("Vencimento");

		TableViewerColumn tvcValor = new TableViewerColumn(tvParcelas, 1);
		// Edited values change installment amounts that okPressed later sums against valorTotal.
		tvcValor.setEditingSupport(new EditarValorParcelamentoContaPagarReceber(tvParcelas, this));
		tvcValor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				if (element == null) {
					return "";
				}
				return NumberFormat.getCurrencyInstance().format(((ContaPagarReceber) element).getValor());
			}
		});
		TableColumn tblclmnValor = tvcValor.getColumn();
		tblclmnValor.setWidth(100);
		tblclmnValor.setText("Valor");

		Composite compositeTotal = new Composite(container, SWT.BORDER);
		compositeTotal.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		GridLayout gl_compositeTotal = new GridLayout(2, false);
		compositeTotal.setLayout(gl_compositeTotal);

		Label lblTotal = new Label(compositeTotal, SWT.NONE);
		lblTotal.setFont(SWTResourceManager.getFont("Segoe UI", 12, SWT.BOLD));
		lblTotal.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		lblTotal.setText("TOTAL DAS PARCELAS:");

		txtTotal = new Label(compositeTotal, SWT.NONE);
		txtTotal.setFont(SWTResourceManager.getFont("Segoe UI", 12, SWT.BOLD));

		txtTotal.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));

		// The header fields and table accept input only when the source account has no id.
		habilitaDesabilita(contaPagRec.getId() == null);

		// Must run after txtTotal is created, because gerarParcelamento writes the installment sum
		// into that label.
		setDadosParcelamento();
		removeItensVaziosTabela();
		tvParcelas.setInput(parcelas);
		tvParcelas.refresh();
		adicionaItensVaziosTabela();
		// Overwrites the sum written during generation, so on opening the label shows the account
		// total itself.
		txtTotal.setText(NumberFormat.getCurrencyInstance().format(MoneyHelper.arredondarDuasCasas(valorTotal)));
		setFocus();
		personalizaTabela();

		// Reschedules itself every 100 ms while the table exists, repainting the header
		// white.
		Runnable paintHeaderBackground = new Runnable() {

			@Override
			public void run() {
				Display.getCurrent().asyncExec(() -> {
					if (!tableParcelas.isDisposed()) {
						// Cor de fundo do cabeçalho
						tableParcelas.setHeaderBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
					}
				});
				if (!tableParcelas.isDisposed()) {
					Display.getCurrent().timerExec(100, this);
				}
			}
		};
		// The first call runs at once on the UI thread; timerExec keeps later runs there too, so
		// Display.getCurrent stays non-null.
		paintHeaderBackground.run();
		return area;

	}

	/**
	 * A true flag enables all three inputs together, and false locks them together.
	 */
	private void habilitaDesabilita(boolean isEditavel) {
		txtVencimento.setEditable(isEditavel);
		txtNumParcelas.setEditable(isEditavel);
		tableParcelas.setEnabled(isEditavel);

	}

	/**
	 * The count text is written first because gerarParcelamento reads the count from the field,
	 * not from numeroDeParcelas. A list passed to the constructor that already has items is shown
	 * unchanged.
	 */
	private void setDadosParcelamento() {
		txtNumParcelas.setText(numeroDeParcelas.toString());

		if (parcelas.isEmpty()) {
			gerarParcelamento();
		}
		removeItensVaziosTabela();
		tvParcelas.setInput(parcelas);
		tvParcelas.refresh();
		adicionaItensVaziosTabela();
	}

	/**
	 * forceFocus puts the cursor on the count field, whose focus listener then selects its text.
	 */
	private void setFocus() {
		this.txtNumParcelas.forceFocus();
	}

	/**
	 * Splits valorTotal into numeroDeParcelas two-decimal amounts and gives the last installments
	 * one extra cent each so the leftover is spread. Any exception, such as division by zero for a
	 * count of 0, is logged and leaves the list empty, since it was cleared first.
	 */
	private void gerarParcelamento() {
		try {
			parcelas.clear();
			this.numeroDeParcelas = Integer.parseInt(txtNumParcelas.getText());

			// This changes the field itself, so later comparisons in okPressed use the rescaled
			// value.
			this.valorTotal = this.valorTotal.setScale(2, RoundingMode.HALF_UP);

			// The quotient keeps three decimals before MoneyHelper reduces it to two.
			BigDecimal valorParcela = MoneyHelper.arredondarDuasCasasDown(valorTotal.divide(new BigDecimal(this.numeroDeParcelas), 3));

			// resto is what is left after paying numeroDeParcelas equal amounts of valorParcela.
			BigDecimal resto = MoneyHelper
					.arredondarDuasCasasDown(MoneyHelper.subtrair(valorTotal, MoneyHelper.multiplicar(valorParcela, new BigDecimal(this.numeroDeParcelas))));

			int qtdParcelaCentavo = MoneyHelper.dividir(resto, MoneyHelper.ONE_CENT).intValue();

			// Turns the cent count into the index after which installments get one extra cent. If
			// valorParcela is 33.33 for 100.00 in 3 parts, resto is 0.01, the cent count is 1 and
			// this becomes 2, so installment 3 gets 33.34 and the sum is 100.00.
			qtdParcelaCentavo = this.numeroDeParcelas - qtdParcelaCentavo;

			// A local accumulator that hides the field; it sums the generated amounts only for the
			// total label.
			BigDecimal valorTotal = BigDecimal.ZERO;
			// Fetched once, so every installment of this run shares the same group number.
			Long numeroGrupoParcelas = contaPagarReceberViewModel.findProximoNumeroGrupoParcelas();
			for (int i = 1; i <= this.numeroDeParcelas; i++) {

				Calendar cc = Calendar.getInstance();
				cc.setTimeInMillis(dataPrimeiraParcela.getTimeInMillis());
				// Calendar.add clamps to the month's end, so from Jan 31 the second installment
				// falls on the last day of February, and the third returns to Mar 31 because each
				// is computed from the base date.
				cc.add(Calendar.MONTH, i - 1);

				ContaPagarReceber conta = new ContaPagarReceber();
				conta.setNrParcela(i);
				conta.setDataVencimento(cc.getTime());
				conta.setNumeroGrupoParcelas(numeroGrupoParcelas);
				// Each installment's document number is built from getUltimoNumDocumento() and its
				// index i.
				conta.setNumeroDocumento(contaPagarReceberViewModel.getUltimoNumDocumento() + i);
				if (contaPagRec != null) {
					conta.setTipo(contaPagRec.getTipo());
					conta.setClienteFornecedor(contaPagRec.getClienteFornecedor());
					if (contaPagRec.getEmpresa() != null) {
						conta.setEmpresa(contaPagRec.getEmpresa());
					} else {
						conta.setEmpresa(EmpresaHelper.getEmpresaLogada());
					}
					conta.setGrupoDespesaReceita(contaPagRec.getGrupoDespesaReceita());
					conta.setNatureza(contaPagRec.getNatureza());
					conta.setDescricaoConta(contaPagRec.getDescricaoConta() != null ? contaPagRec.getDescricaoConta() : "");
					conta.setObservacao(contaPagRec.getObservacao() != null ? contaPagRec.getObservacao() : "");
					// The origin is looked up again by its description through OrigemService
					// rather than copied.
					conta.setOrigem(new OrigemService().findByDescricao(contaPagRec.getOrigem().getDescricao()));
					conta.setFormaPagamento(FormaPagamentoEnum.DINHEIRO);
					// NF-e number and emission date are copied only when the origin description is
					// exactly "NF-e".
					if ("NF-e".equals(contaPagRec.getOrigem().getDescricao())) {
						conta.setNumeroNfe(contaPagRec.getNumeroNfe());
						conta.setDtEmissaoNfe(contaPagRec.getDtEmissaoNfe());
					}
				}

				// Installments numbered above qtdParcelaCentavo get valorParcela plus one cent,
				// and the others get valorParcela.
				if (i > qtdParcelaCentavo) {
					conta.setValor(valorParcela.add(MoneyHelper.ONE_CENT));

				} else {
					conta.setValor(valorParcela);
				}

				parcelas.add(conta);

				valorTotal = valorTotal.add(conta.getValor());

			}

			txtTotal.setText(NumberFormat.getCurrencyInstance().format(MoneyHelper.arredondarDuasCasas(valorTotal)));
			removeItensVaziosTabela();
			tvParcelas.refresh();
			adicionaItensVaziosTabela();

		} catch (Exception ex) {
			log.error("Erro ao gerar as parcelas: " + ex.getMessage(), ex);
		}
	}

	public List<ContaPagarReceber> getParcelas() {
		return parcelas;
	}

	public void setParcelas(List<ContaPagarReceber> parcelas) {
		this.parcelas = parcelas;
	}

	/**
	 * Sums the current installments into the total label without touching valorTotal, so it
	 * reflects edited amounts.
	 */
	public void setValorTotal() {

		BigDecimal valor = BigDecimal.ZERO;
		for (ContaPagarReceber dupli : parcelas)
			valor = valor.add(dupli.getValor());

		this.txtTotal.setText(NumberFormat.getCurrencyInstance().format(MoneyHelper.arredondarDuasCasas(valor)));
	}

	@Override
	protected void okPressed() {
		BigDecimal valor = BigDecimal.ZERO;
		for (ContaPagarReceber dupli : parcelas) {
			valor = MoneyHelper.arredondarDuasCasas(valor.add(dupli.getValor()));
		}

		valorTotal = MoneyHelper.arredondarDuasCasas(valorTotal);

		if (valor.compareTo(valorTotal) != 0) {
			this.setErrorMessage("O valor total das parcelas difere do total da conta.");
		} else {
			super.okPressed();
		}
	}

	/**
	 * Row height is fixed at 30 pixels for every item.
	 */
	public void personalizaTabela() {
		// Altura da Linha
		tableParcelas.addListener(SWT.MeasureItem, event -> event.height = 30);

		// Cor da linha
		tableParcelas.addListener(SWT.EraseItem, event -> {
			TableItem item = (TableItem) event.item;
			// Even indexes get light gray and odd ones white, counting blank padding rows too.
			int index = tableParcelas.indexOf(item);

			if (index % 2 == 0) {
				event.gc.setBackground(SWTResourceManager.getColor(242, 242, 242));
			} else {
				event.gc.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
			}
			event.gc.fillRectangle(event.getBounds());
			// Clearing the BACKGROUND bit keeps the default background from being drawn over the
			// fill.
			event.detail &= ~SWT.BACKGROUND;
		});
	}

	/**
	 * Pads the table to eight rows: with 3 installments it adds 5 blank items; with 8 or more
	 * linhasVazias is zero or negative and nothing is added.
	 */
	public void adicionaItensVaziosTabela() {
		int totalLinhas = 8;
		int linhasVazias = totalLinhas - parcelas.size();
		int totalColunas = tableParcelas.getColumnCount();

		for (int item = 0; item < linhasVazias; item++) {
			TableItem tableItem = new TableItem(tableParcelas, SWT.NONE);
			for (int tableColumn = 0; tableColumn < totalColunas; tableColumn++) {
				tableItem.setText(tableColumn, "");
			}
		}
	}

	/**
	 * Deletes every row whose cells are all empty, which are the padding rows, so the viewer
	 * refreshes without them.
	 */
	public void removeItensVaziosTabela() {
		// Iterar sobre todas as linhas da tabela
		for (int i = tableParcelas.getItemCount() - 1; i >= 0; i--) {
			TableItem tableItem = tableParcelas.getItem(i);
			boolean itemVazio = true;

			// Verificar se todas as células da linha estão vazias
			for (int tableColumn = 0; tableColumn < tableParcelas.getColumnCount(); tableColumn++) {
				if (!tableItem.getText(tableColumn).isEmpty()) {
					itemVazio = false;
					break;
				}
			}

			// Se a linha estiver vazia, removê-la
			if (itemVazio) {
				tableParcelas.remove(i);
			}
		}
	}

	/**
	 * Fixed 350 by 550 pixel starting size.
	 */
	@Override
	protected Point getInitialSize() {
		return new Point(350, 550);
	}

	@Override
	public String getTitleDialog() {
		return "Parcelamento de Conta";
	}

	@Override
	public String getMessageDialog() {
		return "Verifique as datas e valores das parcelas";
	}

	@Override
	public Image getImageDialog() {
		return null;
	}
}
