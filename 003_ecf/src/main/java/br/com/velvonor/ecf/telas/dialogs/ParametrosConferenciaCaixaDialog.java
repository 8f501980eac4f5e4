/*
 * Collects the filters for a cash-register conference report: a period, a user, a register number
 * and a list of companies. The user row appears only when the logged-in user's role has the
 * conference permission; otherwise the logged-in user is stored directly. A register number, typed
 * or chosen in a selection dialog, is looked up through CaixaService, and a found register locks
 * the date pickers to its opening and closing dates. okPressed checks the number again before
 * copying the dates. The company list is shared with the table viewer and starts with the
 * logged-in company when it is empty.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.services.CaixaService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.caixa.Caixa;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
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

public class ParametrosConferenciaCaixaDialog extends VelvonorDialog {
    private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
    /**
     * Used only by buscaCaixa to record lookup failures.
     */
    private Logger log = Logger.getLogger(getClass());

    private DateChooserComboAdapter dtInicial;
    private DateChooserComboAdapter dtFinal;
    private Text txtUsuario;
    private Text txtNumeroCaixa;

    private Caixa caixa;
    private Date dataInicial;
    private Date dataFinal;
    private Usuario usuario;
    private Section sctnEmpresas;
    /**
     * Live input of tvEmpresas: the add and remove handlers change this list and then refresh the
     * viewer, and getEmpresas may add the logged-in company to it.
     */
    private List<Empresa> empresas = new ArrayList<>();
    private TableViewer tvEmpresas;

    /**
     * Create the dialog.
     */
    public ParametrosConferenciaCaixaDialog() {
    }

    /**
     * Create contents of the dialog.
     * @param parent
     */
    @Override
    protected Control createDialogArea(Composite parent) {
	Composite area = (Composite) super.createDialogArea(parent);
	// Five columns. The date row holds two label/picker pairs plus an empty filler label. The user
	// and register rows each hold a label, a field spanning three columns and a button.
	area.setLayout(new GridLayout(5, false));
	Label lblDataInicial = new Label(area, SWT.NONE);
	lblDataInicial.setText("Data inicial");
	dtInicial = new DateChooserComboAdapter(area, SWT.BORDER);

	Label lblDataFinal = new Label(area, SWT.NONE);
	lblDataFinal.setText("Data final");
	dtFinal = new DateChooserComboAdapter(area, SWT.BORDER);

	new Label(area, SWT.NONE);

	// Without the permission no user widgets are built, txtUsuario stays null and usuario is the
	// logged-in user. With it, usuario stays null until a user is picked.
	if (UsuarioHelper.getUsuarioLogado().getPapel().isPermissaoFinanceiroConferenciaMovimentacoes()) {
	    Label lblUsuario = new Label(area, SWT.NONE);
	    lblUsuario.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
	    lblUsuario.setText("Usuário");
	    txtUsuario = new Text(area, SWT.BORDER);
	    txtUsuario.setEnabled(false);
	    txtUsuario.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));

	    Button btnSelecionar = new Button(area, SWT.NONE);
	    btnSelecionar.setImage(ImageEnum.ICONE_BUSCAR.getImage());
	    btnSelecionar.addSelectionListener(new SelectionAdapter() {
		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected (org.eclipse.swt.events.SelectionEvent)
		 */
		@Override
		public void widgetSelected(SelectionEvent e) {
		    Usuario selecionado = DialogHelper.openUsuarioSelecionDialog();
		    // Cancelling the selection keeps the previous usuario and the name shown in
		    // txtUsuario.
		    if (selecionado == null)
			return;
		    usuario = selecionado;
		    txtUsuario.setText(usuario.getNome());

		}
	    });
	    formToolkit.adapt(btnSelecionar, true, true);
	} else
	    usuario = UsuarioHelper.getUsuarioLogado();

	Label lblNDoCaixa = new Label(area, SWT.NONE);
	lblNDoCaixa.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
	lblNDoCaixa.setText("Nº do caixa");

	txtNumeroCaixa = new Text(area, SWT.BORDER);
	txtNumeroCaixa.addFocusListener(new FocusAdapter() {
	    /*
	     * (non-Javadoc)
	     * 
	     * @see org.eclipse.swt.events.FocusAdapter#focusLost(org.eclipse.swt. events.FocusEvent)
	     */
	    @Override
	    public void focusLost(FocusEvent e) {
		// Leaving the field runs buscaCaixa, which updates caixa but leaves the date pickers and
		// the error message alone; caixaExiste runs again in okPressed.
		buscaCaixa();

	    }
	});
	// Rejects an insertion whose first character is not a digit. Backspace, delete and empty
	// replacement text always pass.
	txtNumeroCaixa.addVerifyListener(new VerifyListener() {
	    /*
	     * (non-Javadoc)
	     * 
	     * @see org.eclipse.swt.events.VerifyListener#verifyText(org.eclipse.swt .events.VerifyEvent)
	     */
	    @Override
	    public void verifyText(VerifyEvent e) {
		// Aceita apenas dígitos, backspace e delete
		if ((e.keyCode == SWT.BS) || (e.keyCode == SWT.DEL)) {
		} else if (!e.text.isEmpty() && !Character.isDigit(e.text.charAt(0))) {
		    e.doit = false;
		    return;
		}
	    }
	});
	txtNumeroCaixa.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
	Button btnSelecionarCaixa = new Button(area, SWT.NONE);
	btnSelecionarCaixa.addSelectionListener(new SelectionAdapter() {
	    /*
	     * (non-Javadoc)
	     * 
	     * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected (org.eclipse.swt.events.SelectionEvent)
	     */
	    @Override
	    public void widgetSelected(SelectionEvent e) {
		SelecaoCaixaDialog sel = new SelecaoCaixaDialog(false);
		if (sel.open() == Dialog.OK) {
		    // Puts the chosen register's number in the field, then caixaExiste loads it and locks
		    // the date pickers to its dates.
		    txtNumeroCaixa.setText(sel.getCaixaSelecionado());
		    caixaExiste();
		}

	    }
	});
	btnSelecionarCaixa.setImage(ImageEnum.ICONE_BUSCAR.getImage());
	formToolkit.adapt(btnSelecionarCaixa, true, true);

	// TWISTIE makes the company section collapsible under its title bar.
	sctnEmpresas = formToolkit.createSection(area, Section.TITLE_BAR | Section.TWISTIE);
	GridData gdSctnEmpresas = new GridData(SWT.FILL, SWT.FILL, true, true, 6, 1);
	gdSctnEmpresas.widthHint = 667;
	sctnEmpresas.setLayoutData(gdSctnEmpresas);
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
		// A null result, or a company already in the list by equals, is ignored, so this button
		// never adds a company twice.
		if (empresa != null && !empresas.contains(empresa)) {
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
	// The table spans two columns and two rows beside the add button, leaving the first cell of
	// the second row for the remove button; the three empty labels below fill the last row.
	GridData gdTableContasRecebidas = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 2);
	gdTableContasRecebidas.widthHint = 350;
	gdTableContasRecebidas.heightHint = 46;
	tableEmpresas.setLayoutData(gdTableContasRecebidas);

	TableViewerColumn tvcId = new TableViewerColumn(tvEmpresas, SWT.NONE);
	tvcId.setLabelProvider(new ColumnLabelProvider() {
	    @Override
	    public String getText(Object element) {
		return ((Empresa) element).getId().toString();
	    }
	});
	TableColumn tblclmnId = tvcId.getColumn();
	tblclmnId.setText("Código");
	tblclmnId.setWidth(60);

	TableViewerColumn tvcRazaoSocial = new TableViewerColumn(tvEmpresas, SWT.NONE);
	tvcRazaoSocial.setLabelProvider(new ColumnLabelProvider() {
	    @Override
	    public String getText(Object element) {
		return ((Empresa) element).getRazaoSocial();
	    }
	});
	TableColumn tblclmnDescricao = tvcRazaoSocial.getColumn();
	tblclmnDescricao.setWidth(430);
	tblclmnDescricao.setText("Razão social");

	// Context menu offering the same removal as the remove button.
	Menu menuContas = new Menu(tableEmpresas);
	tableEmpresas.setMenu(menuContas);

	MenuItem mntmRemoverEmpresa = new MenuItem(menuContas, SWT.NONE);
	mntmRemoverEmpresa.addSelectionListener(new SelectionAdapter() {
	    /*
	     * (non-Javadoc)
	     * 
	     * @see org.eclipse.swt.events.SelectionAdapter#
	     * widgetSelected(org.eclipse.swt.events.SelectionEvent)
	     */
	    @Override
	    public void widgetSelected(SelectionEvent e) {
		Empresa empresaSelecionada = (Empresa) SelectionHelper.getObject(tvEmpresas.getSelection());
		// A null selection result leaves the list unchanged.
		if (empresaSelecionada != null) {
		    empresas.remove(empresaSelecionada);
		    tvEmpresas.refresh();
		}
	    }
	});
	mntmRemoverEmpresa.setImage(ResourceManager.getPluginImage("funcoes/param-1-16.png"));
	mntmRemoverEmpresa.setText("Remover empresa");

	Button btnRemoverConta = new Button(compositeEmpresas, SWT.NONE);
	btnRemoverConta.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, true, 1, 1));
	btnRemoverConta.addSelectionListener(new SelectionAdapter() {
	    @Override
	    public void widgetSelected(SelectionEvent e) {
		Empresa empresaSelecionada = ((Empresa) SelectionHelper.getObject(tvEmpresas.getSelection()));
		if (empresaSelecionada != null) {
		    empresas.remove(empresaSelecionada);
		    tvEmpresas.refresh();
		}
	    }
	});
	btnRemoverConta.setImage(ImageEnum.ICONE_REMOVER.getImage());
	new Label(compositeEmpresas, SWT.NONE);
	new Label(compositeEmpresas, SWT.NONE);
	new Label(compositeEmpresas, SWT.NONE);
	// Called for its side effect: an empty list receives the logged-in company, so the table opens
	// showing it. The returned string is discarded here.
	getEmpresas();
	tvEmpresas.refresh();

	return area;
    }

    /**
     * Returns false only when a number is typed and the service finds no cash register for it. A
     * found register fixes the period to its opening and closing dates and locks both pickers; a
     * missing one shows an error and unlocks them. An empty field clears the register and unlocks
     * them; it and an exception return true.
     */
    private boolean caixaExiste() {
	if (!txtNumeroCaixa.getText().isEmpty()) {
	    try {
		CaixaService caixaService = new CaixaService();
		Caixa cx = caixaService.find(Long.parseLong(txtNumeroCaixa.getText()));
		if (cx != null) {
		    dtInicial.setEnabled(false);
		    dtFinal.setEnabled(false);
		    // The register's opening and closing dates replace the chosen period; okPressed then
		    // copies these into dataInicial and dataFinal.
		    dtInicial.setValue(cx.getDataAbertura());
		    dtFinal.setValue(cx.getDataFechamento());
		    caixa = cx;
		    // Clears a "not found" message left by an earlier attempt.
		    setErrorMessage(null);
		    return true;

		} else {
		    setErrorMessage("Caixa não Encontrado");
		    dtInicial.setEnabled(true);
		    dtFinal.setEnabled(true);
		    return false;
		}
	    } catch (Exception ex) {
		// An exception, for example from Long.parseLong or the service, is reported but returns
		// true, so okPressed goes on while caixa keeps its previous value.
		NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao buscar o caixa", ex);
		return true;
	    }

	}
	// An empty field drops any register found before and gives the period back to the pickers.
	caixa = null;
	dtInicial.setEnabled(true);
	dtFinal.setEnabled(true);
	return true;

    }

    @Override
    protected void okPressed() {
	// A typed number with no matching register keeps the dialog open with the error shown. The
	// dates are copied only after this check, so they hold the register's dates when one was
	// found.
	if (!caixaExiste())
	    return;
	setarData();
	super.okPressed();
    }

    protected void setarData() {
	dataInicial = dtInicial.getValue();
	dataFinal = dtFinal.getValue();

    }

    /**
     * Unlike caixaExiste, this sets caixa to whatever the service returns, null included, and
     * leaves the pickers alone. An empty field leaves caixa unchanged, and a failure logs and
     * notifies while caixa keeps its old value.
     */
    protected void buscaCaixa() {
	if (!txtNumeroCaixa.getText().isEmpty()) {
	    try {
		caixa = new CaixaService().find(Long.parseLong(txtNumeroCaixa.getText()));
	    } catch (Exception ex) {
		log.error("Erro ao buscar o número do caixa informado", ex);
		NotifierHelper.notifyErro("Ocorreu um erro", "Caixa " + txtNumeroCaixa.getText() + " não foi encontrado");
	    }

	}

    }

    public Caixa getCaixa() {
	return caixa;
    }

    public void setCaixa(Caixa caixa) {
	this.caixa = caixa;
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

    public Usuario getUsuario() {
	return usuario;
    }

    public void setUsuario(Usuario usuario) {
	this.usuario = usuario;
    }

    /**
     * Return the initial size of the dialog.
     */
    @Override
    protected Point getInitialSize() {
	return new Point(384, 400);
    }

    @Override
    public String getTitleDialog() {
	return "Relatório conferência de caixa";
    }

    @Override
    public String getMessageDialog() {
	return "Preencha os filtros para gerar o relatório";
    }

    @Override
    public Image getImageDialog() {
	return null;
    }

    /**
     * Adds the logged-in company when the list is empty, then returns the string FormatterHelper
     * builds from the list. It is public, so callers can read the chosen companies after the
     * dialog closes.
     */
    public String getEmpresas() {
	if (empresas.isEmpty()) {
	    empresas.add(EmpresaHelper.getEmpresaLogada());
	}
	return FormatterHelper.gerarStringIdElement(empresas);
    }

}
