/*
 * Collects how an account entry is posted: the user picks either "Provisionar", which needs a due
 * date, or "Baixar", which needs an account chosen from the company's accounts, plus a natureza
 * and a grupo de despesa. Constructors store prefilled values in fields. createDialogArea builds
 * the form and then copies those values into it, and widget listeners write user choices back into
 * the same fields. okPressed validates the fields for the chosen mode and only closes the dialog
 * when they pass, so callers read the getters after the dialog returns OK. The status string is
 * the mode switch shared by the combo, the listeners and the validation.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.services.ContaService;
import br.com.velvonor.ecf.dominio.modelo.conta.Conta;
import br.com.velvonor.ecf.dominio.modelo.grupoDespesaReceita.GrupoDespesaReceita;
import br.com.velvonor.ecf.dominio.modelo.natureza.Natureza;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.nebula.widgets.formattedtext.DateTimeFormatter;
import org.eclipse.nebula.widgets.formattedtext.FormattedText;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.wb.swt.ResourceManager;

public class LancarContaPadraoDialog extends VelvonorDialog {
    /**
     * Account chosen for Baixar; it is cleared whenever the mode switches to Provisionar.
     */
    private Conta contaBaixa = null;
    private Natureza natureza = null;
    private GrupoDespesaReceita grupoDespesa = null;
    /**
     * Mode label, "Provisionar" or "Baixar" once the combo has rendered its items; okPressed
     * treats the empty starting value as no type chosen.
     */
    private String status = "";
    /**
     * Due date for Provisionar, set by okPressed from the date field. If it is set before the
     * dialog opens, it is shown read-only, unless a natureza was prefilled, because that prefill
     * clears it.
     */
    private Date dataProvisao;

    /**
     * Order matters: index 1 is "Baixar", which the natureza prefill in createDialogArea selects
     * by index.
     */
    private List<String> tipos = Arrays.asList("Provisionar", "Baixar");

    private Text txtConta;
    private Text txtDataVencimento;
    private ComboViewer cvTipo;
    private Combo comboTipo;
    private Button btnSelecionarConta;
    private Text txtNatureza;
    private Button btnSelecionarNatureza;
    private Label lblGrupoDespesa;
    private Text txtGrupoDespesa;
    private Button btnSelGrupoDespesa;

    private Composite container;

    /**
     * Controls only whether the mode listener enables or disables the date field; the date is
     * cleared on a switch to Baixar whatever its value.
     */
    private boolean alterarData = true;

    public LancarContaPadraoDialog() {

    }

    /**
     * A non-null natureza given here makes createDialogArea open the form in Baixar mode.
     */
    public LancarContaPadraoDialog(Natureza natureza, GrupoDespesaReceita grupoDespesa) {
        setNatureza(natureza);
        setGrupoDespesa(grupoDespesa);
    }

    /**
     * Also prefills the account, which is shown by code and description when the form is built.
     */
    public LancarContaPadraoDialog(Natureza natureza, GrupoDespesaReceita grupoDespesa, Conta conta) {
        setNatureza(natureza);
        setGrupoDespesa(grupoDespesa);
        setContaBaixa(conta);
    }

    @Override
    protected Control createDialogArea(Composite parent) {

        Composite area = (Composite) super.createDialogArea(parent);

        container = new Composite(area, SWT.NONE);
        // Each row has four cells: a label, a field, and two more cells that are either empty
        // labels or a field spanning two columns with a button, so each row closes before the next
        // label.
        container.setLayout(new GridLayout(4, false));
        container.setLayoutData(new GridData(GridData.FILL_BOTH));

        Label lblTipoDoLanamento = new Label(container, SWT.NONE);
        lblTipoDoLanamento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblTipoDoLanamento.setText("Tipo do Lançamento");

        cvTipo = new ComboViewer(container, SWT.READ_ONLY);
        cvTipo.setContentProvider(ArrayContentProvider.getInstance());
        // getText also writes status as a side effect, so status ends up as whichever label the
        // viewer rendered last, which need not be the selected item.
        cvTipo.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                if (element.equals("Provisionar")) {
                    status = "Provisionar";
                    return "Provisionar";
                }
                status = "Baixar";
                return "Baixar";
            }
        });
        cvTipo.setInput(tipos);

        comboTipo = cvTipo.getCombo();
        // Selects the item that matches status as the label provider left it; indexOf gives -1 for
        // a value it cannot find, such as the initial empty string.
        comboTipo.select(tipos.indexOf(status));
        comboTipo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Switching modes clears the other mode's data so the dialog does not return both
                // a date and an account. Provisionar drops the account and disables its button;
                // Baixar drops the date.
                status = cvTipo.getCombo().getText();
                if (status.equals("Provisionar")) {
                    setContaBaixa(null);
                    txtConta.setText("");
                    if (alterarData)
                        txtDataVencimento.setEnabled(true);
                    btnSelecionarConta.setEnabled(false);
                } else {
                    setDataProvisao(null);
                    txtDataVencimento.setText("");
                    if (alterarData)
                        txtDataVencimento.setEnabled(false);
                    btnSelecionarConta.setEnabled(true);
                }
            }
        });

        comboTipo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

        // Two empty labels fill the last two grid columns of the type row.
        new Label(container, SWT.NONE);

        new Label(container, SWT.NONE);

        Label lblDataVencimento = new Label(container, SWT.NONE);
        lblDataVencimento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblDataVencimento.setText("Data Vencimento");

        // Date entry uses a dd/MM/yyyy mask; the plain Text underneath is kept and read back in
        // okPressed.
        FormattedText dataFormatt = new FormattedText(container, SWT.BORDER);
        dataFormatt.setFormatter(new DateTimeFormatter("dd/MM/yyyy"));
        txtDataVencimento = dataFormatt.getControl();

        // The date field starts enabled unless the combo already shows Baixar.
        txtDataVencimento.setEnabled(!cvTipo.getCombo().getText().equals("Baixar"));

        GridData gd_txtDataVencimento = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gd_txtDataVencimento.widthHint = 95;
        txtDataVencimento.setLayoutData(gd_txtDataVencimento);

        new Label(container, SWT.NONE);

        new Label(container, SWT.NONE);

        Label lblContaDaBaixa = new Label(container, SWT.NONE);
        lblContaDaBaixa.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblContaDaBaixa.setText("Conta da Baixa");

        txtConta = new Text(container, SWT.BORDER);
        txtConta.setEditable(false);
        txtConta.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

        btnSelecionarConta = new Button(container, SWT.NONE);
        // The account button follows the opposite rule and is disabled only while Provisionar is
        // shown.
        btnSelecionarConta.setEnabled(!cvTipo.getCombo().getText().equals("Provisionar"));
        btnSelecionarConta.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/funcoes/selecionar16.png"));
        btnSelecionarConta.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Lists the company's accounts by code and description. On OK the first selection
                // is stored and shown as id and description, a different text from the
                // getCodigoDescricao used for a prefilled account.
                ElementListSelectionDialog dialogConta = new ElementListSelectionDialog(ShellHelper.getModalShell(), new LabelProvider() {
                    @Override
                    public String getText(Object element) {
                        return ((Conta) element).getCodigoDescricao();
                    }
                });
                dialogConta.setTitle("Contas");
                dialogConta.setMessage("Selecione uma conta para baixar despesa");
                dialogConta.setElements(new ContaService().getContasEmpresa().toArray());
                if (dialogConta.open() == Dialog.OK) {
                    Conta contaSelecionada = (Conta) dialogConta.getFirstResult();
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
                // A null result leaves the current natureza and its text unchanged.
                Natureza naturezaSelecionada = DialogHelper.openNaturezaSelectionDialog();
                if (naturezaSelecionada != null) {
                    setNatureza(naturezaSelecionada);
                    txtNatureza.setText(getNatureza().getNumero() + " - " + getNatureza().getDescricao());
                }
            }
        });
        btnSelecionarNatureza.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/funcoes/selecionar16.png"));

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
        btnSelGrupoDespesa.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/funcoes/selecionar16.png"));

        // Prefills are applied only after every widget exists. A prefilled natureza forces Baixar:
        // it selects index 1, enables the account button, and disables and clears the date,
        // overriding the earlier combo choice.
        if (getNatureza() != null) {
            txtNatureza.setText(getNatureza().getCodigoDescricao());

            comboTipo.select(1);
            status = "Baixar";
            txtDataVencimento.setEnabled(false);
            btnSelecionarConta.setEnabled(true);
            setDataProvisao(null);
            txtDataVencimento.setText("");
        }

        if (getGrupoDespesa() != null) {
        	txtGrupoDespesa.setText(getGrupoDespesa().getCodigoDescricao());
		}
        
        if (getContaBaixa() != null) {
            txtConta.setText(getContaBaixa().getCodigoDescricao());
        }

        // This branch only has a date to show when no natureza was prefilled, since that branch
        // sets dataProvisao to null. The shown date is then locked.
        if (dataProvisao != null) {
            String data = FormatterHelper.format(dataProvisao);
            txtDataVencimento.setText(data);
            txtDataVencimento.setEnabled(false);
        }

        return area;
    }

    @Override
    protected void okPressed() {

        if (getStatus() == null || getStatus().isEmpty()) {
            setErrorMessage("Selecione o tipo!");
            return;
        }

        if (getNatureza() == null) {
            setErrorMessage("Informe a natureza!");
            return;
        }

        if (getStatus().equals("Provisionar")) {
            try {
                // The date is read from the text only here, so dataProvisao reflects the field at
                // OK time. A parse failure and a null result get separate messages.
                setDataProvisao(FormatterHelper.parseDate(txtDataVencimento.getText()));
            } catch (ParseException e) {
                setErrorMessage("Informe a data corretamente!");
                return;
            }

            if (getDataProvisao() == null) {
                setErrorMessage("Informe a data de vencimento!");
                return;
            }
        } else {
            if (getContaBaixa() == null) {
                setErrorMessage("Informe a conta de baixa!");
                return;
            }
        }

        // Reached only when every check has passed, so callers can rely on the getters for the
        // chosen mode.
        super.okPressed();
    }

    @Override
    protected Point getInitialSize() {
        // Fixed starting size in pixels: 430 wide by 330 high.
        return new Point(430, 330);
    }

    public Conta getContaBaixa() {
        return contaBaixa;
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Date getDataProvisao() {
        return dataProvisao;
    }

    public void setDataProvisao(Date dataProvisao) {
        this.dataProvisao = dataProvisao;
    }


    public GrupoDespesaReceita getGrupoDespesa() {
		return grupoDespesa;
	}

	public void setGrupoDespesa(GrupoDespesaReceita grupoDespesa) {
		this.grupoDespesa = grupoDespesa;
	}

    public Text getTxtNatureza() {
        return txtNatureza;
    }

    /**
     * Replaces only the stored reference; the widget built in createDialogArea stays on screen.
     */
    public void setTxtNatureza(Text txtNatureza) {
        this.txtNatureza = txtNatureza;
    }

    public Text getTxtGrupoDespesa() {
        return txtGrupoDespesa;
    }

    public void setTxtGrupoDespesa(Text txtGrupoDespesa) {
        this.txtGrupoDespesa = txtGrupoDespesa;
    }

    public ComboViewer getCvTipo() {
        return cvTipo;
    }

    public void setCvTipo(ComboViewer cvTipo) {
        this.cvTipo = cvTipo;
    }

    public Combo getComboTipo() {
        return comboTipo;
    }

    public void setComboTipo(Combo comboTipo) {
        this.comboTipo = comboTipo;
    }

    @Override
    public String getTitleDialog() {
        return "Lançar conta";
    }


    @Override
    public String getMessageDialog() {
        return "Lançar provisão ou baixa de conta";
    }

    @Override
    public Image getImageDialog() {
        // This dialog has no header image.
        return null;
    }

}
