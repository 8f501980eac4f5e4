/*
 * Collects filter parameters for a services report by responsible employee: a date range, an
 * origin choice (concluded, open or both), and an optional responsible employee, client and
 * service. createDialogArea builds one titled section per filter with a shared form toolkit; the
 * search buttons store each selection-dialog result in a field at once and refresh a read-only
 * text box, and the clear buttons null the field. When OK is pressed, buttonPressed copies the
 * date pickers into Date fields, checks that an origin radio is selected, and definirParametros
 * turns the radio state into three mutually exclusive flags. Callers read the results through the
 * getters once the dialog returns.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.servico.Servico;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import java.util.Date;

import org.eclipse.jface.dialogs.IDialogConstants;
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
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.SWTResourceManager;

public class ParametrosServicoPorVendedorDialog extends VelvonorDialog {

    /**
     * Created with the instance, before any widget exists; every section and composite, and most
     * labels, texts and buttons, are made or adapted through it so they share its look.
     */
    private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

    private DateChooserComboAdapter dtInicial;
    private DateChooserComboAdapter dtFinal;

    /**
     * Filled only by setarData when OK is pressed; until then they hold null or whatever a caller
     * set.
     */
    private Date dataInicial;
    private Date dataFinal;
    private Text txtResponsavel;
    private Text txtCliente;
    private Text txtServico;
    
    /**
     * The defaults match the initial radio state, with Concluídos preselected; definirParametros
     * overwrites all three on OK.
     */
    private boolean concluido = true;
    private boolean emAberto = false;
    private boolean ambos = false;

    /**
     * Null means no responsible filter, as the dialog message tells the user to pick one or none.
     */
    private Funcionario funcionario;

    private ClienteFornecedor cliente;
    private Servico servico;

    /**
     * Package-private and null until createDialogArea runs, so buttonPressed and definirParametros
     * must only run after the dialog area is built.
     */
    Button btnEmAberto;
    Button btnConcluidos;
    Button btnAmbos;
    

    public ParametrosServicoPorVendedorDialog(Shell parentShell) {
        super(parentShell);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // The parent returns a Control, so it is cast to add the container; the same area is
        // returned at the end.
        Composite area = (Composite) super.createDialogArea(parent);

        Composite container = new Composite(area, SWT.NONE);
        container.setLayout(new GridLayout(1, false));
        container.setLayoutData(new GridData(GridData.FILL_BOTH));
        
        Section sctnPeriodo = formToolkit.createSection(container, Section.TITLE_BAR);
        // Only the period section grabs extra horizontal space; the other sections pass false.
        sctnPeriodo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        formToolkit.paintBordersFor(sctnPeriodo);
        sctnPeriodo.setText("Período");
        sctnPeriodo.setExpanded(true);

        Composite compositePeriodo = formToolkit.createComposite(sctnPeriodo, SWT.NONE);
        formToolkit.paintBordersFor(compositePeriodo);
        sctnPeriodo.setClient(compositePeriodo);
        // Four columns put label, picker, label, picker on a single row.
        compositePeriodo.setLayout(new GridLayout(4, false));

        Label lblDataInicial = new Label(compositePeriodo, SWT.NONE);
        formToolkit.adapt(lblDataInicial, true, true);
        lblDataInicial.setText("Data inicial");

        // The picker is read only later, by setarData on OK, so changing it has no effect until
        // then.
        dtInicial = new DateChooserComboAdapter(compositePeriodo, DateChooserComboAdapter.TipoDateChooser.INICIO);

        Label lblDataFinal = new Label(compositePeriodo, SWT.NONE);
        formToolkit.adapt(lblDataFinal, true, true);
        lblDataFinal.setText("Data final");

        dtFinal = new DateChooserComboAdapter(compositePeriodo, DateChooserComboAdapter.TipoDateChooser.FIM);

        Section sctnOrigem = formToolkit.createSection(container, Section.TITLE_BAR);
        sctnOrigem.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        formToolkit.paintBordersFor(sctnOrigem);
        sctnOrigem.setText("Origem");
        sctnOrigem.setExpanded(true);

        Composite compositeOrigem = formToolkit.createComposite(sctnOrigem, SWT.NONE);
        formToolkit.paintBordersFor(compositeOrigem);
        sctnOrigem.setClient(compositeOrigem);
        // Three columns keep the three radios on one row; as SWT radios sharing one parent,
        // selecting one deselects the others.
        compositeOrigem.setLayout(new GridLayout(3, false));

        btnConcluidos = new Button(compositeOrigem, SWT.RADIO);
        btnConcluidos.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
			}
		});
        formToolkit.adapt(btnConcluidos, true, true);
        btnConcluidos.setText("Concluídos");
        // Preselecting a radio lets the origin check in buttonPressed pass without user action.
        btnConcluidos.setSelection(true);

        btnEmAberto = new Button(compositeOrigem, SWT.RADIO);
        formToolkit.adapt(btnEmAberto, true, true);
        btnEmAberto.setText("Em aberto");
        
        btnAmbos = new Button (compositeOrigem, SWT.RADIO);
        formToolkit.adapt(btnAmbos, true, true);
        btnAmbos.setText("Ambos");   

        Section sctnResponsavel = formToolkit.createSection(container, Section.TITLE_BAR);
        sctnResponsavel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        formToolkit.paintBordersFor(sctnResponsavel);
        sctnResponsavel.setText("Responsável");
        sctnResponsavel.setExpanded(true);

        Composite compositeResponsavel = formToolkit.createComposite(sctnResponsavel, SWT.NONE);
        formToolkit.paintBordersFor(compositeResponsavel);
        sctnResponsavel.setClient(compositeResponsavel);
        // Four columns: label, read-only text, search button, clear button.
        compositeResponsavel.setLayout(new GridLayout(4, false));

        Label lblResponsvel = new Label(compositeResponsavel, SWT.NONE);
        lblResponsvel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblResponsvel, true, true);
        lblResponsvel.setText("Responsável");

        txtResponsavel = new Text(compositeResponsavel, SWT.BORDER);
        txtResponsavel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        formToolkit.adapt(txtResponsavel, true, true);
        // Disabled so the text can only change through the search and clear buttons, keeping it in
        // step with funcionario.
        txtResponsavel.setEnabled(false);

        Button btnSelecionar = new Button(compositeResponsavel, SWT.NONE);
        btnSelecionar.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The selection dialog's result is assigned directly, so a null result clears any
                // earlier responsável and its text.
                funcionario = DialogHelper.openFuncionarioSelectionDialog();
                txtResponsavel.setText(funcionario != null ? funcionario.getCodigoNome() : "");
            }
        });
        formToolkit.adapt(btnSelecionar, true, true);
        btnSelecionar.setImage(ImageEnum.ICONE_BUSCAR.getImage());

        Button btnLimpar = new Button(compositeResponsavel, SWT.NONE);
        btnLimpar.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Clearing the field as well as the text keeps the report from filtering on a name
                // no longer shown.
                funcionario = null;
                txtResponsavel.setText("");
            }

        });
        formToolkit.adapt(btnLimpar, true, true);
        btnLimpar.setImage(ImageEnum.ICONE_LIMPAR.getImage());

        Section sctnCliente = formToolkit.createSection(container, Section.TITLE_BAR);
        sctnCliente.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        formToolkit.paintBordersFor(sctnCliente);
        sctnCliente.setText("Cliente");
        sctnCliente.setExpanded(true);

        Composite compositeCliente = formToolkit.createComposite(sctnCliente, SWT.NONE);
        formToolkit.paintBordersFor(compositeCliente);
        sctnCliente.setClient(compositeCliente);
        compositeCliente.setLayout(new GridLayout(4, false));

        Label lblCliente = new Label(compositeCliente, SWT.NONE);
        formToolkit.adapt(lblCliente, true, true);
        lblCliente.setText("Cliente");

        txtCliente = new Text(compositeCliente, SWT.BORDER);
        txtCliente.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        txtCliente.setEnabled(false);
        formToolkit.adapt(txtCliente, true, true);

        Button btnSelecionalCliente = new Button(compositeCliente, SWT.NONE);
        btnSelecionalCliente.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // As with the responsável, a null result from the selection dialog clears the
                // earlier client, and atualizarTextoCliente then shows an empty text.
                cliente = DialogHelper.openClienteFornecedorAllTipoSelectionDialog();
                atualizarTextoCliente();
            }
        });
        btnSelecionalCliente.setImage(ImageEnum.ICONE_BUSCAR.getImage());
        formToolkit.adapt(btnSelecionalCliente, true, true);

        Button btnLimparCliente = new Button(compositeCliente, SWT.NONE);
        btnLimparCliente.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                cliente = null;
                atualizarTextoCliente();
            }
        });
        btnLimparCliente.setImage(ImageEnum.ICONE_LIMPAR.getImage());
        formToolkit.adapt(btnLimparCliente, true, true);

        Section sctnServico = formToolkit.createSection(container, Section.TITLE_BAR);
        sctnServico.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        formToolkit.paintBordersFor(sctnServico);
        sctnServico.setText("Serviço");
        sctnServico.setExpanded(true);

        Composite compositeServico = formToolkit.createComposite(sctnServico, SWT.NONE);
        formToolkit.paintBordersFor(compositeServico);
        sctnServico.setClient(compositeServico);
        // Same four-column layout as the client and responsável rows.
        compositeServico.setLayout(new GridLayout(4, false));

        Label lblServico = new Label(compositeServico, SWT.NONE);
        lblServico.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
        lblServico.setText("Serviço");

        txtServico = new Text(compositeServico, SWT.BORDER);
        txtServico.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        txtServico.setEnabled(false);

        Button btnSelecionarServico = new Button(compositeServico, SWT.NONE);
        btnSelecionarServico.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The result is stored straight away, so a later Cancel does not undo it; callers
                // see it through getServico.
                servico = DialogHelper.openServicoSelectionDialog();
                atualizarTextoServico();
            }
        });
        btnSelecionarServico.setImage(ImageEnum.ICONE_BUSCAR.getImage());
        formToolkit.adapt(btnSelecionarServico, true, true);

        Button btnLimparProduto = new Button(compositeServico, SWT.NONE);
        btnLimparProduto.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                servico = null;
                atualizarTextoServico();
            }
        });
        btnLimparProduto.setImage(ImageEnum.ICONE_LIMPAR.getImage());
        formToolkit.adapt(btnLimparProduto, true, true);

        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // OK is the default button, so pressing Enter runs the same path as clicking it.
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    protected Point getInitialSize() {
        // Fixed starting size in pixels: 450 wide, 499 high.
        return new Point(450, 499);
    }

    @Override
    protected void buttonPressed(int buttonId) {
        // OK is the inherited window constant and has the same value as IDialogConstants.OK_ID
        // used for the button, so this matches the OK button.
        if (buttonId == OK) {
            // Dates are copied before validation, so they are stored even when the origin check
            // fails and the dialog stays open.
            setarData();
            
            // Returning here skips super.buttonPressed, so the OK handling of the parent does not
            // run and the error message stays on screen.
            if (btnEmAberto.getSelection() == false && btnConcluidos.getSelection() == false && btnAmbos.getSelection() == false) {
				setErrorMessage("Informe uma origem!");
				return;
			} 
            
            definirParametros();
        }

        // Cancel comes straight here; nothing is reset, so client, service and responsável picked
        // before cancelling remain in the fields.
        super.buttonPressed(buttonId);

    }

    @Override
    public String getTitleDialog() {
        return "Relatório de serviços por responsável";
    }

    @Override
    public String getMessageDialog() {
        return "Selecione um responsável (ou nenhum para todos) para ter um relatório dos serviços";
    }

    @Override
    public Image getImageDialog() {
        return null;
    }

    /**
     * Replacing an adapter through its setter after the area is built makes setarData read the new
     * object, not the widget on screen.
     */
    public DateChooserComboAdapter getDtInicial() {
        return dtInicial;
    }

    public void setDtInicial(DateChooserComboAdapter dtInicial) {
        this.dtInicial = dtInicial;
    }

    public DateChooserComboAdapter getDtFinal() {
        return dtFinal;
    }

    public void setDtFinal(DateChooserComboAdapter dtFinal) {
        this.dtFinal = dtFinal;
    }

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

    public ClienteFornecedor getCliente() {
        return cliente;
    }

    public void setCliente(ClienteFornecedor cliente) {
        this.cliente = cliente;
    }

    public Servico getServico() {
        return servico;
    }

    public void setServico(Servico servico) {
        this.servico = servico;
    }

    /**
     * These flags show the radio state only after OK has run definirParametros; before that they
     * hold the defaults or setter values.
     */
    public boolean getConcluido() {
        return concluido;
    }

    public boolean getEmAberto() {
        return emAberto;
    }

    public Funcionario getFuncionario() {
        return funcionario;
    }

    public void setFuncionario(Funcionario funcionario) {
        this.funcionario = funcionario;
    }
    
    /**
     * Reads both pickers, so it needs the widgets from createDialogArea; it does not compare them,
     * and a start later than the end is stored as is.
     */
    private void setarData() {
        this.dataInicial = dtInicial.getValue();
        this.dataFinal = dtFinal.getValue();
    }
    
    public boolean getAmbos() {
		return ambos;
	}
    
    /**
     * Null-safe: a null client gives an empty text rather than an exception.
     */
    protected void atualizarTextoCliente() {
        txtCliente.setText(cliente != null ? cliente.getNome() : "");
    }
    
    /**
     * Same pattern as the client text, showing the service description or an empty string.
     */
    protected void atualizarTextoServico() {
        txtServico.setText(servico != null ? servico.getDescricao() : "");
    }
    
    /**
     * These setters change only the flags, not the radio buttons, and the next OK overwrites them
     * from the radios.
     */
    public void setAmbos(boolean ambos) {
		this.ambos = ambos;
	}
    public void setConcluido(boolean concluido) {
		this.concluido = concluido;
	}
    public void setEmAberto(boolean emAberto) {
		this.emAberto = emAberto;
	}
    /**
     * Public, but buttonPressed calls it only after checking that some radio is selected. Priority
     * is ambos, then concluido, then emAberto, so the result always has exactly one flag true.
     * Example: with Ambos selected, ambos=true gives (true, false, false); with nothing selected
     * the else branch still sets emAberto to true.
     */
    public void definirParametros() {	
    	
    	// The raw radio states are read first; the branches below then write the same fields again
    	// through the setters to force the exclusive result.
    	this.ambos = btnAmbos.getSelection();
		this.emAberto = btnEmAberto.getSelection();
		this.concluido = btnConcluidos.getSelection();
		
		if (this.ambos) {
			setAmbos(true);
			setEmAberto(false);
			setConcluido(false);
		} else if (this.concluido) {
			setConcluido(true);
			setAmbos(false);
			setEmAberto(false);
		} else {
			setEmAberto(true);
			setAmbos(false);
			setConcluido(false);
		}
	}
    
}
