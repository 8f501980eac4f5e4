/*
 * Dialog for paying an amount due in reais with a foreign currency. The constructor receives the
 * amount due, and createDialogArea builds the form and loads a quotation for the preferred
 * currency. setCotacao picks today's quotation, else the last one, else a new one, then
 * calcularCotacao turns the amount due into a suggested foreign amount. Key and focus listeners
 * recompute the change in reais as the user types the rate or the paid value. okPressed saves the
 * quotation only when its rate is positive, and the getters expose the amounts paid and the
 * change. setCotacao and calcularCotacao write to widgets, so they can run only after
 * createDialogArea has built them.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.CotacaoViewModel;
import br.com.velvonor.ecf.dominio.modelo.moeda.Cotacao;
import br.com.velvonor.ecf.dominio.modelo.moeda.Moeda;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;

import org.eclipse.core.databinding.DataBindingContext;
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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

public class FormaPagamentoMoedaEstrangeiraDialog extends VelvonorDialog {
	DataBindingContext bindingContext;
	private Cotacao cotacao;
	private Text txtMoeda;
	/**
	 * Starts as the amount in reais and, once a positive rate is known, holds the suggested amount
	 * in the foreign currency.
	 */
	private BigDecimal valor;
	private CotacaoViewModel cotacaoViewModel = new CotacaoViewModel();
	private MoneyTextField txtValor;
	private MoneyTextField txtValorTroco;
	private MoneyTextField txtValorCotacao;
	private Label lblValorRestante;
	/**
	 * Amount typed in the foreign currency; the change is in reais and may hold a negative value
	 * when the payment falls short, though the field shows zero then.
	 */
	protected BigDecimal valorInformado;
	protected BigDecimal valorTroco;
	protected BigDecimal valorOriginal;

	@Override
	public String getMessageDialog() {
		return "";
	}

	/**
	 * Starts with an empty quotation for the logged company, leaving valor and valorOriginal
	 * unset.
	 */
	public FormaPagamentoMoedaEstrangeiraDialog() {
		super();
		cotacao = new Cotacao();
		cotacao.setEmpresa(EmpresaHelper.getEmpresaLogada());
	}

	/**
	 * Both fields start with the amount due; valorOriginal stays fixed while valor is replaced by
	 * the foreign amount in calcularCotacao.
	 */
	public FormaPagamentoMoedaEstrangeiraDialog(BigDecimal paramValor) {
		super();
		valor = paramValor;
		valorOriginal = paramValor;
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		// Five columns per row: a label, a field spanning three columns, and a trailing cell
		// holding the search button or an empty label.
		container.setLayout(new GridLayout(5, false));
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		Label lblMoeda = new Label(container, SWT.NONE);
		lblMoeda.setText("Moeda");
		lblMoeda.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));

		txtMoeda = new Text(container, SWT.BORDER);
		GridData gdTxtDepartamento = new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1);
		gdTxtDepartamento.widthHint = 350;
		txtMoeda.setEnabled(false);
		txtMoeda.setLayoutData(gdTxtDepartamento);

		Button btnSelecionarDepartamento = new Button(container, SWT.NONE);
		btnSelecionarDepartamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// Passing null makes buscarCotacaoDia open the currency selection dialog.
				buscarCotacaoDia(null);
			}
		});
		btnSelecionarDepartamento.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		Label lblRestante = new Label(container, SWT.NONE);
		lblRestante.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
		lblRestante.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblRestante.setText("Restante:");

		lblValorRestante = new Label(container, SWT.NONE);
		lblValorRestante.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		lblValorRestante.setFont(SWTResourceManager.getFont("Tahoma", 10, SWT.BOLD));

		Label lblCotao = new Label(container, SWT.NONE);
		lblCotao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCotao.setText("Cotação");

		txtValorCotacao = new MoneyTextField(container, SWT.BORDER, new Integer(PreferenciaHelper.getNumeroCasasAposVirgulaMoeda()));
		txtValorCotacao.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(final FocusEvent e) {
				txtValorCotacao.selectAll();
			}
		});
		txtValorCotacao.addKeyListener(new KeyAdapter() {

			public void keyReleased(final org.eclipse.swt.events.KeyEvent e) {
				DecimalFormat formatter = FormatterHelper.createDecimalFormat(PreferenciaHelper.getNumeroCasasAposVirgulaMoeda());
				// Brazilian-style text is parsed by dropping thousand dots and turning the decimal
				// comma into a point, so "1.234,5678" becomes 1234.5678.
				BigDecimal valorCotacao = new BigDecimal(txtValorCotacao.getText().replace(".", "").replace(",", "."));
				formatter.format(valorCotacao);
				// Each key release stores the typed rate and recomputes the suggestion, which also
				// overwrites the paid value and resets the change.
				if (cotacao != null) {
					cotacao.setValor(valorCotacao);
					calcularCotacao();
				}
			}
		});
		txtValorCotacao.setText("");
		txtValorCotacao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		// Empty label fills the fifth column so the next row starts aligned.
		new Label(container, SWT.NONE);

		// A company preference can lock the rate so only the stored quotation is used.
		txtValorCotacao.setEnabled(!PreferenciaHelper.getPreferenciaEmpresaLogada().isBloquearCampoCotacaoFormaPagamento());

		Label lblValor = new Label(container, SWT.NONE);
		lblValor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblValor.setText("Valor");

		txtValor = new MoneyTextField(container, SWT.BORDER);
		txtValor.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(final KeyEvent e) {
				if (cotacao != null) {
					valorInformado = new BigDecimal(txtValor.getText().replace(".", "").replace(",", "."));
					// BigDecimal.equals also compares scale, so a typed value matches only when
					// written with the same number of decimals as the suggestion. With 500 due at
					// rate 5.20 the suggestion is 96.16; typing 96.16 gives zero change instead of
					// the 0.03 the product 500.032 would give.
					if (valorInformado.equals(valor)) {
						valorTroco = BigDecimal.ZERO;
						txtValorTroco.setText(FormatterHelper.getDecimalFormatDuasCasas().format(MoneyHelper.arredondarDuasCasas(valorTroco)));
					} else {
						// Change is paid value times rate minus amount due: typing 100 at 5.20
						// gives 520 - 500 = 20.
						BigDecimal vlr = valorInformado.multiply(cotacao.getValor());
						valorTroco = vlr.subtract(valorOriginal);
						// An underpayment gives a negative change, shown as zero while valorTroco
						// keeps the negative number.
						txtValorTroco.setText(FormatterHelper.getDecimalFormatDuasCasas().format(MoneyHelper.arredondarDuasCasas((valorTroco.compareTo(BigDecimal.ZERO) < 0 ? BigDecimal.ZERO : valorTroco))));
					}
				}
			}
		});
		txtValor.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(final FocusEvent e) {
				txtValor.selectAll();
			}

			@Override
			public void focusLost(final FocusEvent e) {
				if (cotacao != null) {
					valorInformado = new BigDecimal(txtValor.getText().replace(".", "").replace(",", "."));
					if (valorInformado.equals(valor)) {
						valorTroco = BigDecimal.ZERO;
						txtValorTroco.setText(FormatterHelper.getDecimalFormatDuasCasas().format(MoneyHelper.arredondarDuasCasas(valorTroco)));
					} else {
						BigDecimal vlr = valorInformado.multiply(cotacao.getValor());
						valorTroco = vlr.subtract(valorOriginal);
						txtValorTroco.setText(FormatterHelper.getDecimalFormatDuasCasas().format(MoneyHelper.arredondarDuasCasas((valorTroco.compareTo(BigDecimal.ZERO) < 0 ? BigDecimal.ZERO : valorTroco))));
					}
				}
			}
		});

		txtValor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));

		new Label(container, SWT.NONE);

		Label lblTroco = new Label(container, SWT.NONE);
		lblTroco.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblTroco.setText("Troco R$");

		txtValorTroco = new MoneyTextField(container, SWT.BORDER);
		txtValorTroco.setEnabled(false);
		txtValorTroco.setEditable(false);
		txtValorTroco.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(final FocusEvent e) {
				txtValor.selectAll();
			}
		});
		txtValorTroco.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));

		new Label(container, SWT.NONE);

		// Opens with the preferred currency; if the preference has none, buscarCotacaoDia asks the
		// user to choose one.
		buscarCotacaoDia(PreferenciaHelper.getPreferenciaEmpresaLogada().getMoedaPadrao());

		txtValor.forceFocus();

		return area;
	}

	public void buscarCotacaoDia(Moeda moedaParam) {
		Moeda moeda = moedaParam;
		if (moeda == null) {
			moeda = DialogHelper.openMoedaSelectionDialog();
		}

		// Cancelling the selection keeps the current quotation and amounts.
		if (moeda != null) {
			setCotacao(moeda);
		}
	}

	public void setCotacao(Moeda moeda) {
		this.txtMoeda.setText(moeda.getDescricao());
		// Falls back from today's quotation to the last known one, then to a new quotation for
		// today.
		Cotacao cotacao = cotacaoViewModel.findBy(new Date(), moeda);
		if (cotacao == null) {
			cotacao = cotacaoViewModel.getLastCotacao(moeda);
			if (cotacao == null) {
				cotacao = cotacaoViewModel.getNewCotacaoDia(moeda);
			}
		}

		NumberFormat formatter = NumberFormat.getCurrencyInstance();
		// The rate is shown with at most the preferred number of decimals.
		formatter.setMaximumFractionDigits(PreferenciaHelper.getNumeroCasasAposVirgulaMoeda());
		this.txtValorCotacao.setText(formatter.format(cotacao.getValor()));
		this.cotacao = cotacao;
		calcularCotacao();
		txtValor.forceFocus();
	}

	public void calcularCotacao() {
		// A zero or negative rate skips the division, so valor keeps its previous amount.
		if (cotacao.getValor().compareTo(BigDecimal.ZERO) > 0) {
			// Rounds up at two decimals so the suggested foreign amount never covers less than the
			// amount due: 500 / 5.20 = 96.1538… becomes 96.16.
			valor = valorOriginal.divide(cotacao.getValor(), 2, RoundingMode.UP);
		}
		lblValorRestante.setText(FormatterHelper.getDecimalFormatDuasCasas().format(MoneyHelper.arredondarDuasCasas(valor)));
		txtValor.setText(FormatterHelper.getDecimalFormatDuasCasas().format(MoneyHelper.arredondarDuasCasas(valor)));
		txtValorTroco.setText(FormatterHelper.getDecimalFormatDuasCasas().format(MoneyHelper.arredondarDuasCasas(BigDecimal.ZERO)));
		// Resetting the paid value to the suggestion makes getValorPagoReais return exactly
		// valorOriginal until the user types something else.
		valorInformado = valor;
		valorTroco = BigDecimal.ZERO;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(479, 319);
	}

	@Override
	protected void okPressed() {
		// OK is refused while there is no quotation or its rate is not positive; the dialog stays
		// open with the message.
		if (cotacao == null || cotacao.getValor().compareTo(BigDecimal.ZERO) <= 0) {
			setErrorMessage("Valor da cotação deve ser maior que zero");
			return;
		} else {
			setErrorMessage(null);
		}
		// The quotation, including any rate typed by the user, is saved before the dialog closes.
		cotacaoViewModel.setModel(cotacao);
		cotacaoViewModel.salvar();
		super.okPressed();
	}

	public Cotacao getCotacao() {
		return cotacao;
	}

	@Override
	public String getTitleDialog() {
		return "Pagamento em outras moedas";
	}

	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("moeda/moeda_32x.png");
	}

	public BigDecimal getValorPagoReais() {
		// The same equality rule as the key listener. Paying the suggested amount returns exactly
		// the original amount in reais instead of the rounded-up product. valorInformado follows
		// the suggested amount until a value is typed.
		if (valorInformado.equals(this.valor)) {
			return this.valorOriginal;
		}
		// Any other typed value is converted at the current rate without rounding, e.g. 100 × 5.20
		// = 520.00.
		return valorInformado.multiply(cotacao.getValor());
	}

	public BigDecimal getValorPagoMoedaEstrangeira() {
		return valorInformado;
	}

	public BigDecimal getValorTroco() {
		// May be negative when the paid value is below the amount due.
		return valorTroco;
	}

	public Moeda getMoeda() {
		// Currency of the quotation chosen last, available after a quotation has been set.
		return this.cotacao.getMoeda();
	}
}
