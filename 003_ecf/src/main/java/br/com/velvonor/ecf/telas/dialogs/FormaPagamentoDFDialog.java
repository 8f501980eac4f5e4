/*
 * Collects one payment entry for a fiscal document in an SWT/JFace dialog and leaves it in forma,
 * which the caller reads through getForma after OK. The amount still to pay is the constructor's
 * restante minus the document's paid total, and it prefills the value field. A combo is bound to
 * forma's formaPagamento. A check box turns on installment mode and expands a section where typing
 * a count splits the typed value into monthly installments through calcularParcelas. Before
 * closing, okPressed checks the payment form, checks the amount against the amount still to pay
 * and, in installment mode, checks the installment list.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NumberHelper;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.DocumentoFiscal;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.FormaPagamentoDocumentoFiscal;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.ParcelaPagamentoDocumentoFiscal;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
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
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * parcelas, valorPagamento and numeroParcelas are rewritten by the key listeners and read by
 * okPressed, so they always reflect the last recompute.
 */
public class FormaPagamentoDFDialog extends VelvonorDialog {
	/**
	 * Result object: the combo binding writes formaPagamento into it, and okPressed sets the total
	 * and the installment data. Replacing it through setForma after the area is built leaves the
	 * binding on the old instance until updateDataBind runs.
	 */
	private FormaPagamentoDocumentoFiscal forma = new FormaPagamentoDocumentoFiscal();
	private DocumentoFiscal doc;
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Installments shown in tvParcelas. atualizarParcelas replaces this list and hands the new one
	 * to the viewer, while sectionParcela clears it in place.
	 */
	private List<ParcelaPagamentoDocumentoFiscal> parcelas = Lists.newArrayList();
	private Text txtValorPagamento;
	private Text txtNumeroParcelas;
	
	/**
	 * In installment mode this is the sum of parcelas as computed by setValorTotal, and okPressed
	 * uses it as the amount paid.
	 */
	private BigDecimal valorPagamento = BigDecimal.ZERO;
	private Integer numeroParcelas;
	/**
	 * Amount owed before the document's paid total is subtracted. It must not be null, because
	 * calculaRestante calls subtract on it.
	 */
	private BigDecimal restante;
	private Table tableParcelas;
	private Composite area;
	private Section sctnParcela;
	private Button btnAprazo;
	private DataBindingContext bindingContext;
	private Label lblValorRestante;
	/**
	 * Scratch calendar: ajustarDataVencimento resets it to the chosen day, and calcularParcelas
	 * then advances it one month per installment.
	 */
	private Calendar dataVencimento = Calendar.getInstance();

	private DateChooserComboAdapter dtDataVencimento;
	private Text txtValorTotalPacelas;
	private TableViewer tvParcelas;
	private TableViewerColumn tvcParcela;
	private TableColumn tblclmnParcela;
	private ComboViewer cvForma;
	

	public FormaPagamentoDFDialog(DocumentoFiscal doc, BigDecimal restante) {
		this.doc = doc;
		this.restante = restante;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		area = (Composite) super.createDialogArea(parent);
		area.setLayoutData(new GridData(GridData.FILL_BOTH));
		area.setLayout(new GridLayout(3, false));
		
		Label lblRestante = formToolkit.createLabel(area, "Restante", SWT.NONE);
		lblRestante.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD));
		
		lblValorRestante = new Label(area, SWT.NONE);
		formToolkit.adapt(lblValorRestante, true, true);
		lblValorRestante.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD));
		// Set only while the area is being built, so later changes to restante or to the paid
		// total do not update this label.
		lblValorRestante.setText(NumberFormat.getCurrencyInstance().format(calculaRestante()));
		// Empty labels fill the unused cells of the three-column grid, so the next widgets start
		// on a new row.
		new Label(area, SWT.NONE);
		
		Label lblForma = new Label(area, SWT.NONE);
		lblForma.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblForma, true, true);
		lblForma.setText("Forma");
		
		cvForma = new ComboViewer(area, SWT.READ_ONLY);
		cvForma.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((FormaPagamentoEnum) element).getCodigoDescricao();
			}
		});
		cvForma.setContentProvider(ArrayContentProvider.getInstance());
		cvForma.setInput(FormaPagamentoEnum.getFormasLancamentoNF());
		
		Combo comboForma = cvForma.getCombo();
		// Leaving the combo resyncs valorPagamento with the installments and rebuilds the binding
		// between the combo and forma.
		comboForma.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				setValorTotal();
				updateDataBind();
			}
		});
		comboForma.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(comboForma);
		new Label(area, SWT.NONE);
		
		Label lblValorTotal = new Label(area, SWT.NONE);
		lblValorTotal.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblValorTotal, true, true);
		lblValorTotal.setText("Valor");
		
		txtValorPagamento = new MoneyTextField(area, SWT.BORDER);
		txtValorPagamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		// Prefilled with the amount still to pay, at two decimal places. atualizarParcelas later
		// reads this text with dots removed and the comma taken as the decimal separator.
		txtValorPagamento.setText(FormatterHelper.getDecimalFormatDuasCasas().format(MoneyHelper.arredondarDuasCasas(calculaRestante())));
		formToolkit.adapt(txtValorPagamento, true, true);
		new Label(area, SWT.NONE);
		new Label(area, SWT.NONE);
		
		btnAprazo = new Button(area, SWT.CHECK);
		formToolkit.adapt(btnAprazo, true, true);
		btnAprazo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				sectionParcela();
			}
		});
		btnAprazo.setText("Pagamento á prazo");
		new Label(area, SWT.NONE);

		sctnParcela = formToolkit.createSection(area, Section.TITLE_BAR);
		// The section spans all three columns and is expanded only while the check box is
		// selected, through sectionParcela.
		sctnParcela.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));
		formToolkit.paintBordersFor(sctnParcela);
		sctnParcela.setText("Parcelamento");
		
		Composite compositeParcelas = new Composite(sctnParcela, SWT.NONE);
		formToolkit.adapt(compositeParcelas);
		formToolkit.paintBordersFor(compositeParcelas);
		sctnParcela.setClient(compositeParcelas);
		compositeParcelas.setLayout(new GridLayout(2, false));
		
		Label lblDataVencimento = new Label(compositeParcelas, SWT.NONE);
		lblDataVencimento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDataVencimento, true, true);
		lblDataVencimento.setText("Data vencimento");
		
		dtDataVencimento = new DateChooserComboAdapter(compositeParcelas, SWT.BORDER, DateHelper.buscarDataHoraInternet());
		dtDataVencimento.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Non-numeric text reads as zero here. A value of zero or a negative number matches
				// neither branch, and the current installments stay as they are.
				if (!txtNumeroParcelas.getText().isEmpty()
						&& lerNumeroParcelas(txtNumeroParcelas.getText()) > 0) {
					try {
						// This parses the text a second time, after the guard above has already
						// confirmed it is a positive integer.
						numeroParcelas = Integer.parseInt(txtNumeroParcelas.getText());
						atualizarParcelas();
						// This runs after atualizarParcelas has read the value field, so the
						// installments come from the typed value. Then the field returns to the
						// amount still to pay and numeroParcelas returns to 0.
						resetValores();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} else if( txtNumeroParcelas.getText().isEmpty()){
					resetValores();
					parcelas.clear();
					tvParcelas.setInput(parcelas);
				}
			}
		});
		
		Label lblNumParcela = new Label(compositeParcelas, SWT.NONE);
		lblNumParcela.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblNumParcela, true, true);
		lblNumParcela.setText("Nº Parcelas");
		
		txtNumeroParcelas = new Text(compositeParcelas, SWT.BORDER);
		txtNumeroParcelas.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtNumeroParcelas.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (!txtNumeroParcelas.getText().isEmpty()
						&& lerNumeroParcelas(txtNumeroParcelas.getText()) > 0) {
					try {
						numeroParcelas = Integer.parseInt(txtNumeroParcelas.getText());
						atualizarParcelas();
						// Same order as in the date listener: the installments are built from the
						// typed value first, and then the value field and numeroParcelas are
						// reset.
						resetValores();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}else if( txtNumeroParcelas.getText().isEmpty()){
					// A cleared count empties the installment table and restores the value field.
					resetValores();
					parcelas.clear();
					tvParcelas.setInput(parcelas);
				}
			}
		});
		formToolkit.adapt(txtNumeroParcelas, true, true);
		
		tvParcelas = new TableViewer(compositeParcelas, SWT.BORDER | SWT.FULL_SELECTION);
		tableParcelas = tvParcelas.getTable();
		GridData gd_tableParcelas = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
		gd_tableParcelas.heightHint = 133;
		tableParcelas.setLayoutData(gd_tableParcelas);
		tableParcelas.setLinesVisible(true);
		tableParcelas.setHeaderVisible(true);
		tvParcelas.setContentProvider(ArrayContentProvider.getInstance());
		tvParcelas.setInput(parcelas);
		formToolkit.paintBordersFor(tableParcelas);
		
		tvcParcela = new TableViewerColumn(tvParcelas, SWT.NONE);
		tvcParcela.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((ParcelaPagamentoDocumentoFiscal) element).getNumeroParcela()
						.toString();
			}
		});
		tblclmnParcela = tvcParcela.getColumn();
		tblclmnParcela.setWidth(60);
		tblclmnParcela.setText("Parcela");
		
		TableViewerColumn tvcDataVencimento = new TableViewerColumn(tvParcelas, SWT.NONE);
		TableColumn tblclmnDataVencimento = tvcDataVencimento.getColumn();
		tvcDataVencimento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
					return new SimpleDateFormat("dd/MM/yyyy")
							.format(((ParcelaPagamentoDocumentoFiscal) element)
									.getDataVencimento());
			}
		});
		
		tblclmnDataVencimento = tvcDataVencimento.getColumn();
		tblclmnDataVencimento.setWidth(136);
		tblclmnDataVencimento.setText("Data vencimento");
		
		TableViewerColumn tvcValorParcela= new TableViewerColumn(tvParcelas, SWT.NONE);
		TableColumn tblclmnValorParcela = tvcValorParcela.getColumn();
		tvcValorParcela.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
					
				// Each time a value cell is drawn, the installment total is recomputed, which
				// keeps valorPagamento and the total field in step with what the table shows.
				setValorTotal();
				return NumberFormat
						.getCurrencyInstance()
						.format(((ParcelaPagamentoDocumentoFiscal) element)
								.getValor());
			}
		});
		
		tblclmnValorParcela.setWidth(100);
		tblclmnValorParcela.setText("Vl. Parcela");
		
		new Label(area, SWT.NONE);
		
		Label lblVlTotalParcelas = new Label(compositeParcelas, SWT.NONE);
		lblVlTotalParcelas.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblVlTotalParcelas, true, true);
		lblVlTotalParcelas.setText("Vl. Total parcelas");
		
		txtValorTotalPacelas = new Text(compositeParcelas, SWT.BORDER);
		txtValorTotalPacelas.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtValorTotalPacelas, true, true);
		new Label(area, SWT.NONE);
		new Label(area, SWT.NONE);
		
		
		// This runs with the box unchecked, so the section starts collapsed and holds no
		// installments. updateDataBind must come after cvForma exists.
		sectionParcela();
		updateDataBind();
		return area;
	}
	
	/**
	 * Lets the key listeners test the count without an exception: text that Integer.parseInt
	 * rejects, such as "12a", yields 0, while "-3" yields -3, and both fail the > 0 check.
	 */
	private static int lerNumeroParcelas(String texto) {
		try {
			return Integer.parseInt(texto);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Puts numeroParcelas back to 0 and the value field back to the amount still to pay. The
	 * installment list is left as it is.
	 */
	protected void resetValores(){
		numeroParcelas = 0;
		txtValorPagamento.setText(FormatterHelper.getDecimalFormatDuasCasas().format(MoneyHelper.arredondarDuasCasas(calculaRestante())));
	}

	@Override
	protected void okPressed() {
		// formaPagamento is filled only through the combo binding.
		if (forma.getFormaPagamento() == null) {
			MessageHelper.openError("Informe a forma de pagamento");
			return;
		}
		// Without installments, the amount typed in the value field is paid. With installments,
		// the installment total is used instead. In both cases the amount may not exceed the
		// remaining amount given by calculaRestante().
		if (!forma.isPrazo()) {
			try {
				BigDecimal saldo = NumberHelper.parseBigDecimal(txtValorPagamento.getText());
				if(saldo.compareTo(calculaRestante()) > 0){
				MessageHelper.openError("Valor do pagamento não pode ser maior que o valor restante");
				return;
				}
				forma.setValorTotal(saldo);
			} catch (ParseException e) {
				e.printStackTrace();
				MessageHelper.openError("Informe um valor de pagamento válido");
				return;
			}
		} else {
			// getValorPagamento holds the installment sum from setValorTotal, not the text of the
			// value field.
			if(getValorPagamento().compareTo(calculaRestante()) > 0){
				MessageHelper.openError("Valor do pagamento não pode ser maior que o valor restante");
				return;
			}
			// The count is stored as the raw text of the field.
			forma.setQuantidadeParcelas(txtNumeroParcelas.getText());
			forma.setParcelas(parcelas);
			// parcelas stays empty when no positive count was typed, so this check catches
			// installment mode with no installments.
			if (forma.getParcelas() == null || forma.getParcelas().isEmpty()) {
				MessageHelper.openError("Informe a quantidade de parcelas");
				return;
			}
			forma.setValorTotal(getValorPagamento());
		}
		super.okPressed();
	}

	/**
	 * Copies the check box state into forma's prazo flag. Collapsing the section also discards the
	 * installments and the typed count.
	 */
	private void sectionParcela() {
		forma.setPrazo(btnAprazo.getSelection());
		if (forma.isPrazo()) {
			sctnParcela.setExpanded(true);
		} else {
			sctnParcela.setExpanded(false);
			// Clearing the list in place also empties the list the viewer holds. Setting the count
			// text from code does not fire the key listeners, because SWT sends key events only
			// for keyboard input.
			parcelas.clear();
			txtNumeroParcelas.setText("");
			tvParcelas.refresh();
		}
	}

	/**
	 * clear() leaves the time fields unset, so the calendar ends at midnight of the chosen day.
	 * This also undoes the months that calcularParcelas added during the previous recompute.
	 */
	private void ajustarDataVencimento() {
		dataVencimento.clear();

		Calendar c = Calendar.getInstance();
		c.setTime(dtDataVencimento.getValue());

		dataVencimento.set(Calendar.MONTH, c.get(Calendar.MONTH));
		dataVencimento.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH));
		dataVencimento.set(Calendar.YEAR, c.get(Calendar.YEAR));
	}
	
	/**
	 * Sums the installment values. With no installments, both the total field and valorPagamento
	 * become zero. The field uses the default locale's currency format.
	 */
	public void setValorTotal(){
		BigDecimal total = BigDecimal.ZERO;
		for(ParcelaPagamentoDocumentoFiscal parcela : parcelas){
			total = total.add(parcela.getValor());
		}
		setValorPagamento(total);
		txtValorTotalPacelas.setText(NumberFormat.getCurrencyInstance().format(total));
	}

	/**
	 * Splits valor into qtdParcelas installments numbered from 1, each due one month after the one
	 * before. qtdParcelas must be non-zero because it is the divisor. The passed Calendar is
	 * advanced in place by qtdParcelas months, so callers must reset it before reusing it.
	 */
	public static List<ParcelaPagamentoDocumentoFiscal> calcularParcelas(BigDecimal valor, int qtdParcelas, Calendar dataVencimento) {
			List<ParcelaPagamentoDocumentoFiscal> parcelas = Lists.newArrayList();
			// valor is divided to three places, truncated, and then passed to
			// arredondarDuasCasasDown. For 100.00 in 3 installments the division gives 33.333.
			BigDecimal valorParcela = MoneyHelper.arredondarDuasCasasDown(valor.divide(new BigDecimal(qtdParcelas), 3, RoundingMode.DOWN));
			BigDecimal resto = MoneyHelper.arredondarDuasCasasDown(MoneyHelper.subtrair(valor, MoneyHelper.multiplicar(valorParcela, new BigDecimal(qtdParcelas))));
			// resto is what the equal parts leave over, and resto divided by one cent is the
			// number of installments that get an extra cent. The next line turns that into the
			// count of leading installments without the extra cent. For example, with valorParcela
			// at 33.33 for 100.00 in 3, resto is 0.01, qtdParcelaCentavo becomes 2, and
			// installment 3 is 33.34.
			int qtdParcelaCentavo = MoneyHelper.dividir(resto, MoneyHelper.ONE_CENT).intValue();
			qtdParcelaCentavo = qtdParcelas - qtdParcelaCentavo;
			
			for (int i = 1; i <= qtdParcelas; i++) {
				ParcelaPagamentoDocumentoFiscal parcela = new ParcelaPagamentoDocumentoFiscal();
				parcela.setDataVencimento(dataVencimento.getTime());
				parcela.setNumeroParcela(i);
				// Only the last installments, those numbered above qtdParcelaCentavo, carry the
				// extra cent.
				if (i > qtdParcelaCentavo) {
					parcela.setValor(valorParcela.add(MoneyHelper.ONE_CENT));
				} else {
					parcela.setValor(valorParcela);
				}
				
				parcelas.add(parcela);
				
				
				dataVencimento.add(Calendar.MONTH, 1);
				// The first installment's date decides month-end snapping. If it falls on the last
				// day of its month, each later date moves to the last day of its own month.
				// Starting on 31 January, the next dates are the end of February and then 31
				// March, not the 28th or 29th that Calendar.add would carry forward.
				Calendar primeiraParcela = Calendar.getInstance();
				primeiraParcela.setTime(parcelas.get(0).getDataVencimento());
				
				if (primeiraParcela.get(Calendar.DAY_OF_MONTH) == primeiraParcela.getActualMaximum(Calendar.DAY_OF_MONTH)){
					dataVencimento.set(Calendar.DAY_OF_MONTH, dataVencimento.getActualMaximum(Calendar.DAY_OF_MONTH));
				}
				
			}

		return parcelas;
	}

	protected void atualizarParcelas() {
		// Text such as "1.234,56" becomes "1234.56". An empty or malformed field throws
		// NumberFormatException, which the key listeners catch.
		BigDecimal valor = new BigDecimal(txtValorPagamento.getText().replace(".", "").replace(",", "."));

			// Must run before calcularParcelas, which moves dataVencimento forward.
			ajustarDataVencimento();
			parcelas = calcularParcelas(valor, numeroParcelas, dataVencimento);
			// The new list replaces the viewer input, and setValorTotal then brings valorPagamento
			// and the total field in line with it.
			tvParcelas.setInput(parcelas);
			tvParcelas.refresh();
			setValorTotal();

	}
	

	@Override
	protected Point getInitialSize() {
		return new Point(410, 589);
	}
	
	@Override
	public String getTitleDialog() {
		return "Forma de pagamento";
	}
	@Override
	public String getMessageDialog() {
		return "Forma pagamento do documento fiscal";
	}

	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("venda/money32.png");
	}

	/**
	 * A null paid total counts as zero. For example, restante 150.00 with 50.00 already paid gives
	 * 100.00. The result is negative when the paid total exceeds restante.
	 */
	private BigDecimal calculaRestante(){
		BigDecimal valorPago = doc.getValorTotalPago() == null ? BigDecimal.ZERO
				: doc.getValorTotalPago();
		BigDecimal result = BigDecimal.ZERO;
		result = restante.subtract(valorPago);
		return result;
	}
	

	public BigDecimal getRestante() {
		return restante;
	}

	public void setRestante(BigDecimal restante) {
		this.restante = restante;
	}

	public BigDecimal getValorPagamento() {
		return valorPagamento;
	}

	public void setValorPagamento(BigDecimal valorPagamento) {
		this.valorPagamento = valorPagamento;
	}

	public Integer getNumeroParcelas() {
		return numeroParcelas;
	}

	public void setNumeroParcelas(Integer numeroParcelas) {
		this.numeroParcelas = numeroParcelas;
	}

	public FormaPagamentoDocumentoFiscal getForma() {
		return forma;
	}

	public void setForma(FormaPagamentoDocumentoFiscal forma) {
		this.forma = forma;
	}
	/**
	 * Disposing the previous context first removes its bindings, so only one binding links cvForma
	 * and forma at any time.
	 */
	public void updateDataBind() {
		if (bindingContext != null) {
			bindingContext.dispose();
		}
		bindingContext = initDataBinding();
	}
	
	/**
	 * Binds the combo's single selection to forma's formaPagamento in both directions with the
	 * default strategies, and JFace copies the model value into the combo when the binding is
	 * created. This method also assigns bindingContext as well as returning it.
	 */
	protected DataBindingContext initDataBinding() {
		bindingContext = new DataBindingContext();
		IObservableValue<Object> observeTextComboEspecieObserveWidget =
				(IObservableValue<Object>) ViewerProperties.singleSelection().observe(cvForma);
		IObservableValue<Object> especieviewModelgetDocumentoFiscalObserveValue =
				PojoProperties.value("formaPagamento").observe(forma);
		bindingContext.bindValue(observeTextComboEspecieObserveWidget,
				especieviewModelgetDocumentoFiscalObserveValue, null, null);
		return bindingContext;
	}
}
