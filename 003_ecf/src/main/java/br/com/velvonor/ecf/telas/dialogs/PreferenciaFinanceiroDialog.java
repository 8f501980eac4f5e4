/*
 * Collects what is needed to settle a note: the settlement date, the account used, the natureza
 * and the expense group. Each read-only text field is filled from values passed to the
 * constructors, or through a picker that DialogHelper opens from the button beside it. okPressed
 * checks the fields in a fixed order and stops at the first failure with an error message, leaving
 * the dialog open. For accounts that CaixaHelper marks as caixa accounts, it also limits the date
 * to the span from the start of the current caixa's opening day up to now. Callers read the chosen
 * values through the getters after OK.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.CaixaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.dominio.modelo.conta.Conta;
import br.com.velvonor.ecf.dominio.modelo.grupoDespesaReceita.GrupoDespesaReceita;
import br.com.velvonor.ecf.dominio.modelo.natureza.Natureza;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.ResourceManager;

public class PreferenciaFinanceiroDialog extends VelvonorDialog {

	/**
	 * Each selection starts as null and stays null until a constructor or picker sets it.
	 * okPressed refuses to close while any of them is null.
	 */
	private Conta contaBaixa = null;
	private Natureza natureza = null;
	private GrupoDespesaReceita grupoDespesa = null;
	/**
	 * Set by okPressed only after every check passes, so it holds a meaningful value only after
	 * the dialog returns OK.
	 */
	private Date data;
	
	private DateChooserComboAdapter dataCombo;
	private Text txtConta;
	private Button btnSelecionarConta;
	private Text txtNatureza;
	private Button btnSelecionarNatureza;
	private Label lblGrupoDespesa;
	private Text txtGrupoDespesa;
	private Button btnSelGrupoDespesa;
	private Composite container;
	
	
	/**
	 * Create the dialog.
	 */
	public PreferenciaFinanceiroDialog() {
		// The shell gets a border, a title bar and a close box. Because SWT.RESIZE is left out, it
		// keeps the size from getInitialSize.
		setShellStyle(SWT.BORDER | SWT.CLOSE | SWT.TITLE);
	}

	/**
	 * These presets let the dialog open with natureza and group already shown; createDialogArea
	 * copies them into the text fields.
	 */
	public PreferenciaFinanceiroDialog(Natureza natureza, GrupoDespesaReceita grupoDespesa) {
		setNatureza(natureza);
		setGrupoDespesa(grupoDespesa);
		setShellStyle(SWT.BORDER | SWT.CLOSE | SWT.TITLE);
	}

	public PreferenciaFinanceiroDialog(Natureza natureza, GrupoDespesaReceita grupoDespesa, Conta conta) {
		setNatureza(natureza);
		setGrupoDespesa(grupoDespesa);
		setContaBaixa(conta);
		setShellStyle(SWT.BORDER | SWT.CLOSE | SWT.TITLE);
	}
	
	/**
	 * Create contents of the dialog.
	 * 
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		
		container = new Composite(area, SWT.NONE);
		// The grid has four columns. Each row is a right-aligned label followed by either the date
		// combo spanning three cells, or a text field spanning two cells plus a picker button.
		container.setLayout(new GridLayout(4, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Label lblData = new Label(container, SWT.NONE);
		lblData.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblData.setText("Data da Baixa");
		
		dataCombo= new DateChooserComboAdapter(container, SWT.BORDER);
		
		GridData gd_dtInicial = new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1);
		gd_dtInicial.widthHint = 98;
		dataCombo.setLayoutData(gd_dtInicial);
		
		Label lblContaDaBaixa = new Label(container, SWT.NONE);
		lblContaDaBaixa.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblContaDaBaixa.setText("Conta da Baixa");
		
		txtConta = new Text(container, SWT.BORDER);
		// Not editable, so these fields change only through the picker buttons or the constructor
		// presets.
		txtConta.setEditable(false);
		txtConta.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		
		btnSelecionarConta = new Button(container, SWT.NONE);
		btnSelecionarConta.setImage(ResourceManager.getPluginImage("funcoes/selecionar16.png"));
		btnSelecionarConta.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Conta contaSelecionada = DialogHelper.openContaSelectionDialog();
				// A null result, such as when the picker is closed without a choice, keeps the
				// previous account and text.
				if (contaSelecionada != null) {
					setContaBaixa(contaSelecionada);
					txtConta.setText(getContaBaixa().getId() + " - " + getContaBaixa().getDescricao());
				}
			}
		});
		
		Label lblNatureza = new Label(container, SWT.NONE);
		lblNatureza.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNatureza.setText("Natureza");
		
		txtNatureza = new Text(container, SWT.BORDER);
		txtNatureza.setEditable(false);
		txtNatureza.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		
		btnSelecionarNatureza = new Button(container, SWT.NONE);
		btnSelecionarNatureza.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Natureza naturezaSelecionada = DialogHelper.openNaturezaSelectionDialog();
				if (naturezaSelecionada != null) {
					setNatureza(naturezaSelecionada);
					txtNatureza.setText(getNatureza().getNumero() + " - " + getNatureza().getDescricao());
				}
			}
		});
		btnSelecionarNatureza.setImage(ResourceManager.getPluginImage("funcoes/selecionar16.png"));
		
		lblGrupoDespesa = new Label(container, SWT.NONE);
		lblGrupoDespesa.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblGrupoDespesa.setText("Grupo Despesa");
		
		txtGrupoDespesa = new Text(container, SWT.BORDER);
		txtGrupoDespesa.setEditable(false);
		txtGrupoDespesa.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		
		btnSelGrupoDespesa = new Button(container, SWT.NONE);
		btnSelGrupoDespesa.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				GrupoDespesaReceita grupo = DialogHelper.openGrupoDespesaReceitaSelectionDialog();
				if (grupo != null) {
					setGrupoDespesa(grupo);
					txtGrupoDespesa.setText(getGrupoDespesa().getNumero() + " - " + getGrupoDespesa().getDescricao());
				}
			}
		});
		btnSelGrupoDespesa.setImage(ResourceManager.getPluginImage("funcoes/selecionar16.png"));

		// Fills the fields from constructor values, using each object's getCodigoDescricao.
		if (getNatureza() != null) {
			txtNatureza.setText(getNatureza().getCodigoDescricao());
			btnSelecionarConta.setEnabled(true);
		}
		
		if (getGrupoDespesa() != null) {
			txtGrupoDespesa.setText(getGrupoDespesa().getCodigoDescricao());			
		}

		if (getContaBaixa() != null) {
			txtConta.setText(getContaBaixa().getCodigoDescricao());
		}
		
		return area;
	}

	@Override
	protected void okPressed() {
		// Checks run in this order: natureza, account, group, then date. Only the first failing
		// check is reported. Each return keeps the dialog open because super.okPressed is never
		// reached.
		if (getNatureza() == null) {
			setErrorMessage("Informe a natureza!");
			return;
		}
		
		if (getContaBaixa() == null) {
			setErrorMessage("Informe a conta de baixa!");
			return;
		}
		
		if (getGrupoDespesa() == null) {
			setErrorMessage("Informe o grupo!");
			return;
		}
		
		try {
			// Text that FormatterHelper cannot parse throws ParseException and is reported as a
			// badly entered date.
			setData(FormatterHelper.parseDate(dataCombo.getText()));		
		} catch (ParseException e) {
			setErrorMessage("Informe a data corretamente!");
			return;
		}
		
		// Covers a parse that returns null instead of throwing.
		if (getData() == null) {
			setErrorMessage("Informe a data de vencimento!");
			return;
		}
		
		// The stored date is then taken from the combo's own value, replacing the parsed one. The
		// parsed text served only as a check.
		data = dataCombo.getValue();

		// The date limits below apply only to caixa accounts; any other account accepts any date
		// that passed the checks above.
		if(CaixaHelper.isContaCaixa(contaBaixa)) {
			Calendar inicioAbertura = Calendar.getInstance();
			inicioAbertura.setTime(UsuarioHelper.getCaixaUsuarioLogado().getDataAbertura());
			// Truncates the opening time to midnight. A caixa opened at 14:30 gives 00:00:00.000
			// of that day, so an earlier hour of the same day passes, while any time on the
			// previous day is rejected.
			inicioAbertura.set(Calendar.HOUR_OF_DAY, 0);
			inicioAbertura.set(Calendar.MINUTE, 0);
			inicioAbertura.set(Calendar.SECOND, 0);
			inicioAbertura.set(Calendar.MILLISECOND, 0);
			if(data.before(inicioAbertura.getTime())) {
				setErrorMessage("Não é possível baixar a nota em uma data anterior à da abertura do caixa atual!");
				return;
			}
			// Compared against the current moment, including the time of day, so a date whose time
			// lies later than now is rejected.
			if(data.after(new Date())) {
				setErrorMessage("Não é possível baixar a nota em uma data posterior à data atual!");
				return;
			}			
		}
		
		// Reached only when every check above has passed.
		super.okPressed();
	}
	
	/**
	 * Return the initial size of the dialog.
	 */
	@Override
	protected Point getInitialSize() {
		return new Point(430, 330);
	}

	public Conta getContaBaixa() {
		return this.contaBaixa;
	}

	public void setContaBaixa(Conta contaBaixa) {
		this.contaBaixa = contaBaixa;
	}

	public Natureza getNatureza() {
		return natureza;
	}

	public void setNatureza(Natureza natureza) {
		this.natureza = natureza;
	}

	public GrupoDespesaReceita getGrupoDespesa() {
		return grupoDespesa;
	}

	public void setGrupoDespesa(GrupoDespesaReceita grupoDespesa) {
		this.grupoDespesa = grupoDespesa;
	}

	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

	@Override
	public String getTitleDialog() {
		return "Preferências financeiras";
	}

	@Override
	public String getMessageDialog() {
		return "Para concluir o lançamento da nota, selecione as opções abaixo e clique em OK";
	}

	@Override
	public Image getImageDialog() {
		return null;
	}
	
}
